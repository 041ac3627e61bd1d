// Stand-in for the Metaio AR SDK's com.metaio.tools.Screen: the screen rotation of an activity
// in the engine's terms.
package com.metaio.tools;

import android.app.Activity;
import android.view.Surface;

import com.metaio.sdk.jni.ESCREEN_ROTATION;

public class Screen {

    private Screen() {
    }

    public static ESCREEN_ROTATION getRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
        case Surface.ROTATION_90:
            return ESCREEN_ROTATION.ESCREEN_ROTATION_90;
        case Surface.ROTATION_180:
            return ESCREEN_ROTATION.ESCREEN_ROTATION_180;
        case Surface.ROTATION_270:
            return ESCREEN_ROTATION.ESCREEN_ROTATION_270;
        default:
            return ESCREEN_ROTATION.ESCREEN_ROTATION_0;
        }
    }
}
