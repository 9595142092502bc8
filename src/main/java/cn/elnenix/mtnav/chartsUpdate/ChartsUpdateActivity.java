/*
 * Fetches the chart store's area catalog on a worker thread, turns each folder entry into an
 * AreaInfo, and reports back to the main thread through updateHandler messages. When the area
 * check finishes, the list is shown and each area's own chart catalog is fetched on a separate
 * thread. Each chart's update time is compared with the locally registered map entry, and the
 * area's state is set from the results. Every chart-check result rebuilds the list adapter so the
 * area's state appears. The store URL is read from preferences before any request, and the local
 * chart folders are created before the first check.
 */
package cn.elnenix.mtnav.chartsUpdate;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.elnenix.chart.xml.XMLParser;
import cn.elnenix.mtnav.R;
import cn.elnenix.mtnav.chartsViewer.files.I_ChartExplorer;
import cn.elnenix.mtnav.chartsViewer.files.MapDirectoryExplorer;
import cn.elnenix.mtnav.util.Constants;

import echart.mercator.position.ZMapRect;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.w3c.dom.Element;

public class ChartsUpdateActivity extends Activity 
{
	private ChartListAdapter chart_adapter;
	private AnimatedExpandableListView chart_listView;
	private XMLParser xmlParser = new XMLParser();
	private ArrayList<AreaInfo> areaList = new ArrayList<AreaInfo>();
	private LinearLayout mMsgContainer;
	private ProgressBar mMsgProgessBar;
	private TextView mMsgTextView;
	private TextView mFreshButton;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charts_update);
        // The preference falls back to the current Constants value and is written back into the
        // static field, so every URL built afterwards (here and in DownloadTaskThread) uses the
        // stored setting.
        Constants.CHART_STORE_URL = PreferenceManager.getDefaultSharedPreferences(this)
        		.getString(Constants.CHART_STORE_URL_KEY, Constants.CHART_STORE_URL);
        
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		this.mMsgContainer = ((LinearLayout) findViewById(R.id.chart_checking_msg_container));
		this.mMsgProgessBar = ((ProgressBar) findViewById(R.id.chart_checking_progress));
		this.mMsgTextView = ((TextView) findViewById(R.id.checking_message));
		this.mFreshButton = ((TextView) findViewById(R.id.btn_connection_fresh));
		this.chart_listView = ((AnimatedExpandableListView) findViewById(R.id.charts_listview));
		
		// The starting view state matches AREA_CHECK_START: the progress bar is shown, and the
		// list and retry button stay hidden until the catalog arrives.
		this.mMsgProgessBar.setVisibility(View.VISIBLE);
		this.mMsgTextView.setText(getString(R.string.area_checking));
		this.mFreshButton.setVisibility(View.GONE);
		this.chart_listView.setVisibility(View.GONE);
		
		mFreshButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Retry goes through the handler, so the views are reset and the new check starts
				// on the main thread.
				Message msg = updateHandler.obtainMessage(AREA_CHECK_START);
				updateHandler.sendMessage(msg);
			}
		});
		
		chart_listView = (AnimatedExpandableListView) findViewById(R.id.charts_listview);
		
		chart_listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() 
        {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) 
			{
				if (chart_listView.isGroupExpanded(groupPosition)) 
		        {
					chart_listView.collapseGroupWithAnimation(groupPosition);
		        } 
		        else 
		        {
		        	chart_listView.expandGroupWithAnimation(groupPosition);
		        }
				// Returning true consumes the click, so the list's default expand or collapse does
				// not run on top of the animated one.
				return true;
			}
        });
		
		// Folder creation comes first, and any failure there is only logged, so the catalog check
		// runs either way.
		createPath();
		checkAreasCatalog();
    }
	
	/**
	 * The values only need to differ from each other, because updateHandler is the only place that
	 * switches on them.
	 */
	private static final int AREA_CHECK_START=401;
	private static final int AREA_CHECK_ERROR=402;
	private static final int AREA_CHECK_FINISH=403;
	
	private static final int CHART_CHECK_ERROR=404;
	private static final int CHART_CHECK_FINISH=405;
	
	/**
	 * The handler is bound to the main looper, so worker threads only send messages and every view
	 * change happens in handleMessage.
	 */
	private Handler updateHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			// Messages with any other what value fall through the switch and change nothing.
			switch (msg.what) 
    		{
	    		case AREA_CHECK_START:
		    	{
		    		mMsgContainer.setVisibility(View.VISIBLE);
					mMsgProgessBar.setVisibility(View.VISIBLE);
					mMsgTextView.setVisibility(View.VISIBLE);
					mMsgTextView.setText(getString(R.string.area_checking));
					mFreshButton.setVisibility(View.GONE);
					chart_listView.setVisibility(View.GONE);
					chart_listView.invalidateViews();
					
			    	// Each retry starts a new area-check thread; areaList is cleared on that
			    	// thread, not here.
			    	checkAreasCatalog();
			    	break;
		    	}
		    	case AREA_CHECK_ERROR:
		    	{
		    		mMsgProgessBar.setVisibility(View.GONE);
		    		mFreshButton.setVisibility(View.VISIBLE);
		    		mMsgTextView.setText(getString(R.string.area_check_error));
		    		chart_listView.setVisibility(View.GONE);
		    		break;
		    	}
		    	case AREA_CHECK_FINISH:
		    	{
		    		mFreshButton.setVisibility(View.GONE);
		    		mMsgContainer.setVisibility(View.GONE);
		    		chart_listView.setVisibility(View.VISIBLE);
		    		updateChartList();
		    		// The list is shown at once with just the catalog's areas; each area's chart
		    		// check then sends its own message, and each of those rebuilds the adapter.
		    		checkChartsCatolog();
		    		break;
		    	}
		    	case CHART_CHECK_ERROR:
		    	{
		    		// Errors also rebuild the list, so an area whose check failed shows its state
		    		// of 3.
		    		updateChartList();
		    		break;
		    	}
		    	case CHART_CHECK_FINISH:
		    	{
		    		updateChartList();
		    		break;
		    	}
	    	}
		}
	};
	
    public void checkAreasCatalog()
    {
    	new Thread()
		{
			public void run()
			{
		    	try
		    	{
		    		areaList.clear();
		    		// The catalog URL is CHART_STORE_URL plus a fixed path; any failure (a
		    		// 6-second connect or read timeout, a bad response, a parse error) lands in
		    		// the catch and sends AREA_CHECK_ERROR.
		    		URL url = new URL(Constants.CHART_STORE_URL + "/upload/jiangHaiApp/catalog.xml");
		    		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		    		urlConn.setConnectTimeout(6*1000);
		    		urlConn.setReadTimeout(6*1000);
		    		urlConn.setRequestMethod("GET");
		    		InputStream inputStream = urlConn.getInputStream();
		    		xmlParser.load(inputStream);
		    		// Each folder element becomes one AreaInfo, built from its letter, name, url
		    		// and filesize attributes, all kept as strings.
		    		for (Element e : xmlParser.getElementsList("//folder"))
		    		{
		    			AreaInfo areaInfo = new AreaInfo(e.getAttribute("letter"),e.getAttribute("name"),
		    					e.getAttribute("url"), e.getAttribute("filesize"));
		    			areaList.add(areaInfo);
		    		}
		    		Message message = updateHandler.obtainMessage(AREA_CHECK_FINISH);
		    		updateHandler.sendMessage(message);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Message message = updateHandler.obtainMessage(AREA_CHECK_ERROR);
					updateHandler.sendMessage(message);
				}	
			}
		}.start();
    }
    
    public void checkChartsCatolog()
    {
    	// Runs on the main thread from the handler; each area's state is reset to 0 and one thread
    	// is started per area, so five areas mean five requests at once.
    	for (int i=0;i<areaList.size();i++)
    	{
    		AreaInfo areaInfo = areaList.get(i);
    		areaInfo.state = 0;
    		try
	    	{
	    		// loadAreaChartList returns after starting its thread, so this catch sees only
	    		// failures in starting it, not network or parse errors.
	    		loadAreaChartList(areaInfo);
	    	}
	    	catch (Exception e)
	    	{
	    		e.printStackTrace();
	    	}	    			    		
    	}  
    }
    
    /**
     * Fills a new chart list in the background, which takes the place of the area's list on the UI
     * thread, where the adapter reads it; sets state to 0 while running, 1 if any chart has an
     * update, 2 if none, and 3 on failure.
     */
    public void loadAreaChartList(final AreaInfo areaInfo)
    {
    	final ArrayList<ChartInfo> chartList = new ArrayList<ChartInfo>();
    	final Runnable showList = new Runnable()
    	{
    		public void run()
    		{
    			areaInfo.setChartList(chartList);
    		}
    	};
		final String chartUrl = areaInfo.getUrl();
		final String areaName = areaInfo.getName();
	    new Thread() 
		{
	    	public void run()
	    	{
	    		try
	    		{
	    			areaInfo.state = 0;
		    		// The area's url attribute sits between the fixed store path and
		    		// "/catalog.xml".
		    		URL url = new URL(Constants.CHART_STORE_URL + "/upload/jiangHaiApp/"+ chartUrl + "/catalog.xml");
		    		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		    		urlConn.setConnectTimeout(6*1000);
		    		urlConn.setReadTimeout(6*1000);
		    		urlConn.setRequestMethod("GET");
		    		InputStream inputStream = urlConn.getInputStream();
		    		// Each area thread gets its own parser, because several of these threads run
		    		// at once and the xmlParser field is used by the area check.
		    		XMLParser xmlParser = new XMLParser();
		    		xmlParser.load(inputStream);
		    		for (Element e : xmlParser.getElementsList("//mapEntry"))
		    		{
		    			ChartInfo chartInfo = new ChartInfo(e.getAttribute("name"),e.getAttribute("updatetime"),
		    					e.getAttribute("filesize"),areaName,chartUrl);
		    			
		    			String region = e.getAttribute("region");
		    			String mapName = e.getAttribute("name");
		    			// scale, edition, updn and filesize go through Integer.parseInt, so one
		    			// missing or non-numeric attribute throws and the whole area ends with
		    			// state 3.
		    			int scale = Integer.parseInt(e.getAttribute("scale"));
		    			String updtime = e.getAttribute("updatetime");
		    			int edition = Integer.parseInt(e.getAttribute("edition"));
		    			int updn = Integer.parseInt(e.getAttribute("updn"));
		    			
		    			I_ChartExplorer.MapFileListElement mapEntry = new I_ChartExplorer.MapFileListElement(mapName, region, scale, updtime, edition, updn);
		    			mapEntry.sector = new ZMapRect(e.getAttribute("sector"));
		    			mapEntry.fileSize = Integer.parseInt(e.getAttribute("filesize"));
		    			chartInfo.setElement(mapEntry);
		    			// One chart with an update is enough for state 1; if none has one, the
		    			// state is still 0 after the loop and becomes 2, e.g. three charts with
		    			// one newer give 1.
		    			if (hasChartUpdate(chartInfo.name,chartInfo.updatetime))
		    			{
		    				chartInfo.setHasNewUpdate(true);
		    				areaInfo.state = 1;
		    			}
		    			else
		    			{
		    				chartInfo.setHasNewUpdate(false);
		    			}
		    			chartList.add(chartInfo);
		    		} 
		    		if (areaInfo.state == 0)
		    		{
		    			areaInfo.state = 2;
		    		}
		    		// showList is posted before the finish message on the same main-thread queue,
		    		// so the new list is in place when updateChartList runs.
		    		updateHandler.post(showList);
		    		Message message = updateHandler.obtainMessage(CHART_CHECK_FINISH);
		    		updateHandler.sendMessage(message);
	    		}
	    		catch (Exception e) 
	    		{
	    			e.printStackTrace();
	    			// The list handed over on failure holds only the charts parsed before the
	    			// error.
	    			areaInfo.state = 3;
	    			updateHandler.post(showList);
	    			Message message = updateHandler.obtainMessage(CHART_CHECK_ERROR);
		    		updateHandler.sendMessage(message);
	    		}

	    	}
		}.start();
    }
    
    /**
     * Returns true when no local entry has this name, or when the local update time is ordered
     * before the catalog's by plain String comparison.
     */
    private boolean hasChartUpdate(String name, String updateime)
    {
    	boolean flag = true;
    	I_ChartExplorer.MapFileListElement element = MapDirectoryExplorer.getElementByName(name);
    	if (element != null)
    	{
    		// Example: local "0003" against catalog "0010" compares below zero, so the chart
    		// counts as updated; equal strings count as up to date.
    		if(element.updTime.compareTo(updateime)>=0)
    		{
    			flag = false;
    		}
    	}
    	return flag;
    }
    
    public void updateChartList()
	{
		// A new adapter is built over areaList on each call instead of notifying the old one.
		chart_adapter = new ChartListAdapter(this);
		chart_adapter.setData(areaList);
		chart_listView.setAdapter(chart_adapter);
	}
    
	// create directory
	private void createPath()
	{

		try // AppBaceFile
		{
			// mkdir creates only the last path level, so the base folder must be made before
			// charts and temporaryChart inside it; the subfolder names are appended directly to
			// CHART_SAVE_PATH.
			File appfile = new File(Constants.CHART_SAVE_PATH);
			if (!appfile.exists()) {
				appfile.mkdir();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		try // chartfile
		{
			File appfile = new File(Constants.CHART_SAVE_PATH + "charts");
			if (!appfile.exists()) {
				appfile.mkdir();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		try // temporaryfile
		{
			File temporaryfile = new File(Constants.CHART_SAVE_PATH + "temporaryChart");
			if (!temporaryfile.exists()) {
				temporaryfile.mkdir();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
