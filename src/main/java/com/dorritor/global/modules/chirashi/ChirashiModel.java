/*
 * This model keeps the current flyers, at most one ChirashiItem per ChirashiType. They come from a
 * cache file the first time they are read, and then from each answer of the chirashi API. The
 * constructor subscribes to the START model, so every new start answer calls startRequest.
 * startRequest needs that answer to build the URL, and it sends one request at a time. Each answer
 * replaces all items at once through setItems. When the NORMAL flyer's start date changes, the
 * user's "new" flag is set before observers get msg_item. Failures reach observers as msg_error.
 */
package com.dorritor.global.modules.chirashi;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.models.AsyncChirashiApiClient;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.gen.ChirashiItem;
import com.dorritor.global.models.gen.Start;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The flyers of the chirashi API (LocalConfiguration.getChirashiApiUrl of the start answer), one
 * ChirashiItem per ChirashiType. It asks again whenever the START model gets a new answer, keeps
 * the last answer in a cache file, and marks the chirashi as new (UserSettingsModel) when the
 * NORMAL flyer's period changes. Observers get what = R.id.msg_item on a result and
 * R.id.msg_error on a failure.
 */
public class ChirashiModel extends ModelBase {
    private static final String LOG_TAG = "ChirashiModel";
    private static final String CACHE_NAME = "chirashi-api";

    /** チラシの種類 */
    public enum ChirashiType {
        /** 通常チラシ */
        NORMAL("normal"),
        /** 大型店チラシ */
        LARGE_STORE("large_store");

        /** The type value of the API. */
        private final String apiType_;

        private ChirashiType(String apiType) {
            apiType_ = apiType;
        }

        /**
         * Linear scan over the two types. An unknown, empty or null value returns null, and
         * setItems skips such entries.
         */
        static ChirashiType fromApiType(String apiType) {
            for (ChirashiType type : values()) {
                if (type.apiType_.equals(apiType)) {
                    return type;
                }
            }
            return null;
        }
    }

    private final StartModel startModel_;

    /**
     * An EnumMap, so a type has at most one flyer; setItems replaces its whole content on each
     * answer.
     */
    private final Map<ChirashiType, ChirashiItem> items_ = new EnumMap<ChirashiType, ChirashiItem>(ChirashiType.class);

    private AsyncChirashiApiClient client_;

    /**
     * Set before the file is read, so a missing or unreadable cache is tried only once per model.
     */
    private boolean cacheLoaded_ = false;

