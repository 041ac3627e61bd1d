/*
 * Holder of one link's three strings with only getters; the four-argument constructor stores
 * title, menu name and link schema in that order and drops icon_url, and the bare constructor
 * leaves all three null.
 */
package com.dorritor.global.models.gen;

/**
 * A link: the page (link_schema, a url or app link), the title of the web view that shows it, the
 * name of the menu entry that opens it.
 */
public class LinkData {
    private String web_view_title_;
    private String submenu_name_;
    private String link_schema_;

    public LinkData() {
    }

    /** The icon is not shown by this app. */
    public LinkData(String web_view_title, String submenu_name, String link_schema, String icon_url) {
        web_view_title_ = web_view_title;
        submenu_name_ = submenu_name;
        link_schema_ = link_schema;
    }

    public String getWebViewTitle() {
        return web_view_title_;
    }

    public String getSubmenuName() {
        return submenu_name_;
    }

    public String getLinkSchema() {
        return link_schema_;
    }
}
