package com.dorritor.global.modules.generic_webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.common.UrlFormatUtil;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ModelStore;
import com.dorritor.global.modules.Module;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.modules.store_locator.my_store.MyStoreRegistrationCampaignModel;
import com.dorritor.global.story.StoryManager;

/**
 * The Class GenericWebviewModule.
 */
public class GenericWebviewModule implements Module {
    /**
     * Query key whose value "1" forces the external browser; it is stripped from the target before
     * the page is opened, in both the browser and the fragment branch.
     */
    private static final String BROWSER_FLG_KEY = "browser_flg";

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onLoadModule(ModuleManager mm) {
        ModelManager.getInstance().register(ModelKey.EC_INFO, new EcInfoModel());

        // The returned fragment is null when the link is not one of the two accepted forms, has no
        // url parameter, is claimed by the campaign, or was sent to the external browser.
        StoryManager.getInstance().getUrlLookupHandlers().add(new StoryManager.UrlLookupHandler() {
            @Override
            public UQFragment queryUrl(StoryManager sm, String title, String url) {
                UQFragment fragment = null;
                FragmentFactory ff = FragmentFactory.getInstance();

                // Scheme links carry the target encoded in "url", with optional "title" and
                // "disable_toolbar"; every other scheme falls through both branches and returns
                // null.
                if (url.startsWith("uniqloapp://web?")) {

                    // Below API 16, getQueryParameter leaves '+' as '+'; replacing it first gives
                    // the same space-decoded values as newer levels.
                    if (Build.VERSION.SDK_INT < 16) {
                        // Replace '+' with ' ' on API levels below 16.
                        url = url.replace("+", " ");
                    }

                    Uri uri = Uri.parse(url);
                    final String paramUrl = uri.getQueryParameter("url");
                    if (paramUrl == null) {
                        // A link without a url opens nothing.
                        return fragment;
                    }
                    String paramTitle = uri.getQueryParameter("title");
                    String paramDisableToolbar = uri.getQueryParameter("disable_toolbar");
                    // The browser check runs on the decoded inner url, so browser_flg only counts
                    // inside that url's own query and not as a parameter of the outer link.
                    final boolean shouldLaunchBrowser = shouldLaunchBrowser(paramUrl);
                    final String newTargetUrl = UrlFormatUtil.stripKeysInQueryStringOfUrl(paramUrl, BROWSER_FLG_KEY);
                    if (shouldLaunchBrowser) {
                        GlobalConfig.openBrowser(newTargetUrl);
                    } else {
                        // The toolbar is disabled only when disable_toolbar is exactly "1"; an
                        // absent or any other value keeps it.
                        fragment = WebFragment.newInstance(ff, paramTitle, newTargetUrl, "1".equals(paramDisableToolbar));
                    }
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    Uri uri = Uri.parse(url);
                    // When the campaign model says it applies to this title and url, null is
                    // returned and the link opens neither a page nor a browser here.
                    if (GlobalConfig.isMyStoreRegistrationCampaignEnable()) {
                        MyStoreRegistrationCampaignModel model = (MyStoreRegistrationCampaignModel) ModelStore
                                .get(ModelKey.MY_STORE_REGISTRATION_CAMPAIGN);
                        if (model.isCampaignApplicable(title, url)) {
                            return fragment;
                        }
                    }
                    final boolean shouldLaunchBrowser = shouldLaunchBrowser(url);
                    final String newTargetUrl = UrlFormatUtil.stripKeysInQueryStringOfUrl(url, BROWSER_FLG_KEY);
                    if (shouldLaunchBrowser) {
                        GlobalConfig.openBrowser(newTargetUrl);
                    } else {
                        // disable_toolbar is read from the unstripped url, and it is not removed
                        // from the target, so the page still receives it.
                        final String paramDisableToolbar = uri.getQueryParameter("disable_toolbar");
                        fragment = WebFragment.newInstance(ff, title, newTargetUrl, "1".equals(paramDisableToolbar));
                    }
                }

                return fragment;
            }
        });
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        // do nothing.
        return false;
    }

    @Override
    public boolean onPushNotificationReceived(Bundle extras) {
        return false;
    }

    /**
     * Checks whether the url should be opened in an external browser.
     * 
     * @param url the url
     * @return true, if the browser flag is "1" or the config requests the browser
     */
    private boolean shouldLaunchBrowser(String url) {
        Uri uri = Uri.parse(url);

        final String paramBrowserFlg = uri.getQueryParameter(BROWSER_FLG_KEY);

        // A flag of "1" wins at once; otherwise the full url, with any other value of browser_flg
        // still in it, goes to GlobalConfig.checkLaunchBrowser.
        if (TextUtils.equals("1", paramBrowserFlg)) {
            return true;
        }

        return GlobalConfig.checkLaunchBrowser(url);
    }

    /**
     * Public static resource ids that start at 0; they must be assigned before any layout, view or
     * string is looked up through them.
     */
    public static class ResourceConfig {
        /** The layout id for generic webview fragment. */
        public static int generic_wabview_fragment;
        /** The id for webview. */
        public static int generic_webview_ui_view;
        /** The generic webview ec member linked. */
        public static int generic_webview_ec_member_linked;
        /** The generic webview ec member cookie path. */
        public static int generic_webview_ec_member_cookie_path;
        /** The generic webview ec member alert dialog message. */
        public static int generic_webview_ec_member_alert_dialog_message;
        /** The generic webview ec member alert dialog cancel button. */
        public static int generic_webview_ec_member_alert_dialog_cancel_button;
        /** The generic webview ec member alert dialog ok button. */
        public static int generic_webview_ec_member_alert_dialog_ok_button;
    }
}
