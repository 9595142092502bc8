package cn.elnenix.mtnav.S52Library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

import cn.elnenix.chart.S57Library.catalogs.S57Attribute;
import cn.elnenix.chart.S57Library.objects.E_S57ObjectPrimitiveType;
import cn.elnenix.chart.data.util.Fields;
import cn.elnenix.mtnav.S52Library.S52Font.E_ColorName2Code;
import cn.elnenix.mtnav.S52Library.S52Font.S52ColorManager;
import cn.elnenix.mtnav.S52Library.S52Font.S52FontManager;
import cn.elnenix.mtnav.chartsViewer.S57objects.S57ChartFeature;
import cn.elnenix.mtnav.util.Constants;
import cn.elnenix.mtnav.webService.NavService;

import echart.map.base.ZMapManager;
import echart.mercator.position.ZMap3DPoint;
import echart.mercator.position.ZMapPoint;
import echart.mercator.position.ZMapRect;
import echart.screen.position.ZPoint;
import echart.utils.std.ZMercator;
import echart.utils.std.ZSTDPoint;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 *         符号指令绘制类
 */
public class S52InstDraw {

	public static double PI_2 = 6.2831853017959;
	/**
	 * Degrees per radian, 180 / π.
	 */
	public static double Rad2Deg = 57.29577951308232;

	/**
	 * Indexed by the font byte of a symbol record: 0 to 5 give FontSize_20 and 6 gives
	 * FontSize_35.
	 */
	private static int[] nBig = new int[] { Constants.FontSize_20,
			Constants.FontSize_20, Constants.FontSize_20,
			Constants.FontSize_20, Constants.FontSize_20,
			Constants.FontSize_20, Constants.FontSize_35 };

	/**
	 * These Paints are static and shared by every draw call. Each method sets the fields it relies
	 * on before drawing, so calls must not run on several threads at once.
	 */
	public static Paint lsPaint = new Paint(), symPaint, areaPaint, txtPaint,
			soundingPaint;
	static {
		lsPaint.setAntiAlias(true);
		lsPaint.setStyle(Paint.Style.STROKE);
		lsPaint.setStrokeCap(Paint.Cap.ROUND);
		lsPaint.setStrokeJoin(Paint.Join.ROUND);

		symPaint = new Paint();
		symPaint.setAntiAlias(true);

		areaPaint = new Paint();
		areaPaint.setAntiAlias(true);
		areaPaint.setStyle(Paint.Style.FILL);

		txtPaint = new Paint();
		txtPaint.setTextSize(Constants.FontSize_20);
		txtPaint.setAntiAlias(true);
		txtPaint.setTypeface(Typeface.SANS_SERIF);

		soundingPaint = new Paint();
		soundingPaint.setAntiAlias(true);
		soundingPaint.setTextSize(Constants.FontSize_20);
		soundingPaint.setTypeface(S52FontManager.getFont(5));// 5是GREATBL里的字体,画深度值的
	}

	/**
	 * 画线要素
	 * 
	 * 例如：LS(SOLD,3,CSTLN)
	 */
	public static void DrawLS(Canvas canvas, String inst, android.graphics.Path path) {
		if (path == null)
			return;
		// 线形
		String[] splits = inst.substring(3, inst.length() - 1).split(",");
		// inst has the form "LS(pattern,width,colour)", and substring(3, length-1) drops "LS(" and
		// ")". Width counts 0.3 mm units, so LS(SOLD,3,CSTLN) strokes 0.9 mm times PXNUM_PERMM.
		float width = (float) (Float.parseFloat(splits[1]) * 0.3)
				* Constants.PXNUM_PERMM;
		lsPaint.setStrokeWidth(width);
		// Pattern "1" or DASH and "2" or DOTT set a dash effect; any other first field draws a
		// solid line. A dash is 3.6 mm on and 1.8 mm off; a dot is 1.2 mm on and 0.6 mm off.
		if (splits[0].equals("1") || splits[0].equals("DASH")) // 虚线
		{
			float intervalLen = (float) 1.8 * Constants.PXNUM_PERMM;
			float fillLen = intervalLen * 2.0f;
			lsPaint.setPathEffect(new android.graphics.DashPathEffect(
					new float[] { fillLen, intervalLen, fillLen, intervalLen }, 1));
		} else if (splits[0].equals("2") || splits[0].equals("DOTT")) // 点线
		{
			float intervalLen = (float) 0.6 * Constants.PXNUM_PERMM;
			float fillLen = intervalLen * 2.0f;
			lsPaint.setPathEffect(new android.graphics.DashPathEffect(
					new float[] { fillLen, intervalLen, fillLen, intervalLen }, 1));
		} else{
			// lsPaint is shared, so the effect must be cleared here or the last dash pattern would
			// carry over.
			lsPaint.setPathEffect(null);
		}
		// 线颜色
		int color = S52ColorManager.getColorByName(splits[2]);
		lsPaint.setColor(color);

		canvas.drawPath(path, lsPaint);
	}

	/**
	 * 画面要素
	 * 
	 * 例如：AC(DEPIT) AC(DEPDW,0)
	 */
	public static void DrawAC(Canvas canvas, String inst, android.graphics.Path path) {
		if (path == null)
			return;
		// 面符号颜色
		int color;
		// Length 9 is exactly "AC(" plus a five-letter colour name plus ")", the form without
		// transparency. Any other length must carry ",n" with an integer, or splits[1] is missing.
		if (inst.length() == 9) {
			color = S52ColorManager.getColorByName(inst.substring(3, inst
					.length() - 1));
		} else {
			String[] splits = inst.substring(3, inst.length() - 1).split(",");
			int intervalNum = Integer.parseInt(splits[1].trim());
			// n counts quarters of full alpha: 0 gives 0, 2 gives 127, 4 gives 255.
			int alpha = (int) (255 * (intervalNum*1.0 / 4));
			color = S52ColorManager.byAcronym(splits[0], alpha);
		}

		areaPaint.setColor(color);

		canvas.drawPath(path, areaPaint);
	}

	/**
	 * 画线实体绘制
	 * 
	 * 例如：LC(NAVARE81)
	 */
	public static void DrawLC(Canvas canvas, String inst, android.graphics.Path path) {
		if (path == null)
			return;
		String symName = inst.substring(3, inst.length() - 1);
		Integer index = S52FontManager.getLineIndex(symName);
		// Unknown line symbols draw nothing, as does a glyph count below 1.
		if (index == null)
			return;
		// 符号图形数据
		int charnum = S52FontManager.getLineByte(index);
		if (charnum < 1)
			return;
		char[] buf = new char[charnum];
		for (int i = 0; i < charnum; i++) {
			// Glyph records are 11 bytes long and start after the count byte at index. Each glyph
			// code sits at offset 1 of its record, so the third glyph is read from index + 1 + 22
			// + 1. The byte is read unsigned, so glyph codes above 127 stay 128..255.
			int pos = index + 1 + i * 11;
			buf[i] = (char) (S52FontManager.getLineByte(pos + 1) & 0xFF);
		}
		// 符号字体
		Typeface aFont = S52FontManager.getFont(0);
		// 符号颜色
		int color = S52ColorManager.getColorByName(E_ColorName2Code
				.byCode(S52FontManager.getLineByte(index + 3)));

		// All glyphs share the size nBig[0] and the colour code read from index + 3, which lies
		// inside the first record.
		symPaint.setTextSize(nBig[0]);
		symPaint.setTypeface(aFont);
		symPaint.setColor(color);
		// 以路径长度与字长度换算，进行维加或者减肥
		String textout = String.valueOf(buf);
		RectF rectF = new RectF();
		path.computeBounds(rectF, true);
		// The repeat count is twice the bounds' width plus height (the box perimeter) divided by
		// one pattern's width, plus one. Bounds of 300 x 100 and a 40 px pattern give 800 / 40 + 1
		// = 21 copies. Text past the end of the path is not drawn.
		int length = (int) ((rectF.width() + rectF
				.height()) * 2 / symPaint.measureText(textout, 0, textout
				.length()))+1;
		StringBuilder sb = new StringBuilder();
		sb.append(textout);
		for(int i=1;i<length;i++){
			sb.append(textout);
		}
		// The -2 vertical offset lifts the glyphs two pixels off the path.
		canvas.drawTextOnPath(sb.toString(), path, 0, -2f, symPaint);
	}

