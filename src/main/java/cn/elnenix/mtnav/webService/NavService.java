/*
 * Loads, fetches and draws the app's navigation data from one static holder: water levels taken
 * from MtouService, alarm items read from an asset file, marks parsed from embedded or remote
 * JSON, routes and nearby ships fetched over HTTP, and the own ship's dynamics posted to the
 * server. setContext must run first: it loads the icons and fill paint, rebuilds the built-in
 * marks and takes the port parser, and getMarks(Integer) and drawWaterMark read the stored
 * context. Fetched results replace the static lists (markList, waterList) by reference, and the
 * draw methods read those lists each frame, projecting map points to the screen through
 * ZMapManager.
 */
package cn.elnenix.mtnav.webService;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;

import cn.elnenix.mtnav.MainActivity;
import cn.elnenix.mtnav.R;
import cn.elnenix.mtnav.S52Library.S52InstDraw;
import cn.elnenix.mtnav.aisService.PositionReportDTO;
import cn.elnenix.mtnav.aisService.VesselDataDTO;
import cn.elnenix.mtnav.aisService.VesselManager;
import cn.elnenix.mtnav.navline.AlarmItem;
import cn.elnenix.mtnav.navline.Mark;
import cn.elnenix.mtnav.route.RouteElement;
import cn.elnenix.mtnav.route.RoutePoint;
import cn.elnenix.mtnav.service.MtouService;
import cn.elnenix.mtnav.service.pojo.Hdtg;
import cn.elnenix.mtnav.service.pojo.WaterStation;
import cn.elnenix.mtnav.shiport.PortsParser;
import cn.elnenix.mtnav.util.Constants;
import cn.elnenix.mtnav.water.WaterInfo;

import com.google.gson.Gson;

import echart.map.base.ZMapManager;
import echart.mercator.position.ZMapPoint;
import echart.mercator.position.ZMapRect;
import echart.screen.position.ZPoint;
import echart.utils.std.ZMercator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程数据访问处理类，请统一管理所以远程服务访问
 * @ClassName: NavService 
 *
 */
public class NavService {
	
	private static final int WATER_SUCCESS = 201;
	private static final int PORT_SUCCESS = 202;
	private static final int MARK_SUCCESS = 203;
	
	/**
	 * Shared formatter for the second label line in drawWaterMark, giving minute precision.
	 */
	public static final SimpleDateFormat  SF = new SimpleDateFormat ("yyyy/MM/dd HH:mm");
	/**
	 * Filled by getWaters; keeps its previous value when MtouService has no station list, and
	 * stays null until the first successful build.
	 */
	private static ArrayList<WaterInfo> waterList;// 航道水位信息集合
	public static final String[] alarmTitles = {"", "航标异常报警", "桥梁预警", "桥墩预警", "航标预警", "航道提示"};
	/**
	 * Method names are appended to this base, with parameters as further "/" segments, e.g.
	 * getMarks/<lon_src>/<lon_des>.
	 */
	private static final String SERVICE_URL = Constants.REMOTE_URL_ADDR + "/NavService/rest/";
	private static final String METHOD_WATER = "getWaters";// 水位
	private static final String METHOD_ROUTE = "getRoutes";// 航道
	private static final String METHOD_PORT = "getPorts";// 港口
	private static final String METHOD_PORT_SHIP = "getShipList";// 港口船舶
	private static final String METHOD_SHIPDYN = "updateShipDyn";// 本船动态
	private static final String METHOD_NVMARK = "getMarks";// 航标
	
	/**
	 * Set by setContext; the remote getMarks thread does nothing while this is null.
	 */
	private static PortsParser portParser;
	/**
	 * Shared stroke paint for point marks: red, round caps and joins, 0.8 mm wide via PXNUM_PERMM,
	 * dashed 14 on and 14 off with phase 1.
	 */
	private static final Paint markPaint = new Paint();
	/**
	 * Indexed by Mark.type; slots 5, 6 and 11 are never assigned and stay null, so marks of those
	 * types are drawn as circles by drawMarker.
	 */
	private static final Bitmap[] images = new Bitmap[14];
	private static Context context;
	static{
		markPaint.setAntiAlias(true);
		markPaint.setStyle(Paint.Style.STROKE);
		markPaint.setStrokeCap(Paint.Cap.ROUND);
		markPaint.setStrokeJoin(Paint.Join.ROUND);
		markPaint.setStrokeWidth(Constants.PXNUM_PERMM * 0.8f);
		markPaint.setColor(Color.rgb(255, 31, 9));
		markPaint.setPathEffect(new DashPathEffect(new float[]{14, 14, 14, 14}, 1));
	}
	
