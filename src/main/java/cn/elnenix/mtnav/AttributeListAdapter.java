/*
 * Fills a list with one row per S57Attribute, showing its name and value in two text views of the
 * given row layout. Each row is inflated once and then reused; a holder kept in the view's tag
 * caches both text views, so recycled rows skip findViewById.
 */
package cn.elnenix.mtnav;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.elnenix.chart.S57Library.catalogs.S57Attribute;

public class AttributeListAdapter extends ArrayAdapter<S57Attribute> {
	/**
	 * Must be an Activity, because getView casts it to get a layout inflater.
	 */
	Context			context;
	S57Attribute[]	attrList;
	int				layoutResID;
	public AttributeListAdapter(Context context, int layoutResourceID, S57Attribute[] attrs)
	{
		super(context,layoutResourceID,attrs);
		this.context = context;
		this.attrList = attrs;
		this.layoutResID = layoutResourceID;
	}
	
	private static class AttrItemHolder {
		TextView attrTitle;
		TextView attrValue;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		AttrItemHolder attrItemHolder;
		View view = convertView;
		
		if(view == null) {
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			attrItemHolder = new AttrItemHolder();
			view = inflater.inflate(layoutResID, parent, false);
			attrItemHolder.attrTitle = (TextView)view.findViewById(R.id.attr_Title);
			attrItemHolder.attrValue = (TextView)view.findViewById(R.id.attr_value);
			view.setTag(attrItemHolder);
		} else {
			attrItemHolder = (AttrItemHolder) view.getTag();
		}
		
		S57Attribute attribute;
		// For a null entry no text is set, so a reused row keeps what it showed before.
		if(attrList.length > 0) {
			attribute = attrList[position];
			if(attribute != null) {
				// A missing name shows a placeholder label, and a missing value shows an empty
				// string.
				attrItemHolder.attrTitle.setText(attribute.name == null?"未知属性":attribute.name.toString());
				attrItemHolder.attrValue.setText(attribute.value == null?"":attribute.value.toString());
			}
		}
		
		// Removes any click listener a recycled view may carry.
		view.setOnClickListener(null);
		return view;
	}
}
