/*
 * Decodes image files and bitmaps into reduced, rotated or cropped copies. The path-based
 * getReducedBitmap first decodes only the bounds. It then picks an inSampleSize that keeps the
 * decoded area near a pixel budget, MEGA_PIXEL by default, decodes, and hands the result to the
 * Bitmap overload for exact scaling. Rotation goes through getRotatedBitmap. Out-of-memory errors
 * at each allocation are caught and turned into a null result, so callers must handle null.
 */
package com.dorritor.global.modules.chirashi_scan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

/**
 * ビットマップユーティリティ
 *
 */
public class BitmapUtil {
    private static final String TAG = BitmapUtil.class.getSimpleName();

    /**
     * Default pixel-area budget for decoding: 1024 × 1024 pixels.
     */
    private static final double MEGA_PIXEL = 1048576;
    
    private BitmapUtil() {
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
    
    public static Bitmap getRotatedBitmap(Bitmap bitmap, int orientation) {
        Bitmap ret = null;
        if (bitmap == null) {
            return ret;
        }
        
        Matrix mtr = new Matrix();
        mtr.postRotate(orientation);

        ret = getRotatedBitmap(bitmap, mtr);
        return ret;
    }

    /**
     * Returns null for a null or recycled source or when allocation fails; otherwise returns the
     * source transformed by the matrix with filtering on.
     */
    public static Bitmap getRotatedBitmap(Bitmap bitmap, Matrix mtr) {
        Bitmap ret = null;
        if (bitmap == null) {
            return ret;
        }
        
        if (bitmap.isRecycled()) {
            return ret;
        }
        
        try {
            ret = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), mtr, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static Bitmap getReducedBitmap(String path, int width, int height,
            int orientation, boolean isSquare) {
        int w = width;
        int h = height;
        // For a quarter turn, the target width and height are swapped before scaling, so the
        // bitmap has the requested size after rotation.
        if (orientation == 90 || orientation == 270) {
            w = height;
            h = width;
        }
        Bitmap bitmap = getReducedBitmap(path, w, h, isSquare, -1, MEGA_PIXEL);
        if (orientation != 0) {
            bitmap = getRotatedBitmap(bitmap, orientation);
        }
        return bitmap;
    }

    public static Bitmap getReducedBitmap(String path, int width, int height,
            boolean isSquare) {
        return getReducedBitmap(path, width, height, isSquare, -1, MEGA_PIXEL);
    }

    public static Bitmap getReducedBitmap(String path, int width, int height,
            boolean isSquare, double maxSize) {
        return getReducedBitmap(path, width, height, isSquare, -1, maxSize);
    }
    
    private static BitmapFactory.Options getSizeOnlyBitmapOptions() {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        return opt;
    }

    private static void setBitmapOptions(BitmapFactory.Options opt, int sampleSize, double maxSize) {
        if (sampleSize == -1) {
            // Example: a 4000 × 3000 image has area 12,000,000. Divided by 1,048,576 that is about
            // 11.44, whose root 3.38 plus 1 truncates to 4, so the decode yields about 1000 × 750.
            if (opt.outWidth * opt.outHeight > maxSize) {
                double outArea = opt.outWidth * opt.outHeight;
                double doubleSize = outArea / maxSize;
                sampleSize = (int) (Math.sqrt(doubleSize) + 1);
            } else {
                sampleSize = 1;
            }
        }
        
        Log.i(TAG, "sampleSize:" + String.valueOf(sampleSize)
                + " w:" + opt.outWidth + " h:" + opt.outHeight);

        opt.inSampleSize = sampleSize;
        // The same options object is reused for the real decode, so bounds-only mode must be
        // switched off here.
        opt.inJustDecodeBounds = false;
        opt.inPurgeable = true;
    }
    
    private static Bitmap getReducedBitmap(String path, int width, int height,
            boolean isSquare, int sampleSize, double maxSize) {
        BitmapFactory.Options opt = getSizeOnlyBitmapOptions();
        // With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(path, opt);
        setBitmapOptions(opt, sampleSize, maxSize);
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeFile(path, opt);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // A null from a failed decode passes through and comes back as null.
        return getReducedBitmap(bmp, width, height, isSquare);
    }    

    public static Bitmap getReducedBitmap(Bitmap bmp, int width, int height,
            boolean isSquare) {
        Bitmap ret = null;
        if (bmp == null) {
            return ret;
        }

        float scale = 1.0f;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        if (isSquare) {
            Bitmap b;
            // Fill mode: the larger ratio makes the scaled image cover the target in both
            // directions, and the overflow is cropped around the centre. Example: 800 × 600 into
            // 200 × 200 gives scale 1/3, about 267 × 200, and offsetW -33.
            scale = Math.max((float) width / (float) w, (float) height / (float) h);
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            b = null;
            try {
                b = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (b == null) {
                return ret;
            }

            int he = b.getHeight();
            int wi = b.getWidth();
            int offsetW = 0;
            int offsetH = 0;
            // Only the longer side is offset; when the scaled image is exactly square, nothing is
            // shifted.
            if (he > wi) {
                offsetH = -((he - height) / 2);
            } else if (he < wi) {
                offsetW = -((wi - width) / 2);
            }

            ret = null;
            try {
                ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (ret == null) {
                // The intermediate scaled copy is recycled on every exit from this branch; the
                // input bitmap is left to the caller.
                b.recycle();
                return ret;
            }
            Paint p = new Paint();
            p.setDither(true);
            p.setAntiAlias(true);
            Canvas canvas = new Canvas(ret);
            canvas.drawBitmap(b, offsetW, offsetH, p);
            b.recycle();
        } else {
            // Fit mode: the smaller ratio keeps the whole image inside the target, so one side may
            // come out smaller than requested.
            scale = Math.min((float) width / (float) w, (float) height / (float) h);
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            ret = null;
            try {
                ret = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            // The input is recycled only when a real scale was applied; at scale 1 it is left
            // alone.
            if (scale != 1.0f) {
                bmp.recycle();
            }
        }

        return ret;
    }
}
