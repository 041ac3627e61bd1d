/*
 * Decodes the whole body to text, then matches the first title element with a lazy,
 * case-insensitive pattern that also spans line breaks.
 */
package com.dorritor.global.modules.barcode.scan.detail;

import android.text.Html;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the text of the first &lt;title&gt; element of a page, with its character references
 * decoded, read in the charset of the page's Content-Type, else UTF-8.
 */
public class HtmlTitleParser implements HtmlParserInterface {

    /**
     * The lazy group stops at the first closing tag, so "<TITLE>A</title><title>B</title>" yields
     * "A"; [^>]* skips any attributes.
     */
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title\\s*>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static final String DEFAULT_CHARSET = "UTF-8";

    @SuppressWarnings("deprecation")
    @Override
    public String parseTitle(final byte[] body, final String encoding) throws Exception {
        final String charset = (encoding != null) ? encoding : DEFAULT_CHARSET;
        // An unknown or malformed charset name makes Charset.forName throw, and the exception goes
        // to the caller.
        final Matcher matcher = TITLE.matcher(new String(body, Charset.forName(charset)));
        if (!matcher.find()) {
            return null;
        }
        // An empty title element gives an empty string, not null.
        return Html.fromHtml(matcher.group(1)).toString().trim();
    }
}
