package cn.elnenix.chart.S57Library.catalogs;

/**
 * Looks up S-57 object classes by their code.
 */
public class S57ObjectsCatalog {

	/**
	 * null for a code that is not in E_S57Object.
	 */
	public static E_S57Object getByCode(int code) {
		for (E_S57Object o : E_S57Object.values()) {
			if (o.code == code)
				return o;
		}
		return null;
	}
}
