/*
 * Base for notice indexes: each keeps a rectangle built from the given one, and subclasses answer
 * point queries with NavNotiResult.
 */
package cn.elnenix.mtnav.alarm;

import echart.mercator.position.ZMapPoint;
import echart.mercator.position.ZMapRect;

/**
 * 告警消息索引的抽象类
 * 
 */
public abstract class NavNotiIndex {

	protected ZMapRect rectIndex; // 当前区域

	public NavNotiIndex(ZMapRect rect) {
		this.rectIndex = new ZMapRect(rect);
	}

	public abstract NavNotiResult queryData(ZMapPoint queryRectPos);
}
