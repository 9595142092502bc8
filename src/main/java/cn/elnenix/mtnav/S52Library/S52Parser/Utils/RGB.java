/*
 * Holds a colour as three int channels; the three-argument constructor pins each into 0 to 255,
 * while setters store values unchanged. Equality compares all three channels, and the hash packs
 * them into one int.
 */
package cn.elnenix.mtnav.S52Library.S52Parser.Utils;

public class RGB {

	public static final RGB Empty = new RGB();

	private int red;

	private int green;

	private int blue;

	public int getRed() {
		return red;
	}

	public void setRed(int red) {
		this.red = red;
	}

	public int getGreen() {
		return green;
	}

	public void setGreen(int green) {
		this.green = green;
	}

	public int getBlue() {
		return blue;
	}

	public void setBlue(int blue) {
		this.blue = blue;
	}

	public RGB() {
	}

	/**
	 * Example: (300, -5, 64) stores 255, 0 and 64.
	 */
	public RGB(int r, int g, int b) {
		if (r > 255) {
			r = 255;
		} else if (r < 0) {
			r = 0;
		}
		red = r;
		if (g > 255) {
			g = 255;
		} else if (g < 0) {
			g = 0;
		}
		green = g;
		blue = b > 255 ? 255 : ((b < 0) ? 0 : b);
	}

	// ================ 判断两个对象是否相等 ===============//

	public boolean equals(Object obj) {
		if (obj == null || equal(obj)) {
			return false;
		}
		return true;
	}

	public int hashCode() {
		// For channels within 0 to 255 the shifts put red, green and blue in separate bytes,
		// giving the 0xRRGGBB value, e.g. (255, 128, 0) yields 0xFF8000 = 16744448.
		return (red << 16) ^ (green << 8) ^ blue;
	}

	/**
	 * Returns true on a mismatch, a non-RGB or any differing channel, which equals then inverts.
	 */
	private boolean equal(Object obj) {
		boolean result = false;
		if (!(obj instanceof RGB)) {
			result = true;
		} else {
			RGB rgb = (RGB) obj;
			if (rgb.red != red || rgb.green != green || rgb.blue != blue) {
				result = true;
			}
		}
		return result;
	}

}
