/*
 * Data holder for one warning area: an id and type string, a centre point and list of vertex
 * points, an alarm message and a content message, plus the map rectangle, a visibility string and
 * blink state. Most fields are set through the constructor or setters and read back through
 * getters; cenPoint and positions are also public. The blink colour flag is the only state that
 * changes when it is read.
 */
package cn.elnenix.mtnav.navline;

import echart.mercator.position.ZMapPoint;
import echart.mercator.position.ZMapRect;

import java.io.Serializable;
import java.util.List;

/**
 * 预警区域对象类
 * 
 */
public class AlarmItem implements Serializable {

    private String id; // 预警id
    private String type; // 预警类型
    public ZMapPoint cenPoint; // 中心点经纬度
    public List<ZMapPoint> positions; // 顶点经纬度
    private String mesAlarm; // 警告信息
    private String mesContent; // 预警信息
    private ZMapRect rect; // 所在的地理矩形
    private String vilibility; // 是否显示
    private boolean lighting = false; // 当前预警区域是否正在闪烁
    private boolean lightColor = false; // 闪烁颜色变化标识，每次读取时切换

    public AlarmItem() {
	super();
    }

    
    
    /**
     * 预警区域对象
     * 
     * @param id
     *            id
     * @param cenPoint
     *            中心点经纬度
     * @param positions
     *            顶点经纬度
     * @param mesAlm
     *            警告信息
     * @param mesCon
     *            预警信息
     */
    public AlarmItem(String id, String type, ZMapPoint cenPoint,
	    List<ZMapPoint> positions, String mesAlm, String mesCon) {
	// Leaves rect and vilibility null and lighting false; positions keeps the list that was passed
	// in, not a copy.
	super();
	this.id = id;
	this.type = type;
	this.cenPoint = cenPoint;
	this.positions = positions;
	this.mesAlarm = mesAlm;
	this.mesContent = mesCon;
    }

    public String getId() {
	return id;
    }

    public void setId(String id) {
	this.id = id;
    }

    public String getType() {
	return type;
    }

    public void setType(String type) {
	this.type = type;
    }

    public ZMapPoint getCenPoint() {
	return cenPoint;
    }

    public void setCenPoint(ZMapPoint cenPoint) {
	this.cenPoint = cenPoint;
    }

    public List<ZMapPoint> getPositions() {
	return positions;
    }

    public void setPositions(List<ZMapPoint> positions) {
	this.positions = positions;
    }

    public String getMesAlarm() {
	return mesAlarm;
    }

    public void setMesAlarm(String mesAlarm) {
	this.mesAlarm = mesAlarm;
    }

    public String getMesContent() {
	return mesContent;
    }

    public void setMesContent(String mesContent) {
	this.mesContent = mesContent;
    }

    public ZMapRect getRect() {
	return rect;
    }

    public void setRect(ZMapRect rect) {
	this.rect = rect;
    }

    public String getVilibility() {
	return vilibility;
    }

    public void setVilibility(String vilibility) {
	this.vilibility = vilibility;
    }

    public boolean isLighting() {
	return lighting;
    }

    public void setLighting(boolean lighting) {
	this.lighting = lighting;
    }

    /**
     * Flips lightColor before returning it, so each call changes state: on a fresh item, calls
     * return true, false, true and so on, and an extra read skips one colour step.
     */
    public boolean isLightColor() {
	lightColor = !lightColor;
	return lightColor;
    }
}
