/*
 * Binds the shared e-newsletter model to a screen. onResume registers an observer and either shows
 * the issue already held or starts the request. The observer then shows the issue or the offline
 * page, and onPause unregisters it. The web view's client sends every tapped link to a separate
 * push window, shows the progress bar while a page loads and falls back to the offline page on
 * errors. Both the sign-up button and show go through load, which records the url so the issue
 * page is loaded at most once.
 */
package com.dorritor.global.modules.enews_letter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorritor.global.R;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.common.UserInterfaceUtils;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.GetENewsLetter;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.views.CustomWebView;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;

/**
 * The e-newsletter screen (view_enews_letter, whose bottom bar is enews_letter_ui_view): the latest
 * issue's title and date, the issue itself in a web view, and a button that opens the sign-up page
 * there. Links tapped in a page open in a web screen of their own.
 */
public class ENewsLetterFragment extends UQFragment {

    /**
     * Looked up when the fragment is constructed, so ENewsLetterModule must have registered the
     * model before then. Because the model is shared, the issue it holds outlives this fragment.
     */
    private final ENewsLetterApiModel model_ = ModelManager.getInstance().get(ModelKey.GetENewsLetter);

    private TextView titleView_;
    private TextView dateView_;
    private CustomWebView webView_;
    private View progressBar_;
    /**
     * The url last passed to load. While it is non-null, show leaves the web view's page alone.
     */
    private String loadedUrl_;

    public static ENewsLetterFragment newInstance(FragmentFactory factory) {
        return factory.createFragment(ENewsLetterFragment.class, new Bundle());
    }

    @Override
    protected void writeActionLog() {
        super.writeActionLog();
        AnalyticsManager.ALOG("/enews_letter/", null, getTransitionContext());
    }

    @Override
    protected View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_enews_letter, container, false);

        titleView_ = (TextView) view.findViewById(R.id.news_title);
        dateView_ = (TextView) view.findViewById(R.id.news_timestamp);
        progressBar_ = view.findViewById(R.id.progressBar);
        webView_ = (CustomWebView) view.findViewById(R.id.sb_webview);
        webView_.getSettings().setJavaScriptEnabled(true);
        webView_.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the web view from following the link itself. The link opens
                // in a push window instead, titled with the issue title on screen.
                StoryManager.getInstance().openPushWindow(titleView_.getText().toString(), url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar_.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar_.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                String offlineUrl = getString(R.string.offline_page_url);
                // Not reloading when the offline page itself is the one that failed keeps an error
                // on that page from loading it again in a loop.
                if (!offlineUrl.equals(failingUrl)) {
                    view.loadUrl(offlineUrl);
                }
                progressBar_.setVisibility(View.GONE);
            }
        });

        view.findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetENewsLetter result = model_.getResult();
                // Before any answer has arrived, or when the answer has no sign-up url, the tap
                // does nothing.
                if (result != null && !TextUtils.isEmpty(result.getSignupUrl())) {
                    AnalyticsManager.ALOG("/enews_letter/signup/", null);
                    load(result.getSignupUrl());
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        StartModel startModel = ModelManager.getInstance().get(ModelKey.START);
        // Assumes the start model already holds its answer; its e-newsletter title becomes the
        // navigation title.
        setNavigationTitle(startModel.getResult().getEnewsLetterTitle());

        // The observer is registered only while the screen is resumed. An answer that arrives
        // while paused is picked up here, through getResult, on the next resume.
        model_.addObserver(observer_);
        // Once the model holds an issue, resuming shows it without asking the api again.
        if (model_.getResult() != null) {
            show(model_.getResult());
        } else {
            // The bar is hidden again by onPageFinished, by onReceivedError, or by the observer's
            // error path.
            progressBar_.setVisibility(View.VISIBLE);
            try {
                // An exception while building the request is only printed; no error message
                // reaches the observer.
                model_.startRequest();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, the mirror of onResume, so no update reaches the
        // views of a paused screen.
        model_.deleteObserver(observer_);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Released and nulled here; onCustomCreateView builds a new web view when the screen's
        // view is created again.
        UserInterfaceUtils.releaseWebView(webView_);
        webView_ = null;
        super.onDestroyView();
    }

    /** Shows the issue; its page is loaded once, so a sign-up page opened stays. */
    private void show(GetENewsLetter result) {
        titleView_.setText(result.getTitle());
        dateView_.setText(result.getDate());
        // Example: the user taps sign-up, so loadedUrl_ holds the sign-up url, then pauses and
        // resumes. show then refreshes the title and date but skips load, so the sign-up page
        // stays on screen.
        if (loadedUrl_ == null && !TextUtils.isEmpty(result.getUrl())) {
            load(result.getUrl());
        }
    }

    private void load(String url) {
        // Recorded before loading, because show checks this field on every later call.
        loadedUrl_ = url;
        webView_.loadUrl(url);
    }

    private final Observer observer_ = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // The model notifies a Message. Its what field is the message id, and its obj carries
            // the issue or the failure status.
            Message msg = (Message) data;
            if (msg.what == R.id.msg_item) {
                show(model_.getResult());
            } else if (msg.what == R.id.msg_error) {
                progressBar_.setVisibility(View.GONE);
                // On a failed request, the offline page replaces whatever was shown; loadedUrl_ is
                // left as it was.
                webView_.loadUrl(getString(R.string.offline_page_url));
            }
        }
    };
}
