/*
 * Builds the detail tile of one store for a tile list: a column of title-and-text rows plus four
 * buttons to add or remove the store as my store, call it, or open a route to it. getView fills
 * the rows once per inflated view, then on every call refreshes the buttons from the my-store
 * model and the phone number. The row builder and the button handler can each be replaced through
 * static fields of StoreLocatorModule; otherwise the defaults here are used. Every button action
 * passes through confirm(), which asks an installed StoreLocatorDialogListener or, if none is
 * installed, acts at once.
 */
package com.dorritor.global.modules.store_locator.store_detail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorritor.global.R;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.modules.store_locator.StoreLocatorModule;
import com.dorritor.global.modules.store_locator.StoreLocatorUtils;
import com.dorritor.global.modules.store_locator.my_store.MyStoreModel;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.TileContainer;

import java.util.Locale;

/**
 * The detail rows of one store (hours, holidays, access, parking, message) and its triple
 * buttons: add or remove as my store, call, route finder.
 */
public class StoreLocatorDetailTileContainer extends TileContainer {

    /**
     * Makes the view of one detail row: a title and its text.
     */
    public static class StoreLocatorDetailItemViewBuilder {
        /**
         * Returns a vertical block with the title above the body; the padding is 8 dp in pixels,
         * doubled at left and right. For example, at density 2.0 it gives 16 px above and below
         * and 32 px at the sides.
         */
        public View build(Context context, String title, String body) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding * 2, padding, padding * 2, padding);
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(0xff7f7f7f);
            row.addView(titleView);
            TextView bodyView = new TextView(context);
            bodyView.setText(body);
            bodyView.setTextColor(0xff000000);
            row.addView(bodyView);
            return row;
        }
    }

    /**
     * What the triple buttons do. The route finder opens a map app at the store; an app may
     * install its own (StoreLocatorModule.tripleButtonOnClickListener).
     */
    public static class ButtonOnclickListener {

        public void onClick(Fragment parent, View button, StoreMasterItem item) {
            // Dispatches on the tapped view's id; a view with any other id does nothing.
            int id = button.getId();
            if (id == R.id.store_locator_btn_add_my_store) {
                addMyStore(parent, item);
            } else if (id == R.id.store_locator_btn_remove_my_store) {
                removeMyStore(parent, item);
            } else if (id == R.id.store_locator_btn_tel) {
                call(parent, item);
            } else if (id == R.id.store_locator_btn_route_finder) {
                routeFinder(parent, item);
            }
        }

        protected void addMyStore(Fragment parent, final StoreMasterItem item) {
            confirm(new Runnable() {
                @Override
                public void run() {
                    // The store id is passed to the model's batch insert as a one-element array
                    // holding its decimal string.
                    myStoreModel().asyncInsertMultiply(new String[] { String.valueOf(item.getGlobalStoreId()) });
                }
            }, parent, item, R.id.store_locator_btn_add_my_store);
        }

        protected void removeMyStore(Fragment parent, final StoreMasterItem item) {
            confirm(new Runnable() {
                @Override
                public void run() {
                    myStoreModel().asyncDelete(item.getGlobalStoreId());
                }
            }, parent, item, R.id.store_locator_btn_remove_my_store);
        }

        protected void call(Fragment parent, final StoreMasterItem item) {
            // With no phone number, neither the dialog nor the dial intent is produced; getView
            // also disables the button in that case.
            if (TextUtils.isEmpty(item.getTel())) {
                return;
            }
            confirm(new Runnable() {
                @Override
                public void run() {
                    // ACTION_DIAL opens the dialer with the number filled in; the user still
                    // places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.getTel()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    StoryManager.getInstance().openExternalApp(intent);
                }
            }, parent, item, R.id.store_locator_btn_tel);
        }

        protected void routeFinder(Fragment parent, final StoreMasterItem item) {
            confirm(new Runnable() {
                @Override
                public void run() {
                    openRouteFinder(item);
                }
            }, parent, item, R.id.store_locator_btn_route_finder);
        }

        protected void openRouteFinder(StoreMasterItem item) {
            // Locale.US keeps the decimal separator a dot in every locale, and the name is
            // URI-encoded to serve as the label in parentheses. For example, 35.5, 139.7 and "A B"
            // give geo:35.500000,139.700000?q=35.500000,139.700000(A%20B).
            String geo = String.format(Locale.US, "geo:%f,%f?q=%f,%f(%s)", item.getLatitude(), item.getLongitude(),
                    item.getLatitude(), item.getLongitude(), Uri.encode(item.getName()));
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geo));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            StoryManager.getInstance().openExternalApp(intent);
        }

        /**
         * The dialog listener is read at each tap, so one installed later still applies. Any
         * button id other than add, remove or tel falls through to the route-finder confirmation.
         */
        private static void confirm(Runnable action, Fragment parent, StoreMasterItem item, int buttonId) {
            StoreLocatorDialogListener dialog = StoreLocatorModule.storeLocatorDialogListener;
            if (dialog == null) {
                action.run();
            } else if (buttonId == R.id.store_locator_btn_add_my_store) {
                dialog.confirmAddMyStore(parent, item, action);
            } else if (buttonId == R.id.store_locator_btn_remove_my_store) {
                dialog.confirmRemoveMyStore(parent, item, action);
            } else if (buttonId == R.id.store_locator_btn_tel) {
                dialog.confirmCall(parent, item, action);
            } else {
                dialog.confirmRouteFinder(parent, item, action);
            }
        }

        protected static MyStoreModel myStoreModel() {
            return ModelManager.getInstance().get(ModelKey.MY_STORE);
        }
    }

    /**
     * Shared by all containers and used whenever StoreLocatorModule has no replacement installed.
     */
    private static final StoreLocatorDetailItemViewBuilder DEFAULT_ITEM_VIEW_BUILDER = new StoreLocatorDetailItemViewBuilder();
    private static final ButtonOnclickListener DEFAULT_BUTTON_LISTENER = new ButtonOnclickListener();

    private final StoreMasterItem item_;

    public StoreLocatorDetailTileContainer(Fragment parent, StoreMasterItem item) {
        super(parent, StoreLocatorModule.ResourceConfig.store_locator_detail_item_layout, 0.0f);
        item_ = item;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        int layoutId = StoreLocatorModule.ResourceConfig.store_locator_detail_item_layout;
        View view = convertView;
        // A tag under the layout id records which container filled a view. A recycled view from
        // another container is inflated again because its rows describe another store, while a
        // view already filled by this container keeps its rows, so fillRows runs only once for
        // each inflated view.
        if (view == null || view.getTag(layoutId) != this) {
            view = inflater.inflate(layoutId, parent, false);
            view.setTag(layoutId, this);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            fillRows(inflater.getContext(), (LinearLayout) view.findViewById(R.id.store_locator_liner_layout));
        }
        // Chosen on every getView call, so a listener installed in StoreLocatorModule later
        // applies to buttons bound after that.
        final ButtonOnclickListener listener = (StoreLocatorModule.tripleButtonOnClickListener != null)
                ? StoreLocatorModule.tripleButtonOnClickListener : DEFAULT_BUTTON_LISTENER;
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One handler serves all four buttons; ButtonOnclickListener tells them apart by
                // view id.
                listener.onClick(getParent(), v, item_);
            }
        };
        MyStoreModel myStoreModel = ButtonOnclickListener.myStoreModel();
        // A missing model counts as not my store, so only the add button shows.
        boolean isMyStore = myStoreModel != null && myStoreModel.isMyStore(item_.getGlobalStoreId());
        View add = view.findViewById(R.id.store_locator_btn_add_my_store);
        View remove = view.findViewById(R.id.store_locator_btn_remove_my_store);
        View tel = view.findViewById(R.id.store_locator_btn_tel);
        View route = view.findViewById(R.id.store_locator_btn_route_finder);
        // Exactly one of add and remove is visible; because this runs on every getView, a refresh
        // of the list flips them after the my-store list changes.
        add.setVisibility(isMyStore ? View.GONE : View.VISIBLE);
        remove.setVisibility(isMyStore ? View.VISIBLE : View.GONE);
        tel.setEnabled(!TextUtils.isEmpty(item_.getTel()));
        add.setOnClickListener(onClick);
        remove.setOnClickListener(onClick);
        tel.setOnClickListener(onClick);
        route.setOnClickListener(onClick);
        return view;
    }

    private void fillRows(Context context, LinearLayout rows) {
        StoreLocatorDetailItemViewBuilder builder = (StoreLocatorModule.storeLocatorDetailItemViewBuilder != null)
                ? StoreLocatorModule.storeLocatorDetailItemViewBuilder : DEFAULT_ITEM_VIEW_BUILDER;
        // The first row uses the store name as its title and the address as its text, and it is
        // added even when either is empty.
        rows.addView(builder.build(context, item_.getName(), item_.getAddress()));

        // Starts from the text StoreLocatorUtils.getServiceTime builds from the format string and
        // the store; open hours, when present, go on a new line below it.
        String serviceTime = StoreLocatorUtils.getServiceTime(context.getString(R.string.store_locator_service_time), item_);
        if (!TextUtils.isEmpty(item_.getOpenHours())) {
            serviceTime = serviceTime + "\n" + item_.getOpenHours();
        }
        addRow(context, rows, builder, R.string.store_locator_detail_title_service_time, serviceTime);
        addRow(context, rows, builder, R.string.store_locator_detail_title_holiday, item_.getHoliday());
        addRow(context, rows, builder, R.string.store_locator_detail_title_train_access, item_.getTrainAccess());
        addRow(context, rows, builder, R.string.store_locator_detail_title_bus_access, item_.getBusAccess());
        addRow(context, rows, builder, R.string.store_locator_detail_title_car_access, item_.getCarAccess());
        // The parking row appears only when the parking field is exactly the string "1"; any other
        // value, including null, leaves it out.
        if ("1".equals(item_.getParking())) {
            addRow(context, rows, builder, R.string.store_locator_detail_title_parking, item_.getParkingNumber());
        }
        // The message row always appears, falling back to the empty-message string when the store
        // has no message.
        String message = TextUtils.isEmpty(item_.getMessage())
                ? context.getString(R.string.store_locator_detail_title_store_message_empty) : item_.getMessage();
        rows.addView(builder.build(context, context.getString(R.string.store_locator_detail_title_store_message), message));
    }

    /**
     * Rows without text are left out.
     */
    private static void addRow(Context context, LinearLayout rows, StoreLocatorDetailItemViewBuilder builder,
            int titleId, String body) {
        // TextUtils.isEmpty is true for both null and "", so either one leaves the row out.
        if (!TextUtils.isEmpty(body)) {
            rows.addView(builder.build(context, context.getString(titleId), body));
        }
    }
}
