/*
 * Lets the user pick a Bluetooth device from a discovery scan and saves its name and address to
 * the default shared preferences. onCreate picks a path from the adapter state: no adapter shows a
 * message, a disabled one offers the system enable dialog whose OK result starts the search, and
 * an enabled one searches at once. BluetoothReceiver turns discovery broadcasts into messages for
 * rsHandler, which alone adds to and clears the device list and switches the progress, list and
 * button views. A device whose address matches the saved one is reselected as it appears, and taps
 * or confirm write the chosen row back.
 */
package cn.elnenix.mtnav.settings;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.elnenix.mtnav.R;
import cn.elnenix.mtnav.util.Constants;

import java.util.ArrayList;

public class BlueToothActivity extends Activity {
  /**
   * Request code for the system enable-Bluetooth dialog; onActivityResult matches it and starts
   * the search only when the user returns RESULT_OK.
   */
  private final static int    REQUEST_ENABLE_BT = 1;

  /**
   * Message codes for rsHandler; the receiver and the buttons post these instead of changing the
   * list or views themselves.
   */
  private final static int    UPDATE_BLUETOOTH_LIST     = 301;
  private final static int    BLUETOOTH_SEARCH_FINISHED = 302;
  private final static int    BLUETOOTH_SEARCH_FRESH    = 303;
  private final static int    BLUETOOTH_SEARCH_START    = 304;

  private BluetoothAdapter    bluetoothAdapter;
  private BluetoothReceiver   bluetoothReceiver;

  private TextView            mMsgButton;
  private View                mMsgContainer;
  private ProgressBar         mMsgProgessBar;
  private TextView            mMsgTextView;
  private LinearLayout        mButtonContainer;
  private TextView            mFreshButton;
  private TextView            mConfirmButton;
  private ListView            btListView;
  private ArrayAdapter<String> btListAdapter;
  /**
   * Backing list of the adapter; each entry is "name--address", the format writeLastBtAddr splits
   * apart again.
   */
  private ArrayList<String>   btlistData        = new ArrayList<String>();
  /**
   * Index into btlistData, or -1 while no row is chosen (at start and at each new search): a
   * finished search or a confirm then saves nothing.
   */
  private int                 bluetoothSelected = -1;

