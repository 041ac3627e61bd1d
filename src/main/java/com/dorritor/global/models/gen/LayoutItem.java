/*
 * Read-only holder of one layout item; a gadget_id of 9, for example, matches
 * GadgetId.STORE_LOCATOR, whose tile id is "gadget-9", and unset fields stay 0 and null.
 */
package com.dorritor.global.models.gen;

/**
 * One item (gadget) of a layout row. gadget_id is a GetLayoutInfoModel.GadgetId api id.
 */
public class LayoutItem {
    private int gadget_id_;
    private int contents_type_;
    private String link_url_;
    private String image_url_;
    private String title_;

    public LayoutItem() {
    }

    public int getGadgetId() {
        return gadget_id_;
    }

    public int getContentsType() {
        return contents_type_;
    }

    public String getLinkUrl() {
        return link_url_;
    }

    public String getImageUrl() {
        return image_url_;
    }

    public String getTitle() {
        return title_;
    }
}
