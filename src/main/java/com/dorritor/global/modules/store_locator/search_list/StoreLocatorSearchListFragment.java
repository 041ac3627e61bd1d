/*
 * Shows a store search screen: a collapsible search panel (free text, prefecture, option
 * checkboxes) above a scrolling list of tiles built from the shared detail-search model's results.
 * Submitting reads the panel into query parameters for that model, and a registered observer
 * rebuilds tiles_ (one map tile, then one tile per store) and refreshes the adapter when the model
 * signals new items. Panel state is copied into fields in onPause and pushed back into freshly
 * inflated views in onCustomCreateView; the same fields go to and come from the saved-instance
 * bundle. The prefecture picker is a separate fragment that returns its choice through a
 * ResultReceiver posting on the main looper. The first search runs once in onStart, and the
 * observer is registered only between onResume and onPause.
 */
package com.dorritor.global.modules.store_locator.search_list;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.common.DebugLogger;
import com.dorritor.global.common.UserInterfaceUtils;
import com.dorritor.global.common.reversegeocoding.fragments.reversegeocoding.DialogGpsWarnFragment;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.fragments.UQNavigationFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.PrefectureItem;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.modules.store_locator.StoreLocatorManager;
import com.dorritor.global.modules.store_locator.StoreLocatorMapTileContainer;
import com.dorritor.global.modules.store_locator.StoreLocatorModule;
import com.dorritor.global.modules.store_locator.StoreLocatorTileContainer;
import com.dorritor.global.modules.store_locator.search_list.prefecture_selection.StoreLocatorPrefectureSelectionFragment;
import com.dorritor.global.tile.TileContainer;
import com.dorritor.global.views.CustomScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * The panel-state fields (freeText_, checkList_, prefectureItem_, searchCondition_,
 * searchBoxHidden_) outlive the views, which are released in onDestroyView and rebuilt from these
 * fields the next time the view is created.
 */
public class StoreLocatorSearchListFragment extends UQFragment {

    /*****************************************************
     * static values            									*
     ******************************************************/

	
    /** Fragment arguments: request search box hidden(Boolean) */
    private static final String BUNDLE_KEY_SEARCH_BOX_HIDDEN = "searchBoxHidden";
    /**
     * Static, so the missing-location warning appears at most once while this class stays loaded,
     * shared across every instance of this fragment rather than once per screen.
     */
    private static boolean locationProviderWarningSeen_ = false;
	/**
	 * Key under which restoreInstanceState looks for the summary string shown on the open/close
	 * button.
	 */
	private static final String BUNDLE_KEY_MAKE_CONDITION = "makeCondition";

    /*****************************************************
     * inner classes            									*
     ******************************************************/

