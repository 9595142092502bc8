/*
 * Collects a feedback text and an optional contact, checks their lengths and mails them in the
 * background. A submit click runs isInputValidate: on error it shows the message, otherwise it
 * opens the progress dialog and starts FeedBackTask. The task builds the mail through MailUtils,
 * reads the SMTP host from the default shared preferences and returns 1 or 0. onPostExecute then
 * posts FB_SUCCESS or FB_FAIL to FeedBackHandler, which dismisses mDialog and reports the outcome.
 * mDialog is shared by showRequestDialog and the handler, so the dialog must be shown before the
 * task starts.
 */
package cn.elnenix.mtnav.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.elnenix.mtnav.R;
import cn.elnenix.mtnav.application.MailUtils;
import cn.elnenix.mtnav.util.Constants;
import cn.elnenix.mtnav.util.DialogFactory;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;

public class FeedBackActivity extends Activity {
	/**
	 * Message codes for FeedBackHandler; they only need to differ from each other.
	 */
	private static final int FB_SUCCESS = 2013;
	private static final int FB_FAIL = 2014;
	private FeedBackHandler handler;
	private EditText content;
	private EditText contact;
	private Dialog mDialog = null;
	String errinfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_feedback);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Created on the UI thread in onCreate, so handleMessage runs on the main thread and may
		// touch the views and dialogs.
		handler=new FeedBackHandler();//创建handler
		
		Button btSubmit=(Button)findViewById(R.id.btn_feedback_submit);
		btSubmit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// An empty string means the input passed; any other value is the message to show.
				String str=isInputValidate();
				if(!str.equals("")){//如果有错误，则显示错误信息
					ShowDialog(str);
				}
				else{//开启异步任务，发送邮件
					// The progress dialog is opened before the task starts, because the handler
					// later dismisses mDialog and expects it to be set.
					showRequestDialog();
					new FeedBackTask().execute();				
				}
			}
		});
		// These are assigned after the listener is installed; that works because the listener
		// reads them only on a click, after onCreate has returned.
		content=(EditText)findViewById(R.id.feedback_content_edit);
		contact=(EditText)findViewById(R.id.feedback_contact_edit);
	}
	
	private void sendFeedbackToMail()
	{
		MailUtils sendMail = new MailUtils();
		sendMail.setAddress("feedback@mail.example", "feedback@mail.example", "码头导航Android版在线反馈");
		sendMail.setAffix("d:/hnsyglj.json", "hnsyglj.json"); 
		// 注册邮件格式类型
		MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
		mc.addMailcap("text/html;; x-Java-content-handler=com.sun.mail.handlers.text_html");
		mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
		mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
		mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
		mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
		CommandMap.setDefaultCommandMap(mc);

		String scontact = contact.getText().toString().trim();
		// SMTP服务器地址，用户名，密码
		sendMail.send("smtp.163.com", "feedback@mail.example", "YOUR_SMTP_PASSWORD", content.getText().toString().trim() + (scontact.length() < 1 ? "" : "\nContact:["+scontact+"]") );		
	}
	
	/**
	 * Content must be 5 to 500 characters after trimming, and the contact at most 50. The content
	 * checks are chained, but the contact check runs afterwards and overwrites str, so the last
	 * failure wins: a 3-character content with a 60-character contact returns the contact message.
	 */
	private String isInputValidate()
	{
		String str="";
		
		String s=content.getText().toString().trim();
		if(s.length() < 1)
		{
			str="请填写反馈信息！";
		}
		else if(this.content.getText().toString().trim().length() < 5)
		{
			str="反馈信息内容过短，请认真填写！";
		}
		else if(this.content.getText().toString().trim().length() > 500)
		{
			str="反馈信息内容过长！";
		}
		
		String contact = this.contact.getText().toString().trim();
		if(contact.length() > 50)
		{
			str="联系方式内容过长！";
		}
		return str;
	}
	
	/**
	 * The OK listener is empty because an AlertDialog button already closes the dialog.
	 */
	public void ShowDialog(String msg){
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage(msg)
		.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				
			}					
		}).show();
	}
	
	/**
	 * 显示请求信息
	 */
	private void showRequestDialog() {
		// Any earlier progress dialog is closed first, so only one is showing and mDialog always
		// refers to it.
		if (null != mDialog) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = DialogFactory.creatRequestDialog(this, "反馈正在提交...");
		mDialog.show();
	}
	
	private class FeedBackHandler extends Handler{
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
			case FB_SUCCESS:
				mDialog.dismiss();
				// Only the content is cleared, and only on success; after a failure the text stays
				// for another try, and the contact is kept in both cases.
				content.setText("");
				ShowDialog("反馈发送成功！");
				break;
			case FB_FAIL:
				mDialog.dismiss();
				ShowDialog("反馈发送失败！");
				break;
			}
		}
	}
	
	/**
	 * Runs the send off the UI thread and hands the result back through the handler.
	 */
	class FeedBackTask extends AsyncTask<String,Integer,Integer>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}			
			
		@Override
		protected Integer doInBackground(String... params) {
			int result=0;
			errinfo="登录失败，";
			MailUtils sendMail = new MailUtils();
			sendMail.setAddress("feedback@mail.example", "feedback@mail.example", "码头导航Android版在线反馈");
			sendMail.setAffix("d:/hnsyglj.json", "hnsyglj.json"); 
			// 注册邮件格式类型
			MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
			mc.addMailcap("text/html;; x-Java-content-handler=com.sun.mail.handlers.text_html");
			mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
			mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
			mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
			mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
			CommandMap.setDefaultCommandMap(mc);

			// SMTP服务器地址，用户名，密码
			String scontact = contact.getText().toString().trim();
			// The host comes from the default preferences under Constants.SMTP_HOST_KEY, falling
			// back to the literal default when the key is absent.
			String smtpHost = PreferenceManager.getDefaultSharedPreferences(FeedBackActivity.this).getString(Constants.SMTP_HOST_KEY, "smtp.163.com");
			// The boolean from send is mapped to 1 or 0, which onPostExecute checks against 1.
			result = sendMail.send(smtpHost, "feedback@mail.example", "YOUR_SMTP_PASSWORD", content.getText().toString().trim() +  (scontact.length() < 1 ? "" : "\nContact:["+scontact+"]") ) ? 1 : 0;
			return result;
		}			
			
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}	
			
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			//根据返回的结果设置信息
			if(result.intValue()==1){
				Message msg=handler.obtainMessage(FB_SUCCESS);
				handler.sendMessage(msg);
			}else{
				Message msg=handler.obtainMessage(FB_FAIL);
				handler.sendMessage(msg);
			}			
		}	
	}
}
