/*
 * Shows MyStoreModel's stores in a ListView with an empty view, copying the model's result into
 * items_ on each reload. The fragment observes the model only between onResume and onPause, and
 * onResume asks for a reload, so changes made while it was hidden still show. A tap opens a popup
 * menu of the my_store_list_popup_menu labels, matched by index: the first opens the store's
 * detail and the second removes the store, after which the model's msg_db_delete reloads the list.
 */
package com.dorritor.global.modules.store_locator.my_store;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dorritor.global.R;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.modules.store_locator.StoreLocatorItemView;
import com.dorritor.global.modules.store_locator.StoreLocatorModule;
import com.dorritor.global.modules.store_locator.store_detail.StoreLocatorStoreDetailFragment;
import com.dorritor.global.story.StoryManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The user's my stores. A tap on a store opens its popup menu (my_store_list_popup_menu: the
 * store's detail, remove it); the empty text shows when there are none.
 */
public class MyStoreListFragment extends UQFragment {

    /**
     * Indexes into my_store_list_popup_menu; the labels must keep this order, because menu item
     * ids are label positions.
     */
    private static final int MENU_DETAIL = 0;
    private static final int MENU_REMOVE = 1;

    private MyStoreModel myStoreModel_;
    /**
     * Replaced, not changed in place, by reloadContent; the adapter reads it on every call, so
     * swapping it and calling notifyDataSetChanged is all a refresh needs.
     */
    private List<StoreMasterItem> items_ = new ArrayList<StoreMasterItem>();
    private BaseAdapter adapter_;

    private final Observer observer_ = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            Message msg = (Message) data;
            // Loads, inserts and deletes all lead to the same full reload.
            if (msg.what == R.id.msg_item || msg.what == R.id.msg_db_insert || msg.what == R.id.msg_db_delete) {
                reloadContent();
            }
        }
    };

    public static MyStoreListFragment newInstance(FragmentFactory factory) {
        return factory.createFragment(MyStoreListFragment.class, new Bundle());
    }

    @Override
    protected View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onResume and onPause use the model, so it is fetched here, before either runs.
        myStoreModel_ = ModelManager.getInstance().get(ModelKey.MY_STORE);
        View layout = inflater.inflate(StoreLocatorModule.ResourceConfig.my_store_list_fragment, null);
        setNavigationTitle(getString(StoreLocatorModule.ResourceConfig.my_store_list_navigation_title));

        ListView list = (ListView) layout.findViewById(android.R.id.list);
        TextView empty = (TextView) layout.findViewById(android.R.id.empty);
        empty.setText(StoreLocatorModule.ResourceConfig.my_store_list_empty);
        // The empty text shows whenever the adapter's count is 0.
        list.setEmptyView(empty);
        adapter_ = new BaseAdapter() {
            @Override
            public int getCount() {
                return items_.size();
            }

            @Override
            public Object getItem(int position) {
                return items_.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Item ids are the global store ids.
                return items_.get(position).getGlobalStoreId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView;
                // All rows come from the same layout, so a recycled row is bound again as it is.
                if (row == null) {
                    row = getActivity().getLayoutInflater().inflate(
                            StoreLocatorModule.ResourceConfig.my_store_list_item, parent, false);
                }
                StoreLocatorItemView itemView = (StoreLocatorItemView) row.findViewById(R.id.store_locator_item_view);
                itemView.setDataSource(items_.get(position));
                itemView.requestLayout();
                return row;
            }
        };
        list.setAdapter(adapter_);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPopupMenu(view, items_.get(position));
            }
        });
        // Shows the model's current result at once, before the reload started in onResume answers.
        reloadContent();
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer is added before asyncLoadCache so that the load's msg_item reaches it.
        myStoreModel_.addObserver(observer_);
        myStoreModel_.asyncLoadCache();
    }

    @Override
    public void onPause() {
        // Removed on pause so that a hidden fragment does not rebuild its list; onResume reloads
        // anyway.
        myStoreModel_.deleteObserver(observer_);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Cleared so that reloadContent skips an adapter whose ListView is gone.
        adapter_ = null;
        super.onDestroyView();
    }

    protected void showPopupMenu(View anchor, final StoreMasterItem item) {
        PopupMenu popup = new PopupMenu(getActivity(), anchor);
        String[] labels = getResources().getStringArray(StoreLocatorModule.ResourceConfig.my_store_list_popup_menu);
        for (int i = 0; i < labels.length; i++) {
            // Each item's id and order are its label's index, which onPopupMenuSelected compares
            // with MENU_DETAIL and MENU_REMOVE.
            popup.getMenu().add(Menu.NONE, i, i, labels[i]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // item is the store captured when the row was tapped, not looked up again by
                // position.
                return onPopupMenuSelected(menuItem.getItemId(), item);
            }
        });
        popup.show();
    }

    protected boolean onPopupMenuSelected(int index, StoreMasterItem item) {
        switch (index) {
        case MENU_DETAIL:
            StoryManager.getInstance().openPushWindow(
                    StoreLocatorStoreDetailFragment.newInstance(FragmentFactory.getInstance(), item));
            return true;
        case MENU_REMOVE:
            // The list is not changed here; it reloads when the model sends msg_db_delete.
            myStoreModel_.asyncDelete(item.getGlobalStoreId());
            return true;
        default:
            // Any label past the second returns false and is left unhandled.
            return false;
        }
    }

    private void reloadContent() {
        // A copy, so the adapter never shares the model's list.
        items_ = new ArrayList<StoreMasterItem>(myStoreModel_.getResult());
        if (adapter_ != null) {
            adapter_.notifyDataSetChanged();
        }
    }
}
