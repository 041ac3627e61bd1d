/*
 * Turns a campaign link into an optional my-store registration in two steps, joined only by
 * pendingTitle_ and pendingUrl_. isCampaignApplicable remembers the link and starts an
 * asynchronous store search on the shared StoreLocatorManager. The observer added in the
 * constructor receives the reply and either shows the yes/no dialog or opens the page. Both dialog
 * buttons and the no-dialog path end in openPendingPage, which clears the pending fields, so one
 * link opens its page at most once.
 */
package com.dorritor.global.modules.store_locator.my_store;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import com.dorritor.global.R;
import com.dorritor.global.common.UrlFormatUtil;
import com.dorritor.global.common.dialog.alert_dialog.UQAlertDialogFragment;
import com.dorritor.global.common.EnumUtil;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.modules.store_locator.StoreLocatorManager;
import com.dorritor.global.modules.store_locator.StoreLocatorModel;
import com.dorritor.global.story.StoryManager;

import java.util.Observable;
import java.util.Observer;

/**
 * The my-store registration campaign: a web link carrying the query parameter
 * mystore_campaign_store_id=N is taken over. The store is looked up, the user is asked (popup
 * yes/no) to register it as a my store, and the page of the link, without that parameter, then
 * opens either way. It opens at once when the store is unknown or already a my store.
 */
public class MyStoreRegistrationCampaignModel extends ModelBase {

    /**
     * Read from the link's query and removed from the URL that is opened later.
     */
    public static final String PARAM_STORE_ID = "mystore_campaign_store_id";

    private final StoreLocatorManager storeLocatorManager_;
    private final MyStoreModel myStoreModel_;
    /**
     * Both fields are set together for each campaign link and cleared together in openPendingPage.
     * A non-null pendingUrl_ means a reply is still awaited or the dialog is still showing.
     */
    private String pendingTitle_;
    private String pendingUrl_;

    public MyStoreRegistrationCampaignModel(StoreLocatorManager storeLocatorManager, MyStoreModel myStoreModel) {
        storeLocatorManager_ = storeLocatorManager;
        myStoreModel_ = myStoreModel;
        // The observer sees every message of the manager, not only campaign replies, which is why
        // update filters by usage type.
        storeLocatorManager_.addObserver(new CampaignStoreObserver());
    }

    /**
     * @return true when the link is a campaign link, which this model then handles.
     */
    public boolean isCampaignApplicable(String title, String url) {
        // A link without the key, for example one whose query holds only other parameters, gives
        // null here and is left to the caller.
        String storeId = Uri.parse(url).getQueryParameter(PARAM_STORE_ID);
        if (storeId == null) {
            return false;
        }
        long id;
        try {
            // A value that is not a long, such as "abc" or one past Long.MAX_VALUE, makes the link
            // an ordinary one, and nothing is remembered.
            id = Long.parseLong(storeId);
        } catch (NumberFormatException e) {
            return false;
        }
        // Stored before the search starts, so a reply delivered even during that call finds them.
        // A second campaign link that arrives before the reply replaces them.
        pendingTitle_ = title;
        pendingUrl_ = UrlFormatUtil.stripKeysInQueryStringOfUrl(url, PARAM_STORE_ID);
        // The usage type travels with the reply, and update compares it to tell campaign replies
        // from other searches on the same manager.
        storeLocatorManager_.searchStoreWithStoreId(id, StoreLocatorModel.UsageType.MY_STORE_CAMPAIGN);
        return true;
    }

    private class CampaignStoreObserver implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            // arg1 carries the ordinal of the usage type the search was started with.
            Message msg = (Message) data;
            // Without a pending URL, the reply arrives after the page was already opened or
            // belongs to no link of this model, and it is dropped.
            if (pendingUrl_ == null
                    || EnumUtil.fromOrdinal(StoreLocatorModel.UsageType.class, msg.arg1) != StoreLocatorModel.UsageType.MY_STORE_CAMPAIGN) {
                return;
            }
            StoreMasterItem[] items = storeLocatorManager_.getItemsForCampaign();
            // The dialog appears only for a msg_item reply whose first store is not yet a my
            // store. Any other message kind, an empty result or an already registered store opens
            // the page at once. Only items[0] is ever used.
            if (msg.what == R.id.msg_item && items.length > 0 && !myStoreModel_.isMyStore(items[0].getGlobalStoreId())) {
                askRegistration(items[0]);
            } else {
                openPendingPage();
            }
        }
    }

    private void askRegistration(final StoreMasterItem item) {
        Context context = getManager().getApplicationContext();
        final UQAlertDialogFragment dialog = UQAlertDialogFragment.newInstance(FragmentFactory.getInstance(),
                item.getName(), pendingTitle_ != null ? pendingTitle_ : item.getAddress());
        dialog.setPositiveButtonClickListener(context.getString(R.string.my_store_registration_campaign_popup_yes),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The page opens right after this call, without waiting for the
                        // registration to finish.
                        myStoreModel_.asyncInsertMultiply(new String[] { String.valueOf(item.getGlobalStoreId()) });
                        openPendingPage();
                    }
                });
        dialog.setNegativeButtonClickListener(context.getString(R.string.my_store_registration_campaign_popup_no),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        openPendingPage();
                    }
                });
        StoryManager.getInstance().openDialogFragment(dialog);
    }

    private void openPendingPage() {
        // Cleared before opening, so a second call, from a late reply or a second button tap,
        // opens nothing.
        String title = pendingTitle_;
        String url = pendingUrl_;
        pendingTitle_ = null;
        pendingUrl_ = null;
        if (url != null) {
            StoryManager.getInstance().openPushWindow(title, url);
        }
    }
}
