/*
 * Splash screen that checks the device and network before the AR camera starts. onStart first
 * requires that camera index 0 is not front-facing; otherwise it shows an error dialog whose OK
 * leaves the screen. If the camera passes, executeInitialize checks connectivity, hands the
 * application context and this fragment to the shared ArCameraApiModel, starts its request and
 * begins downloading popup images. A connectivity failure or exception opens a dialog whose OK
 * reruns executeInitialize and whose Cancel pops the fragment, so every retry goes through the
 * same path.
 */
package com.dorritor.global.modules.chirashi_scan;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.common.dialog.alert_dialog.UQAlertDialogFragment;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ModelStore;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.modules.chirashi_scan.popup_dialog.ARPopupDialogModel;
import com.dorritor.global.story.StoryManager;

/**
 * ARカメラスプラッシュクラス
 */
public class ArCameraSplashFragment extends UQFragment {
    private final String TAG = "ArCameraSplashFragment";
    private ArCameraApiModel  model_ ;
    
    /**
     * フラグメントをインスタンス化します。
     */
    public static ArCameraSplashFragment newInstance(FragmentFactory factory) {
        // The arguments bundle stays empty; the fragment takes no state from its caller.
        final Bundle args = new Bundle();

        return factory.createFragment(
                ArCameraSplashFragment.class, args);
    }
    
    
    public ArCameraSplashFragment() {
        // The model is looked up at construction, so ArCameraApi must already be registered
        // (ArCameraModule.onLoadModule does this) before this fragment is created.
        model_   = ModelManager.getInstance().get( ModelKey.ArCameraApi );    
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ar_camera_splash, container, false);
    }

    @Override
    public void onStart(){
        super.onStart();
        // This runs on every start, so returning to the fragment repeats the camera check, the
        // request and the image preloading.
        if ( isCamera()) {
            executeInitialize();
        } else {
            // no camera? yeah, we can't use this module
            createErrorDialogForNoCamera();
        }
    }

    private void executeInitialize() {
        try {
            if (!isConnected()) {
                createNetWorkErrorDialog();
                return;
            }

            // API モデルにコンテキストを渡してリクエストを開始する
            Activity act = getActivity();
            // The model gets the application context, not the activity. If the fragment is
            // detached, getActivity() is null and the catch below shows no dialog.
            model_.setContext(act.getApplicationContext(), this);
            // The request starts only after the context is set, and never when the connectivity
            // check above has already returned.
            model_.startRequest();

            // 同時にポップアップ表示で使う画像をダウンロードさせておく
            downloadPic();

        } catch (Exception e) {
            // Any exception from the steps above ends here and offers a retry, unless the fragment
            // is detached.
            Log.e( TAG, e.getMessage(), e );
            createErrorDialog();
        }
    }

    /**
     * Preloads popup images for each marker type in MARKER_TYPE_WITH_PIC. Types with no descriptor
     * are skipped. A download starts only when the descriptor has no drawable yet, so repeated
     * starts do not fetch images already loaded.
     */
    private void downloadPic(){

        final ARPopupDialogModel popupDialogModel = ModelStore.get( ModelKey.AR_CAMERA_POPUP );

        for( ARMarkerInfoUtil.markerType marker : ARMarkerInfoUtil.MARKER_TYPE_WITH_PIC ){
            Log.d(TAG , "[check pic for download] id:"+marker.getId());
            ImageManager.ImageDescriptor imageDesc = popupDialogModel.getPicImageByMarkerType( marker );
            if( imageDesc != null){
                if( imageDesc.getDrawable() == null ){
                    imageDesc.startDownload();
                }
            }
        }
    }

    // OK / キャンセルのボタン : エラー通知
    public void createErrorDialog() {
        // A detached fragment (the user has left it) has no screen to retry on.
        if (getActivity() == null) {
            return;
        }
        final UQAlertDialogFragment dialog = UQAlertDialogFragment.newInstance(FragmentFactory.getInstance(),
                null, getActivity().getString(R.string.ar_camera_dialog_for_error));

        dialog.setPositiveButtonClickListener(getActivity().getString(android.R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // OK closes the dialog and runs the whole initialisation again, including the
                // connectivity check.
                executeInitialize(); // 再トライ
            }
        });
        dialog.setNegativeButtonClickListener(getActivity().getString(android.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancel pops the fragment only while it is resumed, so a tap arriving while it is
                // paused or stopped pops nothing.
                if (ArCameraSplashFragment.this.isResumed()) {
                    getParentNavigationFragment().popFragmentView(); // 終了
                }

            }
        });
        StoryManager.getInstance().openDialogFragment(dialog);
    }

    // OK / キャンセルのボタン : ネットワークにつながっていない
    public void createNetWorkErrorDialog() {
        final UQAlertDialogFragment dialog = UQAlertDialogFragment.newInstance(FragmentFactory.getInstance(),
                null, getActivity().getString(R.string.ar_camera_dialog_for_error));

        dialog.setPositiveButtonClickListener(getActivity().getString(android.R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                executeInitialize();// 再トライ
            }
        });
        dialog.setNegativeButtonClickListener(getActivity().getString(android.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (ArCameraSplashFragment.this.isResumed()) {
                    getParentNavigationFragment().popFragmentView();// 終了
                }

            }
        });
        StoryManager.getInstance().openDialogFragment(dialog);
    }

    /**
     * Returns false when there is no active network; otherwise it returns whether the active
     * network reports itself connected.
     */
    private boolean isConnected() {
        // Connectionのチェック
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE   );
        final NetworkInfo network = cm.getActiveNetworkInfo();
        return (network != null)? cm.getActiveNetworkInfo().isConnected() : false;
    }

    /**
     * Only camera 0 is inspected. The result is true when at least one camera exists and camera 0
     * is not front-facing. A device whose first camera faces front therefore counts as having no
     * usable camera.
     */
    private boolean isCamera() {
        boolean isCameraPresent = false;
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras >= 1) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(0, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                Log.i("BarcodeMenuFragment", "No Back Camera");
            }
            else {
                Log.i("BarcodeMenuFragment", "Have a back Camera");
                isCameraPresent = true;
            }
        }
        else {
            Log.i("BarcodeMenuFragment", "No Camera");
        }
        return isCameraPresent;
    }
    
    /**
     * The only button closes the dialog and pops the fragment if it is resumed; unlike the other
     * dialogs, it offers no retry.
     */
    private void createErrorDialogForNoCamera() {
        final UQAlertDialogFragment dialog = UQAlertDialogFragment.newInstance(FragmentFactory.getInstance(),
                null, getActivity().getString(R.string.ar_camera_dialog_for_nocamera_error));

        dialog.setPositiveButtonClickListener(getActivity().getString(android.R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (ArCameraSplashFragment.this.isResumed()) {
                    getParentNavigationFragment().popFragmentView(); // 終了
                }
            }
        });
        StoryManager.getInstance().openDialogFragment(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // ナビゲーションバーを非表示にする
        this.getParentNavigationFragment().setNavigationBarHidden(true, false);    	
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
