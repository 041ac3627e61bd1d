/*
 * Runs a camera preview that reads barcodes or QR codes and sends each decoded code on to an item
 * lookup, a page-title request, an in-app screen or an error alert. Lifecycle and surface
 * callbacks are forwarded to a BarcodeCameraController that is built in onCreate. That controller
 * is given a detector, a crop-area callback and a detection callback. The shared BarcodeModel
 * reports back in two ways: through an Observer attached from onResume to onPause, and through a
 * QR listener registered from onCreate to onDestroy. Each alert is a
 * BarcodeScanAlertDialogFragment, and dismissing it restarts the preview through a ResultReceiver.
 */
package com.dorritor.global.modules.barcode.scan;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.os.Vibrator;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.analytics.AnalyticsParams;
import com.dorritor.global.common.DebugLogger;
import com.dorritor.global.common.UrlFormatUtil;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ModelStore;
import com.dorritor.global.models.gen.GetItemInfo;
import com.dorritor.global.models.gen.LinkData;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.modules.barcode.BarcodeModel;
import com.dorritor.global.modules.barcode.BarcodeModule;
import com.dorritor.global.story.StoryManager;

import java.util.Observable;
import java.util.Observer;

public class BarcodeScanFragment extends UQFragment implements SurfaceHolder.Callback {
    
    private final DebugLogger logger_ = new DebugLogger(getClass(), TAG);
    /**
     * The length of the vibration on a successful read, in milliseconds, as Vibrator.vibrate(long)
     * expects.
     */
    public static final long VIBRATOR_DURATION = 100;

    private static final String TAG = "BarcodeScanFragment";
    private static final String QR_CODE = "QR_CODE";

    private AlertDialog alertDlg_;
    private View mainView_;
    private SurfaceView surfaceView;
    private View barcodeInputButton_;
    private ProgressBar activityIndicator_;
    
    /**
     * Taken from the shared ModelManager when the fragment is constructed, so other screens can
     * hold the same model and its listener slot.
     */
    private BarcodeModel model_ = ModelManager.getInstance().get(ModelKey.BARCODE);
    /**
     * The last decoded text. It is reused as the analytics id after an item result and as the link
     * in the LinkData built when a page title arrives.
     */
    private String readCode_;
    /**
     * Bound to the main looper, so the alert's ResultReceiver callback, and the preview restart
     * inside it, run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    
    private final Observer observer_ = new GetItemInfoObserver();
        
    /**
     * The lifecycle and surface callbacks below call this without null checks, so it must already
     * be set by onCreate.
     */
    private BarcodeCameraController mCameraController;
    
    /**
     * The QR_CODE flag is read later for analytics, for the detector mode and for how a scan is
     * handled, so every instance needs these arguments.
     */
    public static BarcodeScanFragment newInstance(FragmentFactory fragmentFactory, boolean qr_code) {
        Bundle args = new Bundle();
        args.putBoolean(QR_CODE, qr_code);

        return fragmentFactory.createFragment(BarcodeScanFragment.class, args);
    }
    
