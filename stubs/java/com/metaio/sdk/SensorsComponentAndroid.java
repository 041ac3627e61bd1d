// Stand-in for the Metaio AR SDK's com.metaio.sdk.SensorsComponentAndroid: the device sensors
// the engine reads. The stand-in tracks from presented markers alone, so no sensor is opened.
package com.metaio.sdk;

import android.content.Context;

public class SensorsComponentAndroid {

    public SensorsComponentAndroid(Context context) {
    }

    /**
     * The callback is dropped, so no sensor event ever reaches it.
     */
    public void registerCallback(Object callback) {
    }

    public void release() {
    }

    public void delete() {
    }
}
