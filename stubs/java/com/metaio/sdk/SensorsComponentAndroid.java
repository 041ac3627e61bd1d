// Stand-in for the Metaio AR SDK's com.metaio.sdk.SensorsComponentAndroid: the device sensors
// the engine reads. The stand-in tracks from presented markers alone, so no sensor is opened.
package com.metaio.sdk;

import android.content.Context;

public class SensorsComponentAndroid {

    private Object callback_;

    private boolean released_;

    public SensorsComponentAndroid(Context context) {
    }

    public void registerCallback(Object callback) {
        callback_ = callback;
    }

    public void release() {
        callback_ = null;
        released_ = true;
    }

    public void delete() {
        release();
    }
}
