/*
 * Draws a compass dial with range rings onto a given Canvas, turned to the map engine's current
 * direction. onDrawRadar stores the centre and radius in static fields and calls canvasDegree.
 * canvasDegree draws a centre dot, three inner rings and an outer ring broken where the 0, 090,
 * 180 and 270 labels sit. It then draws 360 tick marks, rotating the canvas one step after each.
 * All state is static and changes during each draw, the three Paint objects included.
 */
package cn.elnenix.mtnav.aisService;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import echart.map.base.ZMapManager;

public class ShipRadarView {

	/**
	 * Created once in the static block; every method is static, so drawing never goes through this
	 * instance.
	 */
	public static ShipRadarView _instance = null;
	private static float mCircleCenterX;
	private static float mCircleCenterY;
	private static float mCircleRadius;// 设备雷达的半径
	private static float padding = 50;// 刻度边距
	private static int mDegreeCount = 360;// 刻度数
	private static int angle = 0;// 雷达旋转角度

	private static Paint mPaintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static Paint mPaintDegree;
	private static Paint mPaint;
	static {
		mPaintCircle.setStrokeWidth(6);
		mPaintCircle.setStyle(Paint.Style.STROKE);
		mPaintCircle.setColor(Color.BLUE);

		mPaintDegree = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintDegree.setColor(Color.BLUE);
		mPaintDegree.setStrokeWidth(3);

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStrokeWidth(8);
		mPaint.setColor(Color.BLUE);
		mPaint.setTextSize(35);

		_instance = new ShipRadarView();

	}

	private ShipRadarView() {

	}

	public static void onDrawRadar(Canvas canvas, float mCenterX,
			float mCenterY, float mRadius) {

		mCircleCenterX = mCenterX;
		mCircleCenterY = mCenterY;
		mCircleRadius = mRadius;

		// Reset to the radius on every draw, so each tick runs inward from the outer edge of the
		// dial.
		padding = mRadius;

		// 画表盘
		canvasDegree(canvas);

	}

	/**
	 * 画表盘
	 */
	private static void canvasDegree(Canvas canvas) {

		// 获取地图引擎的方向旋转角度

		double mapRotate = ZMapManager.mapManager.getMapScale().getDirection();

		// Paired with restore at the end so the map rotation and the 360 tick rotations do not
		// carry over to later drawing on this canvas.
		canvas.save();

		if (Math.abs(mapRotate) > 0.001) {// 旋转画布
			canvas.rotate((float) mapRotate, mCircleCenterX, mCircleCenterY);
		}

		// The shared paint is switched to FILL for the 15px centre dot, back to STROKE with
		// half-alpha blue for the rings, then to solid blue for the arcs; the blue reset keeps the
		// next call's dot solid.
		mPaintCircle.setStyle(Paint.Style.FILL);

		canvas.drawCircle(mCircleCenterX, mCircleCenterY, 15, mPaintCircle);

		float inradius = mCircleRadius / 8;
		// 画内部小圆
		mPaintCircle.setStyle(Paint.Style.STROKE);
		mPaintCircle.setColor(Color.argb(128, 0, 0, 255));
		canvas.drawCircle(mCircleCenterX, mCircleCenterY, inradius,
				mPaintCircle);

		// Spaces the rings evenly up to the outer arc at radius R-40: with R=200, inradius is 25
		// and skip is 45, giving rings at 25, 70 and 115, and 25+3*45=160 is the arc.
		float skip = (mCircleRadius - 40 - inradius) / 3;

		canvas.drawCircle(mCircleCenterX, mCircleCenterY, inradius + skip,
				mPaintCircle);
		canvas.drawCircle(mCircleCenterX, mCircleCenterY, 2 * skip + inradius,
				mPaintCircle);

		// 画线
		mPaintCircle.setColor(Color.BLUE);

		RectF oval = new RectF(); // RectF对象
		oval.left = mCircleCenterX - mCircleRadius + 40; // 左边
		oval.top = mCircleCenterY - mCircleRadius + 40; // 上边
		oval.right = mCircleCenterX + mCircleRadius - 39; // 右边
		oval.bottom = mCircleCenterY + mCircleRadius - 39; // 下边

		// 预留0刻度的区域
		String label = "0";
		float len1 = mPaint.measureText(label);
		// Turns the label's pixel width into the degrees of arc it spans at radius R-40; a 20px
		// label at R=200 takes 180*20/(π*160), about 7.2 degrees.
		len1 = (float) (180 * len1 / (3.1415926 * (mCircleRadius - 40)));

		// 预留090刻度的区域
		label = "090";
		float len2 = mPaint.measureText(label);
		len2 = (float) (180 * len2 / (3.1415926 * (mCircleRadius - 40)));

		// drawArc measures angles clockwise from the right, where the 090 label sits; each arc
		// stops half a label width short of the next cardinal point, and the 090 width is used for
		// all three-digit labels.
		canvas.drawArc(oval, len2 / 2, 90 - len2, false, mPaintCircle);
		canvas.drawArc(oval, 90 + len2 / 2, 90 - len2, false, mPaintCircle);
		canvas.drawArc(oval, 180 + len2 / 2, 90 - len2 / 2 - len1 / 2, false,
				mPaintCircle);
		canvas.drawArc(oval, 270 + len1 / 2, 90 - len2 / 2 - len1 / 2, false,
				mPaintCircle);

		for (int i = 0; i < mDegreeCount; i++) {

			// Cardinal points are tested before the 10-degree case, so they get the shorter 25px
			// tick and the label drawn below it has room.
			if (i == 90 || i == 180 || i == 270 || i == 0) {
				// 主方位刻度直线
				mPaintDegree.setStrokeWidth(2);
				mPaintDegree.setTextSize(20);
				canvas.drawLine(mCircleCenterX, mCircleCenterY - padding + 25,
						mCircleCenterX, mCircleCenterY - padding, mPaintDegree);

				// 画刻度数字
				String dergree;
				if (i == 0) {
					dergree = String.valueOf(i);
				} else {
					dergree = String.format("%03d", i);
				}

				canvas.drawText(dergree, mCircleCenterX - mPaint.measureText(dergree) / 2, mCircleCenterY
								- padding + 52, mPaint);
			} else if (i % 10 == 0) {
				// 10度刻度直线
				mPaintDegree.setStrokeWidth(3);
				mPaintDegree.setTextSize(20);
				canvas.drawLine(mCircleCenterX, mCircleCenterY - padding + 35,
						mCircleCenterX, mCircleCenterY - padding, mPaintDegree);

			} else if (i % 5 == 0 && i % 10 != 0) {
				// 5度刻度直线
				mPaintDegree.setStrokeWidth(2);
				mPaintDegree.setTextSize(20);
				canvas.drawLine(mCircleCenterX, mCircleCenterY - padding + 25,
						mCircleCenterX, mCircleCenterY - padding, mPaintDegree);
			} else {
				// 1度刻度直线
				mPaintDegree.setStrokeWidth(1);
				mPaintDegree.setTextSize(20);
				canvas.drawLine(mCircleCenterX, mCircleCenterY - padding + 15,
						mCircleCenterX, mCircleCenterY - padding, mPaintDegree);

			}

			// Integer division gives a 1-degree step for 360 ticks, so tick i is drawn i degrees
			// clockwise from the top.
			canvas.rotate(360 / mDegreeCount, mCircleCenterX, mCircleCenterY);// 旋转画布画刻度线
		}

		canvas.restore();

	}

}
