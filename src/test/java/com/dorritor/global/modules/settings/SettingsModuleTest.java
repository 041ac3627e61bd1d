/*
 * Opens the settings screen in setUp through its link sent to the running MainActivity. setUp
 * keeps the view of the settings fragment's parent navigation fragment, which holds the bar title
 * and the settings rows, and the user id shown from preferences. One test checks the displayed
 * texts and that the Q&A row opens a WebFragment in the same navigation. The other test checks the
 * mail intent built by the contact button.
 */
package com.dorritor.global.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.dorritor.global.R;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.modules.generic_webview.WebFragment;
import com.dorritor.us.catalogue.AppRunner;
import com.dorritor.us.catalogue.MainActivity;
import com.dorritor.us.catalogue.modules.side_menu.SideMenuListFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * uniqloapp://settings opens the settings screen; its help rows open their pages and its support
 * button writes the support mail.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsModuleTest {

    private ActivityController<MainActivity> main_;
    private View settings_;
    private String userId_;

    @Before
    public void setUp() throws Exception {
        main_ = SideMenuListFragmentTest.mainScreen();
        main_.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("uniqloapp://settings")));
        AppRunner.settle();
        // The parent's view is kept because the navigation bar title lives there, and help pages
        // opened later sit under the same parent.
        settings_ = AppRunner.find(main_.get(), SettingsFragment.class).getParentFragment().getView();
        userId_ = ModelManager.getInstance().getUserPreferences().getDisplayUserId();
    }

    @Test
    public void settingsScreenShowsUserIdAndVersionAndOpensTheHelpPages() {
        assertEquals("Settings", ((TextView) settings_.findViewById(R.id.navigation_bar_title)).getText().toString());
        // The user id must be non-empty, or the next comparison would pass trivially against an
        // empty field.
        assertTrue(userId_.length() > 0);
        assertEquals(userId_, ((TextView) settings_.findViewById(R.id.settings_user_id)).getText().toString());
        assertEquals("1.0", ((TextView) settings_.findViewById(R.id.settings_app_version)).getText().toString());

        settings_.findViewById(R.id.settings_qa).performClick();
        AppRunner.settle();
        WebFragment page = AppRunner.find(main_.get(), WebFragment.class);
        // Compared by identity: the help page is pushed into the same navigation as settings, not
        // into a new one.
        assertTrue(page.getParentFragment().getView() == settings_);
        // The page receives its target as the "url" argument, equal to the start model's Q&A URL.
        assertEquals(((StartModel) ModelManager.getInstance().get(ModelKey.START)).getResult().getQaUrl(),
                page.getArguments().getString("url"));
    }

    @Test
    public void supportButtonWritesTheSupportMail() {
        settings_.findViewById(R.id.settings_contact_us).performClick();

        // The click starts the mail activity at once, and Robolectric's shadow hands back that
        // intent.
        Intent mail = shadowOf(main_.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertEquals("App support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body opens with the prompt line, then includes the user id and device model, and
        // ends with the version followed by a newline.
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Please write your question above this line."));
        assertTrue(text, text.contains("User ID: " + userId_));
        assertTrue(text, text.contains("Model: " + Build.MODEL));
        assertTrue(text, text.endsWith("App version: 1.0\n"));
    }
}
