/*
 * Holds one abnormal-buoy alarm (buoy id, alarm type code, reason text, alarm time) and turns it
 * into a proximity warning for a vessel. isNeedAlarm resolves the buoy through
 * MtouService.getBuoyInfoById, keeps the result in the info field, and measures the distance from
 * the given longitude and latitude to the buoy's stored coordinates with Distance.GetDistance. It
 * fires only inside alarmDis and only after the inherited INTERVAL_TIME has passed since
 * lastAlarm. getAlarmMessage builds the Chinese prompt text and does its own lookup, so the buoy
 * name appears only when that lookup succeeds.
 */
package cn.elnenix.mtnav.service.pojo;

import cn.elnenix.mtnav.service.MtouService;
import cn.elnenix.mtnav.util.Distance;

import java.io.Serializable;

public class AbBuoyInfo extends AbasAlarm implements Serializable {
    private String hb_id;  //航标id
    private String bjlxbh;//报警类型编号
    private String bjyy;//报警具体原因
    private long bjsj;//报警时间

    /**
     * Compared with a strict less-than, so a vessel exactly at this distance is not warned.
     */
    private int alarmDis = 500; //警告距离为500米
    BuoyInfo info ;

    public AbBuoyInfo(){
        super();
    }
    public AbBuoyInfo(String hb_id, String bjlxbh, String bjyy, long bjsj) {
        super();
        this.hb_id = hb_id;
        this.bjlxbh = bjlxbh;
        this.bjyy = bjyy;
        this.bjsj = bjsj;
    }

    public String getHb_id() {
        return hb_id;
    }
    public void setHb_id(String hb_id) {
        this.hb_id = hb_id;
    }
    public String getBjlxbh() {
        return bjlxbh;
    }
    public void setBjlxbh(String bjlxbh) {
        this.bjlxbh = bjlxbh;
    }
    public String getBjyy() {
        return bjyy;
    }
    public void setBjyy(String bjyy) {
        this.bjyy = bjyy;
    }
    public long getBjsj() {
        return bjsj;
    }
    public void setBjsj(long bjsj) {
        this.bjsj = bjsj;
    }
    public BuoyInfo getInfo() {
        return info;
    }
    public void setInfo(BuoyInfo info) {
        this.info = info;
    }
    @Override
    public String toString() {
        return "AbBuoyInfo [hb_id=" + hb_id + ", bjlxbh=" + bjlxbh + ", bjyy="
                + bjyy + ", bjsj=" + bjsj + "]";
    }

    @Override
    public String getAlarmMessage(int dis) {
        // Looks the buoy up again on every call rather than using the cached info field; a null
        // result falls back to a generic text that carries only the reason.
        BuoyInfo info = MtouService.getBuoyInfoById(this.hb_id);
        if (info != null) {
            return String.format("[航道提示]前方%d米%s%s，航道部门正在抢修，请勿引用。", dis , info.getHbmc() , this.bjyy);
        }else{
            return String.format("[航道提示]前方%d米航标异常，%s，航道部门正在抢修，请勿引用。", dis , this.bjyy);
        }
    }

    @Override
    public boolean isNeedAlarm(double lon, double lat) {
        // A failed lookup leaves info null, so the lookup is retried on each later call until the
        // id resolves.
        if (info==null) {
            info = MtouService.getBuoyInfoById(this.hb_id);
        }
        if (info != null) {
            double dis = Distance.GetDistance(lon, lat, info.getJdwz_84jd(), info.getJdwz_84wd());
            // lastAlarm starts at construction time minus INTERVAL_TIME, so the first call after
            // at least one millisecond can fire. After a hit, the timestamp is renewed before
            // returning true. A vessel that stays within range is then warned again only after
            // more than 2 minutes.
            if (dis < this.alarmDis && System.currentTimeMillis() - this.getLastAlarm() > INTERVAL_TIME) {
                this.setLastAlarm(System.currentTimeMillis());
                return true ;
            }else
                return false ;
        }else
            return false ;
    }
}
