/*
 * Keeps the AIS picture for the chart and draws it onto an Android Canvas: own ship, a table of
 * other vessels keyed by MMSI, and the selected target. Reports enter through UpdateVesselInfo. A
 * Timer posts to a Handler, which raises an AIS-error broadcast and periodically removes stale
 * vessels through CheckInvalidVessel. drawVessels draws own ship, its vectors and its
 * route-tracking line, then each target inside the visible rectangle. UpdateVesselInfo,
 * CheckInvalidVessel and drawVessels all lock on the shared Context, so setContext must run first.
 * A private float solver works in a relative-motion frame to place the closest-approach lines for
 * the selected target.
 */
package cn.elnenix.mtnav.aisService;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;

import cn.elnenix.chart.maps.position.Position;
import cn.elnenix.mtnav.R;
import cn.elnenix.mtnav.S52Library.S52Font.S52ColorManager;
import cn.elnenix.mtnav.alarm.NavAlarm;
import cn.elnenix.mtnav.alarm.NavAlarmParam;
import cn.elnenix.mtnav.alarm.ZLineCalc;
import cn.elnenix.mtnav.route.MeasurementManager;
import cn.elnenix.mtnav.route.RoutePoint;
import cn.elnenix.mtnav.util.Constants;
import cn.elnenix.mtnav.util.Distance;
import cn.elnenix.mtnav.util.LoggerManager;
import cn.elnenix.mtnav.util.SimulatePoint;

import echart.map.base.ZMapManager;
import echart.mercator.position.ZMapPoint;
import echart.mercator.position.ZMapRect;
import echart.screen.position.ZPoint;
import echart.utils.std.ZMercator;
import echart.utils.std.ZSTDPoint;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * <B>类名称：</B>VesselManager<BR>
 * <B>类描述：</B>本类主要是作为管理类，将AisService服务上传的AisDataDTO对象进行分类处理
 * <BR>
 */
public class VesselManager {
  /**
   * Simulated tracks loaded by initAisInfo, one list of SimulatePoint per asset file, indexed by
   * track number, with shipcount as the step within each track.
   */
  private static List<List<SimulatePoint>> tracks = new ArrayList<List<SimulatePoint>>(5);
  /**
   * Step index shared by every simulated track; advanced once per own-ship position update and
   * wrapped to 0 after 239, so each track replays its first 240 points.
   */
  private static int shipcount = 0;
  public static int suggest_course;
  // 监控航线时：到下一转向点的距离、剩余总里程（米），由drawLine2NextTurnPoint更新
  public static double nextTurnPointDistance, totalMileageLeft;
  private static Logger LOG = LoggerManager.getLoggerInstance(); // 日志模块

  /**
   * Set from the first own-ship report; after that only its position or static info is replaced,
   * so the same object stays in place.
   */
  private static VesselDataDTO ownShip; // system own ship
  /**
   * Set by SetTargetShip; CheckInvalidVessel compares its MMSI to decide whether to broadcast
   * TARGET_MISSING when a vessel ages out.
   */
  private static VesselDataDTO targetShip; // target of mouse selected
  private static Context context;
  private static Timer timer;
  private static TimerTask task;
  /**
   * Time of the last ghost sweep; it starts at class load, so the first sweep waits a full
   * AIS_CHECK_INTERVAL.
   */
  private static long lastCheck = System.currentTimeMillis();
  /**
   * Refreshed at the end of every UpdateVesselInfo call, own ship or target, so AIS_ERROR is
   * broadcast only after 30 seconds with no report of any kind; it repeats on every tick until a
   * report arrives.
   */
  private static long lastOwnShipCheck = System.currentTimeMillis();
  /**
   * Built with the default constructor, so it binds to the looper of the thread that loads this
   * class; ticks posted from the Timer thread run their checks on that thread.
   */
  static Handler handler = new Handler() { // 定时到时后的响应运行逻辑
    @Override
    public void handleMessage(Message msg) {
      long current = System.currentTimeMillis();
      // 本船AIS故障检测
      if (current - lastOwnShipCheck > 30 * 1000) { // 大于30秒
        Intent intent = new Intent("intent.action.AisInfo");
        intent.putExtra("MESS_TYPE", Constants.MessageType.AIS_ERROR);
        context.sendBroadcast(intent);
      }
      // 幽灵目标检测
      if (current - lastCheck > Constants.AIS_CHECK_INTERVAL) { // 大于6分钟
        CheckInvalidVessel();
        lastCheck = current;
      }
      super.handleMessage(msg);
    }
  };

  /**
   * Live vessel table keyed by MMSI. CheckInvalidVessel swaps in a new map, so a reference taken
   * from getVesselMap before a sweep points at the old, emptied map.
   */
  private static ConcurrentHashMap<Integer, VesselDataDTO> vesselList = new ConcurrentHashMap<Integer, VesselDataDTO>();

  /**
   * Must be called before UpdateVesselInfo, CheckInvalidVessel or drawVessels, because they
   * synchronize on context and synchronizing on null throws NullPointerException; it also loads
   * the simulated tracks.
   */
  public static void setContext(Context mContext) {
    context = mContext;
    initAisInfo();
  }

