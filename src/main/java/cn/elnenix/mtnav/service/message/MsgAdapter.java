/*
 * Binds navigation notices to list rows, each showing an icon, the notice text with its start and
 * end dates, and the creation time. getView reuses a recycled row's holder or inflates a new row,
 * then fills it from the notice at that position. It also sets a click listener that opens
 * MessageInfoActivity for a result on the hosting MessageActivity.
 */
package cn.elnenix.mtnav.service.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elnenix.mtnav.R;
import cn.elnenix.mtnav.service.pojo.Hdtg;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 消息列表的适配器
 */
public class MsgAdapter extends ArrayAdapter<Hdtg> {
	private List<Hdtg> mesList;
	private LayoutInflater mInflater;
	private Context mContext;
	private int gray;
	private int black;
	private int layoutId;
	// 日期格式
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public MsgAdapter(Context context, int resource, int textViewResourceId,
			List<Hdtg> objects) {
		super(context, resource, textViewResourceId, objects);
		mContext = context;
		layoutId = resource;
		mesList = objects;
	}

	public MsgAdapter(Context context, int textViewResourceId,
			List<Hdtg> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		layoutId = textViewResourceId;
		mesList = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			mInflater = ((Activity) mContext).getLayoutInflater();
			convertView = mInflater.inflate(layoutId, parent, false);
			viewHolder = buildHolder(convertView);
			// A keyed setTag needs an application resource ID as its key, so a drawable ID keys
			// the holder, and getTag must use the same ID to get it back.
			convertView.setTag(R.drawable.rs_icon, viewHolder);
			convertView.setTag(R.string.app_name, R.drawable.rs_icon);
		} else {
			viewHolder = (ViewHolder) convertView
					.getTag(R.drawable.rs_icon);
		}

		final Hdtg mh = mesList.get(position);
		if (mh != null) {
			bindViewData(viewHolder, mh);
		}

		// The listener is set on every call so a recycled row opens the notice now at its
		// position; the cast means the adapter must be hosted by MessageActivity.
		viewHolder.content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mh != null) {
					Intent intent = new Intent();
					intent.putExtra("MESSAGE", mh);
					intent.setClass(mContext, MessageInfoActivity.class);
					((MessageActivity) mContext).startActivityForResult(intent, MessageActivity.INFO_CODE);
				}

			}
		});

		return convertView;
	}

	private void bindViewData(ViewHolder holder, Hdtg mh) {
		holder.avatar.setBackgroundResource(R.drawable.safe_msg);
		// Builds four lines: a heading, the notice text, then the start and end dates, each
		// formatted by sdf down to minutes.
		String msgContent = "航道通告：\n";
		msgContent += mh.getHdtgText();
		msgContent += "\n";
		msgContent += "起始日期：";
		msgContent += sdf.format(new Date(mh.getDateStart()));
		msgContent += "\n";
		msgContent += "结束日期：";
		msgContent += sdf.format(new Date(mh.getDateEnd()));
		holder.content.setText(msgContent); // 显示信息
		holder.time.setText(sdf.format(new Date(mh.getCreateTime())));
	}

	private ViewHolder buildHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.content = (TextView) convertView
				.findViewById(R.id.textView2);
		holder.time = (TextView) convertView.findViewById(R.id.datetime);
		holder.avatar = (ImageView) convertView.findViewById(R.id.icon);
		return holder;
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView content;
		TextView time;
	}

}
