package cn.elnenix.chart.maps.position;

import java.util.regex.Pattern;

/**
 * Coordinates pattern parsing.
 * <p>
 * Use the pattern and the Cardinal class to extract direction and values. <br>
 * Pattern applies on sexagesimal.
 * <ul>
 * Coordinates patterns handled
 * <li>{@code DMD N060°30'10.5}</li>
 * <li>{@code DMD 060°30'10.5N}</li>
 * <li>{@code DMD 35°30'10.23"N}</li>
 * <li>{@code DEG N60.50423}</li>
 * <li>{@code DMM N60°50.5}</li>
 * <li>{@code DMM N6050.5}</li>
 * <li>{@code DMS N60°30'10"}</li>
 * </ul>
 * 
 * <p>
 * <b>PATTERN_DMD</b>: {@code [NESW]\d{1,3}°\d{1,2}\'\d{1,2}\.?\d+}
 * <p>
 * <b>PATTERN_DMD2</b>: {@code \d{1,3}°\d{1,2}\'\d{1,2}\.?\d+[NESW]}
 * <p>
 * <b>PATTERN_GoogleEarth1</b>: {@code \d{1,3}°\d{1,2}\'\d{1,2}\.?\d+"[NESW]}
 * <p>
 * <b>PATTERN_DEG</b>: {@code [NESW]\d{1,3}\.\d+}
 * <p>
 * <b>PATTERN_DMM</b>: {@code [NESW]\d{1,3}°\d{1,2}\.\d+}
 * <p>
 * <b>PATTERN_DMM_NO_DEGSEP</b>: {@code [NESW]\d{4,5}\.\d+}
 * <p>
 * <b>PATTERN_DMS</b>: {@code [NESW]\d{1,3}°\d{1,2}'\d{1,2}"}
 * <p>
 * where \d means any numerical value between 0 to 9
 * <p>
 * Put the string in one of the predefined pattern and split it with the
 * corresponding capture constant.
 */

public class CoordPattern {
	
	// Predefined pattern coordinates
	/**
	 * DMD deg minute decimal seconds.
	 */
	public static final int RES_PATTERN_DMD = 0;
	
	/**
	 * DMD with the cardinal at the end.
	 */
	public static final int RES_PATTERN_DMD2 = 1;
	
	/**
	 * GoogleEarth format with seconds mark and the cardinal at the end.
	 */
	public static final int RES_PATTERN_GOOGLE_EARTH1 = 2;
	
	/**
	 * DEG decimal degree
	 */
	public static final int RES_PATTERN_DEG = 3;
	
	/**
	 * DMM deg and minutes decimal
	 */
	public static final int RES_PATTERN_DMM = 4;
	
	/**
	 * DMM without separator.
	 */
	public static final int RES_PATTERN_DMM_NO_DEGSEP = 5;
	
	/**
	 * DMS deg minute second.
	 */
	public static final int RES_PATTERN_DMS = 6;
	
	/**
	 * Contains string value of unknown type.
	 */
	public static final int RES_PATTERN_UNKNOWN = -1;
	
	// Precompiled pattern rules
	/**
	 * DMD deg minute decimal.
	 */
	private static final String PATTERN_DMD = "[NESW]\\d{1,3}°\\d{1,2}\'\\d{1,2}\\.?\\d+";
	
	/**
	 * DMD pattern with capture.
	 */
	private static final String PATTERN_DMD_CAPTURE = "[NESW]|°|\'";
	
	/**
	 * DMD pattern with the cardinal at the end.
	 */
	private static final String PATTERN_DMD2 = "\\d{1,3}°\\d{1,2}\'\\d{1,2}\\.?\\d+[NESW]";
	
	/**
	 * DMD pattern with the cardinal at the end, with capture.
	 */
	private static final String PATTERN_DMD2_CAPTURE = "°|\'|[NESW]";

	/**
	 * DMS googleEarth pattern.
	 */
	private static final String PATTERN_GOOGLE_EARTH1 = "\\d{1,3}°\\d{1,2}\'\\d{1,2}\\.?\\d+\"[NESW]";
	
