/*
 * Holds app-wide static state: display and feature flags, alarm settings and server addresses that
 * callers may reassign at run time, final preference keys and intent action strings, and the
 * message codes passed between components. Helpers return fixed version values, the install time
 * and app name, and convert between dp and pixels. Until initFontSize runs with a Context, the
 * font-size and pixel fields keep their literal defaults; afterwards they hold pixel sizes for the
 * device.
 */
package cn.elnenix.mtnav.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Environment;

import cn.elnenix.mtnav.R;

import java.io.File;
import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

public class Constants {

	private static final String TAG = Constants.class.getSimpleName();

	/**
	 * Shared formatter built once at class load in the default locale; the pattern puts Chinese
	 * year and month characters after those fields and stops at minutes.
	 */
	public static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(
			"yyyy年MM月dd HH:mm");
	public static float PXNUM_PERMM = 1.0f;
	/**
	 * Alpha 240 of 255 makes this dark grey, each channel at 35, nearly opaque.
	 */
	public static int PANEL_COLOR = Color.argb(240, 35, 35, 35);

	/**
	 * Codes are grouped by their hundreds digit; each constant keeps one int, read by value() and
	 * mapped back by byCode.
	 */
	public static enum MessageType implements Serializable {
		AIS_SUCCESS(100), AIS_ERROR(101), AIS_CLOSE(101),

		AIS_NMEA(110), AIS_SHIPINFO(111), GPS_NMEA(112), GPS_SHIPINFO(113),

		TARGET_UPDATE(120), TARGET_MISSING(121),

		OBJECT_QUERY(200), VESSEL_QUERY(201),

		POSITION_QUERY(300), ROUTE_EDIT_CURSOR(301), ROUTE_MANAGER(302), ERBL_CURSOR(
				303), OWN_SHIP_CENTER(304),

		CENTER_OBJCLS(401), CHARTS_UPDATE(402), ALARM_MESSAGE(405), POPVIEW_CLOSE(
				406), SHIP_RESET(407), ROUTE_INFO(408), WARN_LIST(400), UPDATE_MESSAGE_COUNT(
				404),

		SERVICE_SW_HIS(410), SERVICE_SW_ALL(411), SERVICE_SW_BYLATLON(412), SERVICE_BUOY_INFO_ALL(
				413), SERVICE_BUOY_INFO_BYID(414), SERVICE_BUOY_DYN_BYID(415), SERVICE_AB_BUOY_BYLATLON(
				416), SERVICE_AB_BUOY_ALL(417), SERVICE_WHCD_BYLOCATION(418), SERVICE_WHCD_ALL(
				419), SERVICE_BUOY_DYN_ALL(420), SERVICE_UPDATE_HDTG(421), SERVICE_UPDATE_YBCD(
				422), VOICE_TEXT_SHOW(423),

		MSA_MESSAGE(500),

		unspecified(-1);
		/**
		 * Linear scan in declaration order, so the first constant with the code wins: AIS_ERROR
		 * and AIS_CLOSE both use 101, and byCode(101) returns AIS_ERROR. A code not listed, such
		 * as 999, yields unspecified rather than null.
		 */
		public static MessageType byCode(int x) {
			for (MessageType t : MessageType.values()) {
				if (t.value == x) {
					return t;
				}
			}
			return MessageType.unspecified;
		}

		private final int value;

