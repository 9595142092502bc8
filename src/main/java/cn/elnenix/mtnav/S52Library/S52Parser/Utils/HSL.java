/*
 * Holds a colour as hue, saturation and luminance doubles, clamped by the three-argument
 * constructor to 0–360 and 0–1 and stored as given by the setters. Equality compares all three
 * components exactly and the hash mixes the same three values, so two HSL objects built from
 * identical inputs compare equal and hash alike.
 */
package cn.elnenix.mtnav.S52Library.S52Parser.Utils;

public class HSL {

	public static final HSL Empty = new HSL();

	private double hue;

	private double saturation;

	private double luminance;

	public double getHue() {
		return hue;
	}

	public void setHue(double hue) {
		this.hue = hue;
	}

	public double getSaturation() {
		return saturation;
	}

	public void setSaturation(double saturation) {
		this.saturation = saturation;
	}

	public double getLuminance() {
		return luminance;
	}

	public void setLuminance(double luminance) {
		this.luminance = luminance;
	}

	public HSL() {
	}

	/**
	 * Example: (-30, 1.5, 0.4) stores hue 0, saturation 1 and luminance 0.4.
	 */
	public HSL(double h, double s, double l) {
		if (h > 360) {
			h = 360;
		} else if (h < 0) {
			h = 0;
		}
		hue = h;
		if (s > 1) {
			s = 1;
		} else if (s < 0) {
			s = 0;
		}
		saturation = s;
		luminance = l > 1 ? 1 : ((l < 0) ? 0 : l);
	}

	// ================ 判断两个对象是否相等 ===============//
	public boolean equals(Object obj) {
		if (obj == null || equal(obj)) {
			return false;
		}
		return true;
	}

	public int hashCode() {
		return java.util.Arrays.hashCode(new double[] { hue, saturation, luminance });
	}

	/**
	 * Returns true when obj does not match, either because it is not an HSL or because any
	 * component differs by exact double comparison; equals returns the negation, e.g. (120, 0.5,
	 * 0.5) against (120, 0.5, 0.51) gives true here and false from equals.
	 */
	private boolean equal(Object obj) {
		boolean result = false;
		if (!(obj instanceof HSL)) {
			result = true;
		} else {
			HSL hsl = (HSL) obj;
			if (hsl.hue != hue || hsl.saturation != saturation
					|| hsl.luminance != luminance) {
				result = true;
			}
		}
		return result;
	}
}
