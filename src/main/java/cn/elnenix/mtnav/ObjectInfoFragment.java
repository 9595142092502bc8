/*
 * Runs a chart object query panel with two modes: a list of the features found at a queried spot
 * and, after one is tapped, that feature's attributes. The host activity fills the list with
 * setObjectList and sizes it with setListHeight. A row tap records the selected feature, tells the
 * activity through OnGotoObject and switches to attribute mode. isObjectQueried marks attribute
 * mode. The close button either steps back to the list or, in list mode, empties it and asks the
 * activity to close the panel through OnObjectQueryClose.
 */
package cn.elnenix.mtnav;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elnenix.chart.S57Library.catalogs.S57Attribute;
import cn.elnenix.mtnav.chartsViewer.S57objects.S57ChartFeature;

import java.util.List;

/**
 * A fragment that lists the queried chart objects and shows the attributes
 * of a selected object.
 */
public class ObjectInfoFragment extends Fragment {

	private TextView closeText;
	private TextView titleText;
	private TextView  warnText;

	private ListView objectListView;
	private ListView attributeListView;

	private List<S57ChartFeature> objectList;
	private S57ChartFeature selectedFeature;

	private ObjectListAdapter   objectListAdapter; 
	private AttributeListAdapter attrListAdapter;
	
	/**
	 * True while the attribute list is shown. The close button and setObjectList read it to decide
	 * whether to return to the object list.
	 */
	private boolean isObjectQueried = false;

	/**
	 * A callback interface that all activities containing this fragment must
	 * implement.
	 */
	public interface OnObjectQueryInterface {
		/**
		 * Callback for when the object query panel is closed.
		 */
		public void OnObjectQueryClose();

		/**
		 * Callback for when a listed feature has been tapped. It is called before the panel
		 * switches to that feature's attributes.
		 */
		public void OnGotoObject(S57ChartFeature selectedFeature);
	}

	/**
	 * A dummy implementation of the {@link OnObjectQueryInterface} interface that
	 * does nothing. Used only when this fragment is not attached to an
	 * activity.
	 */
	private static OnObjectQueryInterface sDummyCallbacks = new OnObjectQueryInterface() {
		@Override
		public void OnObjectQueryClose() {
		}

		@Override
		public void OnGotoObject(S57ChartFeature selectedFeature) {

		}
	};

	/**
	 * The fragment's current callback object, which is notified of list item
	 * clicks.
	 */
	private OnObjectQueryInterface mCallbacks = sDummyCallbacks;

	/**
	 * Returns the last tapped feature, or null before any tap. Closing the panel clears the
	 * feature's selected flag but keeps this reference.
	 */
	public S57ChartFeature getSelectedFeature() {
		return selectedFeature;
	}

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public ObjectInfoFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof OnObjectQueryInterface)) {
			throw new ClassCastException(
					"Activity must implement fragment's callbacks.");
		}

		mCallbacks = (OnObjectQueryInterface) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sDummyCallbacks;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.object_info_fragment,
				container, false);

		closeText = (TextView) rootView.findViewById(R.id.objec_query_close);
		titleText = (TextView) rootView.findViewById(R.id.objec_query_title);
		warnText = (TextView) rootView.findViewById(R.id.no_objec_warn);
		warnText.setVisibility(View.GONE);

		objectListView = (ListView) rootView.findViewById(R.id.object_list);
		attributeListView = (ListView) rootView.findViewById(R.id.attributes_list);
		attributeListView.setVisibility(View.GONE);

		ObjectItemClickListener objectItemCL = new ObjectItemClickListener();
		objectListView.setOnItemClickListener(objectItemCL);

		titleText.setText("请按住屏幕上的物标进行查询");
		closeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_remove, 0, 0, 0);
		closeText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// In attribute view this goes back to the object list, otherwise it closes the query
				if(isObjectQueried) {
					titleText.setText("请按住屏幕上的物标进行查询");
					closeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_remove, 0, 0, 0);
					isObjectQueried = false;
					objectListView.setVisibility(View.VISIBLE);
					attributeListView.setVisibility(View.GONE);
					warnText.setVisibility(View.GONE);
				}
				else {
					// Dropping the adapter blanks the list until setObjectList supplies new
					// objects.
					objectListView.setAdapter(null);
					if (selectedFeature  != null) {
						selectedFeature.selected  =false;
					}
					mCallbacks.OnObjectQueryClose();
				}
			}
		});

		return rootView;
	}
	
	/**
	 * All three views get the same LayoutParams object, taken from the object list, so they share
	 * one height. The cast needs the list's parent to be a RelativeLayout.
	 */
	public void setListHeight(int h){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) objectListView.getLayoutParams();
		lp.height =h;
		objectListView.setLayoutParams(lp);
		attributeListView.setLayoutParams(lp);
		warnText.setLayoutParams(lp);
	}

	/**
	 * A non-empty list gets a fresh adapter and returns the panel to list mode. A null or empty
	 * list shows the no-object warning over the list and hides the attributes, without changing
	 * the title, the close icon or the mode flag.
	 */
	public void setObjectList(List<S57ChartFeature> objects) {
		if (objects != null && !objects.isEmpty()) {
			warnText.setVisibility(View.GONE);
			objectList = objects;
			objectListAdapter = new ObjectListAdapter(getActivity(), R.layout.feature_list_item, objectList);
			objectListView.setAdapter(objectListAdapter);
			if(isObjectQueried) {
				titleText.setText("请按住屏幕上的物标进行查询");
				closeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_remove,0,0,0);	
				isObjectQueried = false;
				attributeListView.setVisibility(View.GONE);
			}
			objectListView.setVisibility(View.VISIBLE);
		} else {
			warnText.setText("查询处没有物标!");
			warnText.setVisibility(View.VISIBLE);
			objectListView.setVisibility(View.VISIBLE);
			attributeListView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Handles a row tap: deselects the previously chosen feature, takes the tapped item from the
	 * adapter, notifies the activity, then switches to the attribute view.
	 */
	private class ObjectItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if (selectedFeature != null) {
				selectedFeature.selected =false;
			}
			selectedFeature = (S57ChartFeature)parent.getItemAtPosition(position);
			
			mCallbacks.OnGotoObject(selectedFeature);
	        
			isObjectQueried = true;
			// The title falls back from nobjName to objName to the category. A null name is not
			// equal to the empty string, so it counts as present.
			if(!"".equals(selectedFeature.nobjName)) {
				titleText.setText(selectedFeature.nobjName);
			}
			else if(!"".equals(selectedFeature.objName)) {
				titleText.setText(selectedFeature.objName);
			}
			else {
				titleText.setText(selectedFeature.objCata.toString());
			} 
			// The previous-item icon signals that the close button now goes back to the list
			// rather than closing the panel.
			closeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_previous_item,0,0,0);		 
			objectListView.setVisibility(View.GONE);
			
			S57Attribute[] attributes = selectedFeature.getAttributes();
			// With no attributes, the attribute list keeps its hidden state and the warning text
			// is shown instead.
			if(attributes.length > 0)
			{
				attrListAdapter = new AttributeListAdapter(getActivity(), R.layout.attr_list_item, attributes);
				attributeListView.setAdapter(attrListAdapter);
				attributeListView.setVisibility(View.VISIBLE);
			} else {
				warnText.setText("该物标没有属性信息!");
				warnText.setVisibility(View.VISIBLE);
			}
		}
	}

}
