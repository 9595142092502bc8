/*
 * Shows the saved routes in a list and lets the user create, rename, edit, delete or monitor one;
 * it also lets the user pick a start and destination port and requests marks between them from the
 * navigation service. The route list comes from the RoutesParser singleton and is drawn by
 * RouteListAdapter. Selection and monitoring are marked by flags on the RouteElement objects and
 * mirrored into the MeasurementManager singleton. That singleton's isRouteManaging flag decides
 * whether a row tap opens the action menu or makes the route the monitored one. Port names come
 * from NavService's ports parser, which may not exist yet, so the refresh button retries until it
 * does and then becomes the button that sends the request.
 */
package cn.elnenix.mtnav;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnenix.mtnav.route.MeasurementManager;
import cn.elnenix.mtnav.route.MenuItem;
import cn.elnenix.mtnav.route.PopupMenu;
import cn.elnenix.mtnav.route.RouteElement;
import cn.elnenix.mtnav.route.RouteListAdapter;
import cn.elnenix.mtnav.route.RoutesParser;
import cn.elnenix.mtnav.shiport.PortItem;
import cn.elnenix.mtnav.util.Constants;
import cn.elnenix.mtnav.webService.NavService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Also listens to the popup menu built in AddMenuListener, so menu choices come back to
 * onItemSelected carrying one of the IDs below.
 */
public class MyRouteFragment extends Fragment implements PopupMenu.OnItemSelectedListener
{

	/**
	 * The host activity must implement this; onAttach rejects any other activity, and the close
	 * button is the only caller.
	 */
	public interface OnMyRouteInterface
	{
		public void OnMyRouteClose();
	}
	
	// Item IDs for menu
	private static final int VIEW_MY_ROUTE = 0;
	/**
	 * These IDs go to PopupMenu.add and return through getItemId in onItemSelected, so each must
	 * stay distinct.
	 */
	private static final int RENAME_MY_ROUTE = 1;
	private static final int EDIT_MY_ROUTE = 2;
	private static final int DELETE_MY_ROUTE = 3;
	private static final int SELECT_AS_MONITOR_ROUTE = 4;
	
	/**
	 * No-op implementation held while no activity is attached, so a close tap then does nothing
	 * instead of failing on null.
	 */
	private static OnMyRouteInterface sDummyCallbacks = new OnMyRouteInterface()
	{
		@Override
		public void OnMyRouteClose()
		{
		}
	};
	private OnMyRouteInterface mCallbacks = sDummyCallbacks;

	/**
	 * Set in onAttach; the port dialogs and toasts use it, while the route dialogs use
	 * getActivity().
	 */
	private Activity mainActivity;
	private ListView my_route_listView;
	private RouteListAdapter my_route_adapter;
	/**
	 * Replaced by the parser's list in checkMyRoutes; the adapter is built on whatever list object
	 * this holds then, and new routes are appended to it.
	 */
	private ArrayList<RouteElement> myRouteList = new ArrayList<RouteElement>();
	private TextView closeText;
	private TextView titleText;
	private TextView newRouteText; // 新建线路
	/**
	 * The route last tapped; its isSelected flag is cleared before another route takes its place,
	 * and the menu actions and rename dialog act on it.
	 */
	private RouteElement selectedRoute = null;
	/**
	 * The monitored route, mirrored into MeasurementManager.monitorRoute; its isMonitoring flag is
	 * cleared when another route takes over.
	 */
	private RouteElement monitorRoute = null;
	private TextView mBtnDesPort;
	private TextView mBtnSrcPort;
	private TextView mBtnPortFresh;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Fails at attach time rather than at the first close tap.
		if (!(activity instanceof OnMyRouteInterface))
		{
			throw new ClassCastException("Activity must implement fragment's callbacks.");
		}
		mCallbacks = (OnMyRouteInterface) activity;
		mainActivity = activity;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sDummyCallbacks;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View rootView = inflater.inflate(R.layout.my_route_fragment, container, false);

