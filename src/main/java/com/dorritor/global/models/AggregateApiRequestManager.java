/*
 * Queues each call built by ModelUtils together with its handler, and posts a single flush onto
 * the manager's looper for the first call of a batch. flush takes the whole queue under the lock
 * and sends it as one JSON array on the AsyncApiClient pool. It then splits the answers back to
 * the callers by position, posting every result onto the same looper. newInstance replaces the
 * process singleton, and ModelManager must already hold the application context and user
 * preferences when a flush runs.
 */
package com.dorritor.global.models;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorritor.global.models.global.UserSettingsModel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts the mobile API calls models make during one turn of the looper into one request. Each
 * caller's handler gets, on the looper, the status and an Object[] holding its own result only.
 */
public class AggregateApiRequestManager {

    private static AggregateApiRequestManager instance_;

    private final Handler handler_;
    private final AsyncApiClient client_;
    /**
     * Holds the calls queued since the last flush, in add order; that order is the index each
     * caller's answer is matched by. The list's own lock guards it because add may run on any
     * thread.
     */
    private final List<Call> pending_ = new ArrayList<Call>();

    private static class Call {
        final JSONObject call;
        final AsyncRequestHandler handler;

        Call(JSONObject call, AsyncRequestHandler handler) {
            this.call = call;
            this.handler = handler;
        }
    }

    private AggregateApiRequestManager(Looper looper) {
        handler_ = new Handler(looper);
        client_ = new AsyncApiClient(handler_);
    }

    public static AggregateApiRequestManager newInstance(Looper looper) {
        instance_ = new AggregateApiRequestManager(looper);
        return instance_;
    }

    public static AggregateApiRequestManager getInstance() {
        return instance_;
    }

    /**
     * Queues one call of api (with params and the md5 of the data the caller holds); it goes out
     * with the others queued before the looper's next turn.
     */
    public void add(String api, String dataHash, JSONObject params, AsyncRequestHandler handler) throws JSONException {
        JSONObject call = ModelUtils.createCall(api, dataHash, params);
        synchronized (pending_) {
            pending_.add(new Call(call, handler));
            // Only the add that makes the queue non-empty posts a flush. For example, three adds
            // before the looper turns see sizes 1, 2 and 3, and the single posted flush sends all
            // three.
            if (pending_.size() == 1) {
                handler_.post(new Runnable() {
                    @Override
                    public void run() {
                        flush();
                    }
                });
            }
        }
    }

    private void flush() {
        final List<Call> calls;
        synchronized (pending_) {
            // Copied and cleared under the lock, so calls added while this batch is being sent
            // start a new batch with their own flush.
            calls = new ArrayList<Call>(pending_);
            pending_.clear();
        }
        if (calls.isEmpty()) {
            return;
        }
        JSONArray array = new JSONArray();
        for (Call c : calls) {
            array.put(c.call);
        }
        ModelManager mm = ModelManager.getInstance();
        Context context = mm.getApplicationContext();
        UserSettingsModel pref = mm.getUserPreferences();
        final HttpPost request;
        try {
            request = ModelUtils.createRequest(context, array, pref);
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is reported to every caller directly on the looper as
            // STATUS_NETWORK_ERROR with the exception text and no result.
            for (Call c : calls) {
                c.handler.onComplete(AsyncApiClient.STATUS_NETWORK_ERROR, e.toString(), null, null);
            }
            return;
        }
        AsyncApiClient.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                List<AsyncApiClient.Answer> answers = null;
                int status = 0;
                String error = null;
                try {
                    body = client_.fetch(request);
                    answers = AsyncApiClient.parseAnswers(body);
                } catch (AsyncApiClient.ApiException e) {
                    status = e.getStatus();
                    error = e.getMessage();
                }
                for (int i = 0; i < calls.size(); i++) {
                    final AsyncRequestHandler h = calls.get(i).handler;
                    final int s = status;
                    final String raw = (status == 0) ? body : error;
                    // Answers match calls by position. If the answer array is short, the trailing
                    // callers get status 0, a null md5 and an Object[] holding only null.
                    final AsyncApiClient.Answer a = (answers != null && i < answers.size()) ? answers.get(i) : null;
                    handler_.post(new Runnable() {
                        @Override
                        public void run() {
                            // On a failed request, every caller in the batch gets the same
                            // negative status and error text.
                            if (s != 0) {
                                h.onComplete(s, raw, null, null);
                            } else {
                                h.onComplete(0, raw, a != null ? a.md5 : null, new Object[] {a != null ? a.data : null});
                            }
                        }
                    });
                }
            }
        });
    }
}
