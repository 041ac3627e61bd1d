package com.dorritor.global.modules.generic_webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorritor.global.R;
import com.dorritor.global.common.UQFragmentManager;
import com.dorritor.global.common.dialog.alert_dialog.UQAlertDialogFragment;
import com.dorritor.global.common.navigation_bar.NavigationBarRootContainer;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQNavigationFragment;
import com.dorritor.global.story.StoryManager;
import com.dorritor.server.BackendServer;
import com.dorritor.us.catalogue.AppRunner;
import com.dorritor.us.catalogue.MainActivity;
import com.dorritor.us.catalogue.modules.side_menu.SideMenuListFragmentTest;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A web link opens WebFragment in a navigation window with its page loaded, and the toolbar,
 * load errors, page links, videos and the EC member link (told once) work on it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

    /**
     * Robolectric's WebView records URLs without fetching them, so this host only has to appear in
     * the strings being compared.
     */
    private static final String SITE = "https://www.fashionstore.example/";
    private BackendServer server_;
    private ActivityController<MainActivity> main_;
    private FragmentActivity activity_;
    /**
     * Set only by shown, so it refers to the web view of the last located WebFragment. After a
     * fragment's view is rebuilt, shown must be called again before this field is used.
     */
    private WebView webView_;

    @Before
    public void setUp() throws Exception {
        server_ = AppRunner.server();
        server_.clearRequests();
        main_ = SideMenuListFragmentTest.mainScreen();
        activity_ = main_.get();
    }

    /** Opens the link as another app would, after start-up, and @return the web screen. */
    private WebFragment openLink(String url, String extra) {
        // The target URL is encoded so its own ?, & and / stay inside the url parameter. extra is
        // appended raw, so it must begin with & to add parameters.
        main_.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("uniqloapp://web?url=" + Uri.encode(url) + extra)));
        AppRunner.settle();
        return shown();
    }

    private WebFragment shown() {
        WebFragment fragment = AppRunner.find(activity_, WebFragment.class);
        // Fails unless the fragment sits inside a UQNavigationFragment.
        assertTrue(fragment.getParentFragment() instanceof UQNavigationFragment);
        webView_ = (WebView) fragment.getView().findViewById(R.id.generic_webview_html5webview);
        return fragment;
    }

    /** @return the first view of the type in the tree, null when none. */
    public static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // Children are searched depth-first in index order, after the view itself, so the first
        // match in a pre-order walk wins. A view that is not a ViewGroup ends the loop at once
        // through the instanceof test.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = findView(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps toolbar button index (0 back, 1 forward, 2 browser, 3 reload) on a 640 px wide bar. */
    private void tapToolbar(int index) {
        WebViewUIView toolbar = findView(activity_.getWindow().getDecorView(), WebViewUIView.class);
        // The bar is measured at exactly 640 px, so each of the four buttons is 160 px wide, which
        // the x positions below assume.
        toolbar.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(WebViewUIView.FULL_HEIGHT, View.MeasureSpec.EXACTLY));
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, at the button's centre, x = 160 * index + 80. For example,
        // index 2 gives 400, inside 320–480. The test relies on onTouchEvent acting on the release
        // alone.
        toolbar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 160 * index + 80, 40, 0));
        AppRunner.settle();
    }

    @Test
    public void webLinkOpensThePageWithItsTitle() {
        openLink(SITE + "news.html", "&title=News");
        assertEquals(SITE + "news.html", shadowOf(webView_).getLastLoadedUrl());
        assertTrue(webView_.getSettings().getJavaScriptEnabled());
        assertTrue(webView_.getSettings().getUserAgentString().endsWith("CatalogueApp/US"));
        View nav = UQFragmentManager.getInstance().getCurrentNavigation().getView();
        assertEquals("News", ((TextView) nav.findViewById(R.id.navigation_bar_title)).getText().toString());
    }

    @Test
    public void webLinkWithoutAUrlOpensNothing() {
        // This link has no url parameter, only a title.
        main_.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("uniqloapp://web?title=News")));
        AppRunner.settle();
        assertNull(AppRunner.find(activity_, WebFragment.class));
    }

    @Test
    public void pageAsksTheUserBeforeItGetsTheLocation() {
        openLink(SITE + "stores.html", "&title=Stores");
        // A one-element array lets the anonymous callback write its answer. null means the
        // callback has not been called yet.
        final Boolean[] allowed = {null};
        shadowOf(webView_).getWebChromeClient().onGeolocationPermissionsShowPrompt(SITE, new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                allowed[0] = allow;
            }
        });
        // Nothing may be answered before the user chooses.
        assertNull(allowed[0]);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith(SITE));
        // Tapping the negative button must pass allow=false to the callback.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.settle();
        assertFalse(allowed[0]);
    }

    @Test
    public void bodyStartsBelowTheBarAtItsHeight() {
        openLink(SITE + "news.html", "&title=News");
        NavigationBarRootContainer root = UQFragmentManager.getInstance().getCurrentNavigation().getContentView();
        // The height is set by hand, so the check does not depend on the bar's real size. The
        // 640×960 measure is an arbitrary screen.
        root.setNavigationBarHeight(100);
        root.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 640, 960);
        View body = root.findViewById(R.id.navigation_container);
        // A top of 100 places the body directly below the bar, not behind it.
        assertEquals(100, body.getTop());
    }

    @Test
    public void disabledToolbarStaysHidden() {
        WebFragment fragment = openLink(SITE + "sale.html", "&title=Sale&disable_toolbar=1");
        // Calling onPageFinished checks that a finished page does not bring the footer back when
        // disable_toolbar=1.
        shadowOf(webView_).getWebViewClient().onPageFinished(webView_, SITE + "sale.html");
        assertTrue(((UQNavigationFragment) fragment.getParentFragment()).getContentView().isFooterViewHidden());
    }

    @Test
    public void browserFlagOpensTheBrowserInstead() {
        // This is a plain https link, not a uniqloapp one, carrying browser_flg=1.
        main_.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "store.html?browser_flg=1")));
        AppRunner.settle();
        assertNull(AppRunner.find(activity_, WebFragment.class));
        Intent intent = shadowOf(activity_).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The browser receives the URL with the browser_flg parameter removed.
        assertEquals(SITE + "store.html", intent.getDataString());
    }

    @Test
    public void toolbarMovesInTheHistoryReloadsAndOpensTheBrowserOnOk() {
        String first = SITE + "ec/index.html";
        String second = SITE + "ec/men.html";
        openLink(first, "&title=Store");
        // the page's link to the second page was followed
        shadowOf(webView_).pushEntryToHistory(first);
        // first then second are pushed, so second is the current entry, back moves to first, and
        // forward returns to second.
        shadowOf(webView_).pushEntryToHistory(second);

        tapToolbar(0);
        assertEquals(first, webView_.getUrl());
        tapToolbar(1);
        assertEquals(second, webView_.getUrl());
        tapToolbar(3);
        assertEquals(1, shadowOf(webView_).getReloadInvocations());

        // The browser button asks first with the EC member message. The browser opens the current
        // page, second, only after OK.
        tapToolbar(2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity_.getString(com.dorritor.us.catalogue.R.string.generic_webview_ec_member_alert_dialog_message),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle();
        Intent intent = shadowOf(activity_).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(second, intent.getDataString());
    }

    @Test
    public void onlineStorePageGetsTheMyStoreIdsAndLinksTheEcMember() throws Exception {
        String page = "http://127.0.0.1:" + server_.getPort() + "/web/ec/index.html";
        // A cookie is set for the local server's page, and a different member id is set for a host
        // that only contains the local address.
        CookieManager.getInstance().setCookie(page, "ec_member_id=M1001");
        String foreign = "http://x127.0.0.1/web/ec/index.html";
        CookieManager.getInstance().setCookie(foreign, "ec_member_id=F666");
        // The first side-menu row opens a WebFragment, which shown then locates.
        SideMenuListFragmentTest.tapRow(0);
        shown();
        // Any page start loads a javascript: URL that sets mystore_ids to an empty list and
        // native_app. The foreign page is used here, and its F666 cookie must never reach
        // getEcInfo, which index 0 being M1001 confirms below.
        shadowOf(webView_).getWebViewClient().onPageStarted(webView_, foreign, null);
        String js = shadowOf(webView_).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:") && js.contains("setItem('mystore_ids', '[]')")
                && js.contains("setItem('native_app', 'uqapp')"));

        shadowOf(webView_).getWebViewClient().onPageStarted(webView_, page, null);
        // The EC lookup completes asynchronously, so the test polls for up to 5000 ms instead of
        // settling once.
        AppRunner.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRunner.find(activity_, UQAlertDialogFragment.class) != null;
            }
        }, 5000);
        // The member id must come from the cookie of the page's own host.
        assertEquals("M1001", server_.requests("getEcInfo").get(0).params.get("ec_member_id").getAsString());
        UQAlertDialogFragment dialog = AppRunner.find(activity_, UQAlertDialogFragment.class);
        assertTrue(((TextView) dialog.getView().findViewById(R.id.message)).getText().toString().contains("M1001"));

        // the member is linked already: the next online-store page shows nothing
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        // Starting the same page again makes a second getEcInfo request. Waiting for a count of 2
        // shows that lookup finished, and the settle that follows gives any dialog time to appear
        // before its absence is checked.
        shadowOf(webView_).getWebViewClient().onPageStarted(webView_, page, null);
        assertTrue(AppRunner.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server_.requests("getEcInfo").size() == 2;
            }
        }, 5000));
        AppRunner.settle();
        assertNull(AppRunner.find(activity_, UQAlertDialogFragment.class));
    }

    @Test
    public void loadErrorShowsTheOfflinePageAndThePageCanReloadIt() throws Exception {
        openLink(SITE + "missing.html", "&title=Missing");
        // -2 is the platform's WebViewClient.ERROR_HOST_LOOKUP. The failed page must be replaced
        // by the URL in the offline_page_url string.
        shadowOf(webView_).getWebViewClient().onReceivedError(webView_, -2, "host lookup", SITE + "missing.html");
        assertEquals(activity_.getString(R.string.offline_page_url), shadowOf(webView_).getLastLoadedUrl());

        // the offline page's script calls activity.reloadWebView()
        Object bridge = shadowOf(webView_).getJavascriptInterface("activity");
        // Page scripts can only call methods that carry @JavascriptInterface, so the annotation is
        // checked before the method is invoked.
        assertNotNull(bridge.getClass().getMethod("reloadWebView", String.class).getAnnotation(JavascriptInterface.class));
        bridge.getClass().getMethod("reloadWebView", String.class).invoke(bridge, "");
        AppRunner.settle();
        // The reload returns to the page that failed, not to the offline page.
        assertEquals(SITE + "missing.html", shadowOf(webView_).getLastLoadedUrl());
    }

    @Test
    public void fullScreenVideoTurnsLandscapeUntilBack() {
        WebFragment movie = openLink(SITE + "movie.html", "&title=Movie");
        // a pushed screen and back: the page's view is destroyed, then built again
        StoryManager.getInstance().openPushWindow(WebFragment.newInstance(FragmentFactory.getInstance(), "News", SITE + "news.html", false));
        AppRunner.settle();
        assertNull(movie.getView());
        UQFragmentManager.getInstance().getCurrentNavigation().popFragmentView();
        AppRunner.settle();
        shown();
        // A frame with one child serves as the full-screen video view. The Back key is later sent
        // to that child.
        FrameLayout video = new FrameLayout(activity_);
        video.addView(new View(activity_));
        shadowOf(webView_).getWebChromeClient().onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
            }
        });
        // Showing the custom view turns the screen to landscape and hides the web view.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity_.getRequestedOrientation());
        assertFalse(webView_.isShown());

        // Back inside the video view ends full screen: the web view is shown again and the page is
        // reloaded once.
        video.getChildAt(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(webView_.isShown());
        assertEquals(1, shadowOf(webView_).getReloadInvocations());

        // a page's YouTube player opens the YouTube app
        shadowOf(webView_).getWebViewClient().onLoadResource(webView_, "http://www.youtube.com/get_video_info?video_id=v42");
        assertEquals("vnd.youtube:v42", shadowOf(activity_).getNextStartedActivity().getDataString());
    }

    @Test
    public void externalAppLinkWithoutTheAppShowsTheFallbackDialog() {
        openLink(SITE + "life_tools.html", "&title=Tools");
        // With checkActivities(true), startActivity throws when no activity matches, so links to
        // apps that are not installed take their fallback path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // true means the WebView does not load the market link itself.
        assertTrue(shadowOf(webView_).getWebViewClient().shouldOverrideUrlLoading(webView_, "market://details?id=x"));
        String store = SITE + "ut_camera.html";
        // The utcamera link carries the app's title, which appears in the dialog text, and a
        // fallback url.
        assertTrue(shadowOf(webView_).getWebViewClient().shouldOverrideUrlLoading(webView_,
                "utcamera://?title=UT%20Camera&url=" + Uri.encode(store)));
        AppRunner.settle();

        UQAlertDialogFragment dialog = AppRunner.find(activity_, UQAlertDialogFragment.class);
        TextView message = (TextView) dialog.getView().findViewById(R.id.message);
        assertEquals(activity_.getString(com.dorritor.us.catalogue.R.string.external_app_nav_dialog_text, "UT Camera"),
                message.getText().toString());

        // Turned off again so that starting the fallback url after OK succeeds and is recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        AppRunner.settle();
        // OK opens the link's url parameter and closes the dialog.
        assertEquals(store, shadowOf(activity_).getNextStartedActivity().getDataString());
        assertNull(AppRunner.find(activity_, UQAlertDialogFragment.class));
    }
}