  private SharedPreferences   mSharedPreferences;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.bluetooth_setting);

    getActionBar().setDisplayHomeAsUpEnabled(true);

    // Default shared preferences hold the saved device under Constants.BLUETOOTH_ADDR_KEY and
    // BLUETOOTH_NAME_KEY; the handler reads the address to reselect it.
    mSharedPreferences = PreferenceManager
        .getDefaultSharedPreferences(BlueToothActivity.this);

    mMsgContainer = findViewById(R.id.bt_msg_container);
    mMsgProgessBar = (ProgressBar) findViewById(R.id.bt_search_progress);
    mMsgTextView = (TextView) findViewById(R.id.bt_message);
    mMsgButton = (TextView) findViewById(R.id.bt_open_button);
    // Everything but the message text starts hidden; each branch below then shows only what its
    // state needs.
    mMsgProgessBar.setVisibility(View.GONE);
    mMsgButton.setVisibility(View.GONE);
    btListView = (ListView) findViewById(R.id.bt_dev_list);
    btListView.setVisibility(View.GONE);
    mButtonContainer = (LinearLayout) findViewById(R.id.bt_button_container);
    mButtonContainer.setVisibility(View.GONE);
  
    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    // Three states: no adapter leaves only a message, adapter off shows an enable button, adapter
    // on goes straight to the search.
    if (bluetoothAdapter == null) { // 是否支持蓝牙
      mMsgTextView.setText("您的设备不支持蓝牙！");
    } else if (!bluetoothAdapter.isEnabled()) {
      mMsgProgessBar.setVisibility(View.GONE);
      mMsgTextView.setText("请开启蓝牙开关！");
      mMsgTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
   
      mMsgButton.setVisibility(View.VISIBLE);
      mMsgButton.setText("开启");
      mMsgButton.setCompoundDrawablesWithIntrinsicBounds(
          R.drawable.ic_action_bluetooth, 0, 0, 0);
      mMsgButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent enableBtIntent = new Intent(
              BluetoothAdapter.ACTION_REQUEST_ENABLE);
          startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
      });
    } else {
      searthBlueTooth();// 寻找蓝牙设备
    }
  }

  @Override
  protected void onDestroy() {
    // Only set once searthBlueTooth has run, so nothing is unregistered when the adapter was
    // missing or never switched on.
    if (bluetoothReceiver != null)
      unregisterReceiver(bluetoothReceiver);
    super.onDestroy();
  }

  /**
   * Wires the list, receiver and buttons, then posts BLUETOOTH_SEARCH_START; called from onCreate
   * when Bluetooth is already on, or from onActivityResult after the user enables it.
   */
  protected void searthBlueTooth() { // 开始蓝牙搜索任务
    // 初始化蓝牙设备列表
    btListAdapter = new ArrayAdapter<String>(BlueToothActivity.this,
        android.R.layout.simple_list_item_single_choice, btlistData);
    // The adapter wraps btlistData itself, so adding to or clearing that list and invalidating the
    // views is how the rows are refreshed.
    btListView.setAdapter(btListAdapter);
    btListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    // 注册蓝牙搜索广播接收者，接收并处理搜索结果
    bluetoothReceiver = new BluetoothReceiver();
    IntentFilter intentFilter = new IntentFilter(); // IntentFilter类似于过滤器
    intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
    intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
    // ACTION_FOUND carries each discovered device and ACTION_DISCOVERY_FINISHED ends the scan; the
    // receiver turns both into handler messages.
    registerReceiver(bluetoothReceiver, intentFilter);
    // 手动选择蓝牙作为导航仪器
    btListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        // Each tap saves at once, so the choice is kept even if the user leaves without pressing
        // confirm.
        bluetoothSelected = position;
        writeLastBtAddr();
      }
    });
    //刷新和确定按钮
    mFreshButton = (TextView) findViewById(R.id.btn_bluetooth_fresh);
    mConfirmButton = (TextView) findViewById(R.id.btn_bluetooth_confirm);
    mFreshButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Refresh reuses the start message, which clears the list and selection before a new
        // discovery.
        Message msg = rsHandler.obtainMessage(BLUETOOTH_SEARCH_START);
        rsHandler.sendMessage(msg);
      }
    });
    mConfirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Saves the current row again; with no row chosen (-1) nothing is written and the screen
        // still closes.
        writeLastBtAddr();
        BlueToothActivity.this.finish();
      }
    });
    
    Message msg = rsHandler.obtainMessage(BLUETOOTH_SEARCH_START);
    rsHandler.sendMessage(msg);
  }

  protected void writeLastBtAddr() {
    // Stores nothing unless the index points into the current list.
    if (bluetoothSelected != -1 && bluetoothSelected < btlistData.size()) {
      String all = btlistData.get(bluetoothSelected);
      // Splits at the first "--": "Buoy--AA:BB" gives name "Buoy" and address "AA:BB"; an entry
      // without "--" writes nothing.
      int indexx = all.indexOf("--");
      if (indexx != -1) {
        String name = all.substring(0, indexx);
        String addr = all.substring(indexx + 2);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(Constants.BLUETOOTH_ADDR_KEY, addr);
        editor.putString(Constants.BLUETOOTH_NAME_KEY, name);
        // commit writes synchronously, so the values are stored before confirm calls finish.
        editor.commit();
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_ENABLE_BT) {
      if (resultCode == RESULT_OK) {
        searthBlueTooth();
      }
    }
  }

  private class BluetoothReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Name and address travel in a Bundle because the list itself is only changed inside
      // rsHandler.
      if (BluetoothDevice.ACTION_FOUND.equals(action)) { // 发现设备
        BluetoothDevice de = intent
            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        Bundle data = new Bundle();
        // A device without a name gives null here, which the handler's string concatenation turns
        // into the text "null".
        data.putString("BTNAME", de.getName());
        data.putString("BTADDRESS", de.getAddress());
        Message msg = rsHandler.obtainMessage(UPDATE_BLUETOOTH_LIST);
        msg.setData(data);
        rsHandler.sendMessage(msg);
      }

      if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) { // 搜索完成
        // 搜索完成显示刷新按钮
        Message msg = rsHandler.obtainMessage(BLUETOOTH_SEARCH_FINISHED);
        rsHandler.sendMessage(msg);
      }

    }
  }

  /**
   * Created as a field on the activity's thread, so handleMessage runs there and may touch views;
   * it is where btlistData is filled and cleared.
   */
  private Handler rsHandler = new Handler() {
                              @Override
                              public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                switch (msg.what) {
                                case UPDATE_BLUETOOTH_LIST:
                                  Bundle data = msg.getData();
                                  String name = data.getString("BTNAME");
                                  String addr = data.getString("BTADDRESS");
                                  btlistData.add(name + "--" + addr);
                                  // The first found device reveals the list; later ones only
                                  // redraw it.
                                  if (btListView.getVisibility() != View.VISIBLE)
                                    btListView.setVisibility(View.VISIBLE);
                                  else
                                    btListView.invalidateViews();
                                  String btAddr = mSharedPreferences.getString(
                                      Constants.BLUETOOTH_ADDR_KEY, "");
                                  // When the found device is the one saved earlier, it is
                                  // reselected: performItemClick checks the row in single-choice
                                  // mode and runs the item listener, which sets bluetoothSelected
                                  // and saves it again.
                                  if (btAddr.equals(addr)) {
                                    bluetoothSelected = btlistData.size() - 1;
                                    btListView
                                        .performItemClick(
                                            null,
                                            bluetoothSelected,
                                            btListView.getFirstVisiblePosition());
                                  }
                                  break;
                                case BLUETOOTH_SEARCH_FINISHED:// 搜索完成
                                  mMsgProgessBar.setVisibility(View.GONE);
                                  // Shows refresh and confirm; confirm is hidden again when no
                                  // device was found, so there is nothing to save.
                                  mButtonContainer.setVisibility(View.VISIBLE);
                                  if (btlistData.isEmpty()) { // 蓝牙设备为空
                                    mMsgTextView.setText("附近没有蓝牙设备！");
                                    mConfirmButton.setVisibility(View.GONE);
                                  } else {
                                    mMsgTextView.setText("搜索完毕，请选择蓝牙导航设备！");
                                    // Re-clicks the current index so the row shows as checked and
                                    // is saved. With no row chosen (-1) nothing is stored.
                                    btListView.performItemClick(null,
                                        bluetoothSelected,
                                        btListView.getFirstVisiblePosition());
                                    mConfirmButton.setVisibility(View.VISIBLE);
                                  }
                                  break;
                                case BLUETOOTH_SEARCH_FRESH:// 清空列表刷新
                                  // Like BLUETOOTH_SEARCH_START but keeps the list and buttons
                                  // visible and leaves bluetoothSelected unchanged.
                                  mMsgProgessBar.setVisibility(View.VISIBLE);
                                  mMsgTextView.setText("正在搜索蓝牙设备...");
                                  mMsgButton.setVisibility(View.GONE);
                                  btlistData.clear();
                                  btListView.invalidateViews();
                                  bluetoothAdapter.startDiscovery();
                                  break;
                                case BLUETOOTH_SEARCH_START:// 开始搜索
                                  // Hides list and buttons and shows the progress bar until
                                  // BLUETOOTH_SEARCH_FINISHED arrives.
                                  mMsgProgessBar.setVisibility(View.VISIBLE);
                                  mMsgTextView.setText("正在搜索蓝牙设备...");
                                  mMsgButton.setVisibility(View.GONE);
                                  btListView.setVisibility(View.GONE);   
                                  mButtonContainer.setVisibility(View.GONE);
                                  // Cleared before discovery so the list holds only this round's
                                  // devices, and no row of the last round stays chosen.
                                  btlistData.clear();
                                  bluetoothSelected = -1;
                                  btListView.invalidateViews();
                                  bluetoothAdapter.startDiscovery();
                                  break;
                                default:
                                  break;
                                }
                              }
                            };
}
