/*
 * Routes every screen opening through the running main activity's support FragmentManager. URLs go
 * to the registered handlers in order, and a URL no handler answers goes to an external app unless
 * its scheme is the web's or the app's own. Base screens replace the content of R.id.root_layout
 * after all modal windows are closed; modal windows are added on top and put on the back stack.
 * Every state setter, the main-screen flag and each new hooked story call playFutureStory, which
 * shows the waiting my-store pop-up and the hooked story once the states allow. Every opening
 * quietly does nothing while no main activity is available.
 */
package com.dorritor.global.story;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.dorritor.global.R;
import com.dorritor.global.common.UQFragmentManager;
import com.dorritor.global.common.dialog.alert_dialog.UQAlertDialogFragment;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.TransitionContext;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.fragments.UQNavigationFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelStore;
import com.dorritor.global.models.gen.LinkData;
import com.dorritor.global.models.gen.Start;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.modules.cubic.CubicFragment;
import com.dorritor.global.modules.splash_screen.SplashScreenFragment;
import com.dorritor.global.modules.tutorial.TutorialFragment;
import com.dorritor.global.modules.user_registration.UserRegistrationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the app's screens (application lifetime). URLs become screens through the registered
 * UrlLookupHandlers. The main activity's R.layout.main holds them in R.id.root_layout: the base
 * screen (splash, tutorial or the main "sanjiku" screen in its navigation window) and, over it,
 * the modal windows on the activity's back stack. A FutureStory waits in StoryHookManager until
 * the main screen is up and the application and sequence states let it play; so does the pop-up
 * of the automatic my-store registration.
 */
public class StoryManager {

    /**
     * Turns a URL into a screen, or returns null when the URL is not its own.
     */
    public interface UrlLookupHandler {
        /**
         * Gets a title only from openPushWindow; queryUrl(String) and the other openings pass
         * null.
         */
        public UQFragment queryUrl(StoryManager storyManager, String title, String url);
    }

    /**
     * Writes the action logs of links opened from the main screen's gadgets.
     */
    public interface AnalyticsEventHandler {
        public void writeExternalAppUrlActionLog(LinkData link, TransitionContext transitionContext);

        public void writeGadgetWithUrlActionLog(LinkData link, TransitionContext transitionContext);
    }

    /**
     * The running main activity's side of StoryManager.
     */
    public interface GlobalApplicationEventHandler {
        /**
         * @return the running main activity, or null when there is none.
         */
        public FragmentActivity getMainActivity();
    }

    /**
     * Replaced on each newInstance call; getInstance returns null before the first one.
     */
    private static StoryManager instance_;

    /**
     * Filled through the live list returned by getUrlLookupHandlers; when several handlers answer
     * a URL, registration order decides which one wins.
     */
    private final List<UrlLookupHandler> urlLookupHandlers_ = new ArrayList<UrlLookupHandler>();

    private GlobalApplicationEventHandler globalApplicationEventHandler_;

    private AnalyticsEventHandler analyticsEventHandler_;

    /**
     * Gate for playFutureStory: neither a hooked story nor the my-store pop-up plays before the
     * main screen is set up.
     */
    private boolean mainFragmentCreated_ = false;

    /**
     * Starting values. A story hooked before setSequenceState and setApplicationState move these
     * values waits, since it must match both exactly.
     */
    private FutureStory.SequenceState sequenceState_ = FutureStory.SequenceState.START;

    private FutureStory.ApplicationState applicationState_ = FutureStory.ApplicationState.INACTIVE;

    /**
     * The outcome of the automatic my-store registration until its pop-up shows; null when none
     * waits.
     */
    private Boolean myStorePopUp_;

    public static StoryManager newInstance() {
        instance_ = new StoryManager();
        return instance_;
    }

    public static StoryManager getInstance() {
        return instance_;
    }

    /**
     * Also makes this the pop-up of the user registration model (the automatic my-store
     * registration), before the start-up sequence can end.
     */
    public void setGlobalApplicationEventHandler(GlobalApplicationEventHandler handler) {
        globalApplicationEventHandler_ = handler;
        // The registration model is read when the handler is set; if it is not in the store yet,
        // no pop-up listener is installed.
        UserRegistrationModel registration = ModelStore.get(ModelKey.USER_REGISTRATION);
        if (registration != null) {
            registration.setShowPopUpListener(new UserRegistrationModel.ShowPopUpListener() {
                @Override
                public void showPopUp(boolean registered) {
                    // Stored rather than shown, because the pop-up needs the main screen, an
                    // ACTIVE application and a COMPLETE sequence; playFutureStory shows it once
                    // these hold. A later outcome arriving before then overwrites an earlier one.
                    myStorePopUp_ = registered;
                    playFutureStory();
                }
            });
        }
    }