	/**
	 * Tiles the alarm_line bitmap in both directions; fillPaint uses it to fill area marks.
	 */
	private static BitmapShader fillBMPshader;
	private static Paint fillPaint;
	private static Bitmap fillBMP;
	/**
	 * Must receive the MainActivity, since the port parser is read through a cast to it; a
	 * different Context type fails with ClassCastException.
	 */
	public static void setContext(Context mContext){
		context = mContext;
		images[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.nav_narroway);//深水航道
		images[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.nav_wreck);//沉船
		images[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.nav_depthpoint);//航深点
		images[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.nav_rivermouth);//汊道入口
		images[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.nav_shipfault);//施工区域,常年施工
		images[7] = BitmapFactory.decodeResource(context.getResources(), R.drawable.nav_lock);//通航建筑物
		images[8] = BitmapFactory.decodeResource(context.getResources(), R.drawable.nav_ferry);//过桥渡口
		images[9] = BitmapFactory.decodeResource(context.getResources(), R.drawable.nav_bridge);//桥梁
		images[10] = BitmapFactory.decodeResource(context.getResources(), R.drawable.nav_vts);//交通管制航区
		images[12] = BitmapFactory.decodeResource(context.getResources(), R.drawable.nav_militaryarea);//军事管制水域
		images[13] = BitmapFactory.decodeResource(context.getResources(), R.drawable.nav_operationarea);//锚泊区和助航设施施工区域
		fillBMP = BitmapFactory.decodeResource(context.getResources(), R.drawable.alarm_line);
		fillBMPshader = new BitmapShader(fillBMP, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		
		fillPaint = new Paint();
		fillPaint.setColor(Color.WHITE);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setShader(fillBMPshader);
		
		// Empties the old list object, so any caller still holding it from getMarkList sees no
		// stale marks; initMarks then assigns a new list.
		if(markList != null) markList.clear();
		
		initMarks();
		
		portParser = ((MainActivity) context).getPortsParser();
	}
	

	
	
	//返回航道水位信息列表
	public static ArrayList<WaterInfo> getWaterList(){
		return waterList;
	}
	
	private static long lastTime = System.currentTimeMillis();
	private static long lastPortTime = System.currentTimeMillis() - 1200L;
	public static NavService _instance = new NavService();
	private NavService (){
		
	}	
	
	// 水位信息
	public static ArrayList<WaterInfo> getWaters() {
		// Each WaterStation is converted in order, so waterList keeps the station order that
		// GetWaterLevel depends on.
		List<WaterStation> wsList = MtouService.waterList;
		if( wsList!=null ){
			ArrayList<WaterInfo> wList = new ArrayList<WaterInfo>();
			for (WaterStation ws:wsList){
				wList.add( ws.getWaterInfo() );				
			}
			waterList = wList;
		} 
		return waterList;
	}
	private static ArrayList<Mark> markList;
	private static ArrayList<AlarmItem> alarmList;
	/**
	 * Rebuilds alarmList from the asset ais/alarm.txt; the argument is not read. Each line holds
	 * id;type;coordinates;alarm text;content;visibility, and coordinates come as
	 * latitude,longitude pairs.
	 */
	public static void getMarks(Integer iiid){
		try{
    		//航标标识
    		alarmList = new ArrayList<AlarmItem>();
    		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(   "ais/alarm.txt" ),"utf-8"));
        	// Skips the header line.
        	reader.readLine();
        	String strLine;   		
        	while ((strLine = reader.readLine()) != null)   {
        		String[] fields = strLine.split(";");
        		String id = fields[0];
        		String type = fields[1];
        		String mesAlarm = fields[3];
        		String mesContent = fields[4];
        		String[] pts = fields[2].split(",");
        		ZMapPoint cenPoint = null;
        		List<ZMapPoint> positions = new ArrayList<ZMapPoint>();
        		// Type "0" is one point; the file gives latitude first, so the pair is swapped to
        		// (longitude, latitude).
        		if(type.equals("0")){
        			cenPoint = ZMercator.toMapPoint(Double.parseDouble(pts[1]), Double.parseDouble(pts[0]));
        		}else if(type.equals("2")){
        			for(int i = 0; i < 8; i+=2)
        				positions.add(ZMercator.toMapPoint(Double.parseDouble(pts[i+1]), Double.parseDouble(pts[i])));
        			cenPoint = ZMercator.toMapPoint(Double.parseDouble(pts[9]), Double.parseDouble(pts[8]));
        		}
        		// The rect starts at the centre and grows to cover each corner.
        		ZMapRect rect = new ZMapRect(cenPoint);
        		if(positions.size()>0){
        			for(ZMapPoint pt: positions){
        				rect.ensureCoverageOf(pt);
        			}
        		}
        		
        		AlarmItem aitem = new AlarmItem(id, type, cenPoint, positions, mesAlarm, mesContent);
        		aitem.setRect(rect);
        		aitem.setVilibility(fields[5]);
        		alarmList.add(aitem);
        		
        	}
        	// Only I/O and encoding errors are caught; a short line or bad number throws a runtime
        	// exception to the caller.
        	reader.close(); 	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Linear search returning the first item whose id matches, or null when nothing matches or
	 * alarmList was never loaded.
	 */
	public static AlarmItem getMarkById(String id){
		AlarmItem mark = null;
		if(alarmList != null ){
			for(AlarmItem amark: alarmList){
				if( id.equals(amark.getId()) ){
					mark = amark;
					break;
				}
			}
		}
		return mark;
	}
	
	//返回港口信息解析器
	public static PortsParser getPortsParser(){
		return portParser;
	}
	
	/**
	 * 内置在APK中的航标信息
	 */
	@SuppressWarnings("unused")
	public static void initMarks(){
		try{
			String content="[{\"name\":\"异常航标\",\"type\":5,\"modelType\":0,\"alarmDis\":300,\"positions\":[32.10898,118.73032]},{\"name\":\"异常航标\",\"type\":5,\"modelType\":0,\"alarmDis\":300,\"positions\":[31.96602,118.63301]},{\"name\":\"异常航标\",\"type\":5,\"modelType\":0,\"alarmDis\":300,\"positions\":[32.121,118.74002]},{\"name\":\"镇江渡口\",\"type\":8,\"modelType\":1,\"alarmDis\":300,\"positions\":[32.218,119.3845,32.233667,119.379667]},{\"name\":\"高资渡口\",\"type\":8,\"modelType\":1,\"alarmDis\":300,\"positions\":[32.186333,119.297667,32.201833,119.309167]},{\"name\":\"摄山汽渡\",\"type\":8,\"modelType\":1,\"alarmDis\":300,\"positions\":[32.186333,119.297667,32.201833,119.309167]},{\"name\":\"浦口轮渡\",\"type\":8,\"modelType\":1,\"alarmDis\":300,\"positions\":[32.098167,118.716833,32.0895,118.7285]},{\"name\":\"润扬大桥\",\"type\":9,\"modelType\":1,\"alarmDis\":500,\"positions\":[32.198167,119.368,32.219833,119.358667]},{\"name\":\"四桥\",\"type\":9,\"modelType\":1,\"alarmDis\":500,\"positions\":[32.189833,118.940333,32.166667,118.939833]},{\"name\":\"南京二桥\",\"type\":9,\"modelType\":1,\"alarmDis\":500,\"positions\":[32.154833,118.841,32.171333,118.830833]},{\"name\":\"干支流\",\"type\":3,\"modelType\":0,\"alarmDis\":300,\"positions\":[32.188000,118.875667]},{\"name\":\"狭窄水道\",\"type\":0,\"modelType\":0,\"alarmDis\":300,\"positions\":[32.222500,119.373]}]";
			JSONArray arr = new JSONArray(content);
			ArrayList<Mark> list = new ArrayList<Mark>(arr.length());
			for(int i=0;i<arr.length(); i++){
				org.json.JSONObject amark = (JSONObject) arr.get(i);
	                Mark info = new Mark();
	                info.name = amark.getString("name");
	                info.type = amark.getInt("type");
	                info.modelType = amark.getInt("modelType");
	                info.alarmDistance = amark.getInt("alarmDis");

	                // The modelType only sets the initial list capacity; the point count comes
	                // from the positions array.
	                if(info.modelType == 0){
					info.positions = new ArrayList<ZMapPoint>(1);
				}else if(info.modelType == 1){
					info.positions = new ArrayList<ZMapPoint>(2);
				}else{
					info.positions = new ArrayList<ZMapPoint>(4);
				}
	                JSONArray poses = (JSONArray) amark.get("positions");
	                // Walks length/2 pairs and swaps each to (longitude, latitude); an odd
	                // trailing number is skipped.
	                for(int j=0;j<poses.length()/2; j++){
	                	info.positions.add(ZMercator.toMapPoint(poses.getDouble(2*j+1), poses.getDouble(2*j)));
	                }
	                list.add(info);
			}
			// Assigned only after the whole array parses, so a JSONException keeps the previous
			// markList.
			markList = list;
		}catch ( JSONException e ) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * 从WEB服务上获取航标信息
	 * @param lon_src
	 * @param lon_des
	 */
	public static void getMarks(final double lon_src, final double lon_des) {
		// Fetches marks on a new thread and swaps markList in only after the whole response
		// parses; an empty body fails JSON parsing and leaves the list unchanged. Parsing matches
		// initMarks.
		Thread t = new Thread(new Runnable() {
			public void run() {
				if ( portParser!=null ) {
					String s = SERVICE_URL + METHOD_NVMARK + "/" + lon_src + "/"+lon_des;
					try {
							String content = getContent(s);
							if (content!=null) {
								JSONArray arr = new JSONArray(content);
								ArrayList<Mark> list = new ArrayList<Mark>(arr.length());
								for(int i=0;i<arr.length(); i++){
									org.json.JSONObject amark = (JSONObject) arr.get(i);
					                Mark info = new Mark();
					                info.name = amark.getString("name");
					                info.type = amark.getInt("type");
					                info.modelType = amark.getInt("modelType");
					                info.alarmDistance = amark.getInt("alarmDis");
					                
					                if(info.modelType == 0){
										info.positions = new ArrayList<ZMapPoint>(1);
									}else if(info.modelType == 1){
										info.positions = new ArrayList<ZMapPoint>(2);
									}else{
										info.positions = new ArrayList<ZMapPoint>(4);
									}
					                JSONArray poses = (JSONArray) amark.get("positions");
					                for(int j=0;j<poses.length()/2; j++){
					                	info.positions.add(ZMercator.toMapPoint(poses.getDouble(2*j+1), poses.getDouble(2*j)));
					                }
					                list.add(info);
								}
								markList = list;
							}
							
						} catch( JSONException e ) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
			}
		});
		t.start();
	}
	
	/**
	 * Returns the shared list itself; a later fetch replaces the field rather than this object.
	 */
	public static ArrayList<Mark> getMarkList(){
		return markList;
	}
	
	//获取航道信息
	public static ArrayList<RouteElement> getRoutes() throws Exception{
		ArrayList<RouteElement> list = null;
			String content = getContent(SERVICE_URL + METHOD_ROUTE); 
			if(content == null) return null;
			
			JSONArray arr = new JSONArray(content);
			list = new ArrayList<RouteElement>(arr.length());
			for(int i=0;i<arr.length(); i++){
				org.json.JSONObject aobject = (JSONObject) arr.get(i);
				RouteElement info = new RouteElement();
				info.name = aobject.getString("name");
				info.describ = aobject.getString("describe");
				JSONArray poses = aobject.getJSONArray("positions");
				int n = poses.length();
				JSONObject bobject;
				ZMapPoint point; 
				for(int m=0;m<n; m++){
					bobject = (JSONObject) poses.get(m);
					point = ZMercator.toMapPoint(bobject.getDouble("lon"), bobject.getDouble("lat"));
					info.poses.add(new RoutePoint(point));
				}
				list.add(info);
			}
            return list;
	}
	
	//内部使用的HTTP GET请求，返回响应内容
	private static String getContent(String url) throws Exception{
		StringBuilder  sb =new StringBuilder();   
		HttpClient client = new DefaultHttpClient();
	    HttpParams httpParams =client.getParams();
        HttpConnectionParams.setConnectionTimeout( httpParams , 30000);
        HttpConnectionParams.setSoTimeout(httpParams , 50000);
	    HttpGet httpget = new HttpGet(url);
        HttpResponse response = client.execute( httpget );
        HttpEntity entity = response.getEntity();
        InputStream instream;
        if ( entity == null)  return sb.toString();        
        instream = entity.getContent();  
        BufferedReader reader = new BufferedReader(new InputStreamReader(instream,"UTF-8"),8192);
        String line = null;
        while((line = reader.readLine())!=null){   
        	sb.append(line + "\n");   
        }
        reader.close();  //关闭输入流
        return sb.toString();
	}
	
	/**
     * 根据航路信息查询水位情况
     * @return
     */
    public static double GetWaterLevel( double lat, double lon ){
    	List<WaterInfo> wList = NavService.getWaters();
    	if ( wList!=null ) {
    		int i=0;
    		WaterInfo water;
    		WaterInfo water2;
    		WaterInfo res = null;
    		while( i<wList.size() ){   			
    			water = wList.get(i++);
    			// In a descending list, this can only trigger at the first station, because later
    			// iterations start with lon already below the previous neighbour.
    			if ( lon>=water.longitude ) {
    				res = null;
    				break;
    			} 
    			else if ( i>=wList.size() ) {
    				res = water;
    				break;
    			} else {
	    			water2 = wList.get(i);
	    			if ( lon<water.longitude && lon>=water2.longitude ) {
	    				// Example: A (lon 119.0, mileage 100, level 5.0), B (lon 118.0, mileage
	    				// 200, level 3.0) and lon 118.5 give mileage 150 and level 5 + (-2)*50/100
	    				// = 4.0.
	    				double mileage = water.mileage 
	    						+ ( water2.mileage - water.mileage )
	    						* (water.longitude-lon)/(water.longitude-water2.longitude);
	    				return water.waterVal + 1d*(water2.waterVal - water.waterVal )*(mileage-water.mileage)/(water2.mileage-water.mileage);
	    			}
    			}
    		}
    		if ( res!=null ) {
    			return (double) res.waterVal;
    		} 
    	}
    	return (double) 0;
    }
    
    /**
     * 绘制水位标记
     * @param canvas
     * @param mapManager
     * @param cover
     */
    public static void drawWaterMarkers(Canvas canvas, ZMapManager mapManager, ZMapRect cover){
    	//画航道水位信息标志
    	if( waterList != null && Constants.showWater){
    		try{
    		Iterator<WaterInfo> iterator = waterList.iterator();
    		WaterInfo water;
    		ZMapPoint pf;
    		while(iterator.hasNext()){
    			water = iterator.next();
    			pf = ZMercator.toMapPoint(water.longitude, water.latitude);
    			if(cover.cover(pf)){
    				drawWaterMark( water , canvas, mapManager);
    			}
    		}
    		}catch(Exception ex){
    			ex.printStackTrace();
    			System.err.println(ex);
    		}
    	}else{
    		// A missing list triggers a build, so later frames can draw once MtouService has
    		// stations.
    		if(waterList == null)
    			NavService.getWaters();
    	}
    }
    
    /**
     * 绘制水位标记
     * @param water 航道水位信息
     * @param canvas 画布
     */
    public static void drawWaterMark(WaterInfo water , Canvas canvas, ZMapManager mapManager){
		// The marker bitmap is drawn bottom-centre on the station point, with a two-line label box
		// below it.
		ZPoint zp = mapManager.toScreen( ZMercator.toMapPoint(water.longitude, water.latitude));
		PointF markerpf = new PointF(zp.getX(), zp.getY());
		String time = SF.format( new Date(water.waterDate) );
		Paint markPaint = new Paint();
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.water_marker); 
		canvas.drawBitmap(bmp, markerpf.x-(int)(0.5*bmp.getWidth()), markerpf.y-bmp.getHeight(), markPaint );
		
		markPaint.setColor(Color.GRAY);
		int scaledSize = context.getResources().getDimensionPixelSize(R.dimen.FontSize_15);
		markPaint.setTextSize(scaledSize);
		Rect bounds = new Rect();
		Rect bounds2 = new Rect();
		String waterText = water.waterName+"/"+String.format("%.2f 米", water.waterVal);
		markPaint.getTextBounds(waterText, 0, waterText.length(), bounds);
		markPaint.getTextBounds(time, 0, time.length(), bounds2);
		// The box is sized to the wider of the two text lines.
		if( bounds2.width() > bounds.width() ) bounds = bounds2;
		markPaint.setStyle(Paint.Style.STROKE);
		RectF r1 = new RectF();//LEFT：矩形最左边的X值，TOP：矩形顶边的Y值，RIGHT：矩形最右边的X值，BOTTOM：矩形底边的Y值
		// Example: text 100 px wide and 20 px high gives a box from x-54 to x+62 and from y+8 to
		// y+64.
		r1.left = markerpf.x - bounds.width()/2 -4;
		r1.top = markerpf.y +8;
		r1.right = markerpf.x + bounds.width()/2 +12;
		r1.bottom = markerpf.y + 24+2*bounds.height();
		canvas.drawRoundRect(r1,5,5, markPaint);
		
		markPaint.setStyle(Paint.Style.FILL);
		// The fill is inset one pixel so the gray stroke outline stays visible around the
		// translucent fill.
		r1.left += 1; r1.top += 1; r1.right -= 1; r1.bottom -= 1;
		markPaint.setColor(Color.argb(128, 128, 128, 128));
		canvas.drawRoundRect(r1,5,5, markPaint);
		markPaint.setColor(Color.BLACK);
		canvas.drawText(waterText, markerpf.x - bounds.width()/2, r1.top+10+ bounds.height()/2, markPaint);
		canvas.drawText(time, markerpf.x - bounds.width()/2, r1.top+35+ bounds.height(), markPaint);
    }
    
    /**
     * 绘制航标信息
     * @param canvas
     * @param mapManager
     * @param cover
     */
    public static void drawNavMarkers(Canvas canvas, ZMapManager mapManager, ZMapRect cover, int scale){
    	// Nothing is drawn above scale 1:500000. The marks of markList are drawn, then of the
    	// channel notices only the entry under Constants.hdtgShowKey.
    	if(scale> 500000) return;
    	// Reads the field once, so a background fetch replacing markList mid-frame does not switch
    	// lists inside the loop.
    	ArrayList<Mark> marks = markList;
    	if(marks != null) for(Mark mark : marks){
    		// The bounding rect starts at the first position, so each mark needs at least one
    		// point.
    		ZMapRect rect = new ZMapRect(mark.positions.get(0));
    		for(ZMapPoint pos : mark.positions) rect.ensureCoverageOf(pos);
    		drawMarker(canvas, mapManager, cover, scale, String.valueOf(mark.modelType), mark.positions, rect, images[mark.type]);
    	}
    	if(MtouService.mapHdtg.isEmpty() ) return;
    	Hdtg hdtg= MtouService.mapHdtg.get( Constants.hdtgShowKey );
    	if(hdtg==null)return;
    	// The channel notice is drawn with images[1] and its precomputed cover rect.
    	drawMarker(canvas, mapManager, cover, scale, hdtg.getHdtgGeometryType(), hdtg.getPoses(), hdtg.getCover(), images[1]);
    }

    /** 画一个点(0)、线(1)或面(2)标记；点画图标 icon，无图标或比例尺小于 1:6000 时画圆点 */
    private static void drawMarker(Canvas canvas, ZMapManager mapManager, ZMapRect cover, int scale, String geometryType, List<ZMapPoint> poses, ZMapRect rect, Bitmap icon){
    	ZPoint src;
        Path path;
        
    	// Points are culled with cover.cover(rect), lines and areas with cover.cross(rect), so
    	// partly visible lines and areas are still drawn. Other type strings draw nothing.
    	if("0".equals(geometryType)){//点
    		if( !cover.cover(rect) ) return;
    		src = mapManager.toScreen( poses.get(0) );
    		if(scale>6000 || icon == null){
    			// markPaint is shared, so the FILL style is set back to STROKE after drawing the
    			// dot.
    			markPaint.setStyle(Paint.Style.FILL);
    			canvas.drawCircle(src.getX(), src.getY(), 10, markPaint);
    			markPaint.setStyle(Paint.Style.STROKE);
    		}else
    			canvas.drawBitmap(icon, src.getX() - icon.getWidth()/2, src.getY() - icon.getHeight()/2, markPaint);
    	}else if("1".equals(geometryType)){//线
    		 if( !cover.cross(rect)  ) return;
    		 path = new Path();
            src = mapManager.toScreen( poses.get(0) );
            path.moveTo(src.getX(), src.getY());
            for(int i=1;i<poses.size();i++){
            	src = mapManager.toScreen(  poses.get(i) );
                path.lineTo(src.getX(), src.getY());
            }
            // The path through every projected point is stroked with the S52 line style
            // "LS(1,2,DNGHL)".
            S52InstDraw.DrawLS(canvas, "LS(1,2,DNGHL)", path);
    	}else if("2".equals(geometryType)){//面
    		 if( !cover.cross(rect) ) return;
    		 path = new Path();
            src = mapManager.toScreen(  poses.get(0) );
            path.moveTo(src.getX(), src.getY());
            for(int i=1;i<poses.size();i++){
            	src = mapManager.toScreen( poses.get(i) );
                path.lineTo(src.getX(), src.getY());
            }
            // Closing the path joins the last point to the first before the outline and the tiled
            // alarm_line fill are drawn.
            path.close();
            S52InstDraw.DrawLS(canvas, "LS(1,2,DNGHL)", path);
            canvas.drawPath(path, fillPaint);
    	}	
    }
    
  	/**
  	 * No case exists for any msg.what, so each message only receives Handler's base handling.
  	 */
  	private class ServiceHandler extends Handler {
  		@Override
  		public void handleMessage(Message msg) {
  			super.handleMessage(msg);
  			switch (msg.what) {
  			default:
  				return;
  			}
  		}
  	}
  	
  	/**
  	 * 更新本船信息
  	 * @param dyn
  	 */
  	public static void updateShipDyn(final PositionReportDTO dyn){
		// Each call starts its own thread and HTTP client; the server response is not read, and
		// failures are only printed.
		Thread t = new Thread(new Runnable() {
			public void run() {
				try{
					String url = SERVICE_URL+METHOD_SHIPDYN;
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost post = new HttpPost(url); 
					post.setHeader("content-type", "application/json");
					//将对象转换为json字符串
					Gson gson = new Gson();
					// Gson serialises every field of the report into the JSON body, sent as UTF-8.
					String json = gson.toJson(dyn);
					StringEntity entity = new org.apache.http.entity.StringEntity(json, "UTF-8");
					post.setEntity(entity);
					httpClient.execute(post);	
				}catch (Exception E){
					E.printStackTrace();
				}
			}
		});			
		t.start();
	}
  	
  	/**
  	 * 获取指定位置附近的船舶信息
  	 * @param lon 本船所在位置
  	 * @param lat 本船所在位置
  	 */
  	public static void getPortShip(final double lon, final double lat) {
		// Fetches vessels near lon/lat on a new thread and passes each one to VesselManager as it
		// is parsed. A bad element stops the rest, but vessels already passed stay updated.
		Thread t = new Thread(new Runnable() {
			public void run() {
				String url = SERVICE_URL + METHOD_PORT_SHIP + "/" + lon
						+ "/" + lat;
				try {
					String content = getContent(url);
					if (content != null) {
						VesselDataDTO vdd = null;
						JSONArray arr = new JSONArray(content);
						for (int i = 0; i < arr.length(); i++) {
							org.json.JSONObject adyn = (JSONObject) arr
									.get(i);
							vdd = new VesselDataDTO();
							PositionReportDTO position = new PositionReportDTO();
							vdd.setPosition(position);

							// mmsi, type and the dimensions arrive as strings and are parsed here;
							// a non-numeric value throws and ends the loop.
							vdd.setMmsi(Integer.parseInt(adyn
									.getString("mmsi")));
							vdd.setCallSign(adyn.getString("callsign"));
							vdd.setShipType(Integer.parseInt(adyn
									.getString("type")));
							vdd.setShipLength(Double.parseDouble(adyn
									.getString("shiplength")));
							vdd.setShipWidth(Double.parseDouble(adyn
									.getString("shipwidth")));
							vdd.setDraught(Double.parseDouble(adyn
									.getString("draught")));
							vdd.setDestination(adyn.getString("destination"));
							vdd.setVesselName(adyn.getString("ship_name_en"));
							
							// The position report shares the vessel's MMSI and is attached through
							// setPosition before its fields are filled.
							position.setLastTime(adyn.getLong("loctime"));
							position.setMmsi(vdd.getMmsi());
							position.setLongitude(adyn.getDouble("lon"));
							position.setLatitude(adyn.getDouble("lat"));
							position.setSpeedOverGround(adyn.getDouble("speed"));
							position.setCourseOverGround(adyn.getDouble("course"));
							position.setTrueHeading(adyn.getInt("heading"));

							System.out.println(vdd.getPosition());
							//更新到队列中
							VesselManager.UpdateVesselInfo(vdd);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}
}
