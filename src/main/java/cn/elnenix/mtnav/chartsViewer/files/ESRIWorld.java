/*
 * Builds a world base map from app assets and draws it on an Android Canvas. The constructor runs
 * init once, which reads polyline layers from "path.shp" into mediumScale, decodes two city icons
 * and loads city points from "citys.xml"; the paint methods only read this state afterwards. paint
 * and paintSimplified fill the visible sector with the DEPVS colour, then pick a layer list by
 * level; paintCitys projects each qualifying city from lon/lat through the given Matrix and draws
 * its label.
 */
package cn.elnenix.mtnav.chartsViewer.files;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;

import cn.elnenix.chart.maps.position.Sector;
import cn.elnenix.chart.xml.XMLParser;
import cn.elnenix.mtnav.S52Library.S52Font.S52ColorManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import org.w3c.dom.Element;

public class ESRIWorld 
{
	// Nothing fills the large and small scale levels, so they paint no layer.
	private Vector<ESRIShapeFileParser> largeScale = new Vector<ESRIShapeFileParser>();
	private Vector<ESRIShapeFileParser> mediumScale;
	private Vector<ESRIShapeFileParser> smallScale = new Vector<ESRIShapeFileParser>();
	
	private ESRIPoints places = new ESRIPoints();
	private Bitmap smallIcon;
	private Bitmap mediuIcon;
	
	private AssetManager am;
	
	public ESRIWorld(AssetManager am)
	{
		this.am = am;
		this.init();
	}
	
