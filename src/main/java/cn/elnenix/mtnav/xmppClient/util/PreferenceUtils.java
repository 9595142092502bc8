/*
 * Looks up one boolean in the application's default SharedPreferences, returning defValue when the
 * key has never been stored.
 */
package cn.elnenix.mtnav.xmppClient.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the XMPP client's settings from the default SharedPreferences.
 */
public class PreferenceUtils {

	public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}
}
