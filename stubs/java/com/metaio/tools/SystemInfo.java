// Stand-in for the Metaio AR SDK's com.metaio.tools.SystemInfo: which camera index faces a way.
package com.metaio.tools;

import android.hardware.Camera;

public class SystemInfo {

    private SystemInfo() {
    }

    /**
     * @param facing Camera.CameraInfo.CAMERA_FACING_BACK (0) or CAMERA_FACING_FRONT (1)
     * @return the index of the first camera facing that way, 0 when there is none
     */
    public static int getCameraIndex(int facing) {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }
}
