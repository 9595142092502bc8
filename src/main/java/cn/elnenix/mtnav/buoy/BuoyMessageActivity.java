/*
 * Shows one buoy's attributes as label and value rows, and lets the user either send back the
 * buoy's id or leave. The info array from the caller is read by position. Entry 0 fills the pilot
 * text, entry i pairs with label i from the resource array, and the last entry is returned as
 * BUOY_ID.
 */
package cn.elnenix.mtnav.buoy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.elnenix.mtnav.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 航标信息界面 */
public class BuoyMessageActivity extends Activity {
	/** 航标属性列表 */
	private ListView list = null;

	/**
	 * Set in onCreate before getData and the click handler read it, and it must hold at least as
	 * many entries as the label array.
	 */
	private String[] infos;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局文件
		setContentView(R.layout.buoy_message_list);
		// 获取航标信息
		Intent intent = getIntent();
		infos = intent.getStringArrayExtra("BUOYINFO");
		String errStr = intent.getStringExtra("BUOYERRINFO");
		// 定位控件
		list = (ListView) findViewById(R.id.list);
		TextView pilotinfo = (TextView) findViewById(R.id.btn_pilot_info);
		// The caller must supply BUOYINFO with at least one entry, since it is read here with no
		// null check.
		pilotinfo.setText(infos[0]);
		SpannableString sp = new SpannableString("查看引航信息");
		URLSpan span = new URLSpan("查看引航信息");
		sp.setSpan(span, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 实例化列表
		BuoyInfoAdapter adapter = new BuoyInfoAdapter(this,
				getData(),
				R.layout.buoy_message_content,
				new String[] {"ship_attr", "attr_cont"},
				new int[] { R.id.ship_attr, R.id.attr_cont});
		adapter.setErrStr(errStr);
		// 设置列表适配器
		list.setAdapter(adapter);
		// 定位按钮，返回航标ID
		Button btnLoc = (Button) findViewById(R.id.buoy_location);
		btnLoc.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// The last array element is sent back as the buoy id, and AlarmActivity passes
				// this result on to its own caller.
				intent.putExtra("BUOY_ID", infos[infos.length -1]);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// 退出
		Button btnCancel = (Button) findViewById(R.id.buoy_cancel);
		btnCancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 给ListView 赋值 */
	private List<HashMap<String, Object>> getData() {
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		String[] attr = getResources().getStringArray(R.array.buoy_message_list);
		for(int i = 0; i < attr.length; i++) {
			// Two-digit index tag, for example i = 3 gives "03;"; it is stored under a key that is
			// not among the bound keys.
			String com = String.format("%02d;", i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ship_attr", attr[i]);
			// Label i is paired with info entry i.
			map.put("attr_cont", infos[i]);
			map.put("index", com);
			data.add(map);
		}
		return data;
	}
}
