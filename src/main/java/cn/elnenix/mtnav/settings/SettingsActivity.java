/*
 * Shows a fixed list of six settings entries through CustomListItemAdapter and maps each click to
 * an action by its position. The order of the adds in onCreate must therefore match the cases in
 * onListViewItemClicked. Three positions open other activities, one starts an ApkUpdate, and the
 * rest do nothing.
 */
package cn.elnenix.mtnav.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.elnenix.mtnav.R;
import cn.elnenix.mtnav.autoupdate.ApkUpdate;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends Activity {
	
	private ListView mSettingList;
	List<CustomListItem> settingList;
	CustomListItemAdapter adapter_settings;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);      
        
        ActionBar actionBar = this.getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        // Add order fixes the positions 0 to 5 that onListViewItemClicked switches on.
        settingList = new ArrayList<CustomListItem>();
        settingList.add(new CustomListItem(getString(R.string.bluetooth_setting), R.drawable.ic_action_bluetooth,false));
        settingList.add(new CustomListItem(getString(R.string.user_info), R.drawable.ic_action_person,false));
        settingList.add(new CustomListItem(getString(R.string.any_suggests), R.drawable.ic_action_email,false));
        settingList.add(new CustomListItem(getString(R.string.check_update), R.drawable.ic_action_refresh,false));
        // Position 4 is the only entry built with true as its third argument.
        settingList.add(new CustomListItem(getString(R.string.info_notify), R.drawable.ic_action_notification,true));
        settingList.add(new CustomListItem(getString(R.string.sys_about), R.drawable.ic_action_about,false));
        
        mSettingList = (ListView)findViewById(R.id.setting_listview);
        adapter_settings = new CustomListItemAdapter(this, R.layout.custom_list_item, settingList);
        mSettingList.setAdapter(adapter_settings);
        mSettingList.setOnItemClickListener(new settingClickListener());
		 
    }   
        
    //用户设定被点击
    public void onListViewItemClicked(int position){
        // Positions 1 and 4 have no action: case 1 breaks at once, and 4 falls to default like any
        // other unlisted position.
        switch(position)
        {
        case 0:
			//打开蓝牙设置Activity，进行相应设置
        	startActivity(new Intent(this,BlueToothActivity.class));
        	break;
        case 1:
        	//用户信息
        	break;
        case 2:
			//意见反馈
			//打开意见反馈设置Activity，进行相应设置
        	startActivity(new Intent(this,FeedBackActivity.class));
			break;
        case 3:
        	//版本更新
        	new ApkUpdate(this, true);
        	break;
        case 5:
			//关于
			//打开关于设置Activity，进行相应设置
        	startActivity(new Intent(this,AboutActivity.class));
			break;					
		default: break;
        }
    }
    
	//设定点响应事件
	private class settingClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The adapter position is passed straight through, so it matches the index in
			// settingList.
			onListViewItemClicked(position);
		}
	}
}
