/*
 * Checks a remote chart catalog in the background and broadcasts a notice when any chart on the
 * server is missing locally or is newer than the local copy. The constructor sets the shared base
 * URL from preferences and then starts checkAreasCatalog. That method fetches the top-level
 * catalog, builds one AreaInfo per folder, and calls loadAreaChartList for each area in turn. It
 * stops at the first area that reports an update. Both methods share one XMLParser, which always
 * loads a stream before its elements are queried.
 */
package cn.elnenix.mtnav.chartsCheck;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import cn.elnenix.chart.xml.XMLParser;
import cn.elnenix.mtnav.chartsUpdate.AreaInfo;
import cn.elnenix.mtnav.chartsUpdate.ChartInfo;
import cn.elnenix.mtnav.chartsViewer.files.I_ChartExplorer;
import cn.elnenix.mtnav.chartsViewer.files.MapDirectoryExplorer;
import cn.elnenix.mtnav.util.Constants;

import echart.mercator.position.ZMapRect;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class ChartsCheck {
	/**
	 * Kept so the background thread can send its broadcast through it.
	 */
	private Context context;
	private ArrayList<AreaInfo> areaList = new ArrayList<AreaInfo>();
	private XMLParser xmlParser = new XMLParser();
	public ChartsCheck(Context context) {
		this.context = context;
		// Overwrites the static base URL with the stored preference, falling back to its current
		// value. Every request URL below is built from it, so this must run before
		// checkAreasCatalog.
		Constants.CHARTS_CHECK_URL = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(Constants.CHARTS_CHECK_URL_KEY, Constants.CHARTS_CHECK_URL);
		checkAreasCatalog();
	}
	public void checkAreasCatalog() {
		new Thread(){
			public void run(){
				try {
					// Cleared first so that a repeated check rebuilds the list instead of
					// appending to it.
					areaList.clear();
					String url = Constants.CHARTS_CHECK_URL + "/upload/jiangHaiApp/catalog.xml";
					URL theUrl = new URL(url);
					HttpURLConnection urlConn = (HttpURLConnection)theUrl.openConnection();
					urlConn.setConnectTimeout(6*1000);
					urlConn.setReadTimeout(6*1000);  
					urlConn.setRequestMethod("GET");
					InputStream inputStream = urlConn.getInputStream();
					xmlParser.load(inputStream);
					// Each folder element becomes one AreaInfo. DOM getAttribute returns an empty
					// string for an absent attribute, so missing fields arrive as "" rather than
					// null.
					List<Element> chartlist = xmlParser.getElementsList("//folder");
					for (Element e : chartlist) {
						AreaInfo areaInfo = new AreaInfo(
								e.getAttribute("letter"), 
								e.getAttribute("name"), 
								e.getAttribute("url"), 
								e.getAttribute("filesize")
								);
						areaList.add(areaInfo);
					}
					boolean isupdate = false;
					// Areas are checked in catalog order, and the loop breaks on the first update,
					// so later areas are never fetched in that run.
					for (int i = 0; i < areaList.size(); i++){
						AreaInfo areaInfo =  areaList.get(i);
						areaInfo.state = 0;
						try {
							isupdate = loadAreaChartList(areaInfo);
							if (isupdate) break;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The broadcast is sent only when some chart needs an update; nothing is sent
					// on no update or on any failure.
					if (isupdate){
						Intent intent = new Intent("intent.action.AisInfo");
						intent.putExtra("MESS_TYPE", Constants.MessageType.CHARTS_UPDATE);
						context.sendBroadcast(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	
	/**
	 * Fetches the area's own catalog from its url subfolder and returns true as soon as one
	 * mapEntry names a chart that hasChartUpdate flags.
	 */
	public boolean loadAreaChartList(AreaInfo areaInfo) {
		ArrayList<ChartInfo> chartList = areaInfo.getChartList();
		String chartUrl = areaInfo.getUrl();
		String areaName = areaInfo.getName();
		boolean isupdate = false;
		try {
			areaInfo.state = 0;
			chartList.clear();
			String url = Constants.CHARTS_CHECK_URL + "/upload/jiangHaiApp/" + chartUrl
					+ "/catalog.xml";
			URL theUrl = new URL(url);
			HttpURLConnection urlConn = (HttpURLConnection) theUrl
					.openConnection();
			urlConn.setConnectTimeout(6 * 1000);
			urlConn.setReadTimeout(6 * 1000);
			urlConn.setRequestMethod("GET");
			InputStream inputStream = urlConn.getInputStream();
			xmlParser.load(inputStream);
			List<Element> chartlist = xmlParser.getElementsList("//mapEntry");
			for (Element e : chartlist) {
				ChartInfo chartInfo = new ChartInfo(e.getAttribute("name"),
						e.getAttribute("updatetime"),
						e.getAttribute("filesize"),
						areaName,
						chartUrl);
				String region = e.getAttribute("region");
				String mapName = e.getAttribute("name");
				// scale, edition, updn and filesize must be integers. Any other text throws, which
				// ends the scan of this area.
				int scale = Integer.parseInt(e.getAttribute("scale"));
				String updtime = e.getAttribute("updatetime");
				int edition = Integer.parseInt(e.getAttribute("edition"));
				int updn = Integer.parseInt(e.getAttribute("updn"));
				I_ChartExplorer.MapFileListElement mapEntry = new I_ChartExplorer.MapFileListElement(mapName, region,
						scale, updtime, edition, updn);
				mapEntry.sector = new ZMapRect(e.getAttribute("sector"));
				mapEntry.fileSize = Integer.parseInt(e.getAttribute("filesize"));
				chartInfo.setElement(mapEntry);
				if (hasChartUpdate(chartInfo.name, chartInfo.updatetime)){
					isupdate = true;
					break;
				}
			}
		} catch (Exception e) {
		}
		// The flag is set to true only just before the break, so any exception leaves it false and
		// the area counts as having no update.
		return isupdate;
	}

	// A chart needs an update if it is missing locally or the local copy is older.
	private boolean hasChartUpdate(String name, String updateime) {
		I_ChartExplorer.MapFileListElement element = MapDirectoryExplorer.getElementByName(name);
		// The time strings are compared as text. For example, local "5" against remote "7" gives a
		// negative result, so the method returns true.
		if (element != null && element.updTime.compareTo(updateime) >= 0) return false;
		return true;
	}
}
