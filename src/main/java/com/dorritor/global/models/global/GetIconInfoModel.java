/*
 * startRequest sends one getIconInfo call through the shared AggregateApiRequestManager, with the
 * md5 of the last accepted answer, and the busy flag keeps a second call from starting while it
 * runs. The handler keeps the new answer and its md5, then gets an ImageManager descriptor per
 * icon and starts the downloads of those not yet loaded. Cache files lie in the cache dir's icons
 * folder, named by the md5 of the full image url.
 */
package com.dorritor.global.models.global;

import android.content.Context;
import android.os.Message;

import com.dorritor.global.R;
import com.dorritor.global.models.AggregateApiRequestManager;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.gen.GetIconInfo;
import com.dorritor.global.models.gen.IconInfo;

import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The icons of the getIconInfo api. Their images are loaded through the ImageManager (tag id
 * R.id.image_icon_info, id = icon id; a relative image path is resolved against the start api's
 * image base url). A new answer and each icon image that arrives are notified as msg_item.
 */
public class GetIconInfoModel extends ModelBase {

    private static final String API_NAME = "getIconInfo";

    private final ImageManager imageManager_;
    private final ImageBaseUrlSupplier imageBaseUrlSupplier_;
    private GetIconInfo result_;
    /**
     * Empty until an answer is accepted, and when an accepted answer carries no md5.
     */
    private String md5_ = "";

    public GetIconInfoModel(ImageManager imageManager, StartModel startModel) {
        imageManager_ = imageManager;
        imageBaseUrlSupplier_ = startModel;
        // Sees every ImageManager notification; only icon images trigger msg_item, which sends the
        // whole result rather than the single image.
        imageManager_.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                Message msg = (Message) data;
                if (msg.what == R.id.msg_drawable && msg.arg1 == R.id.image_icon_info) {
                    notifyMessage(R.id.msg_item, result_);
                }
            }
        });
    }

    /** @return the icons, null until the first answer. */
    public GetIconInfo getResult() {
        return result_;
    }

    @Override
    public void startRequest() throws IOException, JSONException {
        if (isBusy()) {
            return;
        }
        setBusy(true);
        AggregateApiRequestManager.getInstance().add(API_NAME, md5_, new JSONObject(), new AsyncRequestHandler() {
            @Override
            public void onComplete(int status, String raw, String md5, Object extra) {
                setBusy(false);
                // A negative status goes out as msg_error; the previous result and md5 stay.
                if (status < 0) {
                    notifyMessage(R.id.msg_error, status);
                    return;
                }
                // An answer of another type changes nothing and notifies nothing.
                Object result = ((Object[]) extra)[0];
                if (result instanceof GetIconInfo) {
                    result_ = (GetIconInfo) result;
                    md5_ = (md5 != null) ? md5 : "";
                    if (result_.getIcons() != null) {
                        for (IconInfo icon : result_.getIcons()) {
                            ImageManager.ImageDescriptor desc = image(icon);
                            if (desc != null && desc.getDrawable() == null) {
                                desc.startDownload();
                            }
                        }
                    }
                    notifyMessage(R.id.msg_item, result_);
                }
            }
        });
    }

    /**
     * Absolute urls are used as they are and any other path is appended to the base url; a null or
     * empty url, or a relative one while the base is still null, gives null and the icon is
     * skipped.
     */
    private ImageManager.ImageDescriptor image(IconInfo icon) {
        String url = icon.getImageUrl();
        if (url == null || url.length() == 0) {
            return null;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            String base = imageBaseUrlSupplier_.getImageBaseUrl();
            if (base == null) {
                return null;
            }
            url = base + url;
        }
        // For a new url getOrCreate decodes an existing cache file, so an icon saved in an earlier
        // run shows without a download.
        ImageManager.ImageDescriptor desc = imageManager_.tryGet(url);
        if (desc == null) {
            Context context = getManager().getApplicationContext();
            File file = new File(new File(context.getCacheDir(), "icons"), ModelUtils.md5(url));
            desc = imageManager_.getOrCreate(url, file, R.id.image_icon_info, icon.getIconId());
        }
        return desc;
    }
}
