package com.dorritor.us.catalogue.modules.my_store_news_updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;

import com.dorritor.global.R;
import com.dorritor.global.common.CustomLocationManager;
import com.dorritor.global.fragments.InfomationFlowFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ModelStore;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.gen.StoreNews;
import com.dorritor.global.modules.cubic.CubicFragment;
import com.dorritor.global.modules.mystore_news.GetMystoreNewsModel;
import com.dorritor.global.modules.mystore_news.MyStoreNewsTile;
import com.dorritor.global.tile.Tile;
import com.dorritor.global.tile.TileContainer;
import com.dorritor.global.views.CustomScrollView;
import com.dorritor.server.BackendServer;
import com.dorritor.us.catalogue.AppRunner;
import com.dorritor.us.catalogue.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * After each start-up the near stores are searched, then the home news of the first my store among
 * them and the info news are asked for; the home news shows in the main screen's my-store news
 * tile.
 */
@RunWith(RobolectricTestRunner.class)
public class MyStoreNewsUpdaterPluginTest {

    private BackendServer server_;
    private Application app_;

    @Before
    public void setUp() throws Exception {
        server_ = AppRunner.server();
        server_.clearRequests();
        app_ = RuntimeEnvironment.getApplication();
        // Calling tearDown here resets the singleton even when a test class that ran earlier left
        // one behind.
        tearDown();
    }

    /** The location manager singleton keeps its fix; each test, and those after, get a new one. */
    @After
    public void tearDown() throws Exception {
        Field instance = CustomLocationManager.class.getDeclaredField("inst_");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private Intent launchIntent() {
        return new Intent(Intent.ACTION_MAIN).setClass(app_, MainActivity.class);
    }

    /** @return the news calls of this test's app (calls of former tests' apps may still arrive). */
    private List<BackendServer.Recorded> newsCalls() {
        String device = ModelManager.getInstance().getUserPreferences().getDeviceUuid();
        List<BackendServer.Recorded> calls = new ArrayList<BackendServer.Recorded>();
        for (BackendServer.Recorded r : server_.requests(GetMystoreNewsModel.API_NAME)) {
            for (Map.Entry<String, List<String>> header : r.headers.entrySet()) {
                // Header names are compared ignoring case, as HTTP header names are
                // case-insensitive; a request is added once for each matching header entry.
                if (ModelUtils.HEADER_DEVICE_UUID.equalsIgnoreCase(header.getKey()) && header.getValue().contains(device)) {
                    calls.add(r);
                }
            }
        }
        return calls;
    }

    private static GetMystoreNewsModel home() {
        return ModelStore.get(ModelKey.MY_STORE_NEWS_REQUEST_TYPE_HOME);
    }

    private static MyStoreNewsTile myStoreNewsTile(MainActivity activity) {
        for (Fragment f : AppRunner.find(activity, CubicFragment.class).getChildFragmentManager().getFragments()) {
            // Only the information flow with page 2 is searched; each adapter row is a
            // TileContainer whose tiles are scanned in order.
            if (f instanceof InfomationFlowFragment && f.getArguments().getInt("page") == 2) {
                ListAdapter rows = ((CustomScrollView) f.getView().findViewById(R.id.main_flow)).getAdapter();
                for (int i = 0; i < rows.getCount(); i++) {
                    for (Tile tile : ((TileContainer) rows.getItem(i)).getTiles()) {
                        if (tile instanceof MyStoreNewsTile) {
                            return (MyStoreNewsTile) tile;
                        }
                    }
                }
            }
        }
        // The result stays null until the main screen has been rebuilt with the tile, which the
        // test polls for.
        return null;
    }

    @Test
    public void onTheNextStartTheHomeNewsOfTheFirstNearMyStoreShowsOnTheMainScreen() {
        shadowOf(app_).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app_.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The activity is built directly, so the position can be delivered right after setup and
        // before any settling.
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7580);
        fix.setLongitude(-73.9855);
        shadowOf(locations).simulateLocation(fix);
        AppRunner.settle();
        AppRunner.finishTutorial(main.get());
        // The first start knew no my store yet: only the info news was asked for.
        assertEquals(1, newsCalls().size());
        assertTrue(home().getItems().isEmpty());

        // Back to the app: the nearest stores are my stores now.
        server_.clearRequests();
        // Stopping and restarting the same activity replays the resume-time work without a new
        // launch; the log was cleared first so only this round is counted.
        main.pause().stop().start().resume();
        assertTrue(AppRunner.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !home().getItems().isEmpty();
            }
        }, 3000));
        List<BackendServer.Recorded> calls = newsCalls();
        assertEquals(2, calls.size());
        // The order of the two calls is not fixed, so the home call is picked by its news_type; if
        // the first call is the info one, the second is taken.
        BackendServer.Recorded homeCall = "home".equals(calls.get(0).params.get("news_type").getAsString())
                ? calls.get(0) : calls.get(1);
        // The home call must ask for store 1001, the same store the first home news item names
        // below.
        assertEquals(1001L, homeCall.params.get("store_no").getAsLong());
        // The main screen rebuilds when the news arrives.
        assertTrue(AppRunner.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return myStoreNewsTile(main.get()) != null;
            }
        }, 3000));
        StoreNews latest = home().getItems().get(0);
        assertEquals("1001", latest.getStoreNo());
        assertEquals("Midtown Store", latest.getStoreName());
    }

    @Test
    public void withoutMyStoresOnlyTheInfoNewsIsAskedFor() {
        AppRunner.launch(launchIntent());
        List<BackendServer.Recorded> calls = newsCalls();
        assertEquals(1, calls.size());
        assertEquals("info", calls.get(0).params.get("news_type").getAsString());
        // Without my stores, the single info call carries store_no 0.
        assertEquals(0L, calls.get(0).params.get("store_no").getAsLong());
        assertTrue(home().getItems().isEmpty());
    }
}
