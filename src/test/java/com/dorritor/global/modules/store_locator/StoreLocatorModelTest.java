/*
 * Tests the store master models against a locally started BackendServer, without the app's
 * screens. setUp commits a fixed location to preferences, builds a new ModelManager and waits for
 * the start request. It then registers StoreLocatorModel, MyStoreModel and
 * StoreLocatorDetailSearchModel, all over the same SQLite file, and loads their caches. Every
 * asynchronous call is followed by await, which runs main-looper tasks until an observer has seen
 * the expected message code. download fills the master from the server, while myStoreCall and
 * search wrap the my-store and detail-search calls the same way. The tests check counts, ids and
 * order against the served store data.
 */
package com.dorritor.global.modules.store_locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.store_locator.my_store.MyStoreModel;
import com.dorritor.global.modules.store_locator.search_list.StoreLocatorDetailSearchModel;
import com.dorritor.server.BackendServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The store master from the stand-in in the SQLite file: my stores survive a new download, and
 * every condition of the detail search narrows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreLocatorModelTest {

    /** Near the Midtown store of stubs/server/data/stores.json. */
    private static final float LAT = 40.7580f;
    /**
     * Committed as the user's latitude and longitude before the ModelManager is created with those
     * preferences.
     */
    private static final float LON = -73.9855f;

    private BackendServer server_;
    private StoreLocatorModel model_;
    private MyStoreModel myStore_;
    private StoreLocatorDetailSearchModel search_;
    private final List<Integer> notified_ = new ArrayList<Integer>();
    private final List<Integer> myStoreNotified_ = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        // A server is started for each test and stopped in tearDown, and clearRequests ensures
        // that recorded requests come only from this test.
        server_ = BackendServer.start(BackendServer.defaultPort());
        server_.clearRequests();
        Context context = RuntimeEnvironment.getApplication();
        UserSettingsModel pref = new UserSettingsModel(context.getSharedPreferences("uniqlo-app-v3", Context.MODE_PRIVATE));
        UserSettingsModel.Editor editor = pref.edit();
        pref.setLatitude(LAT, editor);
        pref.setLongitude(LON, editor);
        editor.commit();
        // The manager gets the committed preferences, and each model is registered on it here, the
        // start model first.
        ModelManager mm = ModelManager.newInstance(Looper.getMainLooper(), context, pref);
        final StartModel start = new StartModel(context);
        mm.register(ModelKey.START, start);
        final List<Integer> startNotified = new ArrayList<Integer>();
        start.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object data) {
                startNotified.add(((Message) data).what);
            }
        });
        // The store master model is built on the start model, so the start answer must arrive
        // first; await fails the test if no msg_item comes.
        start.startRequest();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return startNotified.contains(R.id.msg_item);
            }
        });

        // All three store models share one database file, which is how a download can affect the
        // my-store list.
        File db = GlobalConfig.getStoreLocatorDatabaseFile(context);
        model_ = new StoreLocatorModel(db, start);
        mm.register(ModelKey.STORE_LOCATOR, model_);
        myStore_ = new MyStoreModel(db);
        mm.register(ModelKey.MY_STORE, myStore_);
        search_ = new StoreLocatorDetailSearchModel(db);
        mm.register(ModelKey.STORE_LOCATOR_DETAIL_SEARCH, search_);
        model_.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object data) {
                notified_.add(((Message) data).what);
            }
        });
        myStore_.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object data) {
                myStoreNotified_.add(((Message) data).what);
            }
        });
        // Both caches load before any download; the first test then sees an empty master, with
        // length 0.
        model_.loadFromCache();
        myStore_.asyncLoadCache();
    }

    @After
    public void tearDown() {
        server_.stop();
    }

    /**
     * Tries up to 500 times, each round running queued main-looper tasks and then sleeping 20 ms,
     * about 10 seconds in all; the final assert makes a timeout fail with "timed out" instead of
     * passing silently.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    private void download() throws Exception {
        // Cleared first so that an earlier msg_db_update cannot end the wait; msg_error also ends
        // the wait early, and the assert below then fails.
        notified_.clear();
        model_.asyncDownloadStoreMaster();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notified_.contains(R.id.msg_db_update) || notified_.contains(R.id.msg_error);
            }
        });
        assertTrue(notified_.contains(R.id.msg_db_update));
    }

    /**
     * Same clear, run and wait pattern for MyStoreModel calls; what is the message code that marks
     * the call as done.
     */
    private void myStoreCall(Runnable call, final int what) throws Exception {
        myStoreNotified_.clear();
        call.run();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return myStoreNotified_.contains(what);
            }
        });
    }

    /**
     * Arguments are passed through unchanged, and null leaves a condition unset (all nulls returns
     * all 12 stores). A temporary observer is removed after each search so repeated searches do
     * not pile up observers.
     */
    private StoreMasterItem[] search(String freetext, String pcode, String tcode, String productClass,
            String park, String newstore, String localeCode, int max) throws Exception {
        final List<Integer> seen = new ArrayList<Integer>();
        Observer o = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                seen.add(((Message) data).what);
            }
        };
        search_.addObserver(o);
        search_.search(freetext, pcode, tcode, productClass, park, newstore, localeCode, max);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return seen.contains(R.id.msg_item);
            }
        });
        search_.deleteObserver(o);
        return search_.getResult();
    }

    /**
     * Distances must not decrease; an empty or single-item array passes.
     */
    private static void assertNearestFirst(StoreMasterItem[] items) {
        for (int i = 1; i < items.length; i++) {
            assertTrue(items[i - 1].getDistance() <= items[i].getDistance());
        }
    }

    @Test
    public void masterDownloadKeepsRegisteredMyStores() throws Exception {
        assertEquals(0, model_.getResult().length);
        download();
        assertEquals(12, model_.getResult().length);
        // The last request confirms the master was fetched from the store_master.json file path.
        assertEquals("/files/store_master.json", server_.requests().get(server_.requests().size() - 1).path);

        myStoreCall(new Runnable() {
            @Override
            public void run() {
                myStore_.asyncInsertMultiply(new String[] { "1003", "1011" });
            }
        }, R.id.msg_db_insert);
        assertEquals(2, myStore_.getResult().size());

        download();
        myStoreCall(new Runnable() {
            @Override
            public void run() {
                myStore_.asyncLoadCache();
            }
        }, R.id.msg_item);
        // A new download keeps both my stores, listed in insertion order: 1003, then 1011.
        assertEquals(2, myStore_.getResult().size());
        assertEquals(1003L, myStore_.getResult().get(0).getGlobalStoreId());
        assertEquals(1011L, myStore_.getResult().get(1).getGlobalStoreId());

        // Removed, it stays removed after the next download.
        myStoreCall(new Runnable() {
            @Override
            public void run() {
                myStore_.asyncDelete(1003L);
            }
        }, R.id.msg_db_delete);
        download();
        myStoreCall(new Runnable() {
            @Override
            public void run() {
                // asyncRequest also answers with msg_item, and its result reflects the deletion
                // made before the download.
                myStore_.asyncRequest();
            }
        }, R.id.msg_item);
        assertEquals(1, myStore_.getResult().size());
        assertEquals(1011L, myStore_.getResult().get(0).getGlobalStoreId());
    }

    @Test
    public void storeIdLookupAnswersWhat3WithTheUsageType() throws Exception {
        download();
        final Message[] got = new Message[1];
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) makes a copy because the looper recycles the original after
                // handleMessage returns.
                got[0] = Message.obtain(msg);
            }
        };
        model_.searchWithGlobalStoreId(1006L, h, StoreLocatorModel.UsageType.STORE_DETAIL_SCHEMA_PARAM);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got[0] != null;
            }
        });
        // The answer uses what 3, carries the ordinal of the usage type passed in as arg1, and
        // holds the one matching store in obj.
        assertEquals(3, got[0].what);
        assertEquals(StoreLocatorModel.UsageType.STORE_DETAIL_SCHEMA_PARAM.ordinal(), got[0].arg1);
        StoreMasterItem[] items = (StoreMasterItem[]) got[0].obj;
        assertEquals(1, items.length);
        assertEquals("Brooklyn Store", items[0].getName());

        got[0] = null;
        model_.searchWithGlobalStoreId(99L, h, StoreLocatorModel.UsageType.MY_STORE_CAMPAIGN);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got[0] != null;
            }
        });
        // An unknown id still answers, with an empty array rather than no message.
        assertEquals(0, ((StoreMasterItem[]) got[0].obj).length);
    }

    @Test
    public void eachDetailSearchConditionNarrowsTheResult() throws Exception {
        download();
        int max = GlobalConfig.getStoreLocatorSearchLimit();

        StoreMasterItem[] all = search(null, null, null, null, null, null, null, max);
        // With no conditions and the configured limit, all 12 stores come back, nearest first.
        assertEquals(12, all.length);
        assertNearestFirst(all);

        StoreMasterItem[] text = search("brooklyn", null, null, null, null, null, null, max);
        assertEquals(1, text.length);
        assertEquals(1006L, text[0].getGlobalStoreId());

        // A state code is given together with the en_US locale; two stores have pcode CA.
        StoreMasterItem[] state = search(null, "CA", null, null, null, null, "en_US", max);
        assertEquals(2, state.length);
        for (StoreMasterItem item : state) {
            assertEquals("CA", item.getPcode());
        }

        StoreMasterItem[] type = search(null, null, "1005", null, null, null, null, max);
        assertEquals(2, type.length);
        for (StoreMasterItem item : type) {
            assertEquals("1005", item.getStoreType());
        }

        // Any of the product classes.
        StoreMasterItem[] either = search(null, null, null, "10001:10002", null, null, null, max);
        // Colon-separated classes match any of them: 10 stores carry 10001 or 10002.
        assertEquals(10, either.length);
        for (StoreMasterItem item : either) {
            assertTrue(item.getProductClass().matches(".*1000[12].*"));
        }

        StoreMasterItem[] parking = search(null, null, null, null, "1", null, null, max);
        assertEquals(7, parking.length);
        for (StoreMasterItem item : parking) {
            assertEquals("1", item.getParking());
        }
        // Only three stores match the new-store condition "1".
        assertEquals(3, search(null, null, null, null, null, "1", null, max).length);

        // Conditions add up.
        StoreMasterItem[] both = search(null, "NY", null, null, "1", "1", "en_US", max);
        // NY, parking and new store together leave only store 1007.
        assertEquals(1, both.length);
        assertEquals(1007L, both[0].getGlobalStoreId());
    }

    @Test
    public void detailSearchHoldsItsLimitNearestFirst() throws Exception {
        download();
        // A limit of 3 returns the first three stores of the nearest-first order, the same ids a
        // limit of 50 gives at indices 0 to 2.
        StoreMasterItem[] three = search(null, null, null, null, null, null, null, 3);
        assertEquals(3, three.length);
        StoreMasterItem[] all = search(null, null, null, null, null, null, null, 50);
        for (int i = 0; i < 3; i++) {
            assertEquals(all[i].getGlobalStoreId(), three[i].getGlobalStoreId());
        }
        // Free text that matches nothing gives an empty array; the next assert shows the result is
        // still non-null.
        assertFalse(search("no such store", null, null, null, null, null, null, 50).length > 0);
        assertNotNull(search_.getResult());
    }
}
