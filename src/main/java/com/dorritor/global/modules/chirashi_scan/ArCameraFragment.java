/*
 * Runs an AR camera screen with the metaio SDK that recognises printed markers and, once a marker
 * has been tracked long enough, opens the link saved for it. onCreate loads marker data stored as
 * JSON in shared preferences and creates the SDK. onStart starts the camera and stacks the surface
 * view, a white cover, the bottom menu and a loading overlay in rootLayout. The surface callbacks
 * then set up the renderer and, on the render thread, load the tracking configuration and movie
 * geometry. Tracking events match the first tracked coordinate system ID to a marker item, play
 * the movie and start counting; checkMarker in onDrawFrame calls moveToDetail when counting
 * reports that MOVIE_TIME has passed.
 */
package com.dorritor.global.modules.chirashi_scan;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.metaio.sdk.MetaioDebug;
import com.metaio.sdk.MetaioSurfaceView;
import com.metaio.sdk.SensorsComponentAndroid;
import com.metaio.sdk.jni.ERENDER_SYSTEM;
import com.metaio.sdk.jni.ESCREEN_ROTATION;
import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IMetaioSDKAndroid;
import com.metaio.sdk.jni.IMetaioSDKCallback;
import com.metaio.sdk.jni.MetaioSDK;
import com.metaio.sdk.jni.TrackingValues;
import com.metaio.sdk.jni.TrackingValuesVector;
import com.metaio.sdk.jni.Vector2di;
import com.metaio.tools.Screen;
import com.metaio.tools.SystemInfo;
import com.metaio.tools.io.AssetsManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.dorritor.global.common.dialog.alert_dialog.UQAlertDialogFragment;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ModelStore;
import com.dorritor.global.models.gen.ARMarkerInfo;
import com.dorritor.global.models.gen.ARMarkerInfoItem;
import com.dorritor.global.models.gen.LinkData;
import com.dorritor.global.modules.chirashi_scan.popup_dialog.ARPopupDialogModel;
import com.dorritor.global.story.StoryManager;

/**
 * Implements MetaioSurfaceView.Callback, so the surface view created in onStart calls
 * onSurfaceCreated, onSurfaceChanged, onDrawFrame and onSurfaceDestroyed on this fragment.
 */
public class ArCameraFragment extends UQFragment implements MetaioSurfaceView.Callback {

    public static final String TAG = "ArCamera";

    /**
     * Evaluated once when the class loads; onCreate checks it and throws when it is false, which
     * routes to the error dialog.
     */
    private static boolean nativeLibsLoaded = IMetaioSDKAndroid.loadNativeLibs();

    /**
     * Applied to the movie geometry both when loadContents creates it and each time a tracking
     * event restarts the movie.
     */
    private final static float MOVIE_SCALE = 20;
    /**
     * canPlayMovie compares SDK_INT against this; below it the movie is skipped and a matched
     * marker navigates at once.
     */
    private final static int MOVIE_MIN_API_VERSION = Build.VERSION_CODES.HONEYCOMB;
    
    /**
     * Surface views
     */
    protected MetaioSurfaceView mSurfaceView;
    /**
     * Added in onStart above the surface view, then faded and removed in onSurfaceChanged.
     */
    private View white;

    protected TextView bottomButton_;
    
    /**
     * Platform specific component handling sensors
     */
    protected SensorsComponentAndroid mSensors;
    
    /**
     * Interface to native SDK
     */
    protected IMetaioSDKAndroid metaioSDK;
    
    /**
     * Flags
     */
    protected boolean mRendererInitialized;
    
    /**
     * Camera image size
     */
    protected Vector2di mCameraResolution;
    
    /**
     * 自動フォーカスの実験
     */
    private long AUTOFOCUS_TIMER_INTERVAL = 3 * 1000;
    /**
     * Delay in ms before loadingRunner removes the loading overlay; scheduleLoadingRemoval posts
     * it.
     */
    private long LOADING_DELAY_TIME = 6 * 1000;

    /**
     * Time in ms a marker must stay counted before checkMarker navigates, passed to
     * counting.isTimegoes.
     */
    private int MOVIE_TIME = 2 * 1000;

