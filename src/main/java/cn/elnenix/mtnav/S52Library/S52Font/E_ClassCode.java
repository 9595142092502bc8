/*
 * Looks up the numeric S-57 object class code for an acronym by scanning E_S57Object in order; the
 * first exact, case-sensitive match wins.
 */
package cn.elnenix.mtnav.S52Library.S52Font;

import cn.elnenix.chart.S57Library.catalogs.E_S57Object;

/**
 * S-57 object class codes by acronym, as the display priority table keys them.
 */
public class E_ClassCode {
	/**
	 * -1 for an unknown acronym.
	 */
	public static int byName(String name) {
		for (E_S57Object o : E_S57Object.values()) {
			if (o.accronym.equals(name))
				return o.code;
		}
		return -1;
	}
}
