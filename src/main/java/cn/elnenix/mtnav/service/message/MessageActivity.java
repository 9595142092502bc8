/*
 * Shows navigation notices as a pull-to-refresh list, newest first, built from MtouService.mapHdtg
 * when the activity is created. Tapping a row, handled in MsgAdapter, opens MessageInfoActivity
 * with INFO_CODE. onActivityResult acts on what comes back: 402 deletes the notice, 403 closes
 * this list. A receiver registered in onCreate and unregistered in onDestroy bumps msgCount and
 * redraws the list when a notice broadcast arrives.
 */
package cn.elnenix.mtnav.service.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import cn.elnenix.mtnav.R;
import cn.elnenix.mtnav.service.MtouService;
import cn.elnenix.mtnav.service.pojo.Hdtg;
import cn.elnenix.mtnav.service.pojo.HdtgInfo;
import cn.elnenix.mtnav.util.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * 消息列表界面
 *
 */
public class MessageActivity extends Activity implements
		XListView.IXListViewListener {
	private int msgStart = 0;// 加载的消息数为范围参数
	private XListView listView;
	private MsgAdapter mAdapter;
	private int msgCount; 
	private List<Hdtg> msgList = new ArrayList<Hdtg>();
	private Handler mHandler;
	static final int INFO_CODE = 1000;

	private BroadcastReceiver navReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			Constants.MessageType type = (Constants.MessageType) intent
					.getSerializableExtra("MESS_TYPE");
			switch (type) {
			case MSA_MESSAGE:
				// The list is redrawn only when the database holds at least one HdtgInfo row.
				HdtgInfo mhis = DataSupport.findLast(HdtgInfo.class);
				if (mhis != null) {
					msgCount ++;
					mAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_main);
		registerReceiver(navReceiver, new IntentFilter(
				Constants.AIS_INFO));

		// 初始化消息列表
		listView = (XListView) findViewById(R.id.lv_message);
		listView.setPullLoadEnable(true);
		
		msgCount = DataSupport.count(HdtgInfo.class);
		
		// 反向排序
		List<Map.Entry<String, Hdtg>> attrlist = new ArrayList<Map.Entry<String, Hdtg>>(
				MtouService.mapHdtg.entrySet());
		// Comparing t1 before t0 sorts by createTime in descending order, so the newest notice
		// comes first.
		Collections.sort(attrlist,
				new Comparator<Map.Entry<String, Hdtg>>() {
					@Override
					public int compare(Map.Entry<String, Hdtg> t0,
							Map.Entry<String, Hdtg> t1) {
						return Long.compare(t1.getValue().getCreateTime(), t0
								.getValue().getCreateTime());
					}
				});
		for (Map.Entry<String, Hdtg> entry : attrlist) {
			msgList.add(entry.getValue());
		}
		
		if (msgStart+1 < msgCount) {
			msgStart++;
		}
		

		mAdapter = new MsgAdapter(this, R.layout.mes_item_left, msgList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
		// 滚追加和刷新监听
		listView.setXListViewListener(this);
		// The handler is created on the main thread, so the delayed refresh and load-more
		// callbacks run there and may touch the views.
		mHandler = new Handler();
	}



	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(navReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == INFO_CODE && resultCode != 402
				&& resultCode == 403) {// 带返回值
			MessageActivity.this.finish();
		}
		if (requestCode == INFO_CODE && resultCode == 402 && data != null) {// 删除消息：列表、mapHdtg和数据库中都删除
			Hdtg del = (Hdtg) data.getSerializableExtra("MESSAGE");
			// Notices are keyed by name + start time + end time, the same key under which mapHdtg
			// holds them.
			String key = del.getHdtgName() + del.getDateStart() + del.getDateEnd();
			MtouService.mapHdtg.remove(key);
			// Walking backwards lets remove(i) drop every match without skipping the element that
			// shifts into index i.
			for (int i = msgList.size() - 1; i >= 0; i--) {
				Hdtg h = msgList.get(i);
				if (key.equals(h.getHdtgName() + h.getDateStart() + h.getDateEnd())) {
					msgList.remove(i);
				}
			}
			// Stored rows are matched on the same three values, with the times passed as strings
			// for LitePal's conditions; msgCount is then recounted from the rows that remain.
			DataSupport.deleteAll(HdtgInfo.class, "hdtgName = ? and dateStart = ? and dateEnd = ?",
					del.getHdtgName(), String.valueOf(del.getDateStart()), String.valueOf(del.getDateEnd()));
			msgCount = DataSupport.count(HdtgInfo.class);
			mAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRefresh() {
		// After 2000 ms, msgStart goes back to 0 and the adapter redraws the same msgList; no
		// notices are reloaded.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				msgStart = 0;
				mAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onLoad();
			}

		}, 2000);
	}

	/**
	 * Stops both the header refresh and the footer load-more indicators and sets the refresh time
	 * text shown.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

}
