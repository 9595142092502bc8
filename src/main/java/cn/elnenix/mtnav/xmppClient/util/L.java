/*
 * Forwards info messages to Android's Log.i with the given tag.
 */
package cn.elnenix.mtnav.xmppClient.util;

import android.util.Log;

/**
 * Log helper of the XMPP client.
 */
public class L {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
