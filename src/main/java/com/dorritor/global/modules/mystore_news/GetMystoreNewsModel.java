/*
 * One instance serves each news kind. startRequest posts the store number, the kind and the md5 of
 * the answer held. The completion handler replaces the item list and the md5, then notifies
 * observers, who read getItems. The model swaps in a new list rather than changing the old one.
 */
package com.dorritor.global.modules.mystore_news;

import com.dorritor.global.R;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.gen.GetMystoreNews;
import com.dorritor.global.models.gen.StoreNews;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the mobile API "getMystoreNews" for the news of one kind: HOME (the news of a my store) or
 * INFO (the news for every user, store_no 0). Observers get msg_item when the answer is in,
 * msg_error when the request failed.
 */
public class GetMystoreNewsModel extends ModelBase {

    public static final String API_NAME = "getMystoreNews";
    public static final String NEWS_TYPE_HOME = "home";
    public static final String NEWS_TYPE_INFO = "info";

    private final String newsType_;
    private List<StoreNews> items_ = new ArrayList<StoreNews>();
    /**
     * Sent as the md5 of the held answer. It is empty until the first successful answer and is
     * kept when a request fails.
     */
    private String md5_ = "";

    public GetMystoreNewsModel(String newsType) {
        newsType_ = newsType;
    }

    /**
     * @return the news of the last answer, newest first; empty before it.
     */
    public List<StoreNews> getItems() {
        return items_;
    }

    /**
     * This does not check isBusy, so every call sends a request, even while another is pending.
     */
    public void startRequest(long storeNo) throws JSONException, IOException {
        ModelManager mm = getManager();
        JSONObject params = new JSONObject();
        params.put("store_no", storeNo);
        params.put("news_type", newsType_);
        HttpPost request = ModelUtils.getMobileAppApiRequest(mm.getApplicationContext(), API_NAME, md5_,
                mm.getUserPreferences(), params);
        setBusy(true);
        getClient().asyncRequest(request, null, new AsyncRequestHandler() {
            @Override
            public void onComplete(int status, String raw, String md5, Object extra) {
                setBusy(false);
                // Only status 0 counts as success. Any other status, not just a negative one,
                // notifies msg_error with the raw body as obj.
                if (status == 0) {
                    Object[] results = (Object[]) extra;
                    GetMystoreNews result = (results.length > 0) ? (GetMystoreNews) results[0] : null;
                    List<StoreNews> items = (result != null) ? result.getItems() : null;
                    // An answer with no result or no items leaves an empty list, so getItems never
                    // returns null, and msg_item is still sent.
                    items_ = (items != null) ? items : new ArrayList<StoreNews>();
                    md5_ = (md5 != null) ? md5 : "";
                    // The message carries no data; observers read getItems.
                    notifyMessage(R.id.msg_item, null);
                } else {
                    notifyMessage(R.id.msg_error, raw);
                }
            }
        });
    }
}
