/*
 * Binds one StoreMasterItem to a list row built from store_locator_tile_layout, whose
 * StoreLocatorItemView shows the store and, when tapped, opens StoreLocatorStoreDetailFragment
 * through StoryManager. getView reuses a recycled row only if it came from this layout, then binds
 * the item and the click listener again every time.
 */
package com.dorritor.global.modules.store_locator;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.dorritor.global.R;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.modules.store_locator.store_detail.StoreLocatorStoreDetailFragment;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.TileContainer;

/**
 * A row of one store (StoreLocatorItemView: name, hours, types, distance). The row is as high as
 * the item view measures itself; a tap opens the store's detail.
 */
public class StoreLocatorTileContainer extends TileContainer {

    /** The height of a row without hours notes, as a fraction of its width. */
    private static final float HEIGHT_RATIO = 156.0f / 640.0f;

    private final StoreMasterItem item_;

    public StoreLocatorTileContainer(Fragment parent, StoreMasterItem item) {
        super(parent, StoreLocatorModule.ResourceConfig.store_locator_tile_layout, HEIGHT_RATIO);
        item_ = item;
    }

    public StoreMasterItem getItem() {
        return item_;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        int layoutId = StoreLocatorModule.ResourceConfig.store_locator_tile_layout;
        View row = convertView;
        // The tag keyed by the layout id marks rows inflated here; a recycled row from another
        // tile type lacks it and is inflated anew.
        if (row == null || row.getTag(layoutId) == null) {
            row = inflater.inflate(layoutId, parent, false);
            // WRAP_CONTENT lets the row take the height the item view measures instead of a fixed
            // one.
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The tag is set to this container on every bind, so it names the last container that used
        // the row.
        row.setTag(layoutId, this);
        StoreLocatorItemView itemView = (StoreLocatorItemView) row.findViewById(R.id.store_locator_item_view);
        itemView.setDataSource(item_);
        // A recycled row may have shown a store of a different height, so layout is requested
        // again.
        itemView.requestLayout();
        // The listener is replaced on every bind so that a reused row opens the store it now
        // shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoryManager.getInstance().openPushWindow(
                        StoreLocatorStoreDetailFragment.newInstance(FragmentFactory.getInstance(), item_));
            }
        });
        return row;
    }
}
