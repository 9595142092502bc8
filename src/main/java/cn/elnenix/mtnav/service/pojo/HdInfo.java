/*
 * Gson fills the four private fields straight from the JSON hdInfo object, so their names must
 * match its keys; with only getters, the values can't change once parsed.
 */
package cn.elnenix.mtnav.service.pojo;

import java.io.Serializable;

/**
 * 航道段信息：起点和终点的经纬度，Whcd.generateCover用它生成维护水深的范围
 */
public class HdInfo implements Serializable {
	private float start_lon;
	private float start_lat;
	private float end_lon;
	private float end_lat;

	public float getStart_lon() {
		return start_lon;
	}

	public float getStart_lat() {
		return start_lat;
	}

	public float getEnd_lon() {
		return end_lon;
	}

	public float getEnd_lat() {
		return end_lat;
	}
}
