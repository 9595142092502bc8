/*
 * Contract for an update record that fills itself from a JSON object and then exposes the APK
 * link, version code, features text, size and an initial flag.
 */
package cn.elnenix.mtnav.autoupdate;

import org.json.JSONObject;

public interface IUpdateObject {
	public void parseJSONObject(JSONObject object);
	public String getApkUrl();
	public int getVersionCode();
	public String getFeatures();
	public int getApkSize();
	public boolean isInitial();
}
