// Stand-in for the Metaio AR SDK's com.metaio.sdk.jni.MetaioSDK: the factory of the AR engine.
// simulateTracking is the stand-in's hook for what a camera would see: a test or the start
// command presents a marker (coordinate system id of the tracking configuration) to the engine.
package com.metaio.sdk.jni;

import android.app.Activity;

public class MetaioSDK {

    private static IMetaioSDKAndroid current_;

    private MetaioSDK() {
    }

    public static IMetaioSDKAndroid CreateMetaioSDKAndroid(Activity activity, String signature) {
        if (signature == null || signature.length() == 0) {
            throw new IllegalArgumentException("no SDK signature");
        }
        // The activity is ignored, and each call replaces the engine that simulateTracking
        // presents markers to.
        current_ = new IMetaioSDKAndroid();
        return current_;
    }

    /**
     * Presents (tracked true) or takes away (false) the marker with this coordinate system id
     * before the camera of the engine created last.
     *
     * @return true when the engine recognises it and reports a tracking event on its next frame
     */
    public static boolean simulateTracking(int cosId, boolean tracked) {
        final IMetaioSDKAndroid sdk = current_;
        return sdk != null && sdk.present(cosId, tracked);
    }

    static void forget(IMetaioSDKAndroid sdk) {
        if (current_ == sdk) {
            current_ = null;
        }
    }
}
