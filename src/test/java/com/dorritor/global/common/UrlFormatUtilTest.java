/*
 * Checks the URL helpers against Android's Uri parsing under Robolectric. It covers replacing or
 * adding query parameters, matching an http(s) host against a line-separated list of domains, and
 * removing every occurrence of a query key while keeping the fragment. Each test passes literal
 * URLs and asserts either on the returned string or on the Uri parsed from it.
 */
package com.dorritor.global.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlFormatUtilTest {

    @Test
    public void replaceOrAddParamReplacesKnownKeysAndAddsTheOthers() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("store", "42");
        params.put("lang", "en");
        // The result is parsed back with Uri so the checks do not depend on parameter order:
        // store=1 becomes 42, tab=2 is kept, lang=en is appended, and the fragment #top survives.
        Uri result = Uri.parse(UrlFormatUtil.replaceOrAddParamForUrl("https://shop.example/news?store=1&tab=2#top", params));
        assertEquals("shop.example", result.getHost());
        assertEquals("/news", result.getPath());
        assertEquals("42", result.getQueryParameter("store"));
        assertEquals("2", result.getQueryParameter("tab"));
        assertEquals("en", result.getQueryParameter("lang"));
        assertEquals("top", result.getFragment());
        // the caller's map keeps only the keys that were not in the URL
        assertEquals(1, params.size());
        assertTrue(params.containsKey("lang"));
    }

    @Test
    public void replaceOrAddParamLeavesEmptyInputAndUnparsableUrlsUnchanged() {
        HashMap<String, String> params = new HashMap<String, String>();
        // An empty map returns the URL exactly as given.
        assertEquals("https://a.example/?x=1", UrlFormatUtil.replaceOrAddParamForUrl("https://a.example/?x=1", params));
        params.put("x", "2");
        // Even with x in the map, an empty URL and a URL whose host holds a space come back
        // unchanged instead of with x replaced.
        assertEquals("", UrlFormatUtil.replaceOrAddParamForUrl("", params));
        assertEquals("http://a b/?x=1", UrlFormatUtil.replaceOrAddParamForUrl("http://a b/?x=1", params));
    }

    @Test
    public void domainPatternsMatchHostOrSubdomainOfHttpUrlsOnly() {
        // Entries are trimmed and split on CR and LF, so the surrounding spaces and the blank line
        // do no harm.
        String patterns = " example.com \r\n\nshop.test";
        assertTrue(UrlFormatUtil.isUrlWithDomainPatterns("https://example.com/a", patterns));
        assertTrue(UrlFormatUtil.isUrlWithDomainPatterns("http://m.shop.test", patterns));
        // A match must be the host itself or a dot-separated subdomain of it, so badexample.com
        // does not match example.com.
        assertFalse(UrlFormatUtil.isUrlWithDomainPatterns("https://badexample.com/", patterns));
        // Only http and https count, and an empty pattern list or a null URL yields false.
        assertFalse(UrlFormatUtil.isUrlWithDomainPatterns("ftp://example.com/", patterns));
        assertFalse(UrlFormatUtil.isUrlWithDomainPatterns("https://example.com/", ""));
        assertFalse(UrlFormatUtil.isUrlWithDomainPatterns(null, patterns));
    }

    @Test
    public void stripKeysRemovesEveryOccurrenceAndKeepsTheFragment() {
        // Both k=2 and the bare k are dropped along with their ampersands, and the fragment #f
        // stays.
        assertEquals("a?x=1#f", UrlFormatUtil.stripKeysInQueryStringOfUrl("a?x=1&k=2&k#f", "k"));
        // Keys are matched whole, so kk=1 survives while k=3 goes.
        assertEquals("a?kk=1", UrlFormatUtil.stripKeysInQueryStringOfUrl("a?kk=1&k=3", "k"));
        // Only the part between ? and # is treated as the query, so k=1 after the fragment is kept
        // and the emptied ? disappears.
        assertEquals("a#f?k=1", UrlFormatUtil.stripKeysInQueryStringOfUrl("a?k=1#f?k=1", "k"));
        // A URL with no query comes back unchanged.
        assertEquals("plain", UrlFormatUtil.stripKeysInQueryStringOfUrl("plain", "k"));
    }
}
