/*
 * Base of the chart feature indexes: each one keeps a rectangle given at construction and answers
 * rectangle queries with a ChartResult.
 */
package cn.elnenix.mtnav.chartsViewer.S57objects.index;

import echart.mercator.position.ZMapRect;

//数据索引
abstract public class ChartIndex {
	//范围索引项
	protected ZMapRect rectIndex;
	
	//构造器参数为索引内容与索引范围的外接矩形
	public ChartIndex(ZMapRect rect) {
		this.rectIndex = new ZMapRect(rect);
	}
	
	/**
	 * 根据数据外接矩形（设备坐标）进行符号物标查询
	 * 返回结果为多个层符号物标构成的ChartResult
	 */
	abstract public ChartResult queryData(ZMapRect rectQuery);
}
