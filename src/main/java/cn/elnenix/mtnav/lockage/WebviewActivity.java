/*
 * Shows the page named by the "LOCKAGE_URL" intent extra in a WebView, with a progress bar and a
 * retry button. onCreate starts a WebViewTask, whose onPostExecute runs on the UI thread, sets up
 * the WebView, loads the URL and posts LOAD_SUCCESS. LoadingHandler turns the three message codes
 * into visibility changes: success hides the spinner, failure hides it and shows retry, and a
 * retry click starts a new task and posts LOAD_RETRAY to show the spinner again.
 */
package cn.elnenix.mtnav.lockage;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import cn.elnenix.mtnav.R;

import java.util.Date;

public class WebviewActivity extends Activity{
	
	
	/**
	 * Message codes handled by LoadingHandler.
	 */
	private static final int LOAD_SUCCESS = 2013;
	private static final int LOAD_FAIL = 2014;
	private static final int LOAD_RETRAY = 2015;
	private Button retray;
	private String url;
	private WebView myWebView;
	private LoadingHandler handler;
	private String cookieStr;
	private static final String TAG = "WebView";
	private ProgressBar loading;
	private Date sessionTime = new Date();
	public static final int SHIP_VIEW_BERTHPLAN = 0;
	public static final int SHIP_VIEW_BRETHPLAN = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		loading = (ProgressBar) findViewById(R.id.loadingurl);
		retray = (Button) findViewById(R.id.load_retray);
		retray.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A fresh task is needed because an AsyncTask instance can be executed only once.
				new WebViewTask().execute();
				Message msg = handler.obtainMessage(LOAD_RETRAY);
				handler.sendMessage(msg);
			}
			
		});
		url = getIntent().getStringExtra("LOCKAGE_URL");
		myWebView = (WebView) findViewById(R.id.webview);
		// Created before the first task starts, since onPostExecute posts to this handler.
		handler = new LoadingHandler();
		new WebViewTask().execute();	
	}
	
	/**
	 * Built on the main thread, so its messages are handled there and may change views.
	 */
	private class LoadingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case LOAD_SUCCESS:
            	loading.setVisibility(View.GONE);
                break;
            case LOAD_FAIL:
                	loading.setVisibility(View.GONE);
                	retray.setVisibility(View.VISIBLE);
                break;
            case LOAD_RETRAY:
                	loading.setVisibility(View.VISIBLE);
                	retray.setVisibility(View.GONE);
                break;
            }

        }
	}
	
	private class WebViewTask extends AsyncTask<Void, Void, Boolean> {
		CookieManager cookieManager;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... param) {
			return false;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			WebSettings webSettings = myWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBuiltInZoomControls(true);
			// The base WebViewClient lets links open inside this WebView instead of an external
			// browser.
			myWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return super.shouldOverrideUrlLoading(view, url);
				}
			});
			myWebView.loadUrl(url);
			Message msg = handler.obtainMessage(LOAD_SUCCESS);
			handler.sendMessage(msg);
		}

	}
	

}
