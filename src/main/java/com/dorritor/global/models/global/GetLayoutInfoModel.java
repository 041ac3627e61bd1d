/*
 * Keeps the last layout answer and gives its rows page by page. startRequest is skipped while one
 * runs and sends the current layout_hash, empty before the first answer, through the shared
 * aggregate request manager. Every answer replaces the stored layout, but msg_item goes out only
 * when the hash differs, and failures go out as msg_error with the negative status.
 */
package com.dorritor.global.models.global;

import com.dorritor.global.R;
import com.dorritor.global.models.AggregateApiRequestManager;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.gen.GetLayoutInfo;
import com.dorritor.global.models.gen.LayoutPage;
import com.dorritor.global.models.gen.LayoutRow;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home screen layout of the getLayoutInfo api: pages of rows of gadgets. A new layout (one
 * with another layout_hash) is notified as msg_item, the request as msg_busy.
 */
public class GetLayoutInfoModel extends ModelBase {

    private static final String API_NAME = "getLayoutInfo";

    /**
     * The gadgets a layout item can show; the api names them by api id, TileFactory by gadget id.
     */
    public enum GadgetId {
        /**
         * The numbers are the api ids; getGadgetId builds the tile id from them, so changing one
         * changes both the match with the api and the tile.
         */
        AR_CAMERA(1),
        BARCODE_SCAN(2),
        NEWS(3),
        MYSTORE_NEWS(4),
        IMAGE_LINK(5),
        CHIRASHI(6),
        UNIQLO_CALENDAR(7),
        IMAGE_LINK_WIDE(8),
        STORE_LOCATOR(9),
        STORES_SLIDE_SHOW(10),
        UT_CAMERA(11);

        private final int apiId_;

        GadgetId(int apiId) {
            apiId_ = apiId;
        }

        /** @return the id of the gadget in the layout api. */
        public int getApiId() {
            return apiId_;
        }

        /** @return the tile id TileFactory knows the gadget by: "gadget-" + api id. */
        public String getGadgetId() {
            // For example STORE_LOCATOR gives "gadget-9".
            return "gadget-" + apiId_;
        }
    }

    private GetLayoutInfo result_;

    public GetLayoutInfoModel() {
    }

    /** @return the layout, null until the first answer. */
    public GetLayoutInfo getResult() {
        return result_;
    }

    /** @return the rows of a page, none when the layout has no such page. */
    public Iterable<LayoutRow> getItems(int page) {
        // Searches the pages in order and returns the rows of the first matching page; a matching
        // page with null rows is passed over, so a later page with the same number and rows may
        // still match.
        if (result_ != null && result_.getPages() != null) {
            for (LayoutPage p : result_.getPages()) {
                if (p.getPage() == page && p.getRows() != null) {
                    // Arrays.asList is a fixed-size view on the held array; writing into it
                    // changes the layout itself.
                    return Arrays.asList(p.getRows());
                }
            }
        }
        // An empty list rather than null, so callers can loop without a check; it cannot be
        // modified.
        List<LayoutRow> none = Collections.emptyList();
        return none;
    }

    @Override
    public void startRequest() throws IOException, JSONException {
        if (isBusy()) {
            return;
        }
        String hash = (result_ != null && result_.getLayoutHash() != null) ? result_.getLayoutHash() : "";
        setBusy(true);
        AggregateApiRequestManager.getInstance().add(API_NAME, hash, new JSONObject(), new AsyncRequestHandler() {
            @Override
            public void onComplete(int status, String raw, String md5, Object extra) {
                setBusy(false);
                if (status < 0) {
                    notifyMessage(R.id.msg_error, status);
                    return;
                }
                Object result = ((Object[]) extra)[0];
                if (result instanceof GetLayoutInfo) {
                    GetLayoutInfo layout = (GetLayoutInfo) result;
                    // Changed when there was no layout, when the new hash is null, or when it
                    // differs: with old hash "a1", a new "a1" is stored silently and a new "b2" is
                    // notified.
                    boolean changed = result_ == null || layout.getLayoutHash() == null
                            || !layout.getLayoutHash().equals(result_.getLayoutHash());
                    // Stored even when unchanged, so getResult always holds the latest answer.
                    result_ = layout;
                    if (changed) {
                        notifyMessage(R.id.msg_item, layout);
                    }
                }
            }
        });
    }
}
