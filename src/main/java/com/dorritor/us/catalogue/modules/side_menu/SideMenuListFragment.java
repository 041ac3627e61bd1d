/*
 * Shows a fixed, ordered list of side menu entries and turns a tap on an entry into a link scheme
 * that is opened in a swap window. The constructor builds the entry list once and reads user
 * preferences to decide which rows carry a notification badge. The inner adapter binds each entry
 * to a possibly recycled cell and styles its text with the typeface loaded in onCustomCreateView.
 * A click pops the parent's child view, maps the entry's string resource id to a scheme through
 * getSideMenuLinkSchema, logs analytics and opens the scheme. onDestroyView detaches and drops the
 * adapter and the list view.
 */
package com.dorritor.us.catalogue.modules.side_menu;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.common.FontManager;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.views.CustomScrollView;
import com.dorritor.us.catalogue.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * The Class SideMenuListFragment.
 */
public class SideMenuListFragment extends UQFragment {

	/** The tf uniqlo light_. */
	protected Typeface tfUniqloLight_;
	
	/** The adapter_. */
	private SideMenuListAdapter adapter_ = null;
	
	/** The list view_. */
	CustomScrollView listView_ = null;
	
	/** The array list_. */
	private final ArrayList<SideMenuItem> arrayList_;
	
	/**
	 * Read once in the constructor and used only there to pick badges, so badges reflect
	 * preference state at the time the fragment is constructed.
	 */
	private UserSettingsModel pref_;

	/**
	 * The Class SideMenuItem.
	 */
	private static class SideMenuItem {
		
		/** The left image id_. */
		private final int leftImageId_;
		
		/** The cell text_. */
		private final int cellText_;
		
		/** The right image id_. */
		private final int rightImageId_;

		/**
		 * Instantiates a new side menu item.
		 *
		 * @param leftImageId the left image id
		 * @param cellText the cell text
		 * @param rightImageId the right image id
		 */
		public SideMenuItem(int leftImageId, int cellText, int rightImageId) {
			// An entry is identified by its text resource id: the divider logic and
			// getSideMenuLinkSchema both compare cellText_ against string resource ids, and a
			// right image id of 0 means no badge.
			leftImageId_ = leftImageId;
			cellText_ = cellText;
			rightImageId_ = rightImageId;
		}

		/**
		 * Gets the right image id.
		 *
		 * @return the right image id
		 */
		public int getRightImageId() {
			return rightImageId_;
		}
		
		/**
		 * Gets the left image id.
		 *
		 * @return the left image id
		 */
		public int getLeftImageId() {
			return leftImageId_;
		}

		/**
		 * Gets the cell text.
		 *
		 * @return the cell text
		 */
		public int getCellText() {
			return cellText_;
		}
	}
	
	/**
	 * The Class SideMenuListAdapter.
	 */
	private class SideMenuListAdapter extends BaseAdapter {

		/** The inflater_. */
		private final LayoutInflater inflater_;

		/**
		 * Instantiates a new side menu list adapter.
		 *
		 * @param inflater the inflater
		 */
		public SideMenuListAdapter(LayoutInflater inflater) {
			this.inflater_ = inflater;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			// Count and items come straight from the list built in the constructor, which is never
			// changed afterwards, so the rows keep the constructor's entries and order.
			return getMenuItemArray().size();
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return getMenuItemArray().get(position);
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are told apart only by position, which the listeners
			// below capture.
			return 0;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			
			// A new cell is inflated only when there is no recycled view; a reused view still
			// carries the previous entry's images, margins and listeners, which the steps below
			// overwrite.
			if (view == null) {
				view = inflater_.inflate(R.layout.cell_side_menu, null);			
			}

			ImageView leftImage = (ImageView)view.findViewById(R.id.cell_left_image);
			ImageView rightImage = (ImageView)view.findViewById(R.id.cell_right_image);
			TextView textView = (TextView)view.findViewById(R.id.cell_textview);
			
            RelativeLayout divider = (RelativeLayout)view.findViewById(R.id.cell_divider);
			
			// The typeface is reapplied on every bind from the field set in onCustomCreateView.
			textView.setTypeface(tfUniqloLight_);
			
			SideMenuItem menuItem = getMenuItemArray().get(position);
			
			if (menuItem != null) {
				leftImage.setImageResource(menuItem.getLeftImageId());
				// A zero badge id clears the drawable explicitly because a recycled view may still
				// show another row's badge; without this, the news row's notification icon could
				// appear on an unrelated row.
				if(menuItem.getRightImageId() == 0) {
					rightImage.setImageDrawable(null);
				} else {
					rightImage.setImageResource(menuItem.getRightImageId());					
				}
				textView.setText(menuItem.getCellText());

                LinearLayout.LayoutParams dividerParams = (LinearLayout.LayoutParams) divider.getLayoutParams();

                // The three online store rows get their divider indented by the header_height
                // dimension, and all other rows reset the margin to zero, which is needed because
                // the params may belong to a recycled view indented earlier.
                int marginLeft = getResources().getDimensionPixelSize(R.dimen.header_height);
                if (  menuItem.getCellText() == R.string.STR_ONLINESTORE
                   || menuItem.getCellText() == R.string.STR_ONLINESTORE_MEN
                   || menuItem.getCellText() == R.string.STR_ONLINESTORE_WOMEN ) {
                    dividerParams.setMargins(marginLeft,0,0,0);
                }else {
                    dividerParams.setMargins(0,0,0,0);
                }

                // Reassigning the params makes the view apply the changed margins.
                divider.setLayoutParams(dividerParams);
			}
			
			// Highlights the row with a red background and white icons and text while a finger is
			// down or moving, and restores a white background and black text on any other action
			// such as up or cancel.
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					ImageView li = (ImageView)view.findViewById(R.id.cell_left_image);
					ImageView ri = (ImageView)view.findViewById(R.id.cell_right_image);
					TextView t = (TextView)view.findViewById(R.id.cell_textview);
					
					if(motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
						view.setBackgroundColor(Color.RED);
						li.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
						ri.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
						t.setTextColor(Color.WHITE);			
					} else {
						view.setBackgroundColor(Color.WHITE);
						li.clearColorFilter();
						ri.clearColorFilter();
						t.setTextColor(Color.BLACK);
					}

					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
						Log.d("SideMenuListFragment", "on item touch in getView down: " + position);			
					}
					if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
						Log.d("SideMenuListFragment", "on item touch in getView up: " + position);			
					}
					
