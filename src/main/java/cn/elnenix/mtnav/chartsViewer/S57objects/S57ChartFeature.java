/*
 * Holds one chart object read from a binary dataset and draws it on an Android canvas.
 * initFromString reads the object's name, display text and packed attribute string, and
 * getAttributes turns the packed string into S57Attribute objects on first use. paint filters the
 * object by dataset and scale, looks up its drawing instruction once, hands drawing to
 * S52DrawManager and overlays a highlight when selected. Geometry lives in an IntBuffer that
 * getLinePath, getAreaPath and getAreaPolygn each rewind and read to the end. They convert map
 * coordinates to screen pixels through ZMapManager, and getLinePath also clips each segment with
 * the shared ZMapBoxLine.
 */
package cn.elnenix.mtnav.chartsViewer.S57objects;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import cn.elnenix.chart.S57Library.basics.S57Pos2D;
import cn.elnenix.chart.S57Library.catalogs.E_S57Object;
import cn.elnenix.chart.S57Library.catalogs.S57Attribute;
import cn.elnenix.chart.S57Library.catalogs.S57AttributesCatalog;
import cn.elnenix.chart.S57Library.catalogs.S57ObjectsCatalog;
import cn.elnenix.chart.S57Library.objects.E_S57ObjectPrimitiveType;
import cn.elnenix.chart.maps.position.Position;
import cn.elnenix.mtnav.S52Library.S52Font.S52LookupTable;
import cn.elnenix.mtnav.S52Library.drawsy.S52DrawManager;
import cn.elnenix.mtnav.chartsViewer.files.MpcParser;

