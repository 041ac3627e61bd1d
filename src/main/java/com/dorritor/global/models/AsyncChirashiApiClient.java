/*
 * Reuses AsyncApiClient's worker, fetch, cache and callback steps, but swaps in its own timeout
 * and a parse that reads plain JSON instead of batched gen answers. The md5 is computed locally
 * over the raw body.
 */
package com.dorritor.global.models;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Client of the chirashi (flyer) API: sends a request (a GET of the chirashi API url) on a worker
 * thread and hands the handler status 0 with the answer's JSON (org.json JSONObject or JSONArray)
 * as extra and the raw body, or a negative status as AsyncApiClient does.
 */
public class AsyncChirashiApiClient extends AsyncApiClient {

    /**
     * Kept apart from the base class's timeout so the two APIs can be set independently; the
     * override below returns this one.
     */
    private static volatile int defaultTimeoutInSeconds_ = 30;

    public AsyncChirashiApiClient(Handler handler) {
        super(handler);
    }

    public static void setDefaultTimeoutInSeconds(int seconds) {
        defaultTimeoutInSeconds_ = seconds;
    }

    @Override
    protected int getTimeoutInSeconds() {
        return defaultTimeoutInSeconds_;
    }

    @Override
    protected Parsed parse(String body) throws ApiException {
        return parseJson(body);
    }

    static Parsed parseJson(String body) throws ApiException {
        try {
            // nextValue reads a single JSON value and ignores any text after it. An empty body
            // throws JSONException, which becomes STATUS_PARSE_ERROR.
            return new Parsed(new JSONTokener(body).nextValue(), ModelUtils.md5(body));
        } catch (JSONException e) {
            throw new ApiException(STATUS_PARSE_ERROR, "unreadable answer: " + e);
        }
    }
}
