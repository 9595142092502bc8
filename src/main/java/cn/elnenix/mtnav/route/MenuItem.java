/*
 * An immutable pair of item id and title; PopupMenu creates these in add and hands the chosen one
 * to its listener.
 */
package cn.elnenix.mtnav.route;

/**
 * 弹出菜单中的一项：编号及显示的标题
 */
public class MenuItem {
	private int itemId;
	private CharSequence title;

	public MenuItem(int itemId, CharSequence title) {
		this.itemId = itemId;
		this.title = title;
	}

	public int getItemId() {
		return itemId;
	}

	public CharSequence getTitle() {
		return title;
	}
}
