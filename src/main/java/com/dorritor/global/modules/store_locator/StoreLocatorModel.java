/*
 * Keeps the store master in StoreLocatorDatabase. asyncDownloadStoreMaster fetches it on a
 * background thread, which writes it with replaceMaster and posts to downloadHandler_; that
 * handler clears downloading_, reloads result_ and tells observers. If the start answer has no URL
 * yet, startObserver_ waits for its msg_item and starts the download then. Near-store searches
 * that arrive while no master is loaded and a download is pending wait in waitingSearches_ and are
 * answered after the download succeeds or fails. Searches read the database, not result_, and
 * answer on the caller's Handler.
 */
package com.dorritor.global.modules.store_locator;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.gen.Start;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.AsyncApiClient;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

/**
 * The store master: downloads it from the start answer's mst_store_url into the SQLite file
 * (keeping the my stores), and answers the near-store and store-id searches on it.
 * Search results go to the given Handler: what 1 = near stores, what 3 = id lookup (arg1 = usage
 * type ordinal), each with obj = StoreMasterItem[].
 */
public class StoreLocatorModel extends ModelBase {

    /** What the id lookup is for; StoreLocatorManager routes the result by it. */
    public enum UsageType {
        MY_STORE_CAMPAIGN,
        STORE_DETAIL_SCHEMA_PARAM,
    }

    /**
     * The WHAT_* values go to the caller's Handler, while the MSG_* codes are used only on
     * downloadHandler_, so their shared value 1 never mixes.
     */
    private static final int WHAT_NEAR_STORES = 1;
    private static final int WHAT_STORE_ID = 3;
    private static final int MSG_DOWNLOADED = 1;
    private static final int MSG_DOWNLOAD_FAILED = 2;

    private final StoreLocatorDatabase db_;
    private final StartModel startModel_;
    private final Handler downloadHandler_;
    /**
     * Replaced, never changed in place, by loadFromCache; it starts as an empty array, so a length
     * of 0 means no master is loaded.
     */
    private StoreMasterItem[] result_ = new StoreMasterItem[0];
    /**
     * Set before the download thread starts and cleared only in downloadHandler_, so a second call
     * in between returns at once.
     */
    private boolean downloading_ = false;
    private boolean waitingForStart_ = false;
    /** Near-store searches made while the first master is on its way. */
    private final List<Handler> waitingSearches_ = new ArrayList<Handler>();

