/*
 * Shows chart display settings and applies each change twice: to default shared preferences under
 * a fixed key and to a static field in S52MarinerParam, Constants or NavAlarmParam that other code
 * reads. Each control's value is first set from that static field, so the screen opens showing the
 * values in use. Each selection or checked-change listener commits the preference and updates the
 * field together.
 */
package cn.elnenix.mtnav.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import cn.elnenix.mtnav.R;
import cn.elnenix.mtnav.S52Library.S52MarinerParam;
import cn.elnenix.mtnav.alarm.NavAlarmParam;
import cn.elnenix.mtnav.util.Constants;

public class ChartDisplayParamActivity extends Activity{

	private SharedPreferences mSharedPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chart_display_param);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ChartDisplayParamActivity.this);
		
		LinearLayout waterLevelLayout = (LinearLayout)findViewById(R.id.water_level_check_layout);
		// Tapping anywhere on the row flips the checkbox; the box's own listener below then does
		// the saving, so the row needs no preference code.
		waterLevelLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			  boolean isChecked = ((CheckBox)v.findViewById(R.id.water_level_overlay_check)).isChecked();
			  ((CheckBox)v.findViewById(R.id.water_level_overlay_check)).setChecked(!isChecked);
			}
		});
		
		//图表背景色样式
		Spinner mode = (Spinner) findViewById(R.id.chart_bg_mode);
		// The palette value is used directly as the spinner position, so the item order in the
		// spinner's entries must match the palette numbering.
		mode.setSelection(S52MarinerParam.S52_MAR_COLOR_PALETTE);
		mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				//保存至sharedPreferences并更新参数
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putInt("S52_MAR_COLOR_PALETTE", position);
				editor.commit();
				S52MarinerParam.S52_MAR_COLOR_PALETTE = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {				
			}
		});
		
		//显示类别
		Spinner disCatagory = (Spinner) findViewById(R.id.display_level);
		// Same position-equals-value rule as the palette spinner: position 0 is stored as category
		// 0.
		disCatagory.setSelection(S52MarinerParam.S52_MAR_DISP_CATEGORY);
		disCatagory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putInt("S52_MAR_DISP_CATEGORY", position);
				editor.commit();
				S52MarinerParam.S52_MAR_DISP_CATEGORY = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {				
			}
		});
		
		//是否覆盖水位要素
		CheckBox waterLevel_ckb = (CheckBox)findViewById(R.id.water_level_overlay_check); 
		// The box starts from IS_WATER_OVERLYING, so both the row tap above and a direct tap on
		// the box end in its listener.
		waterLevel_ckb.setChecked(S52MarinerParam.IS_WATER_OVERLYING);
		waterLevel_ckb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putBoolean("IS_WATER_OVERLYING", isChecked);
				editor.commit();
				S52MarinerParam.IS_WATER_OVERLYING = isChecked;
			}
		});
		
		//是否显示图幅边界
		CheckBox mapboundary_ckb = (CheckBox)findViewById(R.id.isdisplay_map_boundary); 
		mapboundary_ckb.setChecked(S52MarinerParam.IS_DISPLAY_BOUNDARY);
		mapboundary_ckb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putBoolean("IS_DISPLAY_BOUNDARY", isChecked);
				editor.commit();
				S52MarinerParam.IS_DISPLAY_BOUNDARY = isChecked;
			}
		});
		
		//是否显示水站要素
		CheckBox waterStation_ckb = (CheckBox)findViewById(R.id.isdisplay_waterstation); 
		// This one is backed by Constants.showWater rather than S52MarinerParam, under the key
		// IS_SHOW_WATERSTATION.
		waterStation_ckb.setChecked(Constants.showWater);
		waterStation_ckb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putBoolean("IS_SHOW_WATERSTATION", isChecked);
				editor.commit();
				Constants.showWater = isChecked;
			}
		});
		
		//单位英里和海里(km-h  n-mile)
		RadioGroup group = (RadioGroup) findViewById(R.id.radioGroup);
		RadioButton radioNmile = (RadioButton) findViewById(R.id.nmile);
		RadioButton radioKmile = (RadioButton) findViewById(R.id.kmile);
		// SPEED_UNIT 0 selects nautical miles; any other value selects the km option.
		if (NavAlarmParam.SPEED_UNIT==0)
			radioNmile.setChecked(true);
		else 
			radioKmile.setChecked(true);
		//添加监听事件
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// Maps the checked button to a unit: nmile gives 0, kmile gives 1; any other id
				// leaves SPEED_UNIT as it was, and that value is still saved.
				int radioButtonId = radioGroup.getCheckedRadioButtonId();
				if (radioButtonId==R.id.nmile)
					NavAlarmParam.SPEED_UNIT = 0;
				else if (radioButtonId==R.id.kmile)
					NavAlarmParam.SPEED_UNIT = 1;
				// Saved after the field is set, so the stored SPEED_UNIT equals the one in use.
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putInt("SPEED_UNIT", NavAlarmParam.SPEED_UNIT);
				editor.commit();
			}
		});
		
	}
}
