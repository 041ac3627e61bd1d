/*
 * Prepares the AR camera on a background thread from one marker record. doInBackground clears the
 * saved marker JSON and the local track file, downloads the track file from the marker's data URL
 * into app-private storage, and checks its MD5 against the marker's checksum. Only after both
 * steps succeed does it store the marker as JSON in shared preferences. onPostExecute then runs on
 * the UI thread and opens the AR camera menu, or asks the splash fragment for an error dialog.
 */
package com.dorritor.global.modules.chirashi_scan;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.models.gen.ARMarkerInfo;
import com.dorritor.global.story.StoryManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * AR カメラの準備作業をする前に、前回のトラックファイルと設定内容を破棄する。
 * トラックファイルを DL し、md5 のチェックに成功した場合のみ、プリファレンスとローカルトラックファイルにセーブする。
 *
 */
public class AsyncArCameraHelper extends AsyncTask<ARMarkerInfo, Integer, Boolean> {
	private final String TAG = "ArCameraHelper";
	
	private final Context ctx;
	private ArCameraSplashFragment fragment;
	private final SharedPreferences pref;
	private final String PREF_KEY;

	private final String LOCAL_TRACKFILE;

	public AsyncArCameraHelper(final Context ctx, final ArCameraSplashFragment fragment) {
		this.ctx = ctx;
		this.fragment = fragment;
		// The preference name, key and file name come from string resources, so the static
		// deleteTrackInfo can rebuild the same values without an instance.
		pref = this.ctx.getSharedPreferences(this.ctx.getString(R.string.ar_camera_shared_preferences_aname), Context.MODE_PRIVATE);
		PREF_KEY = this.ctx.getString(R.string.ar_camera_shared_preferences_key);
		LOCAL_TRACKFILE = this.ctx.getString(R.string.ar_camera_track_file_name);
	}

	/**
	 * Clearing comes first, so a run that fails at download or checksum leaves an empty marker
	 * value rather than the previous run's markers.
	 */
	@Override
	protected Boolean doInBackground(ARMarkerInfo... params) {
		// 前回保存されたマーカー情報と、トラックデータを消しておく
		deleteTrackInfo(pref);

		// Only the first argument is used; calling execute with no marker makes this index fail.
		ARMarkerInfo armInfo = params[0];
		// トラックファイルのダウンロード＆保存
		if(! downloadTrackFile(armInfo.getDataUrl())) {
			return false;
		}

		// 保管されたトラックファイルのチェックサムをMD5で判定
		if(! checkMD5(armInfo.getDataChecksum())) {
			Log.e(TAG, "checksum is failure ");
			return false;
		}

		// マーカー情報を共有プリファレンスにセットする
		saveMarkers(pref, armInfo);

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(result) {
			// AR カメラのメニュー画面を開く
			ArCameraMenuFragment menu = ArCameraMenuFragment.newInstance(FragmentFactory.getInstance());    
	        StoryManager.getInstance().openSwapWindow(menu);
		} else {
			// ERROR Dialog
			fragment.createErrorDialog();
		}
		
	}	
	
	/**
	 * プリファレンスと TrackFile の削除
	 * @param pref マーカー情報を保存しているプリファレンス
	 * @return トラックファイルを削除できた場合 true
	 */
	private boolean deleteTrackInfo(SharedPreferences pref) {
		// The key is overwritten with an empty string rather than removed, so readers see "" after
		// a reset; commit writes synchronously before the file is deleted.
		pref.edit().putString(PREF_KEY, "").commit();
		// deleteFile returns false when no track file exists yet; doInBackground ignores the
		// result.
		return ctx.deleteFile(LOCAL_TRACKFILE);
	}

