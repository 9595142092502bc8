/*
 * Holds one water-level station's position, reading and tide times, converts them into a
 * WaterInfo, and as an AbasAlarm decides when a nearby ship should be warned. isNeedAlarm tests
 * the ship's distance against alarmDis and stamps the inherited last-alarm time, which throttles
 * later true results through INTERVAL_TIME; getAlarmMessage then formats the text from sw and sj.
 * getWaterInfo does not touch the alarm state.
 */
package cn.elnenix.mtnav.service.pojo;

import cn.elnenix.mtnav.util.Distance;
import cn.elnenix.mtnav.water.WaterInfo;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 水位站
 */

public class WaterStation extends AbasAlarm implements Serializable {

		private String swzid;
	    private String swzmc;
	    /**
	     * jdwz_84jd is used as longitude and jdwz_84wd as latitude, both in getWaterInfo and in
	     * the distance test.
	     */
	    private float jdwz_84jd;
	    private float jdwz_84wd;
	    private String lc;
	    /**
	     * sw is shown with one decimal in the alarm, so 2.36 prints as 2.4, and getMonthDay reads
	     * sj as epoch milliseconds.
	     */
	    private float sw;
	    private long sj;

	    private String zrgcsj;
	    private String zrgc;
	    /**
	     * 自然低潮时
	     */
	    private String zrdcsj;
	    /**
	     * 自然低潮
	     */
	    private String zrdc;

	    /**
	     * This second tide set reaches WaterInfo only for the station whose swzmc is exactly 白茆.
	     */
	    private String zrgcsj1;
	    private String zrgc1;
	    /**
	     * 自然低潮时
	     */
	    private String zrdcsj1;
	    /**
	     * 自然低潮
	     */
	    private String zrdc1;

	    /**
	     * The distance must be strictly below this value, so at exactly 1000 no alarm is raised.
	     */
	    private int alarmDis = 1000;
	    public WaterStation() {
		}
	    
		public WaterStation(String swzid, String swzmc, float jdwz_84jd, float jdwz_84wd, String lc, float sw, long sj) {
			super();
			this.swzid = swzid;
			this.swzmc = swzmc;
			this.jdwz_84jd = jdwz_84jd;
			this.jdwz_84wd = jdwz_84wd;
			this.lc = lc;
			this.sw = sw;
			this.sj = sj;
		}

		public String getSwzid() {
			return swzid;
		}


		public void setSwzid(String swzid) {
			this.swzid = swzid;
		}


		public String getSwzmc() {
			return swzmc;
		}


		public void setSwzmc(String swzmc) {
			this.swzmc = swzmc;
		}


		public float getJdwz_84jd() {
			return jdwz_84jd;
		}


		public void setJdwz_84jd(float jdwz_84jd) {
			this.jdwz_84jd = jdwz_84jd;
		}


		public float getJdwz_84wd() {
			return jdwz_84wd;
		}


		public void setJdwz_84wd(float jdwz_84wd) {
			this.jdwz_84wd = jdwz_84wd;
		}


		public String getLc() {
			return lc;
		}


		public void setLc(String lc) {
			this.lc = lc;
		}


		public float getSw() {
			return sw;
		}


		public void setSw(float sw) {
			this.sw = sw;
		}


		public long getSj() {
			return sj;
		}


		public void setSj(long sj) {
			this.sj = sj;
		}

		public String getZrgcsj() {
			return zrgcsj;
		}

		public void setZrgcsj(String zrgcsj) {
			this.zrgcsj = zrgcsj;
		}

		public String getZrgc() {
			return zrgc;
		}

		public void setZrgc(String zrgc) {
			this.zrgc = zrgc;
		}

		public String getZrdcsj() {
			return zrdcsj;
		}

		public void setZrdcsj(String zrdcsj) {
			this.zrdcsj = zrdcsj;
		}

		public String getZrdc() {
			return zrdc;
		}

		public void setZrdc(String zrdc) {
			this.zrdc = zrdc;
		}

		
		public String getZrgcsj1() {
			return zrgcsj1;
		}

		public void setZrgcsj1(String zrgcsj1) {
			this.zrgcsj1 = zrgcsj1;
		}

