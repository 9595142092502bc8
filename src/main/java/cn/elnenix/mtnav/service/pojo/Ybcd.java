/*
 * Describes one channel segment between two named ends, with a maintained depth whss and month
 * whqj, and raises a throttled alarm when a ship enters the rectangle spanned by the ends.
 * getCover builds the rectangle lazily from the four coordinates and caches it, so isNeedAlarm and
 * any other caller share one instance. A true from isNeedAlarm also stamps the inherited
 * last-alarm time, after which getAlarmMessage supplies the text.
 */
package cn.elnenix.mtnav.service.pojo;

import echart.mercator.position.ZMapRect;
import echart.utils.std.ZMercator;

import java.io.Serializable;

public class Ybcd extends AbasAlarm implements Serializable{
	private String line_id;
	private String jdmc_start;
	private String jdmc_end;
	
	private float start_lon;
	private float start_lat;
	private float end_lon;
	private float end_lat;
	
	private float whss;
	private String whqj;
	/**
	 * This is cached on the first getCover call, so setting the start or end coordinates
	 * afterwards does not rebuild it.
	 */
	private ZMapRect cover;
	public Ybcd() {
		
	}
	/**
	 * This constructor leaves whqj unset, so it must be supplied through setWhqj before
	 * getAlarmMessage, which reads it.
	 */
	public Ybcd(String line_id, String jdmc_start, String jdmc_end, float start_lon, float start_lat, float end_lon, float end_lat, float whss) {
		super();
		this.line_id = line_id;
		this.jdmc_start = jdmc_start;
		this.jdmc_end = jdmc_end;
		this.start_lon = start_lon;
		this.start_lat = start_lat;
		this.end_lon = end_lon;
		this.end_lat = end_lat;
		this.whss = whss;
	}
	public String getLine_id() {
		return line_id;
	}
	public void setLine_id(String line_id) {
		this.line_id = line_id;
	}
	public String getJdmc_start() {
		return jdmc_start;
	}
	public void setJdmc_start(String jdmc_start) {
		this.jdmc_start = jdmc_start;
	}
	public String getJdmc_end() {
		return jdmc_end;
	}
	public void setJdmc_end(String jdmc_end) {
		this.jdmc_end = jdmc_end;
	}
	public float getStart_lon() {
		return start_lon;
	}
	public void setStart_lon(float start_lon) {
		this.start_lon = start_lon;
	}
	public float getStart_lat() {
		return start_lat;
	}
	public void setStart_lat(float start_lat) {
		this.start_lat = start_lat;
	}
	public float getEnd_lon() {
		return end_lon;
	}
	public void setEnd_lon(float end_lon) {
		this.end_lon = end_lon;
	}
	public float getEnd_lat() {
		return end_lat;
	}
	public void setEnd_lat(float end_lat) {
		this.end_lat = end_lat;
	}
	public float getWhss() {
		return whss;
	}
	public void setWhss(float whss) {
		this.whss = whss;
	}
	public String getWhqj() {
		return whqj;
	}
	public void setWhqj(String whqj) {
		this.whqj = whqj;
	}
	public ZMapRect getCover() {
		if(cover==null) {
			cover=new ZMapRect(ZMercator.toMapPoint(start_lon,start_lat),ZMercator.toMapPoint(end_lon,end_lat));
		}
		return cover;
	}
	@Override
	public String toString() {
		return "Whcd [line_id=" + line_id + ", jdmc_start=" + jdmc_start + ", jdmc_end=" + jdmc_end + ", start_lon="
				+ start_lon + ", start_lat=" + start_lat + ", end_lon=" + end_lon + ", end_lat=" + end_lat + ", whss="
				+ whss + ", whqj=" + whqj + ", cover=" + cover + "]";
	}
	@Override
	public String getAlarmMessage(int dis) {
		 String month = whqj;
	        // A single leading zero is dropped, so 04 prints as 4 and 11 stays 11; the segment
	        // ends are named in start-to-end order.
	        if (month.startsWith("0")) {
	        	month = month.substring(1);
	        }
            return String.format("[航道提示]%s月份，%s至%s维护水深%.1f米，请根据航道部门公布的水深配载，严禁超吃水航行。", month, jdmc_start, jdmc_end, whss);
	}
	@Override
	public boolean isNeedAlarm(double lon, double lat) {
		
		 // The ship must lie inside the cover, the rectangle spanned by the segment's two ends in
		 // either order.
		 if (getCover().cover(ZMercator.toMapPoint(lon, lat))) {
		       // The alarm time is written only when true is returned, so a second call from
		       // inside the segment is measured against the newly stamped time.
		       if(System.currentTimeMillis() - this.getLastAlarm() > INTERVAL_TIME)
               {
                   setLastAlarm(System.currentTimeMillis());
                   return true;
               }
	        }
	        return false;
	}
	
	
	
	
	
}
