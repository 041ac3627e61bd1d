/*
 * Shows one page of a paged, vertically scrolling flow of tile rows built from the layout model.
 * The models are fetched in onAttach. onResume rebuilds the TileContainer list through
 * reloadLayout and registers one observer on three models, so item messages rebuild the list and
 * busy messages toggle the progress bar; onPause unregisters it. tiles_ is shared with
 * MainFlowAdapter, which feeds the CustomScrollView. Pager callbacks switch animateChildren_,
 * which sends start or end animation events to every container, and the touch listener forwards
 * vertical drag distances to UQSanjikuManager.
 */
package com.dorritor.global.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.common.DebugLogger;
import com.dorritor.global.common.UQSanjikuManager;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.LayoutItem;
import com.dorritor.global.models.gen.LayoutRow;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.models.gen.StoreNews;
import com.dorritor.global.models.global.GetIconInfoModel;
import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.modules.mystore_news.GetMystoreNewsModel;
import com.dorritor.global.modules.mystore_news.MyStoreNewsTile;
import com.dorritor.global.modules.store_locator.StoreLocatorManager;
import com.dorritor.global.tile.HasLayoutItem;
import com.dorritor.global.tile.TileBase;
import com.dorritor.global.tile.TileContainer;
import com.dorritor.global.tile.TileFactory;
import com.dorritor.global.views.CubicTransformViewPager;
import com.dorritor.global.views.CustomScrollView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class InfomationFlowFragment extends Fragment {

    private DebugLogger logger_ = new DebugLogger(getClass(),
            "InfomationFlowFragment");

    private final TileFactory tf_ = TileFactory.getInstance();
    /**
     * One TileContainer per built row, read directly by the adapter, so each rebuild must end with
     * notifyDataSetChanged.
     */
    private ArrayList<TileContainer> tiles_ = new ArrayList<TileContainer>();
    private GetLayoutInfoModel layoutInfoModel_ = null;
    private GetIconInfoModel iconInfoModel_ = null;
    private GetMystoreNewsModel myStoreNewsModel_ = null;
    private View progressBar_;
    private CustomScrollView mainFlow_ = null;
    private MainFlowAdapter flowAdapter_ = null;
    /**
     * Argument keys written by newInstance and read back through getArguments() in onCreateView
     * and reloadLayout.
     */
    private static final String LAYOUT_ID = "LAYOUT_ID";
    private static final String TILE_CONTAINER_LAYOUT_ID = "TILE_CONTAINER_LAYOUT_ID";
    private static final String PAGE = "page";
    private static final String VERTICAL_AXIS = "vertical_axis";
    /**
     * Set from the PAGE argument in onCreateView; it picks the layout rows and the pager position
     * this fragment answers to.
     */
    private int page_ = 0;
    private int selectedPage_ = -1;
    /**
     * Last touch coordinates; -1 means there is no earlier sample, and they are reset on ACTION_UP
     * and ACTION_CANCEL.
     */
    private float prevPositionX_ = -1;
    private float prevPositionY_ = -1;
    /**
     * True while this fragment's page is the one shown at rest; tiles get START_ANIMATION only
     * while it is set.
     */
    private boolean animateChildren_ = false;

    public static InfomationFlowFragment newInstance(FragmentFactory factory,
                                                     int layoutId, int tileContainerLayoutId, int page, String vertical_axis) {
        Bundle args = new Bundle();
        args.putInt(LAYOUT_ID, layoutId);
        args.putInt(TILE_CONTAINER_LAYOUT_ID, tileContainerLayoutId);
        args.putInt(PAGE, page);
        args.putString(VERTICAL_AXIS, vertical_axis);
        return (InfomationFlowFragment) factory.createFragment(InfomationFlowFragment.class, args);
    }

    /**
     * The data must be a Message or the cast throws; only msg_item and msg_busy are acted on, and
     * any other what value is ignored.
     */
    private final Observer layoutObserver_ = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            Message msg = (Message) data;
            if (msg.what == R.id.msg_item) {
                // データ更新がきたので
                // 画面もリロードする
                reloadLayout();
                // Rebuilt while resumed: the new tiles are resumed, and animated on the shown page.
                for (TileContainer tile : tiles_) {
                    tile.dispatchEvent(TileContainer.Event.RESUME);
                    if (animateChildren_) {
                        tile.dispatchEvent(TileContainer.Event.START_ANIMATION);
                    }
                }
            } else if (msg.what == R.id.msg_busy) {
                configureProgressBar();
            }
        }
    };

    /**
     * Rebuilds every row from scratch. It does nothing until the layout model has a result and
     * onCreateView has made the adapter. The old containers are destroyed first.
     */
    private void reloadLayout() {
        int tileContainerLayoutId = getArguments().getInt(TILE_CONTAINER_LAYOUT_ID);
        if (layoutInfoModel_.getResult() == null) {
            return;
        }

        if (flowAdapter_ == null) {
            return;
        }

        clearTiles();

        // On page 2, StoreLocatorManager fills containers first, so they come before the layout
        // rows.
        if (page_ == 2) {
            StoreLocatorManager.getInstance().populateTileContainer(this, tiles_);
        }

        // The label lets item checks drop the whole row: the container is never added, including
        // tiles already put into it.
        nextRow:
        for (LayoutRow row : layoutInfoModel_.getItems(page_)) {
            // The height ratio is row height over base width, e.g. 300 / 600 gives 0.5.
            TileContainer tc = new TileContainer(
                    this,
                    tileContainerLayoutId,
                    (float) row.getRowHeight() / layoutInfoModel_.getResult().getBaseWidth()
            );

            for (LayoutItem item : row.getContents()) {

                // The tile type is chosen by the string "gadget-" plus the id, e.g. id 7 gives
                // "gadget-7"; a null result skips only this item.
                TileBase t = (TileBase) tf_.createTile(this, "gadget-" + item.getGadgetId());

                // With store news turned off, any row holding that gadget is dropped.
                if (GlobalConfig.isStoreNewsAvailable() == false && item.getGadgetId() == GetLayoutInfoModel.GadgetId.MYSTORE_NEWS.getApiId()) {
                    logger_.log("[gadget-" + item.getGadgetId() + "] StoreNews unavailable.");
                    continue nextRow;
                }

                if (t != null) {
                    t.setVerticalAxis(getArguments().getString(VERTICAL_AXIS));

                    if (item.getGadgetId() == GetLayoutInfoModel.GadgetId.MYSTORE_NEWS.getApiId()) {
                        // Reads the home store news model; with no news, the row is dropped.
                        List<StoreNews> storeNewsList = ((GetMystoreNewsModel) ModelManager.getInstance().get(ModelKey.MY_STORE_NEWS_REQUEST_TYPE_HOME)).getItems();
                        if (storeNewsList == null || storeNewsList.size() == 0) {
                            continue nextRow;
                        }

                        if(t instanceof MyStoreNewsTile){
                            // STORE_NEWSのタイルのみ
                            StoreNews storeNews = storeNewsList.get(0);
                            StoreLocatorManager manager = StoreLocatorManager.getInstance();
                            // With no master stores loaded, no match is possible, so the row is
                            // dropped.
                            if (manager.items_.length == 0) {
                                continue nextRow;
                            }
                            boolean isMatch = false;
                            for (StoreMasterItem masterItem : manager.items_) {
                                if (!String.valueOf(masterItem.getGlobalStoreId()).equals(storeNews.getStoreNo())) {
                                    continue;
                                }
                                MyStoreNewsTile myStoreNewsTile = (MyStoreNewsTile) t;
                                myStoreNewsTile.setStoreNo(masterItem.getGlobalStoreId());
                                if (storeNews != null) {
                                    myStoreNewsTile.setStoreName(storeNews.getStoreName());
                                    myStoreNewsTile.setNewsId(storeNews.getNewsId());
                                    myStoreNewsTile.setDateText(storeNews.getDate());
                                }
                                logger_.log("InfomationFlowFragment[" + page_ + "] set store_no to tile : " + masterItem.getGlobalStoreId());
                                isMatch = true;
                                break;
                            }
                            // A news entry whose store is not in the master list drops the row.
                            if(isMatch == false){
                                continue nextRow;
                            }
                        }
                    }

                    // Tiles that size themselves from the layout get the item and the base width
                    // it is measured against.
                    if (t instanceof HasLayoutItem) {
                        HasLayoutItem layoutItemTile = (HasLayoutItem) t;
                        layoutItemTile.setLayoutItem(item);
                        layoutItemTile.setBaseWidth(layoutInfoModel_.getResult().getBaseWidth());
                    }

                    tc.getTiles().add(t);
                }
            }

            // A row is still added when every tile in it came back null, leaving an empty
            // container.
            tiles_.add(tc);
        }

        flowAdapter_.notifyDataSetChanged();
    }

    /**
     * Each container gets DESTROY before the list is emptied; reloadLayout and onDestroy both rely
     * on this teardown.
     */
    private void clearTiles() {
        for (TileContainer tile : tiles_) {
            tile.dispatchEvent(TileContainer.Event.DESTROY);
        }

        tiles_.clear();
    }

    /**
     * The models are fetched here. onResume and reloadLayout use them without null checks, so
     * they must not run before attach.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.layoutInfoModel_ = ModelManager.getInstance()
                .get(ModelKey.GET_LAYOUT_INFO);
        this.iconInfoModel_ = ModelManager.getInstance().get(ModelKey.GET_ICON_INFO);
        this.myStoreNewsModel_ = ModelManager.getInstance().get(ModelKey.MY_STORE_NEWS_REQUEST_TYPE_HOME);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // page_ must be set before the adapter exists, because reloadLayout only runs once
        // flowAdapter_ is non-null.
        this.page_ = getArguments().getInt(PAGE);

        logger_.log("InfomationFlowFragment[" + this.page_ + "]#onCreateView() canAnimateChildren_=" + this.animateChildren_);

        flowAdapter_ = new MainFlowAdapter(inflater);
        View v = inflater.inflate(getArguments().getInt(LAYOUT_ID), container, false);
        // The root view is tagged with pager params that carry this page number.
        CubicTransformViewPager.Params params = new CubicTransformViewPager.Params();
        params.setPage(page_);
        v.setTag(params);

        mainFlow_ = (CustomScrollView) v.findViewById(R.id.main_flow);
        mainFlow_.setAdapter(flowAdapter_);
        mainFlow_.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Only a move after a real earlier sample counts; a coordinate of exactly
                        // 0 also counts as no sample. When the move is mostly vertical, the y
                        // change is forwarded: e.g. (100,500) to (110,460) gives |−10| < |40|, so
                        // 40 is sent, positive when the finger moves up.
                        if (prevPositionX_ > 0 && prevPositionY_ > 0) {
                            if (Math.abs(prevPositionX_ - e.getX()) < Math.abs(prevPositionY_ - e.getY())) {
                                UQSanjikuManager.getInstance().displatchSanjikuOnScroll(prevPositionY_ - e.getY());
                            }
                        }
                        prevPositionX_ = e.getX();
                        prevPositionY_ = e.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        prevPositionX_ = -1;
                        prevPositionY_ = -1;
                        break;
                }
                // Returns false so the scroll view still handles the touch itself.
                return false;
            }
        });

        progressBar_ = v.findViewById(R.id.progressBar);

        return v;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onResume() {
        super.onResume();

        // The list is rebuilt before the observers are added, so the tiles match the model state
        // at resume.
        reloadLayout();

        configureProgressBar();

        this.logger_.log("onResume addObserver layoutObserver_");
        // Observers are added here and removed in onPause, so model updates rebuild the list only
        // while the fragment is resumed.
        this.layoutInfoModel_.addObserver(layoutObserver_);
        this.iconInfoModel_.addObserver(layoutObserver_);
        this.myStoreNewsModel_.addObserver(layoutObserver_);

        for (TileContainer tile : tiles_) {
            tile.dispatchEvent(TileContainer.Event.RESUME);
            if (this.animateChildren_) {
                tile.dispatchEvent(TileContainer.Event.START_ANIMATION);
            }
        }

        logger_.log("InfomationFlowFragment[" + this.page_ + "]#onResume() canAnimateChildren_=" + this.animateChildren_);
    }

    public void onPause() {
        logger_.log("InfomationFlowFragment[" + this.page_ + "]#onPause() canAnimateChildren_=" + this.animateChildren_);

        // Tiles get PAUSE before the observers are removed.
        for (TileContainer tile : tiles_) {
            tile.dispatchEvent(TileContainer.Event.PAUSE);
        }

        this.iconInfoModel_.deleteObserver(layoutObserver_);
        this.myStoreNewsModel_.deleteObserver(layoutObserver_);
        // pauseのときObserverは一度外す
        this.layoutInfoModel_.deleteObserver(layoutObserver_);

        super.onPause();
    }

    public void onDestroyView() {
        logger_.log("InfomationFlowFragment[" + this.page_ + "]#onDestroyView()");

        // The adapter is invalidated and detached before mainFlow_ is dropped; this needs
        // onCreateView to have set mainFlow_.
        MainFlowAdapter adapter = ((MainFlowAdapter) mainFlow_.getAdapter());
        if (adapter != null) {
            adapter.notifyDataSetInvalidated();
        }

        mainFlow_.setAdapter(null); // removeAllViewとは違う
        mainFlow_ = null;

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clear the support library's child fragment manager via reflection
        try {
            // The support Fragment must have a field with this name, or onDetach throws a
            // RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void onDestroy() {

        logger_.log("InfomationFlowFragment[" + this.page_ + "]#onDestroy() canAnimateChildren_=" + this.animateChildren_);

        clearTiles();

        super.onDestroy();
    }

    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

        // Animation is on only at rest on this page, e.g. page_ 1 with position 1 and 0 px offset;
        // position 0 with a 120 px offset turns it off.
        if (positionOffsetPixels == 0 && this.page_ == position) {
            this.setAnimateChildren(true);
        } else if (this.animateChildren_) {
            this.setAnimateChildren(false);
        }
    }

    public void onPageSelected(int position) {

        this.selectedPage_ = position;

        // Sets the flag directly, without sending animation events; tiles act on it at the next
        // resume or rebuild.
        this.animateChildren_ = this.page_ == this.selectedPage_;

        logger_.log("InfomationFlowFragment[" + this.page_ + "]#onPageSelected(" + position + ") canAnimateChildren_=" + this.animateChildren_);
    }

    private void configureProgressBar() {

        // progressBar_ is null until onCreateView runs; after that it is shown while the layout
        // model reports busy.
        if (progressBar_ != null) {

            progressBar_
                    .setVisibility(layoutInfoModel_.isBusy() ? View.VISIBLE
                            : View.GONE);
        }
    }

    /**
     * Serves the shared tiles_ list with a single view type; each container builds or reuses its
     * own row view.
     */
    class MainFlowAdapter extends BaseAdapter {
        private final LayoutInflater inflater_;

        public MainFlowAdapter(LayoutInflater inflater) {
            inflater_ = inflater;
        }

        public int getCount() {
            return tiles_.size();
        }

        public Object getItem(int position) {
            return tiles_.get(position);
        }

        public long getItemId(int position) {
            // The id is the position, so ids do not follow a container across rebuilds.
            return position;
        }

        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TileContainer tile = (TileContainer) getItem(position);

            return tile.getView(inflater_, convertView, parent);
        }

        public ArrayList<TileContainer> getTileList() {
            return tiles_;
        }

        public void clearAllList() {
            tiles_.clear();
            tiles_ = null;
        }
    }

    public boolean isAnimateChildren() {
        return animateChildren_;
    }

    public void setAnimateChildren(boolean animateChildren) {
        // Events are sent only when the value changes, so repeated calls from onPageScrolled do
        // not resend them.
        if (this.animateChildren_ != animateChildren) {

            this.animateChildren_ = animateChildren;

            if (animateChildren) {
                for (TileContainer tile : tiles_) {
                    tile.dispatchEvent(TileContainer.Event.START_ANIMATION);
                }
            } else {
                for (TileContainer tile : tiles_) {
                    tile.dispatchEvent(TileContainer.Event.END_ANIMATION);
                }
            }
        }
    }
}
