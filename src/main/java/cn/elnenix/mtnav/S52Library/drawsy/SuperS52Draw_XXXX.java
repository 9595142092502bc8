/*
 * Draws one chart feature from its S-52 instruction string. paint hands the feature's initInst to
 * drawS52, and drawS52 splits it on semicolons and sends each piece to the matching S52InstDraw
 * routine by its prefix. Line and area pieces use paths built for the given rect and scale, while
 * symbols and text go at the centre of the feature's cover. CS pieces are expanded by S52CSP into
 * a new instruction string, which drawS52 then draws by calling itself.
 */
package cn.elnenix.mtnav.S52Library.drawsy;

import android.graphics.Canvas;
import android.graphics.Path;

import cn.elnenix.chart.S57Library.catalogs.S57Attribute;
import cn.elnenix.chart.S57Library.objects.E_S57ObjectPrimitiveType;
import cn.elnenix.mtnav.S52Library.S52InstDraw;
import cn.elnenix.mtnav.S52Library.S52MarinerParam;
import cn.elnenix.mtnav.chartsViewer.S57objects.S57ChartFeature;

import echart.mercator.position.ZMapPoint;
import echart.mercator.position.ZMapRect;

public class SuperS52Draw_XXXX extends SuperS52Draw {

	public void paint(Canvas c,S57ChartFeature obj,ZMapRect rect,int scale){
		// All three branches do the same thing, and a feature whose initInst is null is not drawn.
		if(obj.objType==E_S57ObjectPrimitiveType.point){
			if(obj.initInst != null){
				drawS52(obj,c,obj.initInst,rect,scale);
			}
		}else if(obj.objType==E_S57ObjectPrimitiveType.area){
			if(obj.initInst != null) {
				drawS52(obj,c,obj.initInst,rect,scale);
			} 
		}else{
			if(obj.initInst != null) {
				drawS52(obj,c,obj.initInst,rect,scale);
			}
		}
	}
	
	public void drawS52(S57ChartFeature obj,Canvas c,String inst,ZMapRect rect,int scale){
		String[] ints = inst.split(";");
		for(int i=0;i<ints.length;i++){
			// Consecutive semicolons leave empty pieces, which are skipped.
			if(ints[i] .equals("")){
				continue;
			}
			if(ints[i].startsWith("LS(")){
				Path lsPath=obj.getLinePath(rect,scale);
				S52InstDraw.DrawLS(c, ints[i], lsPath);
			}else if(ints[i].startsWith("SY(")){
				ZMapPoint sypt=null;
				if(obj.cover != null){
					sypt = obj.cover.getCenter();
				}
				if(sypt != null){
					if(ints[i].indexOf("ORIENT") != -1){
						// Returning here skips every remaining piece, not only this one, whenever
						// scale exceeds half the parent's scale.
						if(scale > obj.parent.scale/2 ) return;
						S57Attribute sat = S52InstDraw.getS57Attribute("ORIENT", obj.getAttributes());
						if(sat != null){
							ints[i] = ints[i].replace("ORIENT", sat.value);
							S52InstDraw.DrawSY(c,ints[i],sypt,0,0);
						}
					}else{
						int dx=0;
						int dy=0;
						// A feature whose catalogue code is 144 has its symbol drawn shifted by 4
						// and -40.
						if(obj.objCata.code==144){
							dx=4;
							dy=-40;
						}
						S52InstDraw.DrawSY(c,ints[i],sypt,dx,dy);
					}
				}
			}else if(ints[i].startsWith("T") && S52MarinerParam.S52_MAR_SHOW_TEXT){
				if (scale <obj.parent.scale/2 && obj.cover != null){
					S52InstDraw.SHOWTEXT(c,ints[i], obj.cover.getCenter(), obj.showtxt,obj.nobjName,scale);
				}
			}else if(ints[i].startsWith("AC")){
				Path acPath=obj.getAreaPath(scale);
				S52InstDraw.DrawAC(c,ints[i], acPath);
			}else if(ints[i].startsWith("AP")){
				Path apPath=obj.getAreaPath(scale);
				S52InstDraw.DrawAP(c,ints[i], apPath);
			}else if(ints[i].startsWith("LC")){
				Path lcpath=obj.getLinePath(rect,scale);
				S52InstDraw.DrawLC(c,ints[i], lcpath);
			}else if(ints[i].startsWith("CS(")){
				String dinst=S52InstDraw.S52CSP(obj,ints[i]);
				if(dinst != null){
					drawS52(obj,c,dinst,rect,scale);
				}
			}else{
				System.out.println("未处理的指令:"+ints[i]);
			}
		}
	}
}
