/*
 * Fills its fields from one JSON update description and records in initial whether that succeeded;
 * AutoUpgrade reads the fields through IUpdateObject.
 */
package cn.elnenix.mtnav.autoupdate;

import android.content.Context;

import cn.elnenix.mtnav.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The update description: its keys are the strings apk_url, version_code, features and apk_size.
 */
public class UpdateObject implements IUpdateObject {
	private Context context;
	private String apkUrl;
	private int versionCode;
	private String features;
	private int apkSize;
	private boolean initial = false;

	public UpdateObject(Context context) {
		this.context = context;
	}

	@Override
	public void parseJSONObject(JSONObject object) {
		try {
			// Key names come from string resources; getString and getInt throw JSONException when
			// the key is missing, which leaves initial false.
			apkUrl = object.getString(context.getString(R.string.apk_url));
			versionCode = object.getInt(context.getString(R.string.version_code));
			// These keys are optional: a missing features gives an empty string and a missing
			// apk_size gives 0.
			features = object.optString(context.getString(R.string.features));
			apkSize = object.optInt(context.getString(R.string.apk_size));
			// Set last, so it is true only when every read above succeeded.
			initial = true;
		} catch (JSONException e) {
			e.printStackTrace();
			initial = false;
		}
	}

	@Override
	public String getApkUrl() {
		return apkUrl;
	}

	@Override
	public int getVersionCode() {
		return versionCode;
	}

	@Override
	public String getFeatures() {
		return features;
	}

	@Override
	public int getApkSize() {
		return apkSize;
	}

	/** True once a description with an apk address and a version code has been read. */
	@Override
	public boolean isInitial() {
		return initial;
	}
}
