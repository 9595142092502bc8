/*
 * Keeps alarm switches and thresholds as mutable static fields. NavAlarmManager reads the speed,
 * lane, notice and radius fields on every update, but copies the seven per-type flags and
 * distances into its own arrays.
 */
package cn.elnenix.mtnav.alarm;

/**
 * 导航模块的参数
 * 
 */
public class NavAlarmParam {
	public static boolean IS_ALARM_PIANHANG = false;
	public static boolean IS_ALARM_PENGBIAO = false;
	public static boolean IS_ALARM_ZHUANGQIAO = false;
	public static boolean IS_ALARM_ZHANGAIWU = false;
	public static boolean IS_ALARM_GEQIAN = false;
	public static boolean IS_ALARM_JINHANGQU = false;
	public static boolean IS_ALARM_SUDU = false;
	public static boolean IS_ALARM_PIANXIANG = false;
	public static boolean IS_ALARM_VOICE = true;
	public static boolean IS_ALARM_PENGZHUANG = false;
	public static boolean IS_DETECT_CIRCLE = false;
	public static boolean IS_FERRY_NOTICE = true;
	public static boolean IS_NAV_NOTICE = true;
	// paras for alarm ferry and so on...
	public static boolean IS_ALARM_LARGESPEED = false;
	public static boolean IS_ALARM_SMALLSPEED = false;
	public static boolean IS_ALARM_FERRY = false;
	public static boolean IS_ALARM_TSEZNE = false;
	public static boolean IS_ALARM_HDTG = true;

	public static int DIS_ALARM_PIANHANG = 300;
	public static int DIS_ALARM_PENGBIAO = 300;
	public static int DIS_ALARM_ZHUANGQIAO = 300;
	public static int DIS_ALARM_ZHANGAIWU = 300;
	public static int DIS_ALARM_GEQIAN = 100;
	public static int DIS_ALARM_JINHANGQU = 100;
	public static int DIS_ALARM_PENGZHUANG = 500;
	public static int ECO_SPEED = 22;
	/**
	 * Used only when IS_DETECT_CIRCLE is true and the value is positive; otherwise the radius is
	 * 2000.
	 */
	public static int DETECT_RADIUS = 500;
	public static int DIS_ALARM_LARGESPEED = 15;
	public static int DIS_ALARM_SMALLSPEED = 8;
	/**
	 * 0 checks deep-water lanes (codes 41, 148); 1 checks recommended lanes (109).
	 */
	public static int ALARM_FERRY_TYPE = 0;
	public static int SPEED_UNIT = 0;
}
