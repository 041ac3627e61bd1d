/*
 * Contract for decoding a barcode from a camera frame within a rectangle, returning text.
 */
package com.dorritor.global.modules.barcode.scan;

import android.graphics.Rect;
import android.hardware.Camera;

public interface ImageDetector {
    public String scanBarcode(byte[] data, Camera camera, Rect rect);
}
