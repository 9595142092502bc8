package cn.elnenix.chart.S57Library.catalogs;

/**
 * One attribute of a chart feature: what it is and its value as the chart gives it. A list value
 * such as "1,2" reads as its first item in the numeric conversions.
 */
public class S57Attribute {
	public E_S57Attribute name;
	public String value;

	/**
	 * 0 when the value is empty or not a number.
	 */
	public double doubleValue() {
		if (value == null)
			return 0;
		int comma = value.indexOf(',');
		String s = (comma < 0 ? value : value.substring(0, comma)).trim();
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public float floatValue() {
		return (float) doubleValue();
	}

	public int intValue() {
		return (int) doubleValue();
	}
}
