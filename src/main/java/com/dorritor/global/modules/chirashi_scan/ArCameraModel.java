/*
 * Keeps the AR scan history as a list of ArCameraInfoItem, newest first, stored as JSON under
 * "data" in private shared preferences. The list is capped at GlobalConfig's history count. Every
 * add reloads the stored list, moves a duplicate to the front or inserts a new entry and trims the
 * oldest, then saves. getImage returns thumbnail descriptors from the image manager, each cached
 * in a file named by the SHA-1 of its URL.
 */
package com.dorritor.global.modules.chirashi_scan;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.gson.Gson;
import com.dorritor.global.GlobalConfig;
import com.dorritor.global.common.DigestUtil;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.ARMarkerInfoItem;
import com.dorritor.global.models.gen.ARMarkerInfoItemSchema;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.UserSettingsModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ArCameraModel extends ModelBase {

	private final ImageManager imageMan_;


	private static final String PREFERENCES_NAME = "arItemInfo";
	private static final int ARCAMERA_HISTORY_THUMBNAIL_IMAGE_SIZE = 200;
	
	public ArCameraModel(ImageManager imageMan) {
		
		imageMan_ = imageMan;
	}
	
	public void loadData(){
		// pref_ is static, so every instance shares the same preferences handle.
		pref_ = getManager().getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		loadPreference();
	}

	/**
	 * For a valid itemNum, a new item is built from that schema's title, link and type plus the
	 * marker's other fields, and it keeps the original time; an out-of-range index such as -1
	 * stores result unchanged.
	 */
	public void addRegist(ArCameraInfoItem result, int itemNum) {
		ARMarkerInfoItemSchema[] itemSchemas = result.getSchemas();
		if( itemNum >= 0 && itemNum < itemSchemas.length ) {
			// build an entry for the selected schema of the marker
			ARMarkerInfoItem markerInfoItem 
				= new ARMarkerInfoItem( result.getMarkerId(),
										itemSchemas[itemNum].getTitle(),
										itemSchemas[itemNum].getLinkUrl(),
										result.getThumbnailUrl(),
										itemSchemas[itemNum].getType(),
										result.getPubCode(),
										result.getColorCode(),
										result.getThumbnailPath(),
										itemSchemas);
			
			ArCameraInfoItem infoItem = new ArCameraInfoItem(markerInfoItem , result.getGetDatetime());
			addRegist(infoItem);
		}
		else{
			addRegist(result);
		}
	}
	
	public void addRegist(ArCameraInfoItem result) {
		
		// The list is reloaded first so the edit starts from what is saved, not from a stale
		// in-memory list.
		loadData();
		
		int max_count = GlobalConfig.getARCameraHistoryCount();
		int count = 0;
		
		boolean is_same = false;
		// Example with a limit of 3 and list [A,B,C]: a new D finds no match, count reaches 3, D
		// is inserted and C at index 3 is removed, giving [D,A,B]; a repeat of B is removed at
		// index 1 and reinserted, giving [B,A,C].
		while(count < max_count && result_.size() > count){
			if(result.equals(result_.get(count))) {
				result_.remove(count);
				is_same = true;
				break;
			}
			count++;
		}
		
		result_.add(0,result);
		// drop the oldest entry when the history is full
		if(count >= max_count && !is_same) {
			result_.remove(count);
		}
		savePreference();
	}

	public List<ArCameraInfoItem> getResult() {
		return result_;
	}

	private File getDataDir() {
		Context ctx = getManager().getApplicationContext();
		
		File dir 
		= ctx.getExternalFilesDir("arcamera");
		// getExternalFilesDir returns null when external storage is unavailable, so the private
		// app directory is used instead.
		if(dir == null) {
			dir = ctx.getDir("arcamera", Context.MODE_PRIVATE);
		}
		dir.mkdirs();
		return dir;
	}

	private File getImageCacheFile(String url) {

		File dir = getDataDir();
		// Hashing the URL gives each thumbnail a stable file name, so the same URL maps to the
		// same cache file.
		return new File(dir, "arcamera-" + DigestUtil.sha1(url));
	}

	public ImageManager.ImageDescriptor getImage(String url) {
		// Null or empty URLs get no descriptor.
		if(url == null 
				|| url.equals("")
				|| url == null) {
			return null;
		}

		// An existing descriptor is reused as is; only a newly created one gets the bundle and the
		// expected width.
		ImageManager.ImageDescriptor desc = imageMan_.tryGet(url);
		if(desc == null) {
			desc = imageMan_.getOrCreate(url, getImageCacheFile(url), R.id.image_arcamera, 0);
			Bundle bundle = new Bundle();
			bundle.putString("armarker_item", url);
			desc.setData(bundle);
			desc.setExpectedWidthIn640px(ARCAMERA_HISTORY_THUMBNAIL_IMAGE_SIZE);
		}

		return desc;
	}
	
	private void savePreference() {
		// pref_ is still null if nothing has called loadData yet.
		if(pref_ == null){
			pref_ = getManager().getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		}
		
		SharedPreferences.Editor editor = pref_.edit();
		Gson gson = new Gson();
		String json = gson.toJson(result_);
		editor.putString("data" , json);
		editor.commit();
	}
	
	private void loadPreference() {
		// When nothing is stored, the in-memory list is left unchanged.
		String json = pref_.getString("data", null);
		int max_count = GlobalConfig.getARCameraHistoryCount();
		if(json != null) {
			Gson gson = new Gson();
			result_.clear();
			
			ArCameraInfoItem[] tempArray = gson.fromJson(json, ArCameraInfoItem[].class);
			
			// Stored entries beyond the current limit are dropped; for example, 12 saved entries
			// with a limit of 10 load the first 10.
			for(int i = 0; tempArray.length > i && max_count > i; i++) {
				result_.add(tempArray[i]);
			}
		}
	}
	
	private static SharedPreferences pref_;
	
	private List<ArCameraInfoItem> result_ = new ArrayList<ArCameraInfoItem>();
	
	UserSettingsModel userSettings_ = ModelManager.getInstance().getUserPreferences();
}
