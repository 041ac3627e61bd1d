/*
 * A tile that shows the normal chirashi item's date range and a gadget image, and opens a modal
 * window through a URI when tapped. getView binds a new or recycled ChirashiTileView, fills it
 * from the chirashi model and the user's new flag, and requests the image. onResume registers
 * observers on the image manager and the chirashi model, and onPause removes them. An image
 * descriptor is looked up by URL; when it is missing, one is created with a cache file named from
 * a digest of the URL, and its download starts if it has no drawable yet.
 */
package com.dorritor.global.modules.chirashi;

import android.content.Context;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.R;
import com.dorritor.global.common.DigestUtil;
import com.dorritor.global.fragments.TransitionContext;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ModelStore;
import com.dorritor.global.models.gen.ChirashiItem;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.LayoutTileBase;
import com.dorritor.global.tile.Tile;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

public class ChirashiTile extends LayoutTileBase {
	private static final String LOG_TAG = "ChirashiTile";
	private static final int CHIRASHI_THUMBNAIL_IMAGE_SIZE = 300; // UIサイズ
	private static final String CACHE_NAME = "tile_chirashi"; // 画像キャッシュディレクトリ名
	private ChirashiTileView tileView_ = null;
	private ImageManager imageManager_ = ModelStore.get(ModelKey.IMAGE_MANAGER);
	private ChirashiModel chirashiModel_ = ModelStore.get(ModelKey.CHIRASHI);
	private Observer imageObserver_;
	/**
	 * Handles only msg_item messages, and refreshes the view only after getView has bound one.
	 */
	private Observer chirashiItemObserver_ = new Observer() {

		@Override
		public void update(Observable observable, Object data) {
			Message message = (Message) data;
			switch (message.what) {
			case R.id.msg_item:
				ChirashiItem item = chirashiModel_
						.getChirashiItemWithType(ChirashiModel.ChirashiType.NORMAL);
				if (item != null && tileView_ != null) {
					tileView_.setDataSource(item);
					UserSettingsModel pref = ModelManager.getInstance()
							.getUserPreferences();
					tileView_.setNewMark(false, pref.isChirashiNew());
					Log.d(LOG_TAG, "[chirashiItem update] is Chirashi new:" + Boolean.toString(pref.isChirashiNew()));
					reloadContent(tileView_);
				}
				break;
			}
		}

	};

	public ChirashiTile(Fragment parent, int typeId) {
		super(parent, typeId);
	}

	/**
	 * Keeps the type id given at registration and passes it to every tile it creates.
	 */
	public static class Creator implements Tile.Creator {
		private int typeId_ = 0;

		@Override
		public void onRegister(int typeId, String tileId) {
			typeId_ = typeId;
		}

		@Override
		public Tile create(Fragment parent) {
			return new ChirashiTile(parent, typeId_);
		}
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView,
			ViewGroup parent) {
		// A view is inflated, and its click listener attached, only when no recycled view is
		// supplied.
		if (convertView == null) {
			convertView = inflater.inflate(
					ChirashiModule.ResourceConfig.tile_chirashi, null);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.d(LOG_TAG, "onClick");
					TransitionContext context = new TransitionContext(getVerticalAxis(), getLayoutItem());
					StoryManager.getInstance().openModalWindow(
							"uniqloapp://chirashi", context);
				}
			});
		}
		// Reassigned on every call, so the observer created in onResume targets the most recently
		// bound view; it is null if onResume runs before any getView.
		tileView_ = (ChirashiTileView) convertView;
		ChirashiItem item = chirashiModel_
				.getChirashiItemWithType(ChirashiModel.ChirashiType.NORMAL);
		if (item != null) {
			tileView_.setDataSource(item);
		}
		UserSettingsModel pref = ModelManager.getInstance().getUserPreferences();
		Log.d(LOG_TAG, "[getView] is Chirashi new:" + Boolean.toString(pref.isChirashiNew()));
		tileView_.setNewMark(false, pref.isChirashiNew());
		reloadContent(tileView_);
		return convertView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(LOG_TAG, "onResume");

		// 以前の監視を解除してから登録し直す
		if(imageObserver_ != null) {
			imageManager_.deleteObserver(imageObserver_);
		}
		// The observer holds the view weakly, so registration does not keep a discarded view
		// alive.
		imageObserver_ = new ImageObserver(tileView_);
		imageManager_.addObserver(imageObserver_);
		chirashiModel_.addObserver(chirashiItemObserver_);
	}

	@Override
	public void onPause() {
		Log.d(LOG_TAG, "onPause");
		// Removing the observers here, paired with re-adding them in onResume, keeps them
		// registered only while the tile is resumed.
		if (chirashiModel_ != null) {
			chirashiModel_.deleteObserver(chirashiItemObserver_);
		}
		if (imageObserver_ != null) {
			imageManager_.deleteObserver(imageObserver_);
			imageObserver_ = null;
		}
		super.onPause();
	}

	@Override
	public void onDestory() {
		super.onDestory();
	}

	public void reloadContent(ChirashiTileView tileView) {
		StartModel startModel = ModelStore.get(ModelKey.START);
		// A null or empty URL returns early, so the view keeps whatever descriptor it already had.
		String url = startModel.getResult().getChirashiGadgetImg();

		if (TextUtils.isEmpty(url)) {
			return;
		}
		ImageManager.ImageDescriptor imageDesc = getImageDesc(url);
		tileView.setImageDesc(imageDesc);
	}

	public ImageManager.ImageDescriptor getImageDesc(String url) {
		String cachePath = getCachePath(url);
		ImageManager.ImageDescriptor desc;
		// An existing descriptor is reused as is. Only a newly created one gets its download
		// started and its expected size of 300 set in 640-wide units.
		desc = imageManager_.tryGet(url);
		if (desc == null) {
			desc = imageManager_
					.getOrCreate(url, cachePath, R.id.image_tile_chirashi, 0);
			if (desc.getDrawable() == null) {
				desc.startDownload();
			}
			desc.setExpectedWidthIn640px(CHIRASHI_THUMBNAIL_IMAGE_SIZE);
			desc.setExpectedHeightIn640px(CHIRASHI_THUMBNAIL_IMAGE_SIZE);
		}
		return desc;
	}

	public String getCachePath(String url) {
		final Context applicationContext = ModelManager.getInstance()
				.getApplicationContext();
		// External app storage is preferred; the private app directory is the fallback when
		// getExternalFilesDir returns null.
		File dir = applicationContext.getExternalFilesDir(CACHE_NAME);
		if (dir == null) {
			dir = applicationContext.getDir(CACHE_NAME, Context.MODE_PRIVATE);
		}
		dir.mkdirs();
		// The file is named by DigestUtil.sha1 of the URL, so the same URL always maps to the same
		// cache file.
		File file = new File(dir, DigestUtil.sha1(url));
		return file.getAbsolutePath();
	}

	private class ImageObserver implements Observer {

		private WeakReference<ChirashiTileView> viewRef_ = null;

		public ImageObserver(ChirashiTileView tileView) {
			viewRef_ = new WeakReference<ChirashiTileView>(tileView);
		}

		@Override
		public void update(Observable observable, Object data) {
			Log.d(LOG_TAG, "[image update]");
			ChirashiTileView tileView = viewRef_.get();
			// Once the view has been collected, the observer unregisters itself instead of
			// refreshing.
			if (tileView == null) {
				observable.deleteObserver(this);
				return;
			}
			reloadContent(tileView);
		}

	}
}
