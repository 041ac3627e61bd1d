package com.dorritor.global.modules.tutorial;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQNavigationFragment;
import com.dorritor.global.models.AggregateApiRequestManager;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.GetIconInfoModel;
import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.mystore_news.GetMystoreNewsModel;
import com.dorritor.global.story.FutureStory;
import com.dorritor.global.story.StoryHookManager;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.TileFactory;
import com.dorritor.us.catalogue.LocalConfigurationHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The tutorial's button records the tutorial as seen and opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TutorialFragmentTest {

    private Context context_;
    private FragmentActivity activity_;

    @Before
    public void setUp() {
        context_ = RuntimeEnvironment.getApplication();
        UserSettingsModel pref = new UserSettingsModel(context_.getSharedPreferences("uniqlo-app-v3", Context.MODE_PRIVATE));
        ModelManager mm = ModelManager.newInstance(Looper.getMainLooper(), context_, pref);
        AggregateApiRequestManager.newInstance(Looper.getMainLooper());
        GlobalConfig.setCurrentConfiguration(new LocalConfigurationHandler(context_));
        FragmentFactory.setInstance(new FragmentFactory());
        TileFactory.newInstance();
        // The app's ResourceConfig.configure() sets these.
        TutorialModule.ResourceConfig.tutorial_fragment = com.dorritor.us.catalogue.R.layout.tutorial_fragment;
        UQNavigationFragment.LAYOUT_ID = com.dorritor.us.catalogue.R.layout.uq_fragment_navigation;

        ImageManager images = new ImageManager(context_);
        StartModel start = new StartModel(context_);
        mm.register(ModelKey.IMAGE_MANAGER, images);
        mm.register(ModelKey.START, start);
        mm.register(ModelKey.GET_LAYOUT_INFO, new GetLayoutInfoModel());
        mm.register(ModelKey.GET_ICON_INFO, new GetIconInfoModel(images, start));
        mm.register(ModelKey.MY_STORE_NEWS_REQUEST_TYPE_HOME, new GetMystoreNewsModel(GetMystoreNewsModel.NEWS_TYPE_HOME));

        activity_ = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity_.setContentView(R.layout.main);
        StoryHookManager.newInstance();
        StoryManager sm = StoryManager.newInstance();
        sm.setGlobalApplicationEventHandler(new StoryManager.GlobalApplicationEventHandler() {
            @Override
            public FragmentActivity getMainActivity() {
                return activity_;
            }
        });
        sm.setSequenceState(FutureStory.SequenceState.TUTORIAL_ENDED);
    }

    @Test
    public void nextButtonRecordsTheTutorialSeenAndOpensTheMainScreen() {
        StoryManager.getInstance().openTutorialFragment(false);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity_.getSupportFragmentManager().findFragmentById(R.id.root_layout);
        assertTrue(shown instanceof TutorialFragment);
        assertFalse(ModelManager.getInstance().getUserPreferences().isTutorialSeen());

        TextView next = (TextView) activity_.findViewById(R.id.next_button);
        assertTrue(next.getText().length() > 0);
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Recorded in the preferences themselves, so a new start skips the tutorial.
        UserSettingsModel stored = new UserSettingsModel(context_.getSharedPreferences("uniqlo-app-v3", Context.MODE_PRIVATE));
        assertTrue(stored.isTutorialSeen());
        shown = activity_.getSupportFragmentManager().findFragmentById(R.id.root_layout);
        assertTrue(shown instanceof UQNavigationFragment);
        assertNotNull(activity_.findViewById(R.id.cubic_view_pager));
        assertTrue(activity_.findViewById(R.id.next_button) == null);
    }
}
