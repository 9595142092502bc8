/*
 * A plain row model for the settings list. The constructor sets only the name, the icon and
 * whether the row can be checked. title, isChecked and spinnerItemList are package fields that
 * other code in the package assigns. isSpinner picks the row kind from whether a spinner list is
 * present.
 */
package cn.elnenix.mtnav.settings;

import cn.elnenix.mtnav.drawers.SpinnerItem;

import java.util.List;

/**
 * One row of the settings list: a name, an icon and whether it carries a checkbox. A row with a
 * title shows as a header, and one with a spinnerItemList as a spinner.
 */
public class CustomListItem {
	String itemName;
	String title;
	int imgResID;
	boolean isCheckable;
	boolean isChecked;
	List<SpinnerItem> spinnerItemList;

	public CustomListItem(String itemName, int imgResID, boolean isCheckable) {
		this.itemName = itemName;
		this.imgResID = imgResID;
		this.isCheckable = isCheckable;
	}

	public boolean isSpinner() {
		return spinnerItemList != null;
	}

	public String getTitle() {
		return title;
	}

	public int getImgResID() {
		return imgResID;
	}

	public String getItemName() {
		return itemName;
	}
}