    public void setAnalyticsEventHandler(AnalyticsEventHandler handler) {
        analyticsEventHandler_ = handler;
    }

    /**
     * The returned list is the one queryUrl reads, so adding to it registers a handler.
     */
    public List<UrlLookupHandler> getUrlLookupHandlers() {
        return urlLookupHandlers_;
    }

    /**
     * @return the screen of the first handler, in registration order, that answers; null when none
     *         does.
     */
    public UQFragment queryUrl(String url) {
        // Passes a null title to the handlers.
        return queryUrl(null, url);
    }

    private UQFragment queryUrl(String title, String url) {
        // A null URL never reaches the handlers.
        if (url == null) {
            return null;
        }
        // Iterates over a copy, so a handler may register or remove handlers while it answers.
        for (UrlLookupHandler handler : new ArrayList<UrlLookupHandler>(urlLookupHandlers_)) {
            UQFragment fragment = handler.queryUrl(this, title, url);
            if (fragment != null) {
                return fragment;
            }
        }
        return null;
    }

    /*
     * Base screens ************************************************************
     */

    /**
     * A waiting FutureStory may play once the main screen is created.
     */
    public void setMainFragmentCreated(boolean created) {
        // Setting false holds back later stories until the flag is set true again; setting true
        // retries at once.
        mainFragmentCreated_ = created;
        playFutureStory();
    }

    public void replaceSplashScreen() {
        replaceBaseFragment(SplashScreenFragment.newInstance(FragmentFactory.getInstance()));
    }

    /**
     * @param userRegistrationRequired whether a user registration should follow the tutorial; this
     *                                 app has no registration screen, so the tutorial always leads
     *                                 to the main screen.
     */
    public void openTutorialFragment(boolean userRegistrationRequired) {
        replaceBaseFragment(TutorialFragment.newInstance(FragmentFactory.getInstance()));
    }

    /**
     * Shows the main screen in its navigation window; a waiting FutureStory may play then.
     */
    public void replaceSanjikuFragment() {
        FragmentActivity activity = getMainActivity();
        // Without a main activity, neither the base screen nor the created flag changes.
        if (activity == null) {
            return;
        }
        FragmentFactory factory = FragmentFactory.getInstance();
        CubicFragment cubic = CubicFragment.newInstance(factory);
        UQNavigationFragment navigation = UQNavigationFragment.newInstance(factory, cubic, false);
        navigation.setNavigationTitle(activity.getString(R.string.navigation_bar_default_title));
        replaceBaseFragment(navigation);
        // The flag is set after the replace is queued. A story opened now is therefore queued
        // after the replace's back-stack pop, and that pop cannot close it.
        setMainFragmentCreated(true);
    }

    /**
     * Closes every modal window and puts the fragment in place of the base screen, without
     * animation (the splash and the tutorial would otherwise animate out over it).
     */
    private void replaceBaseFragment(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        // Pops every back-stack entry (a null name with the inclusive flag), which closes all
        // modal windows. The base screen itself is never on the back stack, so back cannot return
        // to a replaced splash or tutorial.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Allowing state loss means a call made after the activity saved its state still switches
        // screens instead of throwing.
        fm.beginTransaction()
                .replace(R.id.root_layout, fragment)
                .commitAllowingStateLoss();
    }

    /*
     * Windows *****************************************************************
     */

