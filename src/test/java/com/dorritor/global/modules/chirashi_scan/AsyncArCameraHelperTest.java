/*
 * Runs AsyncArCameraHelper.doInBackground directly on the test thread with a one-marker
 * ARMarkerInfo that points at the tracking file the local BackendServer serves. It then checks
 * what is left in the app's private file and in SharedPreferences. setUp reads the served bytes
 * and computes their MD5 as 32 hex digits, which is the checksum a good answer carries. The
 * success test reads back the stored file and the Gson-serialized marker info. The failure test
 * always runs a good download first, so each bad case starts with stored data it must clear.
 */
package com.dorritor.global.modules.chirashi_scan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorritor.global.models.gen.ARMarkerInfo;
import com.dorritor.global.models.gen.ARMarkerInfoItem;
import com.dorritor.global.models.gen.ARMarkerInfoItemSchema;
import com.dorritor.global.models.gen.LinkData;
import com.dorritor.server.BackendServer;
import com.google.gson.Gson;

import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The splash's download of the AR tracking file (the path: ArCameraScanTest): the marker list is
 * stored with it only when the file's MD5 matches the data_checksum of getARMarkerInfo.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncArCameraHelperTest {

    private Context context_;
    private SharedPreferences pref_;
    private String key_;
    private byte[] served_;
    private String dataUrl_;
    private String md5_;

    @Before
    public void setUp() throws Exception {
        context_ = RuntimeEnvironment.getApplication();
        pref_ = context_.getSharedPreferences(context_.getString(R.string.ar_camera_shared_preferences_aname), Context.MODE_PRIVATE);
        key_ = context_.getString(R.string.ar_camera_shared_preferences_key);
        // the tracking file and checksum getARMarkerInfo of the stand-in names
        dataUrl_ = "http://127.0.0.1:" + com.dorritor.us.catalogue.AppRunner.server().getPort() + "/ar/tracking/tracking.txt";
        served_ = Files.readAllBytes(BackendServer.dataFile("ar/tracking.txt").toPath());
        // The "%032x" format pads with leading zeros, which BigInteger's own text would drop.
        // Signum 1 reads the digest as non-negative, so no minus sign can appear.
        md5_ = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(served_)));
    }

    private boolean download(String dataUrl, String checksum) {
        final ARMarkerInfoItemSchema[] schemas = { new ARMarkerInfoItemSchema(5, "Fleece Jacket", "http://127.0.0.1/web/a.html") };
        final ARMarkerInfoItem[] markers = { new ARMarkerInfoItem(1, "Fleece Jacket", "http://127.0.0.1/web/a.html", "", 5, "", "", "", schemas) };
        // doInBackground is called synchronously instead of through execute, so its boolean result
        // can be asserted at once.
        return new AsyncArCameraHelper(context_, null).doInBackground(new ARMarkerInfo(markers, new LinkData[0], dataUrl, checksum));
    }

    @Test
    public void matchingChecksumStoresTheFileAndTheMarkers() throws Exception {
        assertTrue(download(dataUrl_, md5_));
        assertArrayEquals(served_, Files.readAllBytes(context_.getFileStreamPath(context_.getString(R.string.ar_camera_track_file_name)).toPath()));
        final ARMarkerInfo saved = new Gson().fromJson(pref_.getString(key_, null), ARMarkerInfo.class);
        assertEquals(dataUrl_, saved.getDataUrl());
        assertEquals("Fleece Jacket", saved.getMarkers()[0].getSchemas()[0].getTitle());
    }

    @Test
    public void wrongOrEmptyChecksumOrAFailedDownloadDropsTheMarkers() throws Exception {
        // Only the first hex digit is changed, so the wrong checksum keeps the right length and
        // format. For example, "a3…" becomes "03…" and "0f…" becomes "1f…".
        final String wrong = (md5_.charAt(0) == '0' ? "1" : "0") + md5_.substring(1);
        // There are three failing cases: a mismatched digest, an empty checksum, and the good URL
        // with ".gone" appended, which the server is expected not to find.
        for (String[] bad : new String[][] { { dataUrl_, wrong }, { dataUrl_, "" }, { dataUrl_ + ".gone", md5_ } }) {
            // after an earlier good download
            assertTrue(download(dataUrl_, md5_));
            assertFalse(download(bad[0], bad[1]));
            // A failed download leaves the preference set to "" rather than removed, which is why
            // null is passed as the default and "" is expected.
            assertEquals("", pref_.getString(key_, null));
        }
        // This is checked after the loop, whose last case is the failed download, so the file
        // stored by the good download just before it must have been deleted.
        assertFalse(context_.getFileStreamPath(context_.getString(R.string.ar_camera_track_file_name)).exists());
    }
}
