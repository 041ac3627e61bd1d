package com.dorritor.global.modules.enews_letter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorritor.global.R;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.story.StoryManager;
import com.dorritor.server.BackendServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * uniqloapp://enewsletter shows the latest issue the stand-in answers, and its sign-up page.
 */
@RunWith(RobolectricTestRunner.class)
public class ENewsLetterModuleTest {

    private BackendServer server_;
    private FragmentActivity activity_;
    private final List<String> opened_ = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server_ = BackendServer.start(BackendServer.defaultPort());
        server_.clearRequests();
        activity_ = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity_.setContentView(R.layout.main);
        StoryManager.getInstance().setGlobalApplicationEventHandler(new StoryManager.GlobalApplicationEventHandler() {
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

    /** Records the links no module answers. */
    private void recordLinks() {
        StoryManager.getInstance().getUrlLookupHandlers().add(new StoryManager.UrlLookupHandler() {
            @Override
            public UQFragment queryUrl(StoryManager storyManager, String title, String url) {
                opened_.add(url);
                return null;
            }
        });
    }

    private Fragment front() {
        Fragment top = activity_.getSupportFragmentManager().findFragmentById(R.id.root_layout);
        return top == null ? null : top.getChildFragmentManager().findFragmentById(R.id.navigation_container);
    }

    @Test
    public void showsTheLatestIssueAndOpensTheSignUpPage() throws Exception {
        // The app (UniqloApplication) has loaded ENewsLetterModule.
        StoryManager.getInstance().openModalWindow("uniqloapp://enewsletter");
        shadowOf(Looper.getMainLooper()).idle();
        final ENewsLetterFragment screen = (ENewsLetterFragment) front();
        final TextView title = (TextView) screen.getView().findViewById(R.id.news_title);
        for (int i = 0; i < 500 && title.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(1, server_.requests("getENewsLetter").size());
        assertTrue(title.getText().toString().contains("issue"));
        WebView webView = (WebView) screen.getView().findViewById(R.id.sb_webview);
        String issue = shadowOf(webView).getLastLoadedUrl();
        assertTrue(issue, issue.matches("http://127\\.0\\.0\\.1:\\d+/web/enews/\\d{4}-\\d{2}\\.html"));

        screen.getView().findViewById(R.id.submit_button).performClick();
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/web/enews/signup.html"));
    }

    @Test
    public void requiredRegistrationComesFirst() {
        // A module requiring the registration, on its own.
        StoryManager.newInstance();
        ModuleManager.getInstance().loadModule(new ENewsLetterModule(true));
        recordLinks();
        assertNull(StoryManager.getInstance().queryUrl("uniqloapp://enewsletter"));
        assertEquals("uniqloapp://user_registration", opened_.get(0));
    }
}
