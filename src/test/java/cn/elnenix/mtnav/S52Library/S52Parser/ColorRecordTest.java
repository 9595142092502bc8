/*
 * Checks the S-52 parser's value types: CIE Yxy colours converted to sRGB, and a colour table that
 * prints back the text it was built from. It also checks a lookup record parsed from a quoted CSV
 * line, and value equality and hash codes of RGB and HSL.
 */
package cn.elnenix.mtnav.S52Library.S52Parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.elnenix.mtnav.S52Library.S52Parser.Utils.CIEYxy;
import cn.elnenix.mtnav.S52Library.S52Parser.Utils.HSL;
import cn.elnenix.mtnav.S52Library.S52Parser.Utils.RGB;
import org.junit.Test;

public class ColorRecordTest {

	/**
	 * Each channel may differ by 1 from the expected value, which allows for rounding.
	 */
	private static void assertRgb(int r, int g, int b, RGB rgb) {
		assertEquals("red", r, rgb.getRed(), 1);
		assertEquals("green", g, rgb.getGreen(), 1);
		assertEquals("blue", b, rgb.getBlue(), 1);
	}

	@Test
	public void cieYxyOfTheColourTablesBecomesSrgb() {
		// D65 white, the sRGB red primary, a mid grey and black.
		assertRgb(255, 255, 255, new ColorRecord("WHITE", "white", new CIEYxy(100, 0.3127, 0.3290)).getRgb());
		assertRgb(255, 0, 0, new ColorRecord("RED", "red", new CIEYxy(21.26, 0.64, 0.33)).getRgb());
		// A Y of 18.42 at the white point is 0.1842 linear light. The sRGB curve gives 1.055 ×
		// 0.1842^(1/2.4) − 0.055 ≈ 0.466, and 0.466 × 255 ≈ 119.
		assertRgb(119, 119, 119, new ColorRecord("GREY", "grey", new CIEYxy(18.42, 0.3127, 0.3290)).getRgb());
		assertRgb(0, 0, 0, new ColorRecord("BLACK", "black", new CIEYxy(0, 0.3127, 0.3290)).getRgb());
		// A chromaticity y of 0 cannot be divided by: black, not an error.
		assertRgb(0, 0, 0, new ColorRecord("ZERO", "zero", new CIEYxy(50, 0.3, 0)).getRgb());
	}

	@Test
	public void colourTableWritesTheTextItReads() throws Exception {
		String t = String.valueOf(RleParser.Term);
		// RleParser.Term separates fields inside a record. The text must come back unchanged from
		// toString, down to the CRLF line ends and the closing ****.
		String text = "0001\r\nCOLS   21CS00001NILDAY_BRIGHT" + t + "\r\nCCIE   25NODTA0.28" + t + "0.31" + t + "45.0" + t + "grey" + t
				+ "\r\n****";
		assertEquals(text, new ColorTable(text).toString());
	}

	@Test
	public void lookupRecordsReadTheirRadarAndCompareByValue() throws Exception {
		String line = "\"ACHARE\",\"\",\"SY(ACHARE51)\",\"6\",\"O\",\"STANDARD\",\"26220\"";
		// Radar is the fifth quoted field, here O. Two parses of the same line compare as 0.
		LookupTable a = new LookupTable(line, 0, RleParser.PLAIN_BOUNDARIES);
		assertEquals("O", a.Radar);
		assertTrue(a.IsValid());
		assertEquals("O", a.Clone().Radar);
		assertEquals(0, a.compareTo(new LookupTable(line, 0, RleParser.PLAIN_BOUNDARIES)));
	}

	@Test
	public void coloursWithTheSameValuesAreEqual() {
		assertEquals(new RGB(10, 20, 30), new RGB(10, 20, 30));
		assertEquals(new RGB(10, 20, 30).hashCode(), new RGB(10, 20, 30).hashCode());
		assertEquals(new HSL(120, 0.5, 0.25), new HSL(120, 0.5, 0.25));
		assertEquals(new HSL(120, 0.5, 0.25).hashCode(), new HSL(120, 0.5, 0.25).hashCode());
		assertFalse(new RGB(10, 20, 30).equals(new RGB(10, 20, 31)));
	}
}
