// Stand-in for the AppsFlyer attribution SDK's com.appsflyer.AppsFlyerLib (not available here,
// attribution is not rebuilt): keeps the dev key and logs each tracking send.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";

    private static String key_;

    private AppsFlyerLib() {
    }

    public static void setAppsFlyerKey(String key) {
        key_ = key;
        Log.i(TAG, "dev key set: " + key);
    }

    /** Logs a launch of the app for attribution (nothing leaves the device). */
    public static void sendTracking(Context context) {
        Log.i(TAG, "tracking " + context.getPackageName() + " with dev key " + key_);
    }
}
