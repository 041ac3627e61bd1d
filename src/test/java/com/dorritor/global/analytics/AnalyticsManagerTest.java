/*
 * Runs AnalyticsManager against a local BackendServer and checks that unsent logs are kept for the
 * next upload. setUp starts a clean server and initialises the manager, and tearDown stops the
 * server. awaitLogs polls the recorded requests and flattens the logs arrays of all uploads, so
 * the test can compare the logs in arrival order.
 */
package com.dorritor.global.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorritor.server.BackendServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsManagerTest {

    private BackendServer server_;

    @Before
    public void setUp() throws Exception {
        server_ = BackendServer.start(BackendServer.defaultPort());
        server_.clearRequests();
        AnalyticsManager.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server_.stop();
    }

    /** The logs of every upload that reached the server, once count of them have arrived. */
    private List<JsonObject> awaitLogs(int count) throws InterruptedException {
        List<JsonObject> logs = new ArrayList<JsonObject>();
        // Up to 100 rounds of 50 ms, about 5 s. The list is rebuilt from all recorded requests on
        // each pass.
        for (int i = 0; i < 100; i++) {
            logs.clear();
            for (BackendServer.Recorded r : server_.requests()) {
                if (r.path.equals(AnalyticsManager.UPLOAD_PATH)) {
                    JsonArray a = JsonParser.parseString(r.body).getAsJsonObject().getAsJsonArray("logs");
                    for (int j = 0; j < a.size(); j++) {
                        logs.add(a.get(j).getAsJsonObject());
                    }
                }
            }
            if (logs.size() >= count) {
                break;
            }
            Thread.sleep(50);
        }
        // Fewer than count logs are returned after the wait, so the assertions report the
        // shortfall.
        return logs;
    }

    @Test
    public void logsOfAFailedUploadAreSentWithTheNextOne() throws Exception {
        // With the server stopped, the first upload cannot reach it.
        server_.stop();
        AnalyticsManager.ALOG("/store_locator/", null);
        AnalyticsManager.getInstance().sendToServer();
        // Leaves time for the failed upload to finish before the server comes back.
        Thread.sleep(500);

        server_ = BackendServer.start(BackendServer.defaultPort());
        AnalyticsManager.ATSN("store_locator");
        AnalyticsManager.getInstance().sendToServer();
        List<JsonObject> logs = awaitLogs(2);

        assertEquals(2, logs.size());
        assertEquals("/store_locator/", logs.get(0).get("action").getAsString());
        assertEquals("store_locator", logs.get(1).get("action").getAsString());
        // The restarted server records only its own requests, so one request means both logs
        // arrived in a single upload.
        assertTrue(server_.requests().size() == 1);
    }
}
