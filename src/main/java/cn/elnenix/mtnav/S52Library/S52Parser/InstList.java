/*
 * String list that can also take a whole array, appending each element in order; LookupTable fills
 * it with its split symbolization instructions.
 */
package cn.elnenix.mtnav.S52Library.S52Parser;

import java.util.ArrayList;

public class InstList extends ArrayList<String> {

	@Override
	public boolean add(String e) {
		return super.add(e);
	}

	public InstList() {
		super();
	}

	public InstList(int initialCapacity) {
		super(initialCapacity);
	}

	public boolean addAll(InstList c) {
		return super.addAll(c);
	}

	public void add(String[] items) {
		for (String item : items) {
			super.add(item);
		}
	}
}
