/*
 * Builds the main-screen page fragment from layout data served by a local backend and checks the
 * rows it renders. setUp points the backend at the unknown_gadget data and creates the model and
 * request-manager singletons. It also registers the models the page reads and a tile creator for
 * the news gadget alone. The test waits for the layout model to finish, attaches the fragment to
 * an activity, idles the main looper, and then inspects both the adapter and the laid-out views.
 */
package com.dorritor.global.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.models.AggregateApiRequestManager;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.GetIconInfoModel;
import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.mystore_news.GetMystoreNewsModel;
import com.dorritor.global.tile.Tile;
import com.dorritor.global.tile.TileBase;
import com.dorritor.global.tile.TileContainer;
import com.dorritor.global.tile.TileFactory;
import com.dorritor.global.views.CustomScrollView;
import com.dorritor.server.BackendServer;
import com.dorritor.us.catalogue.LocalConfigurationHandler;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A main screen page built from the layout API's rows: a gadget id no tile is registered for gives
 * no tile, and the rest of its row stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InfomationFlowFragmentTest {

    /**
     * Started for each test and stopped in tearDown.
     */
    private BackendServer server_;
    /**
     * Kept so the test can start the layout request and wait on its result.
     */
    private GetLayoutInfoModel layout_;

    /** A news gadget that shows its title. */
    private static class TitleTile extends TileBase {
        TitleTile(Fragment parent, int typeId) {
            super(parent, typeId);
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
            // Reuses a recycled view when the list passes one back, so only the text is reset.
            TextView v = (convertView != null) ? (TextView) convertView : new TextView(inflater.getContext());
            v.setText("News");
            return v;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Names the data directory for the backend started next, and tearDown clears it again.
        System.setProperty("backend.data", "src/test/resources/backend/unknown_gadget");
        server_ = BackendServer.start(BackendServer.defaultPort());
        Context context = RuntimeEnvironment.getApplication();
        UserSettingsModel pref = new UserSettingsModel(context.getSharedPreferences("uniqlo-app-v3", Context.MODE_PRIVATE));
        // The managers are created on the main looper, which is why the test idles that looper to
        // let requests and callbacks progress.
        ModelManager mm = ModelManager.newInstance(Looper.getMainLooper(), context, pref);
        AggregateApiRequestManager.newInstance(Looper.getMainLooper());
        GlobalConfig.setCurrentConfiguration(new LocalConfigurationHandler(context));
        // Set before the page is built, because newInstance below is given
        // FragmentFactory.getInstance().
        FragmentFactory.setInstance(new FragmentFactory());

        ImageManager images = new ImageManager(context);
        StartModel start = new StartModel(context);
        layout_ = new GetLayoutInfoModel();
        mm.register(ModelKey.IMAGE_MANAGER, images);
        mm.register(ModelKey.START, start);
        mm.register(ModelKey.GET_LAYOUT_INFO, layout_);
        mm.register(ModelKey.GET_ICON_INFO, new GetIconInfoModel(images, start));
        mm.register(ModelKey.MY_STORE_NEWS_REQUEST_TYPE_HOME, new GetMystoreNewsModel(GetMystoreNewsModel.NEWS_TYPE_HOME));

        // Only the news gadget id gets a creator, so any other gadget id in the layout data has
        // none, which is the case under test.
        TileFactory.newInstance().register(GetLayoutInfoModel.GadgetId.NEWS.getGadgetId(), new Tile.Creator() {
            private int typeId_;

            @Override
            public void onRegister(int typeId, String tileId) {
                // The type id handed out at registration is kept so that every tile created later
                // carries it.
                typeId_ = typeId;
            }

            @Override
            public Tile create(Fragment parent) {
                return new TitleTile(parent, typeId_);
            }
        });
    }

    @After
    public void tearDown() {
        server_.stop();
        System.clearProperty("backend.data");
    }

    @Test
    public void unknownGadgetIdGivesNoTileAndTheRestOfTheRowStays() throws Exception {
        // The layout is fetched first so that the fragment finds a finished result when it is
        // created.
        layout_.startRequest();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return layout_.getResult() != null && !layout_.isBusy();
            }
        });

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InfomationFlowFragment page = InfomationFlowFragment.newInstance(FragmentFactory.getInstance(),
                R.layout.information_flow_fragment, R.layout.tile_container_layout, 0, "left");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        // executePendingTransactions runs the add at once so the fragment's view exists, and the
        // idle then runs the layout work posted to the looper.
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        CustomScrollView list = (CustomScrollView) page.getView().findViewById(R.id.main_flow);
        ListAdapter adapter = list.getAdapter();
        // Two rows survive and each holds one tile: the gadget with no creator gives no tile, but
        // its row is not removed.
        assertEquals(2, adapter.getCount());
        assertEquals(1, ((TileContainer) adapter.getItem(0)).getTiles().size());
        assertEquals(1, ((TileContainer) adapter.getItem(1)).getTiles().size());

        // What the user sees: two rows, each with one news tile, the first twice as high as the
        // second (row heights 320 and 160).
        ViewGroup rows = (ViewGroup) list.getChildAt(0);
        assertEquals(2, rows.getChildCount());
        ViewGroup first = (ViewGroup) rows.getChildAt(0);
        ViewGroup second = (ViewGroup) rows.getChildAt(1);
        assertEquals(1, first.getChildCount());
        assertEquals("News", ((TextView) first.getChildAt(0)).getText().toString());
        assertEquals(1, second.getChildCount());
        assertTrue(first.getHeight() > 0);
        // The delta of 2 px absorbs rounding when the row heights are scaled to pixels.
        assertEquals(first.getHeight(), 2 * second.getHeight(), 2);
    }

    /** Idles the main looper until done says so (10 s at most). */
    private static void await(Callable<Boolean> done) throws Exception {
        // The condition is checked once more after the loop so that an expired wait fails with
        // "timed out" instead of returning silently.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }
}
