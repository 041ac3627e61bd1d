package com.dorritor.global.modules.chirashi_scan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorritor.global.models.gen.ARMarkerInfo;
import com.dorritor.global.models.gen.ARMarkerInfoItem;
import com.dorritor.global.models.gen.ARMarkerInfoItemSchema;
import com.dorritor.global.models.gen.LinkData;
import com.dorritor.server.BackendServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The splash's download of the AR tracking file: the marker list is stored with it only when the
 * file's MD5 matches the data_checksum of getARMarkerInfo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncArCameraHelperTest {

    private static BackendServer server_;

    private Context context_;
    private SharedPreferences pref_;
    private String key_;
    private String trackFile_;

    @BeforeClass
    public static void startServer() throws Exception {
        server_ = BackendServer.start(BackendServer.defaultPort());
    }

    @Before
    public void setUp() {
        context_ = RuntimeEnvironment.getApplication();
        pref_ = context_.getSharedPreferences(context_.getString(R.string.ar_camera_shared_preferences_aname), Context.MODE_PRIVATE);
        key_ = context_.getString(R.string.ar_camera_shared_preferences_key);
        trackFile_ = context_.getString(R.string.ar_camera_track_file_name);
    }

    /** getARMarkerInfo as the backend stand-in answers it. */
    private static JsonObject askMarkerInfo() throws Exception {
        final HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server_.getPort() + "/api").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        final OutputStreamWriter out = new OutputStreamWriter(http.getOutputStream(), "UTF-8");
        out.write("request_params=" + java.net.URLEncoder.encode("[{\"api\":\"getARMarkerInfo\",\"api_id\":\"1\"}]", "UTF-8"));
        out.close();
        final InputStream in = http.getInputStream();
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            body.write(buf, 0, n);
        }
        in.close();
        return JsonParser.parseString(body.toString("UTF-8")).getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject("data");
    }

    private static ARMarkerInfo markerInfo(String dataUrl, String checksum) {
        final ARMarkerInfoItemSchema[] schemas = { new ARMarkerInfoItemSchema(5, "Fleece Jacket", "http://127.0.0.1/web/a.html") };
        final ARMarkerInfoItem[] markers = { new ARMarkerInfoItem(1, "Fleece Jacket", "http://127.0.0.1/web/a.html", "", 5, "", "", "", schemas) };
        return new ARMarkerInfo(markers, new LinkData[0], dataUrl, checksum);
    }

    @Test
    public void matchingChecksumStoresTheFileAndTheMarkers() throws Exception {
        final JsonObject answer = askMarkerInfo();
        final String dataUrl = answer.get("data_url").getAsString();
        final ARMarkerInfo info = markerInfo(dataUrl, answer.get("data_checksum").getAsString());

        assertTrue(new AsyncArCameraHelper(context_, null).doInBackground(info));

        final File stored = context_.getFileStreamPath(trackFile_);
        assertTrue(stored.isFile());
        final byte[] served = Files.readAllBytes(BackendServer.dataFile("ar/tracking.txt").toPath());
        assertArrayEquals(served, Files.readAllBytes(stored.toPath()));
        final ARMarkerInfo saved = new Gson().fromJson(pref_.getString(key_, null), ARMarkerInfo.class);
        assertEquals(dataUrl, saved.getDataUrl());
        assertEquals(1, saved.getMarkers()[0].getMarkerId());
        assertEquals("Fleece Jacket", saved.getMarkers()[0].getSchemas()[0].getTitle());
    }

    @Test
    public void wrongChecksumDropsTheMarkers() throws Exception {
        final JsonObject answer = askMarkerInfo();
        final String dataUrl = answer.get("data_url").getAsString();
        // an earlier good download
        assertTrue(new AsyncArCameraHelper(context_, null).doInBackground(
                markerInfo(dataUrl, answer.get("data_checksum").getAsString())));

        final String good = answer.get("data_checksum").getAsString();
        final String wrong = (good.charAt(0) == '0' ? "1" : "0") + good.substring(1);
        // the marker list is dropped, so the scanner recognises no marker of the unchecked file
        assertFalse(new AsyncArCameraHelper(context_, null).doInBackground(markerInfo(dataUrl, wrong)));
        assertEquals("", pref_.getString(key_, null));

        // an empty checksum never accepts a file
        assertTrue(new AsyncArCameraHelper(context_, null).doInBackground(
                markerInfo(dataUrl, answer.get("data_checksum").getAsString())));
        assertFalse(new AsyncArCameraHelper(context_, null).doInBackground(markerInfo(dataUrl, "")));
        assertEquals("", pref_.getString(key_, null));
    }

    @Test
    public void failedDownloadStoresNothing() throws Exception {
        final JsonObject answer = askMarkerInfo();
        final String missing = answer.get("data_url").getAsString() + ".gone";
        assertFalse(new AsyncArCameraHelper(context_, null).doInBackground(
                markerInfo(missing, answer.get("data_checksum").getAsString())));
        assertFalse(context_.getFileStreamPath(trackFile_).exists());
        assertEquals("", pref_.getString(key_, null));
    }
}
