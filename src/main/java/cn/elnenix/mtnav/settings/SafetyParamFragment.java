/*
 * Edits four depth settings that are held as static fields of S52MarinerParam. Each field starts
 * with the current static value. When a field loses focus, its text is parsed as a float, and a
 * changed value is written to the default SharedPreferences under a key named after the field. The
 * same value is then copied into the static field, and IS_NEED_UPDATE_INST is raised. The four
 * listeners follow the same pattern and differ only in field and key.
 */
package cn.elnenix.mtnav.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.elnenix.mtnav.R;
import cn.elnenix.mtnav.S52Library.S52MarinerParam;

/**
 * @Title: SafetyParamFragment.java
 * @Package cn.elnenix.mtnav.settings 
 * @Description: 安全参数设置界面
 */
public class SafetyParamFragment extends Fragment {
	
	private SharedPreferences mSharedPreferences;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.safety_param, container, false);
		// The container's context is used, so container must not be null here.
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(container.getContext());
		//安全水深
		final EditText etSafeSounding = (EditText) rootView.findViewById(R.id.safety_soundg);
		// The current value is shown through String.valueOf, so a value of 10 appears as "10.0".
		etSafeSounding.setText(String.valueOf(S52MarinerParam.S52_MAR_SAFETY_DEPTH));
		etSafeSounding.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The field's own focus is checked rather than the hasFocus argument; the work
				// runs only when focus leaves.
				if (!etSafeSounding.hasFocus()) {
					float svalue;
					try {
						svalue=Float.parseFloat(etSafeSounding.getText().toString().trim());
					} catch (NumberFormatException e) {
						// Empty or non-numeric text is dropped silently: it stays in the field,
						// but nothing is saved and the static value is unchanged.
						return;
					}
					// The comparison is exact, so typing "10" over a shown "10.0" writes nothing.
					if (svalue!=S52MarinerParam.S52_MAR_SAFETY_DEPTH) { //安全水深有变化，进行相应处理
						SharedPreferences.Editor editor=mSharedPreferences.edit();
				    	editor.putFloat("S52_MAR_SAFETY_DEPTH", svalue);
				    	// commit writes synchronously, so the preference is stored before the
				    	// in-memory value changes.
				    	editor.commit();
						S52MarinerParam.S52_MAR_SAFETY_DEPTH=svalue;
						// The flag is only set here, never cleared.
						S52MarinerParam.IS_NEED_UPDATE_INST = true;
					}
				}
			}
		});
		// 安全等深线
		final EditText etSafeCounter = (EditText) rootView.findViewById(R.id.safety_depth_contour);
		// Same pattern as above, stored under key "S52_MAR_SAFETY_CONTOUR".
		etSafeCounter.setText(String.valueOf(S52MarinerParam.S52_MAR_SAFETY_CONTOUR));
		etSafeCounter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!etSafeCounter.hasFocus()) {
					float svalue;
					try {
						svalue = Float.parseFloat(etSafeCounter.getText()
								.toString().trim());
					} catch (NumberFormatException e) {
						return;
					}
					if (svalue != S52MarinerParam.S52_MAR_SAFETY_CONTOUR) { // 安全等深线有变化，进行相应处理
						SharedPreferences.Editor editor = mSharedPreferences.edit();
						editor.putFloat("S52_MAR_SAFETY_CONTOUR", svalue);
						editor.commit();
						S52MarinerParam.S52_MAR_SAFETY_CONTOUR = svalue;
						S52MarinerParam.IS_NEED_UPDATE_INST = true;
					}
				}
			}
		});
		//两级浅等深线
		final EditText etShalloCounter = (EditText) rootView.findViewById(R.id.shallow_depth_contour);
		// Same pattern, stored under key "S52_MAR_SHALLOW_CONTOUR".
		etShalloCounter.setText(String.valueOf(S52MarinerParam.S52_MAR_SHALLOW_CONTOUR));
		etShalloCounter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!etShalloCounter.hasFocus()) {
					float svalue;
					try {
						svalue = Float.parseFloat(etShalloCounter.getText()
								.toString().trim());
					} catch (NumberFormatException e) {
						return;
					}
					if (svalue != S52MarinerParam.S52_MAR_SHALLOW_CONTOUR) { // 浅等深线有变化，进行相应处理
						SharedPreferences.Editor editor = mSharedPreferences.edit();
						editor.putFloat("S52_MAR_SHALLOW_CONTOUR", svalue);
						editor.commit();
						S52MarinerParam.S52_MAR_SHALLOW_CONTOUR = svalue;
						S52MarinerParam.IS_NEED_UPDATE_INST = true;
					}
				}
			}
		});
		//两级深等深线
		final EditText etDeepCounter = (EditText) rootView.findViewById(R.id.deep_depth_contour);
		// Same pattern, stored under key "S52_MAR_DEEP_CONTOUR".
		etDeepCounter.setText(String.valueOf(S52MarinerParam.S52_MAR_DEEP_CONTOUR));
		etDeepCounter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!etDeepCounter.hasFocus()) {
					float svalue;
					try {
						svalue = Float.parseFloat(etDeepCounter.getText()
								.toString().trim());
					} catch (NumberFormatException e) {
						return;
					}
					if (svalue != S52MarinerParam.S52_MAR_DEEP_CONTOUR) { // 深等深线有变化，进行相应处理
						SharedPreferences.Editor editor = mSharedPreferences.edit();
						editor.putFloat("S52_MAR_DEEP_CONTOUR", svalue);
						editor.commit();
						S52MarinerParam.S52_MAR_DEEP_CONTOUR = svalue;
						S52MarinerParam.IS_NEED_UPDATE_INST = true;
					}
				}
			}
		});					
		return rootView;
	}
}
