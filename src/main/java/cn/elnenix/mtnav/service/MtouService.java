/*
 * Fetches navigation aids, abnormal aids, water-level stations, channel notices and maintained
 * depths from the remote service as JSON and parses them with Gson. The results go into public
 * static fields that the rest of the app reads. Each loader builds its URL on the calling thread
 * through serviceUrl, then runs getContent on a new background thread and swaps in the result.
 * Failures are only printed and leave the earlier value in place, and new data is announced
 * through AIS_INFO broadcasts.
 */
package cn.elnenix.mtnav.service;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import cn.elnenix.mtnav.service.pojo.AbBuoyInfo;
import cn.elnenix.mtnav.service.pojo.BuoyInfo;
import cn.elnenix.mtnav.service.pojo.HdInfo;
import cn.elnenix.mtnav.service.pojo.Hdtg;
import cn.elnenix.mtnav.service.pojo.HdtgInfo;
import cn.elnenix.mtnav.service.pojo.WaterStation;
import cn.elnenix.mtnav.service.pojo.Whcd;
import cn.elnenix.mtnav.util.Constants;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.litepal.crud.DataSupport;

/**
 * 航标、水位站等服务数据：从服务器 Constants.REMOTE_URL_ADDR + "/NavService/" 加载（JSON，键为各 pojo
 * 的字段名，时间为毫秒数），保存在静态集合中。加载在后台线程进行，可在任何线程调用。
 */
public class MtouService {

	/** 航标（含动态），null 表示还在加载 */
	public static List<BuoyInfo> bInfoList;
	/** 异常航标 */
	public static List<AbBuoyInfo> abBuoyList;
	/** 水位站，null 表示还在加载 */
	public static List<WaterStation> waterList;
	/** 航道通告，键为 名称+开始时间+结束时间 */
	public static Map<String, Hdtg> mapHdtg = new ConcurrentHashMap<String, Hdtg>();
	/** 维护尺度 */
	public static Map<String, Whcd> mapWhcd = new ConcurrentHashMap<String, Whcd>();

	private static final String METHOD_BUOY = "gxservice/pharosdyn";// 航标及其动态
	private static final String METHOD_AB_BUOY = "gxservice/pharosalarm";// 异常航标
	private static final String METHOD_WATER_STATION = "gxservice/waterstation";// 水位站
	private static final String METHOD_HDTG = "hdservice/hdtg";// 航道通告，参数 since：只要此时间之后发布的
	private static final String METHOD_WHCD = "hdservice/whcd";// 维护尺度，各带其航道段 hdInfo
	/** 设置：已取到的最新航道通告的发布时间（毫秒） */
	private static final String HDTG_SINCE_KEY = "hdtg_since";

