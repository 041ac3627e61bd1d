/*
 * Shows one store as two tiles in a list, a map tile and the detail tile, through an adapter over
 * tiles_. The store travels in the arguments under ARG_STORE, so the fragment is created with
 * newInstance and getStore reads the store back. Between onResume and onPause, the fragment
 * observes the my-store model and redraws the tiles on item, insert or delete messages. Each
 * redraw makes the detail tile re-evaluate its add and remove buttons.
 */
package com.dorritor.global.modules.store_locator.store_detail;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorritor.global.R;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.modules.store_locator.StoreLocatorMapTileContainer;
import com.dorritor.global.modules.store_locator.StoreLocatorModule;
import com.dorritor.global.modules.store_locator.my_store.MyStoreModel;
import com.dorritor.global.tile.TileContainer;
import com.dorritor.global.views.CustomScrollView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * The detail screen of one store: its map, its detail rows and triple buttons. The my-store
 * button follows the my-store list while the screen is shown.
 */
public class StoreLocatorStoreDetailFragment extends UQFragment {

    private static final String ARG_STORE = "store";

    /**
     * Rebuilt in every onCustomCreateView; it is cleared first so a recreated view does not gather
     * duplicate tiles.
     */
    private final ArrayList<TileContainer> tiles_ = new ArrayList<TileContainer>();
    /**
     * Null outside the view's lifetime; the observer checks it so that a notification arriving
     * then changes nothing.
     */
    private BaseAdapter adapter_;

    private final Observer myStoreObserver_ = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // Notifications from the model are cast to an android Message; its what field selects
            // the events that change my-store membership.
            Message msg = (Message) data;
            if ((msg.what == R.id.msg_item || msg.what == R.id.msg_db_insert || msg.what == R.id.msg_db_delete)
                    && adapter_ != null) {
                adapter_.notifyDataSetChanged();
            }
        }
    };

    public static StoreLocatorStoreDetailFragment newInstance(FragmentFactory factory, StoreMasterItem item) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_STORE, item);
        return factory.createFragment(StoreLocatorStoreDetailFragment.class, args);
    }

    public StoreMasterItem getStore() {
        return (StoreMasterItem) getArguments().getParcelable(ARG_STORE);
    }

    @Override
    protected View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StoreMasterItem item = getStore();
        View layout = inflater.inflate(StoreLocatorModule.ResourceConfig.store_locator_store_detail_fragment, null);
        setNavigationTitle(item.getName());

        tiles_.clear();
        ArrayList<StoreMasterItem> items = new ArrayList<StoreMasterItem>();
        items.add(item);
        // The map tile takes a list, so the single store is wrapped in one.
        tiles_.add(new StoreLocatorMapTileContainer(this, items, StoreLocatorMapTileContainer.MapState.DETAIL));
        tiles_.add(new StoreLocatorDetailTileContainer(this, item));

        adapter_ = new BaseAdapter() {
            @Override
            public int getCount() {
                return tiles_.size();
            }

            @Override
            public Object getItem(int position) {
                return tiles_.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            // Each position has its own view type, so the list hands a tile only a recycled view
            // that the same position produced; with two tiles, this matches getViewTypeCount.
            @Override
            public int getItemViewType(int position) {
                return position;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return tiles_.get(position).getView(getActivity().getLayoutInflater(), convertView, parent);
            }
        };
        CustomScrollView list = (CustomScrollView) layout.findViewById(R.id.main_flow);
        list.setAdapter(adapter_);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        MyStoreModel myStoreModel = ModelManager.getInstance().get(ModelKey.MY_STORE);
        // Registered here and removed in onPause, so the model holds the observer only while the
        // screen is resumed. The refresh right after picks up my-store changes made while the
        // screen was paused.
        myStoreModel.addObserver(myStoreObserver_);
        adapter_.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        MyStoreModel myStoreModel = ModelManager.getInstance().get(ModelKey.MY_STORE);
        myStoreModel.deleteObserver(myStoreObserver_);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        adapter_ = null;
        super.onDestroyView();
    }
}
