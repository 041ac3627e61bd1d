/*
 * Supplies one list row whose height is proportional to the list width; tapping the row opens a
 * fixed in-app URL.
 */
package com.dorritor.global.modules.store_locator.search_list;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.dorritor.global.modules.store_locator.StoreLocatorModule;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.TileContainer;

/**
 * The "search stores" row of the main screen's store page: a tap opens the store locator with its
 * search panel open.
 */
public class StoreLocatorSearchNavigationTileContainer extends TileContainer {

    private static final String STORE_LOCATOR_URL = "uniqloapp://storelocator?search_box_hide=0";
    /**
     * Row height per pixel of width: 640 px wide gives 100 px, and 1080 px gives round(168.75) =
     * 169 px.
     */
    private static final float HEIGHT_RATIO = 100.0f / 640.0f;

    public StoreLocatorSearchNavigationTileContainer(Fragment parent) {
        super(parent, StoreLocatorModule.ResourceConfig.store_locator_search_button, HEIGHT_RATIO);
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        int layoutId = StoreLocatorModule.ResourceConfig.store_locator_search_button;
        View row = convertView;
        // The tag keyed by the layout id marks rows made by this container; a recycled row from
        // another container is replaced.
        if (row == null || row.getTag(layoutId) != this) {
            row = inflater.inflate(layoutId, parent, false);
            row.setTag(layoutId, this);
        }
        // Before the list is measured its width is 0, so the screen width is used instead.
        int width = (parent != null && parent.getWidth() > 0) ? parent.getWidth()
                : inflater.getContext().getResources().getDisplayMetrics().widthPixels;
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(width * getHeightRatio())));
        // Set on every call, on fresh and recycled rows alike.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoryManager.getInstance().openPushWindow(null, STORE_LOCATOR_URL);
            }
        });
        return row;
    }
}
