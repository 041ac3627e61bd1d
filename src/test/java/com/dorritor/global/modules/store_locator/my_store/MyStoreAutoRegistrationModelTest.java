package com.dorritor.global.modules.store_locator.my_store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.store_locator.StoreLocatorModel;
import com.dorritor.global.modules.user_registration.UserRegistrationModel;
import com.dorritor.server.BackendServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * After start-up and the user info, the five stores nearest to the user become my stores and the
 * pop-up tells it; without a location fix the timeout does it with the last position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyStoreAutoRegistrationModelTest {

    private BackendServer server_;
    private MyStoreModel myStore_;
    private MyStoreAutoRegistrationModel model_;
    private final List<Boolean> popUps_ = new ArrayList<Boolean>();

    @Before
    public void setUp() throws Exception {
        server_ = BackendServer.start(BackendServer.defaultPort());
        Context context = RuntimeEnvironment.getApplication();
        UserSettingsModel pref = new UserSettingsModel(context.getSharedPreferences("uniqlo-app-v3", Context.MODE_PRIVATE));
        UserSettingsModel.Editor editor = pref.edit();
        pref.setLatitude(40.7580f, editor);
        pref.setLongitude(-73.9855f, editor);
        editor.commit();
        ModelManager mm = ModelManager.newInstance(Looper.getMainLooper(), context, pref);
        final StartModel start = new StartModel(context);
        mm.register(ModelKey.START, start);
        start.startRequest();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return start.getResult().getMstStoreUrl().length() > 0;
            }
        });
        File db = GlobalConfig.getStoreLocatorDatabaseFile(context);
        StoreLocatorModel storeLocator = new StoreLocatorModel(db, start);
        mm.register(ModelKey.STORE_LOCATOR, storeLocator);
        myStore_ = new MyStoreModel(db);
        mm.register(ModelKey.MY_STORE, myStore_);
        final List<Integer> seen = new ArrayList<Integer>();
        storeLocator.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object data) {
                seen.add(((Message) data).what);
            }
        });
        storeLocator.asyncDownloadStoreMaster();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return seen.contains(R.id.msg_db_update);
            }
        });

        model_ = new MyStoreAutoRegistrationModel(storeLocator, myStore_);
        mm.register(ModelKey.USER_REGISTRATION, model_);
        model_.setShowPopUpListener(new UserRegistrationModel.ShowPopUpListener() {
            @Override
            public void showPopUp(boolean registered) {
                popUps_.add(registered);
            }
        });
    }

    @After
    public void tearDown() {
        server_.stop();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    private void assertFiveNearestRegistered() {
        List<StoreMasterItem> mine = myStore_.getResult();
        assertEquals(5, mine.size());
        List<Long> ids = new ArrayList<Long>();
        for (StoreMasterItem item : mine) {
            ids.add(item.getGlobalStoreId());
        }
        // The five stores nearest to the user, none of the far ones.
        assertTrue(ids.contains(1001L));
        assertTrue(ids.contains(1002L));
        assertTrue(!ids.contains(1011L) && !ids.contains(1012L));
    }

    @Test
    public void locationFixRegistersTheNearestStores() throws Exception {
        model_.finishInitSequence();
        model_.finishInsertUserInfo();
        model_.receiveLocation();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !popUps_.isEmpty();
            }
        });
        assertEquals(Boolean.TRUE, popUps_.get(0));
        assertFiveNearestRegistered();
    }

    @Test
    public void withoutAFixTheTimeoutRegistersWithTheLastPosition() throws Exception {
        model_.finishInitSequence();
        model_.finishInsertUserInfo();
        shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
        assertTrue(popUps_.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !popUps_.isEmpty();
            }
        });
        assertEquals(Boolean.TRUE, popUps_.get(0));
        assertFiveNearestRegistered();
    }
}
