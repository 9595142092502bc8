/*
 * Groups query hits into nine lists indexed by each notice's layer: layer 3 goes to data.get(3),
 * and a layer outside 0..8 is logged and dropped.
 */
package cn.elnenix.mtnav.alarm;

import java.util.ArrayList;
import java.util.List;

public class NavNotiResult {
	private static int LAYER_COUNT=9;
	
	public List<List<NavNotification>> data;
	
	
	public NavNotiResult(){
		data=new ArrayList<List<NavNotification>>(LAYER_COUNT);
		for(int i=0;i<LAYER_COUNT;i++){
			data.add(new ArrayList<NavNotification>());
		}
	}
	
	public void add(NavNotification navNotis) {
		int k=navNotis.layer;
		if(k<0 || k >= LAYER_COUNT){
			System.err.println("物标层数错误: "+k);
			return;
		}
		data.get(k).add(navNotis);
	}

}
