/*
 * Read-only holder of one icon; GetIconInfoModel loads its image url, appending a relative one to
 * the image base url, and uses icon_id as the id of the image notification.
 */
package com.dorritor.global.models.gen;

/**
 * One icon of the getIconInfo api: its image and the page it links to.
 */
public class IconInfo {
    private int icon_id_;
    private String image_url_;
    private String link_url_;
    private String title_;

    public IconInfo() {
    }

    public int getIconId() {
        return icon_id_;
    }

    public String getImageUrl() {
        return image_url_;
    }

    public String getLinkUrl() {
        return link_url_;
    }

    public String getTitle() {
        return title_;
    }
}
