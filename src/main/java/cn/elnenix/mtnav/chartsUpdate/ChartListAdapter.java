/*
 * Feeds an animated expandable list in which each group is an AreaInfo and its children are that
 * area's ChartInfo entries. Rows reuse recycled views through holder objects stored as view tags.
 * On every bind, each row's progress button is set from the item's state and given a click
 * listener bound to that item. Clicks start a DownloadTaskThread for one chart or a whole area. A
 * click on an area whose load failed asks the activity to reload that area's list.
 */
package cn.elnenix.mtnav.chartsUpdate;

import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import cn.elnenix.mtnav.R;

import java.util.ArrayList;

public class ChartListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
	private ChartsUpdateActivity parentActivity;
	/**
	 * Stays null until setData is called. The count and lookup methods dereference it, so setData
	 * must come before the list is shown.
	 */
	private ArrayList<AreaInfo> areas;
	private LayoutInflater inflater;

	public ChartListAdapter(ChartsUpdateActivity parent) {
		parentActivity = parent;
		inflater = LayoutInflater.from(parent.getBaseContext());
	}

	public void setData(ArrayList<AreaInfo> items) {
		areas = items;
	}

	public void setParent(ChartsUpdateActivity parent) {
		parentActivity = parent;
	}

	@Override
	public ChartInfo getChild(int groupPosition, int childPosition) {
		return areas.get(groupPosition).chartList.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getRealChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ChartInfo item = getChild(groupPosition, childPosition);
		ChildHolder holder;
		// A new row is inflated only when there is no recycled view. Otherwise the holder saved in
		// the tag saves repeated findViewById calls.
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = inflater.inflate(R.layout.chart_list_item, parent,
					false);
			holder.title = (TextView) convertView.findViewById(R.id.chartTitle);
			holder.update_date = (TextView) convertView
					.findViewById(R.id.textUpdateDate);
			holder.file_size = (TextView) convertView
					.findViewById(R.id.textFileSize);

			holder.update_btn = (CircularProgressButton) convertView
					.findViewById(R.id.chart_update_btn);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		holder.title.setText("图号: " + item.getName());
		// Both an empty time and the literal text "null" fall through to the not-available label.
		if (!"".equals(item.getUpdatetime()) && !"null".equals(item.getUpdatetime())) {
			holder.update_date.setText("更新日期: " + item.getUpdatetime());
		} else {
			holder.update_date.setText("更新日期: " + "无法获取");
		}
		// Integer division truncates. For example, "1536000" shows 1500 and "1000" shows 0. A
		// non-numeric size throws NumberFormatException during binding.
		holder.file_size.setText("文件大小: "
				+ Integer.valueOf(item.getFilesize()) / 1024 + "Kb");

		// A focusable button inside a list row would take focus from the row, so it is turned off
		// on every bind.
		holder.update_btn.setFocusable(false);
		if (item.hasUpdate()) {
			holder.update_btn.morphToToIdle();
		} else {
			holder.update_btn.setToToComplete();
		}
		// A final copy is needed so the anonymous listener can capture the holder.
		final ChildHolder holder1 = holder;
		// The listener is replaced on each bind because a recycled view may now show a different
		// chart.
		holder.update_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (item.hasUpdate()) {
					// Disabling the button before the thread starts keeps a second click from
					// starting a duplicate download.
					holder1.update_btn.setClickable(false);
					DownloadTaskThread downloadTask = new DownloadTaskThread(parentActivity, holder1.update_btn, item);
					downloadTask.start();
				}
			}
		});
		return convertView;
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		return areas.get(groupPosition).chartList.size();
	}

	@Override
	public AreaInfo getGroup(int groupPosition) {
		return areas.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return areas.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final AreaInfo item = getGroup(groupPosition);
		GroupHolder holder;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = inflater.inflate(R.layout.chart_group_item, parent,
					false);
			holder.title = (TextView) convertView
					.findViewById(R.id.chartsTitle);
			
			holder.update_all_btn = (CircularProgressButton) convertView
					.findViewById(R.id.charts_update_btn);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		// The title appends how many charts are currently in the area's list, for example "(12"
		// followed by the unit character.
		holder.title.setText(item.getName() + "("
				+ item.getChartList().size() + "幅)");
		holder.update_all_btn.setFocusable(false);
		// area states: 0 loading list, 1 updates available, 2 up to date, 3 load failed, 4 downloading
		switch (item.state) {
		case 0:
			// While the list loads, the label is replaced and clicks are blocked.
			holder.update_all_btn.morphToToIdle();
			holder.update_all_btn.setText("获取列表...");
			holder.update_all_btn.setClickable(false);
			break;
		case 1:
			holder.update_all_btn.morphToToIdle();
			holder.update_all_btn.setClickable(true);
			break;
		case 2:
			holder.update_all_btn.setToToComplete();
			holder.update_all_btn.setClickable(false);
			break;
		case 3:
			// State 3 is the only clickable state other than 1, and a click here triggers a
			// reload.
			holder.update_all_btn.setToToError();
			holder.update_all_btn.setText("重新获取");
			holder.update_all_btn.setClickable(true);
			break;
		}
		final GroupHolder holder1 = holder;
		holder.update_all_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.state == 1) {
					// Moving to state 4 before the thread starts means a repeat click matches
					// neither branch and does nothing.
					item.state = 4;
					DownloadTaskThread downloadTask = new DownloadTaskThread(parentActivity, holder1.update_all_btn, item);
					downloadTask.start();
				} else if (item.state == 3) {
					// Retries a failed area by asking the activity to fetch its chart list again.
					parentActivity.loadAreaChartList(item);
				}
			}
		});
		return convertView;
	}

	/**
	 * Drives the button's progress from 1 to 100 over 1500 ms with an ease-in-out curve, setting
	 * each animated value on the button.
	 */
	private void simulateSuccessProgress(final CircularProgressButton button) {
		ValueAnimator widthAnimation = ValueAnimator.ofInt(1, 100);
		widthAnimation.setDuration(1500);
		widthAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		widthAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						Integer value = (Integer) animation
								.getAnimatedValue();
						button.setProgress(value);
					}
				});
		widthAnimation.start();
	}

	@Override
	public boolean hasStableIds() {
		// Ids are the plain group and child positions returned above.
		return true;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	public static class GroupHolder {
		TextView title;
		CircularProgressButton update_all_btn;
	}

	public static class ChildHolder {
		TextView title;
		TextView update_date;
		TextView file_size;
		CircularProgressButton update_btn;
	}

}
