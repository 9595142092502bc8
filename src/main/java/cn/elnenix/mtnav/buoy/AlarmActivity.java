/*
 * Shows the buoys from the service's shared list, sorted by pinyin, lets the user filter them by
 * typing part of a name, and opens a detail screen for a tapped buoy. onCreate builds the first
 * rows through getData, which sorts the shared list in place. It then writes the alarm counts and
 * switches to the search layout. Each edit of the search field rebuilds the adapter from the names
 * that match. When the detail screen returns data, this activity passes it on as its own OK result
 * and closes, so its caller gets the chosen buoy's result.
 */
package cn.elnenix.mtnav.buoy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnenix.mtnav.R;
import cn.elnenix.mtnav.service.MtouService;
import cn.elnenix.mtnav.service.pojo.BuoyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

public class AlarmActivity extends Activity {
	/**
	 * Picks the layout in setSearchView: false shows the search field and list, and true shows the
	 * title, alarm panel and list.
	 */
	private boolean searchBtnIsClick = false;
	private EditText titleET;
	private LinearLayout searchBtn;
	private TextView titleTV;
	private LinearLayout backBtn;
	private ListView alarmListView;
	private LinearLayout alarmView;
	private TextView grade0CountsTV;
	private TextView grade1CountsTV;
	private TextView grade2CountsTV;
	private TextView grade3CountsTV;
	private TextView CountsTV; 
	private LinearLayout alarmGrade0;
	private LinearLayout alarmGrade1;
	private LinearLayout alarmGrade2;
	private LinearLayout alarmGrade3;
	/**
	 * Per-grade alarm counts and their total start at zero; loadAlarmCounts writes them into the
	 * matching text views.
	 */
	private int grade0Counts=0;
	private int grade1Counts=0;
	private int grade2Counts=0;
	private int grade3Counts=0;
	private int Counts=0;
	
