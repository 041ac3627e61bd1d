/*
 * Holds the icons array, returned as stored; null when made with new.
 */
package com.dorritor.global.models.gen;

/**
 * Answer data of the getIconInfo api.
 */
public class GetIconInfo {
    private IconInfo[] icons_;

    public GetIconInfo() {
    }

    public IconInfo[] getIcons() {
        return icons_;
    }
}