import echart.map.base.ZMapManager;
import echart.mercator.position.ZMap3DPoint;
import echart.mercator.position.ZMapPoint;
import echart.mercator.position.ZMapRect;
import echart.screen.position.ZPoint;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public class S57ChartFeature implements Serializable{
	/**
	 * When true, paint draws a translucent highlight on top of the normal symbol.
	 */
	public boolean selected=false;
	public E_S57Object objCata;
	public int scaleMinimum=0;
	public E_S57ObjectPrimitiveType objType;
	
	/**
	 * Built from arrayOfattrs on the first getAttributes call, unless setAttributes fills it
	 * first.
	 */
	private S57Attribute[] attributes;
	public String objName="";
	public String nobjName="";
	public ZMapRect cover;
	/**
	 * Records of a length, a mask and then that many coordinate ints in x,y pairs; every path
	 * builder rewinds it and reads to the end, so its position is not kept between calls.
	 */
	private IntBuffer lines;
	public ZMap3DPoint[] points;
	public MpcParser parent;
	private Path linePath=null;
	private Path areaPath=null;
	
	private String arrayOfattrs="";
	
	public int index=-1;//The index that related with the drawing table.
	
	public String showtxt="";
	
	public int layer=0;
	
	public String initInst=null;//command looked up from the attributes, filled on first paint.
	
	public void initFromString(ByteBuffer buff)
	{
		// Each of the three strings has a short byte count in front of it; a count of zero leaves
		// the field's empty default, and the bytes are decoded with the platform default charset.
		short len=buff.getShort();
		if(len!=0){
			byte[]buf=new byte[len];
			buff.get(buf);
			nobjName=new String(buf);
		}
		
		len=buff.getShort();
		if(len!=0){
			byte[]buf=new byte[len];
			buff.get(buf);
			showtxt=new String(buf);
		}
		
		len=buff.getShort();
		if(len!=0){
			byte[]buf=new byte[len];
			buff.get(buf);
			arrayOfattrs=new String(buf);
		}
	}
	public void initLocations(int[]poss)
	{
		cover=new ZMapRect(poss);
	}
	
	/**
	 * 
	 * array of Attrs from string to S57Attribute[].
	 */
	public void  initArrayOfattrsFromString(){
		
		// Entries are separated by '*' and each has the form code:value; an empty string yields no
		// entries.
		String[]arrofatrs=arrayOfattrs.equals("")?new String[0]:arrayOfattrs.split("\\*");
		int size=arrofatrs.length;
		// One extra slot is reserved so the object name can travel with the other attributes.
		if(!nobjName.equals(""))
			size+=1;
		attributes=new S57Attribute[size];
		
		if(!arrayOfattrs.equals("")){
			for(int i=0;i<arrofatrs.length;i++)
			{
				String[]oneatr=arrofatrs[i].split(":");
				S57Attribute attribute = new S57Attribute();
				try{
				// A non-numeric code skips the entry, and that slot of the array stays unset.
				attribute.name = S57AttributesCatalog.getByCode(Integer.parseInt(oneatr[0]));
				}
				catch(NumberFormatException e)
				{
					e.printStackTrace();
					continue;
				}
				try{
				// The value is the last colon-separated piece, so "7:A*9:B:C" gives values "A" and
				// "C"; an entry with no colon uses its own text as the value.
				attribute.value = oneatr[oneatr.length-1];
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				attributes[i]=attribute;
			}
		}
		if(!nobjName.equals("")){
			
			S57Attribute attribute = new S57Attribute();
			try{
				attribute.name = S57AttributesCatalog.getByCode(301);
			}catch(NumberFormatException e)
			{
				e.printStackTrace();
			}
			attribute.value = nobjName;
			// The name attribute always takes the last slot, after the parsed entries.
			attributes[size -1] = attribute;
		}
		
	}
	public IntBuffer getLines() {
		return lines;
	}
	public void setLines(IntBuffer lines) {
		this.lines = lines;
	}
	public ZMap3DPoint[] getPoints() {
		return points;
	}
	public void setPoints(ZMap3DPoint[] points) {
		this.points = points;
	}
	public void paint(Canvas canvas,ZMapRect coverZMapRect,int scale)
    {
		// Objects with either of these two catalog codes are never drawn for datasets whose name
		// starts with "C1"; everything else must pass isAtScale.
		if((parent.datasetName.startsWith("C1"))&&((objCata.code == 51) || (objCata.code == 148)))
			return;
		else if(isAtScale(scale))
		{
			// Looked up only on the first paint that passes the filters, then reused from
			// initInst.
			if(initInst==null)
				initInst=S52LookupTable.getCommdByAttr(objType, index);
			
			// Features without a drawing-table index get no symbol, but the selection highlight is
			// still drawn.
			if(index !=-1)
				S52DrawManager.draw(objType.code, index, canvas, this, coverZMapRect, scale);
			if(selected)
					paintForSelected(canvas,coverZMapRect,scale);
		}

    }
	private void paintForSelected(Canvas canvas,ZMapRect coverZMapRect,int realScale)
	{
			Paint sdpaint=new Paint();
			
			canvas.save();
			// Alpha 155 keeps the symbol underneath partly visible; save and restore keep the
			// paint state local to this highlight.
			sdpaint.setColor(Color.argb(155, 64, 0,64));
			
			if(objType==E_S57ObjectPrimitiveType.point)//point
			{
			
				ZPoint pt=ZMapManager.mapManager.toScreen(cover.getCenter());
				// Points get a circle of radius 30 pixels at the screen position of the cover
				// rectangle's centre.
				canvas.drawCircle(pt.getX(), pt.getY(), 30, sdpaint);
				
			}
			else if(objType==E_S57ObjectPrimitiveType.line)
			{
				sdpaint.setStrokeWidth(15);
				sdpaint.setStyle(Paint.Style.STROKE);
				
				Path spath=getLinePath(coverZMapRect,realScale);
				if(spath!=null)
		        canvas.drawPath(spath, sdpaint);
				
			}
			else
			{
				sdpaint.setStyle(Paint.Style.FILL);
				
				Path apath=getAreaPath(realScale);
				if(apath!=null)
	            canvas.drawPath(apath, sdpaint);
				
			}
			canvas.restore();
		
	}
	/**
	 * Builds a screen-space polyline from every record whose mask is 2, clipping each segment to
	 * the box last set on ZMapBoxLine; returns null when lines is null, when no segment is visible
	 * or when any step throws.
	 */
	public Path getLinePath(ZMapRect coverZMapRect,int scale)
	{
		try{
		if(lines==null)
		return null;
		boolean iscontain=false;
		
		lines.rewind();
		linePath=null;
		linePath=new Path();
		ZMapPoint last=new ZMapPoint(0,0);
		
		ZMapPoint cross0=new ZMapPoint();
		ZMapPoint cross1=new ZMapPoint();
		ZMapPoint lastcross=new ZMapPoint();
		

		ZMapPoint newpos=new ZMapPoint(0,0);
		
		ZMapBoxLine boxLine = ZMapBoxLine._instance;
		
		 ZPoint zp0;
		 ZPoint zp1;
		 zp0=new ZPoint();
		 zp1=new ZPoint();
		while(lines.hasRemaining())
		{
			int len=lines.get();
			int mask=lines.get();
			
			//skip records that are not line coordinates
			if(mask!=2)
			{
				// len counts the coordinate ints after the mask, so skipping len ints lands on the
				// next record's header.
				lines.position(lines.position()+len);
				continue;
			}
			int lon=lines.get();
			int lat=lines.get();
			last.setValue(lon, lat);
			
			
		
			zp0=ZMapManager.mapManager.toScreen(last);
			// The first pair is already read, so a record with len 6 yields three points and two
			// segments, at i = 2 and i = 4.
			for(int i=2;i<len;i=i+2)
			{
			
				lon=lines.get();
				lat=lines.get();
				newpos.setValue(lon, lat);
				zp1=ZMapManager.mapManager.toScreen(newpos);
				
				// Screen pixels are passed as map points, so the clip box set by updateRect must
				// be in screen pixels too.
				int drawline=boxLine.calcBoxLine(new ZMapPoint(zp0.getX(),zp0.getY()),new ZMapPoint(zp1.getX(),zp1.getY()),cross0, cross1);
				if(drawline==0)
				{
					//do nothing for drawline;
				}
				else
				{
					// A new subpath starts only when this visible piece does not begin where the
					// previous one ended, so runs of unclipped segments join into one polyline.
					if(!lastcross.similarWith(cross0)){
					//should set the first point of this line.
					linePath.moveTo(cross0.getX(), cross0.getY());
					}
					
					linePath.lineTo(cross1.getX(), cross1.getY());
					lastcross.setValue(cross1.getX(), cross1.getY());
					iscontain=true;
					
				}
				zp0.setValue(zp1.getX(), zp1.getY());
				// The end point becomes the start of the next segment, so consecutive segments
				// share a vertex.
				last.setValue(newpos.getX(), newpos.getY());
			}
		}
		
		// iscontain stays false when calcBoxLine returned 0 for every segment.
		if(iscontain == false){
			return null;
		}
		else {
			return linePath;
		}
			
		
		}catch (Exception e) {
			return null;
		}
	
		
	}
	/**
	 * Builds a screen-space area outline from all records regardless of mask. A record whose last
	 * point comes back to the ring's first point closes that ring, and a ring may span several
	 * records. Returns the previous path when lines is null and null on any exception.
	 */
	public Path getAreaPath(int scale)
	{
		System.currentTimeMillis();
		try{
		if(lines==null)
		return areaPath;
		areaPath=null;
		areaPath=new Path();
		lines.rewind();
		int size=0;
		ZMapPoint first=new ZMapPoint(0,0);
		ZMapPoint last=new ZMapPoint(0,0);
		boolean isclosed=true;
		
		 ZPoint zp;
		 zp = null;
		while(lines.hasRemaining())
		{
			int len=lines.get();
			size+=len;
			int mask=lines.get();
			int lon=lines.get();
			int lat=lines.get();
			
			
			// A moveTo starts a new ring only after the previous ring closed; otherwise this
			// record's first point is not added and its later points continue the open ring.
			if(isclosed)
			{
				 first.setValue(lon, lat);
				 zp=ZMapManager.mapManager.toScreen(lon, lat);
				areaPath.moveTo(zp.getX(), zp.getY());
				isclosed=false;
			}
			
			for(int i=2;i<len;i=i+2)
			{
				lon=lines.get();
				lat=lines.get();
				last.setValue(lon, lat);
				zp=ZMapManager.mapManager.toScreen(lon, lat);
				
					areaPath.lineTo(zp.getX(), zp.getY());
				
			}
			
			
			
			
			// Only a record's last point is compared with the ring's first point; a match lets the
			// next record start a new ring.
			if(last.similarWith(first))
			{
			    isclosed=true;
			}
		}
		
		return areaPath;
		}catch (Exception e) {
			return null;
		}
		
	}
	/**
	 * Returns the same vertices as getAreaPath in map coordinates, all in one list with no ring
	 * boundaries marked. The list is empty when lines is null and null if reading fails.
	 */
	public List<ZMapPoint> getAreaPolygn()
	{
		List<ZMapPoint> polygon=new ArrayList<ZMapPoint>();
		try{
		if(lines==null)
		return polygon;
		
		lines.rewind();
		int size=0;
		ZMapPoint first=new ZMapPoint(0,0);
		ZMapPoint last=new ZMapPoint(0,0);
		boolean isclosed=true;
		
		while(lines.hasRemaining())
		{
			
			int len=lines.get();
			size+=len;
			int mask=lines.get();
			int lon=lines.get();
			int lat=lines.get();
			
			
			if(isclosed)
			{
				 first=new ZMapPoint(lon, lat);
				 polygon.add(first);
				
				isclosed=false;
			}
			
			for(int i=2;i<len;i=i+2)
			{
				lon=lines.get();
				lat=lines.get();
				last=new ZMapPoint(lon, lat);
				polygon.add(last);
				
			}
			
			
			
			
			if(last.similarWith(first))
			{
				
			    isclosed=true;
			}
		}
			
		
		}catch (Exception e) {
			polygon=null;
		}
		
		return polygon;
		
	}
	
	
	public static S57ChartFeature createFromCode(int incode)
	{
		S57ChartFeature res=new S57ChartFeature();
		if(res!=null)
			res.objCata=S57ObjectsCatalog.getByCode(incode);
		return res;
	}
	/**
	 * Beyond the parent dataset's scale only the five listed catalog codes are shown; otherwise an
	 * object shows when scaleMinimum is 0 or the scale is under three times it, so scaleMinimum
	 * 10000 shows at 25000 but not at 35000.
	 */
	public boolean isAtScale(double scale)
	{
		boolean result = false;
		if(scale > this.parent.scale){
			if(objCata.code == 42 || objCata.code == 71 ||  objCata.code == 30 ||  objCata.code == 154 ||  objCata.code == 26002){
				result = true;
			}
			else{
				result = false;
				}
		}
		else if(scaleMinimum == 0 || (scale < (scaleMinimum*3))){
			result = true;
		}
		
            return result;
    }
	public static Position pos2DToPosition(S57Pos2D pos) {
		  // Position takes latitude first, while S57Pos2D is read by field name, so the order
		  // cannot be swapped by mistake; a null input gives null.
		  return pos != null ? new Position(pos.latitude, pos.longitude) : null;
	  }
	public void setAttributes(S57Attribute[] attributes) {
		this.attributes = attributes;
	}
	public S57Attribute [] getAttributes(){
		// Parses lazily on the first call; later calls return the same array.
		if(attributes == null){
			this.initArrayOfattrsFromString();
		}
		return attributes;
	}
	
	
}
