/*
 * Read-only holder of a layout answer with no setters, so a layout made by the bare constructor
 * has width 0, a null hash and no pages; GetLayoutInfoModel reads its pages and compares its hash.
 */
package com.dorritor.global.models.gen;

/**
 * Answer data of the getLayoutInfo api: the home screen layout, its rows in base_width px, and the hash of the layout.
 */
public class GetLayoutInfo {
    private int base_width_;
    private String layout_hash_;
    private LayoutPage[] pages_;

    public GetLayoutInfo() {
    }

    public int getBaseWidth() {
        return base_width_;
    }

    public String getLayoutHash() {
        return layout_hash_;
    }

    public LayoutPage[] getPages() {
        return pages_;
    }
}
