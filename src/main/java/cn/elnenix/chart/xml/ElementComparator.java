/*
 * Orders DOM elements by one attribute, read as an int, a double or text according to the given
 * type, ascending unless asc is false.
 */
package cn.elnenix.chart.xml;

import java.util.Comparator;

import org.w3c.dom.Element;

public class ElementComparator implements Comparator<Element> {
	private String  attributeName = "";
	private boolean asc 		  = true;
	private Class<?> attributeType;
	
	public ElementComparator(String attr,Class<?> type){
		attributeName = attr;
		attributeType = type;
	}
	
	public ElementComparator(String attr,Class<?> type,boolean asc){
		this(attr,type);
		this.asc = asc;
	}

	@Override
	public int compare(Element e1, Element e2) {
		int res = 0;
		// Only int.class or double.class parse numbers; any other type compares strings, so "10"
		// sorts before "9".
		if(attributeType.isAssignableFrom(int.class))
			res = Integer.parseInt(e1.getAttribute(attributeName)) - Integer.parseInt(e2.getAttribute(attributeName));
		else if(attributeType.isAssignableFrom(double.class)){
			double d = Double.parseDouble(e1.getAttribute(attributeName)) - Double.parseDouble(e2.getAttribute(attributeName));
			// signum keeps a gap like 0.4 from truncating to 0.
			res =(int) Math.signum(d);
		}else
			res = e1.getAttribute(attributeName).compareTo(e2.getAttribute(attributeName));
		if(!asc)
			res = -res;
		return res;
	}
}
