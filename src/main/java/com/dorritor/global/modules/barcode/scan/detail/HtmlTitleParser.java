package com.dorritor.global.modules.barcode.scan.detail;

import android.text.Html;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the text of the first &lt;title&gt; element of a page, with its character references
 * decoded. Without a charset from the header, the charset comes from a byte order mark or the
 * page's &lt;meta&gt; charset declaration, else UTF-8.
 */
public class HtmlTitleParser implements HtmlParserInterface {

    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title\\s*>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static final Pattern META_CHARSET = Pattern.compile("<meta[^>]*charset\\s*=\\s*[\"']?\\s*([-\\w.:]+)",
            Pattern.CASE_INSENSITIVE);

    private static final String DEFAULT_CHARSET = "UTF-8";

    @SuppressWarnings("deprecation")
    @Override
    public String parseTitle(final byte[] body, final String encoding) throws Exception {
        final String charset = (encoding != null) ? encoding : detectCharset(body);
        final Matcher matcher = TITLE.matcher(new String(body, Charset.forName(charset)));
        if (!matcher.find()) {
            return null;
        }
        return Html.fromHtml(matcher.group(1)).toString().trim();
    }

    private String detectCharset(final byte[] body) {
        if (body.length >= 3 && (body[0] & 0xff) == 0xef && (body[1] & 0xff) == 0xbb && (body[2] & 0xff) == 0xbf) {
            return DEFAULT_CHARSET;
        }
        if (body.length >= 2 && (body[0] & 0xff) == 0xfe && (body[1] & 0xff) == 0xff) {
            return "UTF-16BE";
        }
        if (body.length >= 2 && (body[0] & 0xff) == 0xff && (body[1] & 0xff) == 0xfe) {
            return "UTF-16LE";
        }
        // The declaration is ASCII in every charset a page can declare it in.
        final Matcher matcher = META_CHARSET.matcher(new String(body, Charset.forName("ISO-8859-1")));
        if (matcher.find()) {
            return matcher.group(1);
        }
        return DEFAULT_CHARSET;
    }
}
