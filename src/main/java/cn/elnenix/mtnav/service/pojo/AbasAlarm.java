/*
 * Base for alarm kinds: subclasses decide with isNeedAlarm whether to warn at a position and share
 * lastAlarm to space repeated warnings by INTERVAL_TIME.
 */
package cn.elnenix.mtnav.service.pojo;

/**
 * @description:为了统一报警提醒的间隔时间
 */
public abstract class AbasAlarm {
    protected static final long INTERVAL_TIME= 2*60*1000l;  //间隔时间     2分钟内，不重复提醒
    private long lastAlarm = System.currentTimeMillis()-INTERVAL_TIME;  ;//上次报警时的时间

    public long getLastAlarm() {
        return lastAlarm;
    }
    public void setLastAlarm(long lastAlarm) {
        this.lastAlarm = lastAlarm;
    }
    public abstract String getAlarmMessage(int dis) ;
    public abstract boolean isNeedAlarm(double lon, double lat) ;

}
