/*
 * Drives the AR camera popup through a generated state machine. doStart stores a marker and clears
 * the last results, then runs the parameter check. The check requests product info when pub and
 * colour codes are present and always loads the thumbnail, from cache or by download. Two
 * observers turn those results into fsm events, and the fsm calls back into the inner action class
 * to set or clear a timeout and to show the popup. showPopup builds the fragment from the cached
 * price, review and thumbnail fields, and its listener reports dismissal back to the fsm.
 */
package com.dorritor.global.modules.chirashi_scan.popup_dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.Log;

import com.dorritor.global.common.DigestUtil;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fsm.ARCameraDialogAction;
import com.dorritor.global.fsm.gen.ARCameraDialogFsm;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.gen.ARMarkerInfoItem;
import com.dorritor.global.models.gen.ARMarkerInfoItemSchema;
import com.dorritor.global.models.gen.GetItemInfoByProductId;
import com.dorritor.global.models.global.GetItemInfoByProductIDModel;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.modules.chirashi_scan.ARMarkerInfoUtil;
import com.dorritor.global.modules.chirashi_scan.R;
import com.dorritor.global.story.StoryManager;

import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class ARPopupDialogModel extends ModelBase {

    /**
     * Delay in seconds before a posted timeout event reaches the fsm.
     */
    private static final long DEFAULT_TIME_OUT_IN_SECONTS = 10;

    private ARMarkerInfoItem markerInfoItem_;

    private GetItemInfoByProductIDModel productItemInfoModel_;

    private boolean popupVisibled_;

    private String price_;
    private String reviewAvg_;
    private long reviewCount_;
    private Drawable thumbnail_;

    private ImageManager imageManager_;

    private ARCameraDialogFsm fsm_;

    /**
     * Handles only msg_item messages: it stores price and review data from the finished request,
     * then signals item info to the fsm with receiveApi's second flag set.
     */
    private Observer productItemInfoModelObserver_ = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            final Message msg = (Message) data;
            if (msg.what == R.id.msg_item) {
                // 值段取得
                GetItemInfoByProductId item = productItemInfoModel_.getResult();
                price_ = item.getPrice();
                reviewCount_ = item.getReviewCount();
                reviewAvg_ = item.getReviewAverage();
                fsm_.receiveItemInfo();
                fsm_.receiveApi(false, true);
            }
        }
    };

    private Observer imageManagerObserver_ = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            final Message msg = (Message) data;
            // 获取图片信息
            if (msg.what == R.id.msg_drawable && msg.arg1 == R.id.image_arcamera) {
                // Drops drawables for any marker other than the current one, and all drawables
                // once the marker is cleared, such as a late download for the previous marker.
                if (markerInfoItem_ != null && msg.arg2 == markerInfoItem_.getMarkerId()) {
                    thumbnail_ = (Drawable) msg.obj;
                    fsm_.receiveImage();
                    fsm_.receiveApi(true, false);
                }
            }
            // Picture-tile downloads are only logged here; showPopup later reads whatever
            // drawables their descriptors hold.
            if (msg.what == R.id.msg_drawable && msg.arg1 == R.id.image_start) {
                Log.d("ARPopupDialogModel", "[pic downloaded] id:" + msg.arg2);
            }
        }
    };

    public ARPopupDialogModel(GetItemInfoByProductIDModel itemInfoModel, ImageManager imageManager) {
        productItemInfoModel_ = itemInfoModel;
        imageManager_ = imageManager;
        fsm_ = new ARCameraDialogFsm(createFsmActionImpl());
        fsm_.setDebugFlag(false);

        // The fsm reaches its start state before the observers are registered, so no result can
        // arrive earlier.
        fsm_.enterStartState();

        itemInfoModel.addObserver(productItemInfoModelObserver_);
        imageManager.addObserver(imageManagerObserver_);
    }


    public void doStart(ARMarkerInfoItem markerInfoItem) {
        markerInfoItem_ = markerInfoItem;
        // A new marker shows none of the last one's price, reviews or thumbnail.
        price_ = null;
        reviewAvg_ = null;
        reviewCount_ = 0;
        thumbnail_ = null;
        start();

    }

    /**
     * Keeps the stored price, review and thumbnail; only doStart clears them.
     */
    public void start() {
        fsm_.start();
        checkParams();
    }

    /**
     * Without both codes there is no product request, only the thumbnail; the image events may
     * fire at once, inside this call, when the thumbnail is cached.
     */
    public void checkParams() {
        if (markerInfoItem_.getPubCode() == null || markerInfoItem_.getPubCode().length() <= 0 ||
                markerInfoItem_.getColorCode() == null || markerInfoItem_.getColorCode().length() <= 0) {
            fsm_.failParamsCheck();
            downloadThumbnail();
        } else {
            fsm_.passParamsCheck();
            requestGdsItem();
            downloadThumbnail();
        }

    }

    public void requestGdsItem() {
        // Request failures are only printed, and no fsm event is sent for them.
        try {
            productItemInfoModel_.startRequest(markerInfoItem_.getPubCode(), markerInfoItem_.getColorCode());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void downloadThumbnail() {
        // A null or empty thumbnail path sends no image event at all.
        if (markerInfoItem_.getThumbnailPath() != null &&
                markerInfoItem_.getThumbnailPath().length() != 0) {
            final ImageManager.ImageDescriptor imageDesc = imageManager_.getOrCreate(markerInfoItem_.getThumbnailPath(),
                    getCachePath(markerInfoItem_.getThumbnailPath(), TAG_IMAGE_ARCAMERA), R.id.image_arcamera,
                    markerInfoItem_.getMarkerId());

            // A cached drawable sends the events at once; otherwise the download's result arrives
            // through the image observer, tagged with image_arcamera and this marker id.
            thumbnail_ = imageDesc.getDrawable();
            if (thumbnail_ != null) {
                fsm_.receiveImage();
                fsm_.receiveApi(true, false);
            } else {
                imageDesc.startDownload();
            }
        }
    }

    private static final String TAG_IMAGE_ARCAMERA = "arcamera";
    private static final String TAG_IMAGE_START = "arcamera_pic";

    /**
     * Falls back to an app-private internal directory when external files storage is unavailable;
     * file names take the form type, a dash, then the SHA-1 of the URL.
     */
    private File getCachePath(String url, String urlType) {
        final Context context = getManager().getApplicationContext();
        File dir = context.getExternalFilesDir(urlType);
        if (dir == null) {
            dir = context.getDir(urlType, Context.MODE_PRIVATE);
        }
        dir.mkdirs();
        final String filename = urlType + "-" + DigestUtil.sha1(url);
        return new File(dir, filename);
    }

    protected ARCameraDialogActionImpl createFsmActionImpl() {
        return new ARCameraDialogActionImpl();
    }

    protected class ARCameraDialogActionImpl implements ARCameraDialogAction {

        /**
         * A single Runnable instance lets clearTimer's removeCallbacks remove exactly the callback
         * that setTimer posted.
         */
        private final Runnable timeoutHandler_ = new Runnable() {
            @Override
            public void run() {
                fsm_.timeout(); // [Event "timeout"]
            }
        };

        @Override
        public void setTimer() {
            getHandler().postDelayed(timeoutHandler_, TimeUnit.SECONDS.toMillis(DEFAULT_TIME_OUT_IN_SECONTS));
        }

        @Override
        public void clearTimer() {
            getHandler().removeCallbacks(timeoutHandler_);
        }

        @Override
        public void showPopup() {
            // Stays true until the fragment's listener reports dismissal.
            popupVisibled_ = true;

            FragmentFactory factory = FragmentFactory.getInstance();
            ARMarkerInfoItemSchema[] itemSchemas = markerInfoItem_.getSchemas();
            ARPopupDialogFragment f = ARPopupDialogFragment.newInstance(factory, markerInfoItem_);

            f.setPrice(price_);
            float reviewAvg = 0.0f;
            // A null or non-numeric average raises an exception here, which leaves the rate at 0.
            try {
                reviewAvg = Float.parseFloat(reviewAvg_);
            } catch (Exception e) {
                // does nothing.
            }
            f.setRate(reviewAvg);
            // A zero count passes an empty string, which the fragment's length check leaves
            // unshown.
            if (reviewCount_ > 0) {
                f.setReview(
                        getManager().getApplicationContext()
                                .getString(R.string.ar_camera_popup_review, reviewCount_));
            }
            else {
                f.setReview("");
            }
            f.setGoodsImage(thumbnail_);

            // Sized to the schema count; the fragment copies at most three entries.
            Drawable[] picDrawable = new Drawable[itemSchemas.length];
            String[] picString = new String[itemSchemas.length];

            for (int i = 0; i < itemSchemas.length; i++) {
                ARMarkerInfoUtil.markerType t = ARMarkerInfoUtil
                        .getMarkerTypeByTypeId(itemSchemas[i].getType());
                ImageManager.ImageDescriptor im = getPicImageByMarkerType(t);
                // Marker types with no picture URL, or pictures not yet downloaded, leave a null
                // entry, so the tile keeps its layout image.
                if (im != null) {
                    if (im.getDrawable() != null) {
                        picDrawable[i] = im.getDrawable();
                    }
                }
                picString[i] = ARMarkerInfoUtil.getPicStringByMarkerType(
                        getManager().getApplicationContext(), t);
            }

            f.setThreePicStringAndDrawable(picString, picDrawable);

            // On cancel the marker is cleared before dismiss reaches the fsm, so restartLastPopup
            // then does nothing.
            f.setDialogListener(new ARPopupDialogFragment.DialogListener() {

                @Override
                public void onDismiss() {
                    fsm_.dismiss();
                    popupVisibled_ = false;
                }

                @Override
                public void onCancel() {
                    markerInfoItem_ = null;
                }
            });
            StoryManager.getInstance().openDialogFragment(f);
        }
    }

    public ImageManager.ImageDescriptor getPicImageByMarkerType(ARMarkerInfoUtil.markerType type) {

        String picUrlPath = ARMarkerInfoUtil.getPicDrawableUrlByMarkerType(type);

        ImageManager.ImageDescriptor iDesc;
        // Returns null when the marker type has no picture URL; otherwise the descriptor is keyed
        // by the type id.
        if (picUrlPath != null && picUrlPath.length() != 0) {
            iDesc = imageManager_.getOrCreate(picUrlPath, getCachePath(
                    picUrlPath, TAG_IMAGE_START), R.id.image_start, type.getId());
        }
        else {
            iDesc = null;
        }

        return iDesc;
    }

    /**
     * Runs again only while a marker remains: after a cancel it is null, but after a tile tap it
     * is kept.
     */
    public void restartLastPopup() {
        if (markerInfoItem_ != null) {
            start();
        }
    }

    public void clearLastPopup() {
        markerInfoItem_ = null;
    }

    public boolean isPopupVisibled() {
        return popupVisibled_;
    }
}
