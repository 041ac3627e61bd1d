/*
 * Drives a barcode-scanning camera through two state machines: a CameraFsm for creation, preview
 * and teardown, and a CameraAutoFocusFsm for timed autofocus. The host's lifecycle calls and
 * surface callbacks send events to these machines, which call back into BarcodeScanCameraAction
 * and BarcodeScanCameraAutoFocusAction. The camera is opened on a background AsyncTask and given a
 * preview size picked from the supported list. When the task finishes, the camera machine is told
 * it is ready on the UI thread. Each preview frame is cropped to the rectangle from
 * BarcodeCropAreaCallback and decoded by ImageDetector, and the first decoded string goes to
 * BarcodeDetectionCallback. onCreate must run before any other lifecycle call because it builds
 * both machines.
 */
package com.dorritor.global.modules.barcode.scan;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;

import com.dorritor.global.common.DebugLogger;
import com.dorritor.global.modules.barcode.scan.fsm.CameraAction;
import com.dorritor.global.modules.barcode.scan.fsm.CameraAutoFocusAction;
import com.dorritor.global.modules.barcode.scan.fsm.CameraAutoFocusFsm;
import com.dorritor.global.modules.barcode.scan.fsm.CameraFsm;
import com.dorritor.global.modules.barcode.scan.fsm.UnexpectedCameraReadyTransitionException;

import java.io.IOException;
import java.util.List;

/**
 * <p>
 * バーコード読み取り用カメラの生成・プレビュー・破棄を状態遷移(CameraFsm)で制御する.
 * </p>
 */
public class BarcodeCameraController {

    public static final String TAG = "BarcodeCameraController";

    private final DebugLogger logger_ = new DebugLogger(getClass(), TAG);

    /**
     * Pixel-count bounds used by findPreviewPoint, 640*480 = 307200 and 1600*1296 = 2073600; a
     * size is accepted when width*height lies between them, both ends included.
     */
    public static final int MIN_PREVIEW_PIXCELS = 640 * 480;
    public static final int MAX_PREVIEW_PIXCELS = 1600 * 1296;

    private SurfaceView mSurfaceView;

    // カメラオブジェクト
    private Camera mCamera;

    // カメラ画像の縦横サイズ
    private Point previewPoint;

    /**
     * Built in onCreate; onStart, onResume, onPause, onStop and the action callbacks all
     * dereference the two machines, so onCreate has to come first.
     */
    private CameraAutoFocusFsm cameraAutoFocusFsm_;

    private CameraFsm cameraFsm_;

    // 画面サイズ
    private Point mScreenSize;

    private final CameraFactory mCameraFactory;
    private final ImageDetector mImageDetector;
    private final BarcodeDetectionCallback mBarcodeDetectionCallback;
    private final BarcodeCropAreaCallback mBarcodeCropAreaCallback;

    /**
     * A single Rect that BarcodeCropAreaCallback fills before each frame is scanned, so no new
     * Rect is allocated per frame.
     */
    private final Rect mCropArea = new Rect();

    // バーコード解析を何ms毎にするか
    public static final long CAMERA_CAPTURE_TIMER_INTERVAL = 50;
    /**
     * Delay in milliseconds between onStartAutoFocusTimer posting autofocusRunner and the runner
     * asking the autofocus machine to focus.
     */
    public static final long AUTOFOCUS_TIMER_INTERVAL = 1500;

    /**
     * Created on the thread that constructs the controller, so the autofocus runnables posted to
     * it run on that thread's looper.
     */
    private final Handler handler_ = new Handler();
    /**
     * Both flags are exposed to the state machines through the action classes' isSurfaceCreated
     * and isResumed.
     */
    private boolean surfaceCreated_ = false;
    private boolean resumed_ = false;

    /**
     * コンストラクタ.
     * 
     */
    public BarcodeCameraController(final CameraFactory cameraFactory,
            final ImageDetector imageDetector,
            final BarcodeCropAreaCallback barcodeCropAreaCallback,
            final BarcodeDetectionCallback barcodeDetectionCallback) {
        mCameraFactory = cameraFactory;
        mImageDetector = imageDetector;
        mBarcodeDetectionCallback = barcodeDetectionCallback;
        mBarcodeCropAreaCallback = barcodeCropAreaCallback;
    }