    /**
     * Opens the fragment in a new modal window over the current screens; back closes it. Windows
     * animate in only: a removed view that animates out stays drawn over the screens until its
     * animation has run frame by frame.
     */
    public void openModalWindow(UQFragment fragment) {
        FragmentManager fm = getFragmentManager();
        // No main activity (none set, or one that is finishing) means no window opens.
        if (fm == null) {
            return;
        }
        // Every modal window gets its own navigation window, with the same default title as the
        // main screen.
        UQNavigationFragment navigation = UQNavigationFragment.newInstance(FragmentFactory.getInstance(), fragment, true);
        navigation.setNavigationTitle(getMainActivity().getString(R.string.navigation_bar_default_title));
        // The window is added rather than replaced, so the screens underneath stay. The exit
        // animation is 0, and the back-stack entry lets the back key close just this window.
        fm.beginTransaction()
                .setCustomAnimations(R.anim.modal_in, 0)
                .add(R.id.root_layout, navigation)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public void openModalWindow(String url) {
        openModalWindow(url, null);
    }

    /**
     * Opens the URL's screen in a modal window with the transition context (its destination set to
     * the URL). A URL of another app's scheme goes to that app instead.
     */
    public void openModalWindow(String url, TransitionContext transitionContext) {
        if (transitionContext != null) {
            // The destination is set before the lookup, so both the fragment and either log see
            // the URL, whether or not a handler answers.
            transitionContext.setDestinationUrl(url);
        }
        // Built with a null title; the link serves only the logs and the external-app path.
        LinkData link = new LinkData(null, "", url, "");
        UQFragment fragment = queryUrl(url);
        if (fragment != null) {
            fragment.setTransitionContext(transitionContext);
            // Logged as a gadget link only when a handler answers; the external path writes its
            // own log.
            if (analyticsEventHandler_ != null) {
                analyticsEventHandler_.writeGadgetWithUrlActionLog(link, transitionContext);
            }
            openModalWindow(fragment);
        } else {
            // openExternalAppUrl returns silently for web and app-scheme URLs, so an unanswered
            // URL of those schemes opens nothing.
            openExternalAppUrl(link, transitionContext);
        }
    }

    /**
     * Replaces the modal window in front (if any) with a new one holding the fragment.
     */
    public void swapModalWindow(UQFragment fragment) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        // Only the front entry is popped, and only when a modal window is open; with none open,
        // this just opens a window. The pop is queued before the add, so the new window ends up
        // where the old one was.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
        openModalWindow(fragment);
    }

