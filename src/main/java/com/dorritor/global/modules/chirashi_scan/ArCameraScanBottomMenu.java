/*
 * Lays out the bottom strip of the AR menu screen by scaling a 640px design to the actual width.
 * onMeasure derives ratio_ from the given width and measures the background, sub text and button
 * at their design sizes times that ratio. onLayout then places them with the same ratio_. The
 * three children are looked up by id in onFinishInflate, so the inflated layout must contain them.
 */
package com.dorritor.global.modules.chirashi_scan;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * AR メニュー画面の下部のメニュー
 */

public class ArCameraScanBottomMenu extends ViewGroup{

	/** 画面幅 */
	private static final float BASE_WIDTH = 640;
	/** 下部メニューの高さ */
	private static final float BASE_MENU_HEIGHT = 150;
	/** ボタンの幅 */
	private static final float BUTTON_WIDTH = 240;
	/** ボタンの高さ */
	private static final float BUTTON_HEIGHT = 72;
	/** 文字と周りの間隔 */
	private static final float BASE_MARGIN = 10;
	/** サブテキストのフォントサイズ */
	private static final float BASE_SUBTEXT_SIZE = 16;
	/** ボタンの文字サイズ */
	private static final float BASE_BUTTON_TEXT_SIZE = 22;
	/**
	 * 寸法倍率。
	 * 現在の画面幅と幅 640px の比率です。
	 */
	private float ratio_ = 1.0f;

	/** 下部の背景 */
	private View background_;
	/** テキスト */
	private TextView subText_;
	/** ボタン */
	private TextView button_;
	
	public ArCameraScanBottomMenu(Context context){
		super(context);
	}

	public ArCameraScanBottomMenu(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public ArCameraScanBottomMenu(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate(){
		//
		// Enumerate all views and bind their resources.
		//

		super.onFinishInflate();
		
		background_ = findViewById(R.id.ar_scan_menu_area_background);
		subText_ = (TextView) findViewById(R.id.ar_scan_menu_subtext);
		button_ = (TextView) findViewById(R.id.ar_scan_menu_button);
		
		if(isInEditMode()){
			subText_.setText("うまくスキャンできない場合は、期間限定価格商品一覧をご覧ください。");
			button_.setText("期間限定価格商品を\n見る");
		}
	}
	
	/**
	 * This relies on ratio_ and the children's measured sizes from the preceding onMeasure. The
	 * sub text sits one margin in from the top-left corner. The button is centred on 640 * ratio_
	 * (the measured width), one margin below the sub text.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom){
		// 背景は左右いっぱい
		background_.layout( 0, 0, background_.getMeasuredWidth(), background_.getMeasuredHeight());
		
		subText_.layout((int) (BASE_MARGIN * ratio_), (int) (BASE_MARGIN * ratio_), (int) (BASE_MARGIN * ratio_ + subText_.getMeasuredWidth()), (int) (BASE_MARGIN * ratio_ + subText_.getMeasuredHeight()));

		int buttonY = (int) (BASE_MARGIN * 2 * ratio_ + subText_.getMeasuredHeight());
		button_.layout(( int ) (( BASE_WIDTH * ratio_ - button_.getMeasuredWidth()) / 2), buttonY, ( int ) (( BASE_WIDTH * ratio_ + button_.getMeasuredWidth()) / 2), buttonY + button_.getMeasuredHeight());
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// 基準幅 640px での倍率
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		// For example, width 1080 gives ratio_ 1.6875 and a height of 253. The sub text box is
		// 1046 x 54. The button is 405 x 121, placed at x 337 to 742 and y 87 to 208.
		ratio_ = (float) width / BASE_WIDTH;

		int height = (int) (BASE_MENU_HEIGHT * ratio_);
		background_.measure( View.MeasureSpec.makeMeasureSpec( width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		
		subText_.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_SUBTEXT_SIZE * ratio_);
		// The sub text gets the full width minus one margin on each side and a fixed height of 32
		// design units. The strip's height therefore does not grow with the text.
		subText_.measure(View.MeasureSpec.makeMeasureSpec((int) (width - BASE_MARGIN * 2 * ratio_), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int) (32 * ratio_), View.MeasureSpec.EXACTLY));
		
		button_.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_BUTTON_TEXT_SIZE * ratio_);
		button_.measure(View.MeasureSpec.makeMeasureSpec((int) (BUTTON_WIDTH * ratio_), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int) (BUTTON_HEIGHT * ratio_), View.MeasureSpec.EXACTLY));
		
		// set the layout dimensions.
		setMeasuredDimension(width, height);
	}
}
