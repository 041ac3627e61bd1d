/*
 * Adds storage for the layout item and the base width on top of TileBase. They stay null and 0
 * until the setters run, so they cannot be read in a subclass constructor.
 */
package com.dorritor.global.tile;

import android.support.v4.app.Fragment;

import com.dorritor.global.models.gen.LayoutItem;

/**
 * A tile built from a layout API item. The item is also what the tile hands to a TransitionContext
 * when it opens a screen.
 */
public abstract class LayoutTileBase extends TileBase implements HasLayoutItem {

    private LayoutItem layoutItem_;
    private int baseWidth_;

    public LayoutTileBase(Fragment parent, int typeId) {
        super(parent, typeId);
    }

    @Override
    public void setLayoutItem(LayoutItem layoutItem) {
        layoutItem_ = layoutItem;
    }

    public LayoutItem getLayoutItem() {
        return layoutItem_;
    }

    @Override
    public void setBaseWidth(int baseWidth) {
        baseWidth_ = baseWidth;
    }

    public int getBaseWidth() {
        return baseWidth_;
    }
}