		MessageType(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	// 获取版本号
	public static int getVerCode(Context context) {
		// Both version helpers ignore the Context and return fixed literals.
		return 19;
	}

	public static String getVerName(Context context) {
		return "0.1.9";
	}

	/*
	 * 获取安装时间
	 */
	public static String getUpdateTime(Context context) {
		// Scans every installed package for this app's package name and keeps the last match's
		// first-install time; if none is found or it is zero, the literal fallback string is
		// returned as written.
		List<PackageInfo> pkgInfos = context.getPackageManager()
				.getInstalledPackages(1); // 得到所有已经安装的apk的包信息
		long time = 0;
		for (PackageInfo info : pkgInfos) {
			if (info.packageName.equals("cn.elnenix.mtnav")) {
				time = info.firstInstallTime;
			}
		}
		String updTime = "2017-05-05 8:30";

		if (time > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// Timestamp extends Date, so the formatter prints it to the minute in the device time
			// zone.
			updTime = sdf.format(new Timestamp(time));
		}
		return updTime;
	}

	/*
	 * 获取程序名称
	 */
	public static String getAppName(Context context) {
		return context.getResources().getText(R.string.app_name)
				.toString();
	}

	/*
	 * fontSize
	 */
	public static int FontSize_15 = 15;
	public static int FontSize_20 = 20;
	public static int FontSize_25 = 25;
	public static int FontSize_30 = 30;
	public static int FontSize_35 = 35;
	public static int Pixel_4 = 4;

	/**
	 * Overwrites the defaults above with dimension resources converted to whole pixels for the
	 * current display; call it with a Context before reading these fields for layout.
	 */
	public static void initFontSize(Context c) {
		FontSize_15 = c.getResources().getDimensionPixelSize(
				R.dimen.FontSize_15);
		FontSize_20 = c.getResources().getDimensionPixelSize(
				R.dimen.FontSize_20);
		FontSize_25 = c.getResources().getDimensionPixelSize(
				R.dimen.FontSize_25);
		FontSize_30 = c.getResources().getDimensionPixelSize(
				R.dimen.FontSize_30);
		FontSize_35 = c.getResources().getDimensionPixelSize(
				R.dimen.FontSize_35);
		Pixel_4 = c.getResources().getDimensionPixelSize(R.dimen.Pixel_4);
	}

	/*
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest for positive values: 25 px at density
		// 2.0 gives 12.5 + 0.5 = 13.0, so 13 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/*
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding the other way: 10 dp at density 1.5 gives 15.0 + 0.5 = 15.5, truncated to
		// 15 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Approximately pi/180, so 90 × DtoR ≈ 1.5708.
	 */
	public static final double DtoR = 0.017453293; // degrees to radians

	/**
	 * This and the other non-final fields start at these defaults and may be reassigned by any
	 * caller; every reader sees the same static copy.
	 */
	public static boolean AIS_ENABLED = false;
	public static final String AIS_OPEN_ON_START = "ais_start_key";
	public static final String AIS_TYPE_KEY = "AIS_TYPE";
	public static final String AIS_STATE_KEY = "AIS_STATE";
	public static final String TTS_ACTION = "cn.elnenix.mtnav.action.tts.textbroadcast";
	public static final String AIS_SERVICE = "cn.elnenix.mtnav.intent.action.AisCommService";

	public static final int AIS_STATE_STOPPED = 0;
	public static final int AIS_STATE_COMMING = 1;

	public static final int AIS_TYPE_BLUETOOTH = 0;
	public static final int AIS_TYPE_OTHER = 1;
	public static final String BLUETOOTH_ADDR_KEY = "BLUETOOTH_ADDR_KEY";
	public static final String BLUETOOTH_NAME_KEY = "BLUETOOTH_NAME_KEY";
	public static String BLUETOOTH_ADDR = "";
	public static String BLUETOOTH_NAME = "";

	public static final String LAST_USER_TYPE_KEY = "last_user_type_key";

	public static final String CHART_START_POSITION = "chart_start_position";
	public static final String CHART_START_PROJECTION_SCALE = "chart_start_scale";

	public static final int UNKNOWN = -1;

	public static String SESSION_STR = "";

	public static final int CHART_VERSION = 13;

	public static String hdtgShowKey = "";

	public static boolean SHOW_SOUNDING = false;
	public static boolean SHOW_TEXT = true;
	public static boolean SHOW_TEXT_NATIONALNAME = true;
	public static boolean SHOW_GPSPATH = false;
	public static boolean SHOW_GPSCENTER = false;
	public static boolean SHOW_NAVIMARKS = false;
	public static boolean SHOW_LATLON = true;
	public static int TEXT_SIZE = 16;
	public static boolean showWater = true;

	/**
	 * The products are 360000 for the check interval and 30000 for the loop value.
	 */
	public final static int AIS_CHECK_INTERVAL = 1000 * 60 * 6;
	public final static int AIS_CHECK_LOOPVAL = 1000 * 30;

	public static final int REPORT_SERVER_PORT = 2011;
	public static final String REPORT_SERVER_ADDR = "192.168.1.219";

	public static String REMOTE_URL_ADDR = "http://203.0.113.10:9091";
	public static final String REMOTE_PATH = "/NavService/";

	public static String REMOTE_AIS_URL_ADDR = "203.0.113.20";
	/**
	 * Concatenated once at class initialization from the initial REMOTE_URL_ADDR; assigning
	 * REMOTE_URL_ADDR later does not update this string.
	 */
	public static String REMOTE_URL_ADDR_BUOY = REMOTE_URL_ADDR
			+ REMOTE_PATH.trim() + "gxservice/pharosdyn";

	public static String VALID_USERNAME = "";
	public static String VALID_PASSWORD = "";

	public static final String WARN_INFO = "intent.mtnav.action.WarnInfo";
	public static final String QUERY_INFO = "intent.mtnav.action.QueryInfo";
	public static final String CURSOR_INFO = "intent.mtnav.action.CursorInfo";
	/**
	 * Resolved from the external storage directory when the class loads and ends with a separator,
	 * so callers append relative names such as port/ports.xml.
	 */
	public static final String CHART_SAVE_PATH = Environment
			.getExternalStorageDirectory() + File.separator + "MtouNav"
			+ File.separator;

	public static final String AIS_INFO = "intent.action.AisInfo";
	public static final String LOCATION_STORE_KEY = "locationstore";
	public static final String ANGLE_ALARM_KEY = "anglealarm";
	public static final String SPEED_ALARM_KEY = "speedalarm";
	public static final String SHOW_FILTER_KEY = "showfilter";

	public static final String SPEED_ALARM_VALUE_KEY = "speedalarmvalue";

	public static boolean ROUTE_DIRECTION = true;
	public static boolean ANGLE_ALARM = false;
	public static boolean SPEED_ALARM = false;
	public static int SPEED_ALARM_VALUE = 5;

	public static final String TEXT_SIZE_KEY = "textsize";
	public static final String SCREEN_ORIENTION_KEY = "screenoriention";

	public static final String STARTAIS_ON_START_KEY = "aistartup";

	public static final String VALID_LOGIN_TIME = "valid_login_time";

	public static final String DISABLEBLANKING = "disableblanking";
	public static final String SOUNDING = "showsounding";
	public static final String SHOW_NAVIMARKS_KEY = "showmarks";
	public static final String TEXT = "showtext";
	public static final String GPSPATH = "gpspath";
	public static final String GPSCENTER = "gpscenter";
	public static final String REMOTE_URL_ADDR_KEY = "remote_url_addr";
	public static final String REMOTE_AIS_URL_ADDR_KEY = "remote_ais_url_addr";
	/**
	 * Chart store (area catalogs, charts, area zips) and the host ChartsCheck asks; each is read
	 * from its preference, with these as defaults, where it is used.
	 */
	public static String CHART_STORE_URL = "https://www.chartstore.example";
	public static final String CHART_STORE_URL_KEY = "chart_store_url";
	public static String CHARTS_CHECK_URL = "https://charts-server.example";
	public static final String CHARTS_CHECK_URL_KEY = "charts_check_url";

	public static final String CHART_TEXT_SIZE = "chartextsize";

	public static final String MT_UPDATE_URL = "https://update.example/upload/app";
	/** Preference keys of the update address (default MT_UPDATE_URL) and the feedback mail's SMTP host. */
	public static final String MT_UPDATE_URL_KEY = "mt_update_url";
	public static final String SMTP_HOST_KEY = "smtp_host";

}
