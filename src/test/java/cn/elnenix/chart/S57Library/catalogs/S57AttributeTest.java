/*
 * Checks S57Attribute's numeric readers and the two code catalogs. attr builds an attribute with
 * its name looked up in S57AttributesCatalog by code and its raw text as the value, so each
 * assertion runs one value through doubleValue, floatValue or intValue. The second test pins
 * lookups by code and the layer number of every E_S57Object.
 */
package cn.elnenix.chart.S57Library.catalogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class S57AttributeTest {

	/**
	 * Fields are set directly, so a code missing from the catalog would leave name null.
	 */
	private static S57Attribute attr(int code, String value) {
		S57Attribute a = new S57Attribute();
		a.name = S57AttributesCatalog.getByCode(code);
		a.value = value;
		return a;
	}

	@Test
	public void numericReadsNeverThrowOnChartValues() {
		// DRVAL1 as DEPARE01/DEPCNT02 read it, WATLEV and QUAPOS as WRECKS02/SLCONS03 do.
		assertEquals("DRVAL1", attr(87, "5.5").name.accronym);
		assertEquals(5.5, attr(87, "5.5").doubleValue(), 1e-9);
		// Spaces around the number are trimmed before it is read.
		assertEquals(5.5f, attr(87, " 5.5 ").floatValue(), 1e-6f);
		assertEquals(3, attr(187, "3").intValue());
		// intValue truncates a decimal text: 2.9 gives 2, not 3.
		assertEquals(2, attr(402, "2.9").intValue());
		// List values read as their first item: COLOUR "1,3", LITVIS "3,7,10".
		assertEquals(1, attr(75, "1,3").intValue());
		assertEquals(3.0f, attr(108, "3,7,10").floatValue(), 0f);
		// Empty, missing and unreadable values read as 0.
		assertEquals(0, attr(187, "").intValue());
		// A lone comma has an empty first item, so it reads as 0 too.
		assertEquals(0.0, attr(88, ",").doubleValue(), 0);
		assertEquals(0f, attr(117, null).floatValue(), 0f);
		assertEquals(0, attr(171, "abc").intValue());
	}

	@Test
	public void catalogsUseStandardS57CodesAndPaintableLayers() {
		assertEquals("NOBJNM", S57AttributesCatalog.getByCode(301).accronym);
		assertEquals("ORIENT", S57AttributesCatalog.getByCode(117).accronym);
		// Unknown codes give null rather than throwing.
		assertNull(S57AttributesCatalog.getByCode(9999));
		// Codes the alarm rules, isAtScale and the drawers name.
		String[] named = { "30 COALNE", "41 DWRTPT", "42 DEPARE", "43 DEPCNT", "51 FAIRWY", "71 LNDARE",
				"75 LIGHTS", "109 RECTRC", "129 SOUNDG", "144 TOPMAR", "145 TSELNE", "148 TSSLPT", "154 UNSARE" };
		for (String n : named) {
			// Each entry is a code followed by its acronym, split on the space.
			String[] p = n.split(" ");
			assertEquals(p[1], S57ObjectsCatalog.getByCode(Integer.parseInt(p[0])).accronym);
		}
		assertNull(S57ObjectsCatalog.getByCode(9999));
		// S57MapView.paintChart only ends when every layer is below 150; areas paint under lines
		// and points.
		for (E_S57Object o : E_S57Object.values())
			assertTrue(o + " layer " + o.layer, o.layer >= 0 && o.layer < 150);
		assertTrue(E_S57Object.DEPARE.layer < E_S57Object.DEPCNT.layer);
		assertTrue(E_S57Object.LNDARE.layer < E_S57Object.COALNE.layer);
		assertTrue(E_S57Object.COALNE.layer < E_S57Object.LIGHTS.layer);
	}
}
