/*
 * Checks the S-52 colour and lookup data against the managers and font tables that read it, and
 * runs the instruction procedures and drawers on small hand-built features. Colour lookups go
 * through S52ColorManager's static display mode, so a test that changes the mode puts it back to
 * DAY_BRIGHT when it ends. Features come from feature(), drawn texts are captured by textCanvas(),
 * and drawing positions are the centre of the sector that view() sets up.
 */
package cn.elnenix.mtnav.S52Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import cn.elnenix.chart.S57Library.catalogs.E_S57Attribute;
import cn.elnenix.chart.S57Library.catalogs.S57Attribute;
import cn.elnenix.chart.S57Library.objects.E_S57ObjectPrimitiveType;
import cn.elnenix.mtnav.S52Library.S52Font.E_ColorName2Code;
import cn.elnenix.mtnav.S52Library.S52Font.E_DisplayMode;
import cn.elnenix.mtnav.S52Library.S52Font.S52ColorManager;
import cn.elnenix.mtnav.S52Library.S52Font.S52FontManager;
import cn.elnenix.mtnav.S52Library.S52Font.S52LookupTable;
import cn.elnenix.mtnav.S52Library.drawsy.S52Draw_0305;
import cn.elnenix.mtnav.S52Library.drawsy.SuperS52Draw_XXXX;
import cn.elnenix.mtnav.chartsViewer.S57objects.S57ChartFeature;
import cn.elnenix.mtnav.chartsViewer.files.MpcParser;
import echart.map.base.ZMapManager;
import echart.mercator.position.ZMap3DPoint;
import echart.mercator.position.ZMapPoint;
import echart.mercator.position.ZMapRect;
import echart.utils.std.ZMercator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The S-52 data files as the library reads them: a colour table per display mode, and lookup rows
 * for every drawer slot whose instructions name colours, symbols and line symbols that exist; and
 * the procedures and drawers that turn a feature's instructions into lines, labels and soundings.
 */
@RunWith(RobolectricTestRunner.class)
public class S52DataTest {

	/**
	 * Passes when getColorByName answers every E_ColorName2Code name in every mode. The final
	 * assertion reads LANDA under the last mode the loop left set and needs its red plus green
	 * below a third of the first reading's: a first reading with red 200 and green 180 (sum 380)
	 * allows a sum of at most 126.
	 */
	@Test
	public void everyDisplayModeNamesEveryColour() {
		int dayLand = S52ColorManager.getColorByName("LANDA");
		try {
			for (E_DisplayMode mode : E_DisplayMode.values()) {
				S52ColorManager.setDispalyMode(mode);
				for (E_ColorName2Code colour : E_ColorName2Code.values())
					S52ColorManager.getColorByName(colour.name());
			}
			int nightLand = S52ColorManager.getColorByName("LANDA");
			assertTrue(Color.red(nightLand) + Color.green(nightLand) < (Color.red(dayLand) + Color.green(dayLand)) / 3);
		} finally {
			S52ColorManager.setDispalyMode(E_DisplayMode.DAY_BRIGHT);
		}
	}

	@Test
	public void lookupRowsCoverTheDrawersAndNameWhatExists() {
		// the rows of the special drawers
		assertEquals("CS(LIGHTS05)", S52LookupTable.getCommdByAttr(E_S57ObjectPrimitiveType.point, 210));
		assertEquals("CS(DEPCNT02)", S52LookupTable.getCommdByAttr(E_S57ObjectPrimitiveType.line, 53));
		assertEquals("AC(LANDA)", S52LookupTable.getCommdByAttr(E_S57ObjectPrimitiveType.area, 82));
		// one row for each slot of S52DrawManager's lists: 354 symbols, 153 lines, 220 areas
		check(E_S57ObjectPrimitiveType.point, 354);
		check(E_S57ObjectPrimitiveType.line, 153);
		check(E_S57ObjectPrimitiveType.area, 220);
	}

	private static void check(E_S57ObjectPrimitiveType type, int rows) {
		for (int i = 0; i < rows; i++) {
			// Instructions are joined by ';'. A leading ';' in a row yields an empty part, which
			// matches no prefix and is skipped. Prefixes other than SY, LC, AC and LS are not
			// checked.
			for (String inst : S52LookupTable.getCommdByAttr(type, i).split(";")) {
				String where = type + " row " + i + ": " + inst;
				if (inst.startsWith("SY(")) {
					// Symbol names are the eight characters after 'SY(', so 'SY(ACHARE51)' gives
					// 'ACHARE51'. A null index means the font table has no such symbol.
					Integer at = S52FontManager.getSymIndex(inst.substring(3, 11));
					assertNotNull(where, at);
					// The three bytes after the symbol's index must lie in range: the first from 0
					// to 5, the second non-zero, and the third below the number of colour names.
					assertTrue(where, S52FontManager.getSymByte(at + 1) >= 0 && S52FontManager.getSymByte(at + 1) <= 5);
					assertTrue(where, S52FontManager.getSymByte(at + 2) != 0);
					assertTrue(where, S52FontManager.getSymByte(at + 3) < E_ColorName2Code.values().length);
				} else if (inst.startsWith("LC(")) {
					// Line symbol names run from after 'LC(' up to the closing parenthesis.
					Integer at = S52FontManager.getLineIndex(inst.substring(3, inst.length() - 1));
					assertNotNull(where, at);
					assertTrue(where, S52FontManager.getLineByte(at) > 0);
					assertTrue(where, S52FontManager.getLineByte(at + 3) < E_ColorName2Code.values().length);
				} else if (inst.startsWith("AC(")) {
					// Area colours are the five characters after 'AC(', so 'AC(LANDA)' gives
					// 'LANDA'. The lookup itself is the check.
					S52ColorManager.getColorByName(inst.substring(3, 8));
				} else if (inst.startsWith("LS(")) {
					// The colour is the third comma-separated argument, so 'LS(DASH,2,CHMGD)'
					// gives 'CHMGD'.
					S52ColorManager.getColorByName(inst.substring(3, inst.length() - 1).split(",")[2]);
				}
			}
		}
	}