	/**
	 * 水深点绘制
	 * 
	 * 例如：SY(48:035/6)
	 */
	public static void DrawSoundings(Canvas canvas, ZMap3DPoint[] pt3ds,
			ZMapRect sectorRect) {
		if (pt3ds == null)
			return;
		String depth, pre;
		ZMapPoint pt;

		for (ZMap3DPoint pt3d : pt3ds) {
			pt = pt3d;
			// Soundings outside sectorRect are skipped before any screen conversion.
			if (!ZMapRect.isPositionInsideSector(sectorRect, pt))
				continue;
			ZPoint zPoint = ZMapManager.mapManager.toScreen(pt);

			// depth is stored scaled by 10^4, so 123456 becomes 12.3456.
			double depth_actual = pt3d.depth * 1.0e-4;
			// 颜色
			if (depth_actual > S52MarinerParam.S52_MAR_SAFETY_DEPTH) {
				// A depth equal to the safety depth counts as shallow and gets SNDG2.
				soundingPaint.setColor(S52ColorManager.getColorByName("SNDG1"));
			} else {
				soundingPaint.setColor(S52ColorManager.getColorByName("SNDG2"));
			}

			// "%01.1f" keeps one decimal, so 12.3456 becomes "12.3". The split below needs "." as
			// the decimal separator, so the format is not left to the default locale.
			depth = String.format(Locale.US, "%01.1f", depth_actual);
			// 加上水位
			if (S52MarinerParam.IS_WATER_OVERLYING) {
				ZSTDPoint tempSPt = ZMercator.toSTDPoint(pt3d);
				double waterLevel = NavService.GetWaterLevel(
						tempSPt.getLatitude(), tempSPt.getLongitude());
				// 0为出错
				if (Math.abs(waterLevel) > 0.01) {
					// A level within ±0.01 leaves depth and colour unchanged. An applied level
					// switches the sounding to orange so adjusted values stand apart.
					depth_actual += waterLevel;
					depth = String.format(Locale.US, "%01.1f", depth_actual);
					soundingPaint.setColor(Color.rgb(255, 128, 64));
				}
			}

			// 拆分画法，分为小数点前后两部分，画面影响
			int prelen = depth.indexOf(".");
			// The integer part is drawn Pixel_4 above the anchor, and the decimal digit sits on
			// the anchor baseline four pixels to its right. For "12.3", "12" is drawn and then a
			// lower "3".
			pre = depth.substring(0, prelen);
			canvas.drawText(pre, zPoint.getX(), zPoint.getY()
					- Constants.Pixel_4, soundingPaint);

			Rect boundRect = new Rect();
			soundingPaint.getTextBounds(pre, 0, pre.length(), boundRect);
			canvas
					.drawText(depth.substring(prelen + 1), zPoint.getX()
							+ boundRect.width() + 4, zPoint.getY(),
							soundingPaint);
		}
	}

	/**
	 * 水深点过滤，动态过滤
	 * 
	 * @param sundings
	 * @param sectorViewed
	 * @return
	 */
	private static ArrayList<ZMap3DPoint> soundingFilter(ZMap3DPoint[] sundings,
			ZMapRect sectorViewed) {
		ArrayList<ZMap3DPoint> sundpts = new ArrayList<ZMap3DPoint>();
		// 在试图中，从上到下和从左到右，遍历SOUNDINGS数组
		int xScount = 25;
		int yScount = 16;

		// The view is cut into 25 x 16 cells. A view narrower than 25 or lower than 16 map units
		// makes disX or disY zero, and the division below throws. Example: a width of 5000 gives
		// disX 200 and hdisX 100.
		int disX = sectorViewed.getW() / xScount;
		int disY = sectorViewed.getH() / yScount;
		int hdisX = disX >> 1;
		int hdisY = disY >> 1;

		int[][] flag = new int[xScount][yScount];
		for (ZMap3DPoint sdpt : sundings) {
			// 从最上排，从左向右，依次判断是否有数据
			ZMap3DPoint pt = sdpt;

			// Integer division truncates toward zero, so a sounding less than one cell left of or
			// above the view still gets index 0 and is kept in the first column or row.
			int sx = (pt.getX() - sectorViewed.getX()) / disX;
			int sy = (pt.getY() - sectorViewed.getY()) / disY;
			if (sx > -1 && sx < xScount && sy > -1 && sy < yScount) {
				if (flag[sx][sy] != 1) {
					// Only the first sounding per cell, in array order, survives, and it is moved
					// to the cell centre. With disX 200, an offset of 450 gives sx 2 and a new x
					// of getX() + 500. Its depth is kept.
					sundpts.add(new ZMap3DPoint(sectorViewed.getX() + hdisX + sx
							* disX, sectorViewed.getY() + hdisY + sy * disY,
							pt.depth));
					flag[sx][sy] = 1;
				}
			}
		}
		return sundpts;
	}

