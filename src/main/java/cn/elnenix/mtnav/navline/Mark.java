/*
 * Plain public-field holder for a named mark: numeric type, model type, alarm distance and vertex
 * points; toString lists all five fields.
 */
package cn.elnenix.mtnav.navline;

import echart.mercator.position.ZMapPoint;

import java.util.List;

public class Mark {
    public String name;
    public int type;
    public int modelType;
    public int alarmDistance;
    public List<ZMapPoint> positions;

    @Override
    public String toString() {
	return "Mark [name=" + name + ", type=" + type + ", modelType="
		+ modelType + ", alarmDistance=" + alarmDistance
		+ ", positions=" + positions + "]";
    }

}
