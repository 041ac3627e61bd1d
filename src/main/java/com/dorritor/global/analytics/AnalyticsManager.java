/*
 * Collects user action logs in memory and uploads them in batches. The static logging methods and
 * setSimpleAction build an Entry, which snapshots its params and time, and add it to a
 * lock-guarded list. sendToServer takes and clears that list, turns it into one JSON body and
 * posts it on a single daemon thread. initialize must run before any logging, because getInstance
 * returns null until then and every static log method dereferences it.
 */
package com.dorritor.global.analytics;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.fragments.TransitionContext;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Action logs. ALOG/ALOGS/ATSN/setSimpleAction queue a log; sendToServer uploads the queue (as
 * JSON, off the calling thread) to the analytics upload of the backend host
 * (GlobalConfig.API_URL_BASE's host, path {@link #UPLOAD_PATH}). Logs whose upload fails stay
 * queued for the next sendToServer.
 */
public class AnalyticsManager {

    private static final String TAG = "AnalyticsManager";

    /** Path of the upload on the backend host. */
    public static final String UPLOAD_PATH = "/analytics/upload";

    /**
     * Type tags written into each log's "type" field; each logging method fixes one of them.
     */
    static final String TYPE_ALOG = "ALOG";
    static final String TYPE_ALOGS = "ALOGS";
    static final String TYPE_ATSN = "ATSN";
    static final String TYPE_SIMPLE = "SIMPLE";

    private static AnalyticsManager instance_;

    private final Context context_;

    /**
     * Guarded by synchronizing on the list itself, because both caller threads and the upload
     * thread touch it.
     */
    private final List<Entry> queue_ = new ArrayList<Entry>();

    /**
     * One thread handles all uploads, so batches are posted one after another in the order
     * sendToServer was called.
     */
    private final ExecutorService sender_;

    /** One queued log. */
    private static class Entry {
        final String type;
        final String action;
        final String url;
        final Map<String, Object> params;
        final String verticalAxis;
        final long time;

        Entry(String type, String action, String url, AnalyticsParams params, TransitionContext tc) {
            this.type = type;
            this.action = action;
            this.url = url;
            // Copied now, so adding to the same AnalyticsParams after logging leaves this entry
            // unchanged.
            this.params = (params != null) ? params.toMap() : null;
            this.verticalAxis = (tc != null) ? tc.getVerticalAxis() : null;
            // Records the time of the action, not of the upload, which may come much later.
            this.time = System.currentTimeMillis();
        }

        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            // org.json's put removes the key when the value is null, so a null action, url or
            // vertical axis is left out of the JSON rather than written as null.
            json.put("type", type);
            json.put("action", action);
            json.put("url", url);
            json.put("vertical_axis", verticalAxis);
            json.put("time", time);
            JSONObject p = new JSONObject();
            if (params != null) {
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    p.put(e.getKey(), e.getValue());
                }
            }
            // "params" is always present, as an empty object when none were given.
            json.put("params", p);
            return json;
        }
    }

    private AnalyticsManager(Context context) {
        context_ = context;
        sender_ = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "analytics-upload");
                // The thread is a daemon, so a pending upload never keeps the VM from exiting.
                t.setDaemon(true);
                return t;
            }
        });
    }

    /**
     * Each call replaces the instance, which drops any logs still queued in the old one.
     */
    public static void initialize(Context context) {
        instance_ = new AnalyticsManager(context);
    }

    public static AnalyticsManager getInstance() {
        return instance_;
    }

    /** Logs an action (a screen shown). */
    public static void ALOG(String action, AnalyticsParams params) {
        ALOG(action, params, null);
    }

    /** Logs an action reached through a transition (its vertical axis is logged with it). */
    public static void ALOG(String action, AnalyticsParams params, TransitionContext tc) {
        // Throws NullPointerException before initialize, because getInstance is then null.
        getInstance().enqueue(new Entry(TYPE_ALOG, action, null, params, tc));
    }

    /** Logs an action that opens a URL. */
    public static void ALOGS(String action, AnalyticsParams params, String url) {
        ALOGS(action, params, url, null);
    }

    /** Logs an action that opens a URL, reached through a transition. */
    public static void ALOGS(String action, AnalyticsParams params, String url, TransitionContext tc) {
        getInstance().enqueue(new Entry(TYPE_ALOGS, action, url, params, tc));
    }

    /** Logs the name of the section the user moves to. */
    public static void ATSN(String name) {
        getInstance().enqueue(new Entry(TYPE_ATSN, name, null, null, null));
    }

    /** Logs a plain action. */
    public void setSimpleAction(String action, AnalyticsParams params) {
        enqueue(new Entry(TYPE_SIMPLE, action, null, params, null));
    }

    private void enqueue(Entry entry) {
        synchronized (queue_) {
            queue_.add(entry);
        }
    }

    /**
     * Uploads the queued logs and empties the queue; nothing is sent when it is empty. The upload
     * runs on the analytics thread; logs whose upload fails go back to the head of the queue.
     */
    public void sendToServer() throws JSONException, IOException {
        final List<Entry> entries;
        synchronized (queue_) {
            if (queue_.isEmpty()) {
                return;
            }
            // Copies and clears the queue under the lock, so logs enqueued while this batch
            // uploads go into the fresh queue and are not sent twice.
            entries = new ArrayList<Entry>(queue_);
            queue_.clear();
        }
        JSONArray logs = new JSONArray();
        for (Entry e : entries) {
            logs.put(e.toJson());
        }
        JSONObject body = new JSONObject();
        body.put("package", context_.getPackageName());
        body.put("os_version", Build.VERSION.RELEASE);
        body.put("logs", logs);

        // Resolving the absolute path against the base keeps the base's scheme, host and port but
        // drops its path: a base ending in /api posts to /analytics/upload on the same host.
        final HttpPost post = new HttpPost(new URL(new URL(GlobalConfig.API_URL_BASE), UPLOAD_PATH).toString());
        post.setEntity(new StringEntity(body.toString(), "UTF-8"));
        post.setHeader("Content-Type", "application/json; charset=utf-8");
        sender_.execute(new Runnable() {
            @Override
            public void run() {
                DefaultHttpClient client = new DefaultHttpClient();
                // 30 seconds becomes 30000 ms, used for both the connect and the read timeout.
                int timeout = GlobalConfig.getApiTimeoutInSeconds() * 1000;
                HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
                HttpConnectionParams.setSoTimeout(client.getParams(), timeout);
                try {
                    HttpResponse response = client.execute(post);
                    int status = response.getStatusLine().getStatusCode();
                    // Consumes the response body so the connection can be released before
                    // shutdown.
                    EntityUtils.consume(response.getEntity());
                    // Integer division keeps only the hundreds digit: 200 and 204 give 2 and pass,
                    // while 302 and 404 give 3 and 4 and count as failures.
                    if (status / 100 != 2) {
                        throw new IOException("HTTP " + status);
                    }
                } catch (IOException e) {
                    Log.w(TAG, "upload failed, " + entries.size() + " logs kept: " + e);
                    synchronized (queue_) {
                        // Puts the failed batch back at index 0, so it stays ahead of logs queued
                        // in the meantime; the next sendToServer retries it.
                        queue_.addAll(0, entries);
                    }
                } finally {
                    // Runs on success and on failure alike, closing the client created for this
                    // one upload.
                    client.getConnectionManager().shutdown();
                }
            }
        });
    }
}
