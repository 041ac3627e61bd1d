/*
 * Opens the news screen through ACTION_VIEW links delivered to the running MainActivity, then
 * inspects the resulting NewsFragment. The checks cover the URL its WebView loaded, tab
 * visibility, the bar title and the news-new preference. open delivers the intent, lets AppRunner
 * settle pending work, and returns the fragment now in the current navigation's container. page
 * downloads the loaded URL so the served HTML can be checked as well. The start model's result
 * supplies the expected URLs and title.
 */
package com.dorritor.global.modules.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorritor.global.R;
import com.dorritor.global.common.UQFragmentManager;
import com.dorritor.global.fragments.UQNavigationFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.NewsItem;
import com.dorritor.global.models.gen.Start;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.views.NewsTabButtonsView;
import com.dorritor.us.catalogue.AppRunner;
import com.dorritor.us.catalogue.MainActivity;
import com.dorritor.us.catalogue.modules.side_menu.SideMenuListFragmentTest;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * News links open the news screen: the tabbed one on the my-store tab (as the app configures it),
 * the app's news tab clearing the NEW mark, and a store's news with its store number; the pages
 * list the app's news newest first and that store's news.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    private ActivityController<MainActivity> main_;
    private Start start_;

    @Before
    public void setUp() throws Exception {
        main_ = SideMenuListFragmentTest.mainScreen();
        // The start result holds the configured news URLs and title that the expected values are
        // taken from.
        start_ = ((StartModel) ModelManager.getInstance().get(ModelKey.START)).getResult();
    }

    private NewsFragment open(String url) {
        // newIntent hands the link to the activity that is already running, and settle lets the
        // work it posts finish before the front fragment is read.
        main_.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        AppRunner.settle();
        return front();
    }

    private static NewsFragment front() {
        // The cast throws if the front fragment is not a NewsFragment, so callers may use it only
        // when a news screen is on top.
        return (NewsFragment) UQFragmentManager.getInstance().getCurrentNavigation().getChildFragmentManager()
                .findFragmentById(R.id.navigation_container);
    }

    private static String page(String url) throws IOException {
        // Reads the whole response body and decodes it as UTF-8; readAllBytes needs Java 9 or
        // later.
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void tabbedNewsOpensOnTheMyStoreTabAndTheNewsTabClearsTheNewMark() throws Exception {
        assertTrue(ModelManager.getInstance().getUserPreferences().isUniqloNewsNew());
        // tab_flag=1 opens the tabbed screen on the my-store tab, so the news-new flag is still
        // set after it opens.
        NewsFragment news = open("uniqloapp://uniqlo_news?tab_flag=1");
        WebView webView = (WebView) news.getView().findViewById(R.id.sb_webview);
        NewsTabButtonsView tabs = (NewsTabButtonsView) news.getView().findViewById(R.id.news_tabs_view);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(start_.getMystoreNewsUrl(), shadowOf(webView).getLastLoadedUrl());
        TextView title = (TextView) news.getParentFragment().getView().findViewById(R.id.navigation_bar_title);
        assertEquals(start_.getUniqloNewsTitle(), title.getText().toString());
        assertTrue(ModelManager.getInstance().getUserPreferences().isUniqloNewsNew());

        // Robolectric performs no layout, so the tab view is given a 640 by 88 size by hand; an
        // ACTION_UP at x 100, y 40 lands on the tab that, as the next asserts show, loads the
        // app's news URL.
        tabs.layout(0, 0, 640, 88);
        long now = SystemClock.uptimeMillis();
        tabs.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 40, 0));
        assertEquals(start_.getUniqloNewsUrl(), shadowOf(webView).getLastLoadedUrl());
        assertFalse(ModelManager.getInstance().getUserPreferences().isUniqloNewsNew());
        String html = page(shadowOf(webView).getLastLoadedUrl());
        // Each title must appear after the previous one in the HTML, so the page keeps the model's
        // item order; starting at -1 lets the first title sit at index 0.
        int at = -1;
        for (NewsItem item : ((NewsApiModel) ModelManager.getInstance().get(ModelKey.NEWS)).getResult().getItems()) {
            assertTrue(item.getTitle(), html.indexOf(item.getTitle()) > at);
            at = html.indexOf(item.getTitle());
        }

        // closing the window gives the front back to the main screen's window
        news.getParentFragment().getView().findViewById(R.id.navigation_bar_icon_close).performClick();
        AppRunner.settle();
        UQNavigationFragment front = UQFragmentManager.getInstance().getCurrentNavigation();
        // After closing, the current navigation must exist and must not be modal.
        assertTrue(front != null && !front.isModal());
    }

    @Test
    public void storeNewsLoadsTheStoresNewsWithoutTabsAndItsLinksOpenTheirScreen() throws Exception {
        NewsFragment news = open("uniqloapp://mystore_news?store_no=1001");
        WebView webView = (WebView) news.getView().findViewById(R.id.sb_webview);
        // The store number is appended as a store_no query to the my-store news URL.
        assertEquals(start_.getMystoreNewsUrl() + "?store_no=1001", shadowOf(webView).getLastLoadedUrl());
        String html = page(shadowOf(webView).getLastLoadedUrl());
        // (?s) lets .* span line breaks, so the check holds across lines: news 1 and 2 appear in
        // that order and news 3 does not.
        assertTrue(html, html.matches("(?s).*Store news 1.*Store news 2.*") && !html.contains("Store news 3"));
        assertEquals(View.GONE, news.getView().findViewById(R.id.news_tabs_view).getVisibility());

        // The WebView client is called directly; true means the app handles the link itself
        // instead of loading it, and after settling a different fragment is in front.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "uniqloapp://uniqlo_news"));
        AppRunner.settle();
        assertTrue(front() != news);
    }
}
