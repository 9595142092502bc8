/*
 * Shows each route as a list row with its title, description, a selection background and a
 * monitoring icon. getView inflates a row only when the list view has none to recycle. It caches
 * the row's four child views in a holder stored as the row's tag, then rebinds every field from
 * the RouteElement at that position.
 */
package cn.elnenix.mtnav.route;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elnenix.mtnav.R;

import java.util.ArrayList;

public class RouteListAdapter extends ArrayAdapter<RouteElement> {

	Context context;
	int layoutResID;
	ArrayList<RouteElement> routeList;
	public RouteListAdapter(Context context, int layoutResourceID,
			ArrayList<RouteElement> data) {
		super(context, layoutResourceID, data);
		this.context = context;
		this.routeList = data;
		this.layoutResID = layoutResourceID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		RouteItemHolder holder = null;
		if(row == null){
			// The context is cast to Activity to get its inflater, so the adapter must be built
			// with an Activity context.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			holder = new RouteItemHolder();
			row = inflater.inflate(layoutResID,parent,false);
			holder.routeName = (TextView) row.findViewById(R.id.routeTitle);
			holder.routeDescrib = (TextView)row.findViewById(R.id.routeDescrib);
			holder.background = (LinearLayout)row.findViewById(R.id.routeInfo);
			holder.monitorRoute = (ImageView)row.findViewById(R.id.monitorRoute);
			row.setTag(holder);
		}else {
			holder = (RouteItemHolder) row.getTag();
		}
		RouteElement obj = routeList.get(position);
		// A null element returns the row unchanged, so a recycled row keeps whatever text and
		// state it showed before.
		if (obj == null) {
			return row;
		}
		holder.routeName.setText(obj.name == null ? "" : obj.name.toString());
		holder.routeDescrib.setText(obj.describ == null ? "" : obj.describ.toString());
		// Both branches set the background and the icon visibility because a recycled row may
		// still carry the previous element's state.
		if (obj.isSelected) {
			holder.background.setBackgroundResource(R.color.gray_black);
		} else {
			holder.background
					.setBackgroundResource(R.color.layout_background);
		}
		if(obj.isMonitoring){
			holder.monitorRoute.setVisibility(View.VISIBLE);
		}else{
			holder.monitorRoute.setVisibility(View.GONE);
		}
		return row;
	}

	private static class RouteItemHolder {
		LinearLayout background;
		TextView routeName;
		TextView routeDescrib;
		ImageView monitorRoute;
	}
}
