package com.dorritor.global.modules.news;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.dorritor.global.R;
import com.dorritor.global.models.IoThread;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.Tile;
import com.dorritor.global.tile.TileFactory;
import com.dorritor.server.BackendServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The news gadget of the layout becomes a news tile: NEW mark while there is unread news, the
 * newest picture once loaded, and a tap opens the news screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTileTest {

    private BackendServer server_;
    private FragmentActivity activity_;
    private UserSettingsModel pref_;
    private StartModel start_;
    private NewsApiModel news_;

    @Before
    public void setUp() throws Exception {
        server_ = BackendServer.start(BackendServer.defaultPort());
        // The app (UniqloApplication) has loaded NewsModule, which registered the tile and NEWS.
        ModelManager mm = ModelManager.getInstance();
        pref_ = mm.getUserPreferences();
        start_ = mm.get(ModelKey.START);
        IoThread.getInstance().run();

        activity_ = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity_.setContentView(R.layout.main);
        StoryManager sm = StoryManager.getInstance();
        sm.setGlobalApplicationEventHandler(new StoryManager.GlobalApplicationEventHandler() {
            @Override
            public FragmentActivity getMainActivity() {
                return activity_;
            }
        });
        news_ = (NewsApiModel) mm.get(ModelKey.NEWS);
    }

    @After
    public void tearDown() throws Exception {
        IoThread.getInstance().stop();
        server_.stop();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    @Test
    public void newsTileShowsTheNewMarkAndThePictureAndOpensTheNews() throws Exception {
        Tile tile = TileFactory.getInstance().createTile(new Fragment(), GetLayoutInfoModel.GadgetId.NEWS.getGadgetId());
        assertTrue(tile instanceof NewsTile);
        final NewsTextTileView view = (NewsTextTileView) tile.getView(activity_.getLayoutInflater(), null, new FrameLayout(activity_));
        tile.onResume();
        assertFalse(view.isNewMarkRight());

        // The start and news answers arrive, as at the app's start.
        start_.startRequest();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return start_.getImageBaseUrl() != null;
            }
        });
        news_.startRequest();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.isNewMarkRight() && news_.getLatestImage() != null && news_.getLatestImage().getDrawable() != null;
            }
        });
        assertTrue(server_.requests("getNews").size() == 1);

        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment top = activity_.getSupportFragmentManager().findFragmentById(R.id.root_layout);
        assertTrue(top.getChildFragmentManager().findFragmentById(R.id.navigation_container) instanceof NewsFragment);
        // The news screen shows the app's news, so they are read.
        assertFalse(pref_.isUniqloNewsNew());
        assertFalse(view.isNewMarkRight());
        tile.onPause();
    }
}
