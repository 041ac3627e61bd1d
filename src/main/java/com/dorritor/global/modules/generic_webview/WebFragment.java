/*
 * Shows a web page inside a navigation fragment and links the page to native toolbar buttons,
 * analytics and two observed models. The URL, title and toolbar flag come from the arguments.
 * onCustomCreateView sets up the Html5WebView (JS bridge, DOM storage, user-agent suffix, storage
 * path, video listener), inflates the toolbar view and starts the first load. WebViewClientEx then
 * handles each page as it starts, finishes or fails: progress bar, button states, the navhide
 * flag, cookie-based member linking, store JavaScript injection and the offline fallback. While
 * the fragment is resumed, a Handler re-posts a one-second check of back/forward availability.
 * contentsView_ and webViewUIView_ exist only between onCustomCreateView and onDestroyView.
 */
package com.dorritor.global.modules.generic_webview;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.analytics.AnalyticsParams;
import com.dorritor.global.common.DebugLogger;
import com.dorritor.global.common.dialog.alert_dialog.UQAlertDialogFragment;
import com.dorritor.global.common.navigation_bar.NavigationBarRootContainer;
import com.dorritor.global.fragments.DisableMultiTouchPreventation;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.TransitionContext;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.fragments.UQNavigationFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ModelStore;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.modules.generic_webview.controllers.WebToolbarController;
import com.dorritor.global.story.StoryManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@DisableMultiTouchPreventation
public class WebFragment extends UQFragment{
    private static final String TAG = "WebFragment";

    /**
     * Wrapper that holds the Html5WebView and the progress bar. It is null after onDestroyView,
     * which is why several callbacks test it before use.
     */
    protected Html5WebViewWithUI contentsView_;

    /**
     * Built by initNavigationView but not attached to its parent container (attachToRoot is
     * false). The timer runnable, the button listeners and configureProgressBarAndToolbarButtons
     * all dereference it.
     */
    protected WebViewUIView webViewUIView_;
    /**
     * Observed only between onResume and onPause, so its API-result alerts appear only while the
     * screen is in front. linkEcMemberId sends its requests.
     */
    private final EcInfoModel model_ = ModelStore.get(ModelKey.EC_INFO);
    private StartModel startModel_ = ModelStore.get(ModelKey.START);
    /**
     * Observed from view creation until onDestroyView. It supplies the JavaScript that writes
     * store ids into the page and says which URLs need it.
     */
    private LocalStorageMystoreModel localStorageModel_ = ModelStore.get(ModelKey.LOCAL_STORAGE_MY_STORE);
    private DebugLogger logger_ = new DebugLogger(this.getClass(), TAG);

    /**
     * Stays empty unless the start model supplies schema text. WebViewClientEx reads it each time
     * a URL is about to load, so a later reassignment still takes effect.
     */
    private List<String> extraSchemata_ = new ArrayList<String>();

    private WebToolbarController webToolbarController_ = new WebToolbarController();
    /**
     * The three resource ids are protected so a subclass can reassign them in initResourceIds,
     * which runs before any inflation or lookup.
     */
    protected int webViewFragmentResourceId_ = GenericWebviewModule.ResourceConfig.generic_wabview_fragment;
    protected int webViewResourceId_ = R.id.webView;
    protected int webViewUiViewResourceId_ = GenericWebviewModule.ResourceConfig.generic_webview_ui_view;
    protected String title_;
    /**
     * Set from the arguments, then by every loadWithUrl call. onReceivedError sets it to the
     * failing URL. reloadWebView reloads whatever it holds.
     */
    protected String loadUrl_;

    /**
     * Path prefix a URL must start with before its cookies are searched for a member id. It is
     * read in onCreate, so it is set before any page can start.
     */
    private String ecMemberCookiePath_;
    private CharSequence ecMemberAlertDialogMessage_;
    private CharSequence ecMemberAlertDialogOkButton_;
    private CharSequence ecMemberAlertDialogCancelButton_;
    private static final String ARG_URL = "url";
    private static final String ARG_TITLE = "title";
    private static final String ARG_TOOLBAR_DISABLE = "toolbar_disable";
    protected boolean toolbarDisable_;

