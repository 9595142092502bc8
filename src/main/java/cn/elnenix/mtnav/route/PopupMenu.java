/*
 * Builds the menu only when it is shown. add just records MenuItems in order. show inflates
 * popup_menu, fills the header and a ListView from those items, and opens a focusable PopupWindow
 * below the anchor. A click closes the window, then reports the MenuItem at the same position, so
 * list positions and items must stay in step. The header title must be set before show, while the
 * listener is read only at click time.
 */
package cn.elnenix.mtnav.route;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.elnenix.mtnav.R;

import java.util.ArrayList;

/**
 * 弹出菜单：标题加一列菜单项，显示在锚点视图下方，选中一项后关闭并通知监听器
 */
public class PopupMenu {

	public interface OnItemSelectedListener {
		public void onItemSelected(MenuItem item);
	}

	private Context context;
	private CharSequence headerTitle;
	private OnItemSelectedListener listener;
	/**
	 * Kept in insertion order; the list row at position i maps to items.get(i).
	 */
	private ArrayList<MenuItem> items = new ArrayList<MenuItem>();
	/**
	 * Replaced on every show; the click handler closes whichever window was opened last.
	 */
	private PopupWindow popupWindow;

	public PopupMenu(Context context) {
		this.context = context;
	}

	public void setHeaderTitle(CharSequence title) {
		headerTitle = title;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	public MenuItem add(int itemId, int titleRes) {
		// The title resource is turned into text when the item is added, using the context given
		// to the constructor.
		MenuItem item = new MenuItem(itemId, context.getString(titleRes));
		items.add(item);
		return item;
	}

	public void show(View anchor) {
		View content = LayoutInflater.from(context).inflate(R.layout.popup_menu, null);
		TextView header = (TextView) content.findViewById(R.id.header_title);
		header.setText(headerTitle);

		ArrayList<CharSequence> titles = new ArrayList<CharSequence>();
		for (MenuItem item : items) {
			titles.add(item.getTitle());
		}
		ListView list = (ListView) content.findViewById(R.id.items);
		// Each title goes into the R.id.title TextView of a menu_list_item row.
		list.setAdapter(new ArrayAdapter<CharSequence>(context, R.layout.menu_list_item, R.id.title, titles));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The window closes before the listener runs, so anything the listener opens
				// appears with this menu already gone.
				popupWindow.dismiss();
				if (listener != null) {
					listener.onItemSelected(items.get(position));
				}
			}
		});

		// The last argument makes the window focusable, so it receives key events such as Back.
		popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 设置背景后，点击菜单外部或返回键可关闭菜单
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(anchor);
	}
}
