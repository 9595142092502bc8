package cn.elnenix.chart.S57Library.objects;

/**
 * S-57 geometric primitive (PRIM) of a feature: 1 point, 2 line, 3 area. The code is the type
 * S52DrawManager.draw dispatches on.
 */
public enum E_S57ObjectPrimitiveType {
	none(0),
	point(1),
	line(2),
	area(3);

	public final int code;

	E_S57ObjectPrimitiveType(int code) {
		this.code = code;
	}

	/**
	 * Unknown codes give none, which nothing draws.
	 */
	public static E_S57ObjectPrimitiveType byCode(int code) {
		for (E_S57ObjectPrimitiveType t : values()) {
			if (t.code == code)
				return t;
		}
		return none;
	}
}
