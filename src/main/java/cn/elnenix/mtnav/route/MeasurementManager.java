/*
 * Single shared instance that drives range-and-bearing measuring and route editing on the chart.
 * Callers enter a mode with startMeasure, newRoute or editRoute, move the cursor with setDstPos,
 * and add, move or remove points with saveCurrentPoint and removeLastPoint, while drawPath renders
 * the current state onto a canvas. type picks the mode (0 measure, 1 new route, 2 edit route), and
 * routeList, editIndex and isFirstEdit carry the edit state between those calls. In a mode,
 * drawPath also broadcasts the cursor's latitude, longitude, distance and bearing as a CursorInfo
 * intent; outside one, a shown route is drawn in monitor style. setContext and setMainActivity
 * must run first, since they supply stroke widths, the waypoint radius, the views and the
 * broadcast sender.
 */
package cn.elnenix.mtnav.route;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.elnenix.mtnav.MainActivity;
import cn.elnenix.mtnav.R;
import cn.elnenix.mtnav.RouteEditFragment;
import cn.elnenix.mtnav.util.Constants;
import cn.elnenix.mtnav.util.Distance;

import echart.map.base.ZMapManager;
import echart.mercator.position.ZMapPoint;
import echart.mercator.position.ZMapRect;
import echart.screen.position.ZPoint;
import echart.utils.std.ZMercator;
import echart.utils.std.ZSTDPoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 *测量管理器
 * 负责距离、方位测量，航线的编辑、管理
 * 
 */
public class MeasurementManager {
	/**
	 * Created eagerly; the private constructor keeps it the only instance, so all the state below
	 * is shared by every caller.
	 */
	public static MeasurementManager _instance = new MeasurementManager();
	private ImageView cursorImgView;
	private RelativeLayout routeEditLayout;
	private RouteEditFragment routeEditPanel;
	private FragmentActivity mainActivity;
	/**
	 * Start point and cursor point in map coordinates; startMeasure makes both the same object, so
	 * the first line drawn has zero length until setDstPos replaces dstPos.
	 */
	private ZMapPoint srcPos = new ZMapPoint(), dstPos = new ZMapPoint();
	/**
	 * True while in one of the three modes; only then does drawPath draw the edit preview, and
	 * otherwise it falls back to the monitor-style route.
	 */
	private boolean isMeasure = false;
	/**
	 * After editRoute or showRoute this is the route element's own poses list, so adds, moves and
	 * removals change that route directly; null means no route is drawn.
	 */
	private ArrayList<RoutePoint> routeList = null;

	// 测量类型，0 测量距离和方位，1 新建航线，2 编辑航线
	private int type = 0;
	/**
	 * -1 means no point is picked; setEditPoint sets it, an insert in saveCurrentPoint advances it
	 * and removeLastPoint steps it back.
	 */
	private int editIndex = -1; // 当前编辑点
	/**
	 * True right after setEditPoint picks a point, so the next save moves that point to the
	 * cursor; saveCurrentPoint clears it, and later saves insert new points after editIndex.
	 */
	private boolean isFirstEdit = false;// 是否是第一次编辑当前点

	/** 当前选择的航线 */
	public RouteElement selectedRoute = null;
	public RouteElement monitorRoute = null;

	private static Context context = null;
	// 画笔ptPaint_monitor监控点航线点 ,ptPaint_plan规划点航线点
	// linePaint_monitor监控航线，linePaint_plan规划航线
	private static Paint ptPaint_monitor = new Paint(), linePaint_monitor,
			ptPaint_plan, linePaint_plan;
	/**
	 * Stays 0 until setContext reads it from the dimension resources.
	 */
	private static int wayPoint_radius;
	public boolean isRouteManaging = true;

