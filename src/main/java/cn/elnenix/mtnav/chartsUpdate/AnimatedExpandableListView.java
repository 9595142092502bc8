/*
 * Gives callers the method names of an animated expandable list but delegates straight to
 * ExpandableListView. It also supplies an adapter base whose child methods forward to
 * getRealChildView and getRealChildrenCount.
 */
package cn.elnenix.mtnav.chartsUpdate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups open and close through expandGroupWithAnimation and
 * collapseGroupWithAnimation. The groups open and close at once.
 */
public class AnimatedExpandableListView extends ExpandableListView {

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean expandGroupWithAnimation(int groupPos) {
		// Returns what expandGroup returns; no animation runs.
		return expandGroup(groupPos);
	}

	public boolean collapseGroupWithAnimation(int groupPos) {
		// Same as collapseGroup, and returns its result.
		return collapseGroup(groupPos);
	}

	/**
	 * Subclasses give their children through getRealChildView and getRealChildrenCount.
	 */
	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

		public abstract View getRealChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		/**
		 * Final, so every child view and count the list asks for comes from the subclass's real
		 * methods.
		 */
		@Override
		public final View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}
	}
}
