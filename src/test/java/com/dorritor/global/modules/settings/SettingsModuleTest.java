package com.dorritor.global.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.dorritor.global.R;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.Start;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.modules.generic_webview.WebFragment;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.story.StoryManager;
import com.dorritor.server.BackendServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * uniqloapp://settings opens the settings screen; its support button writes the support mail.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsModuleTest {

    private FragmentActivity activity_;
    private final List<String> opened_ = new ArrayList<String>();

    @Before
    public void setUp() {
        // The app (UniqloApplication) has loaded its modules and resources; the user is registered.
        UserSettingsModel pref = ModelManager.getInstance().getUserPreferences();
        UserSettingsModel.Editor editor = pref.edit();
        pref.setDisplayUserId("US-000042", editor);
        editor.commit();

        activity_ = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity_.setContentView(R.layout.main);
        StoryManager sm = StoryManager.getInstance();
        sm.setGlobalApplicationEventHandler(new StoryManager.GlobalApplicationEventHandler() {
            @Override
            public FragmentActivity getMainActivity() {
                return activity_;
            }
        });
        // Records the links the screen opens, in place of their screens.
        sm.getUrlLookupHandlers().add(0, new StoryManager.UrlLookupHandler() {
            @Override
            public UQFragment queryUrl(StoryManager storyManager, String title, String url) {
                if (!url.startsWith("uniqloapp://settings")) {
                    opened_.add(url);
                }
                return null;
            }
        });

        sm.openModalWindow("uniqloapp://settings");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SettingsFragment settings() {
        Fragment top = activity_.getSupportFragmentManager().findFragmentById(R.id.root_layout);
        return (SettingsFragment) top.getChildFragmentManager().findFragmentById(R.id.navigation_container);
    }

    @Test
    public void settingsScreenShowsTitleUserIdAndVersion() {
        SettingsFragment settings = settings();
        TextView title = (TextView) activity_.findViewById(R.id.navigation_bar_title);
        assertEquals("Settings", title.getText().toString());
        assertEquals("US-000042", ((TextView) settings.getView().findViewById(R.id.settings_user_id)).getText().toString());
        assertEquals("1.0", ((TextView) settings.getView().findViewById(R.id.settings_app_version)).getText().toString());

        settings.getView().findViewById(R.id.settings_user_registration).performClick();
        assertEquals("uniqloapp://user_registration", opened_.get(opened_.size() - 1));
    }

    @Test
    public void helpPagesOpenInTheSameWindow() throws Exception {
        BackendServer server = BackendServer.start(BackendServer.defaultPort());
        StartModel startModel = ModelManager.getInstance().get(ModelKey.START);
        startModel.startRequest();
        for (int i = 0; i < 500 && startModel.getResult().getQaUrl().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        server.stop();
        Start start = startModel.getResult();
        settings().getView().findViewById(R.id.settings_qa).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(start.getQaUrl(), opened_.get(opened_.size() - 1));
        Fragment top = activity_.getSupportFragmentManager().findFragmentById(R.id.root_layout);
        assertTrue(top.getChildFragmentManager().findFragmentById(R.id.navigation_container) instanceof WebFragment);
    }

    @Test
    public void supportButtonWritesTheSupportMail() {
        settings().getView().findViewById(R.id.settings_contact_us).performClick();

        Intent mail = shadowOf(activity_).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertEquals("App support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Please write your question above this line."));
        assertTrue(text, text.contains("User ID: US-000042"));
        assertTrue(text, text.contains("Model: " + Build.MODEL));
        assertTrue(text, text.endsWith("App version: 1.0\n"));
    }
}
