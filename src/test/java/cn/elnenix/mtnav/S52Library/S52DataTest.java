package cn.elnenix.mtnav.S52Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import cn.elnenix.chart.S57Library.objects.E_S57ObjectPrimitiveType;
import cn.elnenix.mtnav.S52Library.S52Font.E_ColorName2Code;
import cn.elnenix.mtnav.S52Library.S52Font.E_DisplayMode;
import cn.elnenix.mtnav.S52Library.S52Font.S52ColorManager;
import cn.elnenix.mtnav.S52Library.S52Font.S52FontManager;
import cn.elnenix.mtnav.S52Library.S52Font.S52LookupTable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The S-52 data files as the library reads them: a colour table per display mode, and lookup rows
 * for every drawer slot whose instructions name colours, symbols and line symbols that exist.
 */
@RunWith(RobolectricTestRunner.class)
public class S52DataTest {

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
			for (String inst : S52LookupTable.getCommdByAttr(type, i).split(";")) {
				String where = type + " row " + i + ": " + inst;
				if (inst.startsWith("SY(")) {
					Integer at = S52FontManager.getSymIndex(inst.substring(3, 11));
					assertNotNull(where, at);
					assertTrue(where, S52FontManager.getSymByte(at + 1) >= 0 && S52FontManager.getSymByte(at + 1) <= 5);
					assertTrue(where, S52FontManager.getSymByte(at + 2) != 0);
					assertTrue(where, S52FontManager.getSymByte(at + 3) < E_ColorName2Code.values().length);
				} else if (inst.startsWith("LC(")) {
					Integer at = S52FontManager.getLineIndex(inst.substring(3, inst.length() - 1));
					assertNotNull(where, at);
					assertTrue(where, S52FontManager.getLineByte(at) > 0);
					assertTrue(where, S52FontManager.getLineByte(at + 3) < E_ColorName2Code.values().length);
				} else if (inst.startsWith("AC(")) {
					S52ColorManager.getColorByName(inst.substring(3, 8));
				} else if (inst.startsWith("LS(")) {
					S52ColorManager.getColorByName(inst.substring(3, inst.length() - 1).split(",")[2]);
				}
			}
		}
	}
}