    /**
     * Closes every modal window and opens the fragment in a new one over the base screen.
     */
    public void openSwapWindow(UQFragment fragment) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        // Unlike swapModalWindow, this closes every modal window, leaving the new one directly
        // over the base screen.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        openModalWindow(fragment);
    }

    public void openSwapWindow(String url) {
        // Passes no transition context and writes no gadget log, unlike openModalWindow(String,
        // TransitionContext).
        LinkData link = new LinkData(null, "", url, "");
        UQFragment fragment = queryUrl(url);
        if (fragment != null) {
            openSwapWindow(fragment);
        } else {
            openExternalAppUrl(link, null);
        }
    }

    /**
     * Pushes the fragment onto the navigation window in front, or opens it in a modal window when
     * none is shown.
     */
    public void openPushWindow(UQFragment fragment) {
        UQNavigationFragment navigation = UQFragmentManager.getInstance().getCurrentNavigation();
        // A navigation window that is detached or being removed cannot take a push, so the
        // fragment opens in a new modal window instead.
        if (navigation != null && navigation.isAdded() && !navigation.isRemoving()) {
            navigation.pushFragmentView(fragment, UQNavigationFragment.ANIMATION_SLIDE);
        } else {
            openModalWindow(fragment);
        }
    }

    public void openPushWindow(String title, String url) {
        UQFragment fragment = queryUrl(title, url);
        if (fragment != null) {
            openPushWindow(fragment);
        } else {
            openExternalAppUrl(new LinkData(title, "", url, ""), null);
        }
    }

    public void openPushWindow(LinkData link) {
        // The link's web-view title goes to the handlers as the title, and its link schema as the
        // URL.
        UQFragment fragment = queryUrl(link.getWebViewTitle(), link.getLinkSchema());
        if (fragment != null) {
            openPushWindow(fragment);
        } else {
            openExternalAppUrl(link, null);
        }
    }

    /**
     * A link that no handler answers and whose scheme is another app's (not the app's own nor the
     * web's, which their handlers serve) is viewed by that app and logged.
     */
    private void openExternalAppUrl(LinkData link, TransitionContext transitionContext) {
        String url = link.getLinkSchema();
        // A null URL gives a null scheme and returns like a URL that has no scheme.
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        // Web and app-own schemes never leave the app, whether or not a handler answered them.
        if (scheme == null || scheme.equals("http") || scheme.equals("https") || scheme.equals("uniqloapp")) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // When no app takes the intent, startActivity throws and the catch skips the log, so a
            // failed launch is printed and not logged.
            openExternalApp(intent);
            if (analyticsEventHandler_ != null) {
                analyticsEventHandler_.writeExternalAppUrlActionLog(link, transitionContext);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * @throws ActivityNotFoundException when no app takes the intent.
     */
    public void openExternalApp(Intent intent) {
        FragmentActivity activity = getMainActivity();
        // A missing or finishing activity starts nothing and throws nothing.
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    public void openDialogFragment(DialogFragment dialogFragment) {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            // Shown with no tag on the activity's support FragmentManager.
            dialogFragment.show(fm, null);
        }
    }

    public void openDialog(Dialog dialog) {
        // The dialog is shown only while the main activity is up and not finishing.
        if (getMainActivity() != null) {
            dialog.show();
        }
    }

    /*
     * States ******************************************************************
     */

    public void setSequenceState(FutureStory.SequenceState state) {
        // Every state change retries both the pop-up and the hooked story.
        sequenceState_ = state;
        playFutureStory();
    }

    public void setApplicationState(FutureStory.ApplicationState state) {
        applicationState_ = state;
        playFutureStory();
    }

    /**
     * Hooks the story; it plays at once when the states already allow it.
     */
    public void setFutureStory(FutureStory story) {
        // Replaces any story hooked earlier, which then never plays.
        StoryHookManager.getInstance().hook(story);
        playFutureStory();
    }

    /**
     * Plays the hooked story once, when the main screen is up and the states match it.
     */
    private void playFutureStory() {
        // Both the pop-up and the story wait until the main screen is created and an activity is
        // running. The next state change, new story or main-screen flag triggers another attempt.
        if (!mainFragmentCreated_ || getMainActivity() == null) {
            return;
        }
        // The pop-up comes before the story and is cleared once handled. When the start answer has
        // no message for it, it is dropped all the same.
        if (myStorePopUp_ != null && applicationState_ == FutureStory.ApplicationState.ACTIVE
                && sequenceState_ == FutureStory.SequenceState.COMPLETE) {
            showMyStorePopUp(myStorePopUp_);
            myStorePopUp_ = null;
        }
        // Unhooks only a story matching both states. For example, a story for ACTIVE and COMPLETE
        // stays hooked while the sequence is at TUTORIAL_ENDED.
        FutureStory story = StoryHookManager.getInstance().takePlayable(applicationState_, sequenceState_);
        if (story == null) {
            return;
        }
        UQFragment fragment = queryUrl(story.getUrl());
        // The story is already unhooked, so a URL that no handler answers is dropped, not retried.
        if (fragment == null) {
            return;
        }
        // A modal story opens over the current screens; otherwise every modal window closes first.
        if (story.isModal()) {
            openModalWindow(fragment);
        } else {
            openSwapWindow(fragment);
        }
    }

    /**
     * Tells the start answer's message: the my stores are set (mystore_popup_start_msg), or the
     * user may register a near store (mystore_popup_msg). Its one button closes it.
     */
    private void showMyStorePopUp(boolean registered) {
        StartModel startModel = ModelStore.get(ModelKey.START);
        // A missing start model or result means no message and therefore no pop-up.
        Start start = startModel == null ? null : startModel.getResult();
        String message = start == null ? null
                : registered ? start.getMystorePopupStartMsg() : start.getMystorePopupMsg();
        // An empty or missing message shows nothing.
        if (message == null || message.length() == 0) {
            return;
        }
        final UQAlertDialogFragment dialog = UQAlertDialogFragment.newInstance(FragmentFactory.getInstance(), null, message);
        dialog.setPositiveButtonClickListener(getMainActivity().getString(R.string.my_store_registration_popup_button),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        openDialogFragment(dialog);
    }

    private FragmentActivity getMainActivity() {
        FragmentActivity activity = globalApplicationEventHandler_ == null ? null
                : globalApplicationEventHandler_.getMainActivity();
        // A finishing activity counts as none, which turns every opening into a no-op during
        // shutdown.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity;
    }

    private FragmentManager getFragmentManager() {
        FragmentActivity activity = getMainActivity();
        // Null whenever getMainActivity is null; the openers check this before starting any
        // transaction.
        return activity == null ? null : activity.getSupportFragmentManager();
    }
}
