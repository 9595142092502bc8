/*
 * Runs navigation alarm checks for each own-ship position report and broadcasts the result.
 * updateAlarmInfo builds a search box ahead of the ship. When the ship has moved far enough since
 * the last run, it starts one background thread. That thread checks speed, lane and
 * separation-zone membership on loaded charts, notice points from MtouService and channel notices,
 * then replaces the shared alarm list and sends it in a WarnInfo broadcast. All state is static:
 * setContext must run before any update, and setMainView before lane checks are switched on.
 */
package cn.elnenix.mtnav.alarm;

import android.content.Context;
import android.content.Intent;

import cn.elnenix.chart.S57Library.catalogs.S57Attribute;
import cn.elnenix.chart.maps.position.Position;
import cn.elnenix.mtnav.S52Library.S52InstDraw;
import cn.elnenix.mtnav.aisService.PositionReportDTO;
import cn.elnenix.mtnav.chartsViewer.S57MapView;
import cn.elnenix.mtnav.chartsViewer.S57objects.S57ChartFeature;
import cn.elnenix.mtnav.chartsViewer.S57objects.index.ChartResult;
import cn.elnenix.mtnav.chartsViewer.files.MpcParser;
import cn.elnenix.mtnav.service.MtouService;
import cn.elnenix.mtnav.service.pojo.AbBuoyInfo;
import cn.elnenix.mtnav.service.pojo.Hdtg;
import cn.elnenix.mtnav.service.pojo.WaterStation;
import cn.elnenix.mtnav.service.pojo.Whcd;
import cn.elnenix.mtnav.util.Constants;
import cn.elnenix.mtnav.util.Distance;

import echart.mercator.position.ZMapPoint;
import echart.mercator.position.ZMapRect;
import echart.utils.std.ZMercator;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 导航告警对外管理类
 * 
 */
public class NavAlarmManager {
	private static Map<Integer, Integer> objClss = new HashMap<Integer, Integer>(
			28);
	public static Context context;
	private static S57MapView mainView;
	private static Position lastPos = new Position(32.0, 120.0);
	/**
	 * Booleans are copied into this array once, at class load, so later changes to NavAlarmParam
	 * appear here only after setAlarmArray is called.
	 */
	private static boolean[] alarmArray = { NavAlarmParam.IS_ALARM_PENGZHUANG,
			NavAlarmParam.IS_ALARM_GEQIAN, NavAlarmParam.IS_ALARM_ZHUANGQIAO,
			NavAlarmParam.IS_ALARM_ZHANGAIWU, NavAlarmParam.IS_ALARM_JINHANGQU,
			NavAlarmParam.IS_ALARM_PIANHANG, NavAlarmParam.IS_ALARM_PENGBIAO };
	/**
	 * Copied by value like alarmArray above; call setAlarmDisArray after changing the
	 * NavAlarmParam distances.
	 */
	private static int[] alarmDisArray = { NavAlarmParam.DIS_ALARM_PENGZHUANG,
			NavAlarmParam.DIS_ALARM_GEQIAN, NavAlarmParam.DIS_ALARM_ZHUANGQIAO,
			NavAlarmParam.DIS_ALARM_ZHANGAIWU,
			NavAlarmParam.DIS_ALARM_JINHANGQU,
			NavAlarmParam.DIS_ALARM_PIANHANG, NavAlarmParam.DIS_ALARM_PENGBIAO };
	// 告警类型名称
	public static String[] alarmTypeArray = new String[] { "撞船报警", // 0
			"搁浅报警", // 1
			"撞桥报警", // 2
			"水下危险物报警", // 3
			"危险区域报警", // 4
			"碰标报警", // 5
			"偏航报警" // 6
	};
	// 告警标题，下标与 NavAlarm.alarm_type 对应
	public static String[] alarmTitleArray = new String[] { "撞船报警", // 0
			"搁浅报警", // 1
			"撞桥报警", // 2
			"水下危险物报警", // 3
			"危险区域报警", // 4
			"碰标报警", // 5
			"偏航报警", // 6
			"超速报警", // 7
			"低速报警", // 8
			"偏出航道报警", // 9
			"穿越分隔带报警", // 10
			"航道提示", // 11
			"导航提示",// 12
			"航道通告"// 13
	};
	/**
	 * Sorts by ascending distance; the int subtraction keeps the right sign while the two
	 * distances differ by less than the int range.
	 */
	private static Comparator<NavAlarm> navCompare = new Comparator<NavAlarm>() {

		@Override
		public int compare(NavAlarm s1, NavAlarm s2) {
			// 升续排序
			return s1.distance - s2.distance;
		}
	};
	// 自身的实例
	public static NavAlarmManager _instance = new NavAlarmManager();

