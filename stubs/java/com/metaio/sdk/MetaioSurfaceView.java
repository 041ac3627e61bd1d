// Stand-in for the Metaio AR SDK's com.metaio.sdk.MetaioSurfaceView: the camera/AR surface. On
// attach it reports onSurfaceCreated and onSurfaceChanged, queued events run on the main thread
// (where the stand-in engine lives), and while attached and resumed it calls onDrawFrame about
// every 30 ms. On detach it reports onSurfaceDestroyed at once.
package com.metaio.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

public class MetaioSurfaceView extends SurfaceView {

    public interface Callback {
        void onSurfaceCreated();

        void onSurfaceChanged(int width, int height);

        void onSurfaceDestroyed();

        void onDrawFrame();
    }

    private static final long FRAME_INTERVAL_MS = 30;

    /**
     * Callbacks, frames and queued events all run on the main looper here, with no separate GL
     * render thread as the SDK's view has. Under Robolectric, none of them runs until that looper
     * is advanced.
     */
    private final Handler handler_ = new Handler(Looper.getMainLooper());

    private Callback callback_;

    private boolean attached_;

    private boolean surfaceCreated_;

    private boolean resumed_;

    private final Runnable createSurface_ = new Runnable() {
        @Override
        public void run() {
            if (!attached_ || callback_ == null) {
                return;
            }
            surfaceCreated_ = true;
            callback_.onSurfaceCreated();
            if (callback_ != null) {
                callback_.onSurfaceChanged(getWidth(), getHeight());
            }
            scheduleFrame();
        }
    };

    private final Runnable drawFrame_ = new Runnable() {
        @Override
        public void run() {
            if (!attached_ || !surfaceCreated_ || !resumed_ || callback_ == null) {
                return;
            }
            callback_.onDrawFrame();
            scheduleFrame();
        }
    };

    public MetaioSurfaceView(Context context) {
        super(context);
    }

    public void registerCallback(Callback callback) {
        callback_ = callback;
    }

    /** The audio renderer of movie textures; the stand-in plays no sound. */
    public Object getAudioRenderer() {
        return null;
    }

    public void queueEvent(Runnable event) {
        handler_.post(event);
    }

    public void onResume() {
        resumed_ = true;
        scheduleFrame();
    }

    public void onPause() {
        resumed_ = false;
        handler_.removeCallbacks(drawFrame_);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached_ = true;
        // After the first layout, so that the surface has its size.
        handler_.post(createSurface_);
    }

    @Override
    protected void onDetachedFromWindow() {
        attached_ = false;
        handler_.removeCallbacks(createSurface_);
        handler_.removeCallbacks(drawFrame_);
        if (surfaceCreated_) {
            surfaceCreated_ = false;
            if (callback_ != null) {
                callback_.onSurfaceDestroyed();
            }
        }
        super.onDetachedFromWindow();
    }

    private void scheduleFrame() {
        handler_.removeCallbacks(drawFrame_);
        if (attached_ && surfaceCreated_ && resumed_) {
            handler_.postDelayed(drawFrame_, FRAME_INTERVAL_MS);
        }
    }
}
