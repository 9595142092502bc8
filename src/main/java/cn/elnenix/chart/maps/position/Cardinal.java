package cn.elnenix.chart.maps.position;

/**
 * Cardinal directions of a coordinate.
 */
public enum Cardinal {
	/**
	 * Coords reads a cardinal from a single character through valueOf, so each name must stay one
	 * letter.
	 */
	N, E, S, W
}
