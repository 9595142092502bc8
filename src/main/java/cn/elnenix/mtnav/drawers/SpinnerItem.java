/*
 * An icon resource id and a name, read by CustomSpinnerAdapter to fill one spinner row.
 */
package cn.elnenix.mtnav.drawers;

/**
 * One entry of a spinner: an icon and a name.
 */
public class SpinnerItem {
	int imgResID;
	String name;

	public SpinnerItem(int imgResID, String name) {
		this.imgResID = imgResID;
		this.name = name;
	}
}