	/**
	 * 画面填充等
	 * 
	 * 例如：AP(DRGARE01)
	 */
	public static void DrawAP(Canvas canvas, String inst,
			android.graphics.Path path) {
		if (path == null)
			return;
		// 读流
		String bmpName = inst.substring(3, inst.length() - 1);
		Bitmap fillBMP = null;
		try {
			// The bitmap is read by name from the class path on each call, so AP(DRGARE01) loads
			// DRGARE01.png.
			InputStream in = S52InstDraw.class.getClassLoader()
					.getResourceAsStream(
							"cn/dlmu/mtounav/S52Library/png/"
									+ bmpName + ".png");
			fillBMP = BitmapFactory.decodeStream(in);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// A resource that yields no bitmap leaves nothing drawn.
		if (fillBMP == null)
			return;
		
		// 填充位图
		BitmapShader fillBMPshader = new BitmapShader(fillBMP, Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);
		areaPaint.setShader(fillBMPshader);
		canvas.drawPath(path, areaPaint);
		// The shader must be cleared because areaPaint is shared with DrawAC, whose fills would
		// otherwise tile this bitmap.
		areaPaint.setShader(null);
	}

	/**
	 * 点符号绘制
	 * 
	 * 例如：SY(LIGHTDEF 162)
	 */
	public static void DrawSY(Canvas canvas, String inst, ZMapPoint pt, int xCoff,
			int yCoff) {
		if (pt == null)
			return;
		float orient = 0;
		boolean isorient = false;
		// The symbol name is always the eight characters after "SY(", so inst must be at least 11
		// characters long. An orientation may follow a comma, up to ")": "SY(LIGHTS01,135)"
		// rotates by 135. A non-numeric value is logged and the symbol is drawn upright.
		String symName = inst.substring(3, 11);

		if (inst.indexOf(",") != -1) {
			try {
				orient = Float.parseFloat(inst.substring(
						inst.indexOf(",") + 1, inst.indexOf(")")));
				isorient = true;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

		}

		// 获得该点符号的偏移
		Integer index = S52FontManager.getSymIndex(symName);

		if (index == null || index < 0)
			return;
		// After this step the record holds the font at index, the glyph code at index + 1 and the
		// colour code at index + 2.
		index += 1;
		// 确定符号字体
		int typeFont;
		// Font byte 5 is drawn with font 6 and size nBig[6]. Any other byte picks the font and
		// nBig entry of the same number, so it must lie in 0..6.
		if (S52FontManager.getSymByte(index) == 5) {
			typeFont = 6; // for insuring ablility when drawing up " "&().
		} else {
			typeFont = S52FontManager.getSymByte(index);
		}
		Typeface aFont = S52FontManager.getFont(typeFont);

		// 符号大小
		if (S52FontManager.getSymByte(index) == 5) {

			symPaint.setTextSize(nBig[6]);
		} else {

			symPaint.setTextSize(nBig[S52FontManager.getSymByte(index)]);
		}

		// 获得符号索引值(0-255，有些符号为ascii码用)
		int symCode = S52FontManager.getSymByte(index + 1);
		// Bytes are signed; adding 256 maps -128..-1 onto 128..255, so -56 becomes 200.
		if (symCode < 0) {
			symCode += 256;
		}
		char sym = (char) symCode;

		// 符号字体
		symPaint.setTypeface(aFont);

		// 符号颜色
		int color = S52ColorManager.getColorByName(E_ColorName2Code
				.byCode(S52FontManager.getSymByte(index + 2)));
		symPaint.setColor(color);

		ZPoint scrPt = ZMapManager.mapManager.toScreen(pt);
		if (isorient) {
			// save/restore confines the rotation to this glyph. The rotation pivots on the anchor,
			// and the offsets are then applied in the rotated frame.
			canvas.save();
			// The orientation is made relative to the map direction. For names starting with
			// "LIGHT" the direction is taken off again, so those keep the raw value.
			orient = (float) (orient + ZMapManager.mapManager.getMapScale()
					.getDirection());
			// 如果方位指定，对灯标类存在张冠李戴，因为地图本身角度发生变换，应该
			// 还原到本身地图角度基准上
			if (symName.startsWith("LIGHT")) {
				orient = (float) (orient - ZMapManager.mapManager.getMapScale()
						.getDirection());
			}
			canvas.rotate(orient, scrPt.getX(), scrPt.getY());
			canvas.drawText(String.valueOf(sym), scrPt.getX() + xCoff,
					scrPt.getY() + yCoff, symPaint);
			canvas.restore();
		} else {
			canvas.drawText(String.valueOf(sym), scrPt.getX() + xCoff,
					scrPt.getY() + yCoff, symPaint);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// 绘制属性值等文本信息方面的内容
	public static void SHOWTEXT(Canvas canvas, String inst, ZMapPoint pt,
			String attribute, String objNatName, int scale) {
		if (pt == null)
			return;

		// Nothing is labelled when scale exceeds 10000.
		if (scale > 10000)
			return;
		// NO01: 预定义文本样式
		String showText = null;

		if (inst.startsWith("TX")) {
			// "TX(OBJNAM,...)" yields "OBJNAM" as the attribute name.
			String attrName = inst.split(",")[0].substring(3);

			if (Constants.SHOW_TEXT_NATIONALNAME
					&& attrName.equals("OBJNAM")) {
				showText = objNatName;
			} else if (!attribute.equals("") && attribute.indexOf(attrName) != -1) {
				// attribute holds entries that end in ";". The value starts seven characters after
				// the name, which is a six-letter acronym plus one separator. A name it lacks draws
				// no label; a missing ";" after the value makes substring throw.
				int start = attribute.indexOf(attrName) + 7;
				int end = attribute.indexOf(";", start);
				showText = attribute.substring(start, end);
			}
		}
		
		// NO02:自由度很高的内容输出，我们这里作简单处理了
		else if (inst.startsWith("TE")) {
			String[] subInst = inst.split(",");

			// For "TE('fmt','NAME',...)", element [0] loses "TE('" and its closing quote. Element
			// [1] loses its opening quote and keeps six characters. A comma inside the format
			// would split it here.
			String format = subInst[0].substring(4, subInst[0].length() - 1);
			String attrName = subInst[1].substring(1, 7);

			// 先看是否包含"%s"(目标子字符串)，判断描述内容
			if (format.indexOf("%s") != -1) {
				// "%s" formats are only shown for the object name with SHOW_TEXT_NATIONALNAME set;
				// all others are skipped.
				if (Constants.SHOW_TEXT_NATIONALNAME
						&& attrName.equals("OBJNAM")) {
					showText = String.format(format, objNatName);
				} else {
					return;
				}
			} else {
				// 条件判断，是所描述的属性是否有效
				try {
					if (attribute.equals(""))
						return;
					int start = attribute.indexOf(attrName)
							+ attrName.length() + 1;
					int end = attribute.indexOf(";", start);

					String value = attribute.substring(start, end);
					if (value.equals("null") || attribute.indexOf(attrName) == -1)
						return;

					// A value of "null" or "0" is not labelled. Otherwise it is parsed as a float
					// for the format, so "%4.1f" with "12" gives "12.0".
					if (value.equals("0"))
						return;
					Float fValue = Float.parseFloat(value);
					showText = String.format(format, fValue);
				} catch (NumberFormatException e) {
					return;
				}
			}
		}

		if (showText == null || showText.equals(""))
			return;
		// The label sits 20 px right of the anchor, on its baseline.
		ZPoint zPoint = ZMapManager.mapManager.toScreen(pt);
		//这里的站位等操作后期再填充
		canvas.drawText(showText, zPoint.getX() + 20, zPoint.getY(), txtPaint);
	}

	/**
	 * 返回优应颜色代码
	 * 
	 * @param buf
	 * @return
	 */
	private static String _selSYcol(String buf) {
		// This is an exact string match on the raw COLOUR text; anything else falls back to
		// LIGHTDEF. The result lacks ")" so the caller can append the orientation.
		String retStr = ";SY(LIGHTDEF";

		if (buf.equals("3"))
			retStr = ";SY(LIGHTS01";
		else if (buf.equals("4"))
			retStr = ";SY(LIGHTS02";
		else if (buf.equals("6"))
			retStr = ";SY(LIGHTS03";
		else if (buf.equals("1,6,12"))
			retStr = ";SY(LIGHTS03";

		return retStr;
	}

	// 颜色对应数组
	private static final String[] COLOR_CODES = new String[] { " ", "W", "B",
			"R", "G", "Blu", "Y", "gry", "bwn", "amb", "vio", "Orn", "Mgt",
			"Pnk" };

	/**
	 * Light description(LITDSN01)
	 * 当我们获得该物标的灯质的属性，就会显示灯标值，哎，有点麻烦的，这个后期再推敲画好
	 * 
	 * @param obj
	 * @return
	 */
	private static String _LITDSN01(S57ChartFeature obj) {

		String characteristics = "";
		String range = "";
		String colCodes = "";
		String period = "";
		String grpPeriod = "";
		// 这里可能有2个值
		S57Attribute attrb = getS57Attribute("COLOUR", obj.getAttributes());
		if (attrb != null) {
			Fields fields = new Fields(attrb.value, ",");

			for (int i = 0; i < fields.length(); i++) {
				// 每个颜色值加起来到colCodes中，如后期需要再对特殊符号进行优化
				String str = null;
				try {
					// COLOR_CODES is indexed by the COLOUR code, index 0 being a blank. An
					// out-of-range or non-numeric entry is logged and left out.
					str = COLOR_CODES[fields.getAsInt(i)];
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (str != null) {
					colCodes += str;
				}
			}
		}
		// 对于灯质一般还有较多属性，判断该标志是否最快了，则判断该属性是否存在，存在则进行值的画法安排
		// SIGGRP: 信号群，在分群识别的情况下，而灯质特性一般形如(1+2)、(3)等
		String v;
		attrb = getS57Attribute("SIGGRP",obj.getAttributes());
		if (attrb != null) {
			v = attrb.value;
			grpPeriod = v;
		}

		// SIGPER: 混合情况下的灯周期(0.1-99.9秒)
		// VALNMR: 灯最远射程
		attrb = getS57Attribute("SIGPER",obj.getAttributes());
		if (attrb != null) {
			v = attrb.value;
			period = v + "s";
		}
		attrb = getS57Attribute("VALNMR",obj.getAttributes());
		if (attrb != null) {
			v = attrb.value;
			range = v + "M";
		}

		// The parts are joined without separators, and characteristics stays empty. SIGGRP "(2)",
		// SIGPER "10", COLOUR "1" and VALNMR "15" give "(2)10sW15M".
		return String.format("%s%s%s%s%s", characteristics, grpPeriod, period,
				colCodes, range);
	}

	/**
	 * 遇险物symbolizing the wreck shall depend on its character:
	 * 
	 * Dangerous wreck: has at least one depth equal to or shallower than the
	 * safety depth (deepest safety contour in effect).
	 * 
	 * Non-dangerous wreck: a wreck is always non-dangerous when: o (1) at least
	 * one depth is deeper than the safety depth; or o (2) all (swept) depths are
	 * unknown and the value of WATLEV is not "2" (always under
	 * water/submerged); or o (3) all (swept) depths are unknown and the value
	 * of WATLEV is "2" (always dry) and VALSOU information is not available; ot
	 * o (4) all (swept) depths are unknown and the value of WATLEV is "2"
	 * (always dry) and VALSOU < 20 m;
	 * 
	 * @param obj
	 * @return
	 */
	private static String WRECKS02(S57ChartFeature obj) {
		StringBuilder wrecks02str = new StringBuilder();

		String inst;
		String sndfrm02str = "";
		String udwhaz03str = "";
		String quapnt01str = "";

		double valsou = 0;
		S57Attribute attrb = getS57Attribute("VALSOU", obj.getAttributes());
		if (attrb != null) {
			valsou = attrb.doubleValue();
		}
		// -9 marks an absent WATLEV or CATWRK, and a VALSOU of 0 is treated as absent.
		int watlev = -9;
		attrb = getS57Attribute("WATLEV", obj.getAttributes());
		if (attrb != null) {
			watlev = attrb.intValue();
		}

		int catwrk = -9;
		attrb = getS57Attribute("CATWRK", obj.getAttributes());
		if (attrb != null) {
			catwrk = attrb.intValue();
		}

		double safety_contour = S52MarinerParam.S52_MAR_SAFETY_CONTOUR;

		if (0.0 == valsou) {
			if (-9 != catwrk) {
				switch (catwrk) {
				case 1: // dangerous wrecks
				case 2:
				case 4:
				case 5:
					break;
				default:
					break;
				}
			} else {
				// CATWRK attribute is not present: use the same rule
				// set as for wrecks without CATWRK attribute
				if (-9 != watlev) {
					switch (watlev) {
					case 1:
					case 2:
					case 5:
					case 4:
						// underwater hazard above safety contour
						break;
					case 3:
						// sea depth wreck
						break;
					default:
						break;
					}
				}
			}
		}

		/////////////////////////////////////////////////////////////////////////////////////////////////////////
		if (E_S57ObjectPrimitiveType.point == obj.objType) {
			if (udwhaz03str.length() != 0) {
				wrecks02str.append(udwhaz03str);
				wrecks02str.append(quapnt01str);
			} else if (0.0 != valsou) {// rule 5 指定水深值
				// A depth shallower than the safety contour gets DANGER51; an equal or deeper one
				// gets DANGER52.
				if (valsou < safety_contour) {
					wrecks02str.append(";SY(DANGER51)");
				} else {
					wrecks02str.append(";SY(DANGER52)");
				}

				if (sndfrm02str != null) {
					wrecks02str.append(sndfrm02str);
				}

				wrecks02str.append(udwhaz03str);
				wrecks02str.append(quapnt01str);
			} else {
				// rule 6 底质不明
				// symbolized with WRECKS04/5
				if (-9 != catwrk && -9 != watlev) {
					// CATWRK and WATLEV attribute is present
					inst = "";

					// CATWRK = (1,2,4,5) dangerous
					// WATLEV = (3) submerged
					if (1 == catwrk && 3 == watlev) {
						inst = ";SY(WRECKS04)";
					} else if (2 == catwrk && 3 == watlev) {
						inst = ";SY(WRECKS05)";
					} else if ((4 == catwrk || 5 == catwrk)) {
						// CATWRK = (1,2,4,5)
						// dangerous
						inst = ";SY(WRECKS01)";
					} else if (1 == watlev || 2 == watlev || 5 == watlev
							|| 4 == watlev) {
						// WATLEV = (1,2,4,5)
						// non-danerous (safe)
						inst = ";SY(WRECKS01)";
					} else {
						// WATLEV = (3)
						// submerged/non-danerous
						inst = ";SY(WRECKS05)";
					}
				} else {
					inst = "";// catwrk wartlev 可能未定义了
				}
				wrecks02str.append(inst);

				if (quapnt01str != null) {
					wrecks02str.append(quapnt01str);
				}
			}
		} else {
			// if posacc <= 10 ==> shallowPattern.

			String lineStyle;
			// 涉及质量，这里判断水深和质量是否存在最浅的组合,配置文件中存在，没有用它的
			int quapos = 0;
			attrb = getS57Attribute("QUAPOS", obj.getAttributes());
			if (attrb != null) {
				quapos = attrb.intValue();
			}

			// QUAPOS 2 to 9 outlines the area with the low-accuracy line before any depth rule
			// applies.
			if (2 <= quapos && quapos < 10) {
				lineStyle = ";LC(LOWACC41)";
			} else if (udwhaz03str.length() != 0) {// rule 2

				// sub rule 1
				// simplified sounding pattern M_SOUNDG inside area
				// plain boundary
				lineStyle = ";LS(DOTT,2,CHBLK)";

			} else if (0.0 != valsou) {// rule 5

				// 20 is a fixed shallow limit here, not the mariner's safety contour.
				if (valsou <= 20) {
					// shallow water boundary
					lineStyle = ";LS(DOTT,2,CHBLK)";
				} else {
					// safety water boundary
					lineStyle = ";LS(DASH,2,CHBLK)";
				}
			} else {
				// rule 6 底质不明
				if (-9 == watlev) {
					lineStyle = ";LS(DOTT,2,CSTLN)";
				} else {
					switch (watlev) {
					case 1: // not submerged
					case 2:
						lineStyle = ";LS(SOLD,2,CSTLN)";
						break;
					case 4: // partely submerged
						lineStyle = ";LS(DASH,2,CSTLN)";
						break;
					default: // 3,5,not set
						lineStyle = ";LS(DOTT,2,CSTLN)";
						break;
					}
				}
			}
			wrecks02str.append(lineStyle);

			if (0.0 != valsou) {//rule 5
				if (valsou <= 20) {
					// area with value < 20 meter
					wrecks02str.append(udwhaz03str);
					wrecks02str.append(quapnt01str);
					wrecks02str.append(sndfrm02str);
				} else {
					wrecks02str.append(udwhaz03str);
					wrecks02str.append(quapnt01str);
				}
			} else {
				// rule 6 底质不明
				// (1,2,4,5)
				/*
				 * -- non-dangerous
				 * 1: above Safety Contour (safe)
				 * 2: above or below Safety Contour (safe) TODO fix ME
				 * 4: on or near Safety Contour (danger)
				 * 5: below Safety Contour (danger)
				 */
				String inst1;
				if (-9 == watlev) {
					inst1 = ";AC(DEPVS)";
				} else {
					switch (watlev) {
					case 1: // not submerged
					case 2:
						inst1 = ";AC(CHBRN)"; // asumhide: assuming HIDDEN_EXP==true
						break;
					case 4: // partely submerged
						inst1 = ";AC(DEPIT)"; // asumhide: assuming HIDDEN_EXP==true
						break;
					default: // 3,5,not set
						inst1 = ";AC(DEPVS)";
						break;
					}
				}
				
				wrecks02str.append(inst1);
				wrecks02str.append(udwhaz03str);
				wrecks02str.append(quapnt01str);
			}

		}

		return wrecks02str.toString();
	}

	/**
	 * rule:
	 * 1.This CSP symbolizes the depth contour.
	 * 2.Display depth contours using a dashed line, except those providing the
	 * boundary for a depth area to be painted in the SAFETY_CONTOUR color.
	 * 3.For the line depth contour forming the boundary of water areas deeper
	 * than the SAFETY_CONTOUR, a continuous line shall be used. This rule is
	 * enforced within this CSP.
	 * 
	 * @param obj
	 * @return
	 */
	public static String DEPCNT02(S57ChartFeature obj) {
		// front line depth condition
		boolean safe = false;

		String rule_str = "";

		// 检索DEPARE这个相关的实体，检索水深
		float safety_contour = S52MarinerParam.S52_MAR_SAFETY_CONTOUR;
		S57Attribute attrb;
		
		if (obj.objCata.accronym.equals("DEPARE")
				&& E_S57ObjectPrimitiveType.line == obj.objType) {
			
			//deparel.DRVAL1： -1~0
			//deparea.DRVAL1:0.01~30
			double val1 = 0;
			attrb = getS57Attribute("DRVAL1",obj.getAttributes());
			if (attrb != null) {
				val1 = attrb.doubleValue();
			}
			
			double val2 = val1;
			attrb = getS57Attribute("DRVAL2",obj.getAttributes());
			if (attrb != null) {
				val2 = attrb.doubleValue();
			}
			
			// A DEPARE line is the safety contour when DRVAL1 ≤ contour ≤ DRVAL2. With DRVAL2
			// absent it equals DRVAL1, so only an exact match counts. A deeper line is safe when
			// it equals the parent's nearest safe contour; values ≤ 0.001 mean there is none.
			if (val1 <= safety_contour) {
				if (val2 >= safety_contour) {// drval2 >= val1
					safe = true;
				}
			} else {
				float next_safe_contour = obj.parent.GetNearestSafeContour(safety_contour);
                if(next_safe_contour>0.001){
                	if (val1 == next_safe_contour) {
    					safe = true;
    				}
                }
			}
		}
		// is an independant contour(depth area) (C)
		else {
			// ControllingDepth is independent from safety contour
			// OnlineHelp: controlling depth contour is always in the safe
			// water.
			double valdco = 0;
			attrb = getS57Attribute("VALDCO", obj.getAttributes());
			if (attrb != null) {
				valdco = attrb.doubleValue();
			}

			// OnlineHelp rule
			if (valdco == safety_contour) {
				safe = true;
			} else {
				float next_safe_contour = obj.parent.GetNearestSafeContour(safety_contour);
                if(next_safe_contour>0.001){
                	if (valdco == next_safe_contour) {
    					safe = true;
    				}
                }
			}
		}

		/////////////////////////////////////////////////////////////////////////////////////////////////////////
		// QUAPOS(line) < qPos(point),少一个M_QUAL的判断，矢量加载时候还要算出安全深度ne

		int quapos = 0;
		attrb = getS57Attribute("QUAPOS", obj.getAttributes());
		if (attrb != null) {
			quapos = attrb.intValue();
		}

		// QUAPOS 2 to 9 gives a dashed line ("1"); any other or an absent QUAPOS a solid one. Safe
		// contours are width 2 in DEPSC; others are width 1 in DEPCN.
		if (2 <= quapos && quapos < 10) {
			if (safe) {
				rule_str = ";LS(1,2,DEPSC)";
			} else {
				rule_str = ";LS(1,1,DEPCN)";
			}
		} else {
			if (safe) {
				rule_str = ";LS(0,2,DEPSC)";
			} else {
				rule_str = ";LS(0,1,DEPCN)";
			}
		}

		return rule_str;
	}

	/**
	 * RESARE02对应于受限制区域的显示，通常按CATREA中的最小值代表显示的样式
	 * 
	 * @param obj
	 * @return
	 */
	private static String RESARE02(S57ChartFeature obj) {
		String resare02 = "";// 多字符串返回值，不同的样式组合

		String line = null;
		String symb = null;

		String restrnstr = "";
		// 获得RESTRN的类型值
		S57Attribute attrb = getS57Attribute("RESTRN", obj.getAttributes());
		if (attrb != null) {
			restrnstr = attrb.value;
		}

		String catreastr = "";
		// 获得CATREA值
		attrb = getS57Attribute("CATREA",obj.getAttributes());
		if (attrb != null) {
			catreastr = attrb.value;
		}

		String catrea = "";
		if (!restrnstr.equals("")) {
			String restrn = restrnstr;
			if (!catreastr.equals("")) {
				catrea = catreastr;
			}

			// All tests are substring searches on the raw text. A list matches only when that
			// exact run appears, and short runs like "1,2" also match inside "11,21".
			if (restrn.indexOf("7,10,16") != -1) {
				if (restrn.indexOf("1,2,3,4,5,6") != -1) {
					symb = ";SY(ENTRES61)";
				} else {
					if (!catreastr.equals("")
							&& (catrea.indexOf("1,10,11,14,16,23,25,31") != -1)) {
						symb = ";SY(ENTRES61)";
					} else {
						if (restrn.indexOf("11,12,13,14,15") != -1) {
							symb = ";SY(ENTRES71)";
						} else {
							if (!catreastr.equals("")
									&& (catrea
											.indexOf("4,5,6,7,12,22,24,26,27,30") != -1)) {
								symb = ";SY(ENTRES71)";
							} else {
								symb = ";SY(ENTRES51)";
							}
						}
					}
				}

				if (true == S52MarinerParam.S52_MAR_SYMBOLIZED_BND) {
					line = ";LC(RESARE51)";
				} else {
					line = ";LS(DASH,2,CHMGD)";
				}
			} else {
				if (restrn.indexOf("1,2") != -1) {
					if (restrn.indexOf("3,4,5,6") != -1) {
						symb = ";SY(ACHRES61)";
					} else {
						if (!catreastr.equals("")
								&& (catrea.indexOf("1,10,11,14,16,23,25,31") != -1)) {
							symb = ";SY(ACHRES61)";
						} else {
							if (restrn.indexOf("11,12,13,14,15") != -1) {
								symb = ";SY(ACHRES71)";
							} else {
								if (!catreastr.equals("")
										&& (catrea
												.indexOf("4,5,6,7,12,22,24,26,27,30") != -1)) {
									symb = ";SY(ACHRES71)";
								} else {
									symb = ";SY(RESTRN51)";
								}
							}
						}
					}

					if (true == S52MarinerParam.S52_MAR_SYMBOLIZED_BND) {
						line = ";LC(RESARE51)";
					} else {
						line = ";LS(DASH,2,CHMGD)";
					}
				} else {
					if (restrn.indexOf("3,4,5,6") != -1) {
						if (!catreastr.equals("")
								&& (catrea.indexOf("1,10,11,14,16,23,25,31") != -1)) {
							symb = ";SY(FSHRES51)";
						} else {
							if (restrn.indexOf("11,12,13,14,15") != -1) {
								symb = ";SY(FSHRES71)";
							} else {
								if (!catreastr.equals("")
										&& (catrea
												.indexOf("4,5,6,7,12,22,24,26,27,30") != -1)) {
									symb = ";SY(FSHRES71)";
								} else {
									symb = ";SY(FSHRES51)";
								}
							}
						}

						if (true == S52MarinerParam.S52_MAR_SYMBOLIZED_BND) {
							line = ";LC(FSHRES51)";
						} else {
							line = ";LS(DASH,2,CHMGD)";
						}
					} else {
						if (restrn.indexOf("11,12,13,14,15") != -1) {
							symb = ";SY(INFARE51)";
						} else {
							symb = ";SY(RSRDEF51)";
						}

						if (true == S52MarinerParam.S52_MAR_SYMBOLIZED_BND) {
							line = ";LC(CTYARE51)";
						} else {
							line = ";LS(DASH,2,CHMGD)";
						}
					}
				}
			}
		} else {
			symb = "";
			if (!catreastr.equals("")) {
				catrea = catreastr;
				if (catrea.indexOf("1,10,11,14,16,23,25,31") != -1) {
					if (catrea.indexOf("4,5,6,7,12,22,24,26,27,30") != -1) {
						symb = ";SY(CTYARE71)";
					} else {
						symb = ";SY(CTYARE51)";
					}
				} else {
					if (catrea.indexOf("4,5,6,7,12,22,24,26,27,30") != -1) {
						symb = ";SY(INFARE71)";
					} else {
						symb = ";SY(RSRDEF51)";
					}
				}
			} else {
				symb = ";SY(RSRDEF51)";
			}

			if (true == S52MarinerParam.S52_MAR_SYMBOLIZED_BND) {
				line = ";LC(CTYARE51)";
			} else {
				line = ";LS(DASH,2,CHMGD)";
			}
		}

		// The line instruction always comes before the symbol.
		if (line != null) {
			resare02 = resare02 + line;
		}

		if (symb != null) {
			resare02 = resare02 + symb;
		}
		return resare02;
	}

	/**
	 * RESTRN01
	 * 对于多限制类型的符合显示规则，我们这里定义成一个其他的规则号
	 * 
	 * @param obj
	 * @return
	 */
	private static String RESTRN01(S57ChartFeature obj) {
		String symb = null;

		String restrnstr = null;
		// 获得RESTRN的类型值
		S57Attribute attrb = getS57Attribute("RESTRN", obj.getAttributes());
		if (attrb != null) {
			restrnstr = attrb.value;
		}

		// Without RESTRN the result is null, which S52CSP turns into an empty string.
		if (restrnstr != null) {
			symb = _RESCSP01(obj, restrnstr);
		}

		return symb;
	}

	/**
	 * 内部调用的关于RESTRN的符号定义 对于多限制类型的符合显示规则，我们这里定义成一个其他的规则号 RESTRN01 ， EDGCSP01
	 * 
	 * @param obj
	 * @param restrn
	 * @return
	 */
	private static String _RESCSP01(S57ChartFeature obj, String restrn) {
		String symb = null;
		if (restrn.indexOf("7,10,16") != -1) {
			if (restrn.indexOf("1,2,3,4,5,6") != -1) {
				symb = ";SY(ENTRES61)";
			} else {
				if (restrn.indexOf("11,12,13,14,15") != -1) {
					symb = ";SY(ENTRES71)";
				} else {
					symb = ";SY(ENTRES51)";
				}
			}
		} else {
			if (restrn.indexOf("1,2") != -1) {
				if (restrn.indexOf("3,4,5,6") != -1) {
					symb = ";SY(ACHRES61)";
				} else {
					if (restrn.indexOf("11,12,13,14,15") != -1) {
						symb = ";SY(ACHRES71)";
					} else {
						symb = ";SY(ACHRES51)";
					}
				}
			} else {
				if (restrn.indexOf("3,4,5,6") != -1) {
					if (restrn.indexOf("11,12,13,14,15") != -1) {
						symb = ";SY(FSHRES71)";
					} else {
						symb = ";SY(FSHRES51)";
					}
				} else {
					if (restrn.indexOf("11,12,13,14,15") != -1) {
						symb = ";SY(INFARE51)";
					} else {
						symb = ";SY(RSRDEF51)";
					}
				}
			}
		}

		return symb;
	}

	/**
	 * SLCONS03
	 * 
	 * @param obj
	 * @return
	 */
	private static String SLCONS03(S57ChartFeature obj) {
		String cmdw = null;

		int quapos = 0;
		S57Attribute attrb = getS57Attribute("QUAPOS", obj.getAttributes());
		if (attrb != null) {
			quapos = attrb.intValue();
		}

		// rule 1a
		if (E_S57ObjectPrimitiveType.point == obj.objType) {
			// A point with QUAPOS outside 2 to 9 returns null. Unlike the other procedures,
			// results here carry no leading ";".
			if (quapos > 0) {
				if (2 <= quapos && quapos < 10){
					// FIXME: need better symbol
					cmdw = "SY(LOWACC01)";
				}
			}
		} else {
			// rule 1b
			if (2 <= quapos && quapos < 10) {
				cmdw = "LC(LOWACC01)";
			} else {
				// rule 3
				int ival = 0;
				attrb = getS57Attribute("CONDTN", obj.getAttributes());
				if (attrb!=null) {
					ival = attrb.intValue();
				}
				if (1 == ival || 2 == ival){
					cmdw = "LS(DASH,1,CSTLN)";
				} else {
					// rule 4
					// rule 4.1
					ival = 0;
					attrb = getS57Attribute("CATSLC", obj.getAttributes());
					if (attrb!=null) {
						ival = attrb.intValue();
					}
					if (6 == ival || 15 == ival || 16 == ival) {
						cmdw = "LS(SOLD,2,CSTLN)";
					} else {
						ival = 0;
						attrb = getS57Attribute("WATLEV", obj.getAttributes());
						if (attrb!=null) {
							ival = attrb.intValue();
						}
						// rule 4.2
						if (2 == ival){
							cmdw = "LS(SOLD,1,CSTLN)";
						}else if (3 == ival || 4 == ival){
							// rule 4.3
							cmdw = "LS(DASH,1,CSTLN)";
						}else{
							// rule 4.4 (SAFETY: only make sense for DRAWING_PRIORITY==8)
							cmdw = "LS(SOLD,1,CSTLN)";
						}
					}
				}
			}
		}

		// rule 5
		return cmdw;
	}

	private static String TOPMAR01(S57ChartFeature obj){
		String retval;
		int top_int = 0;
		S57Attribute attrb = getS57Attribute("TOPSHP", obj.getAttributes());
		if (attrb!=null) {
			top_int = attrb.intValue();
		}

	    // An absent TOPSHP reads as 0 and falls through to the default TMARDEF1.
	    switch (top_int) {
	      case 1: // Cone, point up
	        retval = ";SY(TOPMAR22)";
	        break;
	      case 2: // Cone, point down
	        retval = ";SY(TOPMAR24)";
	        break;
	      case 3: // Sphere
	        retval = ";SY(TOPMAR30)";
	        break;
	      case 4: // 2 Spheres
	        retval = ";SY(TOPMAR32)";
	        break;
	      case 5: // Cylinder
	        retval = ";SY(TOPMAR33)";
	        break;
	      case 6: // Board
	        retval = ";SY(TOPMAR34)";
	        break;
	      case 7: // X-shape
	        retval = ";SY(TOPMAR85)";
	        break;
	      case 8: // Upright cross
	        retval = ";SY(TOPMAR86)";
	        break;
	      case 9: // Cube, pointup
	        retval = ";SY(TOPMAR36)";
	        break;
	      case 10: // 2 Cones point to point
	        retval = ";SY(TOPMAR28)";
	        break;
	      case 11: // 2 Cones base to base
	        retval = ";SY(TOPMAR27)";
	        break;
	      case 12: // Rhombus
	        retval = ";SY(TOPMAR14)";
	        break;
	      case 13: // 2 Cones up
	        retval = ";SY(TOPMAR25)";
	        break;
	      case 14: // 2 Cones down
	        retval = ";SY(TOPMAR26)";
	        break;
	      case 15: // 2 Upright crosses
	        retval = ";SY(TOPMAR88)";
	        break;
	      case 16: // 2 X-shapes
	        retval = ";SY(TOPMAR87)";
	        break;
	      case 17: // Other
	        retval = ";SY(TMARDEF1)";
	        break;
	      case 18: // Sphere over Cone
	        retval = ";SY(TOPMAR30)";
	        break;
	      case 19: // Sphere over cylinder
	        retval = ";SY(TOPMAR33)";
	        break;
	      case 20: // Sphere over board
	        retval = ";SY(TOPMAR34)";
	        break;
	      case 21: // Radar reflector over cylinder
	        retval = ";SY(TOPMAR33)";
	        break;
	      case 22: // Radar reflector over board
	        retval = ";SY(TOPMAR34)";
	        break;
	      case 23: // Flag over board
	        retval = ";SY(TOPMAR34)";
	        break;
	      case 24: // 2 Cones up over cones down
	        retval = ";SY(TOPMAR22)";
	        break;
	      case 25: // Flag over cone
	        retval = ";SY(TOPMAR24)";
	        break;
	      case 26: // Sphere over rhombus
	        retval = ";SY(TOPMAR30)";
	        break;
	      case 27: // Sphere below upright cross
	        retval = ";SY(TOPMAR86)";
	        break;
	      case 28: // Sphere over upright cross
	        retval = ";SY(TOPMAR89)";
	        break;
	      case 29: // Cone point up over cone
	        retval = ";SY(TOPMAR22)";
	        break;
	      case 30: // Cross made of cylinders
	        retval = ";SY(TOPMAR86)";
	        break;
	      case 31: // Two cones points upwards side by side
	        retval = ";SY(TOPMAR14)";
	        break;
	      case 32: // Torshapes one above the other
	        retval = ";SY(TOPMAR30)";
	        break;
	      case 33: // Other/Special topmark
	        retval = ";SY(TMARDEF1)";
	        break;
	      default: // BACKGROUND_VALUE
	        retval = ";SY(TMARDEF1)";
	        break;
	    }
		return retval;
	}

	
	public static String S52CSP(S57ChartFeature obj, String csp) {
		// csp has the form "CS(NAME)", and the three-character prefix and ")" are stripped. Every
		// occurrence of csp in initInst is replaced by the result, and a null result removes it.
		// Unknown names leave initInst unchanged and return null.
		String cspName = csp.substring(3,csp.length()-1);
	    String result = null;

	    if (cspName.equals("DEPARE01")) {
	      result = DEPARE01(obj);
	      obj.initInst = obj.initInst.replace(csp,result==null?"":result);
	    } else if (cspName.equals("LIGHTS05")) {
	      result = LIGHTS05(obj);
	      obj.initInst = obj.initInst.replace(csp,result==null?"":result);
	    } else if(cspName.equals("WRECKS02")){
	    	result = WRECKS02(obj);
	    	obj.initInst = obj.initInst.replace(csp,result==null?"":result);
	    }else if(cspName.equals("DEPCNT02")){
	    	result = DEPCNT02(obj);
	    	obj.initInst = obj.initInst.replace(csp,result==null?"":result);
	    }else if(cspName.equals("RESARE02")){
	    	result = RESARE02(obj);
	    	obj.initInst = obj.initInst.replace(csp,result==null?"":result);
	    }else if(cspName.equals("RESTRN01")){
	    	result = RESTRN01(obj);
	    	obj.initInst = obj.initInst.replace(csp,result==null?"":result);
	    }else if(cspName.equals("SLCONS03")){
	    	result = SLCONS03(obj);
	    	obj.initInst = obj.initInst.replace(csp,result==null?"":result);
	    }else if(cspName.equals("TOPMAR01")){
	    	result = TOPMAR01(obj);
	    	obj.initInst = obj.initInst.replace(csp,result==null?"":result);
	    }

	    return result;
	  }
	
	public static S57Attribute getS57Attribute(String name,S57Attribute[] list){
		S57Attribute attr=null;
		// Returns the first entry whose acronym matches, or null. Entries without a name are
		// skipped, and list must not be null.
		for(S57Attribute a:list){
			if(a!=null&&a.name!=null){
				if(a.name.accronym.equals(name)){
					attr = a;
					break;
				}
			}
		}
		return attr;
	}
	/**
	 * SAFETY_CONTOUR这个是需要定义在导航设置那个地方的
	 * 
	 * @param obj
	 * @return
	 */
	 private static String DEPARE01(S57ChartFeature obj)
  {
    float minim =  -1.0f;
		float maxim = 0.01f;
		
    // 得到轮廓线
    S57Attribute attrb = getS57Attribute("DRVAL1",obj.getAttributes());
    
    if( attrb != null)
      minim = attrb.floatValue();
    
    // Without DRVAL2 the range is taken as 0.01 deep, so a DRVAL1 of 5 gives maxim 5.01. Without
    // either value, minim stays -1 and the area gets DEPIT.
    maxim = minim + 0.01f;
    
    attrb = getS57Attribute("DRVAL2",obj.getAttributes());
    if( attrb != null)
      maxim = attrb.floatValue();
    
 
    String rule_str = "AC(DEPIT)";    // default
    // A negative DRVAL1 keeps DEPIT; otherwise the area gets DEPVS.
    if(minim >= 0.0f && maxim > 0) // TODO: this decide is ok ????
    {
      rule_str = "AC(DEPVS)";
    }

    if (true == S52MarinerParam.S52_MAR_TWO_SHADES) {
      if (minim >= S52MarinerParam.S52_MAR_SAFETY_CONTOUR && maxim > S52MarinerParam.S52_MAR_SAFETY_CONTOUR){
        rule_str = "AC(DEPDW)";
      }
    }
    else
    {
      // The checks run from shallow to deep and each one overrides the last. This only ranks
      // correctly while shallow ≤ safety ≤ deep.
      if(minim >= S52MarinerParam.S52_MAR_SHALLOW_CONTOUR && maxim > S52MarinerParam.S52_MAR_SHALLOW_CONTOUR)
      {
        rule_str = "AC(DEPMS)";
      }

      if(minim >= S52MarinerParam.S52_MAR_SAFETY_CONTOUR && maxim > S52MarinerParam.S52_MAR_SAFETY_CONTOUR)
      {
        rule_str = "AC(DEPMD)";
      }

      if(minim >= S52MarinerParam.S52_MAR_DEEP_CONTOUR && maxim > S52MarinerParam.S52_MAR_DEEP_CONTOUR)
      {
        rule_str = "AC(DEPDW)";
      }
    }

    // Dredged areas also get the DRGARE01 pattern and a dashed CHGRF boundary.
    if(obj.objCata.accronym.equals("DRGARE"))
    {
    	rule_str += ";AP(DRGARE01)";
    	rule_str += ";LS(DASH,1,CHGRF)";
    }

    return rule_str;
  }

	/**
	 * CATLIT //灯的类型(只有当灯的功能是重要时才有此属性)
	 * (67,机场灯,CATLIT17;
	 * 122,装饰灯,CATLIT8;
	 * 185,烟囱灯,CATLIT7;
	 * 239,航空障碍灯,CATLIT12;
	 * 241,指挥灯,CATLIT1;
	 * 242,定向灯,CATLIT2;
	 * 245,亮灯,CATLIT10;
	 * 247,航空灯,CATLIT11;
	 * ,CATLIT13,未检查到
	 * ,CATLIT6,未检查到
	 * sim reference:TX,LIGHTDESROC,TE
	 * 
	 * @param obj
	 * @return
	 */
	public static String LIGHTS05(S57ChartFeature obj) {
		int LISTSIZE = 16;
		StringBuilder lights05 = new StringBuilder();
		
        //CATLIT
        String catlitstr=null;
        S57Attribute attrb = getS57Attribute("CATLIT", obj.getAttributes());
        if (attrb != null) {
            catlitstr = attrb.value;
        }
        
        char[] buf = new char[LISTSIZE];
        // 扇形灯标志，这里未设置，扫角始终为0
        int sectored = 0;
        char[] colist = new char[LISTSIZE];
        
        //ORIENT
		String orientstr=null;
		double sweep = 0; // sweep argument
        if ( catlitstr != null ) {  
            if ( catlitstr.equals("13") || catlitstr.equals("10")) {
            	// CATLIT is compared as a whole string, so a list such as "1,4" matches none of
            	// these.
            	lights05.append(";SY(LIGHTS82");
                //Orientated light 设置符号旋转角度的,角度 需要根据地图方位角变化而变化
                return lights05.toString();
            }else if ( catlitstr.equals("11")) {
            	lights05.append(";SY(LIGHTS81)");
                return lights05.toString();
            }else if ( catlitstr.equals("1") || catlitstr.equals("2") ) {
            	attrb = getS57Attribute("ORIENT", obj.getAttributes());
                if (attrb != null) {
                    orientstr = attrb.value;
                }
                if ( orientstr != null) {
                    // fall through to directional/sectored light below
                	lights05.append(";LS(DASH,1,CHBLK)");
                }
            }
        }
        //COLOUR，颜色，目前画的时候不考虑 <!!!> 后期需要完善，基本表达策略已Ok 
        String colourstr =null;
        //这里可能有2个值
        attrb = getS57Attribute("COLOUR", obj.getAttributes());
        if (attrb != null) {
        	colourstr = attrb.value;
        }else{
        	// An absent COLOUR defaults to "11", which _selSYcol maps to LIGHTDEF.
        	colourstr = "11";
        }
        
        double sectr1=0,sectr2=0;
        attrb = getS57Attribute("SECTR1", obj.getAttributes());
        if (attrb == null) {
            sectr1=0;
          }else{
        	  sectr1 = attrb.floatValue();
          }

        attrb = getS57Attribute("SECTR2", obj.getAttributes());
        if (attrb == null) {
            sectr2=0;
          }else{
        	  sectr2 = attrb.floatValue();
          }
        
          // directional/sectored light ?
		if (sectored != 0) {

			// The sweep runs from SECTR1 to SECTR2 and wraps at 360, so 300 to 60 gives 120.
			if (sectr1 > sectr2) {
				sweep = (sectr2 - sectr1 + 360);
			} else {
				sweep = (sectr2 - sectr1);
			}
		}

		// error in sector light def.
		if (sweep < 1 || sweep == 360) {

			// display this symbol
			lights05.append(_selSYcol(colourstr));
			// The ",135)" closes the SY( opened by _selSYcol, and DrawSY reads the number after
			// the comma as a rotation in degrees. While sectored is 0, sweep stays 0, so every
			// light that gets this far returns from this branch.
			lights05.append(",135)");
			String litdsn01 = _LITDSN01(obj);
			if (litdsn01 != null) {
				// _LITDSN01 never returns null, so a TX is always appended, possibly with empty
				// quoted text.
				lights05.append(";TX('");
				lights05.append(litdsn01);
				lights05.append("',3,2,3,'15110',2,0,CHBLK,23)");
			}
			return lights05.toString();
		}

		lights05.append(";LS(DASH,1,CHBLK)");
	    char[] colcmp = new char[LISTSIZE];

		 colcmp[0] = 0;
		 String litvisstr=null;
		  
		  attrb = getS57Attribute("LITVIS", obj.getAttributes());
		    if (attrb != null) {
		    	litvisstr = attrb.value;
		    }
		    if(litvisstr.equals("3,7,10")){
		    	 // fall through to (0001-2 attention l)
		    	lights05.append(";LS(DASH,1,CHBLK)");
		        
		    }else {
				String inst = ";AC(CHMGD)";
				//  find "first" (i.e. 1) colour
				if ('\0' == colist[1]) {
					//  only 1 colour (1 ends with '\0')
					if (colourstr.equals("3")) // red
					{
						inst = ";AC(LITRD)";
					}else if (colourstr.equals("4")) // green
					{
						inst = ";AC(LITGN)";
					}else if (colourstr.equals("1,6,13")) // yellow
					{
						inst = ";AC(LITYW)";
					}
					
				} else if ('\0' == colist[2]) {
					// 2 colours
					if (colourstr.equals("1") && colourstr.equals("3")) {
						// first last colours are "white" and "red" (case 2)
						inst = ";AC(LITRD)";
					} else if (colourstr.equals("1") && colourstr.equals("4")) {
						// first last colours are "white" and "green" (case 2)
						inst = ";AC(LITGN)";
					}
				}
				
				lights05.append(inst);
			}
		    return lights05.toString();
	}
	
}