    public ChirashiModel(StartModel startModel) {
        startModel_ = startModel;
        startModel_.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // Only start answers (msg_item) trigger a request. Exceptions are logged, because
                // an observer callback cannot throw them.
                if (((Message) data).what == R.id.msg_item) {
                    try {
                        startRequest();
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "chirashi request failed", e);
                    }
                }
            }
        });
    }

    /**
     * @return the flyer of that type, null when the API has none (or has not answered yet)
     */
    public ChirashiItem getChirashiItemWithType(ChirashiType type) {
        // The cache is read on first access, so callers such as the tile and the fragment see the
        // last saved answer before any request is made.
        loadCache();
        return items_.get(type);
    }

    @Override
    public void startRequest() throws IOException, JSONException {
        // Only one request runs at a time: the flag is set just before asyncRequest and cleared
        // first thing in onComplete. A call made while busy is dropped, not queued.
        if (isBusy()) {
            return;
        }
        // The cache is loaded first, so that oldNormal in onComplete is compared with the saved
        // flyer. Otherwise the first answer of a session would always count as new.
        loadCache();
        // Without a chirashi_api_domain (no start answer yet) there is no API to ask; the next
        // start answer asks again.
        final Start start = startModel_.getResult();
        final GlobalConfig.LocalConfiguration config = GlobalConfig.getCurrentConfiguration();
        if (start == null || TextUtils.isEmpty(start.getChirashiApiDomain()) || config == null) {
            return;
        }
        final String url = config.getChirashiApiUrl(start);
        if (client_ == null) {
            // The client is made once and tied to the model's handler.
            client_ = new AsyncChirashiApiClient(getHandler());
        }
        setBusy(true);
        // The cache file path goes to the client with the request; loadCache reads that same file
        // on a later run.
        client_.asyncRequest(new HttpGet(url), getCacheFile().getPath(), new AsyncRequestHandler() {
            @Override
            public void onComplete(int status, String raw, String md5, Object extra) {
                setBusy(false);
                // Both a non-zero status and an answer that is not a JSON object count as
                // failures, and the items already held stay unchanged.
                if (status != 0 || !(extra instanceof JSONObject)) {
                    notifyMessage(R.id.msg_error, status);
                    return;
                }
                try {
                    final ChirashiItem oldNormal = items_.get(ChirashiType.NORMAL);
                    setItems((JSONObject) extra);
                    final ChirashiItem newNormal = items_.get(ChirashiType.NORMAL);
                    // The mark is set when a NORMAL flyer appears for the first time, or when its
                    // start date differs. For example, an old start of 1000 and a new one of 2000
                    // set the mark. An unchanged period leaves it alone, so a mark the fragment
                    // cleared stays cleared.
                    if (newNormal != null && (oldNormal == null
                            || oldNormal.getStartDatetime() != newNormal.getStartDatetime())) {
                        final UserSettingsModel pref = getManager().getUserPreferences();
                        final UserSettingsModel.Editor editor = pref.edit();
                        pref.setChirashiNew(true, editor);
                        editor.commit();
                    }
                    notifyMessage(R.id.msg_item, null);
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "unreadable chirashi answer", e);
                    // A malformed answer also counts as an error, and since setItems threw before
                    // changing items_, the old flyers stay.
                    notifyMessage(R.id.msg_error, AsyncChirashiApiClient.STATUS_PARSE_ERROR);
                }
            }
        });
    }

    /**
     * Reads {"items": [{"type", "start_datetime", "end_datetime" (epoch ms), "front_image_url",
     * "back_image_url"}]}; items of an unknown type are skipped.
     */
    private void setItems(JSONObject answer) throws JSONException {
        final JSONArray array = answer.getJSONArray("items");
        // The new items are built in a separate map, so an exception from a missing "items" array
        // or missing date fields leaves items_ untouched. If two entries share a type, the later
        // one wins.
        final Map<ChirashiType, ChirashiItem> items = new EnumMap<ChirashiType, ChirashiItem>(ChirashiType.class);
        for (int i = 0; i < array.length(); i++) {
            final JSONObject o = array.getJSONObject(i);
            final ChirashiType type = ChirashiType.fromApiType(o.optString("type"));
            if (type != null) {
                // The dates are read with getLong and throw when missing. The picture URLs are
                // read with optString and become empty, which the fragment treats as "no picture".
                items.put(type, new ChirashiItem(o.getString("type"), o.getLong("start_datetime"),
                        o.getLong("end_datetime"), o.optString("front_image_url"), o.optString("back_image_url")));
            }
        }
        items_.clear();
        items_.putAll(items);
    }

    private File getCacheFile() {
        final Context context = getManager().getApplicationContext();
        return new File(context.getCacheDir(), CACHE_NAME);
    }

    /** The last answer, once, so that the tile has its flyer before the API answers. */
    private void loadCache() {
        if (cacheLoaded_) {
            return;
        }
        cacheLoaded_ = true;
        final File file = getCacheFile();
        if (!file.isFile()) {
            return;
        }
        try {
            final InputStream in = new FileInputStream(file);
            // The buffer is sized to the file, and the loop fills it, because a single read may
            // return fewer bytes. The loop stops at the end of the stream.
            final byte[] bytes = new byte[(int) file.length()];
            try {
                int off = 0;
                int n;
                while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                    off += n;
                }
            } finally {
                in.close();
            }
            // The cache is parsed like a live answer. If it cannot be read, the error is only
            // logged, and the model starts empty until the API answers.
            setItems(new JSONObject(new String(bytes, "UTF-8")));
        } catch (IOException e) {
            Log.e(LOG_TAG, "chirashi cache unreadable", e);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "chirashi cache unreadable", e);
        }
    }
}
