/*
 * Checks ArCameraModel's history rules through addRegist and getResult. Persistence is checked by
 * registering a fresh model under the same key, calling loadData and comparing its links with the
 * live model's. scan() builds an ArCameraInfoItem for one marker with two schemas and a scan time:
 * the marker's link with type 5, and a styling link with type 6.
 */
package com.dorritor.global.modules.chirashi_scan;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.ARMarkerInfoItem;
import com.dorritor.global.models.gen.ARMarkerInfoItemSchema;
import com.dorritor.global.models.global.ImageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The AR scan history: newest first, a repeated link moves to the front, at most
 * ar_camera_history_count entries, kept across loads and parcels.
 */
@RunWith(RobolectricTestRunner.class)
public class ArCameraModelTest {

    private ArCameraModel model_;

    @Before
    public void setUp() {
        // registered by the app's ArCameraModule
        model_ = ModelManager.getInstance().get(ModelKey.ArCamera);
    }

    /**
     * The second schema gives addRegist(item, index) another link to pick. Title, thumbnail and
     * links carry the marker id, so stored entries can be traced back.
     */
    private static ArCameraInfoItem scan(int markerId, String link, long seconds) {
        final ARMarkerInfoItemSchema[] schemas = {
                new ARMarkerInfoItemSchema(5, "Item " + markerId, link),
                new ARMarkerInfoItemSchema(6, "Styling " + markerId, link + "/styling") };
        return new ArCameraInfoItem(new ARMarkerInfoItem(markerId, "Item " + markerId, link,
                "http://127.0.0.1/t" + markerId + ".png", 5, "", "", "t" + markerId + ".png", schemas), seconds);
    }

    /**
     * The link of each entry in result order, index 0 being the newest.
     */
    private List<String> links() {
        final List<String> links = new ArrayList<String>();
        for (ArCameraInfoItem item : model_.getResult()) {
            links.add(item.getLinkSchema());
        }
        return links;
    }

    private List<String> storedLinks() {
        // A new model sees only what was saved. Registering it replaces the model under ArCamera
        // for the app, while model_ still points at the original.
        final ArCameraModel reloaded = new ArCameraModel(new ImageManager(RuntimeEnvironment.getApplication()));
        ModelManager.getInstance().register(ModelKey.ArCamera, reloaded);
        reloaded.loadData();
        final List<String> links = new ArrayList<String>();
        for (ArCameraInfoItem item : reloaded.getResult()) {
            links.add(item.getLinkSchema());
        }
        return links;
    }

    @Test
    public void newestScanComesFirstAndARepeatedLinkMovesToTheFront() {
        model_.addRegist(scan(1, "http://127.0.0.1/a", 100));
        model_.addRegist(scan(2, "http://127.0.0.1/b", 200));
        model_.addRegist(scan(3, "http://127.0.0.1/c", 300));
        // Three distinct links come back newest first.
        assertEquals("[http://127.0.0.1/c, http://127.0.0.1/b, http://127.0.0.1/a]", links().toString());

        model_.addRegist(scan(1, "http://127.0.0.1/a", 400));
        assertEquals("[http://127.0.0.1/a, http://127.0.0.1/c, http://127.0.0.1/b]", links().toString());
        // The moved entry carries its new scan time rather than the old 100.
        assertEquals(400, model_.getResult().get(0).getGetDatetime());
        assertEquals(links(), storedLinks());
    }

    @Test
    public void historyKeepsAtMostTheConfiguredCount() {
        final int max = GlobalConfig.getARCameraHistoryCount();
        assertEquals(RuntimeEnvironment.getApplication().getResources().getInteger(com.dorritor.us.catalogue.R.integer.ar_camera_history_count), max);
        for (int i = 1; i <= max + 3; i++) {
            // max + 3 scans push the three oldest (1, 2, 3) out. If the count were 10, links 13
            // down to 4 would remain.
            model_.addRegist(scan(i, "http://127.0.0.1/" + i, i));
        }

        final List<String> links = links();
        assertEquals(max, links.size());
        assertEquals("http://127.0.0.1/" + (max + 3), links.get(0));
        assertEquals("http://127.0.0.1/4", links.get(max - 1));
        assertEquals(links, storedLinks());

        // a repeated link in a full history does not drop another entry
        model_.addRegist(scan(10, "http://127.0.0.1/10", 1000));
        // Link 10 is still kept when the count is at least 7; the size must stay at max either
        // way.
        assertEquals(max, model_.getResult().size());
        assertEquals("http://127.0.0.1/10", links().get(0));
    }

    @Test
    public void chosenPopupLinkIsRecordedWithItsTitleAndType() {
        // Index 1 picks the second schema, so the styling link, its title and type 6 are stored in
        // place of the marker's own. Thumbnail and time come from the item.
        model_.addRegist(scan(7, "http://127.0.0.1/g", 700), 1);

        final ArCameraInfoItem stored = model_.getResult().get(0);
        assertEquals("http://127.0.0.1/g/styling", stored.getLinkSchema());
        assertEquals("Styling 7", stored.getWebViewTitle());
        assertEquals(6, stored.getMarkerType());
        assertEquals("http://127.0.0.1/t7.png", stored.getThumbnailUrl());
        assertEquals(700, stored.getGetDatetime());
    }

    @Test
    public void scanComesBackFromAParcel() {
        final Parcel parcel = Parcel.obtain();
        scan(8, "http://127.0.0.1/h", 800).writeToParcel(parcel, 0);
        // Rewinds to the start, otherwise reading would begin at the end of the written data.
        parcel.setDataPosition(0);
        assertEquals("Styling 8", ArCameraInfoItem.CREATOR.createFromParcel(parcel).getSchemas()[1].getTitle());
    }
}
