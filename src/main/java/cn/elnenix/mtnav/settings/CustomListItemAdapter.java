/*
 * Binds CustomListItem objects into list rows that each hold three layouts, a spinner row, a
 * header row and a normal row, and shows one by setting the others invisible. Rows are inflated
 * once and reused, with their child views cached in a CustomItemHolder stored as the row's tag. A
 * spinner item gets a CustomSpinnerAdapter over its spinnerItemList, an item with a title becomes
 * a header, and any other item shows icon, name and, when checkable, a checkbox whose state is
 * kept in the item.
 */
package cn.elnenix.mtnav.settings;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.elnenix.mtnav.R;
import cn.elnenix.mtnav.drawers.CustomSpinnerAdapter;
import cn.elnenix.mtnav.drawers.SpinnerItem;

import java.util.List;

public class CustomListItemAdapter extends ArrayAdapter<CustomListItem> {

	Context context;
	int layoutResID;
	List<CustomListItem> customListItem;

	public CustomListItemAdapter(Context context, int layoutResourceID,
			List<CustomListItem> listItems) {
		super(context, layoutResourceID, listItems);
		this.context = context;
		this.customListItem = listItems;
		layoutResID = layoutResourceID;
	}

	private static class CustomItemHolder {
		TextView ItemName;
		TextView title;
		ImageView icon;
		CheckBox checkBox;
		Spinner spinner;
		LinearLayout spinnerLayout;
		LinearLayout headerLayout;
		LinearLayout itemLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		CustomItemHolder holder = null;

		if (row == null) {
			// The context is cast to Activity to get its inflater, so the adapter must be built
			// with an Activity.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			holder = new CustomItemHolder();
			
			// parent is passed with attachToRoot false so the row's layout params come from the
			// list while the list itself adds the row.
			row = inflater.inflate(layoutResID, parent, false);
			holder.ItemName = (TextView) row.findViewById(R.id.item_Name);
			holder.icon = (ImageView) row.findViewById(R.id.item_icon);
			holder.spinner = (Spinner) row.findViewById(R.id.item_spinner);
			holder.checkBox = (CheckBox) row.findViewById(R.id.item_checkbox);
			holder.title = (TextView) row.findViewById(R.id.item_title);
			holder.headerLayout = (LinearLayout)row.findViewById(R.id.headerItemLayout);
			holder.itemLayout = (LinearLayout)row.findViewById(R.id.normalItemLayout);
			holder.spinnerLayout = (LinearLayout) row.findViewById(R.id.spinnerItemLayout);
			
			// The tag lets a recycled convertView skip the findViewById lookups.
			row.setTag(holder);
		} else {
			holder = (CustomItemHolder) row.getTag();
		}

		final CustomListItem dItem = this.customListItem.get(position);
		// Order of checks: spinner wins over a title, and only an item that is neither gets the
		// icon and name.
		if (dItem.isSpinner()) {
			holder.headerLayout.setVisibility(View.INVISIBLE);
			holder.itemLayout.setVisibility(View.INVISIBLE);
			holder.spinnerLayout.setVisibility(View.VISIBLE);
			
			// A new adapter is built on each bind, so the spinner shows this item's list even in a
			// recycled row.
			CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(context,
					R.layout.custom_spinner_item, dItem.spinnerItemList);
			holder.spinner.setAdapter(adapter);
			holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					SpinnerItem itemAtPosition = (SpinnerItem) parent.getItemAtPosition(pos);				    
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {				
				}
			});
			
		}else{
			if (dItem.getTitle()!=null){
				holder.headerLayout.setVisibility(View.VISIBLE);
				holder.itemLayout.setVisibility(View.INVISIBLE);
				holder.spinnerLayout.setVisibility(View.INVISIBLE); 
				
				holder.title.setText(dItem.getTitle());
			}else{
				holder.headerLayout.setVisibility(View.INVISIBLE);
				holder.spinnerLayout.setVisibility(View.INVISIBLE); 
				holder.itemLayout.setVisibility(View.VISIBLE);
				
				holder.icon.setImageDrawable(row.getResources().getDrawable(dItem.getImgResID()));			
				holder.ItemName.setText(dItem.getItemName());			
				if (dItem.isCheckable){
					holder.checkBox.setVisibility(View.VISIBLE);  //是否显示checkBox  
					// The item keeps its checked state, so a recycled row shows this item's.
					holder.checkBox.setChecked(dItem.isChecked);
					holder.itemLayout.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
						  // Reads the box from the tapped row and flips it, then copies the new
						  // state into the item so a later bind shows it.
						  boolean isChecked = ((CheckBox)v.findViewById(R.id.item_checkbox)).isChecked();
						  ((CheckBox)v.findViewById(R.id.item_checkbox)).setChecked(!isChecked);
						  dItem.isChecked = !isChecked;
						}
					});
				}else{
					holder.checkBox.setVisibility(View.INVISIBLE);  //是否显示checkBox  				
					// A recycled row of a checkable item hands its taps back to the list.
					holder.itemLayout.setClickable(false);
				}
			}
	    }
		return row;
	}

}