    /**
     * Created on the render thread in loadContents; while it is null, onTrackingEvent ignores
     * every marker.
     */
    private IGeometry mMovieGeometry;

    private FrameLayout rootLayout;
    private View view;
    private View loading;

    private ArCameraModel model = ModelManager.getInstance().get(ModelKey.ArCamera);

    /**
     * Decides whether the bottom button is shown and supplies the first LinkData for its text and
     * its click target.
     */
    private ArCameraApiModel arApiModel_ = ModelStore.get(ModelKey.ArCameraApi);
    
    private ArCameraScanBottomMenu menuArea_;
    
    /**
     * Kept so onTrackingEvent can set the texture again after a lost marker has removed it.
     */
    private String moviePath;

    // globals
    private ARMarkerInfo armInfo;
    /**
     * Captured in onCreate; tracking and render-thread code use it for runOnUiThread.
     */
    private Activity activity;
    /**
     * Replaced on each tracked event, even with null when the marker ID is unknown.
     */
    private ARMarkerInfoItem currentItem;
    private Counting counting = new Counting();
    
    /**
     * Set only to a matched non-null item, so moveToDetail still has the last matched marker after
     * currentItem turns null.
     */
    private ARMarkerInfoItem sendItem;

    private ARPopupDialogModel arPopupDialogModel = ModelStore.get(ModelKey.AR_CAMERA_POPUP);


    /**
     * インスタンス生成
     */
    public static ArCameraFragment newInstance(final FragmentFactory factory) {
        
        // The popup model's last popup is cleared before the fragment exists; onResume later calls
        // restartLastPopup on this same model.
        ARPopupDialogModel mdl = ModelStore.get(ModelKey.AR_CAMERA_POPUP);
        mdl.clearLastPopup();

        final Bundle args = new Bundle();
        return factory.createFragment(ArCameraFragment.class, args);
    }


    private void setARMarkerInfo(SharedPreferences pref) {
        // With no stored string, getString returns null and armInfo keeps its value, null on a
        // fresh fragment, so every marker lookup then returns null.
        String strJson = pref.getString(activity.getString(R.string.ar_camera_shared_preferences_key), null);
        if (strJson != null) {
            Gson gson = new Gson();
            armInfo = gson.fromJson(strJson, ARMarkerInfo.class);
        }
    }
    
