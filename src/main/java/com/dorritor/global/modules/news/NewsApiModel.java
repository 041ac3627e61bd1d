/*
 * Keeps the news feed for the news tile across restarts. onRegister points at a cache file in the
 * app's files directory and parses any answer saved there. startRequest posts the md5 of the held
 * answer. A fresh answer is stored, flags new news in the user settings when its md5 differs, and
 * notifies observers. getLatestItem and getLatestImage read the held answer, with the image
 * fetched through the ImageManager into a cache file per url. onRegister must run before
 * startRequest, which uses the cache file's path.
 */
package com.dorritor.global.modules.news;

import android.content.Context;

import com.dorritor.global.R;
import com.dorritor.global.models.AsyncApiClient;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.ModelIdentifier;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.gen.GetNews;
import com.dorritor.global.models.gen.NewsItem;
import com.dorritor.global.models.global.ImageBaseUrlSupplier;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.UserSettingsModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The news of the getNews api, shown by the news tile. The last answer is kept in a cache file. An
 * answer whose data differs from the one held (its md5) marks the news as new in the user
 * settings, until the news screen is opened. Notifies msg_item when an answer arrives.
 */
public class NewsApiModel extends ModelBase {

    private static final String API_NAME = "getNews";

    private final ImageBaseUrlSupplier imageBaseUrlSupplier_;
    private final ImageManager imageManager_;

    private File cacheFile_;
    private GetNews result_;
    /**
     * Restored from the cache file on registration, so the first request after a restart still
     * compares against the last answer seen.
     */
    private String md5_ = "";

    public NewsApiModel(ImageBaseUrlSupplier imageBaseUrlSupplier, ImageManager imageManager) {
        imageBaseUrlSupplier_ = imageBaseUrlSupplier;
        imageManager_ = imageManager;
    }

    @Override
    public void onRegister(ModelManager manager, ModelIdentifier id) {
        super.onRegister(manager, id);
        cacheFile_ = new File(manager.getApplicationContext().getFilesDir(), "api-" + API_NAME + ".json");
        loadCache();
    }

    /** @return the last answer, null before any. */
    public GetNews getResult() {
        return result_;
    }

    /** @return the newest news, null when there is none. */
    public NewsItem getLatestItem() {
        if (result_ == null || result_.getItems() == null || result_.getItems().length == 0) {
            return null;
        }
        return result_.getItems()[0];
    }

    /**
     * @return the picture of the newest news (its download started), notified by the ImageManager
     *         as msg_drawable with arg1 = R.id.image_news; null when there is none
     */
    public ImageManager.ImageDescriptor getLatestImage() {
        NewsItem item = getLatestItem();
        String baseUrl = imageBaseUrlSupplier_.getImageBaseUrl();
        if (item == null || item.getImgUrl() == null || item.getImgUrl().length() == 0 || baseUrl == null) {
            return null;
        }
        // A relative path is appended to the base url as is: base B and "/a.jpg" give B +
        // "/a.jpg". A url that already starts with http is kept unchanged.
        String url = item.getImgUrl().startsWith("http") ? item.getImgUrl() : baseUrl + item.getImgUrl();
        Context context = getManager().getApplicationContext();
        // Each url gets its own cache file, named from the url's md5, so a changed image url never
        // reuses an old file.
        File cache = new File(context.getCacheDir(), "news-" + ModelUtils.md5(url));
        ImageManager.ImageDescriptor descriptor = imageManager_.getOrCreate(url, cache, R.id.image_news, 0);
        // The expected size is given in the 640px-based units the descriptor setters take.
        descriptor.setExpectedWidthIn640px(299);
        descriptor.setExpectedHeightIn640px(299);
        // The download starts on every call; the method returns before the picture is ready, and
        // the picture arrives later through msg_drawable.
        descriptor.startDownload();
        return descriptor;
    }

    /** Asks the getNews api, sending the md5 of the news held. */
    @Override
    public void startRequest() throws IOException, JSONException {
        if (isBusy()) {
            return;
        }
        Context context = getManager().getApplicationContext();
        HttpPost request = ModelUtils.getMobileAppApiRequest(context, API_NAME, md5_, getManager().getUserPreferences(), new JSONObject());
        setBusy(true);
        // The client receives the cache file's path along with the request; loadCache reads the
        // first result and the md5 from a file at that path.
        getClient().asyncRequest(request, cacheFile_.getPath(), new AsyncRequestHandler() {
            @Override
            public void onComplete(int status, String raw, String md5, Object extra) {
                setBusy(false);
                if (status < 0) {
                    notifyMessage(R.id.msg_error, status);
                    return;
                }
                Object[] results = (Object[]) extra;
                if (results.length > 0 && results[0] instanceof GetNews) {
                    // A null md5 counts as empty. Example: held md5 "a" and answer md5 "b" sets
                    // the new-news flag, while an answer with "a" again does not. An answer
                    // without a GetNews changes nothing at all.
                    String newMd5 = (md5 != null) ? md5 : "";
                    if (!newMd5.equals(md5_)) {
                        UserSettingsModel pref = getManager().getUserPreferences();
                        UserSettingsModel.Editor editor = pref.edit();
                        pref.setUniqloNewsNew(true, editor);
                        editor.commit();
                    }
                    result_ = (GetNews) results[0];
                    md5_ = newMd5;
                    notifyMessage(R.id.msg_item, result_);
                }
            }
        });
    }

    private void loadCache() {
        // With no cache file, as on first start, result_ stays null and md5_ stays empty.
        if (!cacheFile_.isFile()) {
            return;
        }
        try {
            InputStream in = new FileInputStream(cacheFile_);
            String body;
            try {
                // The buffer is sized from the file length at this moment. The loop stops at end
                // of file or when the buffer is full, and only the bytes actually read are decoded
                // as UTF-8.
                byte[] bytes = new byte[(int) cacheFile_.length()];
                int off = 0;
                int n;
                while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                    off += n;
                }
                body = new String(bytes, 0, off, "UTF-8");
            } finally {
                in.close();
            }
            // Only a GetNews first result is taken. Its md5 comes from the "md5" field of the
            // first object in the same JSON array, or empty when that field is absent.
            Object result = AsyncApiClient.parseFirstResult(body);
            if (result instanceof GetNews) {
                result_ = (GetNews) result;
                md5_ = new JSONArray(body).getJSONObject(0).optString("md5", "");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AsyncApiClient.ApiException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
