/*
 * Lists the saved AR scan history from ArCameraModel in a ListView, newest entry first, with a
 * type label, title, timestamp and thumbnail per row. On resume it registers observers on the
 * model and the image manager, reloads the history from preferences and refreshes the list; on
 * pause it unregisters them. Model messages update the progress bar, and msg_item also refreshes
 * the rows. Image manager notifications refresh the rows so that downloaded thumbnails appear.
 * Tapping a row opens the entry's link in a push window.
 */
package com.dorritor.global.modules.chirashi_scan;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.story.StoryManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

@SuppressLint("SimpleDateFormat")
public class ArCameraHistoryFragment extends UQFragment implements AdapterView.OnItemClickListener {

	/**
	 * Both models are fetched from the ModelManager singleton when the fragment object is built,
	 * before onCreate.
	 */
	private ArCameraModel model_ = ModelManager.getInstance().get(ModelKey.ArCamera);
	private ListView listView_;
	private ProgressBar activityIndicator_;
	private ArCameraListAdapter adapter_;

	private ImageManager imageManager_ = ModelManager.getInstance().get(ModelKey.IMAGE_MANAGER);

	public static ArCameraHistoryFragment newInstance(FragmentFactory fragmentFactory) {
		return fragmentFactory.createFragment(ArCameraHistoryFragment.class, new Bundle());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter holds no copy of the data and reads model_.getResult() live, so
		// notifyDataSetChanged is enough to show changes to that list.
		adapter_ = new ArCameraListAdapter();
	}

	@Override
	public View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ar_camera_history, container, false);

		listView_ = (ListView) view.findViewById(R.id.arcameraListView);
		listView_.setAdapter(adapter_);

		activityIndicator_ = (ProgressBar) view.findViewById(R.id.progressBar1);

		listView_.setOnItemClickListener(this);
		
		// The empty view is shown whenever getCount returns 0.
		listView_.setEmptyView(view.findViewById(R.id.arcamera_history_empty));
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		getParentNavigationFragment().setNavigationTitle(getString(R.string.ar_camera_window_title_history));

		// Observers exist only between onResume and onPause, so a fragment that is not visible
		// never receives model or image updates.
		model_ .addObserver(observer_);
		configureActivityIndicator();

		imageManager_.addObserver(imageObserver_);
		configureImages();
		
		// loadData replaces the model's list with the saved history, so the list redraws from
		// fresh data.
		model_.loadData();
		adapter_.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
			model_.deleteObserver(observer_);
			imageManager_.deleteObserver(imageObserver_);
		super.onPause();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	private void configureActivityIndicator() {
		activityIndicator_.setVisibility(model_.isBusy() ? View.VISIBLE : View.GONE);
	}

	private Observer observer_ = new Observer() {
		@Override
		public void update(Observable observable, Object data) {

			Message msg = (Message) data;
			
			// Any message updates the progress bar, but only msg_item refreshes the rows.
			if (msg.what == R.id.msg_item) {
				adapter_.notifyDataSetChanged();
			}
			configureActivityIndicator();
		}
	};

	private final Observer imageObserver_ = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			configureImages();
		}
	};

	private void configureImages()
	{
		adapter_.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes directly into the model list, which is the same list and order the
		// adapter shows.
		ArCameraInfoItem item = model_.getResult().get(position);
		// Entries without a title or a link are not opened.
		if(item != null && item.getWebViewTitle() != null && item.getLinkSchema() != null) {
			StoryManager.getInstance().openPushWindow(item.getWebViewTitle(), item.getLinkSchema());
		}
	}

	class ArCameraListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return model_.getResult().size();
		}

		@Override
		public Object getItem(int index) {
			return model_.getResult().get(index);
		}

		@Override
		public long getItemId(int index) {
			// The row id is simply the position, so ids are not stable across inserts.
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.ar_camera_history_item, null);
			}

			ArCameraInfoItem item = (ArCameraInfoItem) getItem(index);
			
			TextView tv = (TextView) convertView.findViewById(R.id.markettype);
			// The stored numeric marker type is mapped to an enum and then to a display string.
			ARMarkerInfoUtil.markerType type = ARMarkerInfoUtil.getMarkerTypeByTypeId(item.getMarkerType());
			String typeText = ARMarkerInfoUtil.getPicStringByMarkerType(getActivity().getApplicationContext(), type);
			tv.setText(typeText);
			
			tv = (TextView) convertView.findViewById(R.id.article_name);
			tv.setText(item.getWebViewTitle());

			tv = (TextView) convertView.findViewById(R.id.item_timestamp);
			// The stored time is in seconds and is converted to milliseconds for Date; for
			// example, 90 becomes 90000.
			tv.setText(sdf.format(new Date(item.getGetDatetime() * 1000L)));
			
			// desc is null when the thumbnail URL is null or empty; the image then stays cleared.
			ImageManager.ImageDescriptor desc = model_.getImage(item.getThumbnailUrl());
			ImageView img = (ImageView)convertView.findViewById(R.id.article_image);
			// A recycled row shows no other entry's thumbnail until this one's is ready.
			img.setImageDrawable(null);

			if(desc != null) {
				Drawable drawable = desc.getDrawable();
				if(drawable != null) {
					img.setImageDrawable(drawable);
				} else {
					// A missing drawable starts a download, and imageObserver_ refreshes the list
					// on any image manager notification, so this row is bound again later.
					desc.startDownload();
				}
			}

			return convertView;
		}
	}
	/**
	 * SimpleDateFormat is not thread-safe, and this instance is shared by every getView call on
	 * the adapter.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");

}
