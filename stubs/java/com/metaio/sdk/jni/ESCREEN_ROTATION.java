// Stand-in for the Metaio AR SDK's com.metaio.sdk.jni.ESCREEN_ROTATION: the screen rotation the
// renderer draws for (com.metaio.tools.Screen.getRotation gives it).
package com.metaio.sdk.jni;

public enum ESCREEN_ROTATION {
    ESCREEN_ROTATION_0, ESCREEN_ROTATION_90, ESCREEN_ROTATION_180, ESCREEN_ROTATION_270
}
