/*
 * Holds a channel's maintained depth for a month, optionally with a forecast in Ybwhcd, and raises
 * a throttled alarm when a ship is inside a rectangle built from an HdInfo. generateCover must run
 * first, because until it does cover is null and isNeedAlarm always returns false. getAlarmMessage
 * picks between two texts depending on whether ybwhcd is set.
 */
package cn.elnenix.mtnav.service.pojo;

import echart.mercator.position.ZMapPoint;
import echart.mercator.position.ZMapRect;
import echart.utils.std.ZMercator;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Whcd extends AbasAlarm implements Serializable {
	/**
	 * Produces zero-padded dates, so 5 March prints as 03月05日.
	 */
	private static final SimpleDateFormat dateFormater = new SimpleDateFormat("MM月dd日");
	
	private ZMapRect cover;
	
	private float whss;
	private String whqj;
	private String line_name;
	private String sfjmss;
	
	private Ybwhcd ybwhcd;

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
	
	public String getLine_name() {
		return line_name;
	}
	public void setLine_name(String line_name) {
		this.line_name = line_name;
	}
	
	public String getSfjmss() {
		return sfjmss;
	}
	public void setSfjmss(String sfjmss) {
		this.sfjmss = sfjmss;
	}
	
	public Ybwhcd getYbwhcd() {
		return ybwhcd;
	}
	public void setYbwhcd(Ybwhcd ybwhcd) {
		this.ybwhcd = ybwhcd;
	}
	
	public void generateCover(HdInfo info){
		cover = new ZMapRect(ZMercator.toMapPoint(info.getStart_lon(), info.getStart_lat()), ZMercator.toMapPoint(info.getEnd_lon(), info.getEnd_lat()));
	}
	@Override
	public String toString() {
		return "Whcd{" +
				"whss=" + whss +
				", whqj='" + whqj + '\'' +
				", line_name='" + line_name + '\'' +
				", sfjmss='" + sfjmss + '\'' +
				", cover=" + cover +
				'}';
	}
	@Override
	public String getAlarmMessage(int dis) {
		String month = whqj;
        // Only one leading zero is dropped, so 03 becomes 3 and 10 is kept.
        if (month.startsWith("0")) {
        	month = month.substring(1);
        }
		// With a forecast, the text adds the forecast period from date_start to date_end and the
		// forecast depth ybss after the planned whss.
		return ybwhcd == null
				? String.format("[航道提示]%s，%s月份维护水深%.1f米，请根据航道部门公布的水深配载，严禁超吃水航行。", line_name, month, whss)
				: String.format("[航道提示]%s，%s月份计划维护水深%.1f米，%s至%s，预报维护水深%.1f米，请根据航道部门公布的水深配载，严禁超吃水航行。", line_name, month, whss, getMonthDay(ybwhcd.getDate_start()), getMonthDay(ybwhcd.getDate_end()), ybwhcd.getYbss());
	}
	
	private String getMonthDay(long date){
        return dateFormater.format(new Date(date));
    }
	@Override
	public boolean isNeedAlarm(double lon, double lat) {
		if(cover != null){
            ZMapPoint shipPos = ZMercator.toMapPoint(lon, lat);
            if(cover.cover(shipPos))
            {
                // The last-alarm time is stamped only when true is returned, which throttles
                // repeat alerts while the ship stays inside.
                if(System.currentTimeMillis() - this.getLastAlarm() > INTERVAL_TIME)
                {
                    setLastAlarm(System.currentTimeMillis());
                    return true;
                }
            }
        }
        return false;
	}
}
