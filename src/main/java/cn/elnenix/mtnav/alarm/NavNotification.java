/*
 * Holds one navigation notice: its text, affected object, direction, type, the cover rectangle
 * that queries test, an area point list and the time it was last announced.
 */
package cn.elnenix.mtnav.alarm;

import echart.mercator.position.ZMapPoint;
import echart.mercator.position.ZMapRect;

import java.util.List;

public class NavNotification {
    /**
     * Selects the NavNotiResult list; it stays 0 unless assigned from outside, since the parser
     * never sets it.
     */
    public int layer=0;//物标的层号

    /**
     * Null until initLocations runs; NavNotiVector calls cover() on it for every query.
     */
    public ZMapRect cover;//物标的覆盖区
    private List<ZMapPoint> points;

    private short type=2;
    
    private String nav_Content = "";// 航标内容
    
    private String nav_Obj = "";// 航标所影响的物标
    private int nav_Orientation = 0;//航标方向
    
    /**
     * Starts 300000 ms (five minutes) before construction.
     */
    private long lastNotiTime = System.currentTimeMillis()-1000*5*60;//最后一次提醒的时间
    

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public String getNav_Content() {
        return nav_Content;
    }

    public void setNav_Content(String nav_Content) {
        this.nav_Content = nav_Content;
    }


    public String getNav_Obj() {
        return nav_Obj;
    }

    public void setNav_Obj(String nav_Obj) {
        this.nav_Obj = nav_Obj;
    }

    public int getNav_Orientation() {
        return nav_Orientation;
    }

    public void setNav_Orientation(int nav_Orientation) {
        this.nav_Orientation = nav_Orientation;
    }

    public List<ZMapPoint> getPoints() {
        return points;
    }

    public void setPoints(List<ZMapPoint> points) {
        this.points = points;
    }

    /**
     * Replaces cover with a ZMapRect built from the raw ints read by the parser.
     */
    public void initLocations(int[] poss) {
        cover = new ZMapRect(poss);
    }

    public long getLastNotiTime() {
        return lastNotiTime;
    }

    public void setLastNotiTime(long lastNotiTime) {
        this.lastNotiTime = lastNotiTime;
    }

    @Override
    public String toString() {
        return "NavNotification [layer=" + layer + ", type=" + type
                + ", nav_Content=" + nav_Content + ", nav_Obj=" + nav_Obj
                + ", nav_Orientation=" + nav_Orientation + "]";
    }
}
