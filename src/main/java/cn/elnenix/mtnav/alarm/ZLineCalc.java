/*
 * Plane geometry on integer map points: distance, direction angle, foot of the perpendicular on a
 * line, and nearest point on a segment, the last built on the foot by clamping to the ends.
 */
package cn.elnenix.mtnav.alarm;

import echart.mercator.position.ZMapPoint;

public class ZLineCalc {
	public ZLineCalc(){
	}
	
	
	/**
	 * 计算两点之间的距离
	 * @param ptA
	 * @param ptB
	 */
	public static double calcDistance(ZMapPoint ptA,ZMapPoint ptB){
		double dx,dy;
		dx=ptB.getX()-ptA.getX();
		dy=ptB.getY()-ptA.getY();
		return Math.sqrt(dx*dx+dy*dy);
	}
	/**
	 * 计算从点A到点B的方向（0-2pi，y轴正北，x轴正东）
	 * @param ptA
	 * @param ptB
	 */
	public static double calcRadius(ZMapPoint ptA,ZMapPoint ptB){
		double dx,dy;
		double ca;
		dx=ptB.getX()-ptA.getX();
		dy=ptB.getY()-ptA.getY();
		// Integer inputs make these thresholds a plain zero test. dx=1, dy=1 gives pi/4; a
		// nonpositive dy adds 2pi, so dx=1, dy=-1 gives 7pi/4.
		if(dx>0.000001){
			ca=Math.atan(dy/dx);
			if( ! (dy>0) ) ca+=(Math.PI*2d);
		}else if(dx<-0.000001){
			// For dx<0, adding pi maps atan's range into (pi/2, 3pi/2), so dx=-1, dy=1 gives
			// 3pi/4.
			ca=Math.atan(dy/dx);
			if(dy>0) ca+=Math.PI;
			else ca+=Math.PI;
		}else if(dy>0){
			ca=Math.PI/2d;
		}else if(dy<0){
			ca=Math.PI*1.5d;
		}else{
			ca=0;
		}
		return ca;
	}

	/**
	 * 计算点Dot到直线AB垂线的交点，未判断点是否在线段上
	 * @param ptA
	 * @param ptB
	 * @param Dot
	 * @return
	 */
	public static ZMapPoint calcNearestCrossing(ZMapPoint ptA,ZMapPoint ptB,ZMapPoint Dot){
		int x0=Dot.getX();
		int y0=Dot.getY();
		
		int x1=ptA.getX();
		int y1=ptA.getY();
		int x2=ptB.getX();
		int y2=ptB.getY();
		
		int a=(x2-x1);
		int b=(y2-y1);
		
		ZMapPoint ptr=new ZMapPoint();
		if(Math.abs(a)<0.000001){//垂直
			ptr.setValue(x1, y0);
		}else if(Math.abs(b)<0.000001){//水平
			ptr.setValue(x0, y1);
		}else{
			double x,y;
			double la=a;
			double lb=b;
			double a2=la*la;
			double b2=lb*lb;
			double c=la*lb;
			// The coordinate along the longer axis is solved first and the other follows from the
			// line, so the division uses the larger delta. A(0,0), B(4,2), Dot(0,5):
			// x=(0+0+8*5)/20=2, then y=2*2/4=1.
			if(a2>b2){
				x=(a2*x0+b2*x1+c*(y0-y1))/(a2+b2);
				y=y1+(x-x1)*(y2-y1)/(x2-x1);
			}else{
				y=(b2*y0+a2*y1+c*(x0-x1))/(a2+b2);
				x=x1+(y-y1)*(x2-x1)/(y2-y1);
			}
			ptr.setValue((int)x, (int)y);
		}
		return ptr;
	}
	/**
	 * 计算点Dot到线段AB最近的点，判断点是否在线段上
	 * @param ptA
	 * @param ptB
	 * @param Dot
	 * @return
	 */
	public static ZMapPoint calcNearestPoint(ZMapPoint ptA,ZMapPoint ptB,ZMapPoint Dot){
		ZMapPoint p=calcNearestCrossing(ptA,ptB,Dot);
		int x0=p.getX();
		int y0=p.getY();
		
		int x1=ptA.getX();
		int y1=ptA.getY();
		int x2=ptB.getX();
		int y2=ptB.getY();
		
		int dx=(x2-x1);
		int dy=(y2-y1);
		// Clamps along the segment's longer axis. A(0,0), B(4,2), Dot(-3,0) projects to (-2,-1)
		// after truncation; x is below x1, so A is returned.
		if(Math.abs(dx)>Math.abs(dy)){
			if(dx>0){
				if(x0<x1){
					p.setValue(x1,y1);
				}else if(x0>x2){
					p.setValue(x2, y2);
				}
			}else{
				if(x0<x2){
					p.setValue(x2, y2);
				}else if(x0>x1){
					p.setValue(x1,y1);
				}
			}
		}else{
			if(dy>0){
				if(y0<y1){
					p.setValue(x1, y1);
				}else if(y0>y2){
					p.setValue(x2, y2);
				}
			}else{
				if(y0<y2){
					p.setValue(x2, y2);
				}else if(y0>y1){
					p.setValue(x1, y1);
				}
			}
		}
		return p;
	}

}
