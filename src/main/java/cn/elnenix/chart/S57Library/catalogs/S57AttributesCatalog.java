package cn.elnenix.chart.S57Library.catalogs;

/**
 * Looks up S-57 attributes by their code.
 */
public class S57AttributesCatalog {

	/**
	 * null for a code that is not in E_S57Attribute.
	 */
	public static E_S57Attribute getByCode(int code) {
		for (E_S57Attribute a : E_S57Attribute.values()) {
			if (a.code == code)
				return a;
		}
		return null;
	}
}
