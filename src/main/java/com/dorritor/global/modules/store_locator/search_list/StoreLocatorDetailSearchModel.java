/*
 * Builds a parameterized SQL WHERE clause from the non-null filters and runs it on the shared
 * StoreLocatorDatabase for the given file. It then sorts the stores by distance and keeps the
 * first max. The outcome is stored in result_ and announced later on the main thread, and callers
 * read it through getResult after the message.
 */
package com.dorritor.global.modules.store_locator.search_list;

import android.os.Handler;
import android.os.Looper;

import com.dorritor.global.R;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.modules.store_locator.StoreLocatorDatabase;
import com.dorritor.global.modules.store_locator.StoreLocatorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The search of the store locator screen on the stored master: every condition given narrows the
 * result, which is ordered nearest first and cut at max. Observers get msg_item when it is ready.
 */
public class StoreLocatorDetailSearchModel extends ModelBase {

    private final StoreLocatorDatabase db_;
    /**
     * Bound to the main looper, so the message always reaches observers on the main thread, even
     * when search runs on another thread.
     */
    private final Handler handler_ = new Handler(Looper.getMainLooper());
    private StoreMasterItem[] result_ = null;

    public StoreLocatorDetailSearchModel(File db) {
        db_ = StoreLocatorDatabase.getInstance(db);
    }

    /**
     * @return the stores of the last search, null before the first one.
     */
    public StoreMasterItem[] getResult() {
        return result_;
    }

    /**
     * Each argument may be null for no condition.
     *
     * @param freetext     a word of the store's name or address
     * @param pcode        the state code
     * @param tcode        the store type ("1001" large, "1005" huge)
     * @param productClass product classes the store carries, ":"-joined, any of them
     *                     ("10001" baby, "10002" kids)
     * @param park         "1": with parking
     * @param newstore     "1": new stores
     * @param localeCode   the locale of the state code
     * @param max          at most this many stores
     */
    public void search(String freetext, String pcode, String tcode, String productClass, String park,
            String newstore, String localeCode, int max) {
        StringBuilder where = new StringBuilder();
        // Each ? added to where gets its value added to args at the same point, so the two lists
        // stay in the same order.
        List<String> args = new ArrayList<String>();
        if (freetext != null) {
            and(where, "(m.name LIKE ? ESCAPE '\\' OR m.address LIKE ? ESCAPE '\\')");
            // The backslash is escaped first; otherwise the escapes added for % and _ would be
            // doubled. "50%_off" becomes the pattern %50\%\_off%, which matches those characters
            // literally.
            String pattern = "%" + freetext.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
            args.add(pattern);
            args.add(pattern);
        }
        if (pcode != null) {
            and(where, "m.pcode = ?");
            args.add(pcode);
        }
        if (localeCode != null) {
            and(where, "m.locale_code = ?");
            args.add(localeCode);
        }
        if (tcode != null) {
            and(where, "m.store_type = ?");
            args.add(tcode);
        }
        if (productClass != null) {
            StringBuilder any = new StringBuilder();
            // "10001:10002" gives two LIKE tests joined by OR, with %:10001:% and %:10002:%.
            // Colons added on both sides of the column make 10001 match only a whole entry, not
            // 110001.
            for (String c : productClass.split(":")) {
                any.append(any.length() == 0 ? "(" : " OR ");
                any.append("(':' || m.product_class || ':') LIKE ?");
                args.add("%:" + c + ":%");
            }
            and(where, any.append(")").toString());
        }
        if (park != null) {
            and(where, "m.parking = ?");
            args.add(park);
        }
        if (newstore != null) {
            and(where, "m.new_store = ?");
            args.add(newstore);
        }

        StoreMasterItem[] result = new StoreMasterItem[0];
        try {
            // With no condition the clause is null, and every store is read.
            List<StoreMasterItem> list = db_.query(where.length() > 0 ? where.toString() : null,
                    args.toArray(new String[args.size()]), null);
            StoreLocatorUtils.sortByDistanceFromCurrentPosition(list);
            // Clamps max to the range 0 to size: max 20 with 7 stores keeps 7, and a negative max
            // keeps none.
            int count = Math.max(0, Math.min(max, list.size()));
            result = list.subList(0, count).toArray(new StoreMasterItem[count]);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Set before the message is posted, so observers reading getResult on msg_item see this
        // search.
        result_ = result;
        // Posted even when search runs on the main thread, so the message arrives after search has
        // returned.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                notifyMessage(R.id.msg_item, null);
            }
        });
    }

    private static void and(StringBuilder where, String condition) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append(condition);
    }
}
