/*
 * Turns Yxy colour-table entries into displayable sRGB in two steps, YxytoXYZ then XYZtoRGB;
 * neither step keeps any state.
 */
package cn.elnenix.mtnav.S52Library.S52Parser.Utils;

/**
 * Conversions between the colour spaces of the S-52 colour tables: CIE Yxy (Y from 0 to 100) to
 * CIE XYZ (Y from 0 to 1, D65 white), and XYZ to sRGB (0 to 255 per channel).
 */
public class ColorSpaceHelper {

	/**
	 * A chromaticity y of 0 gives black.
	 */
	public static CIEXYZ YxytoXYZ(CIEYxy yxy) {
		double Y = yxy.get_Y() / 100.0;
		double x = yxy.get_x();
		double y = yxy.get_y();
		if (y == 0)
			return new CIEXYZ(0, 0, 0);
		// X = xY/y and Z = (1-x-y)Y/y; for example, Y=100, x=0.3127, y=0.329 gives about (0.950,
		// 1.0, 1.089).
		return new CIEXYZ(x * Y / y, Y, (1 - x - y) * Y / y);
	}

	public static RGB XYZtoRGB(CIEXYZ xyz) {
		double x = xyz.getX(), y = xyz.getY(), z = xyz.getZ();
		// Linear sRGB from XYZ; toChannel then gamma-encodes each row.
		return new RGB(toChannel(3.2406 * x - 1.5372 * y - 0.4986 * z),
				toChannel(-0.9689 * x + 1.8758 * y + 0.0415 * z),
				toChannel(0.0557 * x - 0.2040 * y + 1.0570 * z));
	}

	// sRGB companding of a linear value, scaled to 0..255 (RGB clamps the range).
	private static int toChannel(double c) {
		c = c <= 0.0031308 ? 12.92 * c : 1.055 * Math.pow(c, 1 / 2.4) - 0.055;
		return (int) Math.round(c * 255);
	}
}