	private NavAlarmManager() {
	}

	/**
	 * Each finished run clears this list object and swaps in a new clone, so a reference taken
	 * earlier goes empty instead of updating.
	 */
	public static ArrayList<NavAlarm> getAlarmList() {
		return sAlarmList;
	}

	public static void setMainView(S57MapView view) {
		mainView = view;
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static void setAlarmArray() {
		alarmArray[0] = NavAlarmParam.IS_ALARM_PENGZHUANG;
		alarmArray[1] = NavAlarmParam.IS_ALARM_GEQIAN;
		alarmArray[2] = NavAlarmParam.IS_ALARM_ZHUANGQIAO;
		alarmArray[3] = NavAlarmParam.IS_ALARM_ZHANGAIWU;
		alarmArray[4] = NavAlarmParam.IS_ALARM_JINHANGQU;
		alarmArray[5] = NavAlarmParam.IS_ALARM_PIANHANG;
		alarmArray[6] = NavAlarmParam.IS_ALARM_PENGBIAO;
	}

	public static void setAlarmDisArray() {
		alarmDisArray[0] = NavAlarmParam.DIS_ALARM_PENGZHUANG;
		alarmDisArray[1] = NavAlarmParam.DIS_ALARM_GEQIAN;
		alarmDisArray[2] = NavAlarmParam.DIS_ALARM_ZHUANGQIAO;
		alarmDisArray[3] = NavAlarmParam.DIS_ALARM_ZHANGAIWU;
		alarmDisArray[4] = NavAlarmParam.DIS_ALARM_JINHANGQU;
		alarmDisArray[5] = NavAlarmParam.DIS_ALARM_PIANHANG;
		alarmDisArray[6] = NavAlarmParam.DIS_ALARM_PENGBIAO;
	}

	static {
		objClss.put(129, 1);
		objClss.put(43, 1);
		objClss.put(42, 1);
		objClss.put(90, 3);
		objClss.put(17, 3);
		objClss.put(153, 3);
		objClss.put(159, 3);
		objClss.put(41, 5);
		objClss.put(14, 6);
		objClss.put(15, 6);
		objClss.put(16, 6);
		objClss.put(17, 6);
		objClss.put(18, 6);
		objClss.put(19, 6);
		objClss.put(77, 6);
		objClss.put(26021, 6);
		objClss.put(26022, 6);
		objClss.put(26023, 6);
		objClss.put(26024, 6);
	}

	private static MpcParser parser = null;// 海图参数
	// 告警列表
	private static ArrayList<NavAlarm> sAlarmList = new ArrayList<NavAlarm>();
	/**
	 * While this thread is alive, updateAlarmInfo starts nothing, so reports arriving during a run
	 * are dropped rather than queued.
	 */
	private static Thread computing = null; // 正在进行告警运算的线程

	/**
	 * Skipped while a background run is still alive, and when the report is null.
	 */
	public static void updateAlarmInfo(final PositionReportDTO prd) {
		if ((computing == null || !computing.isAlive()) && prd != null) {
			// Radius in metres: 2000 unless the detect circle is on and DETECT_RADIUS is positive.
			double detectRadius = 2000;
			if (NavAlarmParam.IS_DETECT_CIRCLE) {
				if (NavAlarmParam.DETECT_RADIUS > 0)
					detectRadius = NavAlarmParam.DETECT_RADIUS;
			}
			Position p1, p2;
			p1 = new Position(prd.getLatitude(), prd.getLongitude());
			// p2 is the look-ahead point along course over ground; the radius is divided by 1852,
			// the metres in a nautical mile.
			p2 = Position.computeDestination(p1, Math.toRadians(prd
					.getCourseOverGround()), detectRadius / 1852.0);
			double latdis, londis, halfdis;
			latdis = Math.abs(p1.getLat().toDegrees()
					- p2.getLat().toDegrees());
			latdis /= 2;
			londis = Math.abs(p1.getLon().toDegrees()
					- p2.getLon().toDegrees());
			londis /= 2;
			// halfdis is half the degree-space length from p1 to p2. For example, heading due
			// north with 2000 m, p2 lies about 0.018° north, giving latdis 0.009, londis 0 and
			// halfdis 0.009.
			halfdis = Math.sqrt(latdis * latdis + londis * londis);
			Position center = new Position((p1.getLat().toDegrees() + p2.getLat().toDegrees()) / 2d, (p1.getLon().toDegrees() + p2.getLon().toDegrees()) / 2d);
			// The box is center ± halfdis in both axes, so it holds both the ship and p2; in the
			// north example it is 0.018° square, centred 0.009° north of the ship.
			ZMapPoint zmp0 = ZMercator.toMapPoint(
					center.getLon().toDegrees() - halfdis, center.getLat().toDegrees() + halfdis);
			ZMapPoint zmp1 = ZMercator.toMapPoint(
					center.getLon().toDegrees() + halfdis, center.getLat().toDegrees() - halfdis);
			final ZMapRect shipSector = new ZMapRect(zmp0, zmp1);
			// Movement is measured from lastPos, scaled by 1860 and compared with 10. lastPos
			// starts at (32, 120), so the first report usually triggers a run.
			p2 = lastPos;
			double mileDis = p1.getDistanceFrom(p2);
			mileDis *= 1860;
			/*
			 * 当距离大于10米时才去进行解析海图判断
			 */
			if (mileDis > 10) {
				// lastPos advances only when a run starts, so small moves add up until they pass
				// the threshold.
				lastPos = p1;
				computing = new Thread(new Runnable() {
					@Override
					public void run() {
						// Results go into a local list that is published only at the end. Each
						// add(0, …) puts later checks ahead of earlier ones.
						ArrayList<NavAlarm> alarmList = new ArrayList<NavAlarm>();
						alarmList.clear();
						NavAlarm alarm;
						if (NavAlarmParam.IS_ALARM_LARGESPEED) {
							// The over-speed test divides speed over ground by 1.852 before
							// comparing. The low-speed test below compares the raw value.
							double speed = prd.getSpeedOverGround() / 1.852;
							if (speed > NavAlarmParam.DIS_ALARM_LARGESPEED) {
								alarm = new NavAlarm();
								alarm
										.setAlarmType(7);
								alarm.setAlarmDetail("本船已超速，请注意控制船速！");
								alarmList.add(0, alarm);
							}
						}
						if (NavAlarmParam.IS_ALARM_SMALLSPEED) {
							double speed = prd.getSpeedOverGround();
							if (speed < NavAlarmParam.DIS_ALARM_SMALLSPEED) {
								alarm = new NavAlarm();
								alarm
										.setAlarmType(8);
								alarm.setAlarmDetail("本船速度过慢，请注意控制船速！");
								alarmList.add(0, alarm);
							}
						}

						ZMapPoint shipPos = ZMercator.toMapPoint(prd.getLongitude(),
								prd.getLatitude());
						double courseDiff = 0;
						if (NavAlarmParam.IS_ALARM_FERRY
								|| NavAlarmParam.IS_ALARM_TSEZNE) {
							boolean isInDeepFerryWay = false;
							boolean isInSmallFerryWay = false;
							boolean isInTsezne = false;
							// Parsers are tried from last to first. Only a ready chart with scale
							// below 200000 whose cover accepts shipPos is queried, and the break
							// after its checks stops the scan. If no chart qualifies, no lane or
							// zone alarm is raised.
							MpcParser[] parsers = mainView.getParsers();
							for (int i = parsers.length - 1; i >= 0; --i) {
								if (parsers[i] != null
										&& parsers[i].chartReady
										&& parsers[i].scale < 200000) {
									if (parsers[i].cover.cover(shipPos)) {
										ChartResult cresult = parsers[i]
												.queryData(shipSector);
										for (List<S57ChartFeature> layer : cresult.data) {
											for (S57ChartFeature s57ChartFeature : layer) {
												// Codes 41 and 148 count as deep-water lane, 109 as
												// recommended lane and 150 as separation zone. A
												// lane counts only if the ship is inside its polygon
												// and its ORIENT attribute exists and lies within
												// 90° of course; a lane feature lacking ORIENT never
												// marks the ship in-lane.
												switch (s57ChartFeature.objCata.code) {
												case 41:
												case 148:
													// 深水航道
													if (!isInDeepFerryWay
															&& NavAlarmParam.IS_ALARM_FERRY
															&& NavAlarmParam.ALARM_FERRY_TYPE == 0) {
														if (containsPoint(
																s57ChartFeature
																		.getAreaPolygn(),
																shipPos)) {
															S57Attribute att = S52InstDraw
																	.getS57Attribute(
																			"ORIENT",
																			s57ChartFeature
																					.getAttributes());
															if (att != null) {
																// The difference, brought into -180 to 180, must be
																// under 90 in absolute value for the ship to count as
																// following the lane. For example, ORIENT 45 and COG
																// 100 give -55, which counts, and ORIENT 5 and COG 355
																// give 10. COG 225 gives -180, which does not.
																courseDiff = att
																		.floatValue()
																		- prd
																				.getCourseOverGround();
																courseDiff = (courseDiff + 540) % 360 - 180;
																if (Math
																		.abs(courseDiff) < 90) {
																	isInDeepFerryWay = true;
																}
															}
														}
													}
													break;
												case 109: {
													// 推荐航道
													if (!isInSmallFerryWay
															&& NavAlarmParam.IS_ALARM_FERRY
															&& NavAlarmParam.ALARM_FERRY_TYPE == 1) {
														if (containsPoint(
																s57ChartFeature
																		.getAreaPolygn(),
																shipPos)) {
															S57Attribute att = S52InstDraw
																	.getS57Attribute(
																			"ORIENT",
																			s57ChartFeature
																					.getAttributes());
															if (att != null) {
																courseDiff = att
																		.floatValue()
																		- prd
																				.getCourseOverGround();
																courseDiff = (courseDiff + 540) % 360 - 180;
																if (Math
																		.abs(courseDiff) < 90) {
																	isInSmallFerryWay = true;
																}
															}
														}
													}
												}
													break;
												case 150: {
													// 航道分隔带
													if (!isInTsezne
															&& NavAlarmParam.IS_ALARM_TSEZNE) {
														if (containsPoint(
																s57ChartFeature
																		.getAreaPolygn(),
																shipPos)) {
															isInTsezne = true;
														}
													}
												}
													break;
												default:
													break;
												}
											}
										}
										// Type 9 is raised when the chosen ALARM_FERRY_TYPE found
										// no matching lane on the queried chart; other
										// ALARM_FERRY_TYPE values raise none.
										if (NavAlarmParam.IS_ALARM_FERRY
												&& NavAlarmParam.ALARM_FERRY_TYPE == 0
												&& !isInDeepFerryWay) {
											alarm = new NavAlarm();
											alarm.setAlarmType(9);
											alarm.setAlarmDetail("本船已偏出航道，请回到深水航道！");
											alarmList.add(0, alarm);
										}
										if (NavAlarmParam.IS_ALARM_FERRY
												&& NavAlarmParam.ALARM_FERRY_TYPE == 1
												&& !isInSmallFerryWay) {
											alarm = new NavAlarm();
											alarm.setAlarmType(9);
											alarm.setAlarmDetail("本船已偏出航道，请回到推荐航道！");
											alarmList.add(0, alarm);
										}
										if (NavAlarmParam.IS_ALARM_TSEZNE
												&& isInTsezne) {
											alarm = new NavAlarm();
											alarm.setAlarmType(10);
											alarm.setAlarmDetail("本船已穿越航道分隔带，请回到主航道！");
											alarmList.add(0, alarm);
										}
										break;
									}
								}
							}
						}
						boolean isAlarming = false;
						// Sources are tried in order: buoys, water stations, then mapWhcd. Each
						// stops at its first match, so at most one type 11 notice is added per
						// run.
						if (NavAlarmParam.IS_FERRY_NOTICE) {
							List<AbBuoyInfo> abList = MtouService.abBuoyList;
							if (abList != null) {
								for (AbBuoyInfo abInfo : abList) {
									if (abInfo.isNeedAlarm(prd.getLongitude(),
											prd.getLatitude())) {
										double dis = Distance.GetDistance(prd
												.getLongitude(), prd
												.getLatitude(), abInfo.getInfo()
												.getJdwz_84jd(), abInfo
												.getInfo().getJdwz_84wd());

										alarm = new NavAlarm();
										alarm
												.setAlarmType(11);
										alarm.setAlarmDetail(abInfo
												.getAlarmMessage((int) dis));
										alarmList.add(0, alarm);
										isAlarming = true;
										break;
									}
								}
							}
							if (!isAlarming) {
								List<WaterStation> wList = MtouService.waterList;
								if (wList != null) {
									for (WaterStation ws : wList) {
										if (ws.isNeedAlarm(prd.getLongitude(),
												prd.getLatitude())) {
											alarm = new NavAlarm();
											alarm
													.setAlarmType(11);
											alarm
													.setAlarmDetail(ws.getAlarmMessage(0));
											alarmList.add(0, alarm);
											isAlarming = true;
											break;
										}
									}
								}
							}
							if (!isAlarming) {
								for (Map.Entry<String, Whcd> entry : MtouService.mapWhcd
										.entrySet()) {
									Whcd whcd = entry.getValue();
									if (whcd.isNeedAlarm(prd.getLongitude(), prd
											.getLatitude())) {
										alarm = new NavAlarm();
										alarm
												.setAlarmType(11);
										alarm.setAlarmDetail(whcd
												.getAlarmMessage(0));
										alarmList.add(0, alarm);
										break;
									}
								}
							}
						}
						if (NavAlarmParam.IS_ALARM_HDTG) {
							// Only the first matching channel notice is added and its key stored
							// in Constants.hdtgShowKey; when several match, the map's iteration
							// order decides which one.
							for (Map.Entry<String, Hdtg> entry : MtouService.mapHdtg
									.entrySet()) {
								Hdtg hdtg = entry.getValue();
								if (hdtg.isNeedAlarm(
										shipSector,
										ZMercator.toMapPoint(prd.getLongitude(), prd.getLatitude()))) {
									alarm = new NavAlarm();
									alarm.setAlarmType(13);
									alarm.setAlarmDetail(hdtg.getAlarmMessage(0));
									alarmList.add(0, alarm);
									Constants.hdtgShowKey = entry.getKey();
									break;
								}
							}
						}
						Intent intent = new Intent(
								"intent.mtnav.action.WarnInfo");
						intent.putExtra("MESS_TYPE",
								Constants.MessageType.WARN_LIST);
						// Clearing empties the list object that getAlarmList returned earlier; the
						// clone becomes the new shared list, while the broadcast carries the local
						// list.
						sAlarmList.clear();
						sAlarmList = (ArrayList<NavAlarm>) alarmList.clone();
						intent.putExtra("WARN_LIST", alarmList);
						context.sendBroadcast(intent);
					}
				});
				computing.start();
			} else if (sAlarmList.size() > 0) {
				Intent intent = new Intent("intent.mtnav.action.WarnInfo");
				intent.putExtra("MESS_TYPE", Constants.MessageType.WARN_LIST);
				sAlarmList.clear();
				context.sendBroadcast(intent);
			}
		}
	}

	private static ZMapRect phRect = new ZMapRect(ZMercator.toMapPoint(
			118.72961, 32.0984), ZMercator.toMapPoint(118.72806, 32.10349));

	/**
	 * Reads the buffer from its start as records: an element count, a line style, then count ints
	 * as longitude-latitude pairs. For example, a count of 6 holds three points. For each
	 * consecutive pair of points, ZLineCalc gives a crossing point, and the one closest to the
	 * ship is kept. Any exception, such as reading past the buffer end, ends the scan with the
	 * best point so far. With no segment, the distance is to the no-argument ZMapPoint.
	 */
	public static double nearstDisToLine(IntBuffer lines, ZMapPoint sPos,
			float degree) {
		lines.rewind();
		double minDistance = 100000000;
		ZMapPoint shipPos = sPos;
		ZMapPoint first = new ZMapPoint(0, 0);
		ZMapPoint last = new ZMapPoint(0, 0);
		ZMapPoint crossing, minCrossing = new ZMapPoint();
		boolean isclosed = true;
		int lon, lat;

		try {
			while (lines.hasRemaining()) {
				int len = lines.get(); // 数据元素个数
				lines.get(); // lineStyle
				lon = lines.get();
				lat = lines.get();
				if (isclosed) {
					first.setValue(lon, lat);
					isclosed = false;
				}
				for (int i = 2; i < len; i += 2) {
					lon = lines.get();
					lat = lines.get();
					last.setValue(lon, lat);
					crossing = ZLineCalc.calcNearestPoint(first, last,
							shipPos);
					double length = ZLineCalc.calcDistance(shipPos, crossing);
					if (minDistance > length) {
						minDistance = length;
						minCrossing = crossing;
					}
					first.setValue(lon, lat); // 准备下一次循环
				}
				if (last.similarWith(first))
					isclosed = true;
			}
		} catch (Exception e) {
		}
		return Distance.GetDistance(shipPos, minCrossing);
	}

	/**
	 * Ray casting: counts edges crossed by a ray from the point toward larger x; an odd count
	 * means inside. Level edges are skipped, and each edge's y range is half-open, so a shared
	 * vertex counts once. Example: square (0,0),(10,0),(10,10),(0,10) with point (5,5) crosses
	 * only the x 10 edge, count 1, inside. An empty polygon returns false.
	 */
	public static boolean containsPoint(List<ZMapPoint> polygon, ZMapPoint spos) {

		int slat = spos.getY();
		int slon = spos.getX();
		int nCross = 0;
		int nCount = polygon.size();
		for (int i = 0; i < nCount; i++) {
			ZMapPoint p1 = polygon.get(i);
			ZMapPoint p2 = polygon.get((i + 1) % nCount);
			System.out.println(p1);
			// 求解 y=p.y 与 p1p2 的交点
			if ((p1.getY() == p2.getY()) // p1p2 与 y=p0.y平行?
					) {
				continue;
			}
			if (slat < Math.min(p1.getY(), p2.getY())) // 交点在p1p2延长线上?
			{
				continue;
			}
			if (slat >= Math.max(p1.getY(), p2.getY())) // 交点在p1p2延长线上?
			{
				continue;
			}
			// 求交点的 X 坐标 --------------------------------------------------------------
			double lon = (double) (slat - p1.getY()) * (p2.getX() - p1.getX())
					/ (p2.getY() - p1.getY()) + p1.getX();
			if (lon > slon) {
				nCross++; // 只统计单边交点
			}
		}
		// 交点为偶数，点在多边形之外；奇数，点在多边形之内
		return (nCross % 2 == 1);
	}

}
