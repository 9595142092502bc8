/*
 * Holds one parsed row of a lookup table file: attribute text, command text, two numbers read
 * after the commands, and index, the row's own first field.
 */
package cn.elnenix.mtnav.S52Library.S52Font;

public class LookupTableItem {
	private String attrs;
	private String commds;
	public int prio;
	public int displayGroup;
	public int index = 0;
	public LookupTableItem(String attrs, String commds, int prio,
			int displayGroup) {
		super();
		this.attrs = attrs;
		this.commds = commds;
		this.prio = prio;
		this.displayGroup = displayGroup;
	}
	public String getAttrs() {
		return attrs;
	}
	public void setAttrs(String attrs) {
		this.attrs = attrs;
	}
	public String getCommds() {
		return commds;
	}
	public void setCommds(String commds) {
		this.commds = commds;
	}

}