    @Override
    protected void writeActionLog() {
        logger_.log("writeActionLog");
        super.writeActionLog();
        if (getArguments().getBoolean(QR_CODE)) {
            AnalyticsManager.ALOG("/qrcode/camera/", null, getTransitionContext());
        } else {
            AnalyticsManager.ALOG("/barcode/camera/", null, getTransitionContext());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger_.log("onCreate");
        // The controller is built only when none exists yet, so an existing controller is kept.
        if (mCameraController == null) {
            mCameraController = createCameraController();
        }
        mCameraController.setScreenSize(getScreenSize());
        mCameraController.onCreate();
        
        // Registered on the shared model until onDestroy. The model calls it with the page title
        // after asyncPageSourceRequest for an allowed QR URL.
        model_.setQrCodeScanListener(getQrCodeScanListener());
                
        // The controller is built before super.onCreate, which works because the arguments it
        // reads were set when the fragment was created.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger_.log("onCustomCreateView");

        View mainView = inflater.inflate(BarcodeModule.ResourceConfig.barcode_scan, container, false);
        mainView_ = mainView; // used in getDetectAreaRect

        surfaceView = (SurfaceView)mainView.findViewById(R.id.preview_view);
        barcodeInputButton_ = mainView.findViewById(R.id.input_code_button);
        activityIndicator_ = (ProgressBar)mainView.findViewById(R.id.progressBar1);
        
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Push buffers were needed for camera preview surfaces on older Android releases; newer
        // releases ignore this setting.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mCameraController.onCreateView(surfaceView);

        return mainView;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        mCameraController.onStart();
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        logger_.log("onResume");
        super.onResume();
        
        // The navigation title is taken from the tag on the inflated root view.
        setNavigationTitle((String) getView().getTag());
        
        barcodeInputButton_.setOnClickListener(barcodeInputButtonFunc);

        // Attached here and removed in onPause, so model notifications reach this screen only
        // while it is resumed.
        model_.addObserver(getObserver());
        // The busy state may have changed while no observer was attached, so the indicator is
        // synced again on resume.
        activityIndicator_.setVisibility(model_.isBusy() ? View.VISIBLE : View.GONE);
        
        mCameraController.onResume();
    }
    
    @Override
    public void onPause() {
        logger_.log("onPause");
        mCameraController.onPause();
        
        if (alertDlg_ != null) {
            alertDlg_.dismiss();
        }
        
        model_.deleteObserver(getObserver());
        super.onPause();
    }
    
    @Override
    public void onStop() {
        logger_.log("onStop");
        mCameraController.onStop();
        super.onStop();
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void onDestroyView() {
        logger_.log("onDestroyView");

        final SurfaceHolder holder = surfaceView.getHolder();
        // Detached so that surface events arriving after the view is gone are not forwarded to the
        // controller.
        holder.removeCallback(this);
        
        mCameraController.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Only this fragment's own listener is taken off the shared model; a newer scan screen
        // may have registered its own.
        if (model_.getQrCodeScanListener() == getQrCodeScanListener()) {
            model_.setQrCodeScanListener(null);
        }
        super.onDestroy();
    }
    
    protected String getReadCode() {
        return readCode_;
    }
    
    /**
     * Called after an alert is dismissed, so scanning can go on after an error or result message.
     */
    protected void startPreview() {
        mCameraController.startPreview();
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        logger_.log("surfaceCreated");
        mCameraController.onSurfaceCreated();
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        logger_.log("surfaceDestroyed");
        mCameraController.onSurfaceDestroyed();
    }
    
    /**
     * Size changes are only logged and are not passed to the controller.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        logger_.log("surfaceChanged");
    }
    
    protected void vibrate() {
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // getSystemService can return null, for example on a device without a vibrator.
        if (vibrator != null) {
            vibrator.vibrate(VIBRATOR_DURATION);
        }
    }
    
    @SuppressWarnings("deprecation")
    private Point getScreenSize() {
        WindowManager wm = (WindowManager)getActivity().getApplication().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();        
        int width;
        int height;
        
        // Display.getSize is not available before API level 13
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            width = display.getWidth();
            height = display.getHeight();
        }
        else {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        }
        
        // The sides are swapped so that width holds the longer one before the Point is built with
        // them reversed.
        if (width < height) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        
        return new Point(height, width);
    }
    
    protected Observer getObserver() {
        return observer_;
    }
    
    protected class GetItemInfoObserver implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            // The model notifies with a Message whose what selects an API error message, a failed
            // request or an item result. The busy indicator is refreshed after any of them.
            Message msg = (Message)data;
            if (msg.what == R.id.msg_api_result) {
                onApiResultReceived(msg);
            } else if (msg.what == R.id.msg_error) {
                // A failed request shows the module's network error text instead of any server
                // message.
                showAlertDialog(getString(BarcodeModule.ResourceConfig.error_network));
            } else if (msg.what == R.id.msg_item) {
                onItemRecived(msg);
            }
            activityIndicator_.setVisibility(model_.isBusy() ? View.VISIBLE : View.GONE);
        }
        
        protected void onApiResultReceived(Message msg) {
            // For msg_api_result the model must place a String in msg.obj, which is shown as the
            // alert text.
            String resultMessage = (String)msg.obj;
            showAlertDialog(resultMessage);
        }
        
        protected void onItemRecived(Message msg) {
            // Nothing opens when the model has no new item info.
            if (model_.getNewItemInfo() != null) {
                GetItemInfo item = model_.getNewItemInfo();
                
                StoryManager sm = StoryManager.getInstance();
                sm.openPushWindow(getString(R.string.barcode_scan_webview_title), item.getItemInfoUrl());
                
                AnalyticsManager.ALOG("/barcode/scan/", AnalyticsParams.create()
                        .add("id", getReadCode()));
            }
        }
    }
    
    /**
     * Opens the manual code entry screen as a pushed window on top of the scanner.
     */
    private View.OnClickListener barcodeInputButtonFunc = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            FragmentFactory fragmentFactory = FragmentFactory.getInstance();
            BarcodeInputFragment fragment = BarcodeInputFragment.newInstance(fragmentFactory);
            
            StoryManager sm = StoryManager.getInstance();
            sm.openPushWindow(fragment);
        }
    };
    
