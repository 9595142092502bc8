/*
 * Binds a list of WaterInfo records to row views, one row per station reading. getView reuses a
 * recycled row when it is given one, and caches the row's child views in a WaterItemHolder stored
 * as the row's tag. It then fills in the name, level and time, shades the row by its selection
 * flag, and shows or hides the zrdc and zrgc pairs depending on whether each value is present. The
 * second zrdc1/zrgc1 pair is shown only for one station name and hidden for every other, so a
 * recycled row never carries it to a different station.
 */
package cn.elnenix.mtnav.water;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elnenix.mtnav.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class WaterListAdapter extends ArrayAdapter<WaterInfo> {
    Context context;
    int layoutResID;
    /**
     * This is the same list handed to the superclass, and getView reads positions from it
     * directly.
     */
    ArrayList<WaterInfo> waterList;
    /**
     * One formatter is shared by every row and prints waterDate as local date and time to the
     * second.
     */
    SimpleDateFormat SF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    public WaterListAdapter(Context context, int layoutResourceID, ArrayList<WaterInfo> waters){
        super(context, layoutResourceID, waters);
        this.context = context;
        this.waterList = waters;
        this.layoutResID = layoutResourceID;
    }
    
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WaterItemHolder waterItemHolder = null;
		View view = convertView;
		// With no view to recycle, the row is inflated without being attached to parent, because
		// the list attaches it. Each child is looked up once, and the holder set as the tag lets
		// later calls skip findViewById.
		if(view == null){
			// The context passed to the constructor must be an Activity, or this cast throws
			// ClassCastException.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			waterItemHolder = new WaterItemHolder();
			view = inflater.inflate(layoutResID, parent, false);
			waterItemHolder.waterName = (TextView)view.findViewById(R.id.water_name);
			waterItemHolder.waterLevel = (TextView)view.findViewById(R.id.water_level);
			waterItemHolder.waterTime = (TextView)view.findViewById(R.id.water_time);
			waterItemHolder.zrgcLevel = (TextView)view.findViewById(R.id.last_high_water_level);
			waterItemHolder.zrgcTime = (TextView)view.findViewById(R.id.last_high_water_time);
			waterItemHolder.zrdcLevel = (TextView)view.findViewById(R.id.last_low_water_level);
			waterItemHolder.zrdcTime = (TextView)view.findViewById(R.id.last_low_water_time);
			waterItemHolder.zrgc1Level = (TextView)view.findViewById(R.id.last_high_water_level1);
			waterItemHolder.zrgc1Time = (TextView)view.findViewById(R.id.last_high_water_time1);
			waterItemHolder.zrdc1Level = (TextView)view.findViewById(R.id.last_low_water_level1);
			waterItemHolder.zrdc1Time = (TextView)view.findViewById(R.id.last_low_water_time1);
			waterItemHolder.background = (LinearLayout) view.findViewById(R.id.water_layout);
			view.setTag(waterItemHolder);
		}
		else{
			// A recycled row always carries the holder that was set when it was first inflated.
			waterItemHolder = (WaterItemHolder)view.getTag();
		}
		WaterInfo water = waterList.get(position);
		if(water != null){
			waterItemHolder.waterName.setText(water.waterName == null ? "" : water.waterName.toString());
			
			// The level is printed to two decimals, so a waterVal of 3.456 shows as 3.46.
			String strWaterLevel = String.format("水位值: %.2f 米", water.waterVal);
			waterItemHolder.waterLevel.setText(strWaterLevel);
			
			String strWaterTime = "时间: ";
			// A waterDate of zero or less leaves only the label, with no time after it.
			if(water.waterDate > 0)
				strWaterTime += SF.format(new Date(water.waterDate));
			waterItemHolder.waterTime.setText(strWaterTime);
			
			// Both branches set a background, so a recycled row never keeps the previous row's
			// shading.
			if(water.isSelected)
				waterItemHolder.background.setBackgroundResource(R.color.gray_black);
			else
				waterItemHolder.background.setBackgroundResource(R.color.layout_background);
			
			// A missing value hides both the level and time views. A present value makes them
			// visible again, because a recycled row may have hidden them. The time text is set
			// only when its own field is non-null.
			if(water.zrdc != null){
				waterItemHolder.zrdcLevel.setVisibility(View.VISIBLE);
				waterItemHolder.zrdcTime.setVisibility(View.VISIBLE);
				strWaterLevel = String.format("昨日低潮: %s 米", water.zrdc);
				waterItemHolder.zrdcLevel.setText(strWaterLevel);
				if(water.zrdcsj != null){
        			waterItemHolder.zrdcTime.setText("时间: " + water.zrdcsj);
        		}
			} else {
				waterItemHolder.zrdcLevel.setVisibility(View.GONE);
				waterItemHolder.zrdcTime.setVisibility(View.GONE);
			}
			
			if(water.zrgc != null){
				waterItemHolder.zrgcLevel.setVisibility(View.VISIBLE);
				waterItemHolder.zrgcTime.setVisibility(View.VISIBLE);
				strWaterLevel = String.format("昨日高潮: %s 米", water.zrgc);
				waterItemHolder.zrgcLevel.setText(strWaterLevel);
				if(water.zrgcsj != null){
        			waterItemHolder.zrgcTime.setText("时间: " + water.zrgcsj);
        		}
			} else {
				waterItemHolder.zrgcLevel.setVisibility(View.GONE);
				waterItemHolder.zrgcTime.setVisibility(View.GONE);
			}
			
			// This station reports a second pair of tides
			if("\u767d\u8306".equals(water.waterName)){
				// The same show-or-hide rule as the first pair is applied here to the second pair.
				if(water.zrdc1 != null){
					waterItemHolder.zrdc1Level.setVisibility(View.VISIBLE);
					waterItemHolder.zrdc1Time.setVisibility(View.VISIBLE);
					strWaterLevel = String.format("昨日低潮: %s 米", water.zrdc1);
					waterItemHolder.zrdc1Level.setText(strWaterLevel);
					if(water.zrdcsj1 != null)
	        			waterItemHolder.zrdc1Time.setText("时间: " + water.zrdcsj1);
				} else {
					waterItemHolder.zrdc1Level.setVisibility(View.GONE);
					waterItemHolder.zrdc1Time.setVisibility(View.GONE);
				}
				
				if(water.zrgc1 != null){
					waterItemHolder.zrgc1Level.setVisibility(View.VISIBLE);
					waterItemHolder.zrgc1Time.setVisibility(View.VISIBLE);
					strWaterLevel = String.format("昨日高潮: %s 米", water.zrgc1);
					waterItemHolder.zrgc1Level.setText(strWaterLevel);
					if(water.zrgcsj1 != null)
	        			waterItemHolder.zrgc1Time.setText("时间: " + water.zrgcsj1);
				} else {
					waterItemHolder.zrgc1Level.setVisibility(View.GONE);
					waterItemHolder.zrgc1Time.setVisibility(View.GONE);
				}
			} else {
				// A recycled row of that station hides its second pair for any other station
				waterItemHolder.zrdc1Level.setVisibility(View.GONE);
				waterItemHolder.zrdc1Time.setVisibility(View.GONE);
				waterItemHolder.zrgc1Level.setVisibility(View.GONE);
				waterItemHolder.zrgc1Time.setVisibility(View.GONE);
			}
		}
		return view;
	}
    
    private static class WaterItemHolder {
    	TextView waterName;
    	TextView waterLevel;
    	TextView waterTime;
    	LinearLayout background;
    	TextView zrgcLevel;
    	TextView zrgcTime;
    	TextView zrdcLevel;
    	TextView zrdcTime;
    	TextView zrgc1Level;
    	TextView zrgc1Time;
    	TextView zrdc1Level;
    	TextView zrdc1Time;
    }
   
}
