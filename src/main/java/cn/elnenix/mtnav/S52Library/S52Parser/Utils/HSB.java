/*
 * Holds a colour as hue, saturation and brightness doubles. The three-argument constructor pins
 * hue into 0 to 360 and the other two into 0 to 1, while the setters and the no-argument
 * constructor store values unchanged, so out-of-range values can still get in through them.
 */
package cn.elnenix.mtnav.S52Library.S52Parser.Utils;

public class HSB {

	/**
	 * Shared instance with all three components at 0.0; its setters are public, so changing it
	 * changes it for every holder of the reference.
	 */
	public static final HSB Empty = new HSB();

	private double hue;

	private double saturation;

	private double brightness;

	public HSB() {
	}

	public double getHue() {
		return hue;
	}

	/**
	 * Unlike the three-argument constructor, none of the setters clamp.
	 */
	public void setHue(double hue) {
		this.hue = hue;
	}

	public double getSaturation() {
		return saturation;
	}

	public void setSaturation(double saturation) {
		this.saturation = saturation;
	}

	public double getBrightness() {
		return brightness;
	}

	public void setBrightness(double brightness) {
		this.brightness = brightness;
	}

	/**
	 * Each input is pinned to its range, e.g. (400, -0.2, 0.5) stores hue 360, saturation 0 and
	 * brightness 0.5; NaN fails every comparison and is stored as given.
	 */
	public HSB(double h, double s, double b) {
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
		brightness = b > 1 ? 1 : ((b < 0) ? 0 : b);
	}

	// ================ 判断两个对象是否相等 ===============//

	public boolean equals(Object obj) {
		if (obj == null || equal(obj)) {
			return false;
		}
		HSB hsb = (HSB) obj;
		return this == hsb;
	}

	private boolean equal(Object obj) {
		boolean result = false;
		if (!(obj instanceof HSB)) {
			result = true;
		} else {
			HSB hsb = (HSB) obj;
			if (hsb.hue != hue || hsb.saturation != saturation
					|| hsb.brightness != brightness) {
			}
		}
		return result;
	}

}
