/*
 * Maps a feature's geometry kind and slot index to the painter that draws it. init fills three
 * static lists (354, 153 and 220 slots) with one shared default SuperS52Draw_XXXX and then puts
 * dedicated painters into a few slots; draw picks a list by type 1, 2 or 3 and calls paint on the
 * painter at the index. init must run before draw, since the lists stay null until then.
 */
package cn.elnenix.mtnav.S52Library.drawsy;

import android.graphics.Canvas;

import cn.elnenix.mtnav.chartsViewer.S57objects.S57ChartFeature;

import echart.mercator.position.ZMapRect;

import java.util.ArrayList;

public class S52DrawManager {

	// 对象的显示优先级
	private static ArrayList<SuperS52Draw> syList;

	/**
	 * Painters for type 2, sized and filled the same way as syList.
	 */
	private static ArrayList<SuperS52Draw> lineList;

	private static ArrayList<SuperS52Draw> areaList;

	public static void init() {
		syList = new ArrayList<SuperS52Draw>(354);
		lineList = new ArrayList<SuperS52Draw>(153);
		areaList = new ArrayList<SuperS52Draw>(220);
		// One default instance fills every slot not overwritten below, so all unassigned indexes
		// share it.
		SuperS52Draw_XXXX ss52 = new SuperS52Draw_XXXX();
		
		 //initialize syList
		 for (int i = 0; i < 354; i++) {
			 syList.add(ss52);
		 }
		 // A slot's index is the painter's number less 0, 1000 or 2000 for syList, lineList and
		 // areaList respectively, e.g. lineList slot 53 holds S52Draw_1053.
		 syList.set(35, new S52Draw_0035());
		 syList.set(210, new S52Draw_0210());
		 syList.set(248, new S52Draw_0248());
		 syList.set(282, new S52Draw_0282());
		 syList.set(305, new S52Draw_0305());
		 
		//initialize lineList
		 for (int i = 0; i < 153; i++) {
			 lineList.add(ss52);
		 }
		 lineList.set(23, new S52Draw_1023());
		 lineList.set(53, new S52Draw_1053());
		 lineList.set(71, new S52Draw_1071());
		 
		//initialize areaList
		 for (int i = 0; i < 220; i++) {
			 areaList.add(ss52);
		 }
		 areaList.set(18, new S52Draw_2018());
		 areaList.set(43, new S52Draw_2043());
		 areaList.set(82, new S52Draw_2082());
	}

	/**
	 * get就是从指定的优先级列表中找到S52方式，然后具体绘制
	 */
	public static void draw(int type, int index, Canvas canvas, S57ChartFeature feature, ZMapRect visibleSector,int scale) {
		// Any other type draws nothing; an index outside the chosen list's size makes
		// ArrayList.get throw IndexOutOfBoundsException, e.g. index 153 with type 2.
		if (type == 1) {
			syList.get(index).paint(canvas, feature, visibleSector, scale);
			return;
		}
		if (type == 2) {
			lineList.get(index).paint(canvas, feature, visibleSector, scale);
			return;
		}
		if (type == 3) {
			areaList.get(index).paint(canvas, feature, visibleSector, scale);
			return;
		}
	}
}
