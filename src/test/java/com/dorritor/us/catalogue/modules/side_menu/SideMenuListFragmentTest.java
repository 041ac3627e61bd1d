/*
 * Starts the app to its main screen under Robolectric, then checks that the navigation bar's left
 * button toggles the side menu and that each of the twelve rows closes it, puts a titled modal
 * screen in front and hands one expected link to StoryManager. The helpers reach every view
 * through the UQFragmentManager singleton's front navigation and settle after each click. tapRow
 * opens the menu itself, so it must be called with the menu closed.
 */
package com.dorritor.us.catalogue.modules.side_menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dorritor.global.common.UQFragmentManager;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.fragments.UQNavigationFragment;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.views.CustomScrollView;
import com.dorritor.us.catalogue.AppRunner;
import com.dorritor.us.catalogue.MainActivity;
import com.dorritor.us.catalogue.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The navigation bar's left button opens the side menu; each row closes it and opens its target.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuListFragmentTest {

    /** @return the app after its start-up and tutorial, on the main screen. */
    public static ActivityController<MainActivity> mainScreen() throws Exception {
        // The test method calls server() again to get its port, so its expected links assume that
        // both calls give the same server.
        AppRunner.server();
        ActivityController<MainActivity> main = AppRunner.launch(new Intent(Intent.ACTION_MAIN)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppRunner.finishTutorial(main.get());
        return main;
    }

    /**
     * Searches only the front navigation's menu container. After a row has opened a modal screen
     * it looks in that screen, and null means no fragment is in the container.
     */
    private static Fragment sideMenu() {
        UQNavigationFragment nav = UQFragmentManager.getInstance().getCurrentNavigation();
        return nav.getChildFragmentManager().findFragmentById(com.dorritor.global.R.id.sidemenu_container);
    }

    /** Taps the left button of the navigation bar in front. */
    public static void toggleMenu() {
        UQFragmentManager.getInstance().getCurrentNavigation().getNavLeftButtonImageView().performClick();
        // Called after every click so that callers read the state the click leads to.
        AppRunner.settle();
    }

    /** Opens the side menu, taps the row and @return the row's label. */
    public static String tapRow(int row) {
        toggleMenu();
        CustomScrollView list = (CustomScrollView) sideMenu().getView().findViewById(R.id.listView);
        // Twelve rows: the same count the test loops over and the number of links it expects.
        assertEquals(12, list.getAdapter().getCount());
        // Builds a fresh cell from the adapter instead of taking one on screen, so the click
        // reaches only what getView itself attached to that cell.
        View cell = list.getAdapter().getView(row, null, list);
        cell.performClick();
        AppRunner.settle();
        return ((TextView) cell.findViewById(R.id.cell_textview)).getText().toString();
    }

    @Test
    public void everyRowOpensItsLinkAndClosesTheMenu() throws Exception {
        mainScreen();
        int port = AppRunner.server().getPort();
        final List<String> opened = new ArrayList<String>();
        // records the links the rows open; their screens open as usual
        StoryManager.getInstance().getUrlLookupHandlers().add(0, new StoryManager.UrlLookupHandler() {
            @Override
            public UQFragment queryUrl(StoryManager storyManager, String title, String url) {
                opened.add(url);
                return null;
            }
        });
        // The first tap opens the menu and the second closes it.
        toggleMenu();
        assertTrue(sideMenu() instanceof SideMenuListFragment);
        toggleMenu();
        assertNull(sideMenu());

        List<String> labels = new ArrayList<String>();
        for (int row = 0; row < 12; row++) {
            labels.add(tapRow(row));
            // the target is in front, and the menu is closed
            assertEquals(row + 1, opened.size());
            assertTrue(UQFragmentManager.getInstance().getCurrentNavigation().isModal());
            assertNull(sideMenu());
            // with a title
            assertTrue(labels.get(row), ((TextView) UQFragmentManager.getInstance().getCurrentNavigation().getView()
                    .findViewById(R.id.navigation_bar_title)).getText().length() > 0);
        }
        String base = "http://127.0.0.1:" + port;
        String enc = Uri.encode(base);
        // Compared as lists, so the rows must open their links in this exact order.
        assertEquals(Arrays.asList(
                base + "/web/ec/index.html",
                base + "/web/ec/women.html",
                base + "/web/ec/men.html",
                base + "/web/ec/kids.html",
                "uniqloapp://storelocator",
                "uniqloapp://arcamera",
                "uniqloapp://mystore",
                "uniqloapp://uniqlo_news?tab_flag=1",
                "uniqloapp://enewsletter",
                "uniqloapp://web?url=" + enc + "%2Fweb%2Fcommunity.html&title=Community",
                "uniqloapp://web?url=" + enc + "%2Fweb%2Flife_tools.html&title=" + Uri.encode("Life Tools"),
                "uniqloapp://settings"), opened);
        assertEquals(Arrays.asList("Online Store", "Women", "Men", "Kids", "Store Locator", "AR Camera", "My Store",
                "News", "E-Newsletter", "Community", "Life Tools", "Settings"), labels);
    }
}
