/*
 * A SimpleAdapter that binds rows as usual, then colours each row's attr_cont text red or black by
 * looking up the row's index in errStr.
 */
package cn.elnenix.mtnav.buoy;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.SimpleAdapter;

import cn.elnenix.mtnav.R;

import java.util.List;
import java.util.Map;

/**
 * 航标属性列表适配器。errStr 列出异常的行号（"02;05;"，与每行的 index 相同的格式），这些行的属性值显示为红色。
 */
public class BuoyInfoAdapter extends SimpleAdapter {
	private List<? extends Map<String, ?>> data;
	private String errStr = "";

	public BuoyInfoAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.data = data;
	}

	public void setErrStr(String errStr) {
		this.errStr = errStr == null ? "" : errStr;
		// Redraws the visible rows with the new error marks.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		Object index = data.get(position).get("index");
		// A plain substring test: with errStr "02;05;", the row whose index is "05" turns red; a
		// row without an index is never red.
		boolean err = index != null && errStr.indexOf(index.toString()) != -1;
		((TextView) view.findViewById(R.id.attr_cont)).setTextColor(err ? Color.RED : Color.BLACK);
		return view;
	}
}
