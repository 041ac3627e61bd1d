/*
 * Loads the tutorial URL from the start answer into a web view, with the activity indicator shown
 * until the page finishes. The content is set up when the view is built and again each time the
 * start model notifies msg_item, so an answer that arrives later still loads the page. The
 * observer lives from onCreateView to onDestroyView, matching the life of the web view. The next
 * button runs finishTutorial.
 */
package com.dorritor.global.modules.tutorial;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorritor.global.R;
import com.dorritor.global.common.UserInterfaceUtils;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ModelStore;
import com.dorritor.global.models.gen.Start;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.story.FutureStory;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.views.ActivityIndicatorView;

import java.util.Observable;
import java.util.Observer;

/**
 * The tutorial shown after start-up while the user has not seen it: the page at the start answer's
 * tutorial URL. Its button records the tutorial as seen and opens the main screen.
 */
public class TutorialFragment extends Fragment {

    /**
     * The fragment takes no arguments, so the factory gets an empty bundle.
     */
    public static TutorialFragment newInstance(FragmentFactory factory) {
        return factory.createFragment(TutorialFragment.class, new Bundle());
    }

    private StartModel startModel_;
    private WebView webView_;
    private ActivityIndicatorView activityIndicatorView_;

    /**
     * Loads the page again when the start answer arrives after the view was built.
     */
    private final Observer observer_ = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            Message msg = (Message) data;
            if (msg.what == R.id.msg_item) {
                configureContent();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        startModel_ = ModelStore.get(ModelKey.START);

        View v = inflater.inflate(TutorialModule.ResourceConfig.tutorial_fragment, container, false);
        webView_ = (WebView) v.findViewById(R.id.tutorial_webview);
        webView_.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page can finish loading after onDestroyView has cleared the field, hence the
                // null check.
                if (activityIndicatorView_ != null) {
                    activityIndicatorView_.setVisibility(View.GONE);
                }
            }
        });
        activityIndicatorView_ = (ActivityIndicatorView) v.findViewById(R.id.activity_indicator);

        TextView nextButton = (TextView) v.findViewById(R.id.next_button);
        nextButton.setText(R.string.tutorial_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishTutorial();
            }
        });

        // The observer is added before the first configureContent, so an answer that arrives in
        // between still triggers a load.
        startModel_.addObserver(observer_);
        configureContent();
        return v;
    }

    @Override
    public void onDestroyView() {
        // The observer is removed before the web view is released, so a late msg_item cannot load
        // into it.
        startModel_.deleteObserver(observer_);
        UserInterfaceUtils.releaseWebView(webView_);
        // With these fields cleared, configureContent returns early if anything calls it
        // afterwards.
        webView_ = null;
        activityIndicatorView_ = null;
        super.onDestroyView();
    }

    /**
     * The seen flag is committed before the main screen opens, so the next start skips the
     * tutorial.
     */
    private void finishTutorial() {
        UserSettingsModel userSettings = ModelManager.getInstance().getUserPreferences();
        UserSettingsModel.Editor editor = userSettings.edit();
        userSettings.setTutorialSeen(true, editor);
        editor.commit();

        StoryManager sm = StoryManager.getInstance();
        // The story sequence is marked complete before the fragment is replaced.
        sm.setSequenceState(FutureStory.SequenceState.COMPLETE);
        sm.replaceSanjikuFragment();
    }

    private void configureContent() {
        if (webView_ == null) {
            return;
        }
        Start result = startModel_.getResult();
        // With no answer or no URL the page stays blank and the indicator is not shown. A later
        // msg_item tries again.
        if (result == null || result.getTutorialUrl() == null) {
            return;
        }
        // Every msg_item reloads the URL, even when it has not changed.
        webView_.loadUrl(result.getTutorialUrl());
        if (activityIndicatorView_ != null) {
            activityIndicatorView_.setVisibility(View.VISIBLE);
        }
    }
}