    // ライフサイクル
    public void onCreate() {
        // Each machine enters its start state before it receives any event; onStart, onResume and
        // the surface callbacks all send events to cameraFsm_.
        cameraFsm_ = createCameraFsm();
        cameraFsm_.enterStartState();
        cameraAutoFocusFsm_ = createCameraAutoFocusFsm();
        cameraAutoFocusFsm_.enterStartState();
    }

    public void onCreateView(SurfaceView surfaceView) {
        mSurfaceView = surfaceView;
    }

    public void onStart() {
        // Only sends the create event. The camera itself is opened asynchronously by the creation
        // task, which later reports ready from onPostExecute, so a start event from onResume can
        // arrive before the camera exists.
        cameraFsm_.create();
    }

    public void onResume() {
        // resumed_ is set before the start event so it already reads true through isResumed while
        // that event is handled.
        resumed_ = true;
        startPreview();
    }

    public void onPause() {
        // The stop event is sent while resumed_ is still true, and the flag is cleared afterwards,
        // mirroring the order in onResume.
        stopPreview();
        resumed_ = false;
    }

    public void onStop() {
        cameraFsm_.destroy();
    }

    public void onDestroyView() {
        // Pending visibility runnables are removed before the view reference is dropped, because
        // both of them dereference mSurfaceView when they run.
        if (mSurfaceView != null) {
            mSurfaceView.removeCallbacks(mBecomeVisible);
            mSurfaceView.removeCallbacks(mBecomeGone);
            mSurfaceView = null;
        }
    }

    public void onDestroy() {
    }

    public void onSurfaceCreated() {
        // Sets the flag, then sends start as well, so the preview can begin whichever of onResume
        // or surface creation happens last.
        setSurfaceCreated(true);
        startPreview();
    }

    public void onSurfaceDestroyed() {
        setSurfaceCreated(false);
    }

    /**
     * Protected factory so that a subclass can supply a different machine; debug output is
     * switched off.
     */
    protected CameraFsm createCameraFsm() {
        final CameraFsm fsm = new CameraFsm(new BarcodeScanCameraAction());
        fsm.setDebugFlag(false);
        return fsm;
    }

    protected CameraAutoFocusFsm createCameraAutoFocusFsm() {
        final CameraAutoFocusFsm fsm = new CameraAutoFocusFsm(new BarcodeScanCameraAutoFocusAction());
        fsm.setDebugFlag(false);
        return fsm;
    }

    /**
     * Only raises the start event; the action's startPreview relies on mCamera and mSurfaceView
     * both being set.
     */
    protected void startPreview() {
        cameraFsm_.start();
    }

    protected void stopPreview() {
        cameraFsm_.stop();
    }

    public CameraFsm getCameraFsm() {
        return cameraFsm_;
    }

    public boolean isSurfaceCreated() {
        return surfaceCreated_;
    }

    public void setSurfaceCreated(final boolean surfaceCreated) {
        this.surfaceCreated_ = surfaceCreated;
    }

    /**
     * カメラのパラメータを設定.
     * 
     * @param camera
     *            カメラオブジェクト
     */
    private void setCameraParameters(Camera camera) {
        final String SCENE_MODE_BARCODE = "barcode";
        final Camera.Parameters parameters = camera.getParameters();

        // 読み取りモードをバーコードへ変更する
        final List<String> sceneModes = parameters.getSupportedSceneModes();
        // getSupportedSceneModes may return null, so it is checked first, and the barcode scene
        // mode is applied only when the device lists it.
        if (sceneModes != null) {
            if (sceneModes.contains(SCENE_MODE_BARCODE)) {
                parameters.setSceneMode(SCENE_MODE_BARCODE);
            }
        }

        // previewPoint has to be filled by initFromCameraParameters beforehand; the creation task
        // calls the two methods in that order.
        parameters.setPreviewSize(previewPoint.x, previewPoint.y);

        camera.setParameters(parameters);
    }

    /**
     * カメラパラメータからピクセルのサイズを取得.
     * 
     * @param camera
     *            カメラオブジェクト
     */
    @SuppressLint("NewApi")
    private void initFromCameraParameters(Camera camera) {
        // portrait is passed as false, so the chosen width and height stay in the order the camera
        // reports them.
        final Camera.Parameters parameters = camera.getParameters();

        // カメラ画像のサイズを取得
        previewPoint = findPreviewPoint(parameters, mScreenSize, false);
    }

