package com.dorritor.global.modules.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorritor.global.R;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.Start;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.views.NewsTabButtonsView;
import com.dorritor.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * News links open the news screen: the tabbed one on the my-store tab (as the app configures it),
 * the app's news clearing the NEW mark, and a store's news with its store number.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    private BackendServer server_;
    private FragmentActivity activity_;
    private StartModel start_;
    private UserSettingsModel pref_;

    @Before
    public void setUp() throws Exception {
        server_ = BackendServer.start(BackendServer.defaultPort());
        // The app (UniqloApplication) has loaded NewsModule with tabs, opening on the my-store tab.
        ModelManager mm = ModelManager.getInstance();
        pref_ = mm.getUserPreferences();
        start_ = mm.get(ModelKey.START);
        start_.startRequest();
        for (int i = 0; i < 500 && start_.getResult().getUniqloNewsUrl().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        activity_ = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity_.setContentView(R.layout.main);
        StoryManager sm = StoryManager.getInstance();
        sm.setGlobalApplicationEventHandler(new StoryManager.GlobalApplicationEventHandler() {
            @Override
            public FragmentActivity getMainActivity() {
                return activity_;
            }
        });
    }

    @After
    public void tearDown() {
        server_.stop();
    }

    private NewsFragment open(String url) {
        StoryManager.getInstance().openModalWindow(url);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment top = activity_.getSupportFragmentManager().findFragmentById(R.id.root_layout);
        return (NewsFragment) top.getChildFragmentManager().findFragmentById(R.id.navigation_container);
    }

    @Test
    public void tabbedNewsOpensOnTheMyStoreTabAndTheNewsTabClearsTheNewMark() {
        UserSettingsModel.Editor editor = pref_.edit();
        pref_.setUniqloNewsNew(true, editor);
        editor.commit();

        NewsFragment news = open("uniqloapp://uniqlo_news?tab_flag=1");
        Start start = start_.getResult();
        WebView webView = (WebView) news.getView().findViewById(R.id.sb_webview);
        NewsTabButtonsView tabs = (NewsTabButtonsView) news.getView().findViewById(R.id.news_tabs_view);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(start.getMystoreNewsUrl(), shadowOf(webView).getLastLoadedUrl());
        assertEquals(NewsTabButtonsView.TAB_INDEX.MYSTORE_NEWS, tabs.getTabIndex());
        assertEquals(start.getUniqloNewsTitle(), ((TextView) activity_.findViewById(R.id.navigation_bar_title)).getText().toString());
        assertTrue(pref_.isUniqloNewsNew());

        tabs.layout(0, 0, 640, 88);
        long now = SystemClock.uptimeMillis();
        tabs.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 40, 0));
        assertEquals(start.getUniqloNewsUrl(), shadowOf(webView).getLastLoadedUrl());
        assertEquals(NewsTabButtonsView.TAB_INDEX.UNIQLO_NEWS, tabs.getTabIndex());
        assertFalse(pref_.isUniqloNewsNew());
    }

    @Test
    public void storeNewsLinkLoadsTheStoresNewsWithoutTabs() {
        NewsFragment news = open("uniqloapp://mystore_news?store_no=1234");
        WebView webView = (WebView) news.getView().findViewById(R.id.sb_webview);
        assertEquals(start_.getResult().getMystoreNewsUrl() + "?store_no=1234", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, news.getView().findViewById(R.id.news_tabs_view).getVisibility());
    }

    @Test
    public void linkInTheNewsPageOpensItsScreen() {
        NewsFragment news = open("uniqloapp://uniqlo_news");
        WebView webView = (WebView) news.getView().findViewById(R.id.sb_webview);
        assertEquals(start_.getResult().getUniqloNewsUrl(), shadowOf(webView).getLastLoadedUrl());

        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "uniqloapp://mystore_news"));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment top = activity_.getSupportFragmentManager().findFragmentById(R.id.root_layout);
        Fragment front = top.getChildFragmentManager().findFragmentById(R.id.navigation_container);
        assertTrue(front instanceof NewsFragment);
        assertTrue(front != news);
    }
}
