/*
 * Central static access to the app's settings. Most methods forward to the LocalConfiguration
 * installed through setCurrentConfiguration, so that call must come before any of them. A few
 * methods read Android resources or package data, either from a passed Context or from the
 * ModelManager's application context. shouldOverrideUrlLoading combines the configuration's checks
 * with StoryManager to send WebView links to other apps or to in-app modal screens. openBrowser
 * hands URLs to StoryManager as a view intent.
 */
package com.dorritor.global;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.Start;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.story.StoryManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.List;

/**
 * Static configuration of the app. Values that differ per country come from the current
 * LocalConfiguration, which the application sets at start-up.
 */
public class GlobalConfig {

    /** Address of the mobile API (System property "api.url.base"). */
    public static String API_URL_BASE = System.getProperty("api.url.base", "http://127.0.0.1:18080/api");

    /** Timeout of every API client, used before any configuration is set. */
    private static final int API_TIMEOUT_IN_SECONDS = 30;

    /** The place used while the device has no location of its own. */
    public static UQLocationHandler defaultLocation;

    /**
     * Null until setCurrentConfiguration runs; none of the forwarding methods checks it, so each
     * throws NullPointerException before then.
     */
    private static LocalConfiguration currentConfiguration_;

    /**
     * Country specific behaviour and values.
     */
    public interface LocalConfiguration {
        String getChirashiApiUrl(Start startModel);

        void openRouteFinder(UserSettingsModel pref, float lat, float lon);

        boolean checkExternalAppUrl(String url);

        boolean shouldOverrideUrlLoading(WebView view, String url);

        String getUrlFromScheme(String schema);

        String APP_SCHEMA_WebSchema(String title, URI uri) throws UnsupportedEncodingException;

        String APP_SCHEMA_WebSchema(String title, String url);

        String getWeatherApiHost();

        String getWeatherApiPort();

        String getUtCameraPakage();

        String getUtCameraClassName();

        int getBarcodeHistoryCount();

        int getARCameraHistoryCount();

        int getPushDeviceLogHoldCount();

        boolean isPushDeviceLogEnable();

        String getExternalAppNavDialogText();

        String getExternalAppNavDialogOk();

        String getExternalAppNavDialogCancel();

        String getDistanceDisplayType();

        String getLocaleCode();

        boolean isStoreNewsAvailable();

        int getStringArrayId();

        boolean checkLaunchBrowser(String url);

        boolean isGoogleAnalyticsEnable();

        boolean isMyStoreRegistrationCampaignEnable();

        boolean isGpsPermissionRequired();
    }

    /**
     * A fixed place (latitude and longitude).
     */
    public interface UQLocationHandler {
        float getLatitude();

        float getLongitude();
    }

    /**
     * Replaces the configuration for all later calls; every method reads the field on each call,
     * so nothing keeps using the old one.
     */
    public static void setCurrentConfiguration(LocalConfiguration configuration) {
        currentConfiguration_ = configuration;
    }

    public static LocalConfiguration getCurrentConfiguration() {
        return currentConfiguration_;
    }

    /**
     * Always 30, in seconds; callers multiply it by 1000 to get milliseconds.
     */
    public static int getApiTimeoutInSeconds() {
        return API_TIMEOUT_IN_SECONDS;
    }

    public static int getStoreLocatorSearchLimit() {
        // Reads the integer resource on every call, so ModelManager must already hold the
        // application context.
        return ModelManager.getInstance().getApplicationContext().getResources().getInteger(R.integer.store_locator_search_limit);
    }

    /**
     * Both overloads only forward; the String one declares no checked exception, while the URI one
     * passes on UnsupportedEncodingException.
     */
    public static String APP_SCHEMA_WebSchema(String title, String url) {
        return currentConfiguration_.APP_SCHEMA_WebSchema(title, url);
    }

    public static String APP_SCHEMA_WebSchema(String title, URI uri) throws UnsupportedEncodingException {
        return currentConfiguration_.APP_SCHEMA_WebSchema(title, uri);
    }

