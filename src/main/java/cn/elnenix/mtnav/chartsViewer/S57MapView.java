/*
 * Displays electronic charts on a SurfaceView through two bitmap buffers. buildPaintedImage picks
 * the charts that cover the view and paints them, with buoys and markers, into the back bitmap,
 * then flips imgIndex so draw shows it. A thread started in surfaceCreated calls draw about every
 * 100 ms. draw rebuilds the image when buildImageNeeded is set, adds vessel, route, marker and
 * ERBL overlays according to the mode flags, and applies the touch matrix. Touch moves and pinches
 * change only that matrix until ACTION_UP commits them to mapManager and repaintChart requests a
 * rebuild. Chart parsers live in two eight-slot arrays, parsers for the charts in view and
 * parserCache for recent ones, so changeShowList can reuse a chart instead of loading it again.
 */
package cn.elnenix.mtnav.chartsViewer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elnenix.chart.maps.position.Position;
import cn.elnenix.mtnav.MainActivity;
import cn.elnenix.mtnav.R;
import cn.elnenix.mtnav.S52Library.S52Font.S52ColorManager;
import cn.elnenix.mtnav.S52Library.S52MarinerParam;
import cn.elnenix.mtnav.S52Library.drawsy.S52DrawManager;
import cn.elnenix.mtnav.aisService.VesselManager;
import cn.elnenix.mtnav.buoy.BuoyMessageActivity;
import cn.elnenix.mtnav.chartsViewer.S57objects.FeatureIndex;
import cn.elnenix.mtnav.chartsViewer.S57objects.S57ChartFeature;
import cn.elnenix.mtnav.chartsViewer.S57objects.ZMapBoxLine;
import cn.elnenix.mtnav.chartsViewer.S57objects.index.ChartResult;
import cn.elnenix.mtnav.chartsViewer.files.I_ChartExplorer;
import cn.elnenix.mtnav.chartsViewer.files.MapDirectoryExplorer;
import cn.elnenix.mtnav.chartsViewer.files.MpcParser;
import cn.elnenix.mtnav.route.MeasurementManager;
import cn.elnenix.mtnav.service.MtouService;
import cn.elnenix.mtnav.service.pojo.BuoyInfo;
import cn.elnenix.mtnav.service.pojo.Hdtg;
import cn.elnenix.mtnav.util.Constants;
import cn.elnenix.mtnav.util.Distance;
import cn.elnenix.mtnav.webService.NavService;

import echart.map.base.MatrixTransform;
import echart.map.base.ZMapManager;
import echart.map.base.ZMapScale;
import echart.mercator.position.ZMapPoint;
import echart.mercator.position.ZMapRect;
import echart.screen.position.ZPoint;
import echart.utils.std.ZMercator;
import echart.utils.std.ZSTDPoint;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements Runnable so this same object is the body of the drawing thread, while the
 * SurfaceHolder.Callback events start that thread and stop it.
 */
public class S57MapView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {
	// =======================================================
	// Log
	private static final String TAG = "MPC.S57MapView";
	// =======================================================
	// Message
	private static final long serialVersionUID = 1L;
	/**
	 * Message codes for RePaintHandler, handled on the thread whose looper the handler was created
	 * on in Create.
	 */
	private static final int UPDATE_UI = 1;
	private static final int UPDATE_PROGRESS_UI = 2;
	private static final int CLOSE_PROGRESS_UI = 3;
	private static final int GPS_LOCATION = 4;
	private static final int DELAY_LOAD_DATA = 5;
	private static final int REPAINT_CHART = 6;
	private static final int HIDE_SPLASH = 7;
	private static final int ALARM_VOICE = 11;
	private static final int PORT_SHIP_QUERY = 12;
	private static final int SCALE_UPDATE = 13;
	public static final int LONGPRESS_SEARCH_ATTRS = 21;
	public static final int LONGPRESS_SEARCH_SHIP = 22;
	public static final int LONGPRESS_NEW_ROUTE = 23;
	/**
	 * Pixel distance a finger must move from its down point before the touch counts as a pan; it
	 * also cancels the pending long press.
	 */
	private static final int TOUCH_SLOP = 20;

	// =======================================================
	private static boolean painting = false;

	// =======================================================
	private Paint paint;
	/**
	 * sfh is this view's holder, locked and posted by draw. th is the drawing thread, and himi
	 * keeps its loop alive between surfaceCreated and surfaceDestroyed.
	 */
	private SurfaceHolder sfh;
	private Thread th;
	private boolean himi = false;
    private Canvas canvas;

	/**
	 * mapManager converts between map and screen coordinates and holds origin, scale and
	 * direction; buildPaintedImage, the touch handler and every goOnMap variant read or change it.
	 */
	protected ZMapManager mapManager;
	protected ZMapPoint lastMousePosition;
	protected Point mousePointer;
	Position viewPosition;
	private Paint worldPaint;

	/**
	 * Registers this view for surface callbacks so the drawing thread follows the surface
	 * lifecycle, and makes it long-clickable so the delayed long-press runnable can call
	 * performLongClick.
	 */
	public S57MapView(Context context) {
		super(context);
		this.sfh = this.getHolder();
		sfh.addCallback(this);

		paint = new Paint();
		paint.setAntiAlias(true);

        setLongClickable(true);
		Log.e("lzChartPad", "MainViewAnimation");
	}

