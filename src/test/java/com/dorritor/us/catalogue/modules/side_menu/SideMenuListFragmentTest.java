package com.dorritor.us.catalogue.modules.side_menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.fragments.UQNavigationFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.views.CustomScrollView;
import com.dorritor.server.BackendServer;
import com.dorritor.us.catalogue.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The navigation bar's left button opens the side menu; each row closes it and opens its target.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuListFragmentTest {

    private BackendServer server_;
    private FragmentActivity activity_;
    private String base_;
    private final List<String> opened_ = new ArrayList<String>();

    /** The screen the side menu is opened over. */
    public static class BlankFragment extends UQFragment {
        @Override
        protected android.view.View onCustomCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
            return new TextView(inflater.getContext());
        }
    }

    @Before
    public void setUp() throws Exception {
        server_ = BackendServer.start(BackendServer.defaultPort());
        base_ = "http://127.0.0.1:" + server_.getPort();
        // The app (UniqloApplication) has loaded its modules and set the menu listener; the start
        // answer arrives.
        final StartModel start = ModelManager.getInstance().get(ModelKey.START);
        start.startRequest();
        for (int i = 0; i < 500 && start.getResult().getOnlineStoreUrl().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        activity_ = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity_.setContentView(com.dorritor.global.R.layout.main);
        StoryManager sm = StoryManager.getInstance();
        sm.setGlobalApplicationEventHandler(new StoryManager.GlobalApplicationEventHandler() {
            @Override
            public FragmentActivity getMainActivity() {
                return activity_;
            }
        });
        // Records every link the menu opens and shows a blank screen for it.
        sm.getUrlLookupHandlers().add(0, new StoryManager.UrlLookupHandler() {
            @Override
            public UQFragment queryUrl(StoryManager storyManager, String title, String url) {
                opened_.add(url);
                return new BlankFragment();
            }
        });
        sm.openModalWindow(new BlankFragment());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server_.stop();
    }

    private UQNavigationFragment navigation() {
        return (UQNavigationFragment) activity_.getSupportFragmentManager().findFragmentById(com.dorritor.global.R.id.root_layout);
    }

    private Fragment sideMenu() {
        return navigation().getChildFragmentManager().findFragmentById(com.dorritor.global.R.id.sidemenu_container);
    }

    private void toggleMenu() {
        navigation().getNavLeftButtonImageView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leftButtonTogglesTheMenu() {
        toggleMenu();
        assertTrue(sideMenu() instanceof SideMenuListFragment);
        toggleMenu();
        assertNull(sideMenu());
    }

    @Test
    public void everyRowOpensItsLinkAndClosesTheMenu() throws Exception {
        List<String> labels = new ArrayList<String>();
        for (int row = 0; row < 12; row++) {
            toggleMenu();
            CustomScrollView list = (CustomScrollView) sideMenu().getView().findViewById(R.id.listView);
            ListAdapter adapter = list.getAdapter();
            assertEquals(12, adapter.getCount());
            android.view.View cell = adapter.getView(row, null, list);
            labels.add(((TextView) cell.findViewById(R.id.cell_textview)).getText().toString());
            cell.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The target replaced the screen, and the menu is closed.
            assertEquals(row + 1, opened_.size());
            assertTrue(navigation().getChildFragmentManager().findFragmentById(com.dorritor.global.R.id.navigation_container) instanceof BlankFragment);
            assertNull(sideMenu());
        }

        String enc = "http%3A%2F%2F127.0.0.1%3A" + server_.getPort();
        assertEquals(Arrays.asList(
                base_ + "/web/ec/index.html",
                base_ + "/web/ec/women.html",
                base_ + "/web/ec/men.html",
                base_ + "/web/ec/kids.html",
                "uniqloapp://storelocator",
                "uniqloapp://arcamera",
                "uniqloapp://mystore",
                "uniqloapp://uniqlo_news?tab_flag=1",
                "uniqloapp://enewsletter",
                "uniqloapp://web?url=" + enc + "%2Fweb%2Fcommunity.html&title=Community",
                "uniqloapp://web?url=" + enc + "%2Fweb%2Flife_tools.html&title=" + Uri.encode("Life Tools"),
                "uniqloapp://settings"), opened_);
        assertEquals(Arrays.asList("Online Store", "Women", "Men", "Kids", "Store Locator", "AR Camera", "My Store",
                "News", "E-Newsletter", "Community", "Life Tools", "Settings"), labels);
    }
}
