/*
 * Covers the enewsletter link in two ways. The first test runs the whole app: it clears the
 * server's request log, reaches the main screen, and delivers the link as a new intent. It then
 * checks for exactly one getENewsLetter call, an issue title and issue page, and that the submit
 * button loads the sign-up page in the same web view. The second test builds a fresh StoryManager
 * holding only an ENewsLetterModule constructed with true. A recording handler then shows that the
 * link resolves to nothing and the registration link is looked up instead.
 */
package com.dorritor.global.modules.enews_letter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorritor.global.R;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.story.StoryManager;
import com.dorritor.server.BackendServer;
import com.dorritor.us.catalogue.AppRunner;
import com.dorritor.us.catalogue.MainActivity;
import com.dorritor.us.catalogue.modules.side_menu.SideMenuListFragmentTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * uniqloapp://enewsletter shows the latest issue the stand-in answers, and its sign-up page.
 */
@RunWith(RobolectricTestRunner.class)
public class ENewsLetterModuleTest {

    /**
     * Filled by the handler that recordLinks installs, in the order the URLs reach it, so index 0
     * is the first.
     */
    private final List<String> opened_ = new ArrayList<String>();

    /** Records the links no module answers. */
    private void recordLinks() {
        // The handler returns null, so recording a URL never makes that URL resolve to a screen.
        StoryManager.getInstance().getUrlLookupHandlers().add(new StoryManager.UrlLookupHandler() {
            @Override
            public UQFragment queryUrl(StoryManager storyManager, String title, String url) {
                opened_.add(url);
                return null;
            }
        });
    }

    @Test
    public void showsTheLatestIssueAndOpensTheSignUpPage() throws Exception {
        BackendServer server = AppRunner.server();
        // Cleared first so the getEcNewsLetter count below covers only this test's start-up and
        // link.
        server.clearRequests();
        ActivityController<MainActivity> main = SideMenuListFragmentTest.mainScreen();
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("uniqloapp://enewsletter")));
        AppRunner.settle();
        ENewsLetterFragment screen = AppRunner.find(main.get(), ENewsLetterFragment.class);
        TextView title = (TextView) screen.getView().findViewById(R.id.news_title);
        // Exactly one request shows that start-up and the link together fetched the latest issue
        // once.
        assertEquals(1, server.requests("getENewsLetter").size());
        assertTrue(title.getText().toString().contains("issue"));
        WebView webView = (WebView) screen.getView().findViewById(R.id.sb_webview);
        String issue = shadowOf(webView).getLastLoadedUrl();
        // The port changes between runs, so only its digits are matched. The file name is four
        // digits, a hyphen and two digits under /web/enews/.
        assertTrue(issue, issue.matches("http://127\\.0\\.0\\.1:\\d+/web/enews/\\d{4}-\\d{2}\\.html"));

        // The sign-up page must load in the same WebView, not in a new screen.
        screen.getView().findViewById(R.id.submit_button).performClick();
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/web/enews/signup.html"));
    }

    @Test
    public void requiredRegistrationComesFirst() {
        // A module requiring the registration, on its own.
        StoryManager.newInstance();
        // newInstance just before this line replaces the shared StoryManager, so only this module
        // and the recording handler take part in the lookup.
        ModuleManager.getInstance().loadModule(new ENewsLetterModule(true));
        recordLinks();
        // The enewsletter link itself yields no screen. The first URL that reaches the recorder
        // must be the registration link.
        assertNull(StoryManager.getInstance().queryUrl("uniqloapp://enewsletter"));
        assertEquals("uniqloapp://user_registration", opened_.get(0));
    }
}
