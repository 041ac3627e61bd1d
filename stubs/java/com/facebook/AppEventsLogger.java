// Stand-in for the Facebook SDK's com.facebook.AppEventsLogger (not available here, ad services
// are not rebuilt): logs each app activation.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    /** Logs an activation of the app (nothing leaves the device). */
    public static void activateApp(Context context, String applicationId) {
        Log.i(TAG, "activateApp " + context.getPackageName() + " app id " + applicationId);
    }
}