    /**
     * カメラ画像のサイズを取得.
     * 
     * <p>
     * 画素数が範囲内にある最初のプレビューサイズを採用し、無ければ現在のプレビューサイズを返す。
     * </p>
     * 
     * @param parameters
     *            パラメータ
     * @param screenResolution
     *            画面サイズのサイズ
     * @param portrait
     *            タイプ
     * @return カメラ画像のサイズ
     */
    private Point findPreviewPoint(final Camera.Parameters parameters, final Point screenResolution,
            final boolean portrait) {
        // Walks the supported sizes in the camera's order and keeps the first one inside the pixel
        // bounds. For example, 320x240 = 76800 is skipped, while 640x480 = 307200 and 1920x1080 =
        // 2073600 sit exactly on the bounds and are kept.
        Point previewPoint = null;
        for (final Camera.Size supportPreviewSize : parameters.getSupportedPreviewSizes()) {
            final int num_points = supportPreviewSize.width * supportPreviewSize.height;
            if (num_points < MIN_PREVIEW_PIXCELS) {
                continue;
            }
            if (num_points > MAX_PREVIEW_PIXCELS) {
                continue;
            }
            final int supportWidth;
            final int supportHeight;
            // In portrait the camera's width and height are swapped so that the point matches a
            // rotated screen.
            if (portrait) {
                supportWidth = supportPreviewSize.height;
                supportHeight = supportPreviewSize.width;
            } else {
                supportWidth = supportPreviewSize.width;
                supportHeight = supportPreviewSize.height;
            }
            Math.abs(screenResolution.y * supportHeight
                    - screenResolution.x * supportWidth);
            previewPoint = new Point(supportWidth, supportHeight);
            break;
        }
        // If no listed size falls within the range, the camera's current preview size is used
        // unchanged.
        if (previewPoint == null) {
            final Camera.Size defaultPreviewSize = parameters.getPreviewSize();
            previewPoint = new Point(defaultPreviewSize.width, defaultPreviewSize.height);
        }
        return previewPoint;
    }

    public Point getScreenSize() {
        return mScreenSize;
    }

    public void setScreenSize(final Point screenSize) {
        mScreenSize = screenSize;
    }

    /**
     * Supplies the Camera instance; it is called from doInBackground on the AsyncTask's worker
     * thread.
     */
    public interface CameraFactory {
        public Camera create();
    }

    /**
     * Called once for each frame that decodes, just before the camera machine is sent stop.
     */
    public interface BarcodeDetectionCallback {
        public void onScanBarcodeSuccess(final String barcode);
    }

    /**
     * Fills the passed Rect in place with the area of the frame to scan; it is called before every
     * decode attempt.
     */
    public interface BarcodeCropAreaCallback {
        public void getCropRect(final Rect rect);
    }

    /**
     * カメラ描画を行うクラス.
     * 
     * <p>
     * カメラの生成・破棄とプレビューの開始・停止を行い、プレビューフレームからバーコードを解析する。
     * </p>
     * 
     */
    protected class BarcodeScanCameraAction implements CameraAction, Camera.PreviewCallback {
        /**
         * Keeps the most recent creation task so that cancelCreation can cancel it.
         */
        private BarcodeScanCameraCreationTask task_ = null;

        /**
         * カメラ初期化処理.
         * 
         * <p>
         * 非同期でカメラを生成する。
         * </p>
         */
        @Override
        public void create() {
            // A new task is started on each create call, and the camera counts as usable only once
            // its onPostExecute sends ready to the machine.
            task_ = new BarcodeScanCameraCreationTask();
            task_.execute();

            // カメラとプレビューの描画を開始
            // Note: スレッド間でUIを操作する場合の正しい方法。
            mSurfaceView.post(mBecomeVisible);
        }

