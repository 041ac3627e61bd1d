/*
 * Shows a web page of barcode instructions whose URL comes from the shared start model. On close
 * it records that the tutorial was seen and swaps to the barcode URL. The page is loaded by
 * configureContent, which runs once when the view is built and again from the observer whenever
 * the start model posts msg_item, so a start answer that arrives late still fills the page. The
 * observer, web view and indicator live only between onCustomCreateView and onDestroyView, which
 * detaches and releases them.
 */
package com.dorritor.global.modules.barcode;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorritor.global.R;
import com.dorritor.global.common.UserInterfaceUtils;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ModelStore;
import com.dorritor.global.models.gen.Start;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.views.ActivityIndicatorView;

import java.util.Observable;
import java.util.Observer;

/**
 * Shows the page at the start answer's barcode description URL until the user closes it; closing
 * stores that the tutorial was seen and opens the barcode menu in its place.
 */
public class BarcodeTutorialFragment extends UQFragment {

    /**
     * Created through the factory with an empty argument bundle; everything the screen shows is
     * read from the start model.
     */
    public static BarcodeTutorialFragment newInstance(FragmentFactory fragmentFactory) {
        return fragmentFactory.createFragment(BarcodeTutorialFragment.class, new Bundle());
    }

    private final StartModel startModel_;
    private WebView webView_;
    private ActivityIndicatorView activityIndicatorView_;

    /**
     * Loads the page again when the start answer arrives after the view was built.
     */
    private final Observer observer_ = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // The model notifies with a Message; ids other than msg_item are ignored.
            Message msg = (Message) data;
            if (msg.what == R.id.msg_item) {
                configureContent();
            }
        }
    };

    public BarcodeTutorialFragment() {
        // The model is fetched once here, so the observer added and removed later is always on
        // this same instance.
        startModel_ = ModelStore.get(ModelKey.START);
    }

    @Override
    public View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(BarcodeModule.ResourceConfig.tutorial_fragment, container, false);
        webView_ = (WebView) v.findViewById(R.id.tutorial_webview);
        webView_.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The field is null when a load finishes after onDestroyView has cleared it.
                if (activityIndicatorView_ != null) {
                    activityIndicatorView_.setVisibility(View.GONE);
                }
            }
        });
        activityIndicatorView_ = (ActivityIndicatorView) v.findViewById(R.id.activity_indicator);

        final TextView closeButton = (TextView) v.findViewById(R.id.next_button);
        closeButton.setText(BarcodeModule.ResourceConfig.barcode_tutorial_fragment_button_title_cancel);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The seen flag is committed first, so the same URL now opens the menu.
                UserSettingsModel userSettings = ModelManager.getInstance().getUserPreferences();
                UserSettingsModel.Editor editor = userSettings.edit();
                userSettings.setBarcodeTutorialSeen(true, editor);
                editor.commit();

                StoryManager.getInstance().openSwapWindow("uniqloapp://barcode");
            }
        });

        // Paired with deleteObserver in onDestroyView; Observable ignores a second add of the same
        // observer, so there is never more than one registration.
        startModel_.addObserver(observer_);
        // If the start answer is already present the page loads now; otherwise nothing loads until
        // the observer sees msg_item.
        configureContent();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tutorial reuses the menu's title string.
        setNavigationTitle(getString(R.string.barcode_menu_title));
    }

    @Override
    public void onDestroyView() {
        // The observer is removed before the web view is released, so no later update starts a
        // load on it.
        startModel_.deleteObserver(observer_);
        UserInterfaceUtils.releaseWebView(webView_);
        webView_ = null;
        activityIndicatorView_ = null;
        super.onDestroyView();
    }

    private void configureContent() {
        // Returns early without a view, so a model update cannot load into a released web view.
        if (webView_ == null) {
            return;
        }
        Start result = startModel_.getResult();
        // With no start answer yet, or one without a description URL, the page stays blank until a
        // later msg_item brings one.
        if (result == null || result.getBarcodeDescUrl() == null) {
            return;
        }
        webView_.loadUrl(result.getBarcodeDescUrl());
        // The indicator is shown only when a load starts, and onPageFinished hides it again.
        if (activityIndicatorView_ != null) {
            activityIndicatorView_.setVisibility(View.VISIBLE);
        }
    }
}
