/*
 * Drives the whole app under Robolectric to check that my stores are registered automatically,
 * with the backend from AppRunner and the shadowed LocationManager as the only inputs. setUp
 * clears the CustomLocationManager singleton by reflection, grants fine location and turns GPS on,
 * and the tests then push fixes through the shadow and advance the main looper. Results are read
 * in two ways: popUp waits for the alert dialog fragment on a given activity, and myStoreIds lists
 * the global store ids held by the MY_STORE model in ModelStore. resetLocationManager runs both
 * before and after each test, so no fix carries from one test to the next.
 */
package com.dorritor.global.modules.store_locator.my_store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.dorritor.global.R;
import com.dorritor.global.common.CustomLocationManager;
import com.dorritor.global.common.dialog.alert_dialog.UQAlertDialogFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ModelStore;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.modules.store_locator.StoreLocatorModel;
import com.dorritor.us.catalogue.AppRunner;
import com.dorritor.us.catalogue.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * After the app's start-up, the five stores nearest to the user's location fix become my stores
 * and, once the main screen is up, the pop-up tells it (once per installation); without a fix the
 * timeout does it with the last position.
 */
@RunWith(RobolectricTestRunner.class)
public class MyStoreAutoRegistrationModelTest {

    /**
     * Context for the launch intents and the target of the shadow permission grant.
     */
    private Application app_;
    /**
     * Shadowed system service that the tests feed fixes into with simulateLocation.
     */
    private LocationManager locations_;

    /** The location manager singleton keeps its fix; each test, and those after, get a new one. */
    @After
    public void resetLocationManager() throws Exception {
        // "inst_" must match the private field name in CustomLocationManager, or getDeclaredField
        // throws and every test fails; the null target in set works only because the field is
        // static.
        Field instance = CustomLocationManager.class.getDeclaredField("inst_");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        // Called before any activity exists, so the backend is in place for the start-up
        // downloads; its return value is not kept here.
        AppRunner.server();
        app_ = RuntimeEnvironment.getApplication();
        // Also run from setUp, so even the first test of a run starts with no cached singleton.
        resetLocationManager();
        // Granted before any launch, so the app's location code has the permission from its first
        // check.
        shadowOf(app_).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations_ = (LocationManager) app_.getSystemService(Context.LOCATION_SERVICE);
        // Only GPS is turned on, and every simulated fix also names GPS_PROVIDER.
        shadowOf(locations_).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Starts MainActivity through AppRunner; the second start in the first test also goes through
     * here.
     */
    private ActivityController<MainActivity> launch() {
        return AppRunner.launch(new Intent(Intent.ACTION_MAIN).setClass(app_, MainActivity.class));
    }

    /**
     * Waits through AppRunner.until, with 3000 as the limit, for the dialog to be found, then
     * looks it up once more; if none came, find gives null, which the first test asserts to show
     * that no pop-up appeared.
     */
    private static UQAlertDialogFragment popUp(final MainActivity activity) {
        AppRunner.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRunner.find(activity, UQAlertDialogFragment.class) != null;
            }
        }, 3000);
        return AppRunner.find(activity, UQAlertDialogFragment.class);
    }

    /**
     * Reads the model straight from ModelStore, so the list follows the model's own result order
     * and reflects its inserts and deletes.
     */
    private static List<Long> myStoreIds() {
        MyStoreModel myStore = ModelStore.get(ModelKey.MY_STORE);
        List<Long> ids = new ArrayList<Long>();
        for (StoreMasterItem item : myStore.getResult()) {
            ids.add(item.getGlobalStoreId());
        }
        return ids;
    }

    @Test
    public void afterStartUpALocationFixMakesTheNearestStoresMyStoresAndThePopUpShows() {
        // The fix comes before start-up ends: the search waits for the first master download.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(app_, MainActivity.class)).setup();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7580);
        fix.setLongitude(-73.9855);
        shadowOf(locations_).simulateLocation(fix);
        // Lets the store search and the registration that follows the fix run to the end before
        // the model is read.
        AppRunner.settle();
        List<Long> ids = myStoreIds();
        // Exactly five stores: 1001 and 1002 must be among them and 1011 and 1012 must not, which
        // ties the selection to the test backend's store data.
        assertEquals(5, ids.size());
        assertTrue(ids.contains(1001L) && ids.contains(1002L));
        assertTrue(!ids.contains(1011L) && !ids.contains(1012L));
        // The pop-up waits for the main screen.
        assertNull(AppRunner.find(main.get(), UQAlertDialogFragment.class));

        // Finishing the tutorial is the only step between this point and the pop-up being found,
        // so the pop-up is held back until then.
        AppRunner.finishTutorial(main.get());
        UQAlertDialogFragment dialog = popUp(main.get());
        assertTrue(dialog != null);
        assertEquals("Your store is set. Its news appears on the home screen.",
                ((TextView) dialog.getView().findViewById(R.id.message)).getText().toString());
        // OK dismisses the dialog; settle runs the removal before the assertNull below.
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        AppRunner.settle();
        assertNull(AppRunner.find(main.get(), UQAlertDialogFragment.class));

        // The user keeps one store; the next start, in a new process (a new model), registers none.
        MyStoreModel myStore = ModelStore.get(ModelKey.MY_STORE);
        for (Long id : ids.subList(1, 5)) {
            myStore.asyncDelete(id);
        }
        // Registers a new MyStoreAutoRegistrationModel under USER_REGISTRATION, built on the
        // existing store locator and my-store models, so the next launch begins registration from
        // fresh model state.
        ModelManager.getInstance().register(ModelKey.USER_REGISTRATION,
                new MyStoreAutoRegistrationModel((StoreLocatorModel) ModelStore.get(ModelKey.STORE_LOCATOR), myStore));
        // The first activity is destroyed before the second launch, so only one MainActivity is
        // live.
        main.pause().stop().destroy();
        MainActivity next = launch().get();
        shadowOf(locations_).simulateLocation(fix);
        // popUp waits out its full limit and gets null: registration has already been done, so
        // neither a pop-up nor a new store appears.
        assertNull(popUp(next));
        assertEquals(ids.subList(0, 1), myStoreIds());
    }

    @Test
    public void withoutAFixTheTimeoutRegistersWithTheLastPosition() {
        ActivityController<MainActivity> main = launch();
        AppRunner.finishTutorial(main.get());
        // After 9 seconds without a fix nothing is registered; after 2 more, 11 in all, the pop-up
        // and five stores are there, so the timeout falls between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
        assertEquals(0, myStoreIds().size());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(popUp(main.get()) != null);
        assertEquals(5, myStoreIds().size());
    }
}
