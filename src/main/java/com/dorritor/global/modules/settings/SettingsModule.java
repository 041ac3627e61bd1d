/*
 * Registers, when loaded, a URL lookup handler that turns settings URLs into a new
 * SettingsFragment. The layout id and the support-button listener are static fields the app must
 * assign before the screen is built.
 */
package com.dorritor.global.modules.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.modules.Module;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.story.StoryManager;

/**
 * Opens the settings screen for uniqloapp://settings.
 */
public class SettingsModule implements Module {

    private static final String URL_SETTINGS = "uniqloapp://settings";

    /**
     * Filled in by the app; the int stays 0 until assigned.
     */
    public static class ResourceConfig {
        /** The layout of the settings screen. */
        public static int settings_fragment;
    }

    /** Runs when the support ("contact us") button of the settings screen is tapped. */
    public static View.OnClickListener supportButtonClicked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onLoadModule(ModuleManager moduleManager) {
        StoryManager.getInstance().getUrlLookupHandlers().add(new StoryManager.UrlLookupHandler() {
            @Override
            public UQFragment queryUrl(StoryManager sm, String title, String url) {
                // A prefix match, so the settings URL followed by any further text also opens
                // settings; any other URL gets null.
                if (url.startsWith(URL_SETTINGS)) {
                    return SettingsFragment.newInstance(FragmentFactory.getInstance());
                }
                return null;
            }
        });
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        // Neither intents nor push notifications are handled here; both report false.
        return false;
    }

    @Override
    public boolean onPushNotificationReceived(Bundle extras) {
        return false;
    }
}
