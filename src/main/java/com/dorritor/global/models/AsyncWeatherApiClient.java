/*
 * Subclass of AsyncApiClient that changes two hooks only: the timeout, read from one static value
 * shared by every instance, and body parsing, passed to AsyncChirashiApiClient.parseJson.
 */
package com.dorritor.global.models;

import android.os.Handler;

/**
 * Client of the weather API: sends a request (a GET of the weather API url) on a worker thread
 * and hands the handler status 0 with the answer's JSON (org.json JSONObject or JSONArray) as
 * extra and the raw body, or a negative status as AsyncApiClient does.
 */
public class AsyncWeatherApiClient extends AsyncApiClient {

    /**
     * Volatile so a value set on one thread is seen on others; getTimeoutInSeconds reads it on
     * every call, so a change also reaches clients made before it.
     */
    private static volatile int defaultTimeoutInSeconds_ = 30;

    public AsyncWeatherApiClient(Handler handler) {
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
        return AsyncChirashiApiClient.parseJson(body);
    }
}
