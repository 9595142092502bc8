/*
 * Collects query hits into nine lists, one for each feature layer 0 to 8, so callers read the
 * features grouped by their layer field.
 */
package cn.elnenix.mtnav.chartsViewer.S57objects.index;

import cn.elnenix.mtnav.chartsViewer.S57objects.S57ChartFeature;

import java.util.ArrayList;
import java.util.List;

public class ChartResult {
	private static int LAYER_COUNT = 9;
	
	public List<List<S57ChartFeature>> data;
	
	public ChartResult() {
		this.data = new ArrayList<List<S57ChartFeature>>(LAYER_COUNT);
		for (int i=0; i < LAYER_COUNT; i++) {
			this.data.add(new ArrayList<S57ChartFeature>());
		}
	}
	
	public void add(S57ChartFeature item) {
		//按物标层数分类
		int layer = item.layer;
		// A layer outside 0 to 8 is reported on stderr and that feature is dropped from the
		// result.
		if (layer >= 0 && layer < LAYER_COUNT) {
			this.data.get(layer).add(item);
		} else {
			System.err.println("物标层数错误: " + layer);
		}
	}
}