	private void init()
	{
		// "path.shp" is read with DataInputStream, so every int and float is big-endian; per layer
		// it holds a path count, a fill byte and a colour, then per path four bound floats and a
		// ring count, and per ring a point count followed by lat/lon float pairs.
		mediumScale = new Vector<ESRIShapeFileParser>(10);
		DataInputStream dis;
		try 
		{
			dis = new DataInputStream(this.am.open("path.shp"));
			
			int parsesize = dis.readInt();
			for(int i=0; i<parsesize; i++)
			{
				int pathsize = dis.readInt();
				boolean fill;
				if(dis.readByte() == (byte)0) fill = false;
				else fill = true;
				int color = dis.readInt();
				Vector<ESRIShapeFileParser.ESRIPathInfo> paths = new Vector<ESRIShapeFileParser.ESRIPathInfo>(pathsize);
				ESRIShapeFileParser fileparser = new ESRIShapeFileParser(fill, color, paths);
				// The layer is added before its paths are read, so a read failure leaves it in the
				// list without having been marked ready.
				mediumScale.add(fileparser);
				for(int j=0; j<pathsize; j++)
				{
					Path path = new Path();
					ESRIShapeFileParser.ESRIPathInfo einfo = fileparser.new ESRIPathInfo(path);
					paths.add(einfo);
					
					// Bounds are stored max-then-min in the file and passed to setBounds
					// min-then-max.
					float xMax = dis.readFloat();
				    float xMin = dis.readFloat();
				    float yMax = dis.readFloat();
				    float yMin = dis.readFloat();
				    einfo.setBounds(xMin, yMin, xMax, yMax);
				    
					int infosize = dis.readInt();
					for(int k=0; k<infosize; k++)
					{
						// The first pair is always read, so a ring with posize 0 or 1 still
						// consumes one pair and yields a lone moveTo; with posize 3, one moveTo
						// and two lineTo calls follow.
						int posize = dis.readInt();
						float lat = dis.readFloat();
						float lon = dis.readFloat();
						// Paths use x = longitude and y = latitude, leaving the projection to the
						// Matrix given to paint.
						path.moveTo(lon, (lat));
						
						for(int l=1; l<posize; l++)
						{
							lat = dis.readFloat();
							lon = dis.readFloat();
							path.lineTo(lon, (lat));
						}
					}
				}
				// Reached only after every path of this layer has been read; paint skips layers
				// without it.
				fileparser.setReady(true);
			}
		} 
		catch (Exception e){}
		try
		{
			smallIcon = BitmapFactory.decodeStream(this.am.open("small.png"));
			mediuIcon = BitmapFactory.decodeStream(this.am.open("medium.png"));
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	    try{
	    	XMLParser p = new XMLParser();
	    	try
	    	{
	    		// A missing attribute or bad number throws out of the loop, so the cities after it
	    		// are not loaded while earlier ones remain.
	    		p.load(this.am.open("citys.xml"));
	    		
	    		for(Element e : p.getElementsList("//city"))
	    		{
	    			String name = e.getAttribute("name");
	    			float lat = Float.parseFloat(e.getAttribute("lat"));
	    			float lon = Float.parseFloat(e.getAttribute("lon"));
	    			int pri = Integer.parseInt(e.getAttribute("pri"));
	    		
	    			places.add(new ESRIPoint(20.0, name, lat, lon, pri));
	    		}
	    	}
	    	catch (Exception e) 
	    	{
	    		e.printStackTrace();
	    	}
	    }
	    catch (Exception e) 
	    {
	    	e.printStackTrace();
	    }
	}
	
	public static void main(String[] args)
	{
    }
	
	public void paint(int level, Canvas canvas, Sector visibleSector, 
			Matrix at, Paint paint)
	{
		// The sector is filled first so the layers draw over a uniform background.
		paint.setColor(S52ColorManager.byAcronym("DEPVS", 255));
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(visibleSector.toRectangle2D(at), paint);
		switch(level)
		{
		case 1:
			for(ESRIShapeFileParser p : mediumScale)
			{
				if(p.isReady())
					p.paint(canvas, at, visibleSector, paint);
			}
			break;
		case 2:
			// src holds four lon/lat points as x,y pairs; dst receives their images under at.
			float[] src = new float[8];
			src[0] = 99.4f;
			src[1] = 40.6f;
			
			src[2] = 135.3f;
			src[3] = 19.7f;
			
			src[4] = 99.4f;
			src[5] = 19.7f;
			
			src[6] = 135.3f;
			src[7] = 40.6f;
			
			float[] dst = new float[8];
			at.mapPoints(dst, src);
			// setPolyToPoly overwrites the caller's Matrix with one mapping the four points onto
			// their images, so the caller's matrix is replaced after a level 2 paint.
			at.setPolyToPoly(src, 0, dst, 0, 4);
			
			for(ESRIShapeFileParser p : smallScale)
			{  
				if(p.isReady())
					p.paint(canvas, at, visibleSector, paint);			
				
			}
			break;
		default:
			for(ESRIShapeFileParser p : largeScale)
			{
				if(p.isReady())
					p.paint(canvas, at, visibleSector, paint);
			}
			break;
		}
		
	}
	
	public void paintCitys(int level, Canvas canvas, Sector visibleSector, Matrix at, 
			Paint paint)
	{
		switch(level)
		{
		case 1:
			paint.setColor(Color.BLACK);
			Bitmap icon = null;
			Paint txtPaint = null;
			Paint cityPaint = new Paint();
			Typeface font = Typeface.create("宋体",Typeface.BOLD);   
			cityPaint.setTypeface(font);   
			cityPaint.setTextSize(25);
			cityPaint.setStrokeWidth(3);
			Paint cityPaint1 = new Paint();
			cityPaint1.setTypeface(font);   
			cityPaint1.setTextSize(18);
			cityPaint1.setStrokeWidth(2);
			for(ESRIPoint place : places)
			{
				// Level 1 keeps places with scale below 30, level 2 below 150 and other levels
				// below 2.
				if(place.scale < 30)
				{
					// The containment test uses unprojected lon/lat; pts is projected in place
					// only for points that pass it.
					PointF loc = new PointF((float)place.lon, (float)place.lat);
					
					float[] pts = new float[]{(float)place.lon, (float)place.lat};
					
					
					if(visibleSector.contains(loc))
					{
						// A place whose pri is neither 2 nor 3 is not drawn at this level.
						if(place.pri == 2)
						{
							icon = mediuIcon;
							txtPaint = cityPaint;
						}
						else if(place.pri == 3)
						{
							icon = smallIcon;
							txtPaint = cityPaint1;
						}
						else
							continue;
						
						at.mapPoints(pts);
						PointF res = new PointF(pts[0], pts[1]);
						// The icon is placed 16 px left of and above the point; the label starts
						// 15 px right of it and 6 px lower. An icon that failed to decode is left out.
						if(icon != null)
							canvas.drawBitmap(icon, res.x - 16, res.y - 16, cityPaint);
						canvas.drawText(place.name, res.x + 15, res.y + 6, txtPaint);
					}
				}
			}
			break;
		case 2:
			paint.setColor(Color.BLACK);
			for(ESRIPoint place : places)
			{
				if(place.scale < 150)
				{
					PointF loc = new PointF((float)place.lon, (float)place.lat);
					
					float[] pts = new float[]{(float)place.lon, (float)place.lat};
					
					if(visibleSector.contains(loc))
					{
						at.mapPoints(pts);
						PointF res = new PointF(pts[0], pts[1]);
						// Labels at levels other than 1 use the caller's paint, with the baseline
						// at the projected point and no icon.
						canvas.drawText(place.name, res.x, res.y, paint);
					}
				}
			}
			break;
		default:
			paint.setColor(Color.BLACK);
			for(ESRIPoint place : places)
			{
				if(place.scale < 2)
				{
					PointF loc = new PointF((float)place.lon, (float)place.lat);
					
					float[] pts = new float[]{(float)place.lon, (float)place.lat};
					
					if(visibleSector.contains(loc))
					{
						at.mapPoints(pts);
						PointF res = new PointF(pts[0], pts[1]);
						canvas.drawText(place.name, res.x, res.y, paint);
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Same as paint but draws every layer whether or not it is marked ready, and leaves the Matrix
	 * untouched.
	 */
	public void paintSimplified(int level, Canvas canvas, Sector visibleSector, 
			Matrix at, Paint paint)
	{
		paint.setColor(S52ColorManager.byAcronym("DEPVS", 255));
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(visibleSector.toRectangle2D(at), paint);
		switch(level)
		{
		case 1:
			for(ESRIShapeFileParser p : mediumScale)
				p.paint(canvas, at, visibleSector, paint);			
			break;
		case 2:
			for(ESRIShapeFileParser p : smallScale)
				p.paint(canvas, at, visibleSector, paint);			
			break;
		default:
			for(ESRIShapeFileParser p : largeScale)
				p.paint(canvas, at, visibleSector, paint);
			break;
		}
	}
}