	@Test
	public void positionQualityOutsideTwoToNineStillDrawsContourAndShoreline() {
		// a surveyed (QUAPOS 1) safety contour is solid, one of low accuracy (4) dashed
		String contour = String.valueOf(S52MarinerParam.S52_MAR_SAFETY_CONTOUR);
		assertEquals(";LS(0,2,DEPSC)", S52InstDraw.DEPCNT02(feature(43, "VALDCO", contour, "QUAPOS", "1")));
		assertEquals(";LS(1,2,DEPSC)", S52InstDraw.DEPCNT02(feature(43, "VALDCO", contour, "QUAPOS", "4")));
		// a surveyed sea wall (shoreline construction, CATSLC 6)
		S57ChartFeature wall = feature(122, "QUAPOS", "1", "CATSLC", "6");
		wall.initInst = "CS(SLCONS03)";
		assertEquals("LS(SOLD,2,CSTLN)", S52InstDraw.S52CSP(wall, wall.initInst));
	}

	@Test
	public void dashAndDotPatternsNamedInWordsAreDashed() {
		for (String inst : new String[] { "LS(DASH,2,CHMGD)", "LS(DOTT,2,CHBLK)" }) {
			// lsPaint is static and reused by every DrawLS call. Clearing its path effect first
			// means a non-null effect afterwards can only come from this call.
			S52InstDraw.lsPaint.setPathEffect(null);
			S52InstDraw.DrawLS(new Canvas(), inst, new Path());
			assertNotNull(inst, S52InstDraw.lsPaint.getPathEffect());
		}
	}

	@Test
	public void labelsShowOnlyWhatTheFeatureHolds() {
		List<String> drawn = new ArrayList<String>();
		Canvas canvas = textCanvas(drawn);
		ZMapManager view = view();
		ZMapPoint at = view.getViewSector().getCenter();
		// The feature text holds 'NAME?value;' entries. The label asks for VALSOU and the entry
		// supplies 3.5, the only text expected.
		S52InstDraw.SHOWTEXT(canvas, "TX(VALSOU,1,2,2,'15110',1,0,CHBLK,21)", at, "VALSOU?3.5;", "", 5000);
		// a label naming an attribute the feature lacks: none, not a piece of another attribute
		S52InstDraw.SHOWTEXT(canvas, "TX(VALSOU,1,2,2,'15110',1,0,CHBLK,21)", at, "OBJNAM?Wusong;", "", 5000);
		assertEquals("[3.5]", drawn.toString());
		// features without a cover draw no label
		S57ChartFeature noCover = feature(504, "$TXSTR", "SHANGHAI");
		// The feature gets a parent with a scale and a VALSOU entry. Even so, the list must still
		// hold only the earlier 3.5 after both draw calls.
		noCover.parent = new MpcParser();
		noCover.parent.scale = 50000;
		noCover.showtxt = "VALSOU?3.5;";
		new SuperS52Draw_XXXX().drawS52(noCover, canvas, "TX(VALSOU,1,2,2,'15110',1,0,CHBLK,21)", view.getViewSector(), 5000);
		new S52Draw_0305().paint(canvas, noCover, view.getViewSector(), 5000);
		assertEquals("[3.5]", drawn.toString());
	}

	@Test
	public void soundingsDrawUnderACommaLocale() {
		Locale was = Locale.getDefault();
		// Locale.GERMANY writes decimals with a comma. The default locale is JVM-wide, hence the
		// restore in finally.
		Locale.setDefault(Locale.GERMANY);
		try {
			List<String> drawn = new ArrayList<String>();
			ZMapRect sector = view().getViewSector();
			ZMapPoint at = sector.getCenter();
			S52InstDraw.DrawSoundings(textCanvas(drawn), new ZMap3DPoint[] { new ZMap3DPoint(at.getX(), at.getY(), 123456) }, sector);
			// A z of 123456 comes out as two texts, '12' and '3'.
			assertEquals("[12, 3]", drawn.toString());
		} finally {
			Locale.setDefault(was);
		}
	}

	private static S57ChartFeature feature(int code, String... attributes) {
		// Attributes come as name, value pairs, so ("VALDCO", "10", "QUAPOS", "1") gives two. An
		// odd last name is dropped by the halving, and E_S57Attribute.valueOf throws on a name the
		// enum lacks. The primitive is always line.
		S57ChartFeature f = S57ChartFeature.createFromCode(code);
		f.objType = E_S57ObjectPrimitiveType.line;
		S57Attribute[] list = new S57Attribute[attributes.length / 2];
		for (int i = 0; i < list.length; i++) {
			list[i] = new S57Attribute();
			list[i].name = E_S57Attribute.valueOf(attributes[2 * i]);
			list[i].value = attributes[2 * i + 1];
		}
		f.setAttributes(list);
		return f;
	}

	private static ZMapManager view() {
		// Sets an origin and a scale, then draws the view at 320 by 400. The tests draw at the
		// centre of the resulting view sector.
		ZMapManager view = new ZMapManager();
		view.setMapOrgin(ZMercator.toMapPoint(121.6, 31.5));
		view.setScale(50.0);
		view.drawMyself(320, 400);
		return view;
	}

	/** A canvas that keeps the texts drawn on it. */
	private static Canvas textCanvas(final List<String> drawn) {
		// Only drawText(String, float, float, Paint) is overridden and it does not call super.
		// Texts drawn through other overloads are not recorded.
		return new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}
		};
	}
}