	/**
	 * Layout constructor; sets up the same holder callback, paint and long-click state as the
	 * one-argument constructor.
	 */
	public S57MapView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.sfh = this.getHolder();
		sfh.addCallback(this);
		paint = new Paint();
		paint.setAntiAlias(true);
        setLongClickable(true);
	}

    /**
     * When set, a tap places the ERBL start marker, a drag moves its end point, and draw overlays
     * the markers and the ERBL figure on every frame.
     */
    public boolean isERBL = false;

    public boolean isERBL() {
        return isERBL;
    }

    public void setERBL(boolean isERBL) {
        this.isERBL = isERBL;
    }

    public ZMapManager getMapManager() {
        return mapManager;
    }

    public void setMapManager(ZMapManager mapManager) {
        this.mapManager = mapManager;
    }

    public boolean getReDrawShips() {
		return reDrawShips;
	}

	public void setReDrawShips(boolean isRedraw) {
		this.reDrawShips = isRedraw;
	}

	/**
	 * infoflag flips on each progress message so the loading text alternates its trailing dots;
	 * reDrawShips turns on the per-frame vessel overlay in draw.
	 */
	private boolean infoflag = true;
	private boolean reDrawShips = false;
	private MainActivity activity;
	private TextView scaleView;

	private RePaintHandler repaintHandler;
	private ProgressDialog m_pDialog;
	private int xPos = 0; // 网格移动参考点x值
	private int yPos = 0; // 网格移动参考点y值
	/**
	 * 海图解析对象
	 */
	private MpcParser[] parsers = new MpcParser[] { null, null, null, null,
			null, null, null, null };
	/**
	 * 海图解析缓存对象
	 */
	private MpcParser[] parserCache = new MpcParser[] { null, null, null, null,
			null, null, null, null };

    /**
     * Reads the NODTA colour again, so later background fills pick up a colour change made through
     * S52ColorManager.
     */
    public void updateBgColor() {
        bgColor = S52ColorManager.byAcronym("NODTA", 255);
    }

    /**
     * Background fill for both the surface and each built image, taken as the fully opaque NODTA
     * colour.
     */
    private int bgColor = S52ColorManager.byAcronym("NODTA", 255);
    public boolean displaySubMapRegions = true;
    private Paint txtPaint;
    public int xDown;
    public int yDown;
    private Date lastDate = new Date();
    /**
     * Front and back buffers: paintedImage[imgIndex] is the image draw shows, and
     * paintedImage[(imgIndex + 1) % 2] is the one buildPaintedImage writes. buildImageNeeded asks
     * the drawing loop to rebuild.
     */
    private Bitmap paintedImage[] = new Bitmap[] { null, null };
    private int imgIndex = 0;
    private boolean buildImageNeeded = true;

    /**
     * Scale denominator of the last built image, set to mapManager.getScale() times 100; the zoom
     * limits, the layer thresholds and the scale label all read it.
     */
    private int realScale = 2000;

    /**
     * Each new surface starts a new drawing thread; surfaceDestroyed clears himi so the loop of
     * the old thread ends.
     */
    @Override
	public void surfaceCreated(SurfaceHolder holder) {
		himi = true;
		th = new Thread(this,"MAIN_CHART_DRAW_THREAD");
		th.start();

	}

	/**
	 * draw and buildPaintedImage rely on activity, mapManager and repaintHandler, which are all
	 * set here. The handler is bound to the calling thread's looper, so every message it handles,
	 * including the scale label change, runs on that thread.
	 */
	public void Create(Activity activity, TextView scaleView) {
		this.scaleView = scaleView;
		// activity must be a MainActivity, or this cast throws ClassCastException.
		this.activity = (MainActivity) activity;

		repaintHandler = new RePaintHandler();

		mapScaleBar = new MapScaleBar(this);
		mapScaleBar.setShowMapScaleBar(true);
		txtPaint = new Paint();
		txtPaint.setTextSize(Constants.FontSize_20);
		txtPaint.setAntiAlias(true);
		txtPaint.setTypeface(Typeface.SANS_SERIF);

		setKeepScreenOn(true);

		// The handler only runs once the calling thread returns to its looper, so loading of the
		// overview chart starts after Create has finished, when mapManager already exists.
		Message msg2 = repaintHandler.obtainMessage(DELAY_LOAD_DATA);
		repaintHandler.sendMessage(msg2);

        // Posted on ACTION_DOWN after the system long-press timeout. It is removed when the finger
        // moves past TOUCH_SLOP, when the finger lifts, or when a second finger starts a pinch.
        this.mLongPressRunnable = new Runnable() {
            public void run() {
                performLongClick();
            }
        };
		mapManager = new ZMapManager();
		S52DrawManager.init();

		xDown = 0;
		yDown = 0;
		// Until the first rebuild, realScale keeps its field value of 2000; the first
		// buildPaintedImage replaces it with getScale() times 100.
		this.mapManager.setMapOrgin(ZMercator.toMapPoint(121.60, 31.50));
		this.mapManager.setScale(2000.0);
        // Needs activity, assigned above, to reach the drawable resources.
        initAlarmBitmap();
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		// Only clears the flag; the loop checks it before each frame, so the frame in progress
		// still finishes and the thread then ends.
		himi = false;
	}

    /**
     * Shows one frame. It first rebuilds the chart image when one is pending, then composes the
     * front image with the mode overlays onto the locked surface canvas, then posts that canvas.
     */
    public void draw() {
        try {
            // The rebuild is skipped in ship auto state 1, where repaintChart builds synchronously
            // instead, and while another build is still running.
            if (buildImageNeeded && activity.getShipAutoState() != 1 && !painting)
                buildPaintedImage();

            canvas = sfh.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(bgColor);
                // Until the first build finishes there is no front image, and the frame shows only
                // the background colour.
                if (paintedImage[imgIndex] != null) {
                    Bitmap bufferImage = Bitmap
                            .createBitmap(paintedImage[imgIndex]);

                    Canvas bufferCanvas = new Canvas(bufferImage);
                    // In ship auto state 0, vessels and the route are drawn here on every frame;
                    // in other states buildPaintedImage draws them into the image itself.
                    if (reDrawShips && (activity.getShipAutoState() == 0)) {
                        VesselManager.drawVessels(bufferCanvas, mapManager, visibleSector, isRouteMonitoring);
                    }
                    if ((activity.getShipAutoState() == 0)
                            && (isRouteMonitoring||isRouteManagering)) {
                        MeasurementManager._instance.drawPath(bufferCanvas, mapManager,
                                visibleSector);
                    }
                    if (isPositionSearching) {
                        MarkerManager.drawMarkers(bufferCanvas, mapManager, visibleSector);
                    }
                    if (isERBL) {
                        MarkerManager.drawMarkers(bufferCanvas, mapManager, visibleSector);
                        MeasurementManager._instance.drawERBL(bufferCanvas, mapManager, visibleSector);
                    }
                    // matrix carries the pan or pinch of the current gesture that is not yet
                    // committed, so the image follows the finger until ACTION_UP commits the
                    // gesture to mapManager and the rebuild resets matrix.
                    canvas.drawBitmap(bufferImage, matrix, paint);
                    canvas.setMatrix(matrix);
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
            Log.v("lzChartPad", "draw is Error!");
        } finally {
            // Only a canvas that was actually locked is posted; canvas is null when lockCanvas
            // failed. An exception from posting is logged so the loop keeps running.
            try {
                if (canvas != null) {
                    sfh.unlockCanvasAndPost(canvas);
                }
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
    }

    public boolean isRouteManagering() {
        return isRouteManagering;
    }

    public void setRouteManagering(boolean isRouteManagering) {
        this.isRouteManagering = isRouteManagering;
    }

    public boolean isRouteMonitoring() {
        return isRouteMonitoring;
    }

    public void setRouteMonitoring(boolean isRouteMonitoring) {
        this.isRouteMonitoring = isRouteMonitoring;
    }

    /**
     * Mode flags that draw, buildPaintedImage and the tap handler read to choose overlays and tap
     * actions.
     */
    public boolean isPositionSearching = false;
    public boolean isRouteManagering = false;
    public boolean isRouteMonitoring = false;

    @Override
    public void run() {
		// About ten frames a second. Any exception, including an interrupted sleep, is swallowed,
		// and the loop goes on while himi holds.
		while (himi) {
			try {
				draw();
				Thread.sleep(100);
			} catch (Exception e) {
				
			}
		}
	}

    // ===================绘制海图 开始=================================

    private synchronized void buildPaintedImage() {
        // Synchronized, so the drawing thread and repaintChart callers never build at the same
        // time. Without a measured size it returns before clearing buildImageNeeded, so the loop
        // tries again on the next frame. The flag is cleared before building, so a repaintChart
        // that arrives mid-build sets it again and causes one more build.
        if (this.getWidth() <= 0 || this.getHeight() <= 0)
            return;
        buildImageNeeded = false;
        painting = true;
        try {

        // Recycles only the back buffer, from the build before last; the front image that draw
        // shows is left alone.
        if (paintedImage[(imgIndex + 1) % 2] != null) {
            paintedImage[(imgIndex + 1) % 2].recycle();
        }
        paintedImage[(imgIndex + 1) % 2] = Bitmap.createBitmap(this.getWidth(),
                this.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas drawCanvas = new Canvas(paintedImage[(imgIndex + 1) % 2]);
        mapManager.drawMyself(this.getWidth(), this.getHeight());

        visibleSector = mapManager.getViewSector();
        // When the chart is rotated by more than 0.1, the sector grows to a square with the same
        // centre whose side is the diagonal plus one, so features in the rotated corners are still
        // queried. Example: a 300 by 400 sector gives wh 501 and halfwh 250.
        if (Math.abs(mapManager.getMapScale().getDirection()) > 0.1) {
            double yOffset = visibleSector.getH();
            double xOffset = visibleSector.getW();
            int wh = (int) Math.sqrt(yOffset * yOffset + xOffset
                    * xOffset);
            wh++;
            int halfwh = wh >> 1;
            ZMapPoint cenv = visibleSector.getCenter();
            visibleSector.setValue(cenv.getX() - halfwh, cenv.getY()
                    - halfwh, wh, wh);
        }

        drawCanvas.drawColor(bgColor);
        int bgWidth = this.getWidth();
        int bgHeight = this.getHeight();

        // Placeholder text is laid out on a grid every 400 pixels from 20; chart layers painted
        // afterwards cover it where data exists. A 1000-pixel-wide view gets columns at 20, 420
        // and 820.
        for (int i = 20; i < bgWidth; i += 400) {
        	for (int j = 20; j < bgHeight; j += 400) {
        		drawCanvas.drawText("NO ENC DATA", i, j + 80, txtPaint);
        	}
        }

        // lastMatrix records the transform this image is built with; boxLine gets the full screen
        // rectangle.
        lastMatrix = new MatrixTransform(mapManager.getMapScale());
        boxLine.updateRect(new ZMapRect(0, 0, this.getWidth(), this.getHeight()));

        // setScale callers pass scale / 100 in integer division, so when getScale returns the
        // value last set, realScale is the requested denominator rounded down to a multiple of
        // 100: 4050 becomes 40, then 4000.
        realScale = mapManager.getScale() * 100;
        long m = System.currentTimeMillis();
        // parsers is refreshed for the new scale and sector before any chart is painted.
        changeShowList(realScale);// 改变当前海图显示顺序
        m = System.currentTimeMillis();
        // The overview chart is drawn only at denominators above 10000, and only after its
        // background load has set chartReady.
        if (realScale > 10000 && zongtu.chartReady && zongtu.cover.cross(visibleSector)) {// 绘制纵图
            this.paintChart(zongtu, drawCanvas, realScale);
        }
        // Parsers are painted in array order, skipping the overview dataset name and any chart
        // that is not ready or lies outside the sector; a chart painted later covers earlier ones
        // where they overlap.
        for (int i = 0; i < parsers.length; i++) {// 绘制海图
            if (parsers[i] != null
                    && !parsers[i].datasetName.equals("CCJSX0ZT.000") && parsers[i].chartReady
                   && parsers[i].cover.cross(visibleSector) )
               {
            		paintChart(parsers[i], drawCanvas, realScale);
			}
		}
        // Buoys appear only below 15000, and the water and navigation markers only below 100000.
        if (realScale < 15000) {
            this.drawNetBuoy(drawCanvas);// 绘制浮标
        }

        if (realScale < 100000) {
            NavService.drawWaterMarkers(drawCanvas, mapManager, visibleSector);
            NavService.drawNavMarkers(drawCanvas, mapManager, visibleSector, this.realScale);
        }
        // In states other than 0, draw skips its per-frame overlays, so the route and the vessels
        // are drawn into the image here.
        if (activity.getShipAutoState() != 0) {
            if ((isRouteMonitoring||isRouteManagering)) {
                MeasurementManager._instance.drawPath(drawCanvas, mapManager,
                        visibleSector);
            }
            VesselManager.drawVessels(drawCanvas, mapManager, visibleSector, isRouteMonitoring);
        }

        if (S52MarinerParam.IS_DISPLAY_BOUNDARY) {
            paintChartSector(drawCanvas, realScale, visibleSector);
        }
        // The new image already includes the committed gesture, so the touch transform starts
        // again from identity.
        matrix = new Matrix();
        imgIndex = (imgIndex + 1) % 2;
        // The label is updated through the handler because scaleView belongs to the thread that
        // ran Create.
        Message msg = repaintHandler.obtainMessage(SCALE_UPDATE);
        repaintHandler.sendMessage(msg);
        } finally {
            // A build that throws must not leave painting set, or no later build would run.
            painting = false;
        }
    }

    /**
     * Marks the image stale for the drawing loop. In ship auto states other than 0 it also builds
     * right away on the caller's thread, which covers state 1, where draw never builds.
     */
    public void repaintChart() {
        buildImageNeeded = true;
        if (S52MarinerParam.IS_NEED_UPDATE_INST) {
            S52MarinerParam.IS_NEED_UPDATE_INST = false;
            // A safety depth or contour changed: every loaded feature looks its instructions up again.
            for (MpcParser[] list : new MpcParser[][] { parsers, parserCache, { zongtu } })
                for (MpcParser p : list)
                    if (p != null && p.chartFeatures != null)
                        for (S57ChartFeature f : p.chartFeatures)
                            if (f != null)
                                f.initInst = null;
        }

        if (activity.getShipAutoState() != 0) {
            buildPaintedImage();
        }
	}
	/**
	 * Only marks the image stale; the drawing loop rebuilds on a later frame when the state allows
	 * it.
	 */
	public void postRepaintChart(){
		buildImageNeeded = true;
	}
	/**
	 * Blocks the calling thread for 200 ms, then asks the handler to run repaintChart on its own
	 * thread.
	 */
	public void repaintChartLater(){
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Message msg = repaintHandler.obtainMessage(UPDATE_UI);
		repaintHandler.sendMessage(msg);
	}

	public ZMapScale getProjection() {
		return mapManager.getMapScale();
	}

	/*** 绘制各海图轮廓和简要信息 */
	private void paintChartSector(Canvas canvas, int realScale, ZMapRect sector) {
		// Draws a red outline for each chart in the directory list that crosses the visible
		// sector. An outline wider than 100 pixels is labelled with the first eight characters of
		// the chart's name, so such a name needs at least eight characters for the substring call.
		Paint covPaint = new Paint();
		covPaint.setStyle(Paint.Style.STROKE);
		covPaint.setColor(Color.RED);
		Paint txtPaint = new Paint();
		txtPaint.setColor(Color.BLACK);
		txtPaint.setStrokeWidth(2);
		txtPaint.setTextSize(Constants.FontSize_20);
		for (I_ChartExplorer.MapFileListElement e : MapDirectoryExplorer.getListOfMap()) {
			if (visibleSector.cross(e.sector)) {
				ZPoint p1 = mapManager.toScreen(e.sector.getCornerWestNorth());
				ZPoint p2 = mapManager.toScreen(e.sector.getCornerEastSouth());
				RectF cover = new RectF((float) p1.getX(), (float) p1.getY(),
						(float) p2.getX(), (float) p2.getY());
				canvas.drawRect(cover, covPaint);
				if (cover.right - cover.left > 100) {
					canvas.drawText(e.mapName.substring(0, 8), cover.left + 2,
							cover.top + 40, txtPaint);
				}
			}
		}
	}

	/*** 绘制电子海图 */
	private void paintChart(MpcParser iChartParser, Canvas tcanvas,int realScale) {
		// Paints the query result in ascending layer order across all feature lists at once. Each
		// list is walked from its own cursor, cursors[i]. One pass of the while loop paints, in
		// every list, the run of features whose layer equals minLayer, and stops each list at its
		// first feature with a different layer. The smallest layer met that way becomes the next
		// minLayer. Example: lists with layers [0,0,3] and [1,3] paint both 0s, then the 1, then
		// both 3s.
		int minLayer = 0;
		// queryData returns one feature list per group. The merge below paints in true layer order
		// only when each list is in ascending layer order, because a list stops at its first
		// feature whose layer differs from minLayer.
		ChartResult cresult = iChartParser.queryData(visibleSector);
		// cursors[i] is the index of the first feature in list i not yet painted. It starts at 0
		// for every list.
		int[] cursors = new int[cresult.data.size()];
		// flag stays true while any list still has features past its cursor, so a final pass that
		// finds none ends the loop.
		boolean flag = true;
		while (flag) {
			int nextLayer = 150;
			flag = false;
			for (int i = 0; i < cursors.length; i++) {
				List<S57ChartFeature> features = cresult.data.get(i);
				for (int j = cursors[i]; j < features.size(); j++) {
					flag = true;
					if (minLayer == features.get(j).objCata.layer) {
						features.get(j).paint(tcanvas, visibleSector,realScale);
						cursors[i] = j + 1;
					} else {
						cursors[i] = j;
						if (nextLayer > features.get(j).objCata.layer) {
							nextLayer = features.get(j).objCata.layer;
						}
						break;
					}
				}
			}
			minLayer = nextLayer;
		}
	}

    /*** 改变缓存经纬点生成显示Map表数据 */
    private void changeShowList(int scale) {
        // The current parsers go into the cache first, so charts that leave the view can be reused
        // without loading them again when they return.
        this.storeCacheParsers();// 存储历史数据
        // parsers is rebuilt from scratch. If no chart covers the sector at this scale it stays
        // all null, and only the placeholder background and the overview chart can show.
        for (int i = 0; i < parsers.length; i++)
            parsers[i] = null;
        Vector<I_ChartExplorer.MapFileListElement> vector = MapDirectoryExplorer
                .getIncludingMaps(scale, this.visibleSector);// 获得覆盖当前经纬坐标图集表数据
        // Each element is inserted at index 0, so parsers ends up in reverse list order before
        // sortShowList runs; beyond eight elements, the earliest ones are pushed off the end.
        if (vector.size() > 0) {
			Iterator<I_ChartExplorer.MapFileListElement> iterator = vector.iterator();
			while (iterator.hasNext()) {
                I_ChartExplorer.MapFileListElement mapFileListElement = iterator.next();
                try {
                    if (mapFileListElement != null) {
                        changeElementPosition(mapFileListElement.mapName);
                        System.out.println(mapFileListElement.mapName);
                    } else {
                        System.out.println("航道图目录为空");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            sortShowList();
        }
    }

    /*** 将当前显示的海图解析数据存入缓存*/
    private void storeCacheParsers() {
        // Keeps parserCache most recent first: each parser not yet cached shifts the cache one
        // slot right, dropping the last slot, and takes slot 0. A parser with a null datasetName
        // is never cached.
        for (int i = 0; i < parsers.length; i++) {
            if (parsers[i] != null && parsers[i].datasetName != null) {
                if (indexInCache(parsers[i].datasetName) == -1) {
                    for (int j = (parserCache.length - 1); j > 0; j--) {
                        parserCache[j] = parserCache[j - 1];
                    }
                    parserCache[0] = parsers[i];
                }
            }
        }
    }

	/**
	 * Returns the first slot whose datasetName contains name as a substring, or -1; a cached
	 * dataset whose name merely includes name also counts as a match.
	 */
	private int indexInCache(String name) {
		for (int i = 0; i < parserCache.length; i++) {
			if (parserCache[i] != null && parserCache[i].datasetName != null
					&& parserCache[i].datasetName.indexOf(name) != -1) {
				return i;
			}
		}
		return -1;
	}

    /** 显示地图顺序,图的高低顺序显示***/
	private void sortShowList() {
		// Swaps neighbouring non-null parsers so that one with a larger scale field moves ahead of
		// one with a smaller scale; a null slot blocks swaps across it.
		for (int i = 0; i < parsers.length - 1; i++) {
			for (int j = i; j < parsers.length - 1; j++) {
				if (parsers[j] != null && parsers[j + 1] != null) {
					if (parsers[j].scale < parsers[j + 1].scale) {
						MpcParser temp = parsers[j];
						parsers[j] = parsers[j + 1];
						parsers[j + 1] = temp;
					}
				}
			}
		}
	}

	/** 初始化显示Map表数据 */
	private void changeElementPosition(String name) {
		// Reuses a cached parser that matches name by substring, or else loads the chart with
		// loadFromSenc. Either way the parser goes to parsers[0] and the others shift right,
		// dropping the last slot. A load that throws inserts nothing. A reused parser is the same
		// object in both arrays.
		int i = 0;
		for (i = 0; i < parserCache.length; i++) {
			if (parserCache[i] != null && parserCache[i].datasetName != null
					&& parserCache[i].datasetName.indexOf(name) != -1) {
				break;
			}
		}
		// The loop leaves i equal to the cache length only when no slot matched.
		if (i != parserCache.length) {
			for (int j = (parsers.length - 1); j > 0; j--)
				parsers[j] = parsers[j - 1];
			parsers[0] = parserCache[i];
		} else {
			try {
				MpcParser iparser = new MpcParser();
				System.err.println("加载系统电子海图>>>>>>>" + name);
				MpcParser.loadFromSenc(iparser, name,this);
				for (i = (parsers.length - 1); i > 0; i--)
					parsers[i] = parsers[i - 1];
				parsers[0] = iparser;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the live array, so writes by a caller change what the next build paints.
	 */
	public MpcParser[] getParsers() {
		return parsers;
	}

	public MpcParser[] getParsersCache() {
		return parserCache;
	}
	/**
	 * Unlike storeCacheParsers, this overwrites slot 0 without shifting, so the parser that was
	 * there leaves the cache.
	 */
	public void addParsersCache(MpcParser mp){
		if(indexInCache(mp.datasetName)==-1)
			parserCache[0] = mp;
	}
    /**
     * Allows at most one step per 500 ms, timed by lastDate, and no step once realScale, the scale
     * of the last built image, is below 500.
     */
    public void zoomIn() {
        if (realScale < 500) {
            return;
        }
        Date curDate = new Date();
        if (curDate.getTime() - lastDate.getTime() > 500) {
            mapManager.changeScale(-5);
            lastDate = curDate;
            repaintChart();// 重绘地图
        }
    }

    /**
     * Stops above 20000000, or above 20000 in ship auto states other than 0; it shares the 500 ms
     * throttle with zoomIn through lastDate.
     */
    public void zoomOut() {
        if (realScale > 20000000) {
            return;
        }
        if (activity.getShipAutoState() != 0 && realScale > 20000) {
            return;
        }
        Date curDate = new Date();
        if (curDate.getTime() - lastDate.getTime() > 500) {
            mapManager.changeScale(5);
            lastDate = curDate;
            repaintChart();
        }
    }

	/** 显示某个图表 ***/
	public void goOnMap(String name) {
		// A name with no matching directory entry is ignored.
		I_ChartExplorer.MapFileListElement element = MapDirectoryExplorer.getElementByName(name);
		if (element != null) {
			goOnMap(element.sector, element.scale);
		}
	}

	/** 重新定位中心点 ****/
	public void goOnMap(ZMapRect sector, int scale) {
		// Applies the chart's own scale, then centres the view on its sector's centre; the rebuild
		// comes from goOnMap(ZMapPoint).
		ZMapPoint point = sector.getCenter();
		mapManager.setScale(scale / 100);
		this.goOnMap(point);
	}

	public void setScale(int scale) {
        // In ship auto states other than 0, the request is capped at 20000, but only when the last
        // built scale is already above 20000.
        if (activity.getShipAutoState() != 0 && realScale > 20000) {
            scale = 20000;
        }
        mapManager.setScale(scale / 100);
		repaintChart();

	}

	public void goOnMap(double lon, double lat, int scale) {
		mapManager.setScale(scale / 100);
		this.goOnMap(lon, lat);
	}

	/** 重新定位中心点 ***/
	public void goOnMap(double lon, double lat) {
		ZMapPoint pps = ZMercator.toMapPoint(lon, lat);
		this.goOnMap(pps);/** 重新定位至经纬点作为地图中心点 */
	}

	/**
	 * Centres the view on the point a quarter of the view height above the position on screen, so
	 * the position ends up a quarter height below centre. Example: with height 800 and the
	 * position at y 500, the new centre comes from y 300, and the position is then shown at y 600.
	 */
	public void goOnMap_courseUp(double lon, double lat) {
		ZMapPoint pps = ZMercator.toMapPoint(lon, lat);
		ZPoint p1 = mapManager.toScreen(pps);
		p1.setY(p1.getY() - getHeight() / 4);
		goOnMap(mapManager.toMap(p1));/** 重新定位至经纬点作为地图中心点 */
	}
	/** 重新定位中心点 ***/
	public void goOnMap(ZMapPoint point) {
		/** 重新定位中心点 */
		mapManager.setMapOrgin(point);/** 重新定位至图形坐标点作为地图中心点 */
		// Every goOnMap variant ends here, so each one calls repaintChart.
		repaintChart();
	}

	public ZMapRect getViewSector() {
		return visibleSector;
	}

    private MapScaleBar mapScaleBar;
    /**
     * boxLine is the shared ZMapBoxLine instance. zongtu is the overview chart parser, filled by
     * the DELAY_LOAD_DATA message. visibleSector is the map area of the last build, which draw
     * overlays and tap tests also use.
     */
    ZMapBoxLine boxLine = ZMapBoxLine._instance;
    private MpcParser zongtu = new MpcParser();
	private ZMapRect visibleSector;

	// 触摸到两点之间的距离
	private float spacing(MotionEvent event) {
		// Distance in pixels between the first two pointers, or 0 with a single pointer, so a
		// one-finger event never starts a pinch.
		float f;
		if (event.getPointerCount() > 1) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			f = (float) Math.sqrt(x * x + y * y);
		} else
			f = 0;
		return f;
	}

	// 求两点之间的中点
	private void midPoint(PointF point, MotionEvent event) {
		// Midpoint of the first two pointers, used as the pivot of the pinch.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private void udmidPoint(PointF point, float x2, float y2, float x1, float y1) {
		float x = x2 + x1;
		float y = y2 + y1;
		point.set(x / 2, y / 2);
	}

	// 触摸拖拽与缩放所用的矩阵、点、模式和缩放倍数
	Matrix matrix = new Matrix();
	/**
	 * matrix holds the live gesture transform that draw applies. savedMatrix is its value when the
	 * gesture began, so each move rebuilds matrix from that base rather than adding to it.
	 */
	Matrix savedMatrix = new Matrix();
	private Matrix lastMatrix;
	static final int NONE = 0;
	static final int DRAG = 1;// 拖拽
	static final int ZOOM = 2;// 放大
	static final int ZOOM_UD = 3;// 上下滑动
	/**
	 * start is the down point of a drag, sstart the position at a second finger's down, mid the
	 * pinch pivot, and oldDist the finger spacing when the pinch began.
	 */
	PointF start = new PointF();
	PointF sstart = new PointF();
	PointF mid = new PointF();
	float oldDist;
	/**
	 * Ratio of the current finger spacing to the starting one; a value of 1 means no pinch, and
	 * ACTION_UP uses that to tell a pinch from a pan.
	 */
	private float touchScale = 1;
	/**
	 * f_x and f_y keep the previous gesture's down point, copied from xDown and yDown at each new
	 * ACTION_DOWN.
	 */
	static float f_x, f_y;
	private boolean isMoved = false;
	int mode = 0;
    /**
     * Time of the last down that scheduled a long press; ACTION_UP compares against it to
     * recognise a tap.
     */
    private long firstDown = System.currentTimeMillis();

	/**
	 * Gestures move only the display matrix while fingers are down; ACTION_UP commits the pan or
	 * pinch to mapManager and requests a rebuild. Returns true for every event so the rest of the
	 * gesture keeps arriving here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
            oldDist = spacing(event);
			// Fingers closer than 10 pixels do not start a pinch, which also keeps oldDist, the
			// divisor of later scale ratios, away from tiny values.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
            midPoint(mid, event);
            mode = ZOOM;
            isMoved = true;
            removeCallbacks(mLongPressRunnable);
        }
			sstart.x = event.getX();
			sstart.y = event.getY();

			break;
		case MotionEvent.ACTION_DOWN:
			activity.setShipAutoState();
			f_x=xDown;
			f_y=yDown;
			xDown = (int) event.getX();
			yDown = (int) event.getY();
			xPos = xDown; yPos = yDown;
			touchScale = 1;
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			isMoved = false;
            int x = (int) event.getX();
            // A down within 100 pixels of the left or right edge goes to the default handler with
            // no long press scheduled, though the drag state above is already set.
            if (x < 100 || x > getWidth() - 100) {
            	return super.onTouchEvent(event);
            }
            postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());

            firstDown = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_UP:
			int dx = (xDown - (int) event.getX());
            int dy = (yDown - (int) event.getY());
            // A release within 300 ms of the down counts as a tap when realScale is below 100000,
            // and it runs the tap action.
            if (System.currentTimeMillis() - firstDown < 300 && realScale < 100000) {
                performObjCheck();
            }
            // Pinch commit: the view centre is mapped through matrix to find where the pinch moved
            // it. The scale value is divided by touchScale and the origin is moved by the centre's
            // offset. Example: in a 400 by 400 view, a pinch of 2 about (100, 100) maps the centre
            // to (300, 300), giving ddx = ddy = -100, and scale value 1000 becomes 500.
            if (touchScale != 1) {
                float[] pts = new float[]{getWidth() / 2,getHeight() / 2};
                matrix.mapPoints(pts);
                int ddx = (int) (getWidth() / 2 - pts[0]);
                int ddy = (int) (getHeight() / 2 - pts[1]);

                mapManager.setScale(mapManager.getMapScale().getScaleValue() / touchScale);
                mapManager.moveOrigin(ddx, ddy);
            } else if (Math.abs(dx) > TOUCH_SLOP || Math.abs(dy) > TOUCH_SLOP) {
                mapManager.moveOrigin(dx, dy);

            }
            // Runs after every release, tap or not, so the image is rebuilt and matrix reset.
            repaintChart();
            removeCallbacks(mLongPressRunnable);

            break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				// While editing a route or an ERBL, the end point follows the map point that will
				// sit at the view centre once the drag is applied: a drag 50 pixels to the right
				// targets the point 50 pixels left of centre.
				if(isRouteManagering||isERBL){
					MeasurementManager._instance.setDstPos(mapManager.toMap(new ZPoint((int)((this.getWidth()/2-event.getX())+start.x), (int)((this.getHeight()/2-event.getY())+start.y))));
				}
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Example: fingers that start 100 pixels apart and are now 150 apart give
					// touchScale 1.5, scaled about mid.
					touchScale = (newDist / oldDist);

					matrix.postScale(touchScale, touchScale, mid.x, mid.y);// 设置缩放
				}
			} else if (mode == ZOOM_UD) {
				if (Math.abs(event.getY() - f_y) > 10) {
					matrix.set(savedMatrix);
					float uddis = event.getY() - f_y;

					if (uddis < 0) {
						touchScale = (f_y - event.getY())/oldDist + 1;
					} else {
						touchScale = oldDist/uddis;
					}

					matrix.postScale(touchScale, touchScale, mid.x, mid.y);
				}

			}
            xPos = (int) event.getX();
            yPos = (int) event.getY();
            // Once the finger strays past TOUCH_SLOP from the down point, the gesture can no
            // longer become a long press.
            if (!isMoved)
                if (Math.abs(xDown - xPos) > TOUCH_SLOP || Math.abs(yDown - yPos) > TOUCH_SLOP) {
                    isMoved = true;
                    removeCallbacks(mLongPressRunnable);
                }

            break;
        default:
            break;
    }
    return true;
}

    /**
     * Chooses one tap action, in this order: object query, ERBL start point, editing a measured
     * point when the measure type is 2, and otherwise a hit test on the shown mark and then on
     * buoys. Nothing happens in ship auto states other than 0.
     */
    private void performObjCheck() {
        if (activity.getShipAutoState() != 0) {
            return;
        }
        // scop, a dimension resource in pixels, is the buoy hit distance on each axis.
        int scop = activity.getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        final Rect rect = new Rect(0, 0, scop, scop);
        if (isObjectInfoQuerying) {
            // The result is kept in objectList for getQueriedObjectList; the broadcast carries
            // only the message type and a flag, not the objects.
            objectList = this.searchObjects();
            Intent intent = new Intent("intent.mtnav.action.QueryInfo");
            intent.putExtra("MESS_TYPE", Constants.MessageType.OBJECT_QUERY);
            intent.putExtra("MESSAGE", true);
            this.getContext().sendBroadcast(intent);
        } else if (isERBL) {
            // Each ERBL tap replaces any earlier markers with a single start marker, whose snippet
            // shows the tap's latitude and longitude to five decimals.
            MarkerManager.clearMarker();
            MarkerManager.setContext(getContext());

            ZMapPoint startPos = mapManager.toMap(new ZPoint(xPos, yPos));
            ZSTDPoint stdPos = ZMercator.toSTDPoint(startPos);
            String snippet = String.format("纬度:%.5f,经度:%.5f", stdPos.getLatitude(), stdPos.getLongitude());
            MarkerManager.addMarker(new MarkerOptions(startPos, "ERBL", snippet));
            MeasurementManager._instance.setSrcPos(startPos);
        } else if (MeasurementManager._instance.getMeasureType() == 2) {
            MeasurementManager._instance.setEditPoint(mapManager, new PointF(xPos, yPos));
        }else {
            boolean isShowMark = false;
            // Only the mark stored under Constants.hdtgShowKey is tested. Geometry type 2 is a
            // closed polygon hit-tested on screen, type 1 is a line matched by distance, and any
            // other type is matched by distance to its cover's centre; a distance counts only
            // below 50.
            if (MtouService.mapHdtg.size() > 0) {
                Hdtg temp = null;
                double newdis, dis = 50;

                ZMapPoint mapPos = mapManager.toMap(new ZPoint(xPos, yPos));
                Hdtg mark = MtouService.mapHdtg.get(Constants.hdtgShowKey);
                if (mark != null) {
                    if (visibleSector.cross(mark.getCover())) {
                        if ("2".equals(mark.getHdtgGeometryType())) {
                            Path markPath = new Path();
                            ZPoint zp = ZMapManager.mapManager.toScreen(mark.getPoses().get(0).getX(),
                                    mark.getPoses().get(0).getY());
                            markPath.moveTo((float) zp.getX(), (float) zp.getY());
                            for (int i = 1; i < mark.getPoses().size(); i++) {
                                zp = ZMapManager.mapManager.toScreen(mark.getPoses().get(i).getX(),
                                        mark.getPoses().get(i).getY());
                                markPath.lineTo((float) zp.getX(), (float) zp.getY());
                            }
                            markPath.close();

                            if (FeatureIndex.checkPointInPath(markPath, new Point(xPos, yPos),
                                    this.getWidth(), this.getHeight())) {
                                temp = mark;
                            }
                        } else if ("1".equals(mark.getHdtgGeometryType())) {
                            newdis = FeatureIndex.checkPointNearLine(mark.getPoses(), mapPos, visibleSector);
                            if (newdis < dis) {
                                dis = newdis;
                                temp = mark;
                            }
                        } else {
                            newdis = Distance.GetDistance(mapPos, mark.getCover().getCenter());
                            if (newdis < dis) {
                                dis = newdis;
                                temp = mark;
                            }
                        }
                    }
                }
                if (temp != null) {
                    isShowMark = true;
                    // mark被点中
                    this.showMarkInfoDialog(temp);
                }
            }

            // Buoys are tested only when no mark was hit, and only below 15000, the same scales at
            // which drawNetBuoy draws them.
            if (!isShowMark && mapBuoys != null && mapBuoys.size() > 0 && realScale < 15000) {
                // The previous selection is cleared even when this tap hits no buoy.
                if (selectedBuoy != null)
                    selectedBuoy.setSelected(false);
                BuoyInfo temp = null;
                try {
                    Iterator<Map.Entry<String, BuoyInfo>> iterator = mapBuoys.entrySet().iterator();
                    while (iterator.hasNext()) {
                        BuoyInfo data = iterator.next().getValue();
                        ZMapPoint pf = ZMercator.toMapPoint(data.getJdwz_84jd(), data.getJdwz_84wd());
                        ZPoint zs = mapManager.toScreen(pf);
                        // A hit is a buoy less than scop pixels from the down point on both axes;
                        // the first hit in the map's iteration order wins.
                        if (rect.contains(Math.abs(xDown - zs.getX()), Math.abs(yDown - zs.getY()))) {
                            temp = data;
                            break;
                        }
                    }
                    if (temp != null) {
                        selectedBuoy = temp;
                        selectedBuoy.setSelected(true);
                        Intent iet = new Intent(activity, BuoyMessageActivity.class);
                        iet.putExtra("BUOYINFO", temp.getBuoyMessages());
                        iet.putExtra("BUOYERRINFO", "");
                        // The buoy's messages open in BuoyMessageActivity, whose result returns to
                        // the activity under BUOY_REQUEST_CODE.
                        activity.startActivityForResult(iet, MainActivity.BUOY_REQUEST_CODE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

	private Runnable mLongPressRunnable;
    @Override
    public boolean performLongClick() {
		return super.performLongClick();
	}
	/**
	 * Shows the mark's name, start and end times and text in a dialog; type 1 gets the line icon,
	 * type 2 the area icon, and other types no icon.
	 */
	private void showMarkInfoDialog(Hdtg mark) {
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_mark_info, null);
		Dialog markDialog = new Dialog(activity, R.style.markDialog);
		markDialog.setContentView(view);
		// 获取界面上的控件
		ImageView typeImg = (ImageView) view.findViewById(R.id.type_img);
		TextView tvName = (TextView) view.findViewById(R.id.tv_mes_name);
		TextView tvStart = (TextView) view.findViewById(R.id.tv_mes_createtime);
		TextView tvEnd = (TextView) view.findViewById(R.id.tv_mes_acceptime);
		TextView tvContent = (TextView) view.findViewById(R.id.message_content);
		// 给控件赋初值
		if ("1".equals(mark.getHdtgGeometryType())) {
			typeImg.setBackgroundResource(R.drawable.line_feature);
		} else if ("2".equals(mark.getHdtgGeometryType())) {
			typeImg.setBackgroundResource(R.drawable.area_feature);
		}
		tvName.setText(mark.getHdtgName());
		tvStart.setText(NavService.SF.format(new Date(mark.getDateStart())));
		tvEnd.setText(NavService.SF.format(new Date(mark.getDateEnd())));
		tvContent.setText(mark.getHdtgText());
		// 实现与屏比例布局，显示对话框
		markDialog.show();
		markDialog.setCanceledOnTouchOutside(true);
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Width and alpha are set after show, on the dialog's window: 90 percent of the display
		// width at 0.8 opacity.
		WindowManager.LayoutParams lp = markDialog.getWindow().getAttributes();
		lp.width = (int) (display.getWidth() * 0.9); // 设置宽度
		lp.alpha = 0.8f; // 设置透明度

		markDialog.getWindow().setAttributes(lp);
	}

	private List<S57ChartFeature> objectList;

	public List<S57ChartFeature> getQueriedObjectList() {
		return this.objectList;
	}

	/**
	 * While set, a tap collects chart objects around the touch instead of running any other tap
	 * action.
	 */
	private boolean isObjectInfoQuerying = false;

	public boolean getIsObjectInfoQuerying() {
		return this.isObjectInfoQuerying;
	}

	public void setIsObjectInfoQuerying(boolean isQuerying) {
		this.isObjectInfoQuerying = isQuerying;
	}

	public boolean getIsPositionSearching() {
		return this.isPositionSearching;
	}

	public void setIsPositionSearching(boolean isSearching) {
		this.isPositionSearching = isSearching;
	}

	/**
	 * Queries a 100 by 100 pixel box centred on the last touch position. It returns every feature
	 * of the first cached chart that is ready, has a scale field below 200000 and crosses the box,
	 * or an empty list when no chart qualifies.
	 */
	private List<S57ChartFeature> searchObjects() {
		List<S57ChartFeature> slist = new ArrayList<S57ChartFeature>();
		// Screen y grows downward, so yPos + 50 gives the lower-left corner and yPos - 50 the
		// upper-right.
		ZMapPoint pos1 = mapManager.toMap(new ZPoint(xPos - 50, yPos + 50));
		ZMapPoint pos2 = mapManager.toMap(new ZPoint(xPos + 50, yPos - 50));

		ZMapRect ssec = new ZMapRect(pos1, pos2);
		ssec.getCenter();
        for (int i = 0; i < parserCache.length; i++) {
        	if (parserCache[i] != null && parserCache[i].chartReady && parserCache[i].cover != null && parserCache[i].scale < 200000
					&& parserCache[i].cover.cross(ssec)) {
				ChartResult cresult = parserCache[i].queryData(ssec);
                Iterator<List<S57ChartFeature>> iterator = cresult.data
                        .iterator();
                while (iterator.hasNext()) {
                    List<S57ChartFeature> features = iterator.next();
                    for (S57ChartFeature s57ChartFeature : features) {
                        slist.add(s57ChartFeature);
                    }
                }
                // Only the first qualifying cached chart is searched.
                break;
            }
        }
        return slist;
    }

	// ////////////////////////////初始化浮标信息
	private ConcurrentHashMap<String, BuoyInfo> mapBuoys;
	/**
	 * mapBuoys maps buoy ids to buoys and is read by the drawing thread; alarm holds the four
	 * icons loaded by initAlarmBitmap.
	 */
	private Bitmap[] alarm = new Bitmap[4];

	/**
	 * Rebuilds mapBuoys from MtouService.bInfoList. Buoys at longitude 115.965 or less are left
	 * out, and a repeated id keeps the later entry. Before the first call mapBuoys is null, and
	 * both drawing and tapping skip buoys.
	 */
	public void initBuoyInfo() {
		mapBuoys = new ConcurrentHashMap<String, BuoyInfo>();
		List<BuoyInfo> list = MtouService.bInfoList;
		if (list != null) {
			for (BuoyInfo dyn : list) {
				if (dyn.getJdwz_84jd() > 115.965) {
					mapBuoys.put(dyn.getId(), dyn);
				}
			}
		}
	}

	private void initAlarmBitmap() {
		alarm[0] = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.alarm0001);
		alarm[1] = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.alarm0005);
		alarm[2] = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.alarm0009);
		alarm[3] = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.alarm0013);
	}

	/**
	 * Draws each buoy inside visibleSector. Selected buoys get corner brackets; buoys with an icon
	 * name get that classpath image at double size plus their name; the rest get a yellow dot in a
	 * red dashed ring. An exception outside the icon decoding ends the pass, leaving later buoys
	 * out of this image.
	 */
	private void drawNetBuoy(Canvas canvas) {
		try {

			if (mapBuoys != null) {
				Paint pa = new Paint();
				pa.setColor(0xff00ff00);
				pa.setStyle(Paint.Style.FILL);
				Paint line = new Paint();
				line.setStyle(Paint.Style.STROKE);
				line.setStrokeWidth(2);
				line.setAntiAlias(true);

				Paint alarmLine = new Paint();
				// Dash pattern of 5 pixels on and 5 off, starting at phase 1.
				PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5,
						5 }, 1);
				alarmLine.setPathEffect(effects);
				alarmLine.setStyle(Paint.Style.STROKE);
				alarmLine.setStrokeCap(Paint.Cap.ROUND);
				alarmLine.setStrokeJoin(Paint.Join.ROUND);
				alarmLine.setColor(0xffff0000);

				Paint alarmCircle = new Paint();
				alarmCircle.setColor(0xffffff00);
				alarmCircle.setStyle(Paint.Style.FILL);

				Iterator<Map.Entry<String, BuoyInfo>> iterator = mapBuoys
						.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, BuoyInfo> entry = iterator.next();
					BuoyInfo data = entry.getValue();
					ZMapPoint pf;
					pf = ZMercator.toMapPoint(data.getJdwz_84jd(),
							data.getJdwz_84wd());
					if (visibleSector.cover(pf)) {
						ZPoint zp = mapManager.toScreen(pf);
						PointF pof = new PointF((float) zp.getX(),
								(float) zp.getY());

						if (data.isSelected()) {
							drawSelectBuoy(canvas, pof);
						}
						if (data.getHbtlpz() != null) {
							Bitmap bImg = null;
							try {
								bImg = BitmapFactory.decodeStream(this.getClass().getClassLoader()
										.getResourceAsStream("cn/elnenix/mtnav/buoy/img/" + data.getHbtlpz()));
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (bImg != null) {
								bImg = Bitmap.createScaledBitmap(bImg,
										bImg.getWidth() * 2,
										bImg.getHeight() * 2, false);
								// Vertical offset from the buoy's point to the top of its icon:
								// minus the height, plus (49 - xpy). Example: a 30-pixel icon
								// doubled to 60 with xpy 9 gives -20, so the icon starts 20 pixels
								// above the point. The icon names listed below use a fixed -60
								// instead.
								float yy = -bImg.getHeight()
										+ (49 - data.getXpy());

								if (data.getHbtlpz().contains("1437998009781_PNG8_55-07")
										|| data.getHbtlpz()
												.contains("1448265920390_PNG8_55-047")
										|| data.getHbtlpz()
												.contains("1448265978754_PNG8_55-047")
										|| data.getHbtlpz()
												.contains("1465381082204_1448265978754_PNG8_55-047")) {
									yy = -60f;
								}

								// The icon is centred horizontally on the point, and the name is
								// drawn 50 pixels to the right and 30 up with txtPaint.
								canvas.drawBitmap(bImg, pof.x - bImg.getWidth()
										/ 2, pof.y + yy, pa);
								canvas.drawText(data.getHbmc(), pof.x + 50,
										pof.y - 30, txtPaint);
							}
						} else {
							canvas.drawCircle(pof.x, pof.y, 15, alarmCircle);
							canvas.drawCircle(pof.x, pof.y, 16, alarmLine);
							alarmCircle.setColor(0xffffff00);
						}

					}

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}

	}

	/**
	 * 等比例放大或缩小
	 */
	private static Bitmap createSmallToEqualBitmap(int widthBitmap,
			int heightBitmap, int widthTarget, int heightTarget, Bitmap bitmap) {
		// Uses the smaller ratio so the result fits the target and keeps its aspect ratio: 200 by
		// 100 into 100 by 100 gives 0.5 and a 100 by 50 bitmap.
		double scaleWidth = (1.00 * widthTarget) / widthBitmap;
		double scaleHeight = (1.00 * heightTarget) / heightBitmap;
		double scale = Math.min(scaleWidth, scaleHeight);

		return Bitmap.createScaledBitmap(bitmap, (int) (widthBitmap * scale),
				(int) (heightBitmap * scale), false);
	}

	/**
	 * Draws four L-shaped corner brackets with 10-pixel arms, their corners 30 pixels from the
	 * point on each diagonal.
	 */
	private void drawSelectBuoy(Canvas scanv, PointF pof) {
		Paint squareLine = new Paint();
		squareLine.setStyle(Paint.Style.STROKE);
		squareLine.setStrokeWidth(4);
		squareLine.setAntiAlias(true);
		squareLine.setColor(Color.RED);
		Path squarePath = new Path();
		squarePath.moveTo(pof.x - 30, pof.y + 20);
		squarePath.lineTo(pof.x - 30, pof.y + 30);
		squarePath.lineTo(pof.x - 20, pof.y + 30);

		squarePath.moveTo(pof.x + 30, pof.y + 20);
		squarePath.lineTo(pof.x + 30, pof.y + 30);
		squarePath.lineTo(pof.x + 20, pof.y + 30);

		squarePath.moveTo(pof.x + 30, pof.y - 20);
		squarePath.lineTo(pof.x + 30, pof.y - 30);
		squarePath.lineTo(pof.x + 20, pof.y - 30);

		squarePath.moveTo(pof.x - 30, pof.y - 20);
		squarePath.lineTo(pof.x - 30, pof.y - 30);
		squarePath.lineTo(pof.x - 20, pof.y - 30);
		scanv.drawPath(squarePath, squareLine);
	}

	public BuoyInfo getSelectedBuoy() {
		return selectedBuoy;
	}

	public void setSelectedBuoy(BuoyInfo selectedBuoy) {
		this.selectedBuoy = selectedBuoy;
	}

	private BuoyInfo selectedBuoy = null;

	/**
	 * Runs on the looper of the thread that called Create; chart loading is started on a new
	 * thread so this thread is not held up by it.
	 */
	private class RePaintHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The overview chart loads on its own thread; buildPaintedImage draws it only after
			// chartReady is set.
			case DELAY_LOAD_DATA:
				new Thread() {
					@Override
					public void run() {
						MpcParser.loadFromSenc(zongtu,"ZGZONGTU",S57MapView.this);
					}
				}.start();
				break;
			case UPDATE_UI:
                repaintChart();
				break;
			case REPAINT_CHART:
                repaintChart();
                Message message = repaintHandler.obtainMessage(HIDE_SPLASH);
				repaintHandler.sendMessage(message);
				break;
            // Sleeps 3 seconds on the handler's thread, holding back any other message queued for
            // it in the meantime.
            case HIDE_SPLASH:
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case GPS_LOCATION:
				break;
			case ALARM_VOICE:
				int alarmno = msg.arg1;
				int no = alarmno + 24;
				break;
			case UPDATE_PROGRESS_UI:
				String cellname = String.valueOf(msg.obj);
				// The alternating suffix changes the text on every message, so repeated progress
				// for the same chart stays visible.
				infoflag = !infoflag;
				String info;
				if (infoflag) {
					info = new StringBuilder().append("正在加载").append(cellname)
							.append("，请稍后...").toString();
				} else {
					info = new StringBuilder().append("正在加载").append(cellname)
							.append("，请稍后... ...").toString();
				}
				m_pDialog.setMessage(info);

				break;
			case CLOSE_PROGRESS_UI:
				if (m_pDialog.isShowing()) {
					m_pDialog.hide();
				}
				break;
			case PORT_SHIP_QUERY:
				// The coordinates arrive in the Bundle that onPortShip attaches to the message.
				Bundle data = msg.getData();
				NavService.getPortShip(data.getDouble("lon"),
						data.getDouble("lat"));
				break;
			// Shows realScale as a ratio, such as 1:4000.
			case SCALE_UPDATE:
				scaleView.setText("1:" + realScale);
			}
		}
	}

	/**
	 * Centres on the port at scale 4000, asks NavService through the handler for the ships there,
	 * and turns on the per-frame vessel overlay.
	 */
	public void onPortShip(double lon, double lat) {
		goOnMap(lon, lat, 4000);
		Message msg = repaintHandler.obtainMessage(PORT_SHIP_QUERY);
		Bundle data = new Bundle();
		data.putDouble("lon", lon);
		data.putDouble("lat", lat);
		msg.setData(data);
		repaintHandler.sendMessage(msg);

		this.reDrawShips = true;
	}

	public int getRealScale() {
		return realScale;
	}

	/**
	 * Loads one chart into par off the main thread with the two-argument loadFromSenc; params[0]
	 * is the chart name, and doInBackground always returns 0.
	 */
	class BigChartLoadTask extends AsyncTask<String, Integer, Integer> {

		MpcParser par;

		public BigChartLoadTask(MpcParser par) {
			this.par = par;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 仅在主线程执行。可以在这个方法中做一些异步任务的准备工作，如界面上显示等待提示
		}

		@Override
		protected Integer doInBackground(String... params) {
			Integer flag = 0;
			String name = params[0];
			MpcParser.loadFromSenc(par, name);
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * 后执行。该方法在主线程执行，输入参数是doInBackgroud的返回值
		 */
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 1) {
			}
		}
	}
}
