/*
 * Lists water stations with their levels and lets the user open a station's location or query its
 * history. A worker thread started by checkWaterLevel turns the station list cached in MtouService
 * into WaterInfo entries. It then posts a finish or error message to waterHandler, which runs on
 * the main looper and updates the views. Tapping a row marks it selected and opens a popup menu
 * whose choices arrive in onItemSelected. One choice returns the station's coordinates to the
 * caller; the other asks for a time range and starts GetWaterINF once VaildTimestamp_check accepts
 * it.
 */
package cn.elnenix.mtnav.water;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnenix.mtnav.MainActivity;
import cn.elnenix.mtnav.R;
import cn.elnenix.mtnav.route.MenuItem;
import cn.elnenix.mtnav.route.PopupMenu;
import cn.elnenix.mtnav.service.MtouService;
import cn.elnenix.mtnav.service.pojo.WaterStation;
import cn.elnenix.mtnav.webService.NavService;

import com.googlecode.android.widgets.DateSlider.DateSlider;
import com.googlecode.android.widgets.DateSlider.DateTimeSlider;
import com.googlecode.android.widgets.DateSlider.labeler.TimeLabeler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WaterLevelActivity extends Activity implements PopupMenu.OnItemSelectedListener {
    // 查看水文站小面板菜单标识
    private static final int VIEW_WATER_STATION = 0;
    // 查看水文站历史数据小面板菜单标识
    private static final int VIEW_WATER_HISTORY = 1;
    private WaterInfo selectedWater = null;
    /**
     * Starts as the list held by NavService; checkWaterLevel replaces it with a new list built
     * from MtouService when stations are cached.
     */
    private ArrayList<WaterInfo> waterList = NavService.getWaterList();
    private WaterListAdapter water_adapter; // 水位水深列表适配器
    
    private ListView water_listView; //水位水深列表
    private LinearLayout mMsgContainer; // 提示消息层
    private ProgressBar mMsgProgessBar; // 进度条
    private TextView mMsgTextView;
    private TextView mFreshButton;
    final Calendar calendar = Calendar.getInstance();
    private EditText etStart, etEnd; // 起始和结束时间输入框
    
  //消息状态常量
    private static final int REMOTE_WATER_CHECK_START = 501;
    private static final int REMOTE_WATER_CHECK_ERROR = 502;
    private static final int REMOTE_WATER_CHECK_FINISH = 503;
    
    /**
     * Tells the shared date listener which field to fill: 0 for the start time, 1 for the end
     * time, set by that field's click handler.
     */
    private int seIndicator = 0;
    
    /**
     * Handles loading messages on the main thread, since the worker thread in checkWaterLevel must
     * not touch views. START shows the progress state and reruns the check, ERROR shows the error
     * text and the refresh button, and FINISH fills the list.
     */
    private Handler waterHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case REMOTE_WATER_CHECK_START:
                mMsgContainer.setVisibility(View.VISIBLE);
                mMsgProgessBar.setVisibility(View.VISIBLE);
                mMsgTextView.setVisibility(View.VISIBLE);
                mMsgTextView.setText(getString(R.string.water_checking));
                mFreshButton.setVisibility(View.GONE);
                water_listView.setVisibility(View.GONE);
                
             // 触发获取水位水深的任务
                checkWaterLevel();
                break;
            case REMOTE_WATER_CHECK_ERROR:
                // 查询错误时执行的操作
                mMsgProgessBar.setVisibility(View.GONE);
                mFreshButton.setVisibility(View.VISIBLE);
                mMsgTextView.setText(getString(R.string.water_check_error));
                water_listView.setVisibility(View.GONE);
                break;
            case REMOTE_WATER_CHECK_FINISH:
                updateWaterList();
                break;
            default:
                break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waterlevel);
        getActionBar().setDisplayHomeAsUpEnabled(Boolean.TRUE);
        mMsgContainer = (LinearLayout)findViewById(R.id.water_checking_msg_container);
        mMsgProgessBar = (ProgressBar)findViewById(R.id.water_checking_progress);
        mMsgTextView = (TextView)findViewById(R.id.water_checking_message);
        mFreshButton = (TextView)findViewById(R.id.btn_water_fresh);
        water_listView = (ListView)findViewById(R.id.water_levl_listview);
        
        // The initial state shows progress, with the list and refresh button hidden until the
        // first check posts a result.
        mMsgProgessBar.setVisibility(View.VISIBLE);
        mMsgTextView.setText(getString(R.string.water_checking));
        mFreshButton.setVisibility(View.GONE);
        water_listView.setVisibility(View.GONE);
        
        water_listView.setOnItemClickListener(new WaterItemClickListener());
        // 注册按钮单击事件
        mFreshButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // 触发请求
                Message msg = waterHandler.obtainMessage(REMOTE_WATER_CHECK_START);
                // Going through START rather than calling checkWaterLevel directly resets the
                // message area to the progress state first.
                waterHandler.sendMessage(msg);
            }
        });
        
        // 触发获取水位水深的任务
        checkWaterLevel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * 查询所有水位水深
     */
    public void checkWaterLevel() {
        // Runs the check off the main thread and reports back only through waterHandler messages.
        new Thread() {
            @Override
            public void run() {
                try {
                    List<WaterStation> list = MtouService.waterList;
                    // A non-null cached list is converted entry by entry in its own order; sorting
                    // happens later in updateWaterList.
                    if (list != null) {
                        waterList = new ArrayList<WaterInfo>();
                        for (WaterStation ws : list) {
                            waterList.add(ws.getWaterInfo());
                        }
                        Message message = waterHandler.obtainMessage(REMOTE_WATER_CHECK_FINISH);
                        waterHandler.sendMessage(message);
                    } else {
                        // With nothing cached, a fetch is requested from MtouService and ERROR is
                        // posted right away without waiting for a result; pressing refresh runs
                        // the check again.
                        MtouService.getAllWaterStation(WaterLevelActivity.this);
                        Message message = waterHandler.obtainMessage(REMOTE_WATER_CHECK_ERROR);
                        waterHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // Any exception during conversion is logged and reported as ERROR, so the
                    // screen leaves the progress state.
                    e.printStackTrace();
                    Message message = waterHandler.obtainMessage(REMOTE_WATER_CHECK_ERROR);
                    waterHandler.sendMessage(message);
                }
            }
        }.start();
        
        

    }
    
    
    public void updateWaterList() {
        // Only a non-empty list is shown; a null or empty one falls to the error state in the else
        // branch, with the refresh button visible.
        if (waterList != null && waterList.size() > 0) {
            Collections.sort(waterList, new Comparator<WaterInfo>() {
                @Override
                public int compare(WaterInfo t0, WaterInfo t1) {
                    // Orders by mileage, largest first: with mileages 10 and 30, compare returns
                    // 30 - 10 = 20, so the 30 entry sorts ahead.
                    return (int) (t1.mileage - t0.mileage);
                }
            });
            // 创建适配器
                if (water_adapter == null) {
                    water_adapter = new WaterListAdapter(WaterLevelActivity.this, R.layout.water_list_item, waterList);
                    water_listView.setAdapter(water_adapter);
                } else {
                    ((WaterListAdapter)water_listView.getAdapter()).notifyDataSetChanged();
                    water_listView.invalidateViews();
                }
                water_listView.setVisibility(View.VISIBLE);
                
                mFreshButton.setVisibility(View.GONE);
                mMsgContainer.setVisibility(View.GONE);

            } else {
                mMsgProgessBar.setVisibility(View.GONE);
                mFreshButton.setVisibility(View.VISIBLE);
                mMsgTextView.setVisibility(View.VISIBLE);
                mMsgTextView.setText(getString(R.string.water_check_error));
                water_listView.setVisibility(View.GONE);
            }
    }
    
    
    
    @Override
    public void onItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case VIEW_WATER_STATION:
            // 查看水文站
            Intent intent = new Intent(WaterLevelActivity.this, MainActivity.class);
            // The station's latitude and longitude go back to the caller as lat and lon extras
            // with result code 405, then this screen closes.
            Bundle data = new Bundle();
            data.putDouble("lat", selectedWater.latitude);
            data.putDouble("lon", selectedWater.longitude);
            intent.putExtras(data);
            if (selectedWater != null) {
                // 取消被选中
                selectedWater.isSelected = false;
            }
            setResult(405, intent);
            finish();
            
            break;
        case VIEW_WATER_HISTORY:
            // 查看水文站历史数据
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            // 添加自定义的布局到view中
            final View dialoglayout = getLayoutInflater().inflate(R.layout.water_selected_timepicker, null);
            // Both fields open a DateTimeSlider starting at the current time, and each records in
            // seIndicator which field mDateTimeSetListener should fill.
            etStart = (EditText)dialoglayout.findViewById(R.id.et_start_time);
            etStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Calendar c = Calendar.getInstance();
                    new DateTimeSlider(WaterLevelActivity.this, mDateTimeSetListener, c).show();
                    seIndicator = 0;
                }
    
            });
            etEnd = (EditText)dialoglayout.findViewById(R.id.et_end_time);
            etEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Calendar c = Calendar.getInstance();
                    new DateTimeSlider(WaterLevelActivity.this, mDateTimeSetListener, c).show();
                    seIndicator = 1;
                }
    
            });
            // The default range covers the last 15.5 hours: 5.58E07 ms is 55,800,000 ms, below the
            // one-day limit in VaildTimestamp_check, so the default range is queried without a
            // confirmation prompt.
            etStart.setText(sf.format(System.currentTimeMillis() - 5.58E07));
            etEnd.setText(sf.format(System.currentTimeMillis()));
            dialog.setTitle("请选择查询时间区间");
            dialog.setView(dialoglayout);
            // The dialog is created before the buttons are wired so their click handlers can
            // dismiss this same instance.
            final AlertDialog timeDialog = dialog.create();
            Button btnCancel = (Button)dialoglayout.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeDialog.dismiss();
    
                }
    
            });
            Button btnOk = (Button)dialoglayout.findViewById(R.id.btn_okey);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    
                    // 确定查询
                    if (etStart.getText().toString().equals("")) {
                       Toast.makeText(WaterLevelActivity.this, "开始时间未选择！", Toast.LENGTH_LONG).show();
                    } else if (etEnd.getText().toString().equals("")) {
                       Toast.makeText(WaterLevelActivity.this, "结束时间未选择！", Toast.LENGTH_LONG).show();
                    } else {
                        // Dismissing the dialog is left to VaildTimestamp_check, so the dialog
                        // stays open when the range is rejected.
                        VaildTimestamp_check(etStart.getText().toString(), etEnd.getText().toString(), timeDialog);
                    }
                }
    
            });
            timeDialog.show();
            break;
        default:
            break;
        }
        
        }
    
    /**
     * Builds the popup for the selected row, anchored at the tapped view. The item ids equal the
     * two menu constants, and this activity receives the choice in onItemSelected. It must run
     * after selectedWater is set, since the station name is the header.
     */
    private void AddMenuListener(View anchor) {
        PopupMenu menu = new PopupMenu(WaterLevelActivity.this);
        // 在弹框头部显示水位站名称
        menu.setHeaderTitle(selectedWater.waterName);
        // 设置监听器
        menu.setOnItemSelectedListener(this);
        // 数据项
        menu.add(VIEW_WATER_STATION, R.string.view_water_station);
        menu.add(VIEW_WATER_HISTORY, R.string.view_water_history);
        
        // 显示菜单
        menu.show(anchor);
    }
    
    /**
     * One pattern both writes the time fields and parses them back in VaildTimestamp_check, so the
     * two always agree.
     */
    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Writes the chosen time, to the second, into the start or end field according to seIndicator.
     */
    private DateSlider.OnDateSetListener mDateTimeSetListener = new DateSlider.OnDateSetListener() {
        public void onDateSet(DateSlider view, Calendar selectedDate) {
            int i = selectedDate.get(Calendar.MINUTE) / TimeLabeler.MINUTEINTERVAL * TimeLabeler.MINUTEINTERVAL;
            if (seIndicator == 0) {
                etStart.setText(sf.format(selectedDate.getTimeInMillis()));
            } else if (seIndicator == 1) {
                etEnd.setText(sf.format(selectedDate.getTimeInMillis()));
            }
    
        }
    };
    
    /**
     * Checks the chosen range and starts the history query for selectedWater. A negative span
     * shows a toast and keeps the time dialog open. A span of 3600000 * 24 = 86,400,000 ms (one
     * day) or more asks for confirmation first. Anything shorter dismisses the dialog and queries
     * at once.
     */
    private void VaildTimestamp_check(String starttime, String enddate, final AlertDialog dialog) {
        // The TimeStamp keeps the raw strings; the parsed values below are used only for the range
        // checks.
        final TimeStamp timeStamp = new TimeStamp();
        timeStamp.setStarttime(starttime);
        timeStamp.setEndtime(enddate);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        String mon = String.valueOf(month + 1);
        String mday = String.valueOf(day);
        if (month + 1 < 10) {
            mon = "0" + String.valueOf(month + 1);
        }
        if (day < 10) {
            mday = "0" + String.valueOf(day);
        }
        long starts = 0, ends = 0;
        // If either string fails to parse, the trace is printed and that value stays 0, so the
        // checks below run against 0.
        try {
            starts = sf.parse(starttime).getTime();
            ends = sf.parse(enddate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if ((ends - starts) < 0) {
            Toast.makeText(this, "时间区间选择有误！结束时间不得早于开始时间", Toast.LENGTH_LONG).show();
        } else if ((ends - starts) >= 3600000 * 24) {
            new AlertDialog.Builder(this).setMessage("查询时间间隔超过两天，界面加载时间过长，是否继续？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int i) {
                    // Confirming closes the time dialog and starts the query; cancelling leaves
                    // the time dialog open for a new range.
                    dialog.dismiss();
                    new GetWaterINF(selectedWater.waterName, selectedWater.waterId, timeStamp, WaterLevelActivity.this).execute();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                   
                }
            }).create().show();
        } else {
            dialog.dismiss();
            new GetWaterINF(selectedWater.waterName, selectedWater.waterId, timeStamp, this).execute();
        }
    }
    
    /**
     * Moves the selection to the tapped row, opens its popup menu and refreshes the list.
     */
    private class WaterItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only one entry stays marked: the previous one is cleared before the new one is set.
            if (selectedWater != null) {
                // 取消选中
                selectedWater.isSelected = false;
            }
            // 设置选中
            selectedWater = (WaterInfo)parent.getItemAtPosition(position);
            selectedWater.isSelected = true;
            // 添加监听器
            AddMenuListener(view);
            
            // Re-sorts and redraws the list so the rows are drawn again after the flags change.
            updateWaterList();
        }

    }
}
