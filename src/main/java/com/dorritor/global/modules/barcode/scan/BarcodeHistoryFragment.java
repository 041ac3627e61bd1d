/*
 * Shows the list of past scans held by the barcode model, each row with item name, scan time and
 * thumbnail. While resumed, it observes the model to refresh the rows and the progress bar. It
 * also observes the image manager and applies each downloaded drawable to every row image whose
 * tagged item has that URL. getView collects row image views through weak references, and onPause
 * clears them. Tapping a row opens the item's info URL in a push window and logs it.
 */
package com.dorritor.global.modules.barcode.scan;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.GetItemInfo;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.modules.barcode.BarcodeModel;
import com.dorritor.global.modules.barcode.BarcodeModule;
import com.dorritor.global.story.StoryManager;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class BarcodeHistoryFragment extends UQFragment implements AdapterView.OnItemClickListener {

    private BarcodeListAdapter adapter_;

    private ListView listView_;

    private ProgressBar activityIndicator_;

    /**
     * Only R.id.msg_item refreshes the rows, but the progress bar is re-evaluated on every model
     * message.
     */
    private Observer observer_ = new Observer() {
        @Override
        public void update(final Observable observable, final Object data) {
            final Message msg = (Message) data;
            if (msg.what == R.id.msg_item) {
                adapter_.notifyDataSetChanged();
            }
            configureActivityIndicator();
        }
    };

    private final Observer imageObserver_ = new Observer() {
        @Override
        public void update(final Observable observable, final Object data) {
            // Downloads are matched to rows by URL instead of position, because a recycled row's
            // tag is reset to its current item in getView.
            final Message msg = (Message) data;
            if (msg.what == R.id.msg_drawable) {
                if (msg.arg1 == R.id.image_barcode) {
                    final Bundle bundle = msg.getData();
                    final String url = bundle.getString("barcode_image_url");
                    final Drawable drawable = (Drawable) msg.obj;

                    // Cleared references are skipped, and every live view tagged with the same URL
                    // is updated, so duplicate items share one download.
                    for (WeakReference<ImageView> imageViewRef : imageViews_) {
                        ImageView imageView = imageViewRef.get();
                        if (imageView != null) {
                            GetItemInfo info = (GetItemInfo) imageView.getTag();
                            if (info.getItemImgUrl().equals(url)) {
                                imageView.setImageDrawable(drawable);
                            }
                        }
                    }
                }
            }
        }
    };

    public static BarcodeHistoryFragment newInstance(FragmentFactory factory) {
        Class<BarcodeHistoryFragment> fragmentClass = BarcodeHistoryFragment.class;
        Bundle args = new Bundle();
        // The fragment is created through the factory with an empty argument bundle.
        return factory.createFragment(fragmentClass, args);
    }

    private BarcodeModel model_;

    private ImageManager imageManager_;

    private SimpleDateFormat sdf = null;

    /**
     * getView appends to this list on every call, and only onPause empties it, so it can hold
     * several references to the same recycled view.
     */
    private final ArrayList<WeakReference<ImageView>> imageViews_ = new ArrayList<WeakReference<ImageView>>();

    public BarcodeHistoryFragment() {
        // Both models come from the shared ModelManager at construction, before any view exists.
        model_ = ModelManager.getInstance().get(ModelKey.BARCODE);
        imageManager_ = ModelManager.getInstance().get(ModelKey.IMAGE_MANAGER);
    }

    @Override
    protected void writeActionLog() {
        super.writeActionLog();
        AnalyticsManager.ALOG("/barcode/history/", null, getTransitionContext());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter_ = new BarcodeListAdapter();
    }

    // Layoutを参照させる
    @Override
    public View onCustomCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(
                BarcodeModule.ResourceConfig.barcode_history, container,
                false);

        listView_ = (ListView) view.findViewById(R.id.barcodeListView);
        listView_.setAdapter(adapter_);

        activityIndicator_ = (ProgressBar) view.findViewById(R.id.progressBar1);
        listView_.setOnItemClickListener(this);
        listView_.setEmptyView(view.findViewById(R.id.barcode_history_empty));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is read from the tag of the inflated root view.
        setNavigationTitle((String) getView().getTag());

        // Observers are registered before asyncLoadCache is called, so a fast load is not missed;
        // onPause removes the same two observers.
        model_.addObserver(observer_);
        configureActivityIndicator();

        imageManager_.addObserver(imageObserver_);
        configureImages();

        model_.asyncLoadCache();
        adapter_.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        model_.deleteObserver(observer_);
        imageManager_.deleteObserver(imageObserver_);
        // Each view is added again when the rows are redrawn after the next resume.
        imageViews_.clear();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void configureImages() {
        adapter_.notifyDataSetChanged();
    }

    private void configureActivityIndicator() {
        activityIndicator_.setVisibility(model_.isBusy() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
            final long id) {

        // position indexes the model's result list directly, the same way the adapter's getItem
        // does.
        GetItemInfo info = model_.getResult().get(position);

        if (info != null && info.getItemInfoUrl() != null) {
            StoryManager.getInstance().openPushWindow(
                    getString(R.string.barcode_history_webview_title),
                    info.getItemInfoUrl());

            AnalyticsManager.ALOGS("/barcode/history/", null,
                    GlobalConfig.APP_SCHEMA_WebSchema(getString(R.string.barcode_history_webview_title),
                            info.getItemInfoUrl()));
        }
    }

    public SimpleDateFormat getSdf() {
        // Created on first use because getString needs an attached fragment; later calls reuse the
        // same instance.
        if (sdf == null) {
            sdf = new SimpleDateFormat(
                    getString(BarcodeModule.ResourceConfig.barcode_history_date_format));
        }
        return sdf;
    }

    public BarcodeModel getBarcodeModel() {
        return model_;
    }

    class BarcodeListAdapter extends BaseAdapter {

        /**
         * Constructor.
         */
        BarcodeListAdapter() {
        }

        @Override
        public int getCount() {
            // The count is read straight from the model's current result list, so
            // notifyDataSetChanged is enough to show new data.
            return model_.getResult().size();
        }

        @Override
        public Object getItem(int position) {
            return model_.getResult().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View view, final ViewGroup parent) {
            if (view == null) {
                view = View.inflate(parent.getContext(),
                        BarcodeModule.ResourceConfig.barcode_history_item, null);
            }

            GetItemInfo item = (GetItemInfo) getItem(position);

            TextView articleName = (TextView) view.findViewById(R.id.article_name);
            articleName.setText(item.getItemName());

            TextView timestamp = (TextView) view.findViewById(R.id.item_timestamp);
            // The stored time is in seconds. For example, 1500000000 becomes 1500000000000 ms, and
            // the long literal keeps the product in long arithmetic.
            timestamp.setText(getSdf().format(new Date(item.getGetDatetime() * 1000L))); // unix時間

            final ImageView imageView = (ImageView) view.findViewById(R.id.article_image);

            // Registered so that imageObserver_ can fill this view when its download arrives.
            imageViews_.add(new WeakReference<ImageView>(imageView));
            imageView.setTag(item);

            if (model_.isImageUrlForQR(item.getItemImgUrl())) {
                // QRコードの場合は画像を表示しない。
                imageView.setVisibility(View.INVISIBLE);
            } else {
                imageView.setVisibility(View.VISIBLE);

                // A cached drawable is shown at once. Otherwise the view is blanked with a
                // transparent color while the download runs, and its result comes back through
                // imageObserver_.
                ImageManager.ImageDescriptor descriptor = model_.getImage(item);
                Drawable photo = descriptor.getDrawable();

                if (photo != null) {
                    imageView.setImageDrawable(photo);
                } else {
                    imageView.setImageDrawable(new ColorDrawable(0));
                    // 空はダウンロードしない
                    if (!TextUtils.isEmpty(descriptor.getUrl())) {
                        descriptor.startDownload();
                    }
                }
            }
            return view;
        }
    }
}