    /** Listview base adapter */
    protected class StoreLocatorSearchListBaseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads tiles_ directly, so any change to that list must be followed by
            // notifyDataSetChanged, as reloadContent does.
            return tiles_.size();
        }

        @Override
        public Object getItem(int position) {
            return tiles_.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each tile builds or recycles its own row view from convertView, so the map tile and
            // the store tiles share this one adapter.
            final TileContainer tile = (TileContainer)getItem(position);
            return tile.getView(getActivity().getLayoutInflater(), convertView, parent);
        }
    }

    /** Receives the prefecture picked on the prefecture selection screen */
    protected static class PrefectureSelectionResultReceiver extends ResultReceiver {
        /**
         * Holds the fragment weakly because the receiver travels inside the picker's arguments
         * bundle; if the fragment has been collected, the result is dropped.
         */
        private WeakReference<StoreLocatorSearchListFragment> selfRef_;

        public PrefectureSelectionResultReceiver(Handler handler, StoreLocatorSearchListFragment self) {
            super(handler);
            selfRef_ = new WeakReference<StoreLocatorSearchListFragment>(self);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            final StoreLocatorSearchListFragment self = selfRef_.get();

            if (self != null) {
                // The picker is expected to put its choice under the "PrefectureItem" key; results
                // arrive through handler_, which runs on the main looper, so the view update below
                // happens on the UI thread.
                final PrefectureItem prefectureItem = resultData.getParcelable("PrefectureItem");
                self.setSelectedPrefectureItem(prefectureItem);
            }
        }
    }


    /*****************************************************
     * private fields            									*
     ******************************************************/
    private DebugLogger logger_ = new DebugLogger(getClass(), "StoreLocator");

    private StoreLocatorSearchListBaseAdapter adapter_;
    private Handler handler_;

    /**
     * Shared model fetched from ModelManager when the fragment is constructed; search() sends
     * queries to it and observer_ listens for its result messages.
     */
    private StoreLocatorDetailSearchModel storeLocatorSeachModel_ = ModelManager.getInstance().get(ModelKey.STORE_LOCATOR_DETAIL_SEARCH);

    private StoreLocatorSearchPanel searchPanel_;
    private View submitButton_;
    private StoreLocatorSearchPanelPrefectureSelection prefectureSelectorButton_;
    private StoreLocatorSearchPanelBottomButton searchPanelOpenCloseButton_;
    private StoreLocatorSearchPanelFreeTextInputView freetextView_;
    private StoreLocatorSearchPanelFreeTextInputContainerView freetextContainerView_;
    private StoreLocatorSearchPanelItemsSelectorView itemsCheckboxes_;
    private CustomScrollView mainFlow_;

    /**
     * Snapshot of the panel taken in onPause and applied to new views in onCustomCreateView; null
     * means nothing has been captured yet, so the views keep their layout defaults.
     */
    private String freeText_ = null;
    private PrefectureItem prefectureItem_ = null;
    private boolean[] checkList_ = null;
	private String searchCondition_ = null;
    /**
     * True until the first onStart has run the initial search; reloadContent ignores model results
     * while it is still true.
     */
    private boolean firstTime_ = true;

    /**
     * Whether the panel starts collapsed; the module default is replaced by the fragment argument,
     * the saved state, or the panel's own state captured at onPause.
     */
    private boolean searchBoxHidden_ = StoreLocatorModule.getDefaultSearchBoxHidden();

    /**
     * Backing list for the adapter; reloadContent rebuilds it and onDestroy empties it.
     */
    private ArrayList<TileContainer> tiles_ = new ArrayList<TileContainer>();

    /*****************************************************
     * public methods                                    *
     ******************************************************/
    public static StoreLocatorSearchListFragment newInstance(FragmentFactory factory, boolean searchBoxHidden) {
        // The flag is passed as an argument so resumeSearchBox can consume it once, on the first
        // resume.
        final Bundle args = new Bundle();
        args.putBoolean(BUNDLE_KEY_SEARCH_BOX_HIDDEN, searchBoxHidden);
        return factory.createFragment(StoreLocatorSearchListFragment.class, args);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created on each attach on the activity's main looper; prefecture results are posted
        // through it.
        handler_ = new Handler(activity.getMainLooper());
    }

    @Override
    protected void writeActionLog() {
        super.writeActionLog();
        AnalyticsManager.ALOG("/store_locator/", null);
    }

    /*****************************************************
     *  life cycle callbacks            									*
     ******************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the view is built, so restored fields are ready when onCustomCreateView
        // applies them.
        restoreInstanceState(savedInstanceState);
    }

    @Override
    public View onCustomCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        logger_.log("onCustomCreateView");

        // populateSearchResult receives this fragment and tiles_ before the layout is inflated and
        // the adapter is attached.
        StoreLocatorManager.getInstance().populateSearchResult(this, tiles_);
        final View layout = inflater.inflate(StoreLocatorModule.ResourceConfig.store_locator_search_list_fragment, null);
        // The navigation title is taken from the tag set on the inflated layout's root view.
        setNavigationTitle((String)layout.getTag());

        searchPanel_ = (StoreLocatorSearchPanel)layout.findViewById(R.id.store_locator_search_panel);
        submitButton_ = searchPanel_.findViewById(R.id.store_locator_search_panel_submit);
        prefectureSelectorButton_ = (StoreLocatorSearchPanelPrefectureSelection)searchPanel_.findViewById(R.id.store_locator_search_panel_prefecture_select_button);
        searchPanelOpenCloseButton_ = (StoreLocatorSearchPanelBottomButton)searchPanel_.findViewById(R.id.store_locator_search_panel_open_close_button);
        freetextView_ = (StoreLocatorSearchPanelFreeTextInputView)searchPanel_.findViewById(R.id.store_locator_search_panel_free_input_editbox);
        freetextContainerView_ = (StoreLocatorSearchPanelFreeTextInputContainerView)searchPanel_.findViewById(R.id.store_locator_search_panel_free_input_editbox_container);
        itemsCheckboxes_ = (StoreLocatorSearchPanelItemsSelectorView)searchPanel_.findViewById(R.id.store_locator_search_panel_checkboxes);

        mainFlow_ = (CustomScrollView)layout.findViewById(R.id.main_flow);

        // Cached values are pushed only when present, so a first creation keeps the checkbox
        // defaults from the layout.
        if (checkList_ != null) {
            itemsCheckboxes_.setCheckStatus(checkList_);
        }
        adapter_ = createStoreLocatorSearchListBaseAdapter();
        mainFlow_.setAdapter(adapter_);
        mainFlow_.setOnScrollListener(createOnScrollListener());


        freetextContainerView_.setOnClearButtonClickedListener(createFreeTextClearButtonOnClickListener());

        if (freeText_ != null) {
            freetextView_.setText(freeText_);
        }
        freetextView_.setOnFocusChangeListener(createFreeTextViewOnFocusChangeListener());

        // The prefecture button may be absent from the layout, so each use of it in this class is
        // null-checked.
        if (prefectureSelectorButton_ != null) {
            prefectureSelectorButton_.setSelectedPrefecture(prefectureItem_);
            prefectureSelectorButton_.setClickable(true);
            prefectureSelectorButton_.setOnClickListener(createPrefectureSelectorButtonOnClickListener());
            prefectureSelectorButton_.setOnClearButtonClickedListener(createPrefectureSelectionOnClearListener());
        }
        
        // Restores the summary text on the open/close button after the view is rebuilt.
        if(searchCondition_ != null){
        	searchPanelOpenCloseButton_.setSearchCondition(searchCondition_);
        }

        submitButton_.setOnClickListener(createSearchSubmitButtonOnClickListener());

        return layout;
    }

    /**
     * Each key is read only if present, so fields keep their defaults (null, or the module's
     * hidden flag) for keys absent from the bundle.
     */
    protected void restoreInstanceState(Bundle savedInstanceState){
        if (savedInstanceState != null) {
            logger_.log("savedInstanceState = " + savedInstanceState);
            if (savedInstanceState.containsKey("freetext")) {
            	freeText_ = savedInstanceState.getString("freetext");
            }
            if (savedInstanceState.containsKey("checklist")) {
                checkList_ = savedInstanceState.getBooleanArray("checklist");
            }
            if (savedInstanceState.containsKey("prefecture")) {
                prefectureItem_ = savedInstanceState.getParcelable("prefecture");
            }
            
            if (savedInstanceState.containsKey(BUNDLE_KEY_MAKE_CONDITION)) {
            	searchCondition_ = savedInstanceState.getString(BUNDLE_KEY_MAKE_CONDITION);
            }
            
            if (savedInstanceState.containsKey(BUNDLE_KEY_SEARCH_BOX_HIDDEN)) {
                searchBoxHidden_ = savedInstanceState.getBoolean(BUNDLE_KEY_SEARCH_BOX_HIDDEN);
            }
        }
    }

    protected View.OnClickListener createFreeTextClearButtonOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the text box; no new search runs until the submit button is pressed.
                freetextView_.setText("");
            }
        };
    }

    protected View.OnClickListener createSearchSubmitButtonOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close ime
                final Context context = v.getContext();
                // Order matters: search() and makeSearchCondition() both read the panel's views,
                // so the summary placed on the button matches the values just searched.
                UserInterfaceUtils.hideSoftwareKeyboard(context, v.getWindowToken());

                // do search and close panel
                search();
                searchPanel_.close();
                
                //button eye catch
                searchCondition_ = makeSearchCondition();
                searchPanelOpenCloseButton_.setSearchCondition(searchCondition_);
                
                AnalyticsManager.getInstance().setSimpleAction("/store_locator/search/" , null); //$NON-NLS-1$
            }
        };
    }

    protected StoreLocatorSearchPanelPrefectureSelection.OnClearButtonClickedListener createPrefectureSelectionOnClearListener() {
        return new StoreLocatorSearchPanelPrefectureSelection.OnClearButtonClickedListener() {
            @Override
            public void onClick(StoreLocatorSearchPanelPrefectureSelection v) {
                // Clears only the button's selection; prefectureItem_ takes the null at the next
                // onPause.
                v.setSelectedPrefecture(null);
            }
        };
    }

    protected CustomScrollView.OnScrollListener createOnScrollListener() {
        return new CustomScrollView.OnScrollListener()
        {
            @Override
            public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
            }

            @Override
            public void onBounceTop(float scale, float translationY) {
                // Opens the panel when the top bounce, divided by scale, passes 110: translationY
                // 150 at scale 1.2 gives 125 and opens it, while 120 at scale 1.2 gives 100 and
                // does not.
                if (110.0F < translationY / scale) {
                    searchPanel_.open();
                }
            }

            @Override
            public void onBounceBottom(float scale, float translationY) {
            }

            @Override
            public void onScrollChanged(int left, int top, int oldl, int oldt) {
                // Any scroll of the list collapses the panel.
                searchPanel_.close();
            }
        };
    }

    protected View.OnClickListener createPrefectureSelectorButtonOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FragmentFactory factory = FragmentFactory.getInstance();
                final Bundle args = new Bundle();
                // A fresh receiver per click; the picker fragment is expected to find it under
                // "out_result" and send its choice back through it.
                final Parcelable result = createPrefectureSelectionResultReceiver();
                args.putParcelable("out_result", result);
                final UQFragment f = factory.createFragment(StoreLocatorPrefectureSelectionFragment.class, args);
                // Requires a parent navigation fragment; the picker slides in on top of this
                // screen.
                getParentNavigationFragment().pushFragmentView(f, UQNavigationFragment.ANIMATION_SLIDE);
            }
        };
    }

    protected Parcelable createPrefectureSelectionResultReceiver() {
        // Uses handler_, so this must be called after onAttach has set it.
        return new PrefectureSelectionResultReceiver(handler_, this);
    }

    protected View.OnFocusChangeListener createFreeTextViewOnFocusChangeListener() {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the keyboard whenever the text box loses focus, not only on submit.
                if (!hasFocus) {
                    final Context context = v.getContext();
                    UserInterfaceUtils.hideSoftwareKeyboard(context, v.getWindowToken());
                }
            }
        };
    }

    /**
     * Protected factory method, so a subclass can override it to supply its own adapter.
     */
    protected StoreLocatorSearchListBaseAdapter createStoreLocatorSearchListBaseAdapter() {
        return new StoreLocatorSearchListBaseAdapter();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        logger_.log("onSaveInstanceState");
        // Writes the fields captured at the last onPause, not the live views.
        outState.putString("freetext", freeText_);
        outState.putBooleanArray("checklist", checkList_);
        outState.putParcelable("prefecture", prefectureItem_);
        outState.putBoolean(BUNDLE_KEY_SEARCH_BOX_HIDDEN, searchBoxHidden_);
    }

    @Override
    public void onDestroyView() {
        logger_.log("onDestroyView");

        // adapter
        if (adapter_ != null) {
            // Invalidating before dropping the adapter tells the attached list that its data is
            // gone.
            adapter_.notifyDataSetInvalidated();
            adapter_ = null;
        }

        // search panel
        searchPanel_.clearAnimation();
        // Listeners and view references are released so the discarded views no longer reach this
        // fragment; the state fields remain for the next onCustomCreateView.
        searchPanel_ = null;
        searchPanelOpenCloseButton_.setFocusable(false);
        searchPanelOpenCloseButton_.setFocusableInTouchMode(false);
        searchPanelOpenCloseButton_.setOnClickListener(null);
        searchPanelOpenCloseButton_.setOnTouchListener(null);
        searchPanelOpenCloseButton_ = null;
        submitButton_.setOnClickListener(null);
        submitButton_.setOnTouchListener(null);
        submitButton_ = null;

        // search panel: item selector checkboxes
        itemsCheckboxes_ = null;

        // search panel: prefecture selection
        if (prefectureSelectorButton_ != null) {
            prefectureSelectorButton_.setSelectedPrefecture(null);
            prefectureSelectorButton_.setClickable(false);
            prefectureSelectorButton_.setOnClickListener(null);
            prefectureSelectorButton_.setOnClearButtonClickedListener(null);
            prefectureSelectorButton_ = null;
        }

        // search panel: free input text box
        freetextContainerView_.setOnClearButtonClickedListener(null);
        // The free-text views are never null-checked here, so this method relies on
        // onCustomCreateView having run.
        freetextContainerView_ = null;
        freetextView_.setFocusable(false);
        freetextView_.setFocusableInTouchMode(false);
        freetextView_.setOnFocusChangeListener(null);
        freetextView_ = null;

        // store list (main flow)
        mainFlow_.setAdapter(null);
        mainFlow_.setOnScrollListener(null);
        mainFlow_.setScrollContainer(false);
        mainFlow_ = null;

        // super is called last, after the views have been detached above.
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        prefectureItem_ = null;

        // Empties the tile list only when the fragment itself is destroyed, not when just its view
        // is.
        tiles_.clear();

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the first start searches automatically; returning to this screen reuses the model's
        // last result.
        if (firstTime_) {
            search();
            searchCondition_ = makeSearchCondition();
            // firstTime_ is cleared only after the search is issued, so reloadContent in the
            // onResume that follows can build tiles.
            searchPanelOpenCloseButton_.setSearchCondition(searchCondition_);
            firstTime_ = false;
        }
    }

    @Override
    public void onResume() {
        logger_.log("onResume");

        super.onResume();

        // restore UI state
        resumeSearchBox();

        final LocationManager locationMan = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean locationProviderFound = false;
        // A provider counts only if it is enabled and is not the passive provider, which delivers
        // only fixes requested by others.
        for (final String providerKey : locationMan.getProviders(true)) {
            if (!providerKey.equals(LocationManager.PASSIVE_PROVIDER)
             && locationMan.isProviderEnabled(providerKey)) {
                locationProviderFound = true;
            }
        }

        // Shows the GPS warning at most once, even if later resumes still find no usable provider.
        if (!locationProviderFound && !locationProviderWarningSeen_) {
            // show GPS warn dialog
            locationProviderWarningSeen_  = true;
            final DialogGpsWarnFragment f = DialogGpsWarnFragment.newInstance();
            f.show(getChildFragmentManager(), null);
        }

        // reload content
        reloadContent();
        // The observer lives only from onResume to onPause; results that arrive while paused are
        // picked up by the reloadContent call made on the next resume.
        storeLocatorSeachModel_.addObserver(observer_);
        for (final TileContainer container : tiles_) {
            container.dispatchEvent(TileContainer.Event.START_ANIMATION);
        }

        // set focus on open/close button
        searchPanelOpenCloseButton_.requestFocus();

        // analytics
        AnalyticsManager.ATSN("store_locator"); //$NON-NLS-1$
    }

    @Override
    public void onPause() {
        logger_.log("onPause");

        // close keyboard
        if (freetextView_ != null) {
            UserInterfaceUtils.hideSoftwareKeyboard(freetextView_.getContext(), freetextView_.getWindowToken());
        }

        // dispatch event
        storeLocatorSeachModel_.deleteObserver(observer_);
        for (final TileContainer container : tiles_) {
            container.dispatchEvent(TileContainer.Event.END_ANIMATION);
        }

        // save UI state
        checkList_ = itemsCheckboxes_.getCheckStatus();
        // Captures the panel into fields before the views may be destroyed.
        freeText_ = freetextView_.getText().toString();
        if (prefectureSelectorButton_ != null) {
            prefectureItem_ = prefectureSelectorButton_.getSelectedPrefecture();
        }
        // Hidden is stored as the inverse of the panel being open.
        searchBoxHidden_ = !searchPanel_.isOpen();

        super.onPause();
    }

    private void resumeSearchBox() {
        Bundle args;
        if ((args = getArguments()) != null &&
                args.containsKey(BUNDLE_KEY_SEARCH_BOX_HIDDEN)) {
            searchBoxHidden_ = args.getBoolean(BUNDLE_KEY_SEARCH_BOX_HIDDEN);
            // The argument is removed after reading so it applies once; later resumes use the
            // state captured in onPause.
            args.remove(BUNDLE_KEY_SEARCH_BOX_HIDDEN);
        }

        if (searchBoxHidden_) {
            // No-animation variants, so the panel is already in place when the screen returns.
            searchPanel_.closeNoAnimation();
        }
        else {
            searchPanel_.openNoAnimation();
        }
    }

    /*******************************************************
     * Observer to detect events fired by the search model *
     *******************************************************/
    private Observer observer_ = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // The data is expected to be a Message; only R.id.msg_item triggers a rebuild, and
            // other message ids are ignored.
            Message msg = (Message) data;
            if (msg.what == R.id.msg_item) {
                reloadContent();
            }
        }
    };

    protected void reloadContent() {
        // Does nothing while the model has no result; with a result the list is cleared first, and
        // tiles are rebuilt only after the first onStart.
        if (storeLocatorSeachModel_.getResult() != null) {
            tiles_.clear();
            if (!firstTime_) {
            	// Both loops break once their counter exceeds 30, so each takes at most 31
            	// results: for 50 stores the map tile gets the first 31, and 31 store tiles follow
            	// it.
            	int i = 0;
            	int j = 0;
            	ArrayList<StoreMasterItem> items = new ArrayList<StoreMasterItem>();
            	for(StoreMasterItem masterItem : storeLocatorSeachModel_.getResult()){
            		if(j > 30){
            			break;
            		}
            		items.add(masterItem);
            		j++;
            	}
                // The single map tile is always first in the list, before the per-store tiles.
                tiles_.add(new StoreLocatorMapTileContainer(this, items, StoreLocatorMapTileContainer.MapState.SEARCH));
                for (StoreMasterItem item : storeLocatorSeachModel_.getResult()) {
                	if(i > 30){
            			break;
            		}
                    tiles_.add(new StoreLocatorTileContainer(this, item));
                	i++;
                }
                adapter_.notifyDataSetChanged();
            }
        }
    }

    public void setSelectedPrefectureItem(PrefectureItem selectedPrefectureItem) {
        // Prefecture board has selected item
        logger_.log("setSelectedPrefectureItem : " + selectedPrefectureItem.getName());
        // The cached field is updated even when the button is absent, so the choice is still saved
        // and restored.
        prefectureItem_ = selectedPrefectureItem;
        if (prefectureSelectorButton_ != null) {
            prefectureSelectorButton_.setSelectedPrefecture(selectedPrefectureItem);
            prefectureSelectorButton_.invalidate();
        }
    }

    /*****************************************************
     * protected methods           								*
     ******************************************************/
    /** Do search with current search panel parameters */
    protected void search() {
        // Every parameter starts as null, meaning that filter is left out; only a checked box or a
        // non-empty field sets a value.
        String freetext = null;
        String pcode = null;
        String tcode = null;
        String product_class = null;
        String park = null;
        String newstore = null;
        String localCode = null;
        int max = 0;


        // 1. create parameter
        freetext = freetextView_.getText().toString();
        // An empty text box is sent as null, not as an empty string.
        if (TextUtils.isEmpty(freetext)) {
            freetext = null;
        }

        // New Store
        if (itemsCheckboxes_.isCheckedFromId(StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_news)) {
            newstore = "1";
        }

        // Parking
        if (itemsCheckboxes_.isCheckedFromId(StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_park)) {
            park = "1";
        }

        // product class
        if (itemsCheckboxes_.isCheckedFromId(StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_baby)) {
            // Baby and kids combine with a colon: both checked sends 10001:10002, one checked
            // sends its own code, and neither sends null.
            if (itemsCheckboxes_.isCheckedFromId(StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_kids)) {
                product_class = "10001:10002";
            }
            else {
                product_class = "10001";
            }
        }
        else if (itemsCheckboxes_.isCheckedFromId(StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_kids)) {
            product_class = "10002";
        }

        // store type
        // Large takes precedence. If both large and huge are checked, only "1001" is sent.
        if (itemsCheckboxes_.isCheckedFromId(StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_large)) {
            tcode = "1001";
        }
        else if (itemsCheckboxes_.isCheckedFromId(StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_huge)) {
            tcode = "1005";
        }


        // prefecture
        PrefectureItem item = null;
        if (prefectureSelectorButton_ != null) {
            item = prefectureSelectorButton_.getSelectedPrefecture();
        }
        if (item != null) {
            pcode = item.getPcode();
        }

        // The locale code is sent only together with a prefecture code; without a prefecture it
        // stays null.
        if (pcode != null) {
            localCode = GlobalConfig.getLocaleCode();
        }



        // max
        max = GlobalConfig.getStoreLocatorSearchLimit();

        // 2. Do search
        storeLocatorSeachModel_.search(freetext, pcode, tcode, product_class, park, newstore, localCode, max);
    }

    protected String makeSearchCondition() {
        // Builds the button summary from the live views, each part followed by a space, so a
        // non-empty result keeps a trailing space and the result is empty when nothing is set.
        final StringBuffer sb = new StringBuffer();
        final String freetext = freetextView_.getText().toString();
        final PrefectureItem prefecture;

        if (prefectureSelectorButton_ != null) {
            prefecture = prefectureSelectorButton_.getSelectedPrefecture();
        }
        else {
            prefecture = null;
        }
        final boolean[] checklist = itemsCheckboxes_.getCheckStatus();

        // Checks the view's length, so an empty box adds nothing.
        if (freetext != null && freetextView_.length() > 0) {
            sb.append(freetext).append(" "); //$NON-NLS-1$
        }
        if (prefecture != null) {
            sb.append(prefecture.getName()).append(" "); //$NON-NLS-1$
        }
        // Checkbox labels are appended in index order: text "coat" with items 0 and 2 checked
        // gives "coat <label 0> <label 2> ".
        for (int i = 0; i < checklist.length; i++) {
            if (checklist[i]) {
                sb.append(itemsCheckboxes_.getSearchItemText(i)).append(" "); //$NON-NLS-1$
            }
        }

        return sb.toString();
    }
    
}