	private ArrayList<BuoyInfo> list0 = new ArrayList<BuoyInfo>();
	/**
	 * Request code used when starting the buoy detail screen; onActivityResult acts only on
	 * results that carry it.
	 */
	private final int SECOND_REQUEST_CODE = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_alarm);
		backBtn = (LinearLayout) this.findViewById(R.id.mainAlarmBack);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
        });
		titleTV = (TextView) this.findViewById(R.id.alarmSearchTV);
		titleET = (EditText) this.findViewById(R.id.alarmSearchET);
		titleET.addTextChangedListener(new TextW());
		searchBtn = (LinearLayout) this.findViewById(R.id.alarmSearchBtn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSearchView();
			}
		});
		grade0CountsTV = (TextView) this.findViewById(R.id.grade0_counts);
		grade1CountsTV = (TextView) this.findViewById(R.id.grade1_counts);
		grade2CountsTV = (TextView) this.findViewById(R.id.grade2_counts);
		grade3CountsTV = (TextView) this.findViewById(R.id.grade3_counts);
		CountsTV = (TextView) this.findViewById(R.id.alarm_counts);
		alarmView = (LinearLayout)findViewById(R.id.alarmView);
		alarmListView = (ListView) findViewById(R.id.alarmListView);
		// Each row map fills the three bound keys and also carries anchor_id, which no view shows,
		// so the click listener can read the buoy id back.
		SimpleAdapter adapter = new SimpleAdapter(this, getData(),
				R.layout.anchorlistitem, new String[] { "anchor_custom_img","anchor_name", "anchor_description" }, 
				new int[] {R.id.anchor_custom_img, R.id.anchor_name, R.id.anchor_description});
		alarmListView.setAdapter(adapter);
		alarmListView.setOnItemClickListener(mListOnItemClick);					
		// The views must be looked up above before the counts are written and the search layout is
		// applied.
		loadAlarmList();
		loadAlarmCounts();
		setSearchView();
	}
	
	/** 抛锚面板ListItem监听 */
	AdapterView.OnItemClickListener mListOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Items are the row maps built by getData or by the filter, so the cast holds; a row
			// without anchor_id opens nothing.
			HashMap<String, Object> data =(HashMap<String, Object>) alarmListView.getItemAtPosition(position);
			Intent intent = new Intent();
			if(data != null) {
				if(data.get("anchor_id") != null) {
					String id1 = data.get("anchor_id").toString();
					// The id is looked up again in the shared list, so a buoy that is no longer
					// there yields null and no screen opens.
					BuoyInfo nInfo = getBuoyItem(id1);
					if(nInfo != null) {
						Intent iet = new Intent(AlarmActivity.this,
							BuoyMessageActivity.class);
						iet.putExtra("BUOYINFO", nInfo.getBuoyMessages());
						// An empty error string is sent so the detail screen reads a non-null
						// value for this extra.
						iet.putExtra("BUOYERRINFO", "");
						startActivityForResult(iet,
							SECOND_REQUEST_CODE);
					}
				}
			}
		}
	};
	
	/**
	 * Scans the shared list in order and returns the first buoy whose id equals the given one, or
	 * null when the list is null or holds no such id.
	 */
	private BuoyInfo getBuoyItem(String id) {
		List<BuoyInfo> inList = MtouService.bInfoList;
		if(inList != null) {
			for(BuoyInfo info : inList) {
				if(info.getId().equals(id)) { return info; }
			}
			return null;
		}
		return null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == SECOND_REQUEST_CODE) {
			if(data != null) {
				// The detail screen returns data only from its locate button, so the chosen
				// BUOY_ID goes on to this activity's caller; a cancel or back press gives null
				// data and keeps this screen open.
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	}
	
	public void loadAlarmCounts(){
		grade0CountsTV.setText(""+grade0Counts);
		grade1CountsTV.setText(""+grade1Counts);
		grade2CountsTV.setText(""+grade2Counts);
		grade3CountsTV.setText(""+grade3Counts);
		CountsTV.setText(Counts+"个");
	}
	
	/**
	 * The list stays visible in both states; only the title, alarm panel and search field swap.
	 */
	public void setSearchView(){
		if(searchBtnIsClick==false){
			titleTV.setVisibility(View.GONE);
			alarmView.setVisibility(View.GONE);
			titleET.setVisibility(View.VISIBLE);
			alarmListView.setVisibility(View.VISIBLE);
		}else{
			titleTV.setVisibility(View.VISIBLE);
			alarmListView.setVisibility(View.VISIBLE);
			alarmView.setVisibility(View.VISIBLE);
			titleET.setVisibility(View.GONE);
		}
	}
	
	public void loadAlarmList(){
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}
	
	/**
	 * Sorts the service's shared list in place, so later lookups and the text filter also walk it
	 * in pinyin order. Returns null when the shared list is null.
	 */
	private List<BuoyInfo> getBuoyList() {
		// 获取航标列表并按拼音排序
		List<BuoyInfo> inList = MtouService.bInfoList;
		if(inList != null) {
			Collections.sort(inList, new PinyinComparator());
			return inList;
		}
		return null;
	}

	/** 给ListView 赋值 */
	private List getData() {
		Intent inIt = getIntent();
		List<BuoyInfo> buoyList = getBuoyList();
		List data = new ArrayList();
		// A null list gives an empty row list, so the adapter starts with no rows.
		if(buoyList != null) {
			for(BuoyInfo info : buoyList) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("anchor_custom_img", R.drawable.anchor);
				map.put("anchor_name", info.getHbmc());
				map.put("anchor_description", "");
				map.put("anchor_id", info.getId());
				data.add(map);
			}
		}
		return data;
	}
	
	/**
	 * Runs on every edit: it rebuilds the rows from the shared list and replaces the adapter
	 * instead of updating the old one.
	 */
	class TextW implements TextWatcher {
		public void afterTextChanged(Editable s) {
			List<HashMap<String, Object>> mBuoyList = new ArrayList<HashMap<String, Object>>();
			List<BuoyInfo> inList = MtouService.bInfoList;
			// While the list is null the current rows stay as they are and only a toast is shown.
			if(inList == null) {
				Toast.makeText(AlarmActivity.this, "网络航标正在获取中，请稍后！", Toast.LENGTH_SHORT).show();
				return;
			}
			for(BuoyInfo info : inList) {
				if(info.getHbmc() == null)
					continue;
				// Matches substrings without regard to case, so query "Ab" matches the name
				// "xaby"; an empty query matches every named buoy, because indexOf of an empty
				// string returns 0.
				if(info.getHbmc().toLowerCase().indexOf(s.toString().toLowerCase()) != -1) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("anchor_custom_img", R.drawable.anchor);
					item.put("anchor_name", info.getHbmc());
					item.put("anchor_description", "");
					item.put("anchor_id", info.getId());
					mBuoyList.add((HashMap<String, Object>) item);
				}
			}
			SimpleAdapter adapter = new SimpleAdapter(AlarmActivity.this, mBuoyList,
				R.layout.anchorlistitem, new String[] {"anchor_custom_img","anchor_name", "anchor_description"},
				new int[] { R.id.anchor_custom_img, R.id.anchor_name, R.id.anchor_description});
			alarmListView.setAdapter(adapter);
			alarmListView.postInvalidate();
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
	
	/**
	 * Orders names character by character using each character's first pinyin reading, which
	 * carries a tone digit, so tones break ties. Characters without a reading, such as digits or
	 * Latin letters, compare by char value. Different characters with the same reading count as
	 * equal at that position. Null buoys compare as equal, and a buoy without a name sorts as an
	 * empty name.
	 */
	private class PinyinComparator implements Comparator<BuoyInfo> {
		public int compare(BuoyInfo obj1, BuoyInfo obj2) {
			if(obj1 == null || obj2 == null)
				return 0;
			String str1 = obj1.getHbmc() == null ? "" : obj1.getHbmc();
			String str2 = obj2.getHbmc() == null ? "" : obj2.getHbmc();
			for(int i = 0; i < str1.length() && i < str2.length(); i++) {
				// Compares the UTF-16 chars at the same index; the loop stops at the end of the
				// shorter name.
				int codePoint1 = str1.charAt(i);
				int codePoint2 = str2.charAt(i);
				if(Character.isSupplementaryCodePoint(codePoint1) ||
					Character.isSupplementaryCodePoint(codePoint2)) {
					i++;
				}
				// Equal chars move straight on to the next index.
				if(codePoint1 != codePoint2) {
					if(Character.isSupplementaryCodePoint(codePoint1) ||
						Character.isSupplementaryCodePoint(codePoint2)) {
						return codePoint1 - codePoint2;
					}
					String pinyin1 = pinyin((char) codePoint1);
					String pinyin2 = pinyin((char) codePoint2);
					// A char with no reading falls back to char difference, for example 'A' (65)
					// against 'B' (66) gives -1.
					if(pinyin1 == null || pinyin2 == null) {
						return codePoint1 - codePoint2;
					}
					// Readings compare lexicographically, so "li3" sorts before "zhang1" because
					// 'l' is less than 'z'.
					if(!pinyin1.equals(pinyin2)) {
						return pinyin1.compareTo(pinyin2);
					}
				}
			}
			// When every shared position ties, the shorter name comes first: "ab" against "abc"
			// gives 2 - 3 = -1.
			return (str1.length() - str2.length());
		}

		/** 取得一个汉字的拼音 */
		private String pinyin(char hanzi) {
			String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(hanzi);
			// Only the first reading of a character with several readings is used; null when the
			// library has none for it.
			return pinyinArray == null ? null : pinyinArray[0];
		}
	}
}
