package com.dorritor.us.catalogue.modules.my_store_news_updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.models.AggregateApiRequestManager;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.StoreNews;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.mystore_news.GetMystoreNewsModel;
import com.dorritor.global.modules.store_locator.StoreLocatorManager;
import com.dorritor.global.modules.store_locator.StoreLocatorModel;
import com.dorritor.global.modules.store_locator.my_store.MyStoreModel;
import com.dorritor.global.story.AppStartUpEventListener;
import com.dorritor.server.BackendServer;
import com.dorritor.us.catalogue.LocalConfigurationHandler;

import java.io.File;
import java.lang.reflect.Field;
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
 * After start-up the near stores are searched, then the home news of the first my store among
 * them and the info news are asked for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyStoreNewsUpdaterPluginTest {

    private BackendServer server_;
    private StoreLocatorModel storeLocator_;
    private MyStoreModel myStore_;
    private GetMystoreNewsModel home_;
    private GetMystoreNewsModel info_;

    @Before
    public void setUp() throws Exception {
        server_ = BackendServer.start(BackendServer.defaultPort());
        server_.clearRequests();
        Context context = RuntimeEnvironment.getApplication();
        UserSettingsModel pref = new UserSettingsModel(context.getSharedPreferences("uniqlo-app-v3", Context.MODE_PRIVATE));
        UserSettingsModel.Editor editor = pref.edit();
        pref.setLatitude(40.7580f, editor);
        pref.setLongitude(-73.9855f, editor);
        editor.commit();
        ModelManager mm = ModelManager.newInstance(Looper.getMainLooper(), context, pref);
        AggregateApiRequestManager.newInstance(Looper.getMainLooper());
        GlobalConfig.setCurrentConfiguration(new LocalConfigurationHandler(context));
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
        storeLocator_ = new StoreLocatorModel(db, start);
        mm.register(ModelKey.STORE_LOCATOR, storeLocator_);
        StoreLocatorManager.initialize(storeLocator_);
        myStore_ = new MyStoreModel(db);
        mm.register(ModelKey.MY_STORE, myStore_);
        home_ = new GetMystoreNewsModel(GetMystoreNewsModel.NEWS_TYPE_HOME);
        info_ = new GetMystoreNewsModel(GetMystoreNewsModel.NEWS_TYPE_INFO);
        mm.register(ModelKey.MY_STORE_NEWS_REQUEST_TYPE_HOME, home_);
        mm.register(ModelKey.MY_STORE_NEWS_REQUEST_TYPE_INFO, info_);

        final List<Integer> seen = new ArrayList<Integer>();
        storeLocator_.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object data) {
                seen.add(((Message) data).what);
            }
        });
        storeLocator_.asyncDownloadStoreMaster();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return seen.contains(R.id.msg_db_update);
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

    /** The start-up hub's call, as MainActivity makes it once start-up is done. */
    private static void requestMobileApiLocalModel(MyStoreNewsUpdaterPlugin plugin) throws Exception {
        Field f = MyStoreNewsUpdaterPlugin.class.getDeclaredField("appStartUpEventListener_");
        f.setAccessible(true);
        ((AppStartUpEventListener) f.get(plugin)).requestMobileApiLocalModel();
    }

    @Test
    public void homeNewsOfTheFirstNearMyStoreAndInfoNewsAreAskedFor() throws Exception {
        // 1006 (Brooklyn) and 1003 (Downtown): Downtown is nearer to the user.
        myStore_.asyncInsertMultiply(new String[] { "1006", "1003" });
        shadowOf(Looper.getMainLooper()).idle();

        MyStoreNewsUpdaterPlugin plugin = new MyStoreNewsUpdaterPlugin(null, storeLocator_, home_,
                StoreLocatorManager.getInstance(), info_);
        requestMobileApiLocalModel(plugin);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !home_.getItems().isEmpty() && !info_.getItems().isEmpty();
            }
        });

        // The two requests travel at once, so they may arrive in either order.
        List<BackendServer.Recorded> calls = server_.requests(GetMystoreNewsModel.API_NAME);
        assertEquals(2, calls.size());
        BackendServer.Recorded homeCall = "home".equals(calls.get(0).params.get("news_type").getAsString())
                ? calls.get(0) : calls.get(1);
        BackendServer.Recorded infoCall = (homeCall == calls.get(0)) ? calls.get(1) : calls.get(0);
        assertEquals("home", homeCall.params.get("news_type").getAsString());
        assertEquals(1003L, homeCall.params.get("store_no").getAsLong());
        assertEquals("info", infoCall.params.get("news_type").getAsString());
        assertEquals(0L, infoCall.params.get("store_no").getAsLong());

        StoreNews latest = home_.getItems().get(0);
        assertEquals("1003", latest.getStoreNo());
        assertEquals("Downtown Store", latest.getStoreName());
        assertEquals(2, home_.getItems().size());
        assertTrue(latest.getDate() > home_.getItems().get(1).getDate());
        // The manager now holds the near stores the tile matches the news with.
        assertEquals(1001L, StoreLocatorManager.getInstance().items_[0].getGlobalStoreId());
    }

    @Test
    public void withoutMyStoresOnlyTheInfoNewsIsAskedFor() throws Exception {
        MyStoreNewsUpdaterPlugin plugin = new MyStoreNewsUpdaterPlugin(null, storeLocator_, home_,
                StoreLocatorManager.getInstance(), info_);
        requestMobileApiLocalModel(plugin);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !info_.getItems().isEmpty();
            }
        });
        List<BackendServer.Recorded> calls = server_.requests(GetMystoreNewsModel.API_NAME);
        assertEquals(1, calls.size());
        assertEquals(0L, calls.get(0).params.get("store_no").getAsLong());
        assertTrue(home_.getItems().isEmpty());
    }
}
