/*
 * ArrayList of Position whose only constructor presets the initial capacity.
 */
package cn.elnenix.chart.maps.position;

import java.util.ArrayList;


public class PositionList extends ArrayList<Position> {

	private static final long serialVersionUID = 5112026471079893555L;

	public PositionList(int size) {
		super(size);
	}

}