		closeText = (TextView) rootView.findViewById(R.id.my_route_close);
		titleText = (TextView) rootView.findViewById(R.id.my_route_title);
		newRouteText = (TextView) rootView.findViewById(R.id.my_route_new);
		my_route_listView = (ListView) rootView.findViewById(R.id.my_routes_listview);
		// A new list view has no adapter yet, so the next update builds one for it.
		my_route_adapter = null;

		titleText.setText("我的航线");

		closeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_remove, 0, 0, 0);
		closeText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mCallbacks.OnMyRouteClose();
			}
		});

		newRouteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_new, 0, 0, 0);
		newRouteText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				routeInfoDialog("新建航线");
			}
		});

		my_route_listView.setOnItemClickListener(new RouteItemClickListener());

		// The mode is read once, when the view is built; routes can be created only in managing
		// mode, so the button is hidden otherwise.
		if (!MeasurementManager._instance.isRouteManaging)
		{
			newRouteText.setVisibility(View.GONE);
		}

		// 添加选择港口的监听
		mBtnSrcPort = (TextView) rootView.findViewById(R.id.btn_port_src);
		mBtnSrcPort.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onSrcBtnClicked();
			}
		});
		mBtnDesPort = (TextView) rootView.findViewById(R.id.btn_port_des);
		mBtnDesPort.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onDesBtnClicked();
			}
		});
		mBtnPortFresh = (TextView) rootView.findViewById(R.id.btn_port_fresh);
		mBtnPortFresh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				checkPorts();
			}
		});
		// Tries the ports at once; if the parser is not ready, the refresh button keeps its text
		// and the user can tap it to retry.
		checkPorts();
		checkMyRoutes();
		return rootView;
	}

	/*
	 * 航线信息对话框（航线名称及简要描述）
	 */
	public void routeInfoDialog(final String title)
	{
		// Serves both creating and renaming: the title picks the mode and, for a rename, pre-fills
		// both fields from selectedRoute.
		AlertDialog.Builder renameDialog = new AlertDialog.Builder(getActivity());
		renameDialog.setTitle(title);
		renameDialog.setMessage("输入航行名称和航行描述");

		/* 编辑输入航线名称和航线描述文本框 */
		final EditText nameInput = new EditText(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		nameInput.setLayoutParams(lp);

		if (title == "重命名航线")
		{
			if (selectedRoute != null)
			{
				nameInput.setText(selectedRoute.name);
			}
		}
		nameInput.setHint("航线名称");

		final EditText describInput = new EditText(getActivity());
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		describInput.setLayoutParams(lp1);
		if (title == "重命名航线")
		{
			if (selectedRoute != null)
			{
				describInput.setText(selectedRoute.describ);
			}
		}
		describInput.setHint("航线描述");

		LinearLayout dialogLayout = new LinearLayout(getActivity());
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		dialogLayout.setPadding(32, 0, 32, 0);
		dialogLayout.addView(nameInput);
		dialogLayout.addView(describInput);

		renameDialog.setView(dialogLayout);
		final String strTitle = title;

		// A no-op listener makes the builder add the button. The real handler is attached after
		// show(), since getButton returns the button only then, and it replaces the default
		// behaviour of dismissing on every tap.
		renameDialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});

		renameDialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});

		final AlertDialog dialog = renameDialog.create();
		dialog.show();
		/*
		 * “确定”按钮在此单独处理，输入无效时对话框保持打开
		 */
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String routeName = nameInput.getText().toString();
				String routeDescrib = describInput.getText().toString();

				// An empty name keeps the dialog open with a warning; the description may be
				// empty.
				if (routeName.compareTo("") == 0)
				{
					Toast toast = Toast.makeText(getActivity(), "航线名称不能为空!", Toast.LENGTH_SHORT);
					toast.show();
				}
				else
				{
					if (strTitle == "新建航线")
					{
						// A new name must match no existing route. The new element is marked
						// selected, appended to the shown list and made selectedRoute, and the
						// block below then fills in its name, file and description.
						RouteElement e = RoutesParser._instance.getRouteElementByName(routeName);
						if (e == null)
						{
							MeasurementManager._instance.newRoute();
							RouteElement route = new RouteElement();

							if (selectedRoute != null)
							{
								selectedRoute.isSelected = false;
							}
							route.isSelected = true;
							myRouteList.add(route);
							selectedRoute = route;
						}
						else
						{
							Toast toast = Toast.makeText(getActivity(), "航线名称与已有航线重名，请重新设置", Toast.LENGTH_SHORT);
							toast.show();
							return;
						}
					}
					else if (RoutesParser._instance.getRouteElementByName(routeName) != null
							&& RoutesParser._instance.getRouteElementByName(routeName) != selectedRoute)
					{
						// A rename may not take another route's name either: routes.xml keeps one
						// route per name, so the other would be lost.
						Toast.makeText(getActivity(), "航线名称与已有航线重名，请重新设置", Toast.LENGTH_SHORT).show();
						return;
					}
					// For a rename with no route selected, nothing changes and the dialog stays
					// open.
					if (selectedRoute != null)
					{
						String oldFileName = selectedRoute.fileName;
						selectedRoute.name = routeName;
						// The waypoint file name follows the route name; for example, a route
						// named North gets North.txt.
						selectedRoute.fileName = routeName + ".txt";
						selectedRoute.describ = routeDescrib;
						if (strTitle == "重命名航线")
						{
							// 航点文件随航线改名，并保存航线索引
							String dir = Constants.CHART_SAVE_PATH + "route/";
							// Moves the route's file in the route folder from the old name to the
							// new one, then rebuilds the index. An exception there is only
							// printed, and the dialog still closes.
							new File(dir + oldFileName).renameTo(new File(dir + selectedRoute.fileName));
							try
							{
								RoutesParser._instance.buildRoutes();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						// MeasurementManager is told the current route whether it was just created
						// or renamed.
						MeasurementManager._instance.selectedRoute = selectedRoute;
						updateMyRouteList();
						dialog.dismiss();
					}
				}
			}
		});
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
	}

	public void setListHeight(int height)
	{
		// The cast requires the list view's parent to be a RelativeLayout; call this only after
		// onCreateView has set my_route_listView.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) my_route_listView.getLayoutParams();
		lp.height = height;
		my_route_listView.setLayoutParams(lp);
	}

	public void checkMyRoutes()
	{
		// Takes the parser's list and redraws. onCreateView calls this after clearing the adapter,
		// so the fresh list view gets its own adapter.
		myRouteList = RoutesParser._instance.getList();
		updateMyRouteList();
	}

	public void updateMyRouteList()
	{
		// A null list, or an empty one before the adapter is built, leaves the list view untouched.
		// A list emptied by deletion is still notified, so its rows go.
		if (myRouteList != null && (myRouteList.size() > 0 || my_route_adapter != null))
		{
			// The adapter is built once per list view, from the first non-empty list. Later calls
			// only notify it of changes.
			if (my_route_adapter == null)
			{
				my_route_adapter = new RouteListAdapter(getActivity(), R.layout.route_list_item, myRouteList);
				my_route_listView.setAdapter(my_route_adapter);
			}
			else
			{
				((RouteListAdapter) my_route_listView.getAdapter()).notifyDataSetChanged();
				// Visible rows are also redrawn at once, so changed selection or monitoring flags
				// show.
				my_route_listView.invalidateViews();
			}
		}
	}

	private class RouteItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Moves the selection flag: the old route loses it before the tapped one gets it.
			if (selectedRoute != null)
			{
				selectedRoute.isSelected = false;
			}
			selectedRoute = (RouteElement) parent.getItemAtPosition(position);
			selectedRoute.isSelected = true;
			updateMyRouteList();
			// In managing mode the tap opens the action menu anchored on the row. Otherwise the
			// route becomes the monitored one at once, by the same steps as the menu's monitor
			// action.
			if (MeasurementManager._instance.isRouteManaging)
			{
				AddMenuListener(view);
			}
			else
			{
				if (monitorRoute != null)
				{
					monitorRoute.isMonitoring = false;
				}
				selectedRoute.isMonitoring = true;
				monitorRoute = selectedRoute;
				MeasurementManager._instance.monitorRoute = monitorRoute;
				MeasurementManager._instance.showRoute(selectedRoute);
				updateMyRouteList();
			}
		}
	}

	@Override
	public void onItemSelected(MenuItem item)
	{
		// Each case acts on selectedRoute, which the row tap set just before the menu opened.
		switch (item.getItemId())
		{
		case VIEW_MY_ROUTE:
			MeasurementManager._instance.showRoute(selectedRoute);
			break;
		case RENAME_MY_ROUTE:
			routeInfoDialog("重命名航线");
			break;
		case EDIT_MY_ROUTE:
			MeasurementManager._instance.showRoute(selectedRoute);
			// The route is shown before editing is switched on, in that order.
			MeasurementManager._instance.editRoute();
			break;
		case DELETE_MY_ROUTE:
			// 删除航线对话框
			AlertDialog.Builder deleteDialog = new AlertDialog.Builder(getActivity());
			deleteDialog.setTitle("删除航线");
			deleteDialog.setMessage("确定要删除航行:" + selectedRoute.name + "?");
			deleteDialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Only on confirmation is the route deleted from the parser, hidden and the
					// list redrawn; cancelling leaves everything unchanged.
					RoutesParser._instance.deleteRoute(selectedRoute);
					MeasurementManager._instance.hideRoute(selectedRoute);
					updateMyRouteList();
				}
			});

			deleteDialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});
			deleteDialog.show();
			break;
		case SELECT_AS_MONITOR_ROUTE:
			if (monitorRoute != null)
			{
				monitorRoute.isMonitoring = false;
			}
			selectedRoute.isMonitoring = true;
			monitorRoute = selectedRoute;
			MeasurementManager._instance.monitorRoute = monitorRoute;
			MeasurementManager._instance.showRoute(selectedRoute);
			updateMyRouteList();
			break;
		}
	}

	/*
	 * Add Menu Listener
	 */
	private void AddMenuListener(View view)
	{
		// The menu is titled with the route's name, offers rename, edit, delete and monitor, and
		// opens against the tapped row.
		PopupMenu menu = new PopupMenu(getActivity());
		menu.setHeaderTitle(selectedRoute.name);
		menu.setOnItemSelectedListener(this);
		menu.add(RENAME_MY_ROUTE, R.string.route_rename);
		menu.add(EDIT_MY_ROUTE, R.string.route_edit);
		menu.add(DELETE_MY_ROUTE, R.string.route_delete);
		menu.add(SELECT_AS_MONITOR_ROUTE, R.string.route_as_monitor);

		menu.show(view);
	}

	public void checkPorts()
	{
		// The refresh button's text holds the state. Until the ports parser exists, a tap retries;
		// once it exists, the port buttons are enabled and the text becomes 设定, after which a tap
		// sends the chosen ports.
		if (mBtnPortFresh.getText().equals("设定"))
		{
			// Each port is found by the name shown on its button, so a button whose text matches
			// no port counts as unchosen and stops the request with a toast.
			PortItem src = getPortByName(mBtnSrcPort.getText().toString());
			if (src == null)
			{
				Toast.makeText(mainActivity, "起始地未选择！", Toast.LENGTH_LONG).show();
			}
			else
			{
				PortItem des = getPortByName(mBtnDesPort.getText().toString());
				if (des == null)
				{
					Toast.makeText(mainActivity, "目的地未选择！", Toast.LENGTH_LONG).show();
				}
				else
				{
					// Only the longitudes of the two ports are passed on.
					NavService.getMarks(src.getLon(), des.getLon());
				}
			}
		}
		else
		{
			// Ports are not loaded yet: nothing changes, and the next tap of the same button tries
			// again.
			if (NavService.getPortsParser() == null)
			{
				System.out.println("港口、Navmarks获取");
				return;
			}
			else
			{
				mBtnSrcPort.setClickable(true);
				mBtnDesPort.setClickable(true);
				mBtnPortFresh.setText("设定");
			}
		}
	}

	public void onSrcBtnClicked()
	{
		// Lists every port name and writes the chosen one onto the start button, where checkPorts
		// later reads it.
		final Dialog mdDialog = new Dialog(mainActivity, R.style.select_dialog);
		mdDialog.setContentView(R.layout.port_select_dialog);
		ListView btListView = (ListView) mdDialog.findViewById(R.id.lv_select);
		TextView tvTitle = (TextView) mdDialog.findViewById(R.id.tv_dialog_title);
		tvTitle.setText("选择始发地");

		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		if (NavService.getPortsParser() == null)
		{
			Toast.makeText(getActivity(), "港口列表为空！", Toast.LENGTH_LONG).show();
		}
		else
		{
			// One row map per port under the key first, which the adapter below binds to
			// tv_dialog.
			for (PortItem port : NavService.getPortsParser().getList())
			{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("first", port.getName());
				list.add(map);
			}

			SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), list, R.layout.port_select_row,
					new String[] { "first" }, new int[] { R.id.tv_dialog });
			btListView.setAdapter(simpleAdapter);
			btListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					// The row position indexes straight back into the parser's list, which matches
					// because the rows were built from it in the same order: with ports A, B, C,
					// tapping row 1 sets B.
					mBtnSrcPort.setText(NavService.getPortsParser().getList().get(arg2).getName());
					mdDialog.dismiss();
				}
			});
			// Touches outside do not close the dialog; only choosing a port or Back does.
			mdDialog.setCanceledOnTouchOutside(false);
			mdDialog.show();
		}
	}

	public void onDesBtnClicked()
	{
		// Same steps as onSrcBtnClicked, but the chosen name goes onto the destination button.
		final Dialog mdDialog = new Dialog(mainActivity, R.style.select_dialog);
		mdDialog.setContentView(R.layout.port_select_dialog);
		ListView btListView = (ListView) mdDialog.findViewById(R.id.lv_select);
		TextView tvTitle = (TextView) mdDialog.findViewById(R.id.tv_dialog_title);
		tvTitle.setText("选择目的地");

		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		if (NavService.getPortsParser() == null)
		{
			Toast.makeText(getActivity(), "港口列表为空！", Toast.LENGTH_LONG).show();
		}
		else
		{
			for (PortItem port : NavService.getPortsParser().getList())
			{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("first", port.getName());
				list.add(map);
			}

			SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), list, R.layout.port_select_row,
					new String[] { "first" }, new int[] { R.id.tv_dialog });
			btListView.setAdapter(simpleAdapter);
			btListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					mBtnDesPort.setText(NavService.getPortsParser().getList().get(arg2).getName());
					mdDialog.dismiss();
				}
			});
			mdDialog.setCanceledOnTouchOutside(false);
			mdDialog.show();
		}
	}

	/**
	 * 根据港口名称从港口列表中寻找名称相符的港口
	 * 
	 * @param name 港口名称
	 * @return 名称相符的港口，未找到时返回null
	 */
	private PortItem getPortByName(String name)
	{
		// Linear search in which the first exact, case-sensitive match wins, so of two ports with
		// the same name the earlier one is returned. The ports parser must exist, which checkPorts
		// ensures before calling this.
		for (PortItem item : NavService.getPortsParser().getList())
		{
			if (item.getName().equals(name))
			{
				return item;
			}
		}
		return null;
	}
}
