/*
 * Shows one of two news web pages in a WebView, with optional tab buttons that switch between
 * them. newInstance packs the news type, store number and tab flag into arguments;
 * onCustomCreateView reads them, wires the WebView clients and tab listeners, and restores any
 * saved WebView state. onResume loads the URL for the selected type from the start model and
 * registers an observer that reloads on later model updates until onPause removes it. Links tapped
 * inside the page are handed to StoryManager instead of loading in place, and load failures switch
 * to an offline page URL read from resources.
 */
package com.dorritor.global.modules.news;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dorritor.global.R;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.analytics.AnalyticsParams;
import com.dorritor.global.common.UQFragmentManager;
import com.dorritor.global.common.UserInterfaceUtils;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.TransitionContext;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.Start;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.views.CustomWebView;
import com.dorritor.global.views.NewsTabButtonsSpacer;
import com.dorritor.global.views.NewsTabButtonsView;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class NewsFragment extends UQFragment {
	public static final String TAG = "NEWS";

	/**
	 * Source of both news URLs and the navigation title, fetched once when the fragment is
	 * constructed and shared by reloadContent and the observer below.
	 */
	private final StartModel startModel_ = ModelManager
			.getInstance().get(ModelKey.START);

	public static final String NEWS_TYPE = "newsType";
	/**
	 * Any value other than these two is turned into type 1 by adjustNewsType before it is used for
	 * loading.
	 */
	public static final int NEWS_TYPE_UNIQLO = 1;
	public static final int NEWS_TYPE_MYSTORE = 2;

	public static final String STORE_NO = "storeNo";
	private String webViewTitle_;
	/**
	 * Last URL requested. onReceivedError compares it with the offline page to stop repeated
	 * retries, and reloadWebView does nothing until it is set by a first load.
	 */
	private String previousUrl_ = null;

	/**
	 * Changed only when reloadContent finds a URL, so a failed switch leaves the previous tab
	 * selected and reloaded on resume.
	 */
	private int selectedNewsType = NEWS_TYPE_UNIQLO;
	/**
	 * Zero means no store, and then no store_no query is appended to the store news URL.
	 */
	private long storeNo_ = 0;
	public static final String TAB_FLAG = "tabFlag";
	private boolean tabFlag_ = false;

	public static NewsFragment newInstance(FragmentFactory fragmentFactory,
			int newsType, long storeNo, boolean tabFlag) {
		// Sized for the three arguments written below.
		final Bundle arguments = new Bundle(3);
		arguments.putInt(NEWS_TYPE, newsType);
		arguments.putLong(STORE_NO, storeNo);
		arguments.putBoolean(TAB_FLAG, tabFlag);

		return fragmentFactory.createFragment(NewsFragment.class, arguments);
	}

	private ProgressBar progressBar;
	private NewsTabButtonsView newsTabButtons;
	private NewsTabButtonsSpacer newsTabSpacer_;
	private CustomWebView webview;
	public Map<String, String> extraHeaders;

	@Override
	protected void writeActionLog() {
		super.writeActionLog();

		// Defaults to -1 so a missing type logs nothing, unlike onCustomCreateView, where getInt
		// defaults to 0 and adjustNewsType maps that to type 1.
		final int newsType = getArguments().getInt(NEWS_TYPE, -1);
		final long storeNo = getArguments().getLong(STORE_NO);
		final TransitionContext tc = getTransitionContext();

		if (newsType == NEWS_TYPE_UNIQLO) {
			AnalyticsManager.ALOG("/uniqlo_news/", null, tc);
			AnalyticsManager.ATSN("news");
		} else if (newsType == NEWS_TYPE_MYSTORE) {
			AnalyticsManager.ALOG("/store_news/",
					AnalyticsParams.create().add("store_no", storeNo), tc);
			AnalyticsManager.ATSN("news");
		}

	}

	@Override
	public View onCustomCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(
				NewsModule.ResourceConfig.view_news,
				container, false);
		final Bundle args = getArguments();
		selectedNewsType = adjustNewsType(args.getInt(NEWS_TYPE));
		storeNo_ = args.getLong(STORE_NO);
		tabFlag_ = args.getBoolean(TAB_FLAG);
		// The layout root's tag is the title passed to StoryManager for every link opened from the
		// page.
		webViewTitle_ = (String) view.getTag();

		// Must run before any of the view fields below are touched, since they are all null until
		// assigned here.
		findIds(view);

		UQFragmentManager.getInstance().setCurrentNavigation(
				getParentNavigationFragment());

		// Stays visible until onPageFinished or onReceivedError hides it.
		progressBar.setVisibility(View.VISIBLE);

		if (tabFlag_) {
			newsTabButtons.setVisibility(View.VISIBLE);
			newsTabSpacer_.setVisibility(View.VISIBLE);
		} else {
			newsTabButtons.setVisibility(View.GONE);
			newsTabSpacer_.setVisibility(View.GONE);
		}

		final WebSettings ws = webview.getSettings();

		webview.setWebChromeClient(new GeoClient());
		webview.setWebViewClient(new WebViewClientEx());

		webview.setVerticalScrollbarOverlay(true);

		enableJavaScriptPlugins(ws);

		ws.setLoadWithOverviewMode(true);
		ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

		// Only from API 17 on are page scripts limited to the @JavascriptInterface methods.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Page scripts see this fragment as "activity", so they can call reloadWebView.
			webview.addJavascriptInterface(this, "activity");
		}

		newsTabButtons
				.setOnclickButtonUniqloNewsEventListener(new NewsTabButtonsView.OnClickButtonEventListener() {

					@Override
					public void onClick() {
						// Unlike writeActionLog, tab clicks log without a TransitionContext.
						AnalyticsManager.ALOG("/uniqlo_news/", null);
						AnalyticsManager.ATSN("news");

						// The tab highlight changes only if reloadContent finds a URL for this
						// type.
						reloadContent(NEWS_TYPE_UNIQLO);
					}
				});

		newsTabButtons
				.setOnclickButtonMyStoreNewsEventListener(new NewsTabButtonsView.OnClickButtonEventListener() {

					@Override
					public void onClick() {
						AnalyticsManager.ALOG("/store_news/", AnalyticsParams
								.create().add("store_no", storeNo_));
						AnalyticsManager.ATSN("news");

						reloadContent(NEWS_TYPE_MYSTORE);
					}
				});

		// 復旧するための対象となるWebViewの各種状態を復旧
		if (savedInstanceState != null) {
			// onResume still calls reloadContent afterwards, so the selected news URL is loaded
			// again on top of the restored state.
			webview.restoreState(savedInstanceState);
			Log.d("News Fragment", "restore");
		}

		return view;
	}

	/**
	 * Passes every geolocation prompt, with its origin and callback, to UserInterfaceUtils so the
	 * user answers it.
	 */
	private final class GeoClient extends WebChromeClient {
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			UserInterfaceUtils.promptGeolocationPermission(getActivity(), origin, callback);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void enableJavaScriptPlugins(WebSettings settings) {
		// JavaScriptプラグインを有効化の設定を行う
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
	}

	@Override
	public void onDestroyView() {
		// The WebView is released before the field is nulled; onSaveInstanceState checks for null
		// because it can run after this.
		UserInterfaceUtils.releaseWebView(webview);
		webview = null;
		super.onDestroyView();
	}

	/**
	 * For example, a missing argument (0) or 3 both become type 1; types 1 and 2 pass through
	 * unchanged.
	 */
	private int adjustNewsType(int newsType) {
		if (newsType != NEWS_TYPE_UNIQLO && newsType != NEWS_TYPE_MYSTORE) {
			return NEWS_TYPE_UNIQLO;
		}
		return newsType;
	}

	// ////////////////////////////////////////////////
	// tab button
	// ////////////////////////////////////////////////
	private void setButtonStateWithType(int newsType) {
		if (newsType == NEWS_TYPE_UNIQLO) {
			newsTabButtons.setTabIndex(NewsTabButtonsView.TAB_INDEX.UNIQLO_NEWS);
		}
		if (newsType == NEWS_TYPE_MYSTORE) {
			newsTabButtons.setTabIndex(NewsTabButtonsView.TAB_INDEX.MYSTORE_NEWS);
		}
	}

	/**
	 * Does nothing while the start model has no result; the observer calls this again once the
	 * model posts an update. The navigation title comes from the same field for both types.
	 */
	private void reloadContent(int newsType) {
		Start startInfo = startModel_.getResult();
		if (startInfo != null) {
			if (startInfo.getUniqloNewsTitle() != null) {
				setNavigationTitle(startInfo.getUniqloNewsTitle());
			}

			String url = null;
			if (newsType == NEWS_TYPE_UNIQLO) {
				url = startInfo.getUniqloNewsUrl();
				// 新着なしに
				final UserSettingsModel pref = ModelManager.getInstance()
						.getUserPreferences();
				final UserSettingsModel.Editor editor = pref.edit();
				// Opening type 1 clears its "new" flag; commit writes the change through the
				// editor.
				pref.setUniqloNewsNew(false, editor);
				editor.commit();
			}
			if (newsType == NEWS_TYPE_MYSTORE) {
				url = startInfo.getMystoreNewsUrl();
				if (url != null && storeNo_ != 0) {
					// For example, a base URL ".../news" with store 123 becomes
					// ".../news?store_no=123".
					url = url + "?store_no=" + storeNo_;
				}
			}

			// With no URL, neither the selected type, the tab state nor the page changes.
			if (url != null) {
				selectedNewsType = newsType;
				setButtonStateWithType(newsType);
				setRequest(url);
			}
		}
	}

	private void setRequest(String url) {
		webview.loadUrl(url);

		// Recorded after the load starts so error handling and reloadWebView see the latest
		// request.
		previousUrl_ = url;
	}

	private final class WebViewClientEx extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			Log.d("News Fragment", "shouldOverrideUrlLoading : " + url);

			// Every non-null URL returns true, so the WebView never navigates itself; StoryManager
			// opens the link in a separate window under this fragment's title.
			boolean result = false;

			if (url != null) {
				StoryManager.getInstance().openPushWindow(webViewTitle_, url);
				result = true;
			}

			return result;
		}

		@Override
		public void onReceivedError(final WebView view, final int errorCode,
				final String description, final String failingUrl) {
			Log.d("News Fragment", "failingUrl : " + failingUrl);
			try {
				// オフラインページ表示
				String offlineUrl = getString(R.string.offline_page_url);
				// Trace: URL A fails, so previousUrl_ becomes A and the offline page loads. If
				// that fails, previousUrl_ becomes the offline URL and it loads once more. A third
				// failure matches here and stops, so the offline page is tried at most twice.
				if (!previousUrl_.equals(offlineUrl)) {
					previousUrl_ = failingUrl;
					view.loadUrl(offlineUrl);
				}
			} catch (Exception e) {
				// Any exception in the lookup or load blanks the page instead of leaving the
				// failed content.
				view.loadData("", "", "");
				e.printStackTrace();
			}

			// Hidden here as well, because a failed load may not be followed by onPageFinished.
			progressBar.setVisibility(View.GONE);

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("News Fragment", "onPageStarted : " + url);

			// Every page start, including the offline page and reloads, shows the spinner again.
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.d("News Fragment", "onPageFinished : " + url);

			progressBar.setVisibility(View.GONE);
		}
	}

	private void findIds(View v) {
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		webview = (CustomWebView) v.findViewById(R.id.sb_webview);
		newsTabButtons = (NewsTabButtonsView) v.findViewById(R.id.news_tabs_view);
		newsTabSpacer_ = (NewsTabButtonsSpacer) v.findViewById(R.id.news_tabs_spacer);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the WebView state into the same bundle that onCustomCreateView restores from.
		super.onSaveInstanceState(outState);

		// このタイミングで対象となるWebViewの各種状態を保存
		if (webview != null)
			webview.saveState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so returning to the fragment reloads the selected news page.
		reloadContent(selectedNewsType);

		// Added after the initial load and removed in onPause, so model updates reach only a
		// resumed fragment.
		startModel_.addObserver(startModelObserver_);
	}

	@Override
	public void onPause() {
		startModel_.deleteObserver(startModelObserver_);

		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private final Observer startModelObserver_ = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			// Expects the model to pass a Message. Only msg_item triggers a reload.
			Message msg = (Message) data;
			if (msg.what == R.id.msg_item) {
				reloadContent(selectedNewsType);
			}
		}
	};

	// //////////////////////////////
	// Modal Page
	@SuppressWarnings("unused")
	private boolean isNotModalPages(String path) {
		boolean result = true;
		if (-1 == path.indexOf("web/forbidden.html")
				&& -1 == path.indexOf("web/notfound.html")
				&& -1 == path.indexOf("web/sorry.html")
				&& -1 == path.indexOf("web/nosupport.html")) {
			boolean isNoModal = false;
			if (-1 != path.indexOf("web/mystore/")) {
				isNoModal = true;
			}
			if (-1 != path.indexOf("tra")) {
				try {
					String[] params = path.split("\\?");
					params = params[1].split("&");

					for (int i = 0; i < params.length; i++) {
						String[] param = params[i].split("=");
						if (param[0].equals("tra")) {
							if (param[1].equals("1"))
								isNoModal = true;
							if (param[1].equals("2"))
								isNoModal = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			result = isNoModal;
		}

		return result;
	}

	@JavascriptInterface
	public void reloadWebView(String extra) {
		if (previousUrl_ != null) {
			try {
				handler_.post(new Runnable() {
					@Override
					public void run() {
						reloadContent(selectedNewsType);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created during construction, so posted work runs on the looper of the thread that created
	 * the fragment.
	 */
	private Handler handler_ = new Handler();
}
