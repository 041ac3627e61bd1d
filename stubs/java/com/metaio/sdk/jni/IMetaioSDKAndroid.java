// Stand-in for the Metaio AR SDK's com.metaio.sdk.jni.IMetaioSDKAndroid: the AR engine. It opens
// the camera (Robolectric's ShadowCamera here), loads the tracking configuration file the app
// downloaded and reports tracking events to the registered callback from render(), when a marker
// of that file is presented to it through MetaioSDK.simulateTracking.
//
// Tracking configuration format of this stand-in (a text file): one marker per line,
// "cos <coordinate system id> <reference name>"; blank lines and lines starting with '#' are skipped.
package com.metaio.sdk.jni;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;

import com.metaio.sdk.SensorsComponentAndroid;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class IMetaioSDKAndroid {

    private static final String TAG = "MetaioStandIn";

    private static Camera camera_;

    private final Set<Integer> coordinateSystems_ = new LinkedHashSet<Integer>();

    private final List<TrackingValuesVector> pendingEvents_ = new ArrayList<TrackingValuesVector>();

    private IMetaioSDKCallback callback_;

    private boolean rendererInitialized_;

    private boolean sdkReadySent_;

    private boolean paused_;

    private boolean deleted_;

    /** Coordinate system tracked at the moment, 0 when none. */
    private int trackedCos_;

    IMetaioSDKAndroid() {
    }

    /** There is no native library to load: the stand-in runs on any host. */
    public static boolean loadNativeLibs() {
        return true;
    }

    /** The camera opened by startCamera, null when none is open. */
    public static Camera getCamera(Activity activity) {
        // The activity is ignored; the camera is a static field that every engine shares.
        return camera_;
    }

    /**
     * The sensors are ignored, so tracking comes only from simulateTracking.
     */
    public void registerSensorsComponent(SensorsComponentAndroid sensors) {
    }

    public void resume() {
        paused_ = false;
    }

    public void pause() {
        paused_ = true;
    }

    public Vector2di startCamera(int index, int width, int height) {
        stopCamera();
        try {
            camera_ = Camera.open(index);
            camera_.startPreview();
        } catch (RuntimeException e) {
            Log.e(TAG, "camera " + index + " cannot be opened", e);
            camera_ = null;
            return new Vector2di(0, 0);
        }
        return new Vector2di(width, height);
    }

    public void stopCamera() {
        if (camera_ != null) {
            camera_.stopPreview();
            camera_.release();
            camera_ = null;
        }
    }

    public void delete() {
        deleted_ = true;
        callback_ = null;
        pendingEvents_.clear();
        MetaioSDK.forget(this);
    }

    /**
     * Renders one frame: delivers the tracking events presented since the last frame to the
     * registered callback, and onSDKReady on the first frame after initializeRenderer.
     */
    public void render() {
        if (deleted_ || paused_ || !rendererInitialized_) {
            return;
        }
        final IMetaioSDKCallback callback = callback_;
        if (callback == null) {
            return;
        }
        if (!sdkReadySent_) {
            sdkReadySent_ = true;
            callback.onSDKReady();
        }
        while (!pendingEvents_.isEmpty() && callback_ == callback) {
            callback.onTrackingEvent(pendingEvents_.remove(0));
        }
    }

    public TrackingValuesVector getTrackingValues() {
        final TrackingValuesVector v = new TrackingValuesVector();
        if (trackedCos_ != 0) {
            v.add(new TrackingValues(trackedCos_, true));
        }
        return v;
    }

    /**
     * All four arguments are ignored and true is always returned. No GL context is made, because
     * nothing is drawn here.
     */
    public boolean initializeRenderer(int width, int height, ESCREEN_ROTATION rotation, ERENDER_SYSTEM renderSystem) {
        rendererInitialized_ = true;
        return true;
    }

    /**
     * Empty here, as are the three methods after it: with nothing drawn, there are no textures,
     * size or rotation for them to change.
     */
    public void reloadTextures() {
    }

    public void resizeRenderer(int width, int height) {
    }

    public void setScreenRotation(ESCREEN_ROTATION rotation) {
    }

    public void registerAudioCallback(Object audioRenderer) {
    }

    public void registerCallback(IMetaioSDKCallback callback) {
        callback_ = callback;
    }

    /**
     * Loads the coordinate systems (markers) of the tracking configuration file at path.
     *
     * @return false when the file cannot be read or names no marker
     */
    public boolean setTrackingConfiguration(String path) {
        final Set<Integer> ids = new LinkedHashSet<Integer>();
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(new File(path)));
            String line;
            while ((line = in.readLine()) != null) {
                final String[] words = line.trim().split("\\s+");
                if (words.length >= 2 && words[0].equals("cos")) {
                    ids.add(Integer.valueOf(words[1]));
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "tracking configuration " + path + " cannot be read", e);
            return false;
        } catch (NumberFormatException e) {
            Log.e(TAG, "tracking configuration " + path + " is malformed", e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
        coordinateSystems_.clear();
        coordinateSystems_.addAll(ids);
        trackedCos_ = 0;
        return !ids.isEmpty();
    }

    /**
     * Creates the movie plane geometry for the movie file at path.
     *
     * @return null when there is no such file
     */
    public IGeometry createGeometryFromMovie(String path, boolean transparent) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return new IGeometry(path);
    }

    /**
     * A marker comes into (tracked true) or goes out of (false) the camera's view. A marker the
     * loaded configuration does not hold is not recognised.
     *
     * @return true when a tracking event will be reported on the next frame
     */
    boolean present(int cosId, boolean tracked) {
        if (deleted_) {
            return false;
        }
        if (tracked) {
            if (!coordinateSystems_.contains(cosId) || trackedCos_ == cosId) {
                return false;
            }
            final TrackingValuesVector v = new TrackingValuesVector();
            v.add(new TrackingValues(cosId, true));
            pendingEvents_.add(v);
            trackedCos_ = cosId;
        } else {
            if (trackedCos_ == 0 || trackedCos_ != cosId) {
                return false;
            }
            final TrackingValuesVector v = new TrackingValuesVector();
            v.add(new TrackingValues(cosId, false));
            pendingEvents_.add(v);
            trackedCos_ = 0;
        }
        return true;
    }
}