	// 设置画笔属性
	static {
		// The monitor pair and the plan pair differ only in colour; both line paints share one
		// dash effect of 16 px on, 8 px off with phase 1, and the point paints stroke rings only.
		ptPaint_monitor.setColor(Color.argb(255, 213, 103, 45));
		ptPaint_monitor.setStyle(Paint.Style.STROKE);
		linePaint_monitor = new Paint();
		linePaint_monitor.setColor(Color.argb(255, 213, 103, 45));
		linePaint_monitor.setAntiAlias(true);
		PathEffect effects = new DashPathEffect(new float[] { 16, 8, 16, 8 }, 1);
		linePaint_monitor.setPathEffect(effects);
		ptPaint_plan = new Paint();
		ptPaint_plan.setColor(Color.argb(255, 45, 103, 255));
		ptPaint_plan.setStyle(Paint.Style.STROKE);
		linePaint_plan = new Paint();
		linePaint_plan.setColor(Color.argb(255, 45, 103, 255));
		linePaint_plan.setAntiAlias(true);
		linePaint_plan.setPathEffect(effects);
	}

	/**
	 * Until this runs the paints keep Android's default stroke width of 0 (hairline) and rings
	 * have radius 0, so call it before any drawing.
	 */
	public static void setContext(Context mContext) {
		context = mContext;
		ptPaint_monitor.setStrokeWidth(context.getResources()
				.getDimensionPixelSize(R.dimen.stroke_width_3));
		linePaint_monitor.setStrokeWidth(context.getResources()
				.getDimensionPixelSize(R.dimen.stroke_width));
		ptPaint_plan.setStrokeWidth(context.getResources()
				.getDimensionPixelSize(R.dimen.stroke_width_3));
		linePaint_plan.setStrokeWidth(context.getResources()
				.getDimensionPixelSize(R.dimen.stroke_width));
		wayPoint_radius = context.getResources().getDimensionPixelSize(
				R.dimen.WayPoint_radius);
	}

	private MeasurementManager() {

	}

