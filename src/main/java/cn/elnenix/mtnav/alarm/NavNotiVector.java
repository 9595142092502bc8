/*
 * Answers queryData with a full scan, testing each stored notice's cover rectangle against the
 * point and grouping the hits by layer in a fresh NavNotiResult; the constructor copies the array
 * into a list.
 */
package cn.elnenix.mtnav.alarm;

import echart.mercator.position.ZMapPoint;
import echart.mercator.position.ZMapRect;

import java.util.ArrayList;
import java.util.List;

public class NavNotiVector extends NavNotiIndex {
	protected List<NavNotification> itemList=new ArrayList<NavNotification>();
	
	
	public NavNotiVector(ZMapRect rect,NavNotification[]itemArray) {
		super(rect);
		for(NavNotification item:itemArray){
			itemList.add(item);
		}
	}
	@Override
	public NavNotiResult queryData(ZMapPoint pos){
		NavNotiResult result=new NavNotiResult();
		
		for(NavNotification item:itemList){
			if(item.cover.cover(pos)){
				result.add(item);
			}
		}
		return result;
	}
}