    private final Observer startObserver_ = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // Only msg_item, meaning the start answer has arrived, starts the download; other
            // messages from the start model are ignored.
            if (((Message) data).what == R.id.msg_item) {
                // Removing the observer and clearing waitingForStart_ first lets
                // asyncDownloadStoreMaster register again if this answer still has no URL.
                startModel_.deleteObserver(this);
                waitingForStart_ = false;
                asyncDownloadStoreMaster();
            }
        }
    };

    public StoreLocatorModel(File db, StartModel start) {
        db_ = StoreLocatorDatabase.getInstance(db);
        startModel_ = start;
        // Bound to the main looper so that the flag, result_ and waiting-list changes and the
        // observer notifications happen there, not on the download thread.
        downloadHandler_ = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Cleared before the waiting searches run again, or searchNearStores would put
                // them back in the waiting list.
                downloading_ = false;
                if (msg.what == MSG_DOWNLOADED) {
                    loadFromCache();
                    notifyMessage(R.id.msg_db_update, null);
                } else {
                    notifyMessage(R.id.msg_error, null);
                }
                // Copying and emptying the list before replaying means a search put back during
                // the loop lands in the fresh list for the next download.
                List<Handler> waiting = new ArrayList<Handler>(waitingSearches_);
                waitingSearches_.clear();
                for (Handler h : waiting) {
                    searchNearStores(h);
                }
                return true;
            }
        });
    }

    /**
     * Reads the master the last download stored (empty on the first run) and tells observers with
     * msg_item.
     */
    public void loadFromCache() {
        // A null where clause and null arguments read every row, ordered by global store id.
        List<StoreMasterItem> items = db_.query(null, null, "ORDER BY m.global_store_id");
        result_ = items.toArray(new StoreMasterItem[items.size()]);
        notifyMessage(R.id.msg_item, null);
    }

    /**
     * @return the master as last loaded, never null.
     */
    public StoreMasterItem[] getResult() {
        return result_;
    }

    /**
     * Sends what=1 with the stores nearest to the user first, at most the store locator search
     * limit, each with its distance and my-store flag. With no master yet, a search made while
     * the first one is on its way (its download waits for the start answer or runs) is answered
     * once the download has stored it or failed.
     */
    public void searchNearStores(Handler h) {
        // A search waits only when no master is loaded and a download is running or waiting; with
        // a cached master it runs at once, even during a download.
        if ((downloading_ || waitingForStart_) && result_.length == 0) {
            waitingSearches_.add(h);
            return;
        }
        StoreMasterItem[] items = null;
        try {
            List<StoreMasterItem> list = db_.query(null, null, null);
            StoreLocatorUtils.sortByDistanceFromCurrentPosition(list);
            // E.g. 120 stores and a limit of 20 send the 20 nearest; with fewer stores than the
            // limit, all of them are sent.
            int max = Math.min(list.size(), GlobalConfig.getStoreLocatorSearchLimit());
            items = list.subList(0, max).toArray(new StoreMasterItem[max]);
        } catch (RuntimeException e) {
            // If the query fails, items stays null, so the caller gets obj == null rather than an
            // empty array.
            e.printStackTrace();
        }
        h.sendMessage(Message.obtain(h, WHAT_NEAR_STORES, items));
    }

    /**
     * Sends what=3, arg1 = usageType's ordinal, with the store of that id (an empty array when the
     * master has none).
     */
    public void searchWithGlobalStoreId(long globalStoreId, Handler h, UsageType usageType) {
        // Starts empty so that a failed query still answers with an empty array.
        StoreMasterItem[] items = new StoreMasterItem[0];
        try {
            List<StoreMasterItem> list = db_.query("m.global_store_id = ?",
                    new String[] { String.valueOf(globalStoreId) }, null);
            // Sorting also writes each match's distance from the user.
            StoreLocatorUtils.sortByDistanceFromCurrentPosition(list);
            items = list.toArray(new StoreMasterItem[list.size()]);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // arg1 carries the usage type's ordinal so the receiver can tell which lookup this
        // answers; arg2 is always 0.
        h.sendMessage(Message.obtain(h, WHAT_STORE_ID, usageType.ordinal(), 0, items));
    }

    /**
     * Downloads the master in the background and replaces the stored one; the my stores stay.
     * Observers then get msg_item (reloaded master) and msg_db_update, or msg_error on failure.
     * A call while a download runs is ignored; one before the start answer has the master's URL
     * downloads when that answer arrives.
     */
    public void asyncDownloadStoreMaster() {
        Start start = startModel_.getResult();
        if (downloading_) {
            return;
        }
        // An empty or missing mst_store_url is handled like a missing start answer.
        if (start == null || TextUtils.isEmpty(start.getMstStoreUrl())) {
            // No start answer yet (first run): download once it arrives.
            if (!waitingForStart_) {
                waitingForStart_ = true;
                startModel_.addObserver(startObserver_);
            }
            return;
        }
        final String target = start.getMstStoreUrl();
        // Set before the thread starts, so a call made while this download runs returns at the
        // downloading_ check.
        downloading_ = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StoreMasterItem[] items = download(target);
                    db_.replaceMaster(items);
                    downloadHandler_.sendEmptyMessage(MSG_DOWNLOADED);
                } catch (Exception e) {
                    e.printStackTrace();
                    downloadHandler_.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
                }
            }
        }, "StoreMasterDownload").start();
    }

    private static StoreMasterItem[] download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // The API timeout in seconds applies separately to connecting and to each read, e.g. 30 s
        // gives 30000 ms for each.
        int timeout = (int) TimeUnit.SECONDS.toMillis(GlobalConfig.getApiTimeoutInSeconds());
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        try {
            // Any status other than 200 becomes an IOException, so the caller takes the failure
            // path.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("store master: HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // The whole body is gathered in memory and decoded as UTF-8 before it is parsed.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            StoreMasterItem[] items = AsyncApiClient.fromJson(JsonParser.parseString(out.toString("UTF-8")), StoreMasterItem[].class);
            // A null parse result counts as a failure, not as an empty master.
            if (items == null) {
                throw new IOException("store master: empty answer");
            }
            return items;
        } finally {
            // disconnect runs on every path, including the thrown status error.
            conn.disconnect();
        }
    }
}