		public String getZrgc1() {
			return zrgc1;
		}

		public void setZrgc1(String zrgc1) {
			this.zrgc1 = zrgc1;
		}

		public String getZrdcsj1() {
			return zrdcsj1;
		}

		public void setZrdcsj1(String zrdcsj1) {
			this.zrdcsj1 = zrdcsj1;
		}

		public String getZrdc1() {
			return zrdc1;
		}

		public void setZrdc1(String zrdc1) {
			this.zrdc1 = zrdc1;
		}

		@Override
		public String toString() {
			return "WaterStation [swzid=" + swzid + ", swzmc=" + swzmc + ", jdwz_84jd=" + jdwz_84jd + ", jdwz_84wd="
					+ jdwz_84wd + ", lc=" + lc + ", sw=" + sw + ", sj=" + sj + ", zrgcsj=" + zrgcsj + ", zrgc=" + zrgc
					+ ", zrdcsj=" + zrdcsj + ", zrdc=" + zrdc + ", zrgcsj1=" + zrgcsj1 + ", zrgc1=" + zrgc1
					+ ", zrdcsj1=" + zrdcsj1 + ", zrdc1=" + zrdc1 + ", alarmDis=" + alarmDis + "]";
		}

		public WaterInfo getWaterInfo(){
	    	WaterInfo info=new WaterInfo();
	    	info.latitude=getJdwz_84wd();
	    	info.longitude=getJdwz_84jd();
	    	try {
		    	if(getLc()!=null){
		    		// The cast truncates toward zero, so an lc of "12.7" gives a mileage of 12. A
		    		// null lc is skipped, and an unparsable one only prints the stack trace, which
		    		// leaves mileage at WaterInfo's default.
		    		info.mileage=(long)Float.parseFloat(getLc());
		    	}
	    	}catch(NumberFormatException e) {
	    		e.printStackTrace();
	    	}
	    	info.waterDate=getSj();
	    	info.waterId=getSwzid();
	    	info.waterName=getSwzmc();
	    	info.waterVal=getSw();
			// 该站同时带有第二组潮汐数据
			if ("白茆".equals(swzmc)) {
				info.zrgcsj = getZrgcsj();
				info.zrgc = getZrgc();
				info.zrdcsj = getZrdcsj();
				info.zrdc = getZrdc();
				info.zrgcsj1 = getZrgcsj1();
				info.zrgc1 = getZrgc1();
				info.zrdcsj1 = getZrdcsj1();
				info.zrdc1 = getZrdc1();
			} else {
				// Other stations copy only the first set, so their *1 values in the new info keep
				// WaterInfo's defaults.
				info.zrgcsj = getZrgcsj();
				info.zrgc = getZrgc();
				info.zrdcsj = getZrdcsj();
				info.zrdc = getZrdc();
			}
	    	return info;
	    }
		@Override
		public String getAlarmMessage(int dis) {
			// replace removes every 站 in the name, not just a trailing one; dis is not used in the
			// text.
			String swmc = swzmc.replace("站", "");
            return String.format("[航道提示]%s时%s水位%.1f米。", getMonthDay(), swmc, sw);
		}
		private String getMonthDay(){
            Date time = new Date(sj);
            DateFormat f_day = new SimpleDateFormat("dd");
            String day = f_day.format(time).toString();
            // getMonth is zero-based, hence the + 1. The int sum is computed before string
            // concatenation, and the hour is appended bare, in the default time zone. So 14:xx on
            // 5 March gives 3月05日14, and the message reads 3月05日14时.
            return time.getMonth() + 1 + "月" + day + "日" + time.getHours();
        }
		@Override
		public boolean isNeedAlarm(double lon, double lat) {
			 boolean needAlarm = false;
	            double dis = Distance.GetDistance(lon, lat, jdwz_84jd, jdwz_84wd);
	            // Both conditions must hold. The timestamp is written only when an alarm is
	            // granted, so a ship that stays out of range does not reset the throttle.
	            if(dis<alarmDis && System.currentTimeMillis() - this.getLastAlarm() > INTERVAL_TIME)
	            {
	                setLastAlarm(System.currentTimeMillis());
	                needAlarm = true;
	            }
	            return needAlarm;
		}
}
