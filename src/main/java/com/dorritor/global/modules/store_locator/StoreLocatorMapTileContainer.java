/*
 * Builds a list row holding a StoreLocatorMapView at half its width in height, filled either with
 * the stores passed in or, when none were passed, with the first few near stores of
 * StoreLocatorManager read at bind time. Pin taps open the store detail, and taps on the map
 * itself open the map screen unless the row is in DETAIL state.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A row with a map of stores: the near stores of the manager (NEAR, main screen), the result of
 * a search (SEARCH) or one store (DETAIL). A tap on a pin opens that store's detail; a tap
 * elsewhere opens the map screen, except on a detail.
 */
public class StoreLocatorMapTileContainer extends TileContainer {

    public enum MapState {
        SEARCH,
        NEAR,
        DETAIL,
    }

    /** Height of the row as a fraction of its width. */
    private static final float HEIGHT_RATIO = 0.5f;
    /** Stores the main screen's map shows. */
    private static final int NEAR_STORE_COUNT = 5;

    private final ArrayList<StoreMasterItem> items_;
    private final MapState mapState_;

    /**
     * The map of the near stores, as the manager holds them when the row is drawn.
     */
    public StoreLocatorMapTileContainer(Fragment parent) {
        this(parent, null, MapState.NEAR);
    }

    public StoreLocatorMapTileContainer(Fragment parent, ArrayList<StoreMasterItem> items, MapState mapState) {
        super(parent, StoreLocatorModule.ResourceConfig.store_locator_map_tile_container, HEIGHT_RATIO);
        // Null means the near stores of the manager are used; a list given here is shown as is.
        items_ = items;
        mapState_ = mapState;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        int layoutId = StoreLocatorModule.ResourceConfig.store_locator_map_tile_container;
        View row = convertView;
        // A recycled row is reused only if it was inflated by this very container, tagged under
        // the layout id; otherwise a fresh row is inflated, so listeners set by another container
        // do not carry over.
        if (row == null || row.getTag(layoutId) != this) {
            row = inflater.inflate(layoutId, parent, false);
            row.setTag(layoutId, this);
        }
        // Falls back to the screen width when the parent has no width yet, as before its first
        // layout; a 1080-pixel width at ratio 0.5 gives a 540-pixel row.
        int width = (parent != null && parent.getWidth() > 0) ? parent.getWidth()
                : inflater.getContext().getResources().getDisplayMetrics().widthPixels;
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(width * getHeightRatio())));

        StoreLocatorMapView map = (StoreLocatorMapView) row.findViewById(R.id.store_locator_view);
        map.setStores(getStores(), StoreLocatorUtils.getCurrentPosition());
        map.setOnStoreSelectedListener(new StoreLocatorMapView.OnStoreSelectedListener() {
            @Override
            public void onStoreSelected(StoreMasterItem item) {
                StoryManager.getInstance().openPushWindow(
                        StoreLocatorStoreDetailFragment.newInstance(FragmentFactory.getInstance(), item));
            }
        });
        // Only DETAIL rows leave map clicks without a handler here; SEARCH and NEAR behave the
        // same in this class.
        if (mapState_ != MapState.DETAIL) {
            map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StoryManager.getInstance().openPushWindow(StoreLocatorMapFragment.newInstance());
                }
            });
        }
        return row;
    }

    private List<StoreMasterItem> getStores() {
        if (items_ != null) {
            return items_;
        }
        StoreMasterItem[] near = StoreLocatorManager.getInstance().items_;
        if (near == null) {
            return new ArrayList<StoreMasterItem>();
        }
        // Example: with 8 near stores the row shows the first 5, and with 3 it shows all 3; a null
        // manager list gives an empty list.
        return Arrays.asList(near).subList(0, Math.min(NEAR_STORE_COUNT, near.length));
    }
}
