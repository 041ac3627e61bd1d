/*
 * Sends the banner request through the shared aggregate request manager with an empty parameter
 * object. The parsed answer is kept so that readers such as the slide-show tile can fetch it
 * later. Only one request runs at a time: busy is set before the request is added and cleared on
 * completion, whatever the status.
 */
package com.dorritor.global.modules.stores;

import com.dorritor.global.R;
import com.dorritor.global.models.AggregateApiRequestManager;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.gen.GetBannerInfo;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the banners (getBannerInfo api). The answer is notified as msg_item.
 */
public class GetBannerInfoModel extends ModelBase {

    private static final String API_NAME = "getBannerInfo";

    private GetBannerInfo result_;

    /** @return the latest answer, null until the first one. */
    public GetBannerInfo getResult() {
        return result_;
    }

    @Override
    public void startRequest() throws IOException, JSONException {
        // A call made while a request is pending is dropped, not queued.
        if (isBusy()) {
            return;
        }
        setBusy(true);
        AggregateApiRequestManager.getInstance().add(API_NAME, "", new JSONObject(), new AsyncRequestHandler() {
            @Override
            public void onComplete(int status, String raw, String md5, Object extra) {
                setBusy(false);
                // On a negative status the status is notified as msg_error, and result_ keeps the
                // previous answer.
                if (status < 0) {
                    notifyMessage(R.id.msg_error, status);
                    return;
                }
                // extra is read as an array whose first element is the parsed answer. Any other
                // type is ignored and no message is sent.
                Object result = ((Object[]) extra)[0];
                if (result instanceof GetBannerInfo) {
                    result_ = (GetBannerInfo) result;
                    notifyMessage(R.id.msg_item, result_);
                }
            }
        });
    }
}
