/*
 * Checks that the calendar module asks the backend's /weather path at most once a day. The test
 * clears the BackendServer's recorded requests, launches the app and counts /weather requests
 * through weatherRequests, while waitForWeatherRequests polls that count. A later day is produced
 * by rewriting last_request_date in the calendar's preferences to yesterday and then bringing the
 * activity back through its lifecycle.
 */
package com.dorritor.global.modules.uniqlo_calendar;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.dorritor.global.models.ModelManager;
import com.dorritor.server.BackendServer;
import com.dorritor.us.catalogue.AppRunner;
import com.dorritor.us.catalogue.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UniqloCalendarTest {

    @Test
    public void theCalendarAsksTheWeatherApiOnceADayAndAgainTheNextDay() throws Exception {
        BackendServer server = AppRunner.server();
        // Clearing first means the counts cover only this launch.
        server.clearRequests();
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = AppRunner.launch(new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class));
        waitForWeatherRequests(server, 1);
        List<BackendServer.Recorded> asked = weatherRequests(server);
        assertEquals(1, asked.size());
        float lat = ModelManager.getInstance().getUserPreferences().getLatitude();
        // The lat parameter is read as a string, parsed, and must equal the user's stored latitude
        // within 0.0001.
        assertEquals(lat, Float.parseFloat(asked.get(0).params.get("lat").getAsString()), 0.0001f);

        // back to the app the same day
        main.pause().stop().restart().start().resume();
        // Settling after the same-day return still leaves only one request.
        AppRunner.settle();
        assertEquals(1, weatherRequests(server).size());

        // the next day: the last answer is a day old
        app.getSharedPreferences("uniqlo-calendar", Context.MODE_PRIVATE).edit()
                .putString("last_request_date", new SimpleDateFormat("yyyyMMdd", Locale.US)
                        .format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L))).commit();
        // last_request_date was set to the yyyyMMdd form of now minus 86,400,000 ms, a day
        // earlier, formatted with Locale.US so the digits do not depend on the device locale; this
        // return must ask again.
        main.pause().stop().restart().start().resume();
        waitForWeatherRequests(server, 2);
        assertEquals(2, weatherRequests(server).size());
    }

    /**
     * Polls with 10000 as the limit; ">=" lets extra requests end the wait, and the exact count is
     * asserted afterwards.
     */
    private static void waitForWeatherRequests(final BackendServer server, final int count) {
        AppRunner.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return weatherRequests(server).size() >= count;
            }
        }, 10000);
    }

    /**
     * Keeps only requests whose path is exactly "/weather"; the query parameters are held apart in
     * params.
     */
    private static List<BackendServer.Recorded> weatherRequests(BackendServer server) {
        List<BackendServer.Recorded> found = new ArrayList<BackendServer.Recorded>();
        for (BackendServer.Recorded r : server.requests()) {
            if (r.path.equals("/weather")) {
                found.add(r);
            }
        }
        return found;
    }
}
