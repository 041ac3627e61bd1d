// Stand-in for the Metaio AR SDK's com.metaio.sdk.jni.Vector2di: a two-int vector, here the camera
// resolution IMetaioSDKAndroid.startCamera returns.
package com.metaio.sdk.jni;

public class Vector2di {

    public final int x;

    public final int y;

    public Vector2di(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
