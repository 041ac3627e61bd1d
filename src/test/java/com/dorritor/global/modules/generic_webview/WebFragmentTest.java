package com.dorritor.global.modules.generic_webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorritor.global.R;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.common.dialog.alert_dialog.UQAlertDialogFragment;
import com.dorritor.global.fragments.TransitionContext;
import com.dorritor.global.fragments.UQNavigationFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.story.StoryManager;
import com.dorritor.server.BackendServer;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A web link opens WebFragment in a navigation window with its page loaded, and the toolbar,
 * load errors and the EC member link work on it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

    private BackendServer server_;
    private FragmentActivity activity_;
    private String base_;
    /** The stand-in under a host outside the start answer's local storage domains. */
    private String local_;

    @Before
    public void setUp() throws Exception {
        server_ = BackendServer.start(BackendServer.defaultPort());
        server_.clearRequests();
        base_ = "http://127.0.0.1:" + server_.getPort();
        local_ = "http://localhost:" + server_.getPort();
        // The app (UniqloApplication) has loaded its modules and resources; the start answer arrives.
        final StartModel start = ModelManager.getInstance().get(ModelKey.START);

        activity_ = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity_.setContentView(R.layout.main);
        StoryManager.getInstance().setGlobalApplicationEventHandler(new StoryManager.GlobalApplicationEventHandler() {
            @Override
            public FragmentActivity getMainActivity() {
                return activity_;
            }
        });
        start.startRequest();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return start.getResult().getEcDomain().length() > 0;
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

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebFragment openWebLink(String url, String title) {
        StoryManager.getInstance().openModalWindow("uniqloapp://web?url=" + Uri.encode(url) + "&title=" + Uri.encode(title));
        idle();
        Fragment top = activity_.getSupportFragmentManager().findFragmentById(R.id.root_layout);
        assertTrue(top instanceof UQNavigationFragment);
        Fragment content = top.getChildFragmentManager().findFragmentById(R.id.navigation_container);
        assertTrue(content instanceof WebFragment);
        return (WebFragment) content;
    }

    private static WebViewUIView findToolbar(View view) {
        if (view instanceof WebViewUIView) {
            return (WebViewUIView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebViewUIView found = findToolbar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps toolbar button index (0 back, 1 forward, 2 browser, 3 reload) on a 640 px wide bar. */
    private void tapToolbar(int index) {
        WebViewUIView toolbar = findToolbar(activity_.getWindow().getDecorView());
        assertNotNull(toolbar);
        toolbar.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(WebViewUIView.FULL_HEIGHT, View.MeasureSpec.EXACTLY));
        long now = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 160 * index + 80, 40, 0);
        toolbar.onTouchEvent(up);
        idle();
    }

    @Test
    public void webLinkOpensThePageWithItsTitle() {
        String page = local_ + "/web/news.html";
        WebFragment fragment = openWebLink(page, "News");

        WebView webView = (WebView) fragment.getView().findViewById(R.id.generic_webview_html5webview);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getUserAgentString().endsWith("CatalogueApp/US"));
        TextView title = (TextView) activity_.findViewById(R.id.navigation_bar_title);
        assertEquals("News", title.getText().toString());
    }

    @Test
    public void webLinkOfAGadgetIsLoggedUnderItsPage() throws Exception {
        final String page = local_ + "/web/ec/women.html";
        StoryManager.getInstance().openModalWindow("uniqloapp://web?url=" + Uri.encode(page) + "&title=Women",
                new TransitionContext("left", null));
        idle();
        AnalyticsManager.getInstance().sendToServer();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return findLog("/left/url/") != null;
            }
        });
        assertEquals(page, findLog("/left/url/").getJSONObject("params").getString("url"));
    }

    /** @return the uploaded analytics log of the action, null when none reached the stand-in. */
    private JSONObject findLog(String action) throws Exception {
        for (BackendServer.Recorded r : server_.requests()) {
            if (AnalyticsManager.UPLOAD_PATH.equals(r.path)) {
                JSONArray logs = new JSONObject(r.body).getJSONArray("logs");
                for (int i = 0; i < logs.length(); i++) {
                    if (action.equals(logs.getJSONObject(i).getString("action"))) {
                        return logs.getJSONObject(i);
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void browserFlagOpensTheBrowserInstead() {
        String page = base_ + "/web/ec/index.html";
        StoryManager.getInstance().openModalWindow("uniqloapp://web?url=" + Uri.encode(page + "?browser_flg=1") + "&title=Store");
        idle();
        assertNull(activity_.getSupportFragmentManager().findFragmentById(R.id.root_layout));
        Intent intent = shadowOf(activity_).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(page, intent.getDataString());
    }

    @Test
    public void openInBrowserButtonAsksThenViewsThePage() {
        String page = local_ + "/web/qa.html";
        openWebLink(page, "Q&A");
        tapToolbar(2);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(activity_.getString(com.dorritor.us.catalogue.R.string.generic_webview_ec_member_alert_dialog_message),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(activity_).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(page, intent.getDataString());
    }

    @Test
    public void backAndForwardButtonsMoveInTheHistory() {
        String first = local_ + "/web/ec/index.html";
        String second = local_ + "/web/ec/men.html";
        WebFragment fragment = openWebLink(first, "Online Store");
        WebView webView = (WebView) fragment.getView().findViewById(R.id.generic_webview_html5webview);
        // The page's link to the second page was followed.
        shadowOf(webView).pushEntryToHistory(first);
        shadowOf(webView).pushEntryToHistory(second);

        tapToolbar(0);
        assertEquals(first, webView.getUrl());
        tapToolbar(1);
        assertEquals(second, webView.getUrl());
        tapToolbar(3);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void myStoreIdsAreWrittenIntoPagesOfTheLocalStorageDomains() {
        WebFragment fragment = openWebLink(base_ + "/web/ec/index.html", "Online Store");
        WebView webView = (WebView) fragment.getView().findViewById(R.id.generic_webview_html5webview);
        String js = shadowOf(webView).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:"));
        assertTrue(js, js.contains("setItem('mystore_ids', '[]')"));
        assertTrue(js, js.contains("setItem('native_app', 'uqapp')"));
    }

    @Test
    public void loadErrorShowsTheOfflinePage() {
        String page = local_ + "/web/missing.html";
        WebFragment fragment = openWebLink(page, "Missing");
        WebView webView = (WebView) fragment.getView().findViewById(R.id.generic_webview_html5webview);

        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", page);
        assertEquals(activity_.getString(R.string.offline_page_url), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void ecMemberCookieIsLinkedAndTheAnswerShown() throws Exception {
        String page = base_ + "/web/ec/index.html";
        WebFragment fragment = openWebLink(page, "Online Store");
        CookieManager.getInstance().setCookie(page, "ec_member_id=M1001");
        WebView webView = (WebView) fragment.getView().findViewById(R.id.generic_webview_html5webview);

        shadowOf(webView).getWebViewClient().onPageStarted(webView, page, null);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity_.getSupportFragmentManager().getFragments() != null
                        && findDialog() != null;
            }
        });
        assertEquals("M1001", server_.requests("getEcInfo").get(0).params.get("ec_member_id").getAsString());
        TextView message = (TextView) findDialog().getView().findViewById(R.id.message);
        assertTrue(message.getText().toString().contains("M1001"));
    }

    @Test
    public void externalAppLinkWithoutTheAppShowsTheFallbackDialog() {
        WebFragment fragment = openWebLink(local_ + "/web/life_tools.html", "Life Tools");
        WebView webView = (WebView) fragment.getView().findViewById(R.id.generic_webview_html5webview);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        String store = base_ + "/web/ut_camera.html";
        String link = "utcamera://?title=UT%20Camera&url=" + Uri.encode(store);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        idle();

        UQAlertDialogFragment dialog = findDialog();
        assertNotNull(dialog);
        TextView message = (TextView) dialog.getView().findViewById(R.id.message);
        assertEquals(activity_.getString(com.dorritor.us.catalogue.R.string.external_app_nav_dialog_text, "UT Camera"),
                message.getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        idle();
        Intent intent = shadowOf(activity_).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(store, intent.getDataString());
        assertNull(findDialog());
    }

    private UQAlertDialogFragment findDialog() {
        for (Fragment f : activity_.getSupportFragmentManager().getFragments()) {
            if (f instanceof UQAlertDialogFragment) {
                return (UQAlertDialogFragment) f;
            }
        }
        return null;
    }
}