	/**
	 * 加载全部航标及其动态，完成后广播 AIS_INFO / SERVICE_BUOY_INFO_ALL，海图据此显示航标；然后加载异常航标（报警用）。
	 */
	public static void initBuoyInfo(Context context) {
		// The application context is what the thread keeps, so the broadcast still works after the
		// calling screen is gone.
		final Context app = context.getApplicationContext();
		// Both URLs are built before the thread starts, so the preference is read on the calling
		// thread.
		final String url = serviceUrl(app, METHOD_BUOY);
		final String abUrl = serviceUrl(app, METHOD_AB_BUOY);
		new Thread() {
			@Override
			public void run() {
				try {
					List<BuoyInfo> list = new Gson().fromJson(getContent(url),
							new TypeToken<ArrayList<BuoyInfo>>() {
							}.getType());
					// Each entry's image path is set up before the list is published, so readers
					// never see an entry without it.
					for (BuoyInfo info : list) {
						info.initImgPath();
					}
					// The list is assigned in one step, so bInfoList goes from null or the old
					// list straight to the complete new one.
					bInfoList = list;
					Intent intent = new Intent(Constants.AIS_INFO);
					intent.putExtra("MESS_TYPE", Constants.MessageType.SERVICE_BUOY_INFO_ALL);
					// The broadcast goes out before the abnormal aids are requested, so the chart
					// can show aids even if that second request fails.
					app.sendBroadcast(intent);
					abBuoyList = new Gson().fromJson(getContent(abUrl),
							new TypeToken<ArrayList<AbBuoyInfo>>() {
							}.getType());
				} catch (Exception e) {
					// Any exception, including a network error, is printed and ends this run;
					// fields already assigned keep their new values.
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 加载全部水位站。
	 */
	public static void getAllWaterStation(Context context) {
		final String url = serviceUrl(context.getApplicationContext(), METHOD_WATER_STATION);
		new Thread() {
			@Override
			public void run() {
				try {
					// waterList stays null until the first successful load.
					waterList = new Gson().fromJson(getContent(url),
							new TypeToken<ArrayList<WaterStation>>() {
							}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 取上次之后发布的航道通告，保存为 HdtgInfo；再由保存的通告中有效的生成 mapHdtg（键为 名称+开始时间+结束时间，
	 * 与 MessageInfoActivity 相同），过期的移出。有新通告时广播 AIS_INFO / MSA_MESSAGE。删除的通告不会再取回。
	 */
	public static void updateHdtg(Context context) {
		final Context app = context.getApplicationContext();
		final String url = serviceUrl(app, METHOD_HDTG);
		new Thread() {
			@Override
			public void run() {
				try {
					// since is 0 on the first run, which asks the server for every notice.
					long since = PreferenceManager.getDefaultSharedPreferences(app).getLong(HDTG_SINCE_KEY, 0);
					List<HdtgInfo> list = new Gson().fromJson(getContent(url + "?since=" + since),
							new TypeToken<ArrayList<HdtgInfo>>() {
							}.getType());
					for (HdtgInfo info : list) {
						info.save();
						// since moves to the newest creation time received; for example, since
						// 2000 with notices created at 2300 and 2500 ends at 2500.
						since = Math.max(since, info.getCreateTime());
					}
					// The new since is stored only after every notice was saved; if a save throws,
					// it stays unchanged and the same request is made next time.
					PreferenceManager.getDefaultSharedPreferences(app).edit().putLong(HDTG_SINCE_KEY, since).commit();
					// mapHdtg is rebuilt from every stored notice, not just the new ones, so
					// notices that expired since the last call are removed as well.
					for (HdtgInfo info : DataSupport.findAll(HdtgInfo.class)) {
						String key = info.getHdtgName() + info.getDateStart() + info.getDateEnd();
						if (!info.isValid()) {
							mapHdtg.remove(key);
						} else if (!mapHdtg.containsKey(key)) {
							mapHdtg.put(key, info.getHdtg());
						}
					}
					// The broadcast fires only when the server returned at least one new notice;
					// expiry alone sends nothing.
					if (!list.isEmpty()) {
						Intent intent = new Intent(Constants.AIS_INFO);
						intent.putExtra("MESS_TYPE", Constants.MessageType.MSA_MESSAGE);
						app.sendBroadcast(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 加载全部维护尺度，各以其航道段生成范围（generateCover），键为航道名。
	 */
	public static void getAllWhcd(Context context) {
		final String url = serviceUrl(context.getApplicationContext(), METHOD_WHCD);
		new Thread() {
			@Override
			public void run() {
				try {
					Gson gson = new Gson();
					// Each array element is mapped twice: Gson turns the element into a Whcd, and
					// the nested hdInfo object is read separately as an HdInfo.
					for (JsonElement e : JsonParser.parseString(getContent(url)).getAsJsonArray()) {
						Whcd whcd = gson.fromJson(e, Whcd.class);
						JsonObject hdInfo = e.getAsJsonObject().getAsJsonObject("hdInfo");
						if (hdInfo != null) {
							// A record without hdInfo is still stored, just without a generated
							// cover.
							whcd.generateCover(gson.fromJson(hdInfo, HdInfo.class));
						}
						// Records are keyed by line name, so a later record for the same line
						// replaces an earlier one.
						mapWhcd.put(whcd.getLine_name(), whcd);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 按编号查找航标，未加载或没有时返回 null。
	 */
	public static BuoyInfo getBuoyInfoById(String id) {
		// The field is read once into a local variable, so a reload on another thread can't swap
		// the list during the loop.
		List<BuoyInfo> list = bInfoList;
		if (list != null) {
			for (BuoyInfo info : list) {
				// Entries with a null id are skipped; a null id argument matches nothing.
				if (info.getId() != null && info.getId().equals(id)) {
					return info;
				}
			}
		}
		return null;
	}

	/**
	 * 服务地址取自设置 remote_url_addr（没有设置时为 Constants 中的默认地址）。
	 */
	private static String serviceUrl(Context context, String method) {
		// The preference value is also written back into Constants.REMOTE_URL_ADDR, so later calls
		// default to the last address used; a missing preference keeps the current value.
		Constants.REMOTE_URL_ADDR = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(Constants.REMOTE_URL_ADDR_KEY, Constants.REMOTE_URL_ADDR);
		// The result is the address, then REMOTE_PATH, then the method; the buoy URL, for example,
		// ends in gxservice/pharosdyn.
		return Constants.REMOTE_URL_ADDR + Constants.REMOTE_PATH + method;
	}

	/**
	 * HTTP GET，返回 UTF-8 文本；连接失败或状态不是 200 时抛出 IOException。
	 */
	public static String getContent(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Waits at most 10 s to connect and 20 s between reads; a timeout throws and ends the
		// calling loader's attempt.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			// Any status other than 200 is treated as an error.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(url + ": HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Reads until end of stream into memory, so the whole body is held before it is
			// decoded.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} finally {
			// disconnect runs on every path, including the throw for a non-200 status.
			conn.disconnect();
		}
	}
}
