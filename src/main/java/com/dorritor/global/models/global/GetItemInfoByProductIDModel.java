/*
 * Each startRequest builds a mobile app api POST with product_id and color_code, marks the model
 * busy and sends it with a new handler object. Only the handler saved last may touch state, so an
 * old answer arriving late can neither clear the busy flag nor overwrite the result. The bare
 * startRequest repeats the last pair.
 */
package com.dorritor.global.models.global;

import android.content.Context;
import android.os.Message;

import com.dorritor.global.R;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.gen.GetItemInfoByProductId;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Price and reviews of one product color (getItemInfoByProductId), for the AR popup. A result
 * notifies observers with what = R.id.msg_item; a failed request notifies nothing.
 */
public class GetItemInfoByProductIDModel extends ModelBase {

    private static final String API_NAME = "getItemInfoByProductId";

    private GetItemInfoByProductId result_;

    /**
     * Pub code and color of the latest request; a null pubCode_ means no request has been made
     * yet.
     */
    private String pubCode_;
    private String colorCode_;

    /** Handler of the latest request; answers reaching another one are dropped. */
    private AsyncRequestHandler currentHandler_;

    public GetItemInfoByProductIDModel() {
    }

    /**
     * Asks for the product with this pub code in this color. A request still running is
     * superseded: only the answer of the latest request is kept.
     */
    public void startRequest(String pubCode, String colorCode) throws IOException, JSONException {
        // Saved first, so a later startRequest() repeats this pair even if building the request
        // throws.
        pubCode_ = pubCode;
        colorCode_ = colorCode;
        final Context context = getManager().getApplicationContext();
        final UserSettingsModel pref = getManager().getUserPreferences();
        final JSONObject params = new JSONObject();
        params.put("product_id", pubCode);
        params.put("color_code", colorCode);
        final HttpPost post = ModelUtils.getMobileAppApiRequest(context, API_NAME, "", pref, params);
        // Busy is set before sending; a superseded request never clears it, only the latest
        // handler does.
        setBusy(true);
        // A new handler object per request gives each request its own identity for the check in
        // onComplete.
        currentHandler_ = new ItemInfoRequestHandler();
        getClient().asyncRequest(post, null, currentHandler_);
    }

    /**
     * Asks again for the product of the last startRequest(String, String); does nothing before it.
     */
    @Override
    public void startRequest() throws IOException, JSONException {
        if (pubCode_ != null) {
            startRequest(pubCode_, colorCode_);
        }
    }

    public GetItemInfoByProductId getResult() {
        return result_;
    }

    private class ItemInfoRequestHandler implements AsyncRequestHandler {

        @Override
        public void onComplete(int status, String id, String md5, Object extra) {
            // An answer to an earlier, superseded request is dropped.
            if (this != currentHandler_) {
                return;
            }
            setBusy(false);
            // Any status other than 0, or an extra that is not an array, keeps the previous result
            // and notifies no one; busy is already cleared by then.
            if (status != 0 || !(extra instanceof Object[])) {
                return;
            }
            final Object[] results = (Object[]) extra;
            if (results.length > 0 && results[0] instanceof GetItemInfoByProductId) {
                result_ = (GetItemInfoByProductId) results[0];
                // setChanged must come first, or Observable.notifyObservers sends nothing; the
                // message carries only what, so observers read the data from getResult().
                setChanged();
                notifyObservers(Message.obtain(null, R.id.msg_item));
            }
        }
    }
}
