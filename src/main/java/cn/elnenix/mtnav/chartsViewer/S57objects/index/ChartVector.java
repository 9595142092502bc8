/*
 * Linear index: the constructor stores the given features in a list in array order, and each query
 * scans all of them.
 */
package cn.elnenix.mtnav.chartsViewer.S57objects.index;

import cn.elnenix.mtnav.chartsViewer.S57objects.S57ChartFeature;

import echart.mercator.position.ZMapRect;

import java.util.ArrayList;
import java.util.List;

public class ChartVector extends ChartIndex {

	//符号物标列表
	protected List<S57ChartFeature> itemList;
	
	//构造器: 生成线性表数据索引
	public ChartVector(ZMapRect rect, S57ChartFeature[] itemArray) {
		super(rect);
		this.itemList = new ArrayList<S57ChartFeature>();
		for (S57ChartFeature item : itemArray) {
			this.itemList.add(item);
		}
	}
	
	//最简单的线性查找
	@Override
	public ChartResult queryData(ZMapRect rect) {
		ChartResult result = new ChartResult();
		for (S57ChartFeature item : this.itemList) {
			// Each feature's cover rectangle is compared with the query rectangle, so within each
			// layer the results keep the list order.
			if (rect.cross(item.cover)) {
				result.add(item);
			}
		}
		return result;
	}
}
