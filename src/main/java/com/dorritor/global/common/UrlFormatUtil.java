package com.dorritor.global.common;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class UrlFormatUtil {
    private static final String TAG = "UrlFormatUtil";

    /**
     * Replaces or adds parameter values through the query string for a given URL
     *
     * @param currentUrl   the current url to look for existing query parameters
     * @param queryParams  a map of the new parameters
     * @return             the formatted url with the new parameters
     */
    public static String replaceOrAddParamForUrl(String currentUrl, HashMap<String, String> queryParams) {
        // An empty URL or an empty map returns currentUrl unchanged.
        if (!TextUtils.isEmpty(currentUrl) && queryParams.size() != 0) {
            Log.d(TAG, "currentUrl: " + currentUrl);
            HashMap<String, String> paramMap = new HashMap<String, String>();

            try {

                // Existing values are kept unless the map names the same key. Matched keys are
                // removed from the caller's map, so afterwards it holds only keys that were not in
                // the URL. A key repeated in the URL ends up as one entry.
                List<NameValuePair> currentParams = URLEncodedUtils.parse(new URI(currentUrl), "utf-8");
                for (NameValuePair p : currentParams) {
                    Log.d(TAG, "[Params] key:" + p.getName() + ", value: " + p.getValue());
                    if (queryParams.containsKey(p.getName())) {
                        Log.d(TAG, "[givenParams] key:" + p.getName() + ", value: " + queryParams.get(p.getName()));
                        paramMap.put(p.getName(), queryParams.get(p.getName()));
                        queryParams.remove(p.getName());
                    } else {
                        paramMap.put(p.getName(), p.getValue());
                    }
                }

            } catch (URISyntaxException e) {
                e.printStackTrace();
                // A URL that java.net.URI cannot parse is returned unchanged.
                return currentUrl;
            }

            Uri currentUri = Uri.parse(currentUrl);
            // The URL is rebuilt from scheme, authority, path and fragment. Parameters come from
            // HashMap iteration, so their order can differ from the input.
            Uri.Builder modifiedUrl = new Uri.Builder()
                    .scheme(currentUri.getScheme())
                    .authority(currentUri.getAuthority())
                    .path(currentUri.getPath())
                    .encodedFragment(currentUri.getEncodedFragment());

            Iterator<Map.Entry<String, String>> iterator = paramMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> ent = iterator.next();
                // Null values are written as empty strings.
                modifiedUrl.appendQueryParameter(ent.getKey(), ent.getValue() == null ? "" : ent.getValue());
            }

            iterator = queryParams.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> ent = iterator.next();

                Log.d(TAG, "[givenParams] key:" + ent.getKey() + ", value: " + ent.getValue());
                if( ent.getKey() != null)
                    modifiedUrl.appendQueryParameter(ent.getKey(), ent.getValue() == null ? "" : ent.getValue());
            }

            Log.d(TAG, "modifiedUrl: " + modifiedUrl.build().toString());
            currentUrl = modifiedUrl.build().toString();
        }


        return currentUrl;
    }

    /**
     * Checks if the host of the given http(s) url equals, or is a subdomain of, one of the
     * domains in the pattern string
     *
     * @param url             the url to be checked
     * @param patternString   newline separated domains to check against
     * @return                true if the url host matches any of the domains
     */
    public static boolean isUrlWithDomainPatterns(String url, String patternString) {
        if (url != null) {
            Uri uri = Uri.parse(url);
            if (uri != null && !TextUtils.isEmpty(patternString)) {
                // Accepts LF or CRLF line ends. Surrounding spaces are trimmed and blank lines
                // skipped.
                String[] patterns = patternString.split("\r?\n");
                for (String pattern : patterns) {
                    pattern = pattern.trim();
                    if (TextUtils.isEmpty(pattern)) {
                        continue;
                    }
                    // Only http and https URLs can match. Any other scheme returns false.
                    if (TextUtils.equals("http", uri.getScheme()) || TextUtils.equals("https", uri.getScheme())) {
                        String host = uri.getHost();
                        // The leading dot makes "example.com" match "shop.example.com" but not
                        // "badexample.com". The comparison is case-sensitive.
                        if (host != null && (host.equals(pattern) || host.endsWith("." + pattern))) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Removes all query parameters in a URL whose name is the key passed in
     * @param urlStr the url string to be operated on
     * @param key the parameter name to be removed
     * @return the url string with all parameters named by the key removed
     */
    public static String stripKeysInQueryStringOfUrl(String urlStr, String key) {
        // A limit of 2 keeps any later '#' or '?' inside the fragment or query. For example,
        // "a?x=1&k=2&k#f" with key "k" gives "a?x=1#f".
        String[] urlStrAndHash = urlStr.split("#", 2);
        String[] urlStrAndQuery = urlStrAndHash[0].split("\\?", 2);
        if (urlStrAndQuery.length >= 2) {
            String[] components = urlStrAndQuery[1].split("&");
            ArrayList<String> newComponents = new ArrayList<String>();

            for (String component : components) {
                // Matches "k=..." and a bare "k", but not "kk=1".
                if (component.startsWith(key + "=") || TextUtils.equals(key, component)) {
                    continue;
                }
                newComponents.add(component);
            }

            urlStrAndQuery[1] = TextUtils.join("&", newComponents);
        }

        // The '?' is dropped when no parameters remain.
        urlStrAndHash[0] = urlStrAndQuery.length == 1 || TextUtils.isEmpty(urlStrAndQuery[1])
                ? urlStrAndQuery[0] : urlStrAndQuery[0] + "?" + urlStrAndQuery[1];

        return TextUtils.join("#", urlStrAndHash);
    }
}
