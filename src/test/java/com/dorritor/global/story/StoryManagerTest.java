/*
 * Tests StoryManager apart from the real app: Config swaps in a plain Application, and setUp
 * installs a new FragmentFactory, StoryHookManager and StoryManager, so no handler or state
 * carries over between tests. addHandler appends a UrlLookupHandler that logs its name into asked_
 * and returns a PageFragment only for URLs starting with its prefix, so the log shows which
 * handlers queryUrl asked and in what order. The second test steps the sequence and application
 * states and checks when a future story is played into the activity's fragment stack.
 */
package com.dorritor.global.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.R;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.fragments.UQNavigationFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoryManagerTest {

    /**
     * Public and static so the fragment can be created again by the framework through its
     * no-argument constructor.
     */
    public static class PageFragment extends UQFragment {
        @Override
        protected View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A bare View, with no layout to inflate.
            return new View(inflater.getContext());
        }
    }

    private final List<String> asked_ = new ArrayList<String>();
    private StoryManager sm_;

    @Before
    public void setUp() {
        FragmentFactory.setInstance(new FragmentFactory());
        // Called only to reset the hook manager; the instance it returns is not kept.
        StoryHookManager.newInstance();
        sm_ = StoryManager.newInstance();
    }

    private void addHandler(final String name, final String prefix) {
        sm_.getUrlLookupHandlers().add(new StoryManager.UrlLookupHandler() {
            @Override
            public UQFragment queryUrl(StoryManager storyManager, String title, String url) {
                asked_.add(name);
                // Null means the handler does not take the URL, and the lookup moves on to the
                // next one.
                return url.startsWith(prefix) ? new PageFragment() : null;
            }
        });
    }

    @Test
    public void urlLookupPicksTheFirstHandlerThatAnswers() {
        addHandler("news", "uniqloapp://uniqlo_news");
        addHandler("web", "uniqloapp://web?");
        addHandler("any", "uniqloapp://");
        // The web handler answers, so the catch-all "any" is never asked: the lookup stops at the
        // first non-null result.
        assertTrue(sm_.queryUrl("uniqloapp://web?url=http%3A%2F%2F127.0.0.1") instanceof PageFragment);
        assertEquals("[news, web]", asked_.toString());
        asked_.clear();
        // No prefix matches, so all three handlers are asked and the result is null.
        assertNull(sm_.queryUrl("market://details?id=x"));
        assertEquals("[news, web, any]", asked_.toString());
    }

    @Test
    public void futureStorySetBeforeStartUpPlaysOnceAfterComplete() {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(R.layout.main);
        // LAYOUT_ID is static, so this layout also stays set for later tests in the same process.
        UQNavigationFragment.LAYOUT_ID = com.dorritor.us.catalogue.R.layout.uq_fragment_navigation;
        // The story is shown in this activity.
        sm_.setGlobalApplicationEventHandler(new StoryManager.GlobalApplicationEventHandler() {
            @Override
            public FragmentActivity getMainActivity() {
                return activity;
            }
        });
        addHandler("web", "uniqloapp://web?");

        // The story is set while the sequence is at START and targets an ACTIVE application with a
        // COMPLETE sequence.
        sm_.setSequenceState(FutureStory.SequenceState.START);
        sm_.setFutureStory(new FutureStory("uniqloapp://web?url=x", FutureStory.ApplicationState.ACTIVE,
                FutureStory.SequenceState.COMPLETE, true));
        // Becoming active, ending the tutorial and creating the main fragment do not play it:
        // nothing is asked until the sequence reaches COMPLETE.
        sm_.setApplicationState(FutureStory.ApplicationState.ACTIVE);
        sm_.setSequenceState(FutureStory.SequenceState.TUTORIAL_ENDED);
        sm_.setMainFragmentCreated(true);
        assertEquals("[]", asked_.toString());

        sm_.setSequenceState(FutureStory.SequenceState.COMPLETE);
        // Playback is posted, so it runs only once the main looper idles; it then pushes one
        // back-stack entry holding a UQNavigationFragment with the PageFragment inside it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[web]", asked_.toString());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        Fragment window = activity.getSupportFragmentManager().findFragmentById(R.id.root_layout);
        assertTrue(window instanceof UQNavigationFragment);
        assertTrue(window.getChildFragmentManager().findFragmentById(R.id.navigation_container) instanceof PageFragment);

        // Leaving and returning to ACTIVE and reaching COMPLETE again do not replay it: the log
        // and the back stack are unchanged.
        sm_.setApplicationState(FutureStory.ApplicationState.INACTIVE);
        sm_.setApplicationState(FutureStory.ApplicationState.ACTIVE);
        sm_.setSequenceState(FutureStory.SequenceState.COMPLETE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[web]", asked_.toString());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
