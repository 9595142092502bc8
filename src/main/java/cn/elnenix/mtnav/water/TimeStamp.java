/*
 * Plain holder of the two bounds as text; parsing them is left to callers through the shared
 * static sf, which callers on other threads clone first.
 */
package cn.elnenix.mtnav.water;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * 水位历史查询的时间区间，起止时间为 "yyyy-MM-dd HH:mm:ss" 文本
 */
public class TimeStamp {
    public static DateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private String starttime;
    private String endtime;

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }
}
