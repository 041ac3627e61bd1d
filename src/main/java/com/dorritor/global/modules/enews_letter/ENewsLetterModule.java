/*
 * Plugs the e-newsletter into the app. onLoadModule registers the api model under its key and adds
 * a url handler to the story manager. That handler answers the newsletter url with a new
 * ENewsLetterFragment, or with the registration screen when registration is required. The other
 * Module callbacks do nothing and report events as unhandled.
 */
package com.dorritor.global.modules.enews_letter;

import android.content.Intent;
import android.os.Bundle;

import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.modules.Module;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.story.StoryManager;

/**
 * The e-newsletter: its api model (under GetENewsLetter) and its screen for
 * uniqloapp://enewsletter, which asks for the user registration first when that is required.
 */
public class ENewsLetterModule implements Module {

    private static final String URL_ENEWS_LETTER = "uniqloapp://enewsletter";

    /**
     * Fixed at construction and checked on every lookup of the newsletter url.
     */
    private final boolean userRegistrationRequired_;

    public ENewsLetterModule(boolean userRegistrationRequired) {
        userRegistrationRequired_ = userRegistrationRequired;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onLoadModule(ModuleManager moduleManager) {
        // Registered before the handler is added, because the fragment fetches this model when it
        // is constructed.
        ModelManager.getInstance().register(ModelKey.GetENewsLetter, new ENewsLetterApiModel());

        StoryManager.getInstance().getUrlLookupHandlers().add(new StoryManager.UrlLookupHandler() {
            @Override
            public UQFragment queryUrl(StoryManager sm, String title, String url) {
                // This is a prefix test, so the url with a query or path appended also matches.
                // Returning null lets the next handler try.
                if (!url.startsWith(URL_ENEWS_LETTER)) {
                    return null;
                }
                // When registration is required, a user with no zip code gets the registration
                // screen's lookup result instead of the newsletter.
                if (isUserRegistrationRequired() && ModelManager.getInstance().getUserPreferences().getZipCode() == null) {
                    return sm.queryUrl("uniqloapp://user_registration");
                }
                return ENewsLetterFragment.newInstance(FragmentFactory.getInstance());
            }
        });
    }

    public boolean isUserRegistrationRequired() {
        return userRegistrationRequired_;
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        // Returning false leaves the intent for other modules.
        return false;
    }

    @Override
    public boolean onPushNotificationReceived(Bundle extras) {
        return false;
    }
}
