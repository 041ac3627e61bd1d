/*
 * Runs the started app in Robolectric and reaches the store locator screens by delivering deep
 * links to the running MainActivity with newIntent. setUp starts the backend, writes a stored
 * position into the app's preferences before the launch, and finishes the tutorial, so every test
 * begins on the main screen with that position known. The helpers read the screen rather than the
 * models: open sends a link and returns the list fragment, top returns the fragment shown in the
 * newest navigation window, and store unwraps a list tile into its StoreMasterItem. Only the
 * my-store checks read MyStoreModel directly. Asynchronous work is flushed either with
 * AppRunner.settle or with repeated idle passes of the main looper.
 */
package com.dorritor.global.modules.store_locator.search_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dorritor.global.R;
import com.dorritor.global.common.dialog.alert_dialog.UQAlertDialogFragment;
import com.dorritor.global.common.reversegeocoding.fragments.reversegeocoding.DialogGpsWarnFragment;
import com.dorritor.global.fragments.InfomationFlowFragment;
import com.dorritor.global.modules.generic_webview.WebFragment;
import com.dorritor.global.fragments.UQNavigationFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.modules.store_locator.StoreLocatorMapFragment;
import com.dorritor.global.modules.store_locator.StoreLocatorMapTileContainer;
import com.dorritor.global.modules.store_locator.StoreLocatorMapView;
import com.dorritor.global.modules.store_locator.StoreLocatorTileContainer;
import com.dorritor.global.modules.store_locator.my_store.MyStoreListFragment;
import com.dorritor.global.modules.store_locator.my_store.MyStoreModel;
import com.dorritor.global.modules.store_locator.search_list.prefecture_selection.StoreLocatorPrefectureSelectionFragment;
import com.dorritor.global.modules.store_locator.store_detail.StoreLocatorStoreDetailFragment;
import com.dorritor.global.views.CustomScrollView;
import com.dorritor.server.BackendServer;
import com.dorritor.us.catalogue.AppRunner;
import com.dorritor.us.catalogue.MainActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * From the started app: uniqloapp://storelocator opens the store list: a map and the stores
 * nearest first, with the GPS warning when no provider is on; the panel's
 * check boxes narrow it on submit and the bar tells the conditions; ?id=N opens that store.
 * uniqloapp://mystore lists the my stores, removes one through its popup menu, or tells there
 * are none. A state picked on the state screen narrows the search. A campaign link asks to register its store, then opens its page.
 * uniqloapp://store-locator-item shows the near stores on the map. The main screen's page 2 holds the store locator's search, map and nearest-store tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreLocatorSearchListFragmentTest {

    private BackendServer server_;
    /**
     * Kept for newIntent, which delivers each deep link to the activity that is already running.
     */
    private ActivityController<MainActivity> main_;
    private FragmentActivity activity_;

    @Before
    public void setUp() throws Exception {
        // The backend is started before the preferences are written and before the launch.
        server_ = AppRunner.server();
        Context context = RuntimeEnvironment.getApplication();
        // The position a former run stored, in Midtown Manhattan.
        context.getSharedPreferences("uniqlo-app-v3", Context.MODE_PRIVATE).edit()
                .putFloat("latitude", 40.7580f).putFloat("longitude", -73.9855f).commit();
        // The position was written with commit(), which writes synchronously, so it is on disk
        // before this launch reads it.
        main_ = AppRunner.launch(new Intent(Intent.ACTION_MAIN).setClass(context, MainActivity.class));
        activity_ = main_.get();
        // Every test starts from the main screen with the tutorial done.
        AppRunner.finishTutorial(activity_);
    }

    /**
     * Assumes the last fragment in the activity's manager is a UQNavigationFragment, or the cast
     * throws; the result is whatever that window shows in its navigation_container.
     */
    private Fragment top() {
        List<Fragment> fragments = activity_.getSupportFragmentManager().getFragments();
        UQNavigationFragment navigation = (UQNavigationFragment) fragments.get(fragments.size() - 1);
        return navigation.getChildFragmentManager().findFragmentById(R.id.navigation_container);
    }

    /**
     * Delivers the link to the running activity, lets the fragment transactions finish, and
     * returns the list fragment, or null if none was shown.
     */
    private StoreLocatorSearchListFragment open(String url) {
        main_.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        AppRunner.settle();
        return AppRunner.find(activity_, StoreLocatorSearchListFragment.class);
    }

    /**
     * Only store rows are StoreLocatorTileContainer; position 0 of the list is the map tile, so
     * callers start at 1, and on page 2 of the main screen stores start at 2.
     */
    private static StoreMasterItem store(ListAdapter adapter, int position) {
        return ((StoreLocatorTileContainer) adapter.getItem(position)).getItem();
    }

    @Test
    public void storeListShowsTheMapAndTheStoresNearestFirst() throws Exception {
        // No location provider is on: the list warns once per process.
        LocationManager locations = (LocationManager) activity_.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are off, which is what brings up the GPS warning.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The warning flag is static, so it lasts across tests in one process; resetting it
        // reflectively keeps an earlier test from suppressing the dialog here.
        Field warned = StoreLocatorSearchListFragment.class.getDeclaredField("locationProviderWarningSeen_");
        warned.setAccessible(true);
        warned.set(null, false);
        StoreLocatorSearchListFragment f = open("uniqloapp://storelocator");
        assertTrue(AppRunner.find(activity_, DialogGpsWarnFragment.class) != null);
        CustomScrollView list = (CustomScrollView) f.getView().findViewById(R.id.main_flow);
        ListAdapter adapter = list.getAdapter();
        // 13 rows: the map tile at position 0 and then 12 stores.
        assertEquals(13, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof StoreLocatorMapTileContainer);
        assertEquals("Midtown Store", store(adapter, 1).getName());
        // Compares each store with the one before it, starting from the second store at position
        // 2; equal distances pass.
        for (int i = 2; i < adapter.getCount(); i++) {
            assertTrue(store(adapter, i - 1).getDistance() <= store(adapter, i).getDistance());
        }
        // Every row draws: the map and the store rows.
        for (int i = 0; i < adapter.getCount(); i++) {
            // Binding each row with a null convertView inflates every row type once; any exception
            // in the adapter fails the test.
            adapter.getView(i, null, list);
        }
        StoreLocatorSearchPanelBottomButton bar = (StoreLocatorSearchPanelBottomButton)
                f.getView().findViewById(R.id.store_locator_search_panel_open_close_button);
        // With no condition checked, the bar shows the no-condition string.
        assertEquals(activity_.getString(com.dorritor.us.catalogue.R.string.store_locator_search_result_no_condition),
                bar.getText().toString());
    }

    @Test
    public void checkedConditionsNarrowTheListOnSubmit() throws Exception {
        // search_box_hide=0 makes the list open with its search panel already open, which the next
        // line checks.
        StoreLocatorSearchListFragment f = open("uniqloapp://storelocator?search_box_hide=0");
        StoreLocatorSearchPanel panel = (StoreLocatorSearchPanel) f.getView().findViewById(R.id.store_locator_search_panel);
        assertTrue(panel.isOpen());
        StoreLocatorSearchPanelItemsSelectorView boxes = (StoreLocatorSearchPanelItemsSelectorView)
                f.getView().findViewById(R.id.store_locator_search_panel_checkboxes);
        boolean[] status = boxes.getCheckStatus();
        // Six conditions; indices 4 and 5 are the ones the comments name.
        assertEquals(6, status.length);
        status[4] = true; // parking
        status[5] = true; // new store
        // The array is written back with setCheckStatus, so the change does not depend on whether
        // getCheckStatus returns the live array.
        boxes.setCheckStatus(status);
        f.getView().findViewById(R.id.store_locator_search_panel_submit).performClick();
        // Ten idle passes let work that posts further work run to the end before the list is read.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        ListAdapter adapter = ((CustomScrollView) f.getView().findViewById(R.id.main_flow)).getAdapter();
        // The map tile plus the two stores that have both flags set.
        assertEquals(1 + 2, adapter.getCount());
        for (int i = 1; i < adapter.getCount(); i++) {
            // Both flags are compared as the string "1".
            assertEquals("1", store(adapter, i).getParking());
            assertEquals("1", store(adapter, i).getNewStore());
        }
        // Submitting closes the panel.
        assertTrue(!panel.isOpen());
        StoreLocatorSearchPanelBottomButton bar = (StoreLocatorSearchPanelBottomButton)
                f.getView().findViewById(R.id.store_locator_search_panel_open_close_button);
        // The bar then names the checked conditions in order.
        assertEquals("Search: Parking New store", bar.getText().toString());
    }

    @Test
    public void storeIdInTheLinkOpensItsDetail() throws Exception {
        open("uniqloapp://storelocator?id=1006");
        // Opening the detail from the id takes more looper passes, so 20 are run here.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        Fragment top = top();
        // The fragment's string is the failure message, so a wrong screen is named in the report.
        assertTrue(String.valueOf(top), top instanceof StoreLocatorStoreDetailFragment);
        assertEquals(1006L, ((StoreLocatorStoreDetailFragment) top).getStore().getGlobalStoreId());

        // The triple buttons, each confirmed with OK: add to my stores, route, call.
        tapAndConfirm(top, R.id.store_locator_btn_add_my_store);
        // After the first confirmation, 1006 is held in the my-store model.
        assertTrue(((MyStoreModel) ModelManager.getInstance().get(ModelKey.MY_STORE)).isMyStore(1006L));
        tapAndConfirm(top, R.id.store_locator_btn_route_finder);
        // The route intent's data must start from the stored latitude (40.75…) and end at a
        // destination whose latitude starts with 40.68.
        assertTrue(shadowOf(activity_).getNextStartedActivity().getDataString().matches("https://maps\\.google\\.com/maps\\?saddr=40\\.75.*&daddr=40\\.68.*"));
        tapAndConfirm(top, R.id.store_locator_btn_tel);
        // The phone button opens the dialer, not a direct call.
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity_).getNextStartedActivity().getAction());
    }

    private void tapAndConfirm(Fragment detail, int button) {
        // isShown fails a hidden button, and performClick returns true only if a click listener
        // ran.
        View view = detail.getView().findViewById(button);
        assertTrue(view.isShown() && view.performClick());
        AppRunner.settle();
        // Each button is expected to show a confirmation dialog; if none is found, the chained
        // call throws and the test fails.
        AppRunner.find(activity_, UQAlertDialogFragment.class).getView().findViewById(R.id.btn_ok).performClick();
        AppRunner.settle();
    }

    @Test
    public void mapLinkShowsTheNearStoresOnTheMap() {
        // This link shows the map fragment rather than the list.
        main_.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("uniqloapp://store-locator-item")));
        AppRunner.settle();
        StoreLocatorMapView map = (StoreLocatorMapView) AppRunner.find(activity_, StoreLocatorMapFragment.class)
                .getView().findViewById(R.id.store_locator_view);
        // The first store on the map is the one nearest to the stored position.
        assertEquals("Midtown Store", map.getStores().get(0).getName());
    }

    @Test
    public void myStoreListShowsTheStoresAndRemovesThroughThePopupMenu() throws Exception {
        MyStoreModel myStore = (MyStoreModel) ModelManager.getInstance().get(ModelKey.MY_STORE);
        main_.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("uniqloapp://mystore")));
        AppRunner.settle();
        MyStoreListFragment f = AppRunner.find(activity_, MyStoreListFragment.class);
        ListView list = (ListView) f.getView().findViewById(android.R.id.list);
        TextView empty = (TextView) f.getView().findViewById(android.R.id.empty);
        // The list starts empty and shows the empty-state string.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(activity_.getString(com.dorritor.us.catalogue.R.string.my_store_list_empty), empty.getText().toString());

        // Ids are given as strings; one idle pass is enough for the list to show both.
        myStore.asyncInsertMultiply(new String[] { "1004", "1009" });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        // Rows follow insertion order: 1004 first.
        assertEquals("East Village Store", ((StoreMasterItem) list.getAdapter().getItem(0)).getName());

        // Clicking row 0, with id 1004, opens a PopupMenu; getLatestPopupMenu returns the last one
        // shown.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 1004L);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Remove from my stores", popup.getMenu().getItem(1).getTitle().toString());
        // The menu is not clicked on screen; its listener is called directly with item 1.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
        shadowOf(Looper.getMainLooper()).idle();
        // Both the list and the model drop to one store, 1009.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1009L, ((StoreMasterItem) list.getAdapter().getItem(0)).getGlobalStoreId());
        assertEquals(1, myStore.getResult().size());
    }

    @Test
    public void campaignLinkAsksToRegisterItsStore() throws Exception {
        MyStoreModel myStore = (MyStoreModel) ModelManager.getInstance().get(ModelKey.MY_STORE);
        // The campaign link carries the store id 1008 as a query parameter.
        main_.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.fashionstore.example/campaign?mystore_campaign_store_id=1008")));
        AppRunner.settle();
        // The web page is not opened before the question is answered.
        assertTrue(AppRunner.find(activity_, WebFragment.class) == null);
        UQAlertDialogFragment dialog = AppRunner.find(activity_, UQAlertDialogFragment.class);
        assertTrue(dialog != null);
        // The dialog title is the store's name, passed through the fragment's arguments.
        assertEquals("Elizabeth Store", dialog.getArguments().getString("title"));
        android.widget.Button yes = (android.widget.Button) dialog.getView().findViewById(R.id.btn_ok);
        assertEquals(activity_.getString(com.dorritor.us.catalogue.R.string.my_store_registration_campaign_popup_yes),
                yes.getText().toString());
        yes.performClick();
        AppRunner.settle();
        // Yes registers only 1008.
        assertEquals(1, myStore.getResult().size());
        assertEquals(1008L, myStore.getResult().get(0).getGlobalStoreId());
        // The page then opens at the link without the store-id parameter.
        assertEquals("https://www.fashionstore.example/campaign",
                AppRunner.find(activity_, WebFragment.class).getArguments().getString("url"));
    }

    @Test
    public void statePickedOnTheStateScreenNarrowsTheSearch() throws Exception {
        StoreLocatorSearchListFragment f = open("uniqloapp://storelocator?search_box_hide=0");
        StoreLocatorSearchPanelPrefectureSelection state = (StoreLocatorSearchPanelPrefectureSelection)
                f.getView().findViewById(R.id.store_locator_search_panel_prefecture_select_button);
        // The state button opens the state selection screen on top of the list.
        state.performClick();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        Fragment picker = top();
        assertTrue(String.valueOf(picker), picker instanceof StoreLocatorPrefectureSelectionFragment);
        ListView states = (ListView) picker.getView().findViewById(R.id.store_locator_prefecture_item_container);
        // Row 4 of the state list is California; checking its text guards the index if the order
        // changes.
        int california = 4;
        assertEquals("California", ((TextView) states.getAdapter().getView(california, null, states)).getText().toString());
        // A null view is enough here; only the position and id are passed to the list's item
        // handler.
        states.performItemClick(null, california, california);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Back on the list, whose views were made again.
        assertTrue(top() == f);
        // The list's views were made again, so the button is looked up again instead of reusing
        // the old reference.
        state = (StoreLocatorSearchPanelPrefectureSelection)
                f.getView().findViewById(R.id.store_locator_search_panel_prefecture_select_button);
        // The selected state's code is "CA", and the button's text starts with its name.
        assertEquals("CA", state.getSelectedPrefecture().getPcode());
        assertTrue(state.getText().toString().startsWith("California"));

        f.getView().findViewById(R.id.store_locator_search_panel_submit).performClick();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListAdapter adapter = ((CustomScrollView) f.getView().findViewById(R.id.main_flow)).getAdapter();
        // The map tile plus the two stores whose state code is CA.
        assertEquals(1 + 2, adapter.getCount());
        for (int i = 1; i < adapter.getCount(); i++) {
            assertEquals("CA", store(adapter, i).getPcode());
        }
    }

    @Test
    public void mainScreenPage2HoldsTheSearchTheMapAndTheNearestStores() {
        InfomationFlowFragment page2 = null;
        for (Fragment f : AppRunner.find(activity_, com.dorritor.global.modules.cubic.CubicFragment.class)
                .getChildFragmentManager().getFragments()) {
            if (f instanceof InfomationFlowFragment && f.getArguments().getInt("page") == 2) {
                page2 = (InfomationFlowFragment) f;
            }
        }
        ListAdapter adapter = ((CustomScrollView) page2.getView().findViewById(R.id.main_flow)).getAdapter();
        // Page 2 shows the search tile, then the map tile, then the nearest store.
        assertTrue(adapter.getItem(0) instanceof StoreLocatorSearchNavigationTileContainer);
        assertTrue(adapter.getItem(1) instanceof StoreLocatorMapTileContainer);
        assertEquals("Midtown Store", store(adapter, 2).getName());
        // Binds the first three rows, so a fault in any of the three tile types fails the test.
        for (int i = 0; i < 3; i++) {
            adapter.getView(i, null, (CustomScrollView) page2.getView().findViewById(R.id.main_flow));
        }
    }
}
