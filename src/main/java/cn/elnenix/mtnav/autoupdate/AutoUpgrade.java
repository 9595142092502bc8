/*
 * setUo and setDownload must be called before start, since both tasks use uo and download
 * directly. The check fills uo in the background and compares versions on the UI thread. startTask
 * later reads the same uo for the apk address and expected size, so it needs a successful check
 * first. show only affects the messages for a failed check and for an up-to-date version.
 */
package cn.elnenix.mtnav.autoupdate;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import cn.elnenix.mtnav.service.MtouService;
import cn.elnenix.mtnav.util.Constants;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks for a newer version and downloads it. start() reads the update description from the update address (the preference
 * Constants.MT_UPDATE_URL_KEY, by default Constants.MT_UPDATE_URL) into the IUpdateObject; when its
 * version code is above Constants.getVerCode, IDownload.onPreDownload asks the user. startTask()
 * downloads the apk to the save path. Every IDownload callback runs on the UI thread.
 */
public class AutoUpgrade {
	private Context context;
	private IDownload download;
	private IUpdateObject uo;
	private String savePath;
	private boolean autoInstall = false;
	/** Whether to tell the user that the app is up to date or that the check failed. */
	private boolean show = false;

	public AutoUpgrade(Context context) {
		this.context = context;
	}

	public void setDownload(IDownload download) {
		this.download = download;
	}

	public IUpdateObject getUo() {
		return uo;
	}

	public void setUo(IUpdateObject uo) {
		this.uo = uo;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public boolean isAutoInstall() {
		return autoInstall;
	}

	public void setAutoInstall(boolean autoInstall) {
		this.autoInstall = autoInstall;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public void start() {
		String url = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(Constants.MT_UPDATE_URL_KEY, Constants.MT_UPDATE_URL);
		// The fetch and the JSON parse run off the UI thread; onPostExecute handles the result.
		new CheckTask().execute(url);
	}

	public void startTask() {
		// Whitespace around the address in the description is trimmed before the address is
		// opened.
		new DownloadTask().execute(uo.getApkUrl().trim(), savePath);
	}

	private class CheckTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				uo.parseJSONObject(new JSONObject(MtouService.getContent(params[0])));
				// False when the description lacked the required keys, and also on any fetch or
				// parse exception.
				return uo.isInitial();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				if (show)
					Toast.makeText(context, "检查更新失败，请稍后再试！", Toast.LENGTH_LONG).show();
			} else if (uo.getVersionCode() > Constants.getVerCode(context)) {
				download.onPreDownload(uo.getFeatures());
			} else if (show) {
				Toast.makeText(context, "当前已是最新版本！", Toast.LENGTH_LONG).show();
			}
		}
	}

	/** Publishes (bytes read, total bytes) each time another whole percent has arrived. */
	private class DownloadTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(params[0]).openConnection();
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					return false;
				int max = conn.getContentLength();
				// getContentLength is -1 when the server gives no length, so apk_size from the
				// description is used instead; if that is also 0, no progress is published.
				if (max <= 0)
					max = uo.getApkSize();
				File file = new File(params[1]);
				file.getParentFile().mkdirs();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int curr = 0;
				int percent = -1;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					curr += n;
					// The long product avoids int overflow past about 21 MB. With max 200000, the
					// first 8192-byte read gives 4 percent and one publish; later reads publish
					// only when the whole percent changes.
					if (max > 0 && curr * 100L / max != percent) {
						percent = (int) (curr * 100L / max);
						publishProgress(curr, max);
					}
				}
				out.close();
				in.close();
				// With no known size, any stream read to its end counts as success; otherwise
				// every expected byte must have arrived.
				return max <= 0 || curr == max;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				if (conn != null)
					conn.disconnect();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			download.onUpdateDownload(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			download.onPostDownload(result);
		}
	}
}
