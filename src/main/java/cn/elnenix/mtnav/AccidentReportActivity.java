/*
 * Shows the accident report screen with an up button in the action bar; pressing submit opens a
 * confirmation dialog whose OK button only dismisses it.
 */
package cn.elnenix.mtnav;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class AccidentReportActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accident_report);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		final Button submit = (Button)findViewById(R.id.btn_report_submit);
		submit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(AccidentReportActivity.this);
				// Tapping the positive button closes the dialog by itself, so its listener has
				// nothing to do.
				builder.setIcon(R.drawable.rs_icon).setTitle("事故报告已发送！").setPositiveButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}			
				}).show();
			}			
		});
	}

}
