package com.dorritor.us.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.common.CustomLocationManager;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.chirashi.ChirashiTileView;
import com.dorritor.global.modules.chirashi_scan.ArCameraTileView;
import com.dorritor.global.modules.cubic.CubicFragment;
import com.dorritor.global.modules.generic_webview.WebFragment;
import com.dorritor.global.modules.settings.SettingsFragment;
import com.dorritor.global.modules.splash_screen.SplashScreenFragment;
import com.dorritor.global.modules.tutorial.TutorialFragment;
import com.dorritor.server.BackendServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's start: splash, tutorial, main screen, the start-up requests, links and location. */
@RunWith(RobolectricTestRunner.class)
public class AppStartUpTest {

    private BackendServer server_;
    private Application app_;

    @Before
    public void setUp() throws Exception {
        server_ = AppRunner.server();
        server_.clearRequests();
        app_ = RuntimeEnvironment.getApplication();
    }

    /** The location manager singleton keeps this test's fix; later tests of the JVM get a new one. */
    @After
    public void tearDown() throws Exception {
        // The field is found by its private name inst_, so renaming it in CustomLocationManager
        // makes this throw NoSuchFieldException at runtime.
        Field instance = CustomLocationManager.class.getDeclaredField("inst_");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private Intent launchIntent() {
        return new Intent(Intent.ACTION_MAIN).setClass(app_, MainActivity.class);
    }

    @Test
    public void firstLaunchShowsSplashThenTutorialThenTheMainScreenWhichLaterLaunchesOpen() {
        // The activity is built directly instead of through AppRunner.launch, so the splash can be
        // seen before settling moves past it.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup();
        assertNotNull(AppRunner.find(first.get(), SplashScreenFragment.class));
        AppRunner.settle();
        assertNotNull(AppRunner.find(first.get(), TutorialFragment.class));

        AppRunner.finishTutorial(first.get());
        assertNotNull(AppRunner.find(first.get(), CubicFragment.class));
        // The first activity is destroyed before the second launch, so the second launch skipping
        // the tutorial shows that the finished-tutorial state outlives the activity.
        first.pause().stop().destroy();

        ActivityController<MainActivity> second = AppRunner.launch(launchIntent());
        assertNull(AppRunner.find(second.get(), TutorialFragment.class));
        View screen = second.get().getWindow().getDecorView();
        // contains only counts tile views that are shown, not ones merely present in the tree.
        assertTrue(contains(screen, ArCameraTileView.class));
        assertTrue(contains(screen, ChirashiTileView.class));
    }

    @Test
    public void withTheServerDownTheNetworkErrorShowsAndOkRetries() throws Exception {
        server_.stop();
        ActivityController<MainActivity> main = AppRunner.launch(launchIntent());
        // The latest alert dialog is the one raised while the launch settled.
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(app_.getString(com.dorritor.global.R.string.error_network), shadowOf(error).getMessage().toString());

        server_ = AppRunner.server();
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle();
        assertNotNull(AppRunner.find(main.get(), TutorialFragment.class));
    }

    @Test
    public void afterStartUpTheMobileApisAndTheStartLogReachTheServer() {
        AppRunner.launch(launchIntent());
        final Set<String> expected = new HashSet<String>(Arrays.asList("start", "getLayoutInfo", "getIconInfo",
                "getBannerInfo", "getNews", "getENewsLetter", "updateDeviceInfo", "/files/store_master.json", "/weather"));
        final Set<String> seen = new HashSet<String>();
        AppRunner.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (BackendServer.Recorded r : server_.requests()) {
                    seen.add(r.api != null ? r.api : r.path);
                    // The start log sits inside an analytics upload body, where JSON may escape
                    // slashes as a backslash followed by a slash. The escaping is undone before
                    // looking for the quoted /start/ entry.
                    if (r.path.equals("/analytics/upload") && r.body.replace("\\/", "/").contains("\"/start/\"")) {
                        seen.add("/start/ log");
                    }
                }
                // Each poll rescans every recorded request; seen only grows, so adding the same
                // entry again is harmless.
                return seen.containsAll(expected) && seen.contains("/start/ log");
            }
        }, 10000);
        // After the wait, expected minus seen is what never arrived. The failure message names
        // those entries, for example not asked: [/weather].
        expected.add("/start/ log");
        expected.removeAll(seen);
        assertEquals("not asked: " + expected, 0, expected.size());
    }

    @Test
    public void linksOpenTheirScreenOnceStartUpIsCompleteAndOnlyOnAllowedHosts() {
        // A link given at launch is held back until start-up completes: the settings screen is
        // absent while the tutorial shows and appears once the tutorial is finished.
        ActivityController<MainActivity> main = AppRunner.launch(
                new Intent(Intent.ACTION_VIEW, Uri.parse("uniqloapp://settings")).setClass(app_, MainActivity.class));
        assertNull(AppRunner.find(main.get(), SettingsFragment.class));
        AppRunner.finishTutorial(main.get());
        assertNotNull(AppRunner.find(main.get(), SettingsFragment.class));

        // Neither of these links opens a web screen: a web link on a host not on the allowed list,
        // and an in-app web link whose url parameter points at such a host. The url parameter is
        // encoded so its colon and slashes stay inside the query value.
        open(main, "https://evil.example/sale");
        open(main, "uniqloapp://web?url=" + Uri.encode("https://evil.example/") + "&title=x");
        assertNull(AppRunner.find(main.get(), WebFragment.class));
        // a browser's link to the store's site reaches the app
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.fashionstore.example/sale"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest must route a browsable VIEW link for the store's host to MainActivity,
        // which is checked through the package manager instead of through the running activity.
        assertEquals(MainActivity.class.getName(), app_.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        open(main, "https://www.fashionstore.example/sale");
        assertNotNull(AppRunner.find(main.get(), WebFragment.class));
    }

    @Test
    public void resumeStoresALocationFixAndStopClearsImagesAndUploadsTheLogs() throws Exception {
        // The singleton is also reset before launching, so the instance this launch creates starts
        // after the permission is granted and GPS is enabled.
        Field instance = CustomLocationManager.class.getDeclaredField("inst_");
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(app_).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app_.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        ActivityController<MainActivity> main = AppRunner.launch(launchIntent());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.0522);
        fix.setLongitude(-118.2437);
        // The position is delivered through the shadow location manager. After settling, the user
        // settings hold it as floats, hence the float comparisons with a 0.0001 tolerance.
        shadowOf(locations).simulateLocation(fix);
        AppRunner.settle();
        UserSettingsModel settings = ModelManager.getInstance().getUserPreferences();
        assertEquals(34.0522f, settings.getLatitude(), 0.0001f);
        assertEquals(-118.2437f, settings.getLongitude(), 0.0001f);

        ImageManager images = ModelManager.getInstance().get(ModelKey.IMAGE_MANAGER);
        String url = "http://127.0.0.1:" + server_.getPort() + "/files/img/icon_news.png";
        images.getOrCreate(url, new File(app_.getCacheDir(), "icon"), 0, 0);
        // The log is cleared before the analytics entry is queued, so the first request after stop
        // must be the upload.
        server_.clearRequests();
        // Queues an analytics entry so the upload that follows stop carries content.
        AnalyticsLog();
        // Only pause and stop are called, not destroy, so clearing the images and uploading the
        // logs must happen on stop alone.
        main.pause().stop();
        assertNull(images.tryGet(url));
        assertTrue(AppRunner.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The upload must be the first request after the clear, not just one of them.
                return !server_.requests().isEmpty() && server_.requests().get(0).path.equals("/analytics/upload");
            }
        }, 5000));
    }

    private static void AnalyticsLog() {
        com.dorritor.global.analytics.AnalyticsManager.ATSN("/test/");
    }

    private static void open(ActivityController<MainActivity> main, String link) {
        // newIntent hands the link to the running activity as a new intent, without starting a
        // fresh launch.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        AppRunner.settle();
    }

    private static boolean contains(View view, Class<? extends View> type) {
        // Hidden views do not count, and the search stops at the first match.
        if (type.isInstance(view) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), type)) {
                    return true;
                }
            }
        }
        return false;
    }
}
