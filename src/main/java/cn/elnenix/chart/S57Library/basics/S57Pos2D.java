package cn.elnenix.chart.S57Library.basics;

/**
 * A two-dimensional S-57 position in degrees.
 */
public class S57Pos2D {
	public double latitude;
	public double longitude;
}
