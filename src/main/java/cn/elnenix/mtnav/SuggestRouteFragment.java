/*
 * Lists recommended routes fetched from NavService._instance on a worker thread, and lets the user
 * view one or add it to their own routes through a popup menu. The worker stores its result in
 * routeList and posts a message to routeHandler. The handler runs on the main thread and switches
 * the panel between a progress message, an error message with a refresh button, and the list; the
 * refresh button restarts the same cycle. The hosting activity must implement
 * OnRouteManagerInterface, whose close callback is invoked by the back text.
 */
package cn.elnenix.mtnav;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.elnenix.mtnav.route.MeasurementManager;
import cn.elnenix.mtnav.route.MenuItem;
import cn.elnenix.mtnav.route.PopupMenu;
import cn.elnenix.mtnav.route.RouteElement;
import cn.elnenix.mtnav.route.RouteListAdapter;
import cn.elnenix.mtnav.route.RoutesParser;
import cn.elnenix.mtnav.webService.NavService;

import java.util.ArrayList;

public class SuggestRouteFragment extends Fragment implements
		PopupMenu.OnItemSelectedListener {

	/**
	 * Menu item ids; onItemSelected matches on these same values.
	 */
	private static final int ADD_TO_MY_ROUTES = 1;
	private static final int VIEW_ROUTE = 0;
	
	
	/**
	 * Set by the item click just before the popup opens, and read when a menu item is chosen.
	 */
	private RouteElement selectedRoute = null;
	/**
	 * What routeHandler does per code: START resets the panel to the checking message and
	 * refetches, ERROR shows the error text and refresh button, and FINISH hides the message and
	 * fills the list.
	 */
	private static final int REMOTE_ROUTE_CHECK_START = 401;
	private static final int REMOTE_ROUTE_CHECK_ERROR = 402;
	private static final int REMOTE_ROUTE_CHECK_FINISH = 403;
	private static final int REMOTE_PORT_CHECK_ERROR = 404;
	private static final int REMOTE_PORT_CHECK_FINISH = 405;

	private TextView closeText;
	private TextView titleText;
	private ListView route_listView;
	private RouteListAdapter route_adapter;
	private ArrayList<RouteElement> routeList = new ArrayList<RouteElement>();
	private LinearLayout mMsgContainer;
	private ProgressBar mMsgProgessBar;
	private TextView mMsgTextView;
	private TextView mFreshButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.suggest_route_fragment,
				container, false);

		closeText = (TextView) rootView.findViewById(R.id.route_manager_close);
		titleText = (TextView) rootView.findViewById(R.id.suggest_route_title);
		route_listView = (ListView) rootView
				.findViewById(R.id.suggest_routes_listview);

		titleText.setText("推荐航线");
		closeText.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.ic_action_previous_item, 0, 0, 0);

		closeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallbacks.OnRouteManagerClose();
			}

		});

		mMsgContainer = (LinearLayout) rootView
				.findViewById(R.id.route_checking_msg_container);
		mMsgProgessBar = (ProgressBar) rootView
				.findViewById(R.id.route_checking_progress);
		mMsgTextView = (TextView) rootView
				.findViewById(R.id.route_checking_message);
		mFreshButton = (TextView) rootView.findViewById(R.id.btn_routes_fresh);

		// This initial state matches what REMOTE_ROUTE_CHECK_START sets, so the first fetch below
		// is started directly rather than through the handler.
		mMsgProgessBar.setVisibility(View.VISIBLE);
		mMsgTextView.setText(this.getString(R.string.route_checking));
		mFreshButton.setVisibility(View.GONE);
		route_listView.setVisibility(View.GONE);

		route_listView.setOnItemClickListener(new RouteItemClickListener());
		mFreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = routeHandler
						.obtainMessage(REMOTE_ROUTE_CHECK_START);
				routeHandler.sendMessage(msg);
			}

		});

		checkRemoteRoutes();
		return rootView;
	}

	/**
	 * Must be called after onCreateView; the cast assumes the list sits in a LinearLayout,
	 * otherwise a ClassCastException is thrown.
	 */
	public void setListHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) route_listView.getLayoutParams();
		lp.height = height;
		route_listView.setLayoutParams(lp);
	}

	public void checkRemoteRoutes() {
		// The fetched routes come in a new list, so the next update builds a new adapter for it.
		route_adapter = null;
		new Thread() {
			@Override
			public void run() {
				Message message = null;
				try {
					// routeList is replaced from this worker thread and read by updateRouteList on
					// the main thread after the FINISH message arrives. Any exception, including
					// one from the service call, is reported as ERROR.
					routeList = NavService._instance.getRoutes();
					message = routeHandler
							.obtainMessage(REMOTE_ROUTE_CHECK_FINISH);
					routeHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					message = routeHandler
							.obtainMessage(REMOTE_ROUTE_CHECK_ERROR);
					routeHandler.sendMessage(message);
				}
			}
		}.start();
	}

	public void updateRouteList() {
		// A null or empty result leaves the list as it was. The adapter is created on the
		// first non-empty result of each fetch.
		if (routeList != null && routeList.size() > 0) {
			// The else branch is reached only when updateRouteList is called again after an
			// adapter was built and before checkRemoteRoutes clears it, so it refreshes the same
			// list instance.
			if (route_adapter == null) {
				route_adapter = new RouteListAdapter(getActivity(),
						R.layout.route_list_item, routeList);
				route_listView.setAdapter(route_adapter);
			} else {
				((RouteListAdapter) route_listView.getAdapter())
						.notifyDataSetChanged();
				route_listView.invalidateViews();
			}
		}
	}

	/**
	 * Bound to the main looper so that messages sent from the fetch thread are handled where views
	 * may be changed.
	 */
	private Handler routeHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A fetch that ends after the fragment has left its activity has nothing to show on.
			if (!isAdded()) {
				return;
			}
			switch (msg.what) {

			case REMOTE_ROUTE_CHECK_START:
				mMsgContainer.setVisibility(View.VISIBLE);
				mMsgProgessBar.setVisibility(View.VISIBLE);
				mMsgTextView.setVisibility(View.VISIBLE);
				mMsgTextView.setText(getString(R.string.route_checking));

				mFreshButton.setVisibility(View.GONE);
				route_listView.setVisibility(View.GONE);

				checkRemoteRoutes();
				break;

			case REMOTE_ROUTE_CHECK_ERROR:
				mMsgProgessBar.setVisibility(View.GONE);
				mFreshButton.setVisibility(View.VISIBLE);
				mMsgTextView.setText(getString(R.string.route_check_error));
				route_listView.setVisibility(View.GONE);
				break;
			case REMOTE_ROUTE_CHECK_FINISH:
				mFreshButton.setVisibility(View.GONE);
				mMsgContainer.setVisibility(View.GONE);
				route_listView.setVisibility(View.VISIBLE);
				updateRouteList();
				break;
			
			default:
				break;
			}
		}
	};

	// 弹出菜单选择项的点击事件，与链表项菜单中的内容对应
	@Override
	public void onItemSelected(MenuItem item) {
		// Item ids come from AddMenuListener: 0 shows the selected route through
		// MeasurementManager, and 1 adds it via RoutesParser.
		switch (item.getItemId()) {
		case VIEW_ROUTE:
			MeasurementManager._instance.showRoute(selectedRoute);
			break;

		case ADD_TO_MY_ROUTES:
			RoutesParser._instance.addRouteElement(selectedRoute);
			break;
			
		default:
			break;
		}
	}

	/**
	 * Replaced in onAttach and restored in onDetach; the close listener always calls through this
	 * field.
	 */
	private OnRouteManagerInterface mCallbacks = sDummyCallbacks;

	public interface OnRouteManagerInterface {

		public void OnRouteManagerClose();

	}

	/**
	 * A dummy implementation of the {@link OnRouteManagerInterface} interface
	 * that does nothing. Used only when this fragment is not attached to an
	 * activity.
	 */
	private static OnRouteManagerInterface sDummyCallbacks = new OnRouteManagerInterface() {

		@Override
		public void OnRouteManagerClose() {
		}

	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Attaching to an activity without the callback interface fails immediately rather than on
		// the first close click.
		if (!(activity instanceof OnRouteManagerInterface)) {
			throw new ClassCastException("Activity must implement fragment's"
					+ " callbacks.");
		}

		mCallbacks = (OnRouteManagerInterface) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the activity reference after detach, so later close clicks go to the no-op
		// implementation.
		mCallbacks = sDummyCallbacks;
	}

	private class RouteItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The adapter item is cast to RouteElement and stored before the menu is built,
			// because both the menu header and the later selection read it.
			selectedRoute = (RouteElement)parent.getItemAtPosition(position);
			AddMenuListener(view);
			
		}
		
	}
	
	private void AddMenuListener(View view){
		
		PopupMenu menu = new PopupMenu(getActivity());
		menu.setHeaderTitle(selectedRoute.name);
		menu.setOnItemSelectedListener(this);
        menu.add(VIEW_ROUTE, R.string.view_route);
        menu.add(ADD_TO_MY_ROUTES, R.string.add_to_my_route);
        // The popup is anchored to the clicked row.
        menu.show(view);
	}
}
