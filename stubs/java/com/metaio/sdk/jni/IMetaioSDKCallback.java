// Stand-in for the Metaio AR SDK's com.metaio.sdk.jni.IMetaioSDKCallback: the callback class the
// SDK calls from its render loop (IMetaioSDKAndroid.render). Subclasses override what they need.
package com.metaio.sdk.jni;

public class IMetaioSDKCallback {

    public IMetaioSDKCallback() {
    }

    /** Called once, on the first frame rendered after the renderer was initialized. */
    public void onSDKReady() {
    }

    /** Called when the tracking state of a coordinate system changes. */
    public void onTrackingEvent(TrackingValuesVector trackingValues) {
    }
}
