package com.dorritor.global.modules.chirashi_scan;

/**
 * 
 * カウント機能
 * 
 * 
 */
public class Counting {
	public static final String TAG = "Count";
	
	private long startTime = 0; //カウントを開始した時刻を保持する
	private boolean counting = false; //計測の状態 true=稼働中 false=停止中
	
	/**
	* カウント開始
	*/
	public void start(){
		this.startTime  = System.currentTimeMillis();
		this.counting = true;
	}
	/**
	* カウントをリセット　（カウントは停止になります）
	*/
	public void reset(){
		this.startTime = 0;
		this.counting = false;
	}
	/**
	* カウンタが稼働中か調べます。
	* @return true=稼働中
	*/
	public boolean isCounting(){
		return this.counting;
	}
	/**
	* カウンタに計時された時間経過を返します。
	* @return 経過時間(ミリ秒)
	*/
	public long getCount(){
		// Measured from startTime even when stopped; after reset this is the current time in epoch
		// milliseconds. Wall-clock changes shift the result.
		return System.currentTimeMillis()-this.startTime;
	}
	/**
	* 所定の時間が既に経過しているか調べます。
	* @param mSecond 調べたい時間
	* @return true=経過
	*/
	public boolean isTimegoes(long mSecond){
		// A stopped counter never reports the time as elapsed.
		if(this.counting){
			return this.getCount()>=mSecond;
		}else{
			return false;
		}
	}
	
}
