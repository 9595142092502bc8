/*
 * Shows the splash layout and starts several MtouService loads, then copies bundled chart, route
 * and font assets to Constants.CHART_SAVE_PATH on a background AsyncTask before opening
 * LoginActivity. A progress dialog covers the copy; onPostExecute dismisses it and schedules the
 * switch to LoginActivity one second later. Whether chart files are copied depends on the last
 * ChartVersion row in the LitePal database and on whether charts/catalog.xml exists. After
 * copying, copyChartFiles records the bundled version so later launches skip the copy.
 */
package cn.elnenix.mtnav;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import cn.elnenix.mtnav.login.LoginActivity;
import cn.elnenix.mtnav.service.MtouService;
import cn.elnenix.mtnav.service.pojo.ChartVersion;
import cn.elnenix.mtnav.util.Constants;
import cn.elnenix.mtnav.util.DialogFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.litepal.crud.DataSupport;

/**
 * 启动页面
 */
public class SplashScreenActivity extends Activity {

	/**
	 * Delay in milliseconds between the end of the copy task and starting LoginActivity.
	 */
	private static int SPLASH_TIME_OUT = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splashscreen);

		// 初始化浮标数据集合
		MtouService.initBuoyInfo(this);
		MtouService.getAllWaterStation(this);
		MtouService.updateHdtg(this);
		MtouService.getAllWhcd(this);
		OnCopyFiles();

	}

	private void OnCopyFiles() {
		final Dialog requestDialog = DialogFactory.creatRequestDialog(this,
				"正在初始化数据...");
		new AsyncTask<String, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				requestDialog.show();
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(String... params) {

				ChartVersion cv = ChartVersion.findLast(ChartVersion.class);
				boolean catalogMissing = false;

				if (!new File(Constants.CHART_SAVE_PATH + "charts/catalog.xml")
						.exists()) {

					catalogMissing = true;
				}

				// Mode 0 (no version row or no catalog) recreates the version record. Mode 1
				// (stored version below Constants.CHART_VERSION) updates the existing row, which
				// exists here because cv was non-null. For example, a stored version 2 against a
				// bundled 3 copies in mode 1, and equal versions copy nothing.
				if (cv == null || catalogMissing) {// 无版本记录或海图目录文件缺失

					copyChartFiles(0);

				} else {
					if (cv.getVersion() < Constants.CHART_VERSION) {

						copyChartFiles(1);

					} else {
						System.out.println("Charts is 最新的，无需拷贝！");
					}

				}

				// The font asset is copied only when the target file is absent, independently of
				// the chart version check.
				if (!new File(Constants.CHART_SAVE_PATH + "cj52OTR.ttf")
						.exists()) {
					InputStream in;
					try {
						byte[] buffer = new byte[1024];
						File afile = null;
						in = getResources().getAssets().open("cj52OTR.ttf");
						try {
							afile = new File(Constants.CHART_SAVE_PATH + "cj52OTR.ttf");
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (in != null && !afile.exists()) {
							BufferedInputStream fis = new BufferedInputStream(
									in);
							FileOutputStream fos = new FileOutputStream(afile);
							int len = 0;

							while ((len = fis.read(buffer)) != -1) {
								fos.write(buffer, 0, len);

							}
							fos.flush();
							fis.close();
							fos.close();
						}

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// The result is always true and onPostExecute does not branch on it; copy failures
				// are only printed.
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// onPostExecute runs on the main thread, so this Handler posts there; finishing
				// after startActivity removes the splash from the back stack.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent i = new Intent(SplashScreenActivity.this,
								LoginActivity.class);
						startActivity(i);
						finish();
					}

				}, SPLASH_TIME_OUT);
				if (requestDialog != null && requestDialog.isShowing()) {

					requestDialog.dismiss();
				}
				super.onPostExecute(result);
			}

		}.execute();
	}

	/**
	 * Copies every asset under charts, overwriting existing files, then records
	 * Constants.CHART_VERSION. A saveOrUpdate of 0 deletes all ChartVersion rows and saves a new
	 * one; any other value updates the last row.
	 */
	private void copyChartFiles(int saveOrUpdate) {
		InputStream in;
		try {
			// 获取charts文件夹下所有子文件名
			String[] fileList = getResources().getAssets().list("charts");
			byte[] buffer = new byte[1024];
			File afile = null;
			for (String file : fileList) {
				in = getResources().getAssets().open("charts/" + file);
				File spath = new File(Constants.CHART_SAVE_PATH + "charts");
				if (!spath.exists()) {
					spath.mkdirs();
				}
				try {
					afile = new File(Constants.CHART_SAVE_PATH + "charts/" + file);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (in != null) {
					BufferedInputStream fis = new BufferedInputStream(in);
					FileOutputStream fos = new FileOutputStream(afile);
					int len = 0;

					while ((len = fis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);

					}
					fos.flush();
					fis.close();
					fos.close();
				}
				System.out.println("Copy chart files:" + file);
			}

			// 更新存储版本

			if (saveOrUpdate == 0) {
				DataSupport.deleteAll(ChartVersion.class);
				ChartVersion cv = new ChartVersion(Constants.CHART_VERSION,
						System.currentTimeMillis());
				cv.save();
				System.out.println("数据库无记录或者本地为拷贝，添加本地存储" + cv);
			} else {
				ChartVersion cv = DataSupport.findLast(ChartVersion.class);
				cv.setVersion(Constants.CHART_VERSION);
				cv.setUpdateTime(System.currentTimeMillis());
				cv.update(cv.getId());
				System.out.println("数据库有记录或者本地已拷贝，更新本地存储" + cv);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// 获取route文件夹下所有子文件名
			String[] fileList = getResources().getAssets().list("route");
			byte[] buffer = new byte[1024];
			File afile = null;
			for (String file : fileList) {
				in = getResources().getAssets().open("route/" + file);
				File spath = new File(Constants.CHART_SAVE_PATH + "route");
				if (!spath.exists()) {
					spath.mkdirs();
				}
				try {
					 afile = new File(Constants.CHART_SAVE_PATH + "route/" + file);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (in != null&&! afile.exists()) {
					BufferedInputStream fis = new BufferedInputStream(in);
					FileOutputStream fos = new FileOutputStream(afile);
					int len = 0;

					while ((len = fis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);

					}
					fos.flush();
					fis.close();
					fos.close();
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