	/**
	 * Chirashi_SCAN の共有プリファレンスと TrackFile の削除(static関数)
	 * @param ctx コンテキスト
	 * @return トラックファイルを削除できた場合 true
	 */
	public static boolean deleteTrackInfo(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(ctx.getString(
				R.string.ar_camera_shared_preferences_aname),
				Context.MODE_PRIVATE);
		String PREF_KEY = ctx.getString(R.string.ar_camera_shared_preferences_key);
		String LOCAL_TRACKFILE = ctx.getString(R.string.ar_camera_track_file_name);		

		pref.edit().putString(PREF_KEY, "").commit();
		return ctx.deleteFile(LOCAL_TRACKFILE);
	}	

	/**
	 * トラックファイルのダウンロード
	 *
	 * トラックファイルの URL 文字列を渡して、トラックファイルをダウンロードし、
	 * サーバーから取ってきたデータを端末内のストレージに保存します。
	 *
	 * @param urlStr トラックファイルのURL文字列
	 * @return ダウンロードと保存に成功した場合 true
	 */
	private boolean downloadTrackFile(String urlStr) {
		try {
			URL url = new URL(urlStr);

			// HttpURLConnection の取得
			HttpURLConnection http = (HttpURLConnection)url.openConnection();
			// HTTPメソッドの指定 （これはデフォルト）
			http.setRequestMethod("GET");
			// 接続
			http.connect();

			if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "tracking file download failure.");
				return false;
			}

			// ダウンロード処理と、ローカルファイルへの保存
			saveFile(http.getInputStream());
			return true;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			return false;
		}
	}

	private String convertHashToString(byte[] md5Bytes) {
		String returnVal = "";
		for (int i = 0; i < md5Bytes.length; i++) {
			// Adding 0x100 forces three hex digits and substring(1) drops the leading 1, giving
			// two lowercase digits per byte: 0x0A becomes 266, then "10a", then "0a".
			returnVal += Integer.toString(( md5Bytes[i] & 0xff ) + 0x100, 16).substring(1);
		}
		return returnVal;
	}

	/**
	 * 端末内に保存したトラックファイルの MD5 を計算し、渡されたチェックサムと比較する
	 *
	 * @param md5 期待する MD5 チェックサム(16進文字列)
	 * @return 一致した場合 true
	 */
	private boolean checkMD5(String md5) {
		// A missing or empty expected checksum fails the check without opening the file.
		if(md5 == null || md5.equals("")) {
			return false;
		}
		
		boolean rtn = false;
		InputStream is = null;
		try {
			is = ctx.openFileInput(LOCAL_TRACKFILE);
			byte[] buffer=new byte[1024];
			int numRead=0;
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// read returns -1 at end of stream; the numRead > 0 guard keeps that final value out
			// of the digest.
			while(numRead != -1){
				numRead = is.read(buffer);
				if (numRead > 0){
					digest.update(buffer, 0, numRead);
				}
			}
			byte [] md5Bytes = digest.digest();

			// The comparison is case-sensitive, so the expected checksum must be lowercase hex to
			// match.
			rtn = md5.equals(convertHashToString(md5Bytes));

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}

		return rtn;
	}


	/**
	 * downloadStream を渡して、端末内にトラックファイルを保存する処理を行う
	 *
	 * @param is ダウンロード済みストリーム
	 * @throws IOException
	 */
	private void saveFile(InputStream is) throws IOException {
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces any existing file of that name; data is copied in 1 KB chunks
			// until read returns zero or less.
			fos = ctx.openFileOutput(LOCAL_TRACKFILE, Context.MODE_PRIVATE);
			byte[] buffer=new byte[1024];
			int length = 0;
			while((length=is.read(buffer)) > 0){
				fos.write(buffer, 0, length);
			}
			fos.close();
			is.close();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			e.printStackTrace();
			if (fos != null) {
				fos.close();
			}
			is.close();
			throw e;
		}
	}

	private void saveMarkers(SharedPreferences pref, ARMarkerInfo armInfo) {
		if(armInfo != null) {
			Gson gson = new Gson();
			// Gson serializes the whole marker record, which is what the key holds after a
			// successful run; a null record leaves the earlier empty value in place.
			String strJson = gson.toJson(armInfo);
			pref.edit().putString(PREF_KEY, strJson).commit();
		}
	}	
}
