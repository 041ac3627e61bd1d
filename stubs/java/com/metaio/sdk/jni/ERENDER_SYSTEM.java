// Stand-in for the Metaio AR SDK's com.metaio.sdk.jni.ERENDER_SYSTEM: the renderer kinds
// IMetaioSDKAndroid.initializeRenderer takes (only the one the app names).
package com.metaio.sdk.jni;

public enum ERENDER_SYSTEM {
    ERENDER_SYSTEM_OPENGL_ES_2_0
}