  /**
   * Each track file under assets ais/ is read as GBK text, and each line is split on '$' and
   * handed to SimulatePoint; any failure is only printed, leaving tracks filled as far as reading
   * got.
   */
  private static void initAisInfo() {
    try {
      for (int i = 4; i < 3; i++) {
        String strLine;
        InputStreamReader inputReader = new InputStreamReader(context
            .getAssets().open("ais/Track" + i + ".gps"), "gbk");
        BufferedReader bufReader = new BufferedReader(inputReader);
        List<SimulatePoint> track = new ArrayList<SimulatePoint>();
        tracks.add(track);
        while ((strLine = bufReader.readLine()) != null) {
          String[] lineList = strLine.split("\\$");
          SimulatePoint sp = new SimulatePoint(lineList);
          track.add(sp);
        }
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (NumberFormatException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Delay and period are both AIS_CHECK_LOOPVAL; each run posts message 1, so the checks in
   * handler run on the handler's thread and not on the Timer thread.
   */
  public static void StartCheckTimer() {
    timer = new Timer();
    task = new TimerTask() {
      @Override
      public void run() {
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
      }
    };
    timer.schedule(task, Constants.AIS_CHECK_LOOPVAL, Constants.AIS_CHECK_LOOPVAL); // 每30秒检测一次
  }

  /**
   * A cancelled Timer can't be scheduled again, which is why StartCheckTimer builds a fresh Timer
   * and task each time.
   */
  public static void StoptCheckTimer() {
    if (timer != null) {
      timer.cancel();
    }
  }

  /**
   * <B>方法名称：</B>CheckInvalidVessel<BR>
   * <B>功能描述：</B>移除过期或AIS丢失的目标，主要是识别“幽灵”目标的有效措施<BR>
   */
  public static void CheckInvalidVessel() {
    // Locks the same Context as UpdateVesselInfo and drawVessels, so the table is not swapped
    // while a report is merged or a frame is drawn.
    synchronized (context) {
      // Only vessels copied into temp survive; entries with a null value or a null position report
      // are dropped along with those past the age limits.
      ConcurrentHashMap<Integer, VesselDataDTO> temp = new ConcurrentHashMap<Integer, VesselDataDTO>(
          vesselList.size());
      long curTime = System.currentTimeMillis();
      Iterator<Entry<Integer, VesselDataDTO>> iterator = vesselList.entrySet().iterator();
      while (iterator.hasNext()) {
        Entry<Integer, VesselDataDTO> entry = iterator.next();
        VesselDataDTO data = entry.getValue();
        if (data != null) {
          PositionReportDTO position = data.getPosition();
          if (position != null) {
            // Age in milliseconds since the last position report; e.g. 15 minutes gives 900000,
            // which falls in the lost band below.
            long interval = curTime - position.getLastTime();
            if (interval < 12 * 60 * 1000) {
              data.setAlive(false);
              temp.put(data.getMmsi(), data);
            } else if (interval > 12 * 60 * 1000 && interval < 30 * 60 * 1000) {
              data.setLosed(true);
              temp.put(data.getMmsi(), data);
            } else {
              // Older vessels are not copied into temp, so they disappear; if the vessel is the
              // selected target, TARGET_MISSING is broadcast first.
              if (targetShip != null && targetShip.isSelected() && targetShip.getMmsi() == data.getMmsi()) {
                Intent intent = new Intent("intent.action.AisInfo");
                intent.putExtra("MESS_TYPE", Constants.MessageType.TARGET_MISSING);
                context.sendBroadcast(intent);
              }
            }
          }
        }
      }
      // Clearing the old map before replacing the reference means anyone still holding it sees it
      // empty.
      vesselList.clear();
      vesselList = new ConcurrentHashMap<Integer, VesselDataDTO>(temp);
    }
  }

  public static void ClearVesselList() {
    vesselList.clear();
  }

  public static ConcurrentHashMap<Integer, VesselDataDTO> getVesselMap() {
    return vesselList;
  }

  public static ArrayList<VesselDataDTO> getVesselList() {
    // A snapshot copy: callers can iterate or change the list without touching the live map.
    return new ArrayList<VesselDataDTO>(vesselList.values()); // 线程安全
  }

  /**
   * Merges one decoded AIS report while holding the Context lock. Own-ship reports fill ownShip;
   * target reports are inserted by MMSI or merged into the stored object.
   */
  public static void UpdateVesselInfo(VesselDataDTO vesselInfo) {
    synchronized (context) {
      if (vesselInfo.isOwnShip()) {
        if (ownShip == null) {
          // The first own-ship report object itself becomes ownShip, static and position data
          // together.
          ownShip = vesselInfo; // 第一次来获取本船信息
        } else {
          if (vesselInfo.getPosition() != null) {
            // Only the position is replaced; the static data already on ownShip stays.
            ownShip.setPosition(vesselInfo.getPosition()); // 更新本船最新的位置信息
            // Simulated ships (MMSI 123456701 + j, moved along the tracks by the loop below) are
            // switched off like that loop and initAisInfo, so no ship without a track is seeded.
            if (vesselList.size() == 0) { // 场景初始化
              for (int j = 0; j < 0; j++) {
                VesselDataDTO ship = new VesselDataDTO();
                ship.setMmsi(123456701 + j);
                ship.setVesselName("江海" + j + "号");
                ship.setPosition(new PositionReportDTO());
                vesselList.put(ship.getMmsi(), ship);
              }
            }else {
              for (int i = 2; i < 1; i++) {
                VesselDataDTO vdd = vesselList.get(123456701 + i);
                if (vdd != null && shipcount < tracks.get(i).size()) {
                  vdd.getPosition().setLatitude(tracks.get(i).get(shipcount).getLat());
                  vdd.getPosition().setLongitude(tracks.get(i).get(shipcount).getLon());
                  vdd.getPosition().setCourseOverGround(tracks.get(i).get(shipcount).getCog());
                  vdd.getPosition().setSpeedOverGround(tracks.get(i).get(shipcount).getSog());
                  vdd.getPosition().setTrueHeading((int) tracks.get(i).get(shipcount).getCog());
                }
              }
              shipcount++;
              if (shipcount > 239) {
                shipcount = 0;
              }
            }

            // minDis starts at 1000000 and ends as the smallest CPA among vessels within 1000 of
            // own ship that lie ahead of its beam.
            double minDis = 1000000;
            Iterator<Entry<Integer, VesselDataDTO>> iterator = vesselList.entrySet().iterator();
            while (iterator.hasNext()) {
              Entry<Integer, VesselDataDTO> entry = iterator.next();
              VesselDataDTO vessel = entry.getValue();
              PositionReportDTO posReport = vessel.getPosition();
              if (posReport != null) {
                // Every stored target gets its CPA data recomputed against the new own-ship
                // position, so targets that sent nothing still get fresh values on each own-ship
                // update.
                vessel.setCpaInfo(CPA.CPAs(vessel.getCpaInfo(),
                    ownShip.getPosition(), vessel.getPosition()));
                // 只算右舷相遇的

                CpaInfo cinfo = vessel.getCpaInfo();
                // Vessels whose CPA distance is above 1000 take no part in the minimum.
                if (cinfo.getDistance() > 1000) {
                  continue;
                }
                ZPoint p1 = ZMapManager.mapManager.toScreen(ZMercator
                    .toMapPoint(ownShip.getPosition().getLongitude(), ownShip
                        .getPosition().getLatitude()));
                ZPoint p2 = ZMapManager.mapManager.toScreen(ZMercator
                    .toMapPoint(vessel.getPosition().getLongitude(), vessel
                        .getPosition().getLatitude()));
                // Screen bearing from the target to own ship, as given by
                // MeasurementManager.Angle, minus own COG, then made positive; e.g. 30 minus 350
                // gives -320, which becomes 40.
                double angle = MeasurementManager.Angle(p2, p1)
                    - ownShip.getPosition().getCourseOverGround();
                if (angle < 0)
                  angle += 360; // 负角度转正

                // 右舷相遇
                if (angle < 90 || angle > 270) {
                  if (cinfo.getCPA() < minDis) {
                    minDis = cinfo.getCPA();
                  }
                }
              }
            }
          } else if (vesselInfo.getAisMessageType() == 5) {
            // A type 5 report without a position carries static data, which is copied into the
            // existing own ship.
            ownShip.setStaticInfo(vesselInfo);
          }
        }
      } else {
        if (ownShip != null) {
          // CPA is computed before the report is stored and only when own ship is known; otherwise
          // the report keeps whatever CpaInfo it arrived with.
          vesselInfo.setCpaInfo(CPA.CPAs(vesselInfo.getCpaInfo(),
              ownShip.getPosition(), vesselInfo.getPosition()));
        }

        VesselDataDTO data = vesselList.get(vesselInfo.getMmsi());
        if (data == null) {
          // For a new MMSI the report object itself becomes the stored vessel.
          vesselList.put(vesselInfo.getMmsi(), vesselInfo);
        } else {
          if (vesselInfo.getPosition() != null) {
            // For a known MMSI the stored object is updated in place, so references held
            // elsewhere, such as targetShip, see the change.
            data.setPosition(vesselInfo.getPosition());
            data.setCpaInfo(vesselInfo.getCpaInfo());
            // 又收到位置报告：不再是静默或丢失目标
            data.setAlive(true);
            data.setLosed(false);
          } else if (vesselInfo.getAisMessageType() == 5) {
            // A type 5 report without a position only refreshes the stored vessel's static data.
            data.setStaticInfo(vesselInfo);
          }
        }
      }
      lastOwnShipCheck = System.currentTimeMillis();
    }
  }

  /**
   * <B>方法名称：</B>SearchVesselByPos<BR>
   * <B>功能描述：</B>搜索鼠标选点最近的代表目标<BR>
   */
  public static VesselDataDTO SearchVesselByPos(PointF pos, ZMapManager mapManager,
      int width, int height) {
    VesselDataDTO tempVessel = null;
    try {
      // Returns the first vessel in map iteration order whose screen point lies strictly inside
      // width by height and within 60 pixels of pos, or null; e.g. a ship at (100,100) and a tap
      // at (130,140) are 50 pixels apart and match.
      Iterator<Entry<Integer, VesselDataDTO>> iterator = vesselList.entrySet().iterator();
      while (iterator.hasNext()) {
        Entry<Integer, VesselDataDTO> entry = iterator.next();
        VesselDataDTO vessel = entry.getValue();
        PositionReportDTO posReport = vessel.getPosition();
        if (posReport != null) {
          ZPoint tempZp = mapManager.toScreen(ZMercator.toMapPoint(posReport.getLongitude(), posReport.getLatitude()));
          PointF tempPf = new PointF(tempZp.getX(), tempZp.getY());
          if (tempPf.x <= 0 || tempPf.x >= width)
            continue;
          if (tempPf.y <= 0 || tempPf.y >= height)
            continue;
          if (Math.sqrt((tempPf.x - pos.x) * (tempPf.x - pos.x)
              + (tempPf.y - pos.y) * (tempPf.y - pos.y)) < 60) {
            tempVessel = vessel;
            return tempVessel;
          }
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      System.err.println(ex);
    }
    return tempVessel;
  }

  public static VesselDataDTO GetVesselByMmsi(int mmsi) {
    return vesselList.get(mmsi);
  }

  public static VesselDataDTO GetOwnShip() {
    return ownShip;
  }

  public static VesselDataDTO GetTargetShip() {
    return targetShip;
  }

  /**
   * Clears the old selection flag first; a null argument only deselects, leaving targetShip
   * pointing at the vessel it just deselected.
   */
  public static void SetTargetShip(VesselDataDTO vessel) {
    if (targetShip != null)
      targetShip.setSelected(false);
    if (vessel != null) {
      targetShip = vessel;
      targetShip.setSelected(true);
    }
  }

  /**
   * Own-ship latitude and longitude cached by drawOwnship on each frame; lat feeds the cosine in
   * the detect-radius conversion.
   */
  private static double lon;
  private static double lat;

  /**
   * <B>方法名称：</B>drawOwnship<BR>
   * <B>功能描述：</B>绘制本船<BR>
   */
  public static void drawOwnship(Canvas canvas, ZMapManager mapManager,
      ZMapRect mapRec, boolean state) {
    // Map rotation in degrees, added to own COG when the canvas is rotated for the vector.
    double mapRotate = mapManager.getMapScale().getDirection(); // 电子图角度

    lat = ownShip.getPosition().getLatitude();
    lon = ownShip.getPosition().getLongitude();
    // 1 draw own ship
    ZMapPoint pf = ZMercator.toMapPoint(ownShip.getPosition().getLongitude(), ownShip.getPosition().getLatitude());
    ZPoint zp = mapManager.toScreen(pf);
    PointF ownpf = new PointF(zp.getX(), zp.getY());
    Paint ownPaint = new Paint();

    if (NavAlarmParam.IS_DETECT_CIRCLE && NavAlarmParam.DETECT_RADIUS > 0) {// 是否显示探测半径检测范围圈
      // The detect radius is turned into a longitude offset at 111600 m per degree on the equator,
      // times the cosine of the latitude, so 1116 gives 0.01 degrees east on the equator. The
      // pixel length of that offset sets the circle radius.
      zp = mapManager.toScreen(ZMercator.toMapPoint(ownShip.getPosition().getLongitude()
          + NavAlarmParam.DETECT_RADIUS / (111600.0 * Math.cos(Math.toRadians(lat))), ownShip.getPosition().getLatitude()));
      PointF detectPoint = new PointF(zp.getX(), zp.getY());
      int detectRadius = (int) Math.sqrt((detectPoint.x - ownpf.x) * (detectPoint.x - ownpf.x)
          + (detectPoint.y - ownpf.y) * (detectPoint.y - ownpf.y));// 探测范围半径
      // Sets a floor on the radius: the detect circle never shrinks below the second own-ship
      // ring, however small the chart scale.
      if (detectRadius < context.getResources().getDimensionPixelSize(R.dimen.OwnShip_second_circle_radius)) {
        detectRadius = context.getResources().getDimensionPixelSize(R.dimen.OwnShip_second_circle_radius);
      }
      ownPaint.setColor(Color.WHITE);
      ownPaint.setStyle(Paint.Style.FILL);
      ownPaint.setAlpha(48);
      canvas.drawCircle(ownpf.x, ownpf.y, detectRadius, ownPaint);
    }

    int color = S52ColorManager.getColorByName("SHIPS");
    ownPaint.setColor(color);
    ownPaint.setAntiAlias(true);
    ownPaint.setStyle(Paint.Style.STROKE);
    ownPaint.setAlpha(255);
    ownPaint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.stroke_width_3));
    // Above scale 100, own ship is drawn as two fixed-size rings. Otherwise ShipRadarView draws a
    // radar symbol whose radius is the pixel length from own ship to a point
    // Position.computeDestination places due east at the fixed distance, so the symbol scales with
    // the chart.
    if(mapManager.getScale() > 100) {
      canvas.drawCircle(ownpf.x, ownpf.y, context.getResources().getDimensionPixelSize(R.dimen.OwnShip_first_circle_radius), ownPaint);
      ownPaint.setStyle(Paint.Style.STROKE);
      canvas.drawCircle(ownpf.x, ownpf.y, context.getResources().getDimensionPixelSize(R.dimen.OwnShip_second_circle_radius), ownPaint);
    }else{
      Position curPos = new Position(ownShip.getPosition().getLatitude(), ownShip.getPosition().getLongitude());
      Position p2 = Position.computeDestination(curPos, 
          Math.toRadians(90), 0.26997840172786175);
      ZPoint pt2 = mapManager.toScreen(ZMercator.toMapPoint(
          p2.getLon().toDegrees(),p2.getLat().toDegrees()));
      float radius = (float) Math.sqrt((pt2.getX()-ownpf.x)*( pt2.getX()-ownpf.x) + 
          (pt2.getY()-ownpf.y)*(pt2.getY()-ownpf.y));
      ShipRadarView.onDrawRadar(canvas, ownpf.x, ownpf.y,radius);
    }
    // 2 绘制航向线
    if (ownShip.getPosition().getSpeedOverGround() > 0.01
        && ownShip.getPosition().getSpeedOverGround() < 102) {
      // The canvas is turned by map rotation plus COG around own ship, so drawVector's line, drawn
      // along the canvas's up axis, follows the course; restore undoes the turn.
      canvas.save();
      float course = (float) ownShip.getPosition().getCourseOverGround();
      canvas.rotate((float) (mapRotate) + course, ownpf.x, ownpf.y);
      drawVector(ownShip, canvas, mapManager, 0, 0);
      canvas.restore();
    }

    // 3 画一条小线，实时显示距离每个航点还有多远
    if (MeasurementManager._instance.monitorRoute != null) { // 实时航路位置计算
      // Also refreshes nextTurnPointDistance and totalMileageLeft for other readers.
      drawLine2NextTurnPoint(canvas, mapManager, ownpf);
    }
  }

  /**
   * Finds the route point nearest own ship; on a tie the later index wins because of the <= test.
   * Then it picks the turn point to steer for, stores the distances to it and to the route's end,
   * broadcasts an off-track alarm if needed, and draws a red line to the chosen point.
   */
  private static void drawLine2NextTurnPoint(Canvas canvas,
      ZMapManager mapManager, PointF ownpf) {
    ZPoint zp;
    ArrayList<RoutePoint> routeList = MeasurementManager._instance.monitorRoute.poses;
    int minDisIndex = 0;
    double rdis = 9.999999999E10;
    int i = 0;
    for (RoutePoint rpt : routeList) {
      ZSTDPoint turnpoint = ZMercator.toSTDPoint(rpt.getPoint());
      double dis = Distance.GetDistance(
          ownShip.getPosition().getLongitude(),
          ownShip.getPosition().getLatitude(), turnpoint.getLongitude(),
          turnpoint.getLatitude());
      if (dis <= rdis) {
        rdis = dis;
        minDisIndex = i;
      }
      i++;
    }
    // 最近点为首点或末点时不绘制
    if (minDisIndex >= routeList.size() - 1 || minDisIndex == 0) {
      // Returning here leaves nextTurnPointDistance and totalMileageLeft at their previous values.
      return;
    }

    ZSTDPoint nextPoint = ZMercator.toSTDPoint(routeList.get(minDisIndex + 1)
        .getPoint());
    ZMapPoint ownPot = ZMercator.toMapPoint(
        ownShip.getPosition().getLongitude(), ownShip.getPosition()
            .getLatitude());
    // 计算两点之间距离，以便比较
    ZSTDPoint prevPoint = ZMercator.toSTDPoint(routeList.get(minDisIndex)
        .getPoint());
    // rdis is reused here as the distance from own ship to the point after the nearest one; dis is
    // the length of that leg.
    rdis = Distance.GetDistance(ownShip.getPosition().getLongitude(),
        ownShip.getPosition().getLatitude(), nextPoint.getLongitude(),
        nextPoint.getLatitude());
    double dis = Distance.GetDistance(nextPoint.getLongitude(),
        nextPoint.getLatitude(), prevPoint.getLongitude(),
        prevPoint.getLatitude());
    // If own ship is more than 120 farther from the next point than the leg is long, it has not
    // yet reached the nearest point, so that point is the target. E.g. a leg of 1000 with rdis
    // 1200 gives 200 > 120, so the nearest point is chosen; with rdis 1050 the next point is
    // chosen.
    if (rdis - dis > 120) {
      zp = mapManager.toScreen(routeList.get(minDisIndex).getPoint());
      mapManager.toScreen(routeList.get(minDisIndex - 1).getPoint());
      // The route mileage left beyond the chosen point plus own ship's distance to it gives
      // totalMileageLeft.
      double dis1 = routeList.get(minDisIndex).getOverplus_mileage();
      double dis2 = Distance.GetDistance(ownPot, routeList.get(minDisIndex)
          .getPoint());
      nextTurnPointDistance = dis2;
      totalMileageLeft = dis2 + dis1;
    } else {
      zp = mapManager.toScreen(routeList.get(minDisIndex + 1).getPoint());
      mapManager.toScreen(routeList.get(minDisIndex).getPoint());
      double dis1 = routeList.get(minDisIndex + 1).getOverplus_mileage();
      double dis2 = Distance.GetDistance(ownPot, routeList.get(minDisIndex + 1)
          .getPoint());
      nextTurnPointDistance = dis2;
      totalMileageLeft = dis2 + dis1;
    }
    if (NavAlarmParam.IS_ALARM_PIANHANG) {// 是否开启偏航报警
      ZMapPoint crossing;
      // The off-track distance is measured to the perpendicular foot on the leg before the nearest
      // point when own ship is farther from the next point than the leg length, and on the leg
      // after it otherwise.
      if (rdis > dis) {
        crossing = ZLineCalc.calcNearestPoint(routeList.get(minDisIndex - 1)
            .getPoint(), routeList.get(minDisIndex).getPoint(), ownPot);
      } else {
        crossing = ZLineCalc.calcNearestPoint(routeList.get(minDisIndex + 1)
            .getPoint(), routeList.get(minDisIndex).getPoint(), ownPot);
      }
      int pdis = (int) Distance.GetDistance(ownPot, crossing);
      // While the distance stays over the limit, one type-6 alarm is broadcast as a one-item
      // WARN_LIST on every frame.
      if (pdis > NavAlarmParam.DIS_ALARM_PIANHANG) {
        ArrayList<NavAlarm> alarmList = new ArrayList<NavAlarm>();
        NavAlarm alarm;
        alarm = new NavAlarm();
        alarm.setAlarmType(6);
        alarm.setAlarmDetail("本船已偏离航线" + pdis + "米，请按航线航行！");
        alarmList.add(0, alarm);
        Intent intent = new Intent("intent.mtnav.action.WarnInfo");
        // 广播发送报警信息
        intent.putExtra("MESS_TYPE", Constants.MessageType.WARN_LIST);
        intent.putExtra("WARN_LIST", alarmList);
        context.sendBroadcast(intent);
      }
    }
    Paint linePaint = new Paint();
    linePaint.setColor(Color.RED);
    linePaint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.stroke_width_1));
    linePaint.setAntiAlias(true);
    canvas.drawLine(ownpf.x, ownpf.y, zp.getX(), zp.getY(), linePaint);
  }

  /**
   * Signed angle in degrees between straight up from cen (a point 50 pixels above it) and second:
   * positive clockwise on screen, negative counter-clockwise. E.g. second directly right of cen
   * gives cosfi 0 and f = 50·dx > 0, so +90; directly left gives -90. If second equals cen the
   * normalising root is 0 and the result is NaN.
   */
  private static double Angle(ZPoint cen, ZPoint second) {
    // 求手指点与圆心的角度
    ZPoint first = new ZPoint(cen.getX(), cen.getY() - 50); // 正上方
    ZPoint point = second;
    double val = 0;
    double dsx = first.getX() - cen.getX();
    double dsy = first.getY() - cen.getY();
    double dex = point.getX() - cen.getX();
    double dey = point.getY() - cen.getY();
    // f is a cross product whose sign tells which side of the up line the point lies on.
    double f = (point.getX() - first.getX()) * (cen.getY() - first.getY())
        - (cen.getX() - first.getX()) * (point.getY() - first.getY());
    double cosfi = dsx * dex + dsy * dey;
    // 使arc cos 在可输出范围之内
    cosfi /= Math.sqrt((dsx * dsx + dsy * dsy) * (dex * dex + dey * dey));
    if (cosfi >= 1.0) {
      val = 0; // 夹角为0度
    } else if (cosfi <= -1.0) {
      val = 180.0; // 夹角为180度
    } else {
      double fi = Math.acos(cosfi);
      if (180 * fi / Math.PI < 180) {
        val = 180 * fi / Math.PI;
      } else {
        val = 360 - 180 * fi / Math.PI;
      }
      if (f < 0) {
        val = -val;
      }
    }
    return val;
  }

  /**
   * Same signed angle computed on longitude and latitude, with first as the reference direction
   * instead of straight up; the result runs from -180 to 180 degrees, with its sign taken from f.
   */
  public double Angle(ZSTDPoint cen, ZSTDPoint first, ZSTDPoint point) {
    double val = 0;
    double dsx = first.getLongitude() - cen.getLongitude();
    double dsy = first.getLatitude() - cen.getLatitude();
    double dex = point.getLongitude() - cen.getLongitude();
    double dey = point.getLatitude() - cen.getLatitude();
    double f = (point.getLongitude() - first.getLongitude()) * (cen.getLatitude() - first.getLatitude())
        - (cen.getLongitude() - first.getLongitude()) * (point.getLatitude() - first.getLatitude());
    double cosfi = dsx * dex + dsy * dey;
    // 使arc cos 在可输出范围之内
    cosfi /= Math.sqrt((dsx * dsx + dsy * dsy) * (dex * dex + dey * dey));
    if (cosfi >= 1.0) {
      val = 0; // 夹角为0度
    } else if (cosfi <= -1.0) {
      val = 180.0; // 夹角为180度
    } else {
      double fi = Math.acos(cosfi);
      if ((180.0 * fi) / Math.PI < 180.0) {
        val = (180.0 * fi) / Math.PI;
      } else {
        val = 360.0 - (180.0 * fi) / Math.PI;
      }
      if (f < 0) {
        val = -val;
      }
    }
    return val;
  }

  /**
   * Draws a speed vector along the canvas's up axis, so callers rotate the canvas first.
   * iCourseOrHeading 0 gives a solid line, starting offSet pixels up for targets (at the triangle
   * apex), plus a turn tick; any other value gives a dashed line. Distance ticks are added to
   * both.
   */
  public static void drawVector(VesselDataDTO vessel, Canvas canvas,
                                ZMapManager mapManager, int iCourseOrHeading, int offSet) {
    double mapRotate = mapManager.getMapScale().getDirection();

    // dAngle is a small skew of at most 5 degrees, with its sign flipped
    // for COG below 180.
    double dAngle = 5.0 * Math.cos(vessel.getPosition().getCourseOverGround() * Constants.DtoR);
    // E.g. COG 0 gives cos 1, so 5, flipped to -5; COG 90 gives 0; COG 180 gives -5, left
    // unflipped.
    if (vessel.getPosition().getCourseOverGround() < 180) {
      dAngle = -dAngle;
    }

    ZPoint startZp = mapManager.toScreen(ZMercator.toMapPoint(vessel.getPosition().getLongitude(),
        vessel.getPosition().getLatitude()));
    PointF startPf = new PointF(startZp.getX(), startZp.getY());

    Paint vectorPaint = new Paint();
    int color;
    if (vessel.isOwnShip()) {
      color = S52ColorManager.getColorByName("SHIPS");
    } else {
      color = S52ColorManager.getColorByName("RESBL");
    }
    vectorPaint.setColor(color);
    vectorPaint.setAntiAlias(true);

    // 计算矢量线终点
    double dy = vessel.getPosition().getSpeedOverGround() * 0.035 / 60.0;
    // The length is SOG × 0.035 arc minutes, e.g. SOG 10 gives 0.35′ = 0.005833°. The end point is
    // offset from the vessel at angle -(mapRotate + dAngle) from north, and the longitude is not
    // scaled by latitude.
    double endlon = vessel.getPosition().getLongitude()
        + Math.sin(-(mapRotate + dAngle) * Constants.DtoR) * dy;
    double endlat = vessel.getPosition().getLatitude()
        + Math.cos(-(mapRotate + dAngle) * Constants.DtoR) * dy;

    if (iCourseOrHeading == 0) {// 实线
      if (!vessel.isOwnShip()) {
        startPf.y -= offSet;
      }
      vectorPaint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.stroke_width));
      vectorPaint.setStyle(Paint.Style.STROKE);
    } else {// 虚线
      vectorPaint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.stroke_width));
      vectorPaint.setStyle(Paint.Style.STROKE);
      // Dash pattern of 5 on and 5 off, starting at phase 1.
      PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
      vectorPaint.setPathEffect(effects);
    }

    ZPoint endZp = mapManager.toScreen(ZMercator.toMapPoint(endlon, endlat));
    PointF endPf = new PointF(endZp.getX(), endZp.getY());
    double length = Math.sqrt((endPf.x - startPf.x)
        * (endPf.x - startPf.x) + (endPf.y - startPf.y)
        * (endPf.y - startPf.y));
    // 矢量线过短不绘制
    if (length > 16) {
      canvas.drawLine(startPf.x, startPf.y, endPf.x, endPf.y, vectorPaint);

      // 绘制转向标志
      int iInstructLenth = context.getResources().getDimensionPixelSize(R.dimen.OwnShip_turn_instructor_lenth);
      // A rate of turn of 731.0 or 0.0 suppresses the turn tick; only solid vectors get a tick,
      // and only when they are longer than it.
      if (iCourseOrHeading == 0 && vessel.getPosition().getRateOfTurn() != 731.0
          && vessel.getPosition().getRateOfTurn() != 0.0) {
        if (length > iInstructLenth) {
          PointF pf1;
          // In the rotated frame, a negative rate of turn puts the tick to the left of the end and
          // a positive one to the right.
          if (vessel.getPosition().getRateOfTurn() < 0.0) {
            pf1 = new PointF(endPf.x - iInstructLenth, endPf.y);
          } else {
            pf1 = new PointF(endPf.x + iInstructLenth, endPf.y);
          }
          canvas.drawLine(endPf.x, endPf.y, pf1.x, pf1.y, vectorPaint);
        }
      }

      // 沿矢量线每隔固定距离绘制刻度短线
      double fSectionDistance = 0.2;// 海里
      int iShortLineLen = context.getResources().getDimensionPixelSize(R.dimen.OwnShip_heading_short_lenth);
      // Ticks are always solid, even on a dashed vector.
      vectorPaint.setPathEffect(null);

      // Ticks need a vector longer than 26 pixels; sectionLength is the pixel length of one
      // 0.2-minute step from the start point.
      if (length > 26) {
        dy = fSectionDistance / 60.0;
        endlon = vessel.getPosition().getLongitude()
            + Math.sin(-(mapRotate + dAngle) * Constants.DtoR) * dy;
        endlat = vessel.getPosition().getLatitude()
            + Math.cos(-(mapRotate + dAngle) * Constants.DtoR) * dy;
        ZPoint sectionEndZp = mapManager.toScreen(ZMercator.toMapPoint(endlon, endlat));
        PointF sectionEndFp = new PointF(sectionEndZp.getX(), sectionEndZp.getY());
        double sectionLength = Math.sqrt((sectionEndFp.x - startPf.x)
            * (sectionEndFp.x - startPf.x) + (sectionEndFp.y - startPf.y)
            * (sectionEndFp.y - startPf.y));
        if (sectionLength < length) {
          int iCount = 1;
          // iCount ends as the smallest count with iCount × sectionLength ≥ length; e.g. length
          // 100 and sectionLength 30 give 4, so the loop below runs three times.
          while (iCount * sectionLength < length) {
            iCount++;
          }
          for (int i = 1; i < iCount; i++) {
            canvas.drawLine(sectionEndFp.x - iShortLineLen, sectionEndFp.y, sectionEndFp.x + iShortLineLen,
                sectionEndFp.y, vectorPaint);
            ZPoint sectionEndZp1 = mapManager.toScreen(ZMercator.toMapPoint(
                vessel.getPosition().getLongitude() + i * dy * Math.sin(-(mapRotate + dAngle) * Constants.DtoR),
                vessel.getPosition().getLatitude()
                    + i * dy * Math.cos(-(mapRotate + dAngle) * Constants.DtoR)));
            sectionEndFp = new PointF(sectionEndZp1.getX(), sectionEndZp1.getY());
          }
        }
      }
    }
  }

  /**
   * <B>方法名称：</B>drawVessels<BR>
   * <B>功能描述：</B>绘制AIS目标集合<BR>
   */
  public static void drawVessels(Canvas canvas, ZMapManager mapManager,
                                 ZMapRect cover, boolean state) {
    // Same Context lock as UpdateVesselInfo and CheckInvalidVessel, so the table can't change
    // mid-frame.
    synchronized (context) {
      ZMapRect mapRect = cover;
      // Own ship is drawn first, so targets paint over it.
      if (ownShip != null) {
        drawOwnship(canvas, mapManager, mapRect, state);
      }
      try {
        Iterator<Entry<Integer, VesselDataDTO>> iterator = vesselList.entrySet().iterator();
        while (iterator.hasNext()) {
          Entry<Integer, VesselDataDTO> entry = iterator.next();
          VesselDataDTO vessel = entry.getValue();
          PositionReportDTO posReport = vessel.getPosition();
          if (posReport != null) {
            ZMapPoint pf = ZMercator.toMapPoint(posReport.getLongitude(), posReport.getLatitude());
            // Only targets whose Mercator point lies in cover are drawn; an exception from one
            // vessel skips every remaining target for this frame.
            if (mapRect.cover(pf)) {
              drawAIStarget(vessel, canvas, mapManager);
            }
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace();
        System.err.println(ex);
      }
    }
  }

  /**
   * <B>方法名称：</B>drawAIStarget<BR>
   * <B>功能描述：</B>绘制单个AIS目标<BR>
   */
  public static void drawAIStarget(VesselDataDTO vessel, Canvas canvas,
                                   ZMapManager mapManager) {
    double mapRotate = mapManager.getMapScale().getDirection();
    Paint targetPaint = new Paint();
    int color = S52ColorManager.getColorByName("RESBL");
    targetPaint.setColor(color);
    targetPaint.setStyle(Paint.Style.STROKE);
    targetPaint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.stroke_width_3));
    targetPaint.setAntiAlias(true);

    new Date();
    // 绘制三角形表征目标点
    ZPoint targetZp = mapManager.toScreen(ZMercator.toMapPoint(vessel.getPosition().getLongitude(),
                                        vessel.getPosition().getLatitude()));
    PointF targetFp = new PointF(targetZp.getX(), targetZp.getY());

    // 表征目标的三角形中心到图标顶部距离
    int iCentroidY = context.getResources().getDimensionPixelSize(R.dimen.Target_centerTOTOP);

    int iCentroidX = context.getResources().getDimensionPixelSize(R.dimen.Target_centerTOSide);
    int iBottom =
        context.getResources().getDimensionPixelSize(R.dimen.Target_centerTOBottom);

    // Static-target sizes apply when the vessel is not alive or SOG is below 0.01; the alarm sizes
    // below override either.
    if (!vessel.isAlive() || vessel.getPosition().getSpeedOverGround() < 0.01) {
      // 绘制静止目标

      iCentroidY =
          context.getResources().getDimensionPixelSize(R.dimen.Static_target_centerTOTOP);

      iCentroidX =
          context.getResources().getDimensionPixelSize(R.dimen.Static_target_centerTOSide);
      iBottom =
          context.getResources().getDimensionPixelSize(R.dimen.Static_target_centerTOBottom);
    }

    if (vessel.isAlarm()) {
      // 绘制警告目标
      iCentroidY =
          context.getResources().getDimensionPixelSize(R.dimen.Alarm_target_centerTOTOP);

      iCentroidX =
          context.getResources().getDimensionPixelSize(R.dimen.Alarm_target_centerTOSide);
      iBottom = context.getResources().getDimensionPixelSize(R.dimen.Alarm_target_centerTOBottom);
    }

    // The apex sits iCentroidY above the position and the base corners iCentroidX to each side and
    // iBottom below; the rotation applied later turns the apex toward heading or course.
    PointF p1 = new PointF(targetFp.x, targetFp.y - iCentroidY);
    PointF p2 = new PointF(targetFp.x - iCentroidX, targetFp.y + iBottom);
    PointF p3 = new PointF(targetFp.x + iCentroidX, targetFp.y + iBottom);

    Path triPath = new Path();
    triPath.moveTo(p1.x, p1.y);
    triPath.lineTo(p2.x, p2.y);
    triPath.lineTo(p3.x, p3.y);
    triPath.close(); // 使这些点构成封闭的线

    boolean isPainted = false;
    // 如果有艏向信息，绘制艏向标记
    if (vessel.getPosition().getTrueHeading() >= 0
        && vessel.getPosition().getTrueHeading() < 360) {
      // A heading from 0 to 359 counts as valid: the triangle and a solid vector then rotate by
      // heading plus map rotation, and the vector also needs SOG above 0.1.
      canvas.save();
      canvas.rotate((float) vessel.getPosition().getTrueHeading() + (float) mapRotate,
          targetFp.x, targetFp.y);
      canvas.drawPath(triPath, targetPaint);
      if (vessel.getPosition().getSpeedOverGround() > 0.1) {
        drawVector(vessel, canvas, mapManager, 0, iCentroidY);// 绘制船首方向线
      }
      canvas.restore();
      isPainted = true;
    }

    // Without a valid heading, the triangle and a dashed vector (SOG above 0.01) rotate by COG
    // instead; the save and restore pair runs even when nothing is drawn.
    canvas.save();
    canvas.rotate((float) vessel.getPosition().getCourseOverGround() + (float) mapRotate,
        targetFp.x, targetFp.y);
    if (!isPainted) {
      canvas.drawPath(triPath, targetPaint);
      if (vessel.getPosition().getSpeedOverGround() > 0.01) {
        drawVector(vessel, canvas, mapManager, 1, iCentroidY);// 绘制航向线
      }
    }
    canvas.restore();

    // 绘制丢失目标
    if (vessel.isLosed()) {
      color = S52ColorManager.getColorByName("DNGHL");
      targetPaint.setColor(color);
      // A 10-pixel cross in DNGHL colour, drawn without rotation over the target.
      int iOffset = 10;
      canvas.drawLine(targetFp.x - iOffset, targetFp.y - iOffset,
          targetFp.x + iOffset, targetFp.y + iOffset, targetPaint);
      canvas.drawLine(targetFp.x + iOffset, targetFp.y - iOffset,
          targetFp.x - iOffset, targetFp.y + iOffset, targetPaint);
    }

    // 绘制选中目标
    if (vessel.isSelected()) {
      color = S52ColorManager.getColorByName("CURSR");
      targetPaint.setColor(color);
      // The bracket box's half-size is the triangle's full height; e.g. iCentroidY 12 and iBottom
      // 8 give a 40-pixel box with corner arms of about 6.67 pixels, one sixth of a side.
      int iLength = iCentroidY + iBottom;
      float Xmin = (targetFp.x - iLength);
      float Xmax = (targetFp.x + iLength);
      float Ymin = (targetFp.y - iLength);
      float Ymax = (targetFp.y + iLength);

// 左上角四方向线
      canvas.drawLine(Xmin, Ymin, Xmin, Ymin + (Ymax - Ymin) / 6, targetPaint);
      canvas.drawLine(Xmin, Ymin + 1, Xmin + (Xmax - Xmin) / 6, Ymin + 1,
          targetPaint);
// 左下角四方向线
      canvas.drawLine(Xmin, Ymax, Xmin, Ymax - (Ymax - Ymin) / 6, targetPaint);
      canvas.drawLine(Xmin, Ymax, Xmin + (Xmax - Xmin) / 6, Ymax, targetPaint);
// 右下角四方向线
      canvas.drawLine(Xmax, Ymax, Xmax, Ymax - (Ymax - Ymin) / 6, targetPaint);
      canvas.drawLine(Xmax, Ymax, Xmax - (Xmax - Xmin) / 6, Ymax, targetPaint);
// 右上角四方向线
      canvas.drawLine(Xmax, Ymin, Xmax, Ymin + (Ymax - Ymin) / 6, targetPaint);
      canvas.drawLine(Xmax, Ymin + 1, Xmax - (Xmax - Xmin) / 6, Ymin + 1,
          targetPaint);

      // 绘制CPA连线
      if ((vessel.getCpaInfo().getCPA() < NavAlarmParam.DIS_ALARM_PENGZHUANG && vessel
          .getCpaInfo().getDistance() < 3000)
          || (NavAlarmParam.DETECT_RADIUS > 0 && // 选中目标小于警戒范围进行CPA线绘制
          vessel.getCpaInfo().getDistance() < NavAlarmParam.DETECT_RADIUS)) {
        // The red CPA geometry is drawn when the CPA is below the collision alarm distance and the
        // range is under 3000, or when the range is inside a positive detect radius.
        Paint cpaPaint = new Paint();
        cpaPaint.setStyle(Paint.Style.STROKE);
        cpaPaint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.stroke_width_3));
        cpaPaint.setStrokeCap(Paint.Cap.ROUND);
        cpaPaint.setStrokeJoin(Paint.Join.ROUND);
        cpaPaint.setColor(Color.RED);

        ZMapPoint pf = ZMercator.toMapPoint(ownShip.getPosition().getLongitude(),
            ownShip.getPosition().getLatitude());
        ZPoint zp = mapManager.toScreen(pf);
        PointF ownpf = new PointF(zp.getX(), zp.getY());

        // Longitude is passed as X and latitude as Z, so result[4] and result[3] below are the
        // closest-approach point's longitude and latitude.
        float[] result = CPAs(
            (float) ownShip.getPosition().getLongitude(), (float) ownShip
            .getPosition().getLatitude(), (float) ownShip
            .getPosition().getCourseOverGround(), (float) ownShip
            .getPosition().getSpeedOverGround(),
            (float) vessel.getPosition().getLongitude(), (float) vessel
                .getPosition().getLatitude(),
            (float) vessel.getPosition().getCourseOverGround(),
            (float) vessel.getPosition().getSpeedOverGround());

        // A positive TCPA means the closest approach is still ahead: draw a line from own ship to
        // the CPA point, a circle through that point centred on own ship, and a line from the CPA
        // point to 13 pixels below the target.
        if (result[1] > 0) { // 未交遇
          zp = mapManager.toScreen(ZMercator.toMapPoint(result[4], result[3]));
          PointF cpa = new PointF(zp.getX(), zp.getY());
          double R = Math.sqrt((ownpf.x - cpa.x) * (ownpf.x - cpa.x)
              + (ownpf.y - cpa.y) * (ownpf.y - cpa.y));
          canvas.drawLine(ownpf.x, ownpf.y, cpa.x, cpa.y, cpaPaint);
          canvas.drawCircle(ownpf.x, ownpf.y, (float) R, cpaPaint);

          zp = mapManager.toScreen(ZMercator.toMapPoint(vessel
              .getPosition().getLongitude(), vessel.getPosition()
              .getLatitude()));
          canvas.drawLine(cpa.x, cpa.y, zp.getX(), zp.getY() + 13,
              cpaPaint);
        }
      }
    }
  }

  /**
   * <B>方法名称：</B>CPAs<BR>
   * <B>功能描述：</B>计算CPA避碰距离<BR>
   * <BR>
   */
  private static float[] CPAs(float ownPosX, float ownPosZ,
      float ownDirection, float ownTrueSpeed, float targetPosX,
      float targetPosZ, float targetDirection, float targetSpeed) {
    // Solves closest approach in the frame where own ship stands still. Returns {CPA, TCPA, BCPA,
    // closest-point Z, closest-point X, relative speed}; crashPos is filled by PointToLine1 with
    // the foot of the perpendicular.
    float[] crashPos = new float[2]; // 交遇点
    float f, f1;

    // Degrees to radians; direction 0 moves along +Z (cosine) and 90 along +X (sine).
    f = (float) Math.PI * ownDirection / 180.0f;
    f1 = (float) Math.PI * targetDirection / 180.0f;

    float SinOwnDir, CosOwnDir;
    float SinTargetDir, CosTargetDir;

    SinOwnDir = (float) Math.sin(f);
    CosOwnDir = (float) Math.cos(f);
    SinTargetDir = (float) Math.sin(f1);
    CosTargetDir = (float) Math.cos(f1);

    float ownPosX2, ownPosZ2;
    ownPosX2 = ownPosX + ownTrueSpeed * SinOwnDir; // 计算本船一分钟后的坐标
    ownPosZ2 = ownPosZ + ownTrueSpeed * CosOwnDir;

    float targetPosX2, targetPosZ2;
    targetPosX2 = targetPosX + targetSpeed * SinTargetDir; // 计算目标一分钟后的坐标
    targetPosZ2 = targetPosZ + targetSpeed * CosTargetDir;

    // 以目标船为基准
    float crashPosX1 = targetPosX; // 本船起始位置
    float crashPosZ1 = targetPosZ;

    // The target's second point minus own ship's displacement: the relative-motion line runs from
    // the target's start through this point.
    float crashPosX2 = targetPosX2 + ownPosX - ownPosX2;// 本船基于目标船一分钟后位置
    float crashPosZ2 = targetPosZ2 + ownPosZ - ownPosZ2;

    float relativeSpeed = (float) Math.sqrt((crashPosX2 - crashPosX1)
            * (crashPosX2 - crashPosX1) + (crashPosZ2 - crashPosZ1)
            * (crashPosZ2 - crashPosZ1)); // 两只船的相对速度（单位距离/分钟）

    float[] ownGeoPoint = new float[2]; // 本船初始点
    float[] FirstGeoPoint = new float[2];// 本船基于目标船的第一个点
    float[] LastGeoPoint = new float[2]; // 本船基于目标船的下一个点

    ownGeoPoint[1] = ownPosZ;
    ownGeoPoint[0] = ownPosX;
    FirstGeoPoint[1] = crashPosZ1;
    FirstGeoPoint[0] = crashPosX1;
    LastGeoPoint[1] = crashPosZ2;
    LastGeoPoint[0] = crashPosX2;

    // The foot of the perpendicular from own ship onto that line is where the target comes closest
    // to own ship.
    float[] DisAndDir = PointToLine1(ownGeoPoint, FirstGeoPoint, LastGeoPoint,
        crashPos);

    // Distance is scaled by 60; BCPA is the direction from own ship to the foot, in radians, as
    // ComDisAndDir gives it.
    float CPA = DisAndDir[0] * 60;// 最近交遇距离
    float BCPA = DisAndDir[1];// 最近交遇时相对方位
    float t = DisAndDir[2];
    // TCPA is the distance along the relative line from the target's start to the foot, divided by
    // relative speed and multiplied by 3600; when both motions match, relativeSpeed is 0 and this
    // becomes infinite or NaN.
    float TCPA = ComDisAndDir(targetPosX, targetPosZ, crashPos[0],
        crashPos[1])[0]
        / relativeSpeed * 60 * 60;// 达到最近交遇距离所用的时间
    // t < 0 means the foot lies behind the target's start, so the approach is already past; TCPA
    // and relative speed turn negative, and drawAIStarget then draws no CPA lines.
    if (t < 0) {
      TCPA = -TCPA;
      relativeSpeed = -relativeSpeed;
    }
    float[] result = new float[6];
    result[0] = CPA;
    result[1] = TCPA;
    result[2] = BCPA;
    result[3] = crashPos[1];
    result[4] = crashPos[0];
    result[5] = relativeSpeed;
    return result;
  }

  /**
   * <B>方法名称：</B> 求定点到直线的最短距离 <BR>
   */
  private static float[] PointToLine1(float[] ownShipPos, float[] FirstPoint,
      float[] LastPoint, float[] crashPoint) {
    // Projects ownShipPos onto the line FirstPoint→LastPoint, writes the foot into the caller's
    // crashPoint, and returns {distance, direction, t}, where t is 0 at FirstPoint, 1 at LastPoint
    // and negative behind FirstPoint.
    float[] result = null;
    float[] gpPoint = new float[2]; // 垂足
    float srcPointx0 = ownShipPos[0];
    float srcPointy0 = ownShipPos[1];
    float FirstPointx1 = FirstPoint[0];
    float FirstPointy1 = FirstPoint[1];
    float LastPointx2 = LastPoint[0];
    float LastPointy2 = LastPoint[1];
    // Vertical line: the foot takes the line's x and the point's y. When both line points coincide
    // this branch runs and t becomes 0/0, NaN.
    if (LastPointx2 == FirstPointx1) {
      gpPoint[0] = FirstPointx1;
      gpPoint[1] = srcPointy0;
      crashPoint[0] = FirstPointx1;
      crashPoint[1] = srcPointy0;
      float distance = ComDisAndDir(srcPointx0, srcPointy0, gpPoint[0],
          gpPoint[1])[0];
      float direction = ComDisAndDir(srcPointx0, srcPointy0, gpPoint[0],
          gpPoint[1])[1];
      float t = (crashPoint[1] - FirstPointy1)
          / (LastPointy2 - FirstPointy1);
      result = new float[] { distance, direction, t };
    }else if (LastPointy2 == FirstPointy1) {
      gpPoint[0] = srcPointx0;
      gpPoint[1] = FirstPointy1;
      crashPoint[0] = srcPointx0;
      crashPoint[1] = FirstPointy1;
      float distance = ComDisAndDir(srcPointx0, srcPointy0, gpPoint[0],
          gpPoint[1])[0];
      float direction = ComDisAndDir(srcPointx0, srcPointy0, gpPoint[0],
          gpPoint[1])[1];
      float t = (crashPoint[0] - FirstPointx1)
          / (LastPointx2 - FirstPointx1);
      
      result = new float[] { distance, direction, t };
    } else {
      // General case, e.g. line (0,0)→(2,2) and point (2,0): k is 1, xc = 2/2 = 1, yc = 1, t =
      // 0.5, distance √2.
      float k = (LastPointy2 - FirstPointy1)
          / (LastPointx2 - FirstPointx1);
      float xc = (srcPointx0 + k * (srcPointy0 - FirstPointy1) + k * k
          * FirstPointx1)
          / (k * k + 1);
      float yc = FirstPointy1 + (xc - FirstPointx1) * k;
      float t = 0;

      if (LastPointx2 == FirstPointx1) {
        if (((yc > FirstPointy1) && (yc > LastPointy2))
            || ((yc < FirstPointy1) && (yc < LastPointy2))) {
          t = -1;
        } else {
          t = 1;
        }
      } else {
        t = (xc - FirstPointx1) / (LastPointx2 - FirstPointx1);
      }
      gpPoint[0] = xc;
      gpPoint[1] = yc;
      crashPoint[0] = xc;
      crashPoint[1] = yc;

      float distance = ComDisAndDir(srcPointx0, srcPointy0, gpPoint[0],
          gpPoint[1])[0];
      float direction = ComDisAndDir(srcPointx0, srcPointy0, gpPoint[0],
          gpPoint[1])[1];
      result = new float[] { distance, direction, t };
    }
    return result;
  }

  /**
   * Returns {Euclidean distance, direction in radians} from (x1,y1) to (x2,y2). E.g. delX 1 and
   * delY 1 give π - π/4 = 3π/4; delY 0 with delX > 0 gives atan(+∞) = π/2, so 2π - π/2 = 3π/2.
   * Coincident points give a NaN direction.
   */
  private static float[] ComDisAndDir(float x1, float y1, float x2, float y2) {
    float relativeDir = 0;
    float distance = 0;
    float delX = x2 - x1;
    float delY = y2 - y1;

    if (delY > 0) {
      relativeDir = (float) (Math.PI - Math.atan(delX / delY));
    } else {
      relativeDir = (float) ((2 * Math.PI) - Math.atan(delX / delY));
    }
    // With atan between -π/2 and π/2, the second branch can reach 5π/2, so values above 2π are
    // wrapped back by one turn.
    if (relativeDir > 2 * Math.PI) {
      relativeDir -= (float) (2 * Math.PI);
    }
    distance = (float) Math.sqrt((delX * delX) + (delY * delY));

    return new float[] { distance, relativeDir };
  }
}