        /**
         * カメラ破棄処理.
         * 
         * <p>
         * カメラを開放し、プレビュー画面を非表示にする。
         * </p>
         */
        @Override
        public void destroy() {
            // カメラを開放
            if (mCamera != null) {
                // mCamera keeps pointing at the released camera; the next creation task overwrites
                // it.
                mCamera.release();
            }

            // Note:スレッド間でUIを操作する場合の正しい方法。
            if (mSurfaceView != null) {
                // mBecomeGone is removed again in onDestroyView if it is still pending then.
                mSurfaceView.post(mBecomeGone);
            }
        }

        /**
         * カメラキャンセル.
         * 
         * <p>
         * 非同期のカメラ初期化タスクをcancel処理する。
         * </p>
         */
        @Override
        public void cancelCreation() {
            // cancel(false) lets a running doInBackground finish. onCancelled then releases the
            // camera it opened, and onPostExecute does not run, so ready is never sent.
            task_.cancel(false);
        }

        /**
         * 状態チェック.
         * 
         * @return カメラアクティビティの状態
         */
        @Override
        public boolean isResumed() {
            // Returns the flag that onResume sets and onPause clears.
            return resumed_;
        }

        /**
         * カメラのプレビュー開始処理.
         * 
         * <p>
         * カメラ、カメラオートフォーカス(onAutoFocus)、カメラキャプチャ(onPreviewFrame)のstartを行う。
         * </p>
         */
        @Override
        public void startPreview() {
            // An IOException from setPreviewDisplay skips both setPreviewCallback and
            // startPreview, but the autofocus machine is still started below.
            try {
                mCamera.setPreviewDisplay(mSurfaceView.getHolder());
                mCamera.setPreviewCallback(this);
                mCamera.startPreview();
            } catch (IOException ignore) {
                // Ignore problems
            }
            cameraAutoFocusFsm_.start();
        }

        /**
         * カメラのプレビュー停止処理.
         * 
         * <p>
         * カメラ、カメラオートフォーカス(onAutoFocus)、カメラキャプチャ(onPreviewFrame)のstopを行う。
         * </p>
         */
        @Override
        public void stopPreview() {
            // The frame callback is detached before the preview stops, so onPreviewFrame gets no
            // more frames; autofocus is stopped last.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            cameraAutoFocusFsm_.stop();
        }

        /**
         * Viewの状態チェック.
         * 
         * @return SurfaceViewが生成済みか
         */
        @Override
        public boolean isSurfaceCreated() {
            return surfaceCreated_;
        }

        @Override
        public void throwIllegalStateException() {
            // Thrown on an unexpected transition; onPostExecute catches it around ready() and
            // releases the newly opened camera.
            throw new UnexpectedCameraReadyTransitionException("Unexpected transition");
        }

        // プレビューフレームを切出し範囲で解析し、読み取れたら通知してプレビューを止める
        @Override
        public void onPreviewFrame(byte[] bytes, Camera camera) {
            // Runs for every preview frame while the callback is attached, and a null buffer is
            // skipped. The crop rect is fetched again each frame, so a changed overlay applies
            // from the next frame on. A null decode result just waits for the following frame.
            if (bytes != null) {
                mBarcodeCropAreaCallback.getCropRect(mCropArea);
                final String code = mImageDetector.scanBarcode(bytes, camera, mCropArea);
                if (code != null) {
                    mBarcodeDetectionCallback.onScanBarcodeSuccess(code);
                    // After reporting, the camera machine is sent stop, so scanning ends with this
                    // result.
                    cameraFsm_.stop();
                }
            }
        }

    }

    /**
     * カメラ生成タスク.
     * 
     * <p>
     * 非同期でカメラを生成・初期化する。
     * 完了後、CameraFsmに準備完了を通知する。
     * </p>
     */
    protected class BarcodeScanCameraCreationTask extends AsyncTask<Void, Void, Void> {
        /**
         * Runs off the UI thread. It opens the camera through the factory, then rotates the
         * preview by 90 degrees and attaches the surface holder. Last, it picks and applies the
         * preview size. If the task was cancelled right after opening, it returns early and
         * onCancelled releases the camera.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            mCamera = mCameraFactory.create();
            if (isCancelled()) {
                return null;
            }
            mCamera.setDisplayOrientation(90);
            try {
                mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            } catch (IOException e) {
                // A failure to attach the display is only printed, and setup continues.
                e.printStackTrace();
            }
            // The order matters: initFromCameraParameters fills previewPoint, which
            // setCameraParameters then reads.
            initFromCameraParameters(mCamera);
            setCameraParameters(mCamera);
            return null;
        }

        @Override
        protected void onCancelled() {
            // Runs on the UI thread instead of onPostExecute once cancellation was requested, and
            // releases whatever camera the task opened.
            super.onCancelled();
            if (mCamera != null) {
                mCamera.release();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Tells the camera machine the camera is open. If ready is unexpected in its
                // current state, it throws and the camera is released here.
                getCameraFsm().ready();
            } catch (UnexpectedCameraReadyTransitionException e) {
                if (mCamera != null) {
                    mCamera.release();
                }
            }
        }
    }

    protected class BarcodeScanCameraAutoFocusAction implements CameraAutoFocusAction,
            Camera.AutoFocusCallback {

        /**
         * Written by the autofocus machine through setStopped and read back through isStopped.
         */
        private boolean stopped_;

