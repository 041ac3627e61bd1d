/*
 * Read-only holder of one news entry; all five strings stay null when unset, and the date is kept
 * as text, so parsing or ordering it is left to the reader.
 */
package com.dorritor.global.models.gen;

/**
 * One news entry of the getNews answer. img_url is relative to the start answer's img_base_url;
 * date is "yyyy-MM-dd".
 */
public class NewsItem {
    private String news_id_;
    private String title_;
    private String date_;
    private String img_url_;
    private String url_;

    public NewsItem() {
    }

    public String getNewsId() {
        return news_id_;
    }

    public String getTitle() {
        return title_;
    }

    public String getDate() {
        return date_;
    }

    public String getImgUrl() {
        return img_url_;
    }

    public String getUrl() {
        return url_;
    }
}
