/*
 * Plain holder with no setters; the fields stay null for an instance made with new. The date is
 * kept as text and never parsed here.
 */
package com.dorritor.global.models.gen;

/**
 * Answer data of the getENewsLetter api: the latest issue of the e-newsletter (its title, its date
 * "yyyy-MM-dd" and the page showing it) and the page where one signs up for it.
 */
public class GetENewsLetter {
    private String title_;
    private String date_;
    private String url_;
    private String signup_url_;

    public GetENewsLetter() {
    }

    public String getTitle() {
        return title_;
    }

    public String getDate() {
        return date_;
    }

    public String getUrl() {
        return url_;
    }

    public String getSignupUrl() {
        return signup_url_;
    }
}
