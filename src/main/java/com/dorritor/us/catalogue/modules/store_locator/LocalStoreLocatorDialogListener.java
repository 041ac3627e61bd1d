/*
 * Implements the store-detail confirmation callbacks with this app's strings. Each confirm method
 * picks its message and hands it to show. show builds an alert dialog titled with the store name
 * and opens it through StoryManager. Only the OK button runs the caller's action.
 */
package com.dorritor.us.catalogue.modules.store_locator;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dorritor.global.common.dialog.alert_dialog.UQAlertDialogFragment;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.modules.store_locator.store_detail.StoreLocatorDialogListener;
import com.dorritor.global.story.StoryManager;
import com.dorritor.us.catalogue.R;

/**
 * Confirmation dialogs of the store detail buttons, with this app's texts.
 */
public class LocalStoreLocatorDialogListener implements StoreLocatorDialogListener {

    public LocalStoreLocatorDialogListener() {
    }

    @Override
    public void confirmAddMyStore(Fragment parent, StoreMasterItem item, Runnable onOk) {
        show(parent, item.getName(), parent.getString(R.string.store_locator_detail_triple_button_dialog_add), onOk);
    }

    @Override
    public void confirmRemoveMyStore(Fragment parent, StoreMasterItem item, Runnable onOk) {
        show(parent, item.getName(), parent.getString(R.string.store_locator_detail_triple_button_dialog_remove), onOk);
    }

    @Override
    public void confirmCall(Fragment parent, StoreMasterItem item, Runnable onOk) {
        // The store's phone number is formatted into the message.
        show(parent, item.getName(), parent.getString(R.string.store_locator_detail_phone_call_alert_dialog, item.getTel()), onOk);
    }

    @Override
    public void confirmRouteFinder(Fragment parent, StoreMasterItem item, Runnable onOk) {
        show(parent, item.getName(), parent.getString(R.string.store_locator_map_root_alert_dialog), onOk);
    }

    private static void show(Fragment parent, String title, String message, final Runnable onOk) {
        // The fragment must be attached to an activity, since the button texts are read from it.
        Context context = parent.getActivity();
        final UQAlertDialogFragment dialog = UQAlertDialogFragment.newInstance(FragmentFactory.getInstance(), title, message);
        dialog.setPositiveButtonClickListener(context.getString(R.string.alert_dialog_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onOk runs, so the action does not start under an
                // open dialog.
                dialog.dismiss();
                onOk.run();
            }
        });
        dialog.setNegativeButtonClickListener(context.getString(android.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; onOk is never run.
                dialog.dismiss();
            }
        });
        StoryManager.getInstance().openDialogFragment(dialog);
    }
}