	/**
	 * DMS googleEarth pattern with capture.
	 */
	private static final String PATTERN_GOOGLE_EARTH1_CAPTURE = "°|\'|\"";
	
	/**
	 * DEG pattern.
	 */
	private static final String PATTERN_DEG = "[NESW]\\d{1,3}\\.\\d+";
	
	/**
	 * DEG pattern with capture.
	 */
	private static final String PATTERN_DEG_CAPTURE = "[NESW]";
	
	/**
	 * DMM pattern.
	 */
	private static final String PATTERN_DMM = "[NESW]\\d{1,3}°\\d{1,2}\\.\\d+";
	
	/**
	 * DMM pattern with capture.
	 */
	private static final String PATTERN_DMM_CAPTURE = "[NESW]|°";
	
	/**
	 * DMM without degrees separator.
	 */
	private static final String PATTERN_DMM_NO_DEGSEP = "[NESW]\\d{4,5}\\.\\d+";
	
	/**
	 * DMM without degrees separator, pattern with capture.
	 */
	private static final String PATTERN_DMM_NO_DEGSEP_CAPTURE = "[NESW]";
	
	/**
	 * DMS pattern
	 */
	private static final String PATTERN_DMS = "[NESW]\\d{1,3}°\\d{1,2}'\\d{1,2}\"";

	/**
	 * DMS pattern with capture.
	 */
	private static final String PATTERN_DMS_CAPTURE = "[NESW]|°|'|\"";

	
	/**
	 * Coordinates pattern available.
	 */
	private static final String PATTERNS[] = { PATTERN_DMD, PATTERN_DMD2,
		PATTERN_GOOGLE_EARTH1, PATTERN_DEG, PATTERN_DMM,
		PATTERN_DMM_NO_DEGSEP, PATTERN_DMS };
	
	/**
	 * These are captures to split the values (Capture types table)
	 */
	private static final String PATTERNS_CAPTURE[] = { PATTERN_DMD_CAPTURE,
		PATTERN_DMD2_CAPTURE, PATTERN_GOOGLE_EARTH1_CAPTURE,
		PATTERN_DEG_CAPTURE, PATTERN_DMM_CAPTURE,
		PATTERN_DMM_NO_DEGSEP_CAPTURE, PATTERN_DMS_CAPTURE };

	/**
	 * Get a pattern rule code.
	 * <p>
	 * Returns an index (see RES_PATTERN_)
	 * <p>
	 * If no rule is found, returns RES_PATTERN_UNKNOWN
	 * 
	 * @param text is the coordinates to test
	 * @return the corresponding pattern code
	 */
	public static int getPattern(String text) {
		// Patterns are tried in array order and the first full match wins, so PATTERNS,
		// PATTERNS_CAPTURE and the RES_PATTERN_ constants must keep the same order.
		int res = RES_PATTERN_UNKNOWN;
		for (int i = 0; i < PATTERNS.length; i++) {
			// Pattern.matches needs the whole text to match and compiles the expression on each
			// call.
			if (Pattern.matches(PATTERNS[i], text)) {
				res = i;
				break;
			}
		}
		return res;
	}

	/**
	 * Splits coordinates with capture corresponding to the pattern.
	 * 
	 * @param text sexagesimal coordinates
	 * @param codePattern is the index to one predefined pattern.
	 * @return a String[] values representing the captured coordinates
	 */
	public static String[] split(String text, int codePattern) {
		// An unknown code gives two empty strings.
		String[] res = { "", "" };
		if ((codePattern >= 0) && (codePattern < PATTERNS_CAPTURE.length)) {
			String capture = PATTERNS_CAPTURE[codePattern];
			// Captures are split delimiters, not groups, so "N60°50.5" with "[NESW]|°" gives ["",
			// "60", "50.5"], and the empty first item is why values start at index 1 when the
			// cardinal leads.
			res = text.split(capture);
		}
		return res;
	}
}
