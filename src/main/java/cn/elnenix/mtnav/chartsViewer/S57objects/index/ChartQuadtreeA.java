/*
 * Quadtree index over chart features. The constructor sends each feature down from a root node
 * covering the given rectangle, and queryData walks the tree, collecting matches into one
 * ChartResult. A feature goes to the deepest node whose quadrant covers its rectangle, down to
 * MAX_LAYER. A feature that no quadrant covers stays in the current node.
 */
package cn.elnenix.mtnav.chartsViewer.S57objects.index;

import cn.elnenix.mtnav.chartsViewer.S57objects.S57ChartFeature;

import echart.mercator.position.ZMapRect;

import java.util.ArrayList;
import java.util.List;

public class ChartQuadtreeA extends ChartIndex {
	//最大层次
	protected static final int MAX_LAYER = 8;
	
	//根节点
	protected ZNode rootNode;
	
	//构造器：合并友元点后的数据索引
	public ChartQuadtreeA(ZMapRect rect, S57ChartFeature[] itemArray) {
		super(rect);
		this.rootNode = new ZNode(rect, 0);
		for (S57ChartFeature item : itemArray) {
			this.rootNode.insertItem(item);
		}
	}
	
	@Override
	public ChartResult queryData(ZMapRect rectQuery) {
		ChartResult result = new ChartResult();
		rootNode.queryData(result, rectQuery);
		return result;
	}
	
	//四分树节点
	static protected class ZNode {
		//节点矩形
		protected ZMapRect rect;
		//节点层次
		protected int layer;
		//四个子节点
		protected ZNode[] nodeArray;
		//符号物表列表
		protected List<S57ChartFeature> itemList;
		
		public ZNode(ZMapRect rect, int layer) {
			this.rect = rect;
			this.layer = layer;
			this.nodeArray = new ZNode[4];
			this.itemList = new ArrayList<S57ChartFeature>();
		}
		
		//插入新的符号物标
		public void insertItem(S57ChartFeature item) {
			if (layer < MAX_LAYER) {
				int subLayer = layer + 1;
				ZMapRect objectRect = item.cover;
				//四分树分裂的中点就是矩形的中点
				ZMapRect[] subRect = this.rect.split(this.rect.getW() >> 1, this.rect.getH() >> 1);
				for (int i=0; i < 4; i++) {
					// The first quadrant, checked in order 0 to 3, that covers the item takes it,
					// and a child node is only created when its quadrant first takes an item.
					if (subRect[i].cover(objectRect)) {
						if (nodeArray[i] == null) {
							nodeArray[i] = new ZNode(subRect[i], subLayer);
						}
						nodeArray[i].insertItem(item);
						return;
					}
				}
			}
			itemList.add(item);
		}
		
		///将符号物标分层存入图表
		public void queryData(ChartResult result, ZMapRect rectQuery) {
			// A node whose coverValue against the query is 0 or below is skipped together with its
			// whole subtree.
			int value = rectQuery.coverValue(this.rect);
			if (value > 0) {
				//递归查询所有子节点
				for (ZNode node : this.nodeArray) {
					if (node != null) {
						node.queryData(result, rectQuery);
					}
				}
				//选中此节点中与节点矩形相交的符号物标
				for (S57ChartFeature item : itemList) {
					if (rect.cross(item.cover)) {
						result.add(item);
					}
				}
			}
		}
	}
}
