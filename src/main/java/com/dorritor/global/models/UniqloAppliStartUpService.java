/*
 * An IntentService that makes the app's start-up calls in turn on its worker thread and reports
 * one outcome. For each key it takes the registered StartUpApiModel, fetches its request body
 * synchronously, hands the first result to the model and stops at the first refusal or exception,
 * calling that model's onFailure. The outcome Bundle reaches the caller's ResultReceiver through
 * the main looper.
 */
package com.dorritor.global.models;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.dorritor.global.models.global.StartUpApiModel;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * Runs the start-up sequence on its worker thread: the GET_SESSION_ID, LOGIN and INIT_APP models'
 * requests in this order, each after the one before succeeded. Then sends the ResultReceiver of
 * the intent extra "result" a Bundle with "code" 0, or a negative "code" (the failed request's
 * status) and a "message" saying what failed.
 */
public class UniqloAppliStartUpService extends IntentService {

    /** How far the start-up of this installation has come (kept in the user settings). */
    public enum InitState {
        NOT_STARTED,
        SESSION_ID,
        LOGGED_IN,
        DONE
    }

    public static final String EXTRA_RESULT = "result";
    public static final String KEY_CODE = "code";
    public static final String KEY_MESSAGE = "message";

    /**
     * Order matters, since each step is requested only after the one before returned 0; each key
     * must be registered with a StartUpApiModel before the service runs.
     */
    private static final ModelKey[] SEQUENCE = {ModelKey.GET_SESSION_ID, ModelKey.LOGIN, ModelKey.INIT_APP};

    public UniqloAppliStartUpService() {
        super("UniqloAppliStartUpService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its worker thread, one intent at a time, so the blocking
        // fetches below stay off the main thread.
        final Bundle bundle = runSequence();
        // With no intent or receiver the sequence still runs; only the report is skipped.
        final ResultReceiver result = (intent != null) ? (ResultReceiver) intent.getParcelableExtra(EXTRA_RESULT) : null;
        if (result != null) {
            // after the settings' and models' notifications, which go to the main thread too
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The code doubles as the receiver's resultCode.
                    result.send(bundle.getInt(KEY_CODE), bundle);
                }
            });
        }
    }

    private Bundle runSequence() {
        AsyncApiClient client = new AsyncApiClient(new Handler(Looper.getMainLooper()));
        for (ModelKey key : SEQUENCE) {
            StartUpApiModel<?> model = ModelStore.get(key);
            try {
                // fetch returns the body on this thread, so each step completes before the next
                // starts.
                String body = client.fetch(model.createRequest());
                int code = model.onResult(AsyncApiClient.parseFirstResult(body));
                // Any nonzero code ends the run: if LOGIN is refused, INIT_APP is never requested
                // and the Bundle carries LOGIN's code.
                if (code != 0) {
                    model.onFailure(code);
                    return failure(code, model.getApiName() + " was refused by the server");
                }
            } catch (AsyncApiClient.ApiException e) {
                model.onFailure(e.getStatus());
                return failure(e.getStatus(), model.getApiName() + ": " + e.getMessage());
            } catch (JSONException e) {
                model.onFailure(AsyncApiClient.STATUS_PARSE_ERROR);
                return failure(AsyncApiClient.STATUS_PARSE_ERROR, model.getApiName() + ": " + e);
            } catch (UnsupportedEncodingException e) {
                model.onFailure(AsyncApiClient.STATUS_PARSE_ERROR);
                return failure(AsyncApiClient.STATUS_PARSE_ERROR, model.getApiName() + ": " + e);
            }
        }
        // Reached only when all three steps returned 0; the Bundle then has no message.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CODE, 0);
        return bundle;
    }

    private static Bundle failure(int code, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CODE, code);
        bundle.putString(KEY_MESSAGE, message);
        return bundle;
    }
}
