package cn.elnenix.mtnav.S52Library.S52Parser;

import static org.junit.Assert.assertEquals;

import cn.elnenix.mtnav.S52Library.S52Parser.Utils.CIEYxy;
import cn.elnenix.mtnav.S52Library.S52Parser.Utils.RGB;
import org.junit.Test;

public class ColorRecordTest {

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
		assertRgb(119, 119, 119, new ColorRecord("GREY", "grey", new CIEYxy(18.42, 0.3127, 0.3290)).getRgb());
		assertRgb(0, 0, 0, new ColorRecord("BLACK", "black", new CIEYxy(0, 0.3127, 0.3290)).getRgb());
		// A chromaticity y of 0 cannot be divided by: black, not an error.
		assertRgb(0, 0, 0, new ColorRecord("ZERO", "zero", new CIEYxy(50, 0.3, 0)).getRgb());
	}
}