    /**
     * Installed on the WebView in onCustomCreateView, so setWebViewClientEx changes behaviour only
     * if it is called before the view is created.
     */
    private WebViewClientEx webViewClientEx_ = new WebViewClientEx();

    private GetMyStoreObserver getMyStoreObserver_ = new GetMyStoreObserver();

    /**
     * Packs the title, URL and toolbar flag under the keys that initParams reads back. The factory
     * builds the fragment with that bundle.
     */
    public static WebFragment newInstance(FragmentFactory factory, String title, String url, boolean toolbarDisable) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_TITLE, title);
        bundle.putString(ARG_URL, url);
        bundle.putBoolean(ARG_TOOLBAR_DISABLE, toolbarDisable);
        return factory.createFragment(WebFragment.class, bundle);
    }

    @Override
    protected void writeActionLog() {
        super.writeActionLog();

        // Logs a URL action only for transitions whose destination is an in-app web link. The
        // action path wraps the vertical axis; for example, axis "home" gives "/home/url/".
        TransitionContext tc = getTransitionContext();
        if (tc != null) {
            String destUrl = tc.getDestinationUrl();
            if (destUrl != null && destUrl.startsWith("uniqloapp://web?")) {
                String action = "/" + tc.getVerticalAxis() + "/url/";
                AnalyticsParams param = AnalyticsParams.create();
                // The literal "url" is the same key as ARG_URL, so this logs the argument URL, not
                // the destination URL.
                param.add("url", getArguments().getString("url"));
                // Gadget id and contents type are added only when the transition came from a
                // layout item.
                if (tc.getLayoutItem() != null) {
                    param.add("gadget_id", tc.getLayoutItem().getGadgetId());
                    param.add("id", tc.getLayoutItem().getContentsType());
                }
                AnalyticsManager.getInstance().setSimpleAction(action, param);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The resource strings are read once here. The dialog text is kept as CharSequence for
        // AlertDialog.Builder.
        this.ecMemberCookiePath_ = getString(GenericWebviewModule.ResourceConfig.generic_webview_ec_member_cookie_path);
        this.ecMemberAlertDialogMessage_ = getString(GenericWebviewModule.ResourceConfig.generic_webview_ec_member_alert_dialog_message);
        this.ecMemberAlertDialogOkButton_ = getString(GenericWebviewModule.ResourceConfig.generic_webview_ec_member_alert_dialog_ok_button);
        this.ecMemberAlertDialogCancelButton_ = getString(GenericWebviewModule.ResourceConfig.generic_webview_ec_member_alert_dialog_cancel_button);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger_.log("onCustomCreateView");

        // Order matters: subclass resource ids must be in place before inflation, and the
        // arguments must be read before the store check and the first load, both of which use
        // loadUrl_.
        initResourceIds();
        initParams();
        ViewGroup view = (ViewGroup)inflater.inflate(webViewFragmentResourceId_, null);

        // The observer is registered before the asynchronous fetch starts, so its completion
        // cannot be missed. The fetch runs only if this URL needs store ids and none are cached
        // yet.
        localStorageModel_.addObserver(getMyStoreObserver_);
        if(localStorageModel_.shouldWriteMyStoreIdsToLocalStorage(loadUrl_) && localStorageModel_.isMyStoreEmpty()) {
            localStorageModel_.asyncGetMyStore();
        }

        contentsView_ = (Html5WebViewWithUI)view.findViewById(webViewResourceId_);
        Html5WebView webView = contentsView_.getWebView();
        // Only from API 17 on are page scripts limited to the @JavascriptInterface methods.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(this, "activity");
        }
        webView.setVerticalScrollbarOverlay(true);

        webView.setWebViewClient(webViewClientEx_);

        webView.setInitialScale(1);

        webView.getSettings().setDomStorageEnabled(true);

        // JavaScript is always enabled.
        webView.getSettings().setJavaScriptEnabled(true);
        // Appends the configured token to the default agent with one space, e.g. "Mozilla/5.0 …"
        // plus "Extra/1" becomes "Mozilla/5.0 … Extra/1". An empty or null token leaves the agent
        // unchanged.
        String userAgent = startModel_.getResult().getExtraHttpUserAgent();
        if (!TextUtils.isEmpty(userAgent)) {
            String currentUserAgents = webView.getSettings().getUserAgentString();
            logger_.log("Before UA:" + currentUserAgents);
            webView.getSettings().setUserAgentString(currentUserAgents + " " + userAgent);
            logger_.log("After UA:" + webView.getSettings().getUserAgentString());
        }

        //Add Local Storage directory
        Context ctx = inflater.getContext();
        // getExternalFilesDir returns null when external storage is unavailable. In that case the
        // app-private "localstorage" directory is used, which getDir creates.
        File localStorage = ctx.getExternalFilesDir("localstorage");
        if(localStorage != null){
            localStorage.mkdir();
        } else {
            localStorage = ctx.getApplicationContext().getDir("localstorage", Context.MODE_PRIVATE);
        }

        webView.getSettings().setDatabasePath(localStorage.getAbsolutePath());

        webView.setVideoPlayingListener(videoPlayingListener);

        // initNavigationView must run before invokeWebToolbarControllerOnCreateView, because that
        // call hands over webViewUIView_. Page callbacks also need webViewUIView_ once loading
        // starts.
        initNavigationView();
        loadInitContent();
        invokeWebToolbarControllerOnCreateView(webView, contentsView_, getParentNavigationFragment(), webViewUIView_);

        // Registered after the load has started, but the client reads extraSchemata_ only when a
        // URL is overridden, so the list is seen by navigations that follow.
        registerExtraAppSchema();

        return view;
    }

    /**
     * Empty hook; subclasses override it to change the resource ids before inflation.
     */
    protected void initResourceIds() {
    }

    /**
     * Assumes newInstance built the arguments. A missing URL leaves loadUrl_ null, and loadWithUrl
     * then loads nothing.
     */
    protected void initParams() {
        Bundle args = getArguments();
        this.loadUrl_ = args.getString(ARG_URL);
        this.title_ = args.getString(ARG_TITLE);
        this.toolbarDisable_ = args.getBoolean(ARG_TOOLBAR_DISABLE);
    }

    protected void initNavigationView() {
        NavigationBarRootContainer navigationBarRootContainer = getParentNavigationFragment().getContentView();
        webViewUIView_ = (WebViewUIView)getActivity().getLayoutInflater().inflate(webViewUiViewResourceId_, navigationBarRootContainer, false);
        webViewUIView_.setOnClickButtonEventListener(webViewUIViewOnClickButtonEventListener_);
        webViewUIView_.setCheckButtonStateListener(checkButtonStateListener_);
    }

    protected void loadInitContent() {
        loadWithUrl(loadUrl_);
    }

    @Override
    public void onDestroyView() {
        logger_.log ("onDestroyView");
        // Observers and the toolbar controller are detached first. Then the video listener is
        // cleared before the web view is destroyed, so no callback reaches a torn-down view.
        localStorageModel_.deleteObserver(getMyStoreObserver_);
        invokeWebToolbarControllerOnDestroyView();

        webViewUIView_ = null;

        if (contentsView_ != null) {
            Html5WebView webView = contentsView_.getWebView();
            webView.setVideoPlayingListener(null);
            contentsView_.destroy();
            contentsView_ = null;
        }
        super.onDestroyView();
    }

    /**
     * Protected hook, so a subclass can replace or extend the toolbar controller wiring.
     */
    protected void invokeWebToolbarControllerOnCreateView(Html5WebView webView, Html5WebViewWithUI contentsView, UQNavigationFragment parentNavigationFragment, WebViewUIView webViewUIView) {
        webToolbarController_.onCreateView(webView, contentsView, parentNavigationFragment, webViewUIView);
    }

    protected void invokeWebToolbarControllerOnDestroyView() {
        webToolbarController_.onDestroyView();
    }

    private void registerExtraAppSchema() {
        String schemaString = startModel_.getResult().getExtraAppSchema();
        if(!TextUtils.isEmpty(schemaString)) {
            // Splits on LF or CRLF, e.g. "a\r\nb\nc" gives [a, b, c]. Trailing empty strings are
            // dropped, so input made only of line breaks gives length 0 and the list stays
            // unchanged.
            String[] schemaList = schemaString.split("\r?\n");
            logger_.log("registerExtraAppSchema", "schema list: " + Arrays.asList(schemaList));
            if (schemaList.length > 0) {
                extraSchemata_ = Arrays.asList(schemaList);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        logger_.log("onResume");
        // contentsView_ must exist here, so this relies on onCustomCreateView having run.
        setNavigationTitle(title_);

        contentsView_.onResume();

        model_.addObserver(getObserver());
        // Removing pending callbacks before posting keeps a single timer chain, even if onResume
        // runs twice without onPause between.
        handler_.removeCallbacks(runnable_);
        handler_.postDelayed(runnable_, TIME_PERIOD_IN_MSEC);
    }

    @Override
    public void onPause() {
        super.onPause();
        logger_.log("onPause");
        // getObserver returns the same instance that onResume added, so the delete matches the
        // add.
        model_.deleteObserver(getObserver());

        contentsView_.onPause();

        // This is the only place the self-reposting runnable chain stops.
        handler_.removeCallbacks(runnable_);
    }

    @Override
    public void onStop(){
        logger_.log("onStop");
        super.onStop();
        contentsView_.onStop();
    }

    /**
     * Does nothing for a null URL. The toolbar visibility is decided from the new URL before the
     * load starts.
     */
    public void loadWithUrl(String url) {
        if(url != null) {
            if (contentsView_ != null) {
                webToolbarController_.setToolBarHidden(checkHideToolBar(url));
            }
            loadUrl_ = url;
            contentsView_.loadUrl(url);
        }
    }

    /**
     * Hands the string to the web view's loadUrl. Nothing happens for an empty string or after the
     * view has been destroyed.
     */
    public void loadJavaScript(String javaScriptString) {
        if(!TextUtils.isEmpty(javaScriptString)) {
            if (contentsView_ != null) {
                contentsView_.loadUrl(javaScriptString);
            }
        }
    }

    /**
     * true while a page is loading: progress shown and button 4 inactive. false once loading has
     * ended: progress hidden and button 4 active. Back/forward states always follow the web view
     * history.
     */
    private void configureProgressBarAndToolbarButtons(boolean progressBarVisible) {
        if (progressBarVisible) {
            contentsView_.showProgressBar();
        } else {
            contentsView_.hideProgressBar();
        }

        Html5WebView webView = contentsView_.getWebView();
        webViewUIView_.setButton1State(webView.canGoBack() ? WebViewUIView.BTN_STATE.ACTIVE : WebViewUIView.BTN_STATE.INACTIVE);
        webViewUIView_.setButton2State(webView.canGoForward() ? WebViewUIView.BTN_STATE.ACTIVE : WebViewUIView.BTN_STATE.INACTIVE);

        webViewUIView_.setButton4State(progressBarVisible ? WebViewUIView.BTN_STATE.INACTIVE : WebViewUIView.BTN_STATE.ACTIVE);
    }

    /**
     * When the toolbar is disabled by argument, it is always hidden. Otherwise it is hidden only
     * when navhide is exactly "1": "…?navhide=1" gives true, while "navhide=0", no parameter, or
     * an opaque URI whose query lookup throws all give false.
     */
    protected boolean checkHideToolBar(String urlString) {
        if (!toolbarDisable_) {
            try {
                Uri uri = Uri.parse(urlString);
                String navhide = uri.getQueryParameter("navhide");
                if (navhide != null && navhide.equals("1")) {
                    return true;
                }
                return false;
            }catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Asks before opening the URL outside the app. Cancel and a touch outside both just dismiss
     * the dialog. A null URL shows nothing.
     */
    protected void openBrowserAlertDialog(String urlString) {
        if (urlString != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setMessage(this.ecMemberAlertDialogMessage_);
            alertDialogBuilder.setPositiveButton(this.ecMemberAlertDialogOkButton_, new OpenExternalBrowserConfimationDialogOnclickListener(urlString));
            alertDialogBuilder.setNegativeButton(this.ecMemberAlertDialogCancelButton_, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                }
            });

            AlertDialog dialog = alertDialogBuilder.create();
            dialog.setCanceledOnTouchOutside(true);
            StoryManager.getInstance().openDialog(dialog);
        }
    }

    /**
     * Opens the stored URL with ACTION_VIEW. If no app can handle it, the exception is only
     * printed and the user stays on the page.
     */
    protected class OpenExternalBrowserConfimationDialogOnclickListener implements DialogInterface.OnClickListener {

        private String urlString_;

        public OpenExternalBrowserConfimationDialogOnclickListener(String urlString) {
            urlString_ = urlString;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                Uri uri = Uri.parse(urlString_);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The model sends a Message. On msg_item (store data ready) the store JavaScript is injected
     * into the current page.
     */
    protected class GetMyStoreObserver implements Observer {

        @Override
        public void update(Observable observable, Object obj) {
            Message msg = (Message) obj;

            if (msg.what == R.id.msg_item) {
                loadJavaScript(localStorageModel_.getLocalStorageUpdateJS());
            }
        }

    };


    /**
     * Used both for the first delay after onResume and for each repeat of the timer.
     */
    private final long TIME_PERIOD_IN_MSEC = 1000L;

    /*
     * 戻る/進むボタンの有効/無効はタイマーで定期的に判定する
     * */
    private Handler handler_ = new Handler();

    /**
     * Index 0 goes back, 1 goes forward, 2 asks to open the current URL externally, and 3 stops
     * any load and reloads. Other indices are ignored.
     */
    protected class WebViewUIViewOnClickButtonEventListener implements WebViewUIView.OnClickButtonEventListener {

        @Override
        public void onClick(int index) {
            logger_.log("WebViewUIViewOnClickButtonEventListener onClick index=" + Integer.toString(index));

            Html5WebView webView = contentsView_.getWebView();

            switch (index) {
                case 0:
                    if(webView.canGoBack()) {
                        webView.goBack();
                    }
                    break;
                case 1:
                    if(webView.canGoForward()) {
                        webView.goForward();
                    }
                    break;
                case 2:
                    openBrowserAlertDialog(webView.getUrl());
                    break;
                case 3:
                    // stopLoading first cancels any load still in flight before reload starts a
                    // fresh one.
                    webView.stopLoading();
                    webView.reload();
                    break;
                default:
                    break;
            }
        }
    }

    private WebViewUIViewOnClickButtonEventListener webViewUIViewOnClickButtonEventListener_ = new WebViewUIViewOnClickButtonEventListener();


    protected class WebViewClientEx extends WebViewClient {
        public WebViewClientEx() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            logger_.log("WebViewClientEx#shouldOverrideUrlLoading [url]" + url);
            // GlobalConfig decides first, with the extra schemata. If it declines, the default
            // superclass answer lets the WebView load the URL itself.
            return GlobalConfig.shouldOverrideUrlLoading(view, url, extraSchemata_) || super.shouldOverrideUrlLoading(view, url);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            logger_.log("WebViewClientEx#onPageStarted [url]" + url);
            super.onPageStarted(view, url, favicon);

            webToolbarController_.onPageStarted();

            // The order is progress and buttons first, then member linking, which may start a
            // model request.
            configureProgressBarAndToolbarButtons(true);
            linkEcMemberId(url);
        }

        /**
         * Requires a non-empty configured domain. The host must equal it or end with "." plus it:
         * with "example.com", "shop.example.com" matches but "badexample.com" does not. The path
         * must also start with the cookie path.
         */
        protected void linkEcMemberId(String url) {
            StartModel startModel = ModelManager
                    .getInstance().get(ModelKey.START);
            String ecDomain = startModel.getResult().getEcDomain();
            if (ecDomain != null && !"".equals(ecDomain)) {
                Uri uri = Uri.parse(url);
                if (uri.getHost() != null && (uri.getHost().equals(ecDomain) || uri.getHost().endsWith("." + ecDomain)) && uri.getPath() != null && uri.getPath().startsWith(
                        ecMemberCookiePath_)) {
                    String cookie = CookieManager.getInstance().getCookie(url);
                    if (cookie != null) {
                        String ecMemberId = EcInfoModel.getEcMemberId(cookie);
                        logger_.log("WebViewClientEx#onPageStarted [ecMemberId]" + ecMemberId);
                        // The request is sent only when the linking resource flag is true and the
                        // cookie yields a non-empty member id.
                        if (getResources().getBoolean(GenericWebviewModule.ResourceConfig.generic_webview_ec_member_linked) && !(ecMemberId == null || "".equals(ecMemberId))) {
                            model_.asyncRequest(ecMemberId);
                        }
                    }
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            logger_.log("WebViewClientEx#onPageFinished [url]" + url);
            super.onPageFinished(view, url);

            if(url != null && contentsView_ != null) {
                webToolbarController_.setToolBarHidden(checkHideToolBar(url));
            }

            // Injects store JavaScript right away only when no fetch is running. If a fetch is
            // running, GetMyStoreObserver injects it when the fetch completes.
            if(localStorageModel_.shouldWriteMyStoreIdsToLocalStorage(url)) {
                if(!localStorageModel_.isGetMyStoreRequesting()) {
                    loadJavaScript(localStorageModel_.getLocalStorageUpdateJS());
                }
            }

            webToolbarController_.onPageFinished();
            configureProgressBarAndToolbarButtons(false);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            logger_.log("WebViewClientEx#onReceivedError [errorCode]" + errorCode + " [description]" + description + " [failingUrl]" + failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);

            if(failingUrl != null && contentsView_ != null) {
                webToolbarController_.setToolBarHidden(checkHideToolBar(failingUrl));
            }

            // Loads the offline page unless loadUrl_ already equals it. First loadUrl_ takes the
            // failing URL, so a reload triggered from the page retries the failed page rather than
            // the offline page.
            try {
                String url = getString(R.string.offline_page_url);
                if (!url.equals(loadUrl_)) {
                    loadUrl_ = failingUrl;
                    view.loadUrl(url);
                }
            } catch (Exception e) {
                // If the offline URL string cannot be read, a blank document is loaded instead.
                view.loadData("", "", "");
                e.printStackTrace();
            }

            webToolbarController_.onReceivedError();
            configureProgressBarAndToolbarButtons(false);
        }

        @Override
        public void onLoadResource(WebView webview, String url) {
            // Only http requests to this exact video-info prefix are handled. The video_id
            // parameter is handed to the platform video app through a vnd.youtube: intent, and the
            // page load is stopped.
            if (url.startsWith("http://www.youtube.com/get_video_info")) {
                Uri uri = Uri.parse(url);

                Intent youtubeIntent = new Intent(Intent.ACTION_VIEW);
                youtubeIntent.setData(Uri.parse("vnd.youtube:" + uri.getQueryParameter("video_id")));
                startActivity(youtubeIntent);
                webview.stopLoading();
                super.onLoadResource(webview, url);
            }
        }

    }

    /**
     * Re-checks back/forward availability once a second. It re-posts itself even after the view is
     * gone, until onPause removes it.
     */
    private final Runnable runnable_ = new Runnable() {
        @Override
        public void run() {
            if (contentsView_ != null) {
                Log.d(TAG, "ButtonCheckTimerTask: run()");

                Html5WebView webView = contentsView_.getWebView();

                WebViewUIView.BTN_STATE backButtonState;
                if (webView.canGoBack()) {
                    backButtonState = WebViewUIView.BTN_STATE.ACTIVE;
                } else {
                    backButtonState = WebViewUIView.BTN_STATE.INACTIVE;
                }

                webViewUIView_.checkButtonState(WebViewUIView.BtnPosition.BTN1, backButtonState);

                WebViewUIView.BTN_STATE forwardButtonState;
                if (webView.canGoForward()) {
                    forwardButtonState = WebViewUIView.BTN_STATE.ACTIVE;
                } else {
                    forwardButtonState = WebViewUIView.BTN_STATE.INACTIVE;
                }

                webViewUIView_.checkButtonState(WebViewUIView.BtnPosition.BTN2, forwardButtonState);
            }
            handler_.postDelayed(this, TIME_PERIOD_IN_MSEC);
        }
    };

    protected Observer getObserver() {
        return observer_;
    }

    /**
     * msg_api_result carries a String in obj, which is shown as an alert dialog without a title.
     * msg_item is ignored here.
     */
    private final Observer observer_ = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            Message msg = (Message) data;
            if (msg.what == R.id.msg_api_result) {
                String message = (String) msg.obj;
                UQAlertDialogFragment fragment = UQAlertDialogFragment
                        .newInstance(FragmentFactory.getInstance(), null,
                                message);
                StoryManager.getInstance().openDialogFragment(fragment);
            } else if (msg.what == R.id.msg_item) {
            }
        }
    };

    /**
     * Only takes effect if called before onCustomCreateView installs the client.
     */
    public void setWebViewClientEx(WebViewClientEx webViewClientEx){
        webViewClientEx_ = webViewClientEx;
    }

    /**
     * video playing listener
     * - NavigationBar is hidden while player UI is displayed and it turns to be landscape mode.
     */
    protected Html5WebView.Html5WebViewVideoPlayingListener videoPlayingListener = new Html5WebView.Html5WebViewVideoPlayingListener() {
        @Override
        public void showVideoView(View customView) {
            logger_.log("Html5WebViewVideoPlayingListener showVideoView");

            // Full-screen mode is set first, which hides the web view and the navigation bar; then
            // the player view is placed as an overlay.
            this.setFullScreenMode(true);

            // play UI
            getParentNavigationFragment().
                    getContentView().setOverlayView(customView);
        }

        @Override
        public void hideVideoView(View customView) {
            logger_.log("Html5WebViewVideoPlayingListener hideVideoView");

            this.setFullScreenMode(false);

            // back to webview UI
            getParentNavigationFragment().
                    getContentView().setOverlayView(null);
        }

        // Entering full screen swaps the window flags, locks landscape, hides the web view and
        // animates the navigation bar away. Leaving reverses each step and always locks portrait,
        // whatever the orientation was before.
        private void setFullScreenMode(boolean fullScreenMode) {
            if (fullScreenMode) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                contentsView_.setVisibility(View.GONE);
                getParentNavigationFragment().setNavigationBarHidden(true, true);
            } else {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                contentsView_.setVisibility(View.VISIBLE);
                getParentNavigationFragment().setNavigationBarHidden(false, true);
            }
        }
    };


    /**
     * The state update is posted to handler_ rather than applied inline, so it runs after the
     * current callback has returned.
     */
    private WebViewUIView.CheckButtonStateListener checkButtonStateListener_ = new WebViewUIView.CheckButtonStateListener() {
        @Override
        public void onChangeState(WebViewUIView.BtnPosition position) {
            Html5WebView webView = contentsView_.getWebView();
            Log.d(TAG, "CheckButtonStateListener#onChangeState: position=" + position);
            Log.d(TAG, "CheckButtonStateListener#onChangeState: url=" + webView.getUrl());
            switch (position) {
                case BTN1:
                    handler_.post(new Runnable(){
                        @Override
                        public void run() {
                            Html5WebView webView = contentsView_.getWebView();
                            webViewUIView_.setButton1State(webView.canGoBack() ? WebViewUIView.BTN_STATE.ACTIVE : WebViewUIView.BTN_STATE.INACTIVE);
                        }
                    });
                    break;
                case BTN2:
                    handler_.post(new Runnable(){
                        @Override
                        public void run() {
                            Html5WebView webView = contentsView_.getWebView();
                            webViewUIView_.setButton2State(webView.canGoForward() ? WebViewUIView.BTN_STATE.ACTIVE : WebViewUIView.BTN_STATE.INACTIVE);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called from page JavaScript through the "activity" bridge, which does not run on the UI
     * thread, so the reload is posted to handler_. What gets reloaded is loadUrl_ as read when the
     * posted runnable runs.
     */
    @JavascriptInterface
    public void reloadWebView(String url) {
        if (loadUrl_ != null) {
            try {
                handler_.post(new Runnable() {
                    @Override
                    public void run() {
                        logger_.log("Received Reload message from JS. url : " + loadUrl_);
                        loadWithUrl(loadUrl_);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
