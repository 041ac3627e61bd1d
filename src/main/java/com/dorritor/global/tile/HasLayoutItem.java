/*
 * Lets a creator hand layout data to a tile; LayoutTileBase stores both values for its subclasses.
 */
package com.dorritor.global.tile;

import com.dorritor.global.models.gen.LayoutItem;

/**
 * A tile that is placed from the layout API's data: it gets its layout item and the layout's base
 * width (the width the item's sizes are given in).
 */
public interface HasLayoutItem {

    public void setLayoutItem(LayoutItem layoutItem);

    public void setBaseWidth(int baseWidth);
}