    /**
     * Linear scan in array order, so with duplicate IDs the first item wins; for markers with IDs
     * 3 and 5 and markerId 5 the second item is returned. A markerId of 0, missing info or a null
     * array returns null.
     */
    private ARMarkerInfoItem findARMarkerInfoItem(int markerId) {
        if (markerId != 0 && armInfo != null) {
            ARMarkerInfoItem[] array = armInfo.getMarkers();
            if (array != null) {
                for (ARMarkerInfoItem item : array) {
                    if (markerId == item.getMarkerId()) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    
    @Override
    public View onCustomCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ar_camera, container, false);
        // FrameLayout draws children in the order they are added, so views that onStart adds later
        // are drawn over earlier ones.
        rootLayout = (FrameLayout) view.findViewById(R.id.ar_camera_layout);
        
        // メニュー構成
        View menuArea = rootLayout.findViewById(R.id.ar_camera_scan_menu_bar);
        // The instanceof test also rejects null, so menuArea_ stays null when the layout lacks the
        // bar or holds another view type, and onStart then skips menu setup.
        if (menuArea != null && menuArea instanceof ArCameraScanBottomMenu) {
            menuArea_ = (ArCameraScanBottomMenu)menuArea;
        }
        return view;
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MetaioDebug.log("ArCameraFragment.onCreate()");

        // Reset before the try so that, if creation fails, metaioSDK stays null and the lifecycle
        // methods guarded by null checks skip every SDK call.
        this.metaioSDK = null;
        this.mSurfaceView = null;
        this.mRendererInitialized = false;

        activity = getActivity();
        
        try {
            // metaio SDK
            mCallbackHandler = new MetaioSDKCallbackHandler();
            
            // Thrown inside the try so the catch logs it and shows the error dialog like any other
            // creation failure.
            if (!nativeLibsLoaded) {
                throw new Exception("Unsupported platform, failed to load the native libs");
            }
            
            SharedPreferences pref = activity.getSharedPreferences(activity.getResources().getString(
                    R.string.ar_camera_shared_preferences_aname), Context.MODE_PRIVATE);
            
            // 保存済みのマーカー情報を取得
            setARMarkerInfo(pref);

            this.mSensors = new SensorsComponentAndroid(activity.getApplicationContext());
            
            // create metaio SDK instance
            metaioSDK = MetaioSDK.CreateMetaioSDKAndroid(activity,
                    this.getResources().getString(R.string.metaioSDKSignature));
            // The SDK reads device sensors through this component; onDestroy releases and deletes
            // it after the SDK itself.
            metaioSDK.registerSensorsComponent(mSensors);
        } catch (Throwable e) {
            MetaioDebug.log(Log.ERROR,
                    "ArCameraFragment.onCreate: failed to create or intialize metaio SDK: "
                            + e.getMessage());

            this.createErrorDialog();
        }
        
    }

    
    @Override
    public void onStart() {
        super.onStart();
        
        if (this.metaioSDK != null) {
            MetaioDebug.log("ArCameraFragment.onStart()");
            
            try {
                // Cleared first so that, if startCamera throws, onResume and onPause skip the view
                // instead of using one from an earlier start.
                mSurfaceView = null;

                // The camera starts before the surface view exists; onStop stops it, so each start
                // pairs with one stop.
                this.startCamera();

                // create metaio surface view that renders camera image
                mSurfaceView = new MetaioSurfaceView(activity);
                
                // register callback to be notified when our surface is created
                // etc.
                mSurfaceView.registerCallback(this);

                mSurfaceView.setKeepScreenOn(true);

                // AR-Viewに表示したいビューを定義
                MetaioDebug.log("ArCameraFragment.onStart: addContentView(mMetaioSurfaceView)");

                // Added after the layout's own children, so the camera image is drawn above them.
                rootLayout.addView(mSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                mSurfaceView.setZOrderMediaOverlay(true);

                // camera set is ok, then do fade.
                white = new View(activity);
                // This white cover hides the surface until onSurfaceChanged
                // fades it out and removes it.
                white.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                white.setBackgroundColor(Color.WHITE);
                this.rootLayout.addView(white);

                if (this.menuArea_ != null)
                {
                    // API実行完了なしの場合はボタンを表示しない
                    if (arApiModel_.hasLinkdata()) {
                        
                        // 横幅いっぱいとする
                        ViewGroup.LayoutParams rlp = menuArea_.getLayoutParams();
                        // The bar's width and height are copied into new FrameLayout params, since
                        // gravity can only be set on that params type.
                        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(rlp.width, rlp.height);
                        flp.gravity = Gravity.BOTTOM;
                        menuArea_.setLayoutParams(flp);

                        // bottomButton
                        bottomButton_ = (TextView)menuArea_.findViewById(R.id.ar_scan_menu_button);
                        // Only the first LinkData entry is used; the click listener reads the same
                        // entry again at click time.
                        LinkData linkData = arApiModel_.getResult().getLinkData()[0];
                        bottomButton_.setText(linkData.getSubmenuName());
                        bottomButton_.setOnClickListener(onClickListener_);
                        
                        // Moves the bar above the surface view and the white cover, which were
                        // added after it.
                        menuArea_.bringToFront();
                        
                    } else {
                        menuArea_.setVisibility(View.GONE);
                    }
                }

                // loading
                // An overlay from an earlier start, whose removal is cancelled below, goes first.
                if (loading != null) {
                    rootLayout.removeView(loading);
                }
                FrameLayout loadingFrame = new FrameLayout(this.getActivity());
                // View.inflate with a non-null root attaches the layout to loadingFrame and
                // returns that frame, so loading refers to the wrapper.
                loading = View.inflate(mSurfaceView.getContext(), R.layout.ar_camera_loading, loadingFrame);
                rootLayout.addView(loading);
                // This schedules the loading view's removal LOADING_DELAY_TIME
                // (6000 ms) from now. Any removal that is still pending is cancelled first.
                scheduleLoadingRemoval();

            } catch (Exception e) {
                MetaioDebug.log(Log.ERROR, "Error creating views: " + e.getMessage());
                MetaioDebug.printStackTrace(Log.ERROR, e);
            }
        }
    }

    
    @Override
    public void onResume() {
        super.onResume();
        MetaioDebug.log("ArCameraFragment.onResume()");

        // to resume playback of movie texture
        if (this.mSurfaceView != null) {
            this.mSurfaceView.onResume();
        }
        if (this.metaioSDK != null) {
            this.metaioSDK.resume();
        }

        // Called on every resume, including the first, after the SDK and surface are resumed.
        this.arPopupDialogModel.restartLastPopup();
        
        // set title
        this.getParentNavigationFragment().setNavigationTitle(
                getString(R.string.ar_camera_window_title));
        this.getParentNavigationFragment().setNavigationBarHidden(false, false);

    }

    
    @Override
    public void onPause() {
        super.onPause();

        MetaioDebug.log("ArCameraFragment.onPause()");

        if (this.mSurfaceView != null) {
            this.mSurfaceView.onPause();
        }

        if (this.metaioSDK != null) {
            // The surface view is paused before the SDK; onResume resumes them in the same order.
            this.metaioSDK.pause();
        }

    }

    
    @Override
    public void onStop() {
        super.onStop();

        MetaioDebug.log("ArCameraFragment.onStop()");

        if (this.metaioSDK != null) {
            // Stops the camera started in onStart; the next onStart starts it again.
            this.metaioSDK.stopCamera();
        }
        // onSurfaceCreated starts the autofocus timer again for the surface of the next onStart.
        handler.removeCallbacks(autofocusRunner);

        // remove view
        if (this.mSurfaceView != null) {
            rootLayout.removeView(this.view);
            // Removing the surface view lets the next onStart add a newly created one in its
            // place.
            rootLayout.removeView(this.mSurfaceView);
        }

        // important cleaning.
        System.runFinalization();
        // Both calls only request finalization and collection; the runtime may act on them later
        // or not at all.
        System.gc();

    }

    
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            this.mRendererInitialized = false;
        } catch (Exception e) {
            MetaioDebug.printStackTrace(Log.ERROR, e);
        }
        MetaioDebug.log("ArCameraFragment.onDestroy");
        

        if (this.metaioSDK != null) {
            // delete frees the native SDK; nulling it makes later guarded calls such as onPause
            // skip it.
            this.metaioSDK.delete();
            this.metaioSDK = null;
        }

        MetaioDebug.log("ArCameraFragment.onDestroy releasing sensors");
        if (this.mSensors != null) {
            // The callback is detached before release and delete so the component is no longer
            // linked to any callback while it is torn down.
            this.mSensors.registerCallback(null);
            this.mSensors.release();
            this.mSensors.delete();
            this.mSensors = null;
        }
        // important cleaning.
        System.runFinalization();
        System.gc();

    }

    
    @Override
    public void onDrawFrame() {
        // Rendering waits for onSurfaceCreated to set up the renderer, while checkMarker runs on
        // every frame regardless.
        if (this.mRendererInitialized) {
            this.metaioSDK.render();
        }
        
        this.checkMarker();
    }
    
    
    private final Handler handler = new Handler();

    /**
     * Reads the first LinkData at click time and opens its link schema in a pushed window titled
     * with its web view title.
     */
    View.OnClickListener onClickListener_ = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LinkData linkData = arApiModel_.getResult().getLinkData()[0];
            StoryManager.getInstance().openPushWindow(linkData.getWebViewTitle(), linkData.getLinkSchema());
        }
    };

    /**
     * Runs on the render thread once per frame. When counting is active and MOVIE_TIME has passed,
     * it resets counting first so navigation is posted once per count, then runs moveToDetail on
     * the UI thread. Only devices that can play the movie use this path; older ones navigate from
     * onTrackingEvent.
     */
    private void checkMarker()
    {
        if (canPlayMovie()) {
            if (counting.isCounting() && counting.isTimegoes(MOVIE_TIME)) {
                counting.reset();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        moveToDetail();
                    }

                });
            }

            if (metaioSDK != null)
            {
                TrackingValuesVector poses = metaioSDK.getTrackingValues();
                if (poses != null && poses.size() != 0) {
                }
            }
        }

    }
    
    
    private enum CameraStatus {
        UNINITIALIZED, PREVIEW_RUNNING
    };

    /**
     * Set to PREVIEW_RUNNING in onSurfaceCreated; autoFocus and performAutofocus check it before
     * touching the camera.
     */
    private CameraStatus cameraStatus = CameraStatus.UNINITIALIZED;


    @Override
    public void onSurfaceCreated() {
        MetaioDebug.log("ArCameraFragment.onSurfaceCreated: GL thread: "
                + Thread.currentThread().getId());

        try {
            // The first surface sets up the renderer at the view's size and current rotation; a
            // later surface, after the view was recreated, only reloads textures into the existing
            // renderer.
            if (!mRendererInitialized) {
                this.metaioSDK.initializeRenderer(this.mSurfaceView.getWidth(),
                        this.mSurfaceView.getHeight(), Screen.getRotation(this.activity),
                        ERENDER_SYSTEM.ERENDER_SYSTEM_OPENGL_ES_2_0);
                mRendererInitialized = true;
            } else {
                MetaioDebug.log("ArCameraFragment.onSurfaceCreated: Reloading textures...");
                this.metaioSDK.reloadTextures();
            }

            MetaioDebug.log("ArCameraFragment.onSurfaceCreated: Registering audio renderer...");
            // The new surface's audio renderer is registered each time; onSurfaceDestroyed clears
            // it.
            this.metaioSDK.registerAudioCallback(this.mSurfaceView.getAudioRenderer());
            
            this.metaioSDK.registerCallback(mCallbackHandler);
            MetaioDebug.log("ARViewActivity.onSurfaceCreated");

        } catch (Exception e) {
            MetaioDebug.log(Log.ERROR, "ArCameraFragment.onSurfaceCreated: " + e.getMessage());
        }
        
        // Set after the catch, so it is set even when renderer setup failed.
        this.cameraStatus = CameraStatus.PREVIEW_RUNNING;
        
        // Starts the repeating autofocus; onStop removes the pending run and the next surface
        // creation starts it again.
        startAutoFocusTimer();

        // queueEvent runs loadContents on the surface's rendering thread after this callback
        // returns, after renderer setup.
        this.mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                loadContents();
            }
        });
    }

    /**
     * Compose assets and load them
     */
    private void loadContents() {
        try {
            
            /*
             * Extract all assets and overwrite existing files
             */
            AssetsManager.extractAllAssets(this.getActivity(), true);

            String fileName = activity
                    .getString(R.string.ar_camera_track_file_name);
            String trackingConfigFile = activity.getFileStreamPath(
                    fileName).getPath();

            // The result is only logged; a failed configuration does not stop the movie geometry
            // from loading.
            boolean result = metaioSDK
                    .setTrackingConfiguration(trackingConfigFile);

            MetaioDebug.log("Tracking data loaded: " + result);
            
            // getAssetPath can return null, which the check below handles by leaving
            // mMovieGeometry null.
            moviePath = AssetsManager
                    .getAssetPath(this.activity.getString(R.string.ar_camera_movie_path));

            // If the movie asset or its geometry is missing, mMovieGeometry stays null.
            // onTrackingEvent then ignores every marker, including the navigation path.
            if (moviePath != null) {
                mMovieGeometry = metaioSDK.createGeometryFromMovie(moviePath, true);
                if (mMovieGeometry != null) {
                    mMovieGeometry.setMovieTexture(moviePath, true);
                    mMovieGeometry.setScale(MOVIE_SCALE);
                    MetaioDebug.log("Loaded geometry " + mMovieGeometry);
                } else {
                    MetaioDebug.log(Log.ERROR, "Error loading geometry: " + mMovieGeometry);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    
    @Override
    public void onSurfaceChanged(int width, int height) {
        MetaioDebug.log("ArCameraFragment.onSurfaceChanged: " + width + ", " + height);
        

        // Resizes on the calling thread, then hands the fade to the UI thread because the white
        // view belongs to it.
        this.metaioSDK.resizeRenderer(width, height);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // fade out
                final ObjectAnimator anim = ObjectAnimator.ofFloat(white, "alpha", 1.0f, 0.0f);
                anim.setStartDelay(500);
                anim.setDuration(300);
                anim.start();

                // The listener is attached after start, which works because the 500 ms start delay
                // keeps the animation from ending before this line runs.
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        rootLayout.removeView(white);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
            }
        });

    }
    
    @Override
    public void onSurfaceDestroyed() {
        MetaioDebug.log("ArCameraFragment.onSurfaceDestroyed(){");
        // With the field null, onResume, onPause and onStop skip the surface view until onStart
        // creates a new one.
        this.mSurfaceView = null;
        this.metaioSDK.registerAudioCallback(null);
    }
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // The SDK is told the new screen rotation so rendering follows the device orientation.
        ESCREEN_ROTATION rotation = Screen.getRotation(activity);
        
        metaioSDK.setScreenRotation(rotation);
        MetaioDebug.log("onConfigurationChanged: " + rotation);
        
    }

    
    /**
     * Receives SDK events; onCreate creates it and onSurfaceCreated registers it with the SDK.
     */
    private final class MetaioSDKCallbackHandler extends IMetaioSDKCallback {
        
        MetaioSDKCallbackHandler() {
        }
        
        @Override
        public void onSDKReady() {
            if (ArCameraFragment.this.activity != null) {
                ArCameraFragment.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }

        @Override
        public void onTrackingEvent(TrackingValuesVector trackingValues) {
            super.onTrackingEvent(trackingValues);

            // Only the first tracking value is examined. When it is missing or not tracking,
            // counting resets and the movie is hidden and its texture removed, which is why a
            // later match sets the texture again.
            if (!trackingValues.isEmpty() && trackingValues.get(0).isTrackingState()) {
                if (mMovieGeometry != null) {
                    TrackingValues track = trackingValues.get(0);
                    // This coordinate system ID is matched against the saved marker IDs; an ID of
                    // 0 never matches.
                    int markerId = track.getCoordinateSystemID();

                    ARMarkerInfoItem tmpItem = findARMarkerInfoItem(markerId);
                    currentItem = tmpItem;

                    if (currentItem != null) {
                        // store holder. Do not switch.
                        sendItem = tmpItem;

                        // Attaches the movie to the coordinate system of the detected marker so it
                        // is drawn on that marker.
                        mMovieGeometry.setCoordinateSystemID(track.getCoordinateSystemID());
                        // Called on each matching tracking event, not only the first.
                        counting.start();

                        if (canPlayMovie()) {
                            mMovieGeometry.setMovieTexture(moviePath, true);
                            mMovieGeometry.setScale(MOVIE_SCALE);
                            mMovieGeometry.setVisible(true);
                            mMovieGeometry.startMovieTexture(true);
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    moveToDetail();
                                }
                            });
                        }
                    }
                }
            } else {
                counting.reset();
                if (mMovieGeometry != null) {
                    mMovieGeometry.setVisible(false);
                    mMovieGeometry.removeMovieTexture();
                }
            }
            
        }
    }
    
    /**
     * Created in onCreate before the native library check and registered with the SDK in
     * onSurfaceCreated.
     */
    private MetaioSDKCallbackHandler mCallbackHandler;


    @Override
    public void onLowMemory() {
        MetaioDebug.log(Log.ERROR, "Low memory");
        MetaioDebug.logMemory(activity.getApplicationContext());
    }

    
    /**
     * Returns false for a null context; otherwise asks the package manager for the camera
     * autofocus feature.
     */
    public boolean hasFeatureAutoFocus(final Context context) {
        boolean hasAutoFocus = false;
        if (context != null) {
            hasAutoFocus = context.getApplicationContext().getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
        }
        return hasAutoFocus;
    }

    
    public void autoFocus(final Camera.AutoFocusCallback autoFocusCallback) {
        // Requires both the autofocus feature and a running preview; getCamera may return null,
        // which is skipped.
        if (hasFeatureAutoFocus(this.getActivity()) && this.cameraStatus == CameraStatus.PREVIEW_RUNNING) {
            final Camera camera = IMetaioSDKAndroid.getCamera(this.getActivity());
            if (camera != null) {
                // Any focus still in progress is cancelled before a new one starts.
                camera.cancelAutoFocus();
                camera.autoFocus(autoFocusCallback);
            }
        }
    }

    
    private void startAutoFocusTimer() {
        // Removing first keeps at most one pending autofocus run on the handler.
        handler.removeCallbacks(this.autofocusRunner);
        handler.postDelayed(autofocusRunner, AUTOFOCUS_TIMER_INTERVAL);
    }
    
    private void scheduleLoadingRemoval() {
        // Removing first means a second onStart replaces the pending removal instead of adding
        // another.
        handler.removeCallbacks(loadingRunner);
        handler.postDelayed(loadingRunner, LOADING_DELAY_TIME);
    }

    
    /**
     * Reschedules itself on every run, whether or not it focused, so focus repeats every 3000 ms
     * until onStop removes the pending run.
     */
    private void performAutofocus() {
        if (cameraStatus == CameraStatus.PREVIEW_RUNNING) {
            autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean sucess, Camera camera) {
                    // This call back is only called after autoFocus method
                    // is called
                }
            });
        }
        startAutoFocusTimer();
    }
    
    
    private final Runnable autofocusRunner = new Runnable() {
        @Override
        public void run() {
            performAutofocus();
        }
    };
    
    private final Runnable loadingRunner = new Runnable() {
        @Override
        public void run() {
            // Both checks keep a run after teardown or before any overlay existed from failing.
            if (rootLayout != null) {
                if (loading != null) {
                    rootLayout.removeView(loading);
                }
            }
        }
    };


    protected void startCamera() {

        // Asks SystemInfo for index 0 and requests a 640 by 480 image; the SDK returns the
        // resolution it uses.
        int cameraIndex = SystemInfo.getCameraIndex(0);

        if (this.metaioSDK != null) {
            this.mCameraResolution = this.metaioSDK.startCamera(cameraIndex, 640, 480);
        }
    }

    
    private void moveToDetail() {
        
        // Does nothing while a popup is visible. With exactly one schema it opens that link and
        // records the marker; with more it starts the popup; with none it does nothing. sendItem
        // is set only by onTrackingEvent to a matched non-null item.
        if (!arPopupDialogModel.isPopupVisibled()) {
            if (sendItem.getSchemas().length == 1) {
                
                String title = sendItem.getSchemas()[0].getTitle();
                String linkUrl = sendItem.getSchemas()[0].getLinkUrl();
                
                StoryManager.getInstance().openPushWindow(title, linkUrl);
                // regist
                model.addRegist(new ArCameraInfoItem(sendItem, System.currentTimeMillis() / 1000), 0);
                
            } else if (sendItem.getSchemas().length > 1) {
                arPopupDialogModel.doStart(sendItem);
            }
        }
    }

    /**
     * Acts only when the movie geometry exists: it stops and hides the movie, resets counting and
     * clears currentItem.
     */
    private void dismissMarkerTypeTarget() {
        if (mMovieGeometry != null) {
            mMovieGeometry.stopMovieTexture();
            mMovieGeometry.setVisible(false);

            counting.reset();
            currentItem = null;
        }
    }
    
    
    private boolean canPlayMovie()
    {
        // For example, API level 11 or above returns true, and 10 returns false.
        return Build.VERSION.SDK_INT >= MOVIE_MIN_API_VERSION;
    }
    
    
    /**
     * エラーダイアログを表示し、CPUが合致してない場合などで表示する
     */
    public void createErrorDialog()
    {
        // Both buttons dismiss the dialog and pop this screen from the parent navigation, but only
        // when the fragment is resumed.
        final UQAlertDialogFragment f =  UQAlertDialogFragment.newInstance(
                FragmentFactory.getInstance(), null,
                getActivity().getString(R.string.ar_camera_dialog_for_cpu));
        f.setPositiveButtonClickListener(getActivity().getString(android.R.string.ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        f.dismiss();
                        if (isResumed()) {
                            getParentNavigationFragment().popFragmentView();
                        }
                    }
                });
        f.setNegativeButtonClickListener(getActivity().getString(android.R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        f.dismiss();
                        if (isResumed()) {
                            getParentNavigationFragment().popFragmentView();
                        }
                    }
                });

        StoryManager.getInstance().openDialogFragment(f);

    }
}
