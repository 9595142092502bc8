/*
 * Stand-in for LitePal's org.litepal.LitePalApplication (LitePal 1.x, served by no registry): the
 * Application named in the manifest, which keeps the Context that DataSupport opens its database with.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	/**
	 * Gives null until onCreate has run; LitePal's getContext throws instead.
	 */
	public static Context getContext() {
		return context;
	}
}
