package cn.elnenix.chart.data.util;

import java.util.Comparator;
import java.util.Vector;

/**
 * This class is a Vector with a sort method
 */
public class SortedList extends Vector {
	/**
	 * sort this SortedList with a Comparator object.
	 * 
	 * @param c is a generic Comparator
	 */
	@Override
	public void sort(Comparator c) {
		// Sorting happens in place, and Vector's sort is stable, so equal elements keep their
		// order.
		super.sort(c);
	}
}
