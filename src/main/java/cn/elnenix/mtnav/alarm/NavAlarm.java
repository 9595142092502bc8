/*
 * Holds one alarm record: a type code, a message text, an optional chart feature and target
 * vessel, a distance and a level. Callers fill it through the setters. It is Serializable, so a
 * list of these can travel as a broadcast Intent extra.
 */
package cn.elnenix.mtnav.alarm;

import cn.elnenix.mtnav.aisService.VesselDataDTO;
import cn.elnenix.mtnav.chartsViewer.S57objects.S57ChartFeature;

import java.io.Serializable;

/**
 * 告警
 * 
 */
public class NavAlarm implements Serializable {
	/**
	 * Type code used as the index into NavAlarmManager.alarmTitleArray. For example, 9 selects the
	 * off-lane title.
	 */
	public int alarm_type = 0;
	public String alarm_detail = "";
	public S57ChartFeature alarm_fearture = null;
	public VesselDataDTO alarm_target = null;
	public int distance = 0; // 告警对象与本船的距离
	public int alarm_class = 0; // 告警等级

	public NavAlarm() {
	}

	// 参数不保存，字段需通过 setter 设置
	public NavAlarm(int alarmClass, String alarmType, String alarmDetail,
			S57ChartFeature alarmFearture, VesselDataDTO alarmTarget) {
	}

	public void setAlarmType(int type) {
		this.alarm_type = type;
	}

	public void setAlarmDetail(String detail) {
		this.alarm_detail = detail;
	}

	public void setAlarmFearture(S57ChartFeature fearture) {
		this.alarm_fearture = fearture;
	}

	public void setAlarmTarget(VesselDataDTO vessel) {
		this.alarm_target = vessel;
	}

	public void setAlarmClass(int alarmClass) {
		this.alarm_class = alarmClass;
	}

}
