package com.dorritor.us.catalogue.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.dorritor.us.catalogue.R;

public class AppsFlyerUtil {
	private static final int PREFERENCE_INIT = 0;
	private static final int PREFERENCE_BOOTED = 1;

	

	private AppsFlyerUtil() {
	}

	/**
	 * Sets the dev key and sends tracking on every call; the stored flag marks the first launch.
	 */
	public static void initialize(Context ctx) {

		// The SDK keeps the dev key in memory only, so each process sets it
		String key = ctx.getString(R.string.appsflyer_dev_key);
		AppsFlyerLib.setAppsFlyerKey(key);

		if (!isPrefAppsFlyerInitialized(ctx)) {

			// commit() writes synchronously, so the flag is saved before tracking is sent.
			setPrefAppsFlyerState(ctx, true);
			
			Log.d("AppsFlyer", "SDK Initialization with dev_key:"+key);
		}
		Log.d("AppsFlyer", "SendTracking");
		AppsFlyerLib.sendTracking(ctx);
	}

	public static void setPrefAppsFlyerState(Context ctx, boolean finishInitialized) {
		SharedPreferences sp = ctx.getSharedPreferences("apps-flyer", Context.MODE_PRIVATE);
		sp.edit().putInt("InitState", finishInitialized ? PREFERENCE_BOOTED : PREFERENCE_INIT).commit();
	}

	public static boolean isPrefAppsFlyerInitialized(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("apps-flyer", Context.MODE_PRIVATE);
		// A missing value reads as INIT, so a fresh install counts as not initialized.
		int state = sp.getInt("InitState", PREFERENCE_INIT);
		return state == PREFERENCE_BOOTED;
	}


}