					// Returning false leaves the touch unconsumed, so the click listener below
					// still fires on release.
					return false;
				}
			});
			
			// The listener captures this bind's position; rebinding the view later replaces it
			// with a listener for the new position.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Pops the parent's child fragment view and calls setTongari(false) before any
					// navigation; without a parent navigation fragment this step is skipped.
					if (getParentNavigationFragment() != null) {
						getParentNavigationFragment().popChildFragmentView();
						getParentNavigationFragment().getNavigationBarView().setTongari(false);
					}
					
					SideMenuItem menuItem = getMenuItemArray().get(position);
					try {
						String linkSchema = getSideMenuLinkSchema(menuItem.getCellText());
						// A null schema, returned for any text id with no mapping, skips analytics
						// and navigation, so only the step above takes effect.
						if (linkSchema != null) {
							AnalyticsManager.ATSN("sidemenu");
							// The page analytics call is sent only when the scheme resolves to a
							// URL, while the swap window opens either way.
							String url = GlobalConfig.getUrlFromScheme(linkSchema);
							if (url != null) {
								AnalyticsManager.ALOGS("/sidemenu/",null, url);
							}
							StoryManager.getInstance().openSwapWindow(linkSchema);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			});
			
			return view;
		}

	}

	/**
	 * New instance.
	 *
	 * @return the side menu list fragment
	 */
	public static SideMenuListFragment newInstance() {
		// Arguments are always set, even if empty, so setArguments runs and logs the side menu
		// page view once for each new instance.
		SideMenuListFragment fragment = new SideMenuListFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Instantiates a new side menu list fragment.
	 */
	public SideMenuListFragment() {
		// The order of these additions is the display order. The AR camera row shows the
		// notification badge until the camera guide is marked seen, and the news row shows it
		// while news is flagged new.
		arrayList_ = new ArrayList<SideMenuItem>();
		pref_ = ModelManager.getInstance().getUserPreferences();
		arrayList_.add(new SideMenuItem(R.drawable.cell_icn_onlinestore, R.string.STR_ONLINESTORE, 0));
		arrayList_.add(new SideMenuItem(R.drawable.cell_icn_onlinestore_women, R.string.STR_ONLINESTORE_WOMEN, 0));
		arrayList_.add(new SideMenuItem(R.drawable.cell_icn_onlinestore_men, R.string.STR_ONLINESTORE_MEN, 0));
		arrayList_.add(new SideMenuItem(R.drawable.cell_icn_onlinestore_kids, R.string.STR_ONLINESTORE_KIDS, 0));
		arrayList_.add(new SideMenuItem(R.drawable.cell_icn_storelocator, R.string.STR_STORELOCATOR, 0));
		arrayList_.add(new SideMenuItem(R.drawable.ar_camera_sidemenu_icon, R.string.STR_VIRTUAL_CAMERA, !pref_.isArCameraGuideSeen() ? R.drawable.cell_notif : 0));
		arrayList_.add(new SideMenuItem(R.drawable.cell_icn_mystore, R.string.STR_MYSTORE, 0));
		arrayList_.add(new SideMenuItem(R.drawable.cell_icn_news, R.string.STR_NEWS, !pref_.isUniqloNewsNew() ? 0 : R.drawable.cell_notif));
		arrayList_.add(new SideMenuItem(R.drawable.cell_chirashi, R.string.STR_ENEWS_LETTER, 0));
		arrayList_.add(new SideMenuItem(R.drawable.cell_icn_community, R.string.STR_COMMUNITY, 0));
		arrayList_.add(new SideMenuItem(R.drawable.cell_icn_uniqlo, R.string.STR_UNIQLO_LIFE_TOOLS, 0));
		arrayList_.add(new SideMenuItem(R.drawable.cell_icn_settings, R.string.STR_SETTINGS, 0));		
	}

	/* (non-Javadoc)
	 * @see com.dorritor.global.fragments.UQFragment#setArguments(android.os.Bundle)
	 */
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// Logs the side menu page view whenever arguments are set, which is not tied to when the
		// view is displayed.
		AnalyticsManager.ALOG("/sidemenu/",null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/* (non-Javadoc)
	 * @see com.dorritor.global.fragments.UQFragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/* (non-Javadoc)
	 * @see com.dorritor.global.fragments.UQFragment#onCustomCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The scroll view is given the adapter directly, so the rows are produced by
		// SideMenuListAdapter.getView.
		View v = inflater.inflate(R.layout.side_menu_list, container, false);
		adapter_ = new SideMenuListAdapter(inflater);
		listView_ = (CustomScrollView)v.findViewById(R.id.listView);
		listView_.setAdapter(adapter_);
				
		// Loaded after the adapter is attached; getView reads this field on each bind to style the
		// cell text.
		tfUniqloLight_ = FontManager.getInstance().get(FontManager.Type.UNIQLO_LIGHT);
		
		return v;
	}
	
	/* (non-Javadoc)
	 * @see com.dorritor.global.fragments.UQFragment#onDestroyView()
	 */
	@Override
	public void onDestroyView() {
		// Invalidates and detaches the adapter, then drops both references before calling super;
		// adapter_ is dereferenced without a null check, so this relies on onCustomCreateView
		// having run.
		adapter_.notifyDataSetInvalidated();
		listView_.setAdapter(null);
		adapter_ = null;
		listView_ = null;
		super.onDestroyView();
	}
	
	/**
	 * Gets the menu item array.
	 *
	 * @return the menu item array
	 */
	private ArrayList<SideMenuItem> getMenuItemArray() {
		return arrayList_;
	}
	
	/**
	 * Gets the side menu link schema.
	 *
	 * @param name the name
	 * @return the side menu link schema
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 */
	private String getSideMenuLinkSchema(int name) throws UnsupportedEncodingException {
		// The start model is fetched on every click; its result supplies the four store URLs and
		// feeds the community and life tools schemes.
		StartModel m = ModelManager.getInstance().get(ModelKey.START);
		
		// Nested conditionals map a text resource id to a scheme, and the first match wins; for
		// example the news entry yields its scheme with tab_flag=1 when the news_has_tab boolean
		// resource is true and tab_flag=0 when it is false, and an id that matches no branch
		// yields null.
		return 
			(name == R.string.STR_ONLINESTORE ? m.getResult().getOnlineStoreUrl() :
			(name == R.string.STR_ONLINESTORE_MEN ? m.getResult().getEcMenUrl() :
			(name == R.string.STR_ONLINESTORE_WOMEN ? m.getResult().getEcWomenUrl() :
			(name == R.string.STR_ONLINESTORE_KIDS ? m.getResult().getEcKidsUrl() :
			(name == R.string.STR_STORELOCATOR ? "uniqloapp://storelocator" :
			(name == R.string.STR_VIRTUAL_CAMERA ? "uniqloapp://arcamera" :
			(name == R.string.STR_MYSTORE ? "uniqloapp://mystore" :
			(name == R.string.STR_NEWS ? "uniqloapp://uniqlo_news?tab_flag=" + (getResources().getBoolean(R.bool.news_has_tab)?"1":"0") :
			(name == R.string.STR_ENEWS_LETTER ? "uniqloapp://enewsletter" :
			(name == R.string.STR_COMMUNITY ? GlobalConfig.APP_SCHEMA_UQLinkCommunity(m.getResult()) : 
			(name == R.string.STR_UNIQLO_LIFE_TOOLS ? GlobalConfig.APP_SCHEMA_UQLinkLifeTools(m.getResult()) :
			(name == R.string.STR_SETTINGS ? "uniqloapp://settings" :
			(name == R.string.STR_VIRTUAL_CAMERA ? "uniqloapp://arcamera" :
            null)))))))))))));
	}
}
