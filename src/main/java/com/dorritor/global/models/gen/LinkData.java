package com.dorritor.global.models.gen;

/**
 * A link: the page (link_schema, a url or app link), the title of the web view that shows it, the
 * name of the menu entry that opens it and its icon.
 */
public class LinkData {
    private String web_view_title_;
    private String submenu_name_;
    private String link_schema_;
    private String icon_url_;

    public LinkData() {
    }

    public LinkData(String web_view_title, String submenu_name, String link_schema, String icon_url) {
        web_view_title_ = web_view_title;
        submenu_name_ = submenu_name;
        link_schema_ = link_schema;
        icon_url_ = icon_url;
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

    public String getIconUrl() {
        return icon_url_;
    }
}