    /** @return the app link of the community page named by the start api. */
    public static String APP_SCHEMA_UQLinkCommunity(Start start) throws UnsupportedEncodingException {
        // URI.create throws IllegalArgumentException for a malformed URL and NullPointerException
        // when the start api gave none; the checked exception comes from the configuration's URI
        // overload.
        return APP_SCHEMA_WebSchema(start.getUniqloSnsListTitle(), URI.create(start.getUniqloSnsListUrl()));
    }

    /** @return the app link of the life tools page named by the start api. */
    public static String APP_SCHEMA_UQLinkLifeTools(Start start) throws UnsupportedEncodingException {
        return APP_SCHEMA_WebSchema(start.getLifeToolsTitle(), URI.create(start.getLifeToolsUrl()));
    }

    public static boolean checkLaunchBrowser(String url) {
        return currentConfiguration_.checkLaunchBrowser(url);
    }

    /** Opens the url in the device's browser. */
    public static void openBrowser(String url) {
        // FLAG_ACTIVITY_NEW_TASK starts the browser in its own task rather than on the caller's
        // back stack.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        StoryManager.getInstance().openExternalApp(intent);
    }

    /**
     * External app links first, then the schemata the start api adds (opened in the app), then the
     * configuration's own schemata.
     *
     * @return true when the url was handled and the WebView must not load it
     */
    public static boolean shouldOverrideUrlLoading(WebView view, String url, List<String> extraSchemata) {
        // A null url is never overridden, so the WebView keeps its default handling.
        if (url == null) {
            return false;
        }
        // When the configuration claims the url as an external app link, the remaining checks are
        // skipped.
        if (currentConfiguration_.checkExternalAppUrl(url)) {
            return true;
        }
        if (extraSchemata != null) {
            // The scheme match is an exact, case-sensitive List.contains; a url without a scheme
            // gives null and falls through to the configuration.
            String scheme = Uri.parse(url).getScheme();
            if (scheme != null && extraSchemata.contains(scheme)) {
                StoryManager sm = StoryManager.getInstance();
                UQFragment fragment = sm.queryUrl(url);
                if (fragment != null) {
                    sm.swapModalWindow(fragment);
                }
                // Returns true even when queryUrl found no fragment, so a matching link is never
                // loaded. Example: with extraSchemata ["abc"], the url "abc:open" never reaches
                // the WebView.
                return true;
            }
        }
        // Every other url is decided by the country configuration.
        return currentConfiguration_.shouldOverrideUrlLoading(view, url);
    }

    public static String getUrlFromScheme(String schema) {
        return currentConfiguration_.getUrlFromScheme(schema);
    }

    public static int getARCameraHistoryCount() {
        return currentConfiguration_.getARCameraHistoryCount();
    }

    public static int getBarcodeHistoryCount() {
        return currentConfiguration_.getBarcodeHistoryCount();
    }

    public static String getLocaleCode() {
        return currentConfiguration_.getLocaleCode();
    }

    public static boolean isGpsPermissionRequired() {
        return currentConfiguration_.isGpsPermissionRequired();
    }

    public static boolean isMyStoreRegistrationCampaignEnable() {
        return currentConfiguration_.isMyStoreRegistrationCampaignEnable();
    }

    public static boolean isStoreNewsAvailable() {
        return currentConfiguration_.isStoreNewsAvailable();
    }

    /** @return the version name of the installed app, as shown to the user. */
    public static String getAppliVersionForUser(Context context) throws PackageManager.NameNotFoundException {
        // Flags 0 asks only for basic package info; versionName is null when the manifest sets
        // none.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static File getDatabaseFileBarcode(Context context) {
        // getDatabasePath only builds the path inside the app's database directory; the file need
        // not exist yet.
        return context.getDatabasePath(context.getString(R.string.db_file_name_barcode));
    }

    public static File getStoreLocatorDatabaseFile(Context context) {
        return context.getDatabasePath(context.getString(R.string.db_file_name_store_locator));
    }

    public static String getStringOK(Context context) {
        return context.getString(R.string.alert_dialog_ok);
    }
}
