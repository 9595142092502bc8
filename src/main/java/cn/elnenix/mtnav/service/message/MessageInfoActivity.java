/*
 * Shows one navigation notice passed in the "MESSAGE" extra and reports the user's choice back to
 * MessageActivity through the result code. Deleting asks for confirmation, then returns 402 with
 * the notice so the caller removes it from its list, map and database. Locating broadcasts the
 * center of the notice's cover area and returns 403, which makes the caller close too. Opening the
 * screen also broadcasts the notice text on the TTS action.
 */
package cn.elnenix.mtnav.service.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnenix.mtnav.R;
import cn.elnenix.mtnav.service.pojo.Hdtg;
import cn.elnenix.mtnav.util.Constants;

import echart.mercator.position.ZMapPoint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageInfoActivity extends Activity {
	private Hdtg message;
	private ImageView imgView;
	private TextView tvContent;
	private ProgressBar mMsgProgessBar;
	private TextView tvType; // 消息类型
	private TextView tvCreateTime; // 起始日期
	private TextView tvAcceptTime; // 结束日期
	private TextView tvMesTitle; // 消息标题

	private static final int IMG_LOAD_START = 501;// 开始加载图片的标识
	private static final int IMG_LOAD_ERROR = 502;// 图片加载出错后的标识
	private static final int IMG_LOAD_FINISH = 503;// 图片加载完成之后的标识
	private static final String SERVICE_URL = Constants.REMOTE_URL_ADDR
			+ "/NavService/NavService/";

	SimpleDateFormat SF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private Hdtg securityMsg;

	/** 启动之后调用 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_info);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		message = (Hdtg) this.getIntent().getSerializableExtra("MESSAGE");
		// securityMsg and message point to the same object, so both names read the same notice.
		securityMsg = message;
		mMsgProgessBar = (ProgressBar) findViewById(R.id.message_progressbar);
		imgView = (ImageView) findViewById(R.id.img_content);
		tvContent = (TextView) findViewById(R.id.message_content);
		tvType = (TextView) findViewById(R.id.tv_mes_type);
		tvCreateTime = (TextView) findViewById(R.id.tv_mes_createtime);
		tvAcceptTime = (TextView) findViewById(R.id.tv_mes_acceptime);
		tvMesTitle = (TextView) findViewById(R.id.tv_mes_title);

		tvType.setText("航道通告");
		// getDateStart and getDateEnd are treated as millisecond times and shown as yyyy-MM-dd
		// HH:mm:ss.
		tvCreateTime.setText(SF.format(new Date(securityMsg.getDateStart())));
		tvAcceptTime.setText(SF.format(new Date(securityMsg.getDateEnd())));
		tvMesTitle.setText(securityMsg.getHdtgName());
		tvContent.setText(message.getHdtgText());
		// 注册给删除按钮一个监听事件
		Button btnDel = (Button) findViewById(R.id.btn_mes_del);
		btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(MessageInfoActivity.this)
						.setMessage("确定删除该消息?")
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										// 402带回该消息，由MessageActivity删除
										Intent back = new Intent(
												MessageInfoActivity.this,
												MessageActivity.class);
										Bundle data = new Bundle();
										data.putSerializable("MESSAGE", message);
										back.putExtras(data);
										// The result is set before finish so MessageActivity's
										// onActivityResult receives 402 together with the notice.
										setResult(402, back);// 可以根据多个请求代码来作相应的操作
										finish();
									}
								}).setNegativeButton("取消", null).show();
			}
		});
		// 注册给定位按钮一个监听事件
		Button btnLoc = (Button) findViewById(R.id.btn_mes_location);
		btnLoc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (message != null) {
					// A notice without a cover area has no center to show, so only a toast is
					// given.
					if (securityMsg.getCover()!=null) {
						ZMapPoint pt = securityMsg.getCover().getCenter();
						Intent intent = new Intent(Constants.AIS_INFO);
						intent.putExtra("MESS_TYPE",
								Constants.MessageType.CENTER_OBJCLS);
						intent.putExtra("MESSAGE", pt);
						// The key is built like the name + start + end keys MessageActivity uses
						// for mapHdtg.
						Constants.hdtgShowKey = securityMsg.getHdtgName()
								+ securityMsg.getDateStart()
								+ securityMsg.getDateEnd();
						// 发送广播消息
						sendBroadcast(intent);

						Intent back = new Intent(MessageInfoActivity.this,
								MessageActivity.class);
						// 403 makes MessageActivity finish as well, closing the list along with
						// this screen.
						setResult(403, back);// 可以根据多个请求代码来作相应的操作
						finish();
					}else{
						Toast.makeText(MessageInfoActivity.this, "该航道通告位置异常，无法定位！",Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(MessageInfoActivity.this, "该航道通告已删除或取消！！",Toast.LENGTH_LONG).show();
				}
			}
		});
		// The full notice text is sent under TTS_TEXT each time this screen is created.
		Intent intent = new Intent(Constants.TTS_ACTION);
		intent.putExtra("TTS_TEXT", securityMsg.getHdtgText());
		sendBroadcast(intent);
		// The progress bar is hidden as soon as the views are filled.
		mMsgProgessBar.setVisibility(View.GONE);
	}
}
