/*
 * Holds the start api answer, seeded at construction from a cache file in the app's files dir, or
 * else from a Start whose String fields are all empty. startRequest posts the call with the md5 of
 * the current answer and passes the cache path to the client. On success it swaps in the new
 * answer and notifies msg_item; on failure it notifies msg_error and keeps the old answer.
 * getImageBaseUrl always reads from whichever answer is current.
 */
package com.dorritor.global.models.global;

import android.content.Context;

import com.dorritor.global.R;
import com.dorritor.global.models.AsyncApiClient;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.gen.Start;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer of the start api: the urls, titles and settings the server gives the app. The last
 * answer is kept in a cache file, so an app started offline has it; before any answer every value
 * is "".
 */
public class StartModel extends ModelBase implements ImageBaseUrlSupplier {

    private static final String API_NAME = "start";

    private final File cacheFile_;
    private Start result_;
    /**
     * md5 of the current answer, sent with the next request; it is "" while none is known and is
     * filled from the cache file by loadCache.
     */
    private String md5_ = "";

    public StartModel(Context context) {
        cacheFile_ = new File(context.getFilesDir(), "api-" + API_NAME + ".json");
        result_ = loadCache();
        // A missing, unreadable or unparsable cache makes loadCache return null, so the empty
        // Start keeps getResult non-null.
        if (result_ == null) {
            result_ = emptyStart();
        }
    }

    /** @return the last answer (never null). */
    public Start getResult() {
        return result_;
    }

    @Override
    public String getImageBaseUrl() {
        String url = result_.getImgBaseUrl();
        // Empty strings come from emptyStart or from the server; both become null so callers check
        // for a single "no url" value.
        return (url == null || url.length() == 0) ? null : url;
    }

    /** Asks the start api; the answer replaces the result and is notified as msg_item. */
    @Override
    public void startRequest() throws IOException, JSONException {
        // A request already in flight makes this call a no-op; busy is cleared in onComplete on
        // every path.
        if (isBusy()) {
            return;
        }
        Context context = getManager().getApplicationContext();
        HttpPost request = ModelUtils.getMobileAppApiRequest(context, API_NAME, md5_, getManager().getUserPreferences(), new JSONObject());
        setBusy(true);
        getClient().asyncRequest(request, cacheFile_.getPath(), new AsyncRequestHandler() {
            @Override
            public void onComplete(int status, String raw, String md5, Object extra) {
                setBusy(false);
                // Negative statuses are failures; result_ and md5_ stay as they were, so a cached
                // answer survives an offline start.
                if (status < 0) {
                    notifyMessage(R.id.msg_error, status);
                    return;
                }
                Object[] results = (Object[]) extra;
                // An answer whose first item is not a Start is dropped without any message.
                if (results.length > 0 && results[0] instanceof Start) {
                    result_ = (Start) results[0];
                    md5_ = (md5 != null) ? md5 : "";
                    notifyMessage(R.id.msg_item, result_);
                }
            }
        });
    }

    private Start loadCache() {
        if (!cacheFile_.isFile()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(cacheFile_);
            String body;
            try {
                // The whole file is read into one buffer sized by its length. The loop reads until
                // the buffer is full or read returns 0 or -1, and only the bytes actually read are
                // decoded.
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
            Object result = AsyncApiClient.parseFirstResult(body);
            if (result instanceof Start) {
                // The md5 comes from the first object of the cached JSON array and defaults to ""
                // when that object has none.
                md5_ = new JSONArray(body).getJSONObject(0).optString("md5", "");
                return (Start) result;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AsyncApiClient.ApiException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** @return a Start whose every value is "". */
    private static Start emptyStart() {
        JsonObject empty = new JsonObject();
        for (Field f : Start.class.getDeclaredFields()) {
            // Each non-static String field becomes a JSON property with one trailing underscore
            // removed, so a field named title_ yields the key title and fromJson fills it with "";
            // fields of other types keep their defaults.
            if (!Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
                String name = f.getName();
                empty.addProperty(name.endsWith("_") ? name.substring(0, name.length() - 1) : name, "");
            }
        }
        return AsyncApiClient.fromJson(empty, Start.class);
    }
}
