/*
 * Builds an HTTP GET to the weather host and port of the current configuration, with lat and lon
 * as query parameters. It sends the request through a weather client bound to this model's
 * handler. On success it stores today's date and the answer's weather_id in private preferences,
 * then notifies. startRequest does not check the date itself, so callers use
 * isNeesRequestFromLastDate to decide whether to ask.
 */
package com.dorritor.global.modules.uniqlo_calendar;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.AsyncWeatherApiClient;
import com.dorritor.global.models.ModelBase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

/**
 * Asks the weather API for the weather at a location, at most once a calendar day: the day of the
 * last answer and its weather id are kept in the preferences. The answer is notified as msg_item.
 */
public class UniqloCalendarModel extends ModelBase {

    private static final String PREF_NAME = "uniqlo-calendar";
    private static final String PREF_LAST_DATE = "last_request_date";
    private static final String PREF_WEATHER_ID = "weather_id";

    private final SharedPreferences pref_;
    /**
     * Created on the first request and reused afterwards.
     */
    private AsyncWeatherApiClient client_;

    public UniqloCalendarModel(Context context) {
        pref_ = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** @return true when no answer has been had today. */
    public boolean isNeesRequestFromLastDate() {
        // Dates are compared as yyyyMMdd text in the device time zone. A missing key gives null,
        // which never equals today, so the first run always needs a request.
        return !today().equals(pref_.getString(PREF_LAST_DATE, null));
    }

    /** @return the weather id of the latest answer, -1 before the first. */
    public int getWeatherId() {
        return pref_.getInt(PREF_WEATHER_ID, -1);
    }

    public void startRequest(float lat, float lon) {
        if (isBusy()) {
            return;
        }
        if (client_ == null) {
            client_ = new AsyncWeatherApiClient(getHandler());
        }
        GlobalConfig.LocalConfiguration config = GlobalConfig.getCurrentConfiguration();
        String url = "http://" + config.getWeatherApiHost() + ":" + config.getWeatherApiPort()
                + "/weather?lat=" + lat + "&lon=" + lon;
        // Busy is set only after the URL has been built, so an exception while reading the
        // configuration leaves the model idle.
        setBusy(true);
        client_.asyncRequest(new HttpGet(url), null, new AsyncRequestHandler() {
            @Override
            public void onComplete(int status, String raw, String md5, Object extra) {
                setBusy(false);
                // A failure writes nothing, so the stored date still differs from today unless an
                // earlier request succeeded today.
                if (status < 0) {
                    notifyMessage(R.id.msg_error, status);
                    return;
                }
                // Date and id are written in one commit. An answer without weather_id stores -1,
                // the same value reported before any answer.
                pref_.edit().putString(PREF_LAST_DATE, today())
                        .putInt(PREF_WEATHER_ID, ((JSONObject) extra).optInt("weather_id", -1)).commit();
                notifyMessage(R.id.msg_item, extra);
            }
        });
    }

    private static String today() {
        // Locale.US keeps the digits ASCII whatever the device locale, so stored and fresh strings
        // compare equal.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
