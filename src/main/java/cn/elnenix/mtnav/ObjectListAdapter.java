/*
 * Binds chart features to list rows, each showing an icon for the feature's primitive type, its
 * name and its category. getView reuses recycled rows through a holder stored as the row's tag, so
 * view lookups run only when a row is first inflated. Each bind resets the name and type layout
 * before applying the current feature.
 */
package cn.elnenix.mtnav;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elnenix.chart.S57Library.objects.E_S57ObjectPrimitiveType;
import cn.elnenix.mtnav.chartsViewer.S57objects.S57ChartFeature;

import java.util.List;

public class ObjectListAdapter extends  ArrayAdapter<S57ChartFeature>{
    
	Context context; 
	int    layoutResID; 
	List<S57ChartFeature> objectList; 
	

	/**
	 * The context must be an Activity, because getView casts it to get its layout inflater. The
	 * list is kept for direct lookup in getView as well as handed to ArrayAdapter.
	 */
	public ObjectListAdapter(Context _context, int _layoutResourceID, List<S57ChartFeature> objects)
    { 
	     super(_context, _layoutResourceID, objects); 
	     context = _context; 
	     objectList = objects; 
	     layoutResID = _layoutResourceID; 
    } 
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
	       View row = convertView;
	       ObjectItemHolder objectItemHolder = null;
	  
	       // Only a fresh row is inflated and looked up; a recycled row already carries its holder
	       // in the tag.
	       if(row == null) 
	       { 
	    	    LayoutInflater inflater = ((Activity)context).getLayoutInflater(); 
		        objectItemHolder = new ObjectItemHolder();
	
		        row = inflater.inflate(layoutResID, parent, false);
	
		        objectItemHolder.objectName = (TextView)row.findViewById(R.id.feature_item_name);
		        objectItemHolder.objectImg = (ImageView)row.findViewById(R.id.feature_item_pic);
		        objectItemHolder.objectType = (TextView)row.findViewById(R.id.feature_item_type);

		        row.setTag(objectItemHolder);
		   } 
	       else 
	       { 
	    	     objectItemHolder = (ObjectItemHolder)row.getTag();
	       } 
	 
	       if(objectList!=null) {
		       S57ChartFeature feature = objectList.get(position); 
		       if (feature!= null) { 
		    	   // Area, line and point features each get their own icon. Any other type,
		    	   // including null, gets the none icon.
		    	   if(feature.objType == E_S57ObjectPrimitiveType.area) {
		    		   objectItemHolder.objectImg.setImageDrawable(row.getResources().getDrawable(R.drawable.area_feature));
		    	   }
		    	   else if(feature.objType == E_S57ObjectPrimitiveType.line) {
		    		   objectItemHolder.objectImg.setImageDrawable(row.getResources().getDrawable(R.drawable.line_feature));
		    	   }
		    	   else if(feature.objType == E_S57ObjectPrimitiveType.point) {
		    		   objectItemHolder.objectImg.setImageDrawable(row.getResources().getDrawable(R.drawable.point_feature));
		    	   }
		    	   else {
		    		   objectItemHolder.objectImg.setImageDrawable(row.getResources().getDrawable(R.drawable.none_feature));
		    	   }
	
			       // A recycled row may come from an unnamed feature: show the name, type back in place.
			       objectItemHolder.objectName.setVisibility(View.VISIBLE);
			       ((RelativeLayout.LayoutParams)objectItemHolder.objectType.getLayoutParams()).topMargin = 0;
			       if(!"".equals(feature.nobjName)) {
			    	   objectItemHolder.objectName.setText(feature.nobjName);
			       }
			       else if(!"".equals(feature.objName)) {
			    	   objectItemHolder.objectName.setText(feature.objName);
			       }
			       else {
			    	   // No name to show: hide it and move the type text up
			    	   objectItemHolder.objectName.setVisibility(View.GONE); 
			    	   RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)objectItemHolder.objectType.getLayoutParams();
			    	   // The margin is in pixels. The reset before the name check sets it back to
			    	   // 0 whenever the row is reused for a named feature.
			    	   lp.topMargin = 32 ;
			    	   objectItemHolder.objectType.setLayoutParams(lp);
			       } 
	
			       // The type line always shows the category, whether or not a name was found.
			       objectItemHolder.objectType.setText(feature.objCata.toString());    	   
		       } 
	       }

	       return row; 
	    } 
	
	/**
	 * Caches the three child views of one row so a recycled row needs no findViewById calls.
	 */
	private static class ObjectItemHolder { 
	        TextView objectName; 
	        ImageView objectImg; 
	        TextView objectType; 
	    } 
	
}
