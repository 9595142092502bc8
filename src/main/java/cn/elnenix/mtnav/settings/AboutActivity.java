/*
 * Shows the about screen, filling the update-time and version text views from Constants values
 * read with this activity as context.
 */
package cn.elnenix.mtnav.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.elnenix.mtnav.R;
import cn.elnenix.mtnav.util.Constants;

public class AboutActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.settings_about);
    
    //显示版本信息
    TextView updTime = (TextView) findViewById(R.id.tv_updatetime);
    updTime.setText("更新时间：" + Constants.getUpdateTime(this));
    
    TextView version = (TextView) findViewById(R.id.version);
    // The newline in the string puts the app title and the version on separate lines.
    version.setText("江海智行-船舶导航APP\nAndroid测试版v" + Constants.getVerName(this));
  }
}
