// Stand-in for the push notification SDK's com.yumemi.ja.push.PushManager (not available here).
// It reads a push's id, message and transition flag from the received GCM intent (string extras
// "push_id", "message", "transition" = "1"), keeps the registration id, user id and push setting
// in its PushSdkStorage, and talks to the push server: the path of apiHost
// ("host/us/push" -> "/us/push") on the server of System property "push.server"
// (default http://127.0.0.1:18080, the backend stand-in). Registration, user id, setting and
// conversion calls run on the SDK's own thread; getTransition asks the server at once.
package com.yumemi.ja.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PushManager {

    private static final String TAG = "PushManager";

    private static PushManager instance_;

    private final Context context_;

    private final String licenceId_;

    private final String[] senderIds_;

    private final String serverBase_;

    private final PushSdkStorage storage_;

    private final ExecutorService worker_;

    /** Told the server's answer to updateUserId. */
    public interface UpdateUserIdCallback {
        void onUpdated(long userId, boolean succeeded);
    }

    private PushManager(Context context, String licenceId, String[] senderIds, String apiHost,
            PushSdkStorage storage) {
        context_ = context;
        licenceId_ = licenceId;
        senderIds_ = senderIds;
        int slash = apiHost.indexOf('/');
        serverBase_ = System.getProperty("push.server", "http://127.0.0.1:18080")
                + (slash < 0 ? "" : apiHost.substring(slash));
        storage_ = storage;
        worker_ = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "push-sdk");
                t.setDaemon(true);
                return t;
            }
        });
    }

    /**
     * @param optionA kept as given (an SDK option the stand-in does not act on)
     * @param optionB kept as given (an SDK option the stand-in does not act on)
     */
    public static void initialize(Context context, String licenceId, String[] senderIds, String apiHost,
            boolean optionA, boolean optionB, PushSdkStorage storage) {
        instance_ = new PushManager(context, licenceId, senderIds, apiHost, storage);
    }

    public static PushManager getInstance() {
        return instance_;
    }

    /**
     * Registers this install with the push server: a registration id is made on the first start
     * and kept; the server learns it with the licence, sender and user id.
     */
    public void start() {
        worker_.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String registrationId = storage_.getRegistrationId();
                    if (registrationId == null) {
                        registrationId = "reg-" + UUID.randomUUID();
                        storage_.setRegistrationId(registrationId);
                    }
                    JSONObject answer = post("/register", "registration_id=" + enc(registrationId)
                            + "&licence_id=" + enc(licenceId_)
                            + "&sender_id=" + enc(senderIds_.length > 0 ? senderIds_[0] : "")
                            + "&user_id=" + storage_.getUserId()
                            + "&package=" + enc(context_.getPackageName()));
                    storage_.setPushSetting(answer.getBoolean("push_setting"));
                } catch (Exception e) {
                    Log.w(TAG, "start: " + e);
                }
            }
        });
    }

    /** Stores the user id and sends it to the push server; callback may be null. */
    public void updateUserId(final long userId, final UpdateUserIdCallback callback) {
        storage_.setUserId(userId);
        worker_.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    String registrationId = storage_.getRegistrationId();
                    if (registrationId != null) {
                        post("/user", "registration_id=" + enc(registrationId) + "&user_id=" + userId);
                        ok = true;
                    }
                } catch (Exception e) {
                    Log.w(TAG, "updateUserId: " + e);
                }
                if (callback != null) {
                    callback.onUpdated(userId, ok);
                }
            }
        });
    }

    /** Fetches the user's push setting from the push server into the storage. */
    public void downloadPushSetting() {
        worker_.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String registrationId = storage_.getRegistrationId();
                    if (registrationId != null) {
                        JSONObject answer = get("/setting?registration_id=" + enc(registrationId));
                        storage_.setPushSetting(answer.getBoolean("push_setting"));
                    }
                } catch (Exception e) {
                    Log.w(TAG, "downloadPushSetting: " + e);
                }
            }
        });
    }

    /** Reports that the user opened the app from a push. */
    public void checkPushConversion(final int pushId) {
        worker_.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    post("/conversion", "push_id=" + pushId + "&registration_id="
                            + enc(String.valueOf(storage_.getRegistrationId()))
                            + "&user_id=" + storage_.getUserId());
                } catch (Exception e) {
                    Log.w(TAG, "checkPushConversion: " + e);
                }
            }
        });
    }

    /** @return the push id of a received push, 0 when it has none. */
    public int getPushId(Intent intent) {
        String id = intent.getStringExtra("push_id");
        try {
            return (id != null) ? Integer.parseInt(id.trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** @return the message of a received push, null when it has none. */
    public String getPushMessage(Intent intent) {
        return intent.getStringExtra("message");
    }

    /** @return whether a received push opens a page (its link is asked with getTransition). */
    public boolean getTransitionFlag(Intent intent) {
        return "1".equals(intent.getStringExtra("transition"));
    }

    /** @return the stored push setting. */
    public boolean getPushSetting() {
        return storage_.getPushSetting();
    }

    /**
     * Asks the push server for the link of a push, on the calling thread.
     *
     * @return the link, null when the server has none or cannot be reached.
     */
    public String getTransition(int pushId) {
        try {
            JSONObject answer = get("/transition?push_id=" + pushId);
            return answer.isNull("url") ? null : answer.getString("url");
        } catch (Exception e) {
            Log.w(TAG, "getTransition: " + e);
            return null;
        }
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    private JSONObject get(String pathAndQuery) throws IOException, JSONException {
        return call("GET", pathAndQuery, null);
    }

    private JSONObject post(String path, String form) throws IOException, JSONException {
        return call("POST", path, form);
    }

    private JSONObject call(String method, String pathAndQuery, String form) throws IOException, JSONException {
        HttpURLConnection c = (HttpURLConnection) new URL(serverBase_ + pathAndQuery).openConnection();
        try {
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            c.setRequestMethod(method);
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = c.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int status = c.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + pathAndQuery);
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            return new JSONObject(buf.toString("UTF-8"));
        } finally {
            c.disconnect();
        }
    }
}
