package com.dorritor.global.modules.store_locator.search_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.common.FontManager;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.fragments.UQNavigationFragment;
import com.dorritor.global.models.AggregateApiRequestManager;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.models.global.PrefectureModel;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.modules.store_locator.StoreLocatorMapTileContainer;
import com.dorritor.global.modules.store_locator.StoreLocatorModel;
import com.dorritor.global.modules.store_locator.StoreLocatorModule;
import com.dorritor.global.modules.store_locator.StoreLocatorTileContainer;
import com.dorritor.global.modules.store_locator.my_store.MyStoreListFragment;
import com.dorritor.global.modules.store_locator.search_list.prefecture_selection.StoreLocatorPrefectureSelectionFragment;
import com.dorritor.global.modules.store_locator.my_store.MyStoreModel;
import com.dorritor.global.modules.store_locator.my_store.MyStoreRegistrationCampaignModel;
import com.dorritor.global.common.dialog.alert_dialog.UQAlertDialogFragment;
import com.dorritor.global.modules.store_locator.store_detail.StoreLocatorStoreDetailFragment;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.views.CustomScrollView;
import com.dorritor.server.BackendServer;
import com.dorritor.us.catalogue.LocalConfigurationHandler;
import com.dorritor.us.catalogue.ResourceConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * uniqloapp://storelocator opens the store list: a map and the stores nearest first; the panel's
 * check boxes narrow it on submit and the bar tells the conditions; ?id=N opens that store.
 * uniqloapp://mystore lists the my stores, removes one through its popup menu, or tells there
 * are none. A state picked on the state screen narrows the search. A campaign link asks to register its store, then opens its page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreLocatorSearchListFragmentTest {

    private BackendServer server_;
    private FragmentActivity activity_;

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
        AggregateApiRequestManager.newInstance(Looper.getMainLooper());
        GlobalConfig.setCurrentConfiguration(new LocalConfigurationHandler(context));
        AnalyticsManager.initialize(context);
        FontManager.initialize();
        FragmentFactory.setInstance(new FragmentFactory());
        UQNavigationFragment.LAYOUT_ID = com.dorritor.us.catalogue.R.layout.uq_fragment_navigation;
        ResourceConfig.configure();

        final StartModel start = new StartModel(context);
        mm.register(ModelKey.START, start);
        mm.register(ModelKey.PREFECTURES, new PrefectureModel(context,
                com.dorritor.us.catalogue.R.array.prefectures_name, com.dorritor.us.catalogue.R.array.prefectures_id));
        start.startRequest();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return start.getResult().getMstStoreUrl().length() > 0;
            }
        });

        activity_ = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity_.setContentView(R.layout.main);
        StoryManager sm = StoryManager.newInstance();
        sm.setGlobalApplicationEventHandler(new StoryManager.GlobalApplicationEventHandler() {
            @Override
            public FragmentActivity getMainActivity() {
                return activity_;
            }
        });
        new StoreLocatorModule(false).onLoadModule(ModuleManager.newInstance(context));

        StoreLocatorModel model = (StoreLocatorModel) mm.get(ModelKey.STORE_LOCATOR);
        final List<Integer> seen = new ArrayList<Integer>();
        model.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object data) {
                seen.add(((Message) data).what);
            }
        });
        model.asyncDownloadStoreMaster();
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

    private Fragment top() {
        List<Fragment> fragments = activity_.getSupportFragmentManager().getFragments();
        UQNavigationFragment navigation = (UQNavigationFragment) fragments.get(fragments.size() - 1);
        return navigation.getChildFragmentManager().findFragmentById(R.id.navigation_container);
    }

    private StoreLocatorSearchListFragment open(String url) throws Exception {
        UQFragment f = StoryManager.getInstance().queryUrl(url);
        assertTrue(f instanceof StoreLocatorSearchListFragment);
        StoryManager.getInstance().openModalWindow(f);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return (StoreLocatorSearchListFragment) f;
    }

    private static StoreMasterItem store(ListAdapter adapter, int position) {
        return ((StoreLocatorTileContainer) adapter.getItem(position)).getItem();
    }

    @Test
    public void storeListShowsTheMapAndTheStoresNearestFirst() throws Exception {
        StoreLocatorSearchListFragment f = open("uniqloapp://storelocator");
        CustomScrollView list = (CustomScrollView) f.getView().findViewById(R.id.main_flow);
        ListAdapter adapter = list.getAdapter();
        assertEquals(13, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof StoreLocatorMapTileContainer);
        assertEquals("Midtown Store", store(adapter, 1).getName());
        for (int i = 2; i < adapter.getCount(); i++) {
            assertTrue(store(adapter, i - 1).getDistance() <= store(adapter, i).getDistance());
        }
        // Every row draws: the map and the store rows.
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getView(i, null, list);
        }
        StoreLocatorSearchPanelBottomButton bar = (StoreLocatorSearchPanelBottomButton)
                f.getView().findViewById(R.id.store_locator_search_panel_open_close_button);
        assertEquals(activity_.getString(com.dorritor.us.catalogue.R.string.store_locator_search_result_no_condition),
                bar.getText().toString());
    }

    @Test
    public void checkedConditionsNarrowTheListOnSubmit() throws Exception {
        StoreLocatorSearchListFragment f = open("uniqloapp://storelocator?search_box_hide=0");
        StoreLocatorSearchPanel panel = (StoreLocatorSearchPanel) f.getView().findViewById(R.id.store_locator_search_panel);
        assertTrue(panel.isOpen());
        StoreLocatorSearchPanelItemsSelectorView boxes = (StoreLocatorSearchPanelItemsSelectorView)
                f.getView().findViewById(R.id.store_locator_search_panel_checkboxes);
        boolean[] status = boxes.getCheckStatus();
        assertEquals(6, status.length);
        status[4] = true; // parking
        status[5] = true; // new store
        boxes.setCheckStatus(status);
        f.getView().findViewById(R.id.store_locator_search_panel_submit).performClick();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        ListAdapter adapter = ((CustomScrollView) f.getView().findViewById(R.id.main_flow)).getAdapter();
        assertEquals(1 + 2, adapter.getCount());
        for (int i = 1; i < adapter.getCount(); i++) {
            assertEquals("1", store(adapter, i).getParking());
            assertEquals("1", store(adapter, i).getNewStore());
        }
        assertTrue(!panel.isOpen());
        StoreLocatorSearchPanelBottomButton bar = (StoreLocatorSearchPanelBottomButton)
                f.getView().findViewById(R.id.store_locator_search_panel_open_close_button);
        assertEquals("Search: Parking New store", bar.getText().toString());
    }

    @Test
    public void storeIdInTheLinkOpensItsDetail() throws Exception {
        open("uniqloapp://storelocator?id=1006");
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        Fragment top = top();
        assertTrue(String.valueOf(top), top instanceof StoreLocatorStoreDetailFragment);
        assertEquals(1006L, ((StoreLocatorStoreDetailFragment) top).getStore().getGlobalStoreId());
    }

    @Test
    public void myStoreListShowsTheStoresAndRemovesThroughThePopupMenu() throws Exception {
        MyStoreModel myStore = (MyStoreModel) ModelManager.getInstance().get(ModelKey.MY_STORE);
        UQFragment f = StoryManager.getInstance().queryUrl("uniqloapp://mystore");
        assertTrue(f instanceof MyStoreListFragment);
        StoryManager.getInstance().openModalWindow(f);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) f.getView().findViewById(android.R.id.list);
        TextView empty = (TextView) f.getView().findViewById(android.R.id.empty);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(activity_.getString(com.dorritor.us.catalogue.R.string.my_store_list_empty), empty.getText().toString());

        myStore.asyncInsertMultiply(new String[] { "1004", "1009" });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("East Village Store", ((StoreMasterItem) list.getAdapter().getItem(0)).getName());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 1004L);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Remove from my stores", popup.getMenu().getItem(1).getTitle().toString());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1009L, ((StoreMasterItem) list.getAdapter().getItem(0)).getGlobalStoreId());
        assertEquals(1, myStore.getResult().size());
    }

    @Test
    public void campaignLinkAsksToRegisterItsStore() throws Exception {
        MyStoreModel myStore = (MyStoreModel) ModelManager.getInstance().get(ModelKey.MY_STORE);
        MyStoreRegistrationCampaignModel campaign = (MyStoreRegistrationCampaignModel)
                ModelManager.getInstance().get(ModelKey.MY_STORE_REGISTRATION_CAMPAIGN);
        String page = "http://127.0.0.1:" + server_.getPort() + "/web/campaign.html";
        assertTrue(!campaign.isCampaignApplicable("Campaign", page));
        assertTrue(campaign.isCampaignApplicable("Campaign", page + "?mystore_campaign_store_id=1008"));
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        UQAlertDialogFragment dialog = null;
        for (Fragment f : activity_.getSupportFragmentManager().getFragments()) {
            if (f instanceof UQAlertDialogFragment) {
                dialog = (UQAlertDialogFragment) f;
            }
        }
        assertTrue(dialog != null);
        assertEquals("Elizabeth Store", dialog.getArguments().getString("title"));
        android.widget.Button yes = (android.widget.Button) dialog.getView().findViewById(R.id.btn_ok);
        assertEquals(activity_.getString(com.dorritor.us.catalogue.R.string.my_store_registration_campaign_popup_yes),
                yes.getText().toString());
        yes.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, myStore.getResult().size());
        assertEquals(1008L, myStore.getResult().get(0).getGlobalStoreId());
    }

    @Test
    public void statePickedOnTheStateScreenNarrowsTheSearch() throws Exception {
        StoreLocatorSearchListFragment f = open("uniqloapp://storelocator?search_box_hide=0");
        StoreLocatorSearchPanelPrefectureSelection state = (StoreLocatorSearchPanelPrefectureSelection)
                f.getView().findViewById(R.id.store_locator_search_panel_prefecture_select_button);
        state.performClick();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        Fragment picker = top();
        assertTrue(String.valueOf(picker), picker instanceof StoreLocatorPrefectureSelectionFragment);
        ListView states = (ListView) picker.getView().findViewById(R.id.store_locator_prefecture_item_container);
        int california = 4;
        assertEquals("California", ((TextView) states.getAdapter().getView(california, null, states)).getText().toString());
        states.performItemClick(null, california, california);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Back on the list, whose views were made again.
        assertTrue(top() == f);
        state = (StoreLocatorSearchPanelPrefectureSelection)
                f.getView().findViewById(R.id.store_locator_search_panel_prefecture_select_button);
        assertEquals("CA", state.getSelectedPrefecture().getPcode());
        assertTrue(state.getText().toString().startsWith("California"));

        f.getView().findViewById(R.id.store_locator_search_panel_submit).performClick();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListAdapter adapter = ((CustomScrollView) f.getView().findViewById(R.id.main_flow)).getAdapter();
        assertEquals(1 + 2, adapter.getCount());
        for (int i = 1; i < adapter.getCount(); i++) {
            assertEquals("CA", store(adapter, i).getPcode());
        }
    }
}