	/**
	 * The mode methods show and hide these views and drawPath sends its broadcasts through the
	 * activity, so this must be called before either.
	 */
	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
		this.cursorImgView = mainActivity.cursorImgView;
		this.routeEditPanel = mainActivity.routeEditPanel;
		this.routeEditLayout = mainActivity.routeEditLayout;
	}

	public ArrayList<RoutePoint> getRouteList() {
		return routeList;
	}

	/**
	 * cover is the rectangle tested to decide whether a point or leg is in view; only points or
	 * legs that pass it start or continue drawing.
	 */
	public void drawPath(Canvas canvas, ZMapManager mapManager, ZMapRect cover) {
		//绘制半径线（测量距离/方位）
		if (isMeasure) {
			if (type == 0) {
				// Type 0 draws a line from srcPos to the cursor with a ring at srcPos; the
				// broadcast carries the cursor's position, the distance from Distance.GetDistance
				// and the screen bearing from Angle.
				ZPoint p1 = mapManager.toScreen(srcPos);
				ZPoint p2 = mapManager.toScreen(dstPos);
				double dis = Distance.GetDistance(srcPos, dstPos);
				double angle = Angle(p2, p1);
				ZSTDPoint zp1 = ZMercator.toSTDPoint(dstPos);
				CursorInfo cursorInfo = new CursorInfo(zp1.getLatitude(),
						zp1.getLongitude(), dis,angle);
				// Sent on every drawPath call in this mode, with the message type and the
				// CursorInfo as extras.
				Intent intent=new Intent("intent.mtnav.action.CursorInfo");
				intent.putExtra("MESS_TYPE", Constants.MessageType.ROUTE_EDIT_CURSOR);
				intent.putExtra("MESSAGE", cursorInfo);
				mainActivity.sendBroadcast(intent);
				canvas.drawLine(p1.getX(), p1.getY(), p2.getX(), p2.getY(),
						linePaint_plan);
				canvas.drawCircle(p1.getX(), p1.getY(), wayPoint_radius,
						ptPaint_plan);
			} else if (type == 1) {
				ZPoint last = null;//上一个点
				RoutePoint rptlast = null;
				boolean indicator = false;//是否已开始在屏幕范围内绘制航段
				// Drawing starts at the first on-screen point, joined from its off-screen
				// predecessor. A leg that leaves the screen is drawn to its end, and drawing
				// starts again where the route comes back; rptlast ends as the last point.
				for (RoutePoint rpt : routeList) {
					if (cover.cover(rpt.getPoint())) {
						// 若前一个点处在屏幕外，则将其设置在下一个点为原点，以备绘制下一条直线
						if (!indicator) {
							indicator = true;
							// The route's first point has no predecessor, so the ring goes on the
							// point itself and its first line has zero length.
							if (rptlast == null)
								rptlast = rpt;
							last = mapManager.toScreen(rptlast.getPoint());
							canvas.drawCircle(last.getX(), last.getY(),
									wayPoint_radius, ptPaint_plan);
						}
						ZPoint zp = mapManager.toScreen(rpt.getPoint());
						canvas.drawLine(last.getX(), last.getY(), zp.getX(),
								zp.getY(), linePaint_plan);
						//绘制箭头,箭头位于线段中点
						drawAL(last.getX(), last.getY(), (last.getX() + zp
								.getX()) / 2, (last.getY() + zp.getY()) / 2,
								canvas, linePaint_plan);
						canvas.drawCircle(zp.getX(), zp.getY(), wayPoint_radius,
								ptPaint_plan);
						last = zp;
					} else {
						if (indicator) {
							ZPoint zp = mapManager.toScreen(rpt.getPoint());
							canvas.drawLine(last.getX(), last.getY(),
									zp.getX(), zp.getY(), linePaint_plan);
							//绘制箭头,箭头位于线段中点
							drawAL(last.getX(), last.getY(), (last.getX() + zp
									.getX()) / 2, (last.getY() + zp.getY()) / 2,
									canvas, linePaint_plan);
							indicator = false;
						}
					}
					rptlast = rpt;
				}
				//绘制当前测量距离航位线
				double dis = 0;
				double angle = 0;
				// Rubber-band leg from the last saved point to the cursor; with an empty route no
				// leg is drawn and the broadcast carries distance 0 and bearing 0.
				if (rptlast != null) {
					ZPoint pp1 = mapManager.toScreen(rptlast.getPoint());
					ZPoint pp2 = mapManager.toScreen(dstPos);
					dis = Distance.GetDistance(rptlast.getPoint(), dstPos);
					angle = Angle(pp2,pp1);
					canvas.drawLine(pp1.getX(), pp1.getY(), pp2
							.getX(), pp2.getY(), linePaint_plan);
					//绘制箭头，箭头位于线段中点
					drawAL(pp1.getX(), pp1.getY(), (pp1.getX()+pp2.getX())/2,
							  (pp1.getY()+pp2.getY())/2, canvas, linePaint_plan);
				}
				ZSTDPoint zp1 = ZMercator.toSTDPoint(dstPos);
				CursorInfo cursorInfo = new CursorInfo(zp1.getLatitude(),
						zp1.getLongitude(), dis,angle);
				Intent intent=new Intent("intent.mtnav.action.CursorInfo");
				intent.putExtra("MESS_TYPE", Constants.MessageType.ROUTE_EDIT_CURSOR);
				intent.putExtra("MESSAGE", cursorInfo);
				mainActivity.sendBroadcast(intent);
			} else if (type == 2) {
				ZPoint last = null;
				RoutePoint rptlast = null;
				boolean tag = false;
				// With editIndex 0 there is no earlier point, so the cursor point becomes the
				// starting rptlast and drawing counts as started; the first leg drawn then runs
				// from the cursor, and the broadcast has distance and bearing 0.
				if(editIndex == 0) {
					rptlast = new RoutePoint(dstPos);
					ZSTDPoint zp1 = ZMercator.toSTDPoint(dstPos);
					CursorInfo cursorInfo = new CursorInfo(zp1.getLatitude(),
							zp1.getLongitude(), 0, 0);
					Intent intent=new Intent("intent.mtnav.action.CursorInfo");
					intent.putExtra("MESS_TYPE", Constants.MessageType.ROUTE_EDIT_CURSOR);
					intent.putExtra("MESSAGE", cursorInfo);
					mainActivity.sendBroadcast(intent);
					last = mapManager.toScreen(rptlast.getPoint());
					tag = true;
				}
				
				for(int m=0; m<routeList.size(); m++) {
					RoutePoint rpt = routeList.get(m);
					// While a picked point is being moved, the cursor stands in for it: the leg
					// from the previous point ends at the cursor and rptlast becomes the cursor
					// point, so the next leg starts there too; for index 0 the setup above has
					// already done this.
					if(m == editIndex && isFirstEdit) {
						if(m != 0) {
							rpt = new RoutePoint(dstPos);
							ZPoint zp = mapManager.toScreen(rpt.getPoint());
							// The leg runs from the previous point, which may lie off screen.
							last = mapManager.toScreen(rptlast.getPoint());
							canvas.drawLine(last.getX(), last
									.getY(), zp.getX(), zp.getY(),
									linePaint_plan);
							double dis = Distance.GetDistance(rptlast.getPoint(), dstPos);
							double angle = Angle(zp,last);
							ZSTDPoint zp1 = ZMercator.toSTDPoint(dstPos);
							CursorInfo cursorInfo = new CursorInfo(zp1.getLatitude(),
									zp1.getLongitude(), dis,angle);
							Intent intent=new Intent("intent.mtnav.action.CursorInfo");
							intent.putExtra("MESS_TYPE", Constants.MessageType.ROUTE_EDIT_CURSOR);
							intent.putExtra("MESSAGE", cursorInfo);
							mainActivity.sendBroadcast(intent);
							last = zp;
							rptlast = rpt;
						}
					}else {
						if (cover.cover(new ZMapPoint(rpt.getPoint()))) {
							if (!tag) {
								tag = true;
								if(rptlast == null) {
									rptlast =rpt;
								}
								last = mapManager.toScreen(rptlast.getPoint());
								canvas.drawCircle(last.getX(), last.getY(),
										wayPoint_radius, ptPaint_plan);
							}
							ZPoint zp = mapManager.toScreen(rpt.getPoint());
							canvas.drawLine(last.getX(), last.getY(),
									zp.getX(), zp.getY(), linePaint_plan);
							canvas.drawCircle(zp.getX(), zp.getY(),
									wayPoint_radius, ptPaint_plan);
							last = zp;
						} else {
							if (tag) {
								ZPoint zp = mapManager.toScreen(rpt.getPoint());
								canvas.drawLine(last.getX(), last.getY(),
										zp.getX(), zp.getY(), linePaint_plan);
								// Drawing starts again where the route comes back on screen.
								tag = false;
							}
						}
						// Once isFirstEdit is false, a leg from the picked point to the cursor
						// previews where saveCurrentPoint would insert, and rptlast becomes the
						// cursor so the following leg starts there; with editIndex 2 the legs run
						// 2, cursor, 3.
						if(m == editIndex && !isFirstEdit) {
							last = mapManager.toScreen(rpt.getPoint());
							rpt = new RoutePoint(dstPos);
							ZPoint zp = mapManager.toScreen(rpt.getPoint());
							canvas.drawLine(last.getX(), last.getY(),
									zp.getX(), zp.getY(), linePaint_plan);
							last = zp;
						}
						rptlast = rpt;
					}
				}
			}
		}
		// Outside a mode the shown route is drawn leg by leg; a leg is drawn only when the
		// rectangle built from its two ends crosses cover, and the first pass pairs point 0 with
		// itself, so it only adds rings at point 0.
		if(routeList != null && !isMeasure) {
			if (routeList != null && routeList.size() != 0) {
				ZPoint last = null;
				RoutePoint rptlast = routeList.get(0);
				for (RoutePoint rpt : routeList) {
					if (cover.cross(new ZMapRect(rptlast.getPoint(), rpt
							.getPoint()))) {
						last = mapManager.toScreen(rptlast.getPoint());
						canvas.drawCircle(last.getX(), last.getY(),
								wayPoint_radius, ptPaint_monitor);
						// A second ring of fixed radius 5 px sits inside the waypoint ring at each
						// leg's start.
						canvas.drawCircle(last.getX(), last.getY(), 5,
								ptPaint_monitor);
						ZPoint zp = mapManager.toScreen(rpt.getPoint());
						canvas.drawLine(last.getX(), last.getY(), zp.getX(),
								zp.getY(), linePaint_monitor);
						// Drawn with the stroke-style point paint, so here the arrowhead is an
						// open V rather than a filled triangle.
						drawAL(last.getX(), last.getY(), (last.getX() + zp
								.getX()) / 2, (last.getY() + zp.getY()) / 2,
								canvas, ptPaint_monitor);
						canvas.drawCircle(zp.getX(), zp.getY(), wayPoint_radius,
								ptPaint_monitor);
						canvas.drawCircle(last.getX(), last.getY(), 5,
								ptPaint_monitor);
					}
					rptlast = rpt;
				}
			}
		}
	}

	/**
	 * 经过两个经纬度距离和基准正北之间的角度
	 */
	public static double Angle(ZPoint targetPt, ZPoint centerPt) {
		// atan2 of the screen offsets is 0 along +x; adding π/2 makes straight up on screen
		// (smaller y) 0 with values growing clockwise, and the shift below maps negatives into [0,
		// 360). Example: a target 10 px left gives atan2(0, -10) = π, plus π/2 = 270°; up-left
		// gives -45°, returned as 315°.
		double angle = Math.toDegrees(Math.atan2(targetPt.getY()
				- centerPt.getY(), targetPt.getX() - centerPt.getX())
				+ Math.PI / 2);
		return angle < 0 ? angle + 360 : angle;
	}

	public ZMapPoint getDstPos() {
		return dstPos;
	}

	public void setDstPos(ZMapPoint dstPos) {
		this.dstPos = dstPos;
	}

	public int getMeasureType() {
		return type;
	}

	public ZMapPoint getSrcPos() {
		return srcPos;
	}

	public void setSrcPos(ZMapPoint srcPos) {
		this.srcPos = srcPos;
	}

	/**
	 * 开始测量距离方位，在屏幕中央显示十字
	 * 
	 * @param srcPos
	 */
	public void startMeasure(ZMapPoint srcPos) {
		// Type 0 shows the cursor image but not the route edit panel.
		this.srcPos = srcPos;
		this.dstPos = srcPos;
		type = 0;
		cursorImgView.setVisibility(View.VISIBLE);
		isMeasure = true;
	}

	// 中止测量或编辑航路
	public void stopMeasure() {
		// routeList is kept, so a shown route goes on drawing in monitor style. Clearing editIndex
		// and the edit type means a chart tap no longer picks route points.
		dstPos = null;
		routeEditLayout.setVisibility(View.GONE);
		cursorImgView.setVisibility(View.GONE);
		isMeasure = false;
		editIndex = -1;
		type = 0;
	}

	/**
	 * 开始新建航线，新建航点列表 routePointList
	 */
	public void newRoute() {
		// A fresh list tied to no route element until saveNewRoute stores it in selectedRoute.
		routeList = new ArrayList<RoutePoint>();
		type = 1;
		cursorImgView.setVisibility(View.VISIBLE);
		routeEditLayout.setVisibility(View.VISIBLE);
		isMeasure = true;
	}

	public void editRoute() {
		// Needs selectedRoute set first, as showRoute does.
		routeList = selectedRoute.poses;
		type = 2;
		cursorImgView.setVisibility(View.VISIBLE);
		routeEditLayout.setVisibility(View.VISIBLE);
		isMeasure = true;
	}

	/**
	 * 选取屏幕上距点击位置最近（60像素以内）的航点作为当前编辑点
	 * 
	 * @param mapManager
	 * @param pos
	 */
	public void setEditPoint(ZMapManager mapManager, PointF pos) {
		// Starts at the 60 px limit, so only a closer point can win, and each closer point
		// replaces the choice, ending with the nearest. If none is within 60 px, editIndex and
		// isFirstEdit keep their earlier values. Example: points 50 px and 20 px from the tap pick
		// the second.
		double dis = 60;
		int i = 0;
		for (RoutePoint rpt : routeList) {
			ZPoint tempZp = mapManager.toScreen(rpt.getPoint());
			PointF tempPf = new PointF(tempZp.getX(), tempZp.getY());
			double newdis = Math.sqrt((tempPf.x - pos.x)
					* (tempPf.x - pos.x)
					+ (tempPf.y - pos.y)
					* (tempPf.y - pos.y));
			if (newdis < dis) {
				dis = newdis;
				editIndex = i;
				isFirstEdit = true;
			}
			i++;
		}
	}

	/**
	 * 点击保存按钮触发，新建航线时追加当前点；编辑航线时修改当前编辑点或在其后插入新点
	 */
	public void saveCurrentPoint() {
		// Type 1 appends at the end; type 2 acts only once a point is picked, either moving it to
		// dstPos or inserting after it.
		RoutePoint apot = new RoutePoint(dstPos);
		if (type == 1)
			routeList.add(apot);
		else if (type == 2 && editIndex > -1) {
			if (isFirstEdit) {
				RoutePoint edit = routeList.get(editIndex);
				edit.setPoint(dstPos);
			} else {
				// Example: with editIndex 2 the new point goes in at index 3 and editIndex becomes
				// 3, so repeated saves build a chain after the picked point.
				routeList.add(++editIndex, apot);
			}
			isFirstEdit = false;
		}
	}

	/**
	 * 删除当前点
	 */
	public void removeLastPoint() {
		// In type 1 the newest point is removed; in type 2 the picked point is removed and
		// editIndex steps back to its predecessor, so index 0 cannot be removed here. Example:
		// editIndex 3 removes point 3 and leaves editIndex 2.
		if (routeList.size() > 0) {
			if (type == 1)
				routeList.remove(routeList.size() - 1);
			else if (type == 2 && editIndex > 0) {
				routeList.remove((editIndex--));
			}
		}
	}

	/**
	 * 保存航线 , 添加航线数据并关闭航线
	 */
	public void saveNewRoute() {
		// Routes of fewer than two points are not stored, and the mode ends either way. The
		// element given to RoutesParser is selectedRoute itself, its poses replaced by routeList.
		if (routeList.size() > 1) {
			RouteElement newElement = new RouteElement();
			newElement = selectedRoute;
			newElement.poses = routeList;
			RoutesParser._instance.addRouteElement(newElement);
		}
		stopMeasure();
	}

	/**
	 * 显示航线，若航线点已经获取，直接显示，若航线点没有读取，首先获取航点信息 在绘制
	 * 
	 * @param item
	 */
	public void showRoute(RouteElement item) {
		// Points are loaded only when the route has none: each line of its file under
		// CHART_SAVE_PATH plus "route/" becomes one RoutePoint. On an IOException the trace is
		// printed and the route is shown with whatever lines were read.
		if (item.poses == null || item.poses.size() <= 0) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(
						new File(Constants.CHART_SAVE_PATH + "route/"
								+ item.fileName)));

				String aline;
				while ((aline = reader.readLine()) != null) {
					item.poses.add(new RoutePoint(aline));
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// stopMeasure then ends any mode, so the route draws in monitor style.
		routeList = item.poses;
		selectedRoute = item;
		stopMeasure();
	}

	/**
	 * 航点显示为null,编辑线段停止绘制
	 */
	public void hideRoute() {
		// With routeList null and no mode active, drawPath draws nothing.
		routeList = null;
		stopMeasure();
	}

	/**
	 * 隐藏航线，若隐藏航线为当前显示航线，停止当前测量航线绘制
	 * 
	 * @param item
	 */
	public void hideRoute(RouteElement item) {
		// Compared by reference; an edit of that route in progress stops with it, and a
		// monitored route is monitored no more.
		if (monitorRoute == item) monitorRoute = null;
		if (selectedRoute == item) {
			selectedRoute = null;
			routeList = null;
			if (isMeasure) stopMeasure();
		}
	}

	/**
	 * 画电子圆规
	 */
	public void drawERBL(Canvas canvas, ZMapManager mapManager, ZMapRect cover) {
		// Drawn only when srcPos converts to a longitude other than -179 and a latitude other than
		// 89. The ring around srcPos takes the on-screen length of the srcPos-to-cursor line as
		// its radius, so it passes through the cursor; the broadcast is tagged ERBL_CURSOR.
		ZSTDPoint zp0 = ZMercator.toSTDPoint(srcPos);
		if(zp0.getLongitude() != -179 && zp0.getLatitude() != 89) {
			ZPoint p1 = mapManager.toScreen(srcPos);
			ZPoint p2 = mapManager.toScreen(dstPos);
			double dis = Distance.GetDistance(srcPos, dstPos);
			double angle = Angle(p2, p1);
			ZSTDPoint zp1 = ZMercator.toSTDPoint(dstPos);
			CursorInfo cursorInfo = new CursorInfo(zp1.getLatitude(),
					zp1.getLongitude(), dis,angle);
			Intent intent=new Intent("intent.mtnav.action.CursorInfo");
			intent.putExtra("MESS_TYPE", Constants.MessageType.ERBL_CURSOR);
			intent.putExtra("MESSAGE", cursorInfo);
			mainActivity.sendBroadcast(intent);
			PointF tempPf1 = new PointF(p1.getX(), p1.getY());
			PointF tempPf2 = new PointF(p2.getX(), p2.getY());
			double screenDis = Math.sqrt((tempPf1.x - tempPf2.x)
					* (tempPf1.x - tempPf2.x)
					+ (tempPf1.y - tempPf2.y)
					* (tempPf1.y - tempPf2.y));
			canvas.drawLine(p1.getX(), p1.getY(), p2.getX(), p2.getY(),linePaint_monitor);
			canvas.drawCircle(p1.getX(), p1.getY(),
					(int)screenDis, ptPaint_monitor);
		}
	}

	/**
	 * 根据起点和终点坐标，画箭头。
	 */
	private void drawAL(int sx, int sy, int ex, int ey, Canvas myCanvas,
			Paint myPaint) {
		// Both coordinates are ints, so this returns without drawing whenever sx equals ex.
		if (Math.abs(sx - ex) < 0.1)
			return;
		double H = 40; // 箭头高度
		double L = 14; // 底边的一半
		int x3 = 0;
		int y3 = 0;
		int x4 = 0;
		int y4 = 0;
		// With H 40 and L 14, each wing turns atan(14/40), about 0.337 rad or 19.3°, off the line
		// and is sqrt(1796), about 42.4 px, long.
		double awrad = Math.atan(L / H); // 箭头角度
		double arraow_len = Math.sqrt(L * L + H * H); // 箭头的长度

		// The segment's direction is turned by plus and minus awrad and scaled to that length;
		// subtracting each from the end point puts the wing tips behind the tip. Example: a
		// segment along +x ending at (100, 50) gives wings at (60, 36) and (60, 64).
		double[] arrXY_1 = rotateVec(ex - sx, ey - sy, awrad, true, arraow_len);
		double[] arrXY_2 = rotateVec(ex - sx, ey - sy, -awrad, true, arraow_len);
		double x_3 = ex - arrXY_1[0]; // (x3,y3)是第一端点
		double y_3 = ey - arrXY_1[1];
		double x_4 = ex - arrXY_2[0]; // (x4,y4)是第二端点
		double y_4 = ey - arrXY_2[1];

		Double X3 = new Double(x_3);
		x3 = X3.intValue();
		Double Y3 = new Double(y_3);
		y3 = Y3.intValue();
		Double X4 = new Double(x_4);
		x4 = X4.intValue();
		Double Y4 = new Double(y_4);
		y4 = Y4.intValue();

		// The path runs wing, tip, wing without closing: a stroke paint draws an open V, and a
		// fill paint, as the plan line paint keeps Paint's default FILL style, fills the triangle.
		Path triangle = new Path();
		triangle.moveTo(x3, y3);
		triangle.lineTo(ex, ey);
		triangle.lineTo(x4, y4);

		myCanvas.drawPath(triangle, myPaint);
	}

	// 计算
	public double[] rotateVec(int px, int py, double ang, boolean isChLen,
			double newLen) {

		double mathstr[] = new double[2];
		// 矢量旋转函数，参数含义分别是x分量、y分量、旋转角、是否改变长度、新长度
		double vx = px * Math.cos(ang) - py * Math.sin(ang);
		double vy = px * Math.sin(ang) + py * Math.cos(ang);
		if (isChLen) {
			double d = Math.sqrt(vx * vx + vy * vy);
			vx = vx / d * newLen;
			vy = vy / d * newLen;
			mathstr[0] = vx;
			mathstr[1] = vy;
		}
		return mathstr;
	}
}
