// Stand-in for the Metaio AR SDK's com.metaio.sdk.MetaioDebug: debug logging, here to
// android.util.Log under the tag "metaio".
package com.metaio.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

public class MetaioDebug {

    private static final String TAG = "metaio";

    private MetaioDebug() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(int priority, String message) {
        Log.println(priority, TAG, message);
    }

    public static void printStackTrace(int priority, Exception e) {
        Log.println(priority, TAG, Log.getStackTraceString(e));
    }

    public static void logMemory(Context context) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        final Runtime rt = Runtime.getRuntime();
        Log.i(TAG, "memory: available " + info.availMem + ", low " + info.lowMemory + ", heap used "
                + (rt.totalMemory() - rt.freeMemory()) + " of " + rt.maxMemory());
    }
}