    // Visible rect of the center layout, relative to the area below the status bar
    private void getDetectAreaRect(Rect outRect) {
        // The top of the visible display frame is taken as the status bar height, then subtracted
        // from the top of the center layout's global rect. For example, a bar of 75 and a layout
        // top of 300 give a top of 225. The other edges stay in global coordinates.
        final View content = getActivity().getWindow().getDecorView();
        
        content.getWindowVisibleDisplayFrame(outRect);
        final int statusBarHeight     = outRect.top;
        final View centerLayout       = mainView_.findViewById(R.id.center_layout);
        centerLayout.getGlobalVisibleRect(outRect);

        outRect.top -= statusBarHeight;
    }
    
    protected BarcodeCameraController createCameraController() {
        // Wires the camera factory, a detector in QR or barcode mode, the crop rect taken from the
        // center layout and the detection handling into one controller.
        return new BarcodeCameraController(
            new BarcodeCameraController.CameraFactory() {
                @Override
                public Camera create() {
                    // Camera.open() with no argument opens the first back-facing camera and
                    // returns null when the device has none.
                    return Camera.open();
                }
            },
            new BarcodeDetector(getArguments().getBoolean(QR_CODE)),
            new BarcodeCameraController.BarcodeCropAreaCallback() {
    
                @Override
                public void getCropRect(Rect outRect) {
                    getDetectAreaRect(outRect);
                }
            },
            new BarcodeCameraController.BarcodeDetectionCallback() {
    
                @Override
                public void onScanBarcodeSuccess(String readCode) {
                    // Each successful read vibrates and stores the text before the read is handled
                    // by mode.
                    vibrate();
    
                    readCode_ = readCode;
                    logger_.log("handleScanBarcodeSuccess", "barcode="+readCode_);
                    
                    if (getArguments().getBoolean(QR_CODE)) {
                        // In QR mode, http and https links go through a page source request only
                        // when they match the start model's QR domain patterns. The model then
                        // returns the page title through the QR listener. Links that do not match
                        // get an alert.
                        if (readCode.startsWith("http://") || 
                                readCode.startsWith("https://")) {
                            StartModel startModel = ModelStore.get(ModelKey.START);
                            
                            if (UrlFormatUtil.isUrlWithDomainPatterns(readCode, startModel.getResult().getQrScanDomain())) {
                                model_.asyncPageSourceRequest(readCode_);
                            } else {
                                showAlertDialog(getString(R.string.barcode_error_invalid_schema));
                            }
                        } else {
                            // QR text that is not a web link is offered to queryUrl. A matching
                            // fragment replaces the modal window, and anything else gets the
                            // invalid schema alert.
                            StoryManager storyManager = StoryManager.getInstance();
                            
                            final UQFragment fragment = storyManager.queryUrl(readCode);
                            if (fragment != null) {
                                storyManager.swapModalWindow(fragment);
                            } else {
                                showAlertDialog(getString(R.string.barcode_error_invalid_schema));
                            }
                        }
                        
                    } else {
                        // In barcode mode an item lookup starts, and its result comes back to the
                        // Observer as msg_item, msg_api_result or msg_error.
                        model_.asyncRequest(readCode_);
                    }
                }
    
            });
    }

    private void showAlertDialog(String text) {
        // Because the dialog sends on every dismissal, closing any alert restarts the camera
        // preview through this receiver.
        ResultReceiver resultReceiver = new ResultReceiver(mHandler) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                startPreview();
            }
        };
        BarcodeScanAlertDialogFragment alertFragment = BarcodeScanAlertDialogFragment.newInstance(text, resultReceiver);
        alertFragment.show(getFragmentManager(), alertFragment.getClass().getName());
    }

    /**
     * Implemented by whatever screen wants the page title for a scanned QR link. The model calls
     * it once the title is known.
     */
    public interface QrCodeScanListener {
        public void onReceiveWebTitle(String title);
    }
    
    protected QrCodeScanListener getQrCodeScanListener() {
        return qrCodeScanListener_;
    }
    
    
    protected final QrCodeScanListener qrCodeScanListener_ = new QrCodeScanListener() {

        @Override
        public void onReceiveWebTitle(String title) {
            // The LinkData is built from the page title and the scanned link, with empty strings
            // in its other two fields.
            LinkData linkData = new LinkData(title, "", readCode_, "");
            
            final String SCREEN_NAME = "/qrcode/scan/";
            // The scan is logged with the app's web schema built from the link's title and schema,
            // before the link is opened in a pushed window.
            AnalyticsManager.ALOGS(SCREEN_NAME, null, GlobalConfig.APP_SCHEMA_WebSchema(linkData.getWebViewTitle(), linkData.getLinkSchema()));

            StoryManager.getInstance().openPushWindow(linkData);
        }
    };
}
