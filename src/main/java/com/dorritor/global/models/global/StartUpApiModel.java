/*
 * Base of the start-up steps: a subclass names its api, builds its params from the user settings
 * and decides in store whether an answer is accepted. createRequest and onResult can be driven
 * from outside, possibly off the main thread, while startRequest runs one step alone through the
 * client. Either way, accepted answers are kept in result_ and notified as msg_item, and failures
 * as msg_error, always on the handler's thread.
 */
package com.dorritor.global.models.global;

import android.content.Context;
import android.os.Looper;

import com.dorritor.global.R;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.ModelUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A step of the start-up sequence (session id, login, init app): one api call whose answer is
 * stored in the user settings. UniqloAppliStartUpService runs the steps in order.
 */
public abstract class StartUpApiModel<T> extends ModelBase {

    /** The server answered but refused the step. */
    public static final int CODE_REFUSED = -3;

    /**
     * Last accepted answer; null until store first returns 0, and never replaced by a refused
     * answer.
     */
    private T result_;

    /** @return the name of the api. */
    public abstract String getApiName();

    /** @return the params of the call, from the settings stored by the steps before. */
    protected abstract JSONObject getParams(UserSettingsModel pref) throws JSONException;

    /**
     * Stores an accepted answer in pref.
     *
     * @return 0 when the answer is accepted, CODE_REFUSED when not
     */
    protected abstract int store(T result, UserSettingsModel pref);

    public T getResult() {
        return result_;
    }

    /** @return the request of this step. */
    public HttpPost createRequest() throws JSONException, UnsupportedEncodingException {
        Context context = getManager().getApplicationContext();
        UserSettingsModel pref = getManager().getUserPreferences();
        // The md5 argument is always "" for these steps.
        return ModelUtils.getMobileAppApiRequest(context, getApiName(), "", pref, getParams(pref));
    }

    /**
     * Takes the answer of this step (from any thread) and notifies msg_item on the main thread.
     *
     * @return 0 when accepted, a negative code when not
     */
    @SuppressWarnings("unchecked")
    public int onResult(Object result) {
        if (result == null) {
            return CODE_REFUSED;
        }
        // The cast to T is unchecked; an answer of another type fails with ClassCastException
        // inside the subclass's store rather than here.
        int code = store((T) result, getManager().getUserPreferences());
        // store does the persisting; result_ and msg_item follow only on 0, so a refused answer
        // leaves both unchanged and the caller gets the code to report.
        if (code == 0) {
            result_ = (T) result;
            post(R.id.msg_item, result);
        }
        return code;
    }

    /** Notifies a failure of this step (status or code) as msg_error. */
    public void onFailure(int status) {
        post(R.id.msg_error, status);
    }

    private void post(final int what, final Object obj) {
        // Notifies directly when already on the handler's looper, otherwise posts. A thread
        // without a looper gets null from myLooper and so always posts.
        if (Looper.myLooper() == getHandler().getLooper()) {
            notifyMessage(what, obj);
        } else {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    notifyMessage(what, obj);
                }
            });
        }
    }

    /** Runs this step alone, answering on the main thread. */
    @Override
    public void startRequest() throws IOException, JSONException {
        if (isBusy()) {
            return;
        }
        HttpPost request = createRequest();
        setBusy(true);
        getClient().asyncRequest(request, null, new AsyncRequestHandler() {
            @Override
            public void onComplete(int status, String raw, String md5, Object extra) {
                setBusy(false);
                if (status < 0) {
                    onFailure(status);
                    return;
                }
                Object[] results = (Object[]) extra;
                // An empty result array is passed on as null, which onResult reports as
                // CODE_REFUSED, so refused and empty answers both reach onFailure.
                int code = onResult(results.length > 0 ? results[0] : null);
                if (code != 0) {
                    onFailure(code);
                }
            }
        });
    }
}
