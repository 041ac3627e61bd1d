package com.dorritor.global.modules.barcode.scan.detail;

/**
 * Reads the title of a page fetched for a scanned QR code.
 */
public interface HtmlParserInterface {

    /**
     * @param body
     *            the page as received
     * @param encoding
     *            the charset of the Content-Type header, null when it names none
     * @return the text of the page's title, null or empty when it has none
     */
    public String parseTitle(byte[] body, String encoding) throws Exception;
}
