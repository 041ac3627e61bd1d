/*
 * Shows stores on a map view. At creation it draws whatever stores the manager already holds, and
 * each onStart asks the store locator model for a near-store search whose answer comes back to a
 * main-looper handler. The handler stores the result in the manager and redraws, so the manager's
 * list stays the latest near-store answer. Destroying the view drops pending answers and the view
 * reference.
 */
package com.dorritor.global.modules.store_locator;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.R;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.modules.store_locator.store_detail.StoreLocatorStoreDetailFragment;
import com.dorritor.global.story.StoryManager;

import java.util.Arrays;

/**
 * The map screen: the stores near the user on the plain map view, refreshed by a near-store
 * search when shown. A tap on a pin opens the store's detail.
 */
public class StoreLocatorMapFragment extends UQFragment {

    private StoreLocatorMapView mapView_;

    private final Handler handler_ = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message code 1 carries the search result in obj; a null obj is stored and shown as
            // an empty array.
            if (msg.what == 1) {
                StoreMasterItem[] items = (msg.obj != null) ? (StoreMasterItem[]) msg.obj : new StoreMasterItem[0];
                StoreLocatorManager.getInstance().setMasterItems(items);
                showStores(items);
                return true;
            }
            return false;
        }
    });

    public static StoreLocatorMapFragment newInstance() {
        return FragmentFactory.getInstance().createFragment(StoreLocatorMapFragment.class, new Bundle());
    }

    @Override
    protected View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(StoreLocatorModule.ResourceConfig.store_locator_map_fragment, null);
        if (layout.getTag() instanceof String) {
            // The layout's root tag, when it is a String, is the navigation title.
            setNavigationTitle((String) layout.getTag());
        }
        mapView_ = (StoreLocatorMapView) layout.findViewById(R.id.store_locator_view);
        mapView_.setOnStoreSelectedListener(new StoreLocatorMapView.OnStoreSelectedListener() {
            @Override
            public void onStoreSelected(StoreMasterItem item) {
                StoryManager.getInstance().openPushWindow(
                        StoreLocatorStoreDetailFragment.newInstance(FragmentFactory.getInstance(), item));
            }
        });
        // Shows the last known stores right away, so the map is not empty while the new search
        // runs.
        showStores(StoreLocatorManager.getInstance().items_);
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        StoreLocatorModel model = ModelManager.getInstance().get(ModelKey.STORE_LOCATOR);
        // Runs on every start, so returning to the screen refreshes the stores.
        model.searchNearStores(handler_);
    }

    @Override
    public void onDestroyView() {
        // Drops a result still waiting in the queue; one arriving later finds mapView_ null and is
        // only stored, not drawn.
        handler_.removeMessages(1);
        mapView_ = null;
        super.onDestroyView();
    }

    private void showStores(StoreMasterItem[] items) {
        if (mapView_ != null && items != null) {
            mapView_.setStores(Arrays.asList(items), StoreLocatorUtils.getCurrentPosition());
        }
    }
}