        // オートフォーカスアクション
        private final Runnable autofocusRunner = new Runnable() {
            @Override
            public void run() {
                // Posted by onStartAutoFocusTimer; each run asks the autofocus machine to start
                // focusing, and onAutoFocus later reports the result.
                cameraAutoFocusFsm_.startAutoFocus();
            }
        };

        /**
         * オートフォーカスコールバック.
         * 
         * <p>
         * カメラのオートフォーカスが完了した時に呼ばれ、完了をFSMへ通知する。
         * </p>
         */
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // The success flag is ignored, so the machine is notified the same way whether focus
            // succeeded or failed.
            cameraAutoFocusFsm_.autofocusFinished();
        }

        /**
         * オートフォーカスTimer開始処理.
         * 
         * <p>
         * 指定時間経過後、オートフォーカス処理を開始する。
         * </p>
         */
        @Override
        public void onStartAutoFocusTimer() {
            // Schedules autofocusRunner once, 1500 ms later, on handler_.
            handler_.postDelayed(autofocusRunner, AUTOFOCUS_TIMER_INTERVAL);
        }

        /**
         * オートフォーカスTimer停止処理.
         * 
         * <p>
         * オートフォーカス処理を停止する。
         * </p>
         */
        @Override
        public void onStopAutoFocusTimer() {
            // Removes a still-pending autofocusRunner only; focusing already in progress is
            // cancelled by onStopAutoFocus.
            handler_.removeCallbacks(autofocusRunner);
        }

        /**
         * オートフォーカス開始処理.
         * 
         * <p>
         * カメラオブジェクトに対して、オートフォーカス処理を開始する。
         * </p>
         */
        @Override
        public void onStartAutoFocus() {
            // Passes this object as the callback, so completion comes back through onAutoFocus.
            mCamera.autoFocus(this);
        }

        /**
         * オートフォーカス停止処理.
         * 
         * <p>
         * カメラオブジェクトに対して、オートフォーカス処理を停止する。
         * </p>
         */
        @Override
        public void onStopAutoFocus() {
            mCamera.cancelAutoFocus();

        }

        /**
         * カメラフラグ確認.
         * 
         * <p>
         * 非同期でのカメラ停止状態を確認する。
         * </p>
         * 
         * @return カメラ停止フラグ
         */
        public boolean isStopped() {
            return stopped_;
        }

        /**
         * カメラフラグ設定.
         * 
         * <p>
         * 非同期でのカメラ停止状態を設定する。
         * </p>
         * 
         * @param stopped
         *            カメラ停止フラグ
         */
        @Override
        public void setStopped(boolean stopped) {
            this.stopped_ = stopped;
        }

        /**
         * Viewの状態チェック.
         * 
         * @return SurfaceViewが生成済みか
         */
        @Override
        public boolean isSurfaceCreated() {
            // Delegates to the controller's surfaceCreated_ flag.
            return BarcodeCameraController.this.isSurfaceCreated();
        }
    }

    /**
     * Posted to mSurfaceView from create and destroy, and kept as fields so that onDestroyView can
     * remove any still pending.
     */
    private Runnable mBecomeVisible = new Runnable() {
        public void run() {
            mSurfaceView.setVisibility(View.VISIBLE);
        }
    };

    private Runnable mBecomeGone = new Runnable() {
        public void run() {
            mSurfaceView.setVisibility(View.GONE);
        }
    };
}
