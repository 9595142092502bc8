/*
 * Fills one row layout with a SpinnerItem's icon and name, and uses the same row for both the
 * closed spinner and its dropdown list. The context must be an Activity, because rows are inflated
 * with its layout inflater.
 */
package cn.elnenix.mtnav.drawers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elnenix.mtnav.R;

import java.util.List;

/**
 * Shows each SpinnerItem in the given row layout (custom_spinner_item): the icon on the left, then
 * the name.
 */
public class CustomSpinnerAdapter extends ArrayAdapter<SpinnerItem> {
	Context context;
	int layoutResID;
	List<SpinnerItem> spinnerItems;

	public CustomSpinnerAdapter(Context context, int layoutResourceID, List<SpinnerItem> spinnerItems) {
		super(context, layoutResourceID, spinnerItems);
		this.context = context;
		this.layoutResID = layoutResourceID;
		this.spinnerItems = spinnerItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is and only refilled, so the layout must contain both
		// left_pic and text_main_name.
		View row = convertView;
		// When no row can be recycled, a new one is inflated with attachToRoot false; the parent
		// supplies layout params, and the adapter view adds the row itself.
		if (row == null)
			row = ((Activity) context).getLayoutInflater().inflate(layoutResID, parent, false);
		SpinnerItem item = spinnerItems.get(position);
		((ImageView) row.findViewById(R.id.left_pic)).setImageResource(item.imgResID);
		((TextView) row.findViewById(R.id.text_main_name)).setText(item.name);
		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The dropdown reuses the same row view, so the open and closed spinner look alike.
		return getView(position, convertView, parent);
	}
}
