/*
 * Shows a guide page in a WebView whose URL comes from the shared start model's result. The start
 * model is observed from view creation until onDestroyView, and each msg_item message reloads the
 * page through configureContent. configureContent shows the activity indicator when it starts a
 * load, and the WebViewClient hides it again when the page finishes. The close button stores that
 * the guide was seen and then opens the AR camera through a swap window.
 */
package com.dorritor.global.modules.chirashi_scan;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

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

public class ArCameraGuideFragment extends UQFragment {

	public static ArCameraGuideFragment newInstance(FragmentFactory fragmentFactory)
	{
		return fragmentFactory.createFragment(ArCameraGuideFragment.class, new Bundle());
	}

	private StartModel startModel_;
	private WebView webView_;
	private ActivityIndicatorView activityIndicatorView_;

	private WebViewClient client_;
	
	/**
	 * Only msg_item messages trigger a reload; the notification data must be a Message, because
	 * the cast is unchecked.
	 */
	private Observer observer_ = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			Message msg = (Message)data;
			if (msg.what == R.id.msg_item) {
				configureContent();
			}
		}
	};
	
	
	public ArCameraGuideFragment()
	{
		// The model is taken from the shared store at construction, so it is available before any
		// view exists.
		startModel_ = ModelStore.get(ModelKey.START);
		client_ = new webViewClient();
	}


	@Override
	public View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(ArCameraModule.ResourceConfig.ar_tutorial_fragment, null);
		webView_ = (WebView)v.findViewById(R.id.tutorial_webview);
		webView_.setWebViewClient(client_);
		// This registration is undone in onDestroyView; the observer is not active before the view
		// is created or after it is destroyed.
		startModel_.addObserver(observer_);
		configureContent();
	
		activityIndicatorView_ = (ActivityIndicatorView)v.findViewById(R.id.activity_indicator);
		
		final TextView closeButton = (TextView)v.findViewById(R.id.next_button);
		closeButton.setText(R.string.ar_camera_guide_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// The seen flag is committed before the camera window opens, so the flag is kept
				// even if navigation replaces this fragment at once.
				UserSettingsModel userSettings = ModelManager.getInstance().getUserPreferences();
				UserSettingsModel.Editor editor = userSettings.edit();
				userSettings.setArCameraGuideSeen(true, editor);
				editor.commit();
				
				StoryManager.getInstance().openSwapWindow("uniqloapp://arcamera");
			}
		});
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getParentNavigationFragment().setNavigationTitle(getString(R.string.ar_camera_window_title_guide));
	}
	
	@Override
	public void onDestroyView()
	{
		startModel_.deleteObserver(observer_);
		// The fields are nulled after release, so a late onPageFinished finds no indicator and a
		// later configureContent call returns early.
		UserInterfaceUtils.releaseWebView(webView_);
		webView_ = null;
		activityIndicatorView_ = null;
		super.onDestroyView();
	}
	
	private void configureContent()
	{
		// This returns quietly when there is no view yet or the start result has not arrived; the
		// observer calls it again on the next msg_item.
		if(webView_ == null)
		{
			return;
		}
		Start result = startModel_.getResult();
		if (result == null) {
			return;
		}
		
		String url = result.getChirashiScanDescUrl();
		webView_.loadUrl(url);
		
		if(activityIndicatorView_ != null)
		{
			activityIndicatorView_.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Its only job is to hide the indicator once a page load completes.
	 */
	private class webViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(activityIndicatorView_ != null)
			{
				activityIndicatorView_.setVisibility(View.GONE);
			}
		}
	}
}
