/*
 * Custom clickable view that draws one line of text, with an optional icon on the left and another
 * at the top right. onMeasure sets the text size, measures the text bounds and takes the height
 * from the font's line spacing. onDraw reuses those bounds to place the text and sizes each icon
 * from its attribute or from the content height.
 */
package com.dorritor.global.modules.chirashi_scan;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自作カスタムビュー　テキストとアイコン表示可能なテキストビューを作成
 * 
 */
public class IconTextView extends View {	
	
	private TextPaint textPaint_;
	/**
	 * Text size in pixels; 10 is also the fallback when the attribute is absent.
	 */
	private int fontSize_ = 10;
	private int baseline_ = 0;
	
	private Drawable icon_ = null;
	/**
	 * Zero means the left icon takes the full content height.
	 */
	private int iconSize_ = 0;
	
	private Drawable iconRight_ = null;
	private int iconRightSize_ = 0;
	
	private String text_ = "";

	private Rect textBounds_ = new Rect();
	
	public IconTextView(Context context) {
		super(context);
		init();
	}

	public IconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		configureAttributes(context, attrs);
	}

	public IconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		configureAttributes(context, attrs);
	}

	private void init() {
		textPaint_ = new TextPaint();
		textPaint_.setAntiAlias(true);
		setClickable(true);
	}

	private void configureAttributes(Context context, AttributeSet attrs) {
		TypedArray a;
		
		a = context.obtainStyledAttributes(attrs, R.styleable.IconTextView);
		text_ = a.getString(R.styleable.IconTextView_text);
		if (text_ == null) {
			text_ = "";
		}
		icon_ = a.getDrawable(R.styleable.IconTextView_icon);
		iconSize_ = a.getDimensionPixelSize(R.styleable.IconTextView_iconSize, 0);
	    iconRight_ = a.getDrawable(R.styleable.IconTextView_iconRight);
	    iconRightSize_ = a.getDimensionPixelSize(R.styleable.IconTextView_iconRightSize, 0);
		fontSize_ = a.getDimensionPixelSize(R.styleable.IconTextView_textSize, 10);
		// Pixels by which the text is lifted above the computed centre line in onDraw.
		baseline_ = a.getDimensionPixelSize(R.styleable.IconTextView_textBaseline,0);
		a.recycle();
	}	
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int y;
		int iconSize, a;
		
		//アイコン表示
		a = this.getMeasuredHeight() - this.getPaddingTop() - this.getPaddingBottom();
		if(iconSize_!=0){
			iconSize = iconSize_;
		}else{
			iconSize = a;
		}
		
		//StartIcon　アイコン表示（非ベースラインの上下センタリングを合わせる）
		if (icon_ != null) {
			// Centres the left icon vertically in the content area; e.g. content height 30 with
			// iconSize_ 20 gives y = 5.
			y = (a-iconSize)/2;
			icon_.setBounds(
					this.getPaddingLeft(),
					this.getPaddingTop()+y,
					this.getPaddingLeft()+iconSize,
					this.getPaddingTop()+y+iconSize
					);
			icon_.draw(canvas);
		}
		//EndIcon　アイコン表示（右端・上揃え）
		if (iconRight_ != null) {
			if(iconRightSize_!=0){
				a = iconRightSize_;
			}
			iconRight_.setBounds(
					this.getMeasuredWidth()-this.getPaddingRight()-a,
					this.getPaddingTop(),
					this.getMeasuredWidth()-this.getPaddingRight(),
					this.getPaddingTop()+a
					);
			iconRight_.draw(canvas);
		}
		
		//表示するテキストの中心のＹ座標
		//Ｙ＝　（paddingTop固定値＋改行エリア高さ[Max]/2）＋半行の高さ（ベースライン調整）- ベースライン設定値分上げる
		y = this.getPaddingTop()
				+(this.getMeasuredHeight()- this.getPaddingBottom()-this.getPaddingTop())/2 // カスタムビューの改行表示エリア表示高さの半分（中心）
				+textBounds_.height()/2 //　ポイントサイズで表示される改行エリア高さの半分の補正（ベースライン補正）
				-baseline_; //　ベースラインからＹ座標設定

		// Text starts one and a half icon sizes after the left padding even when no left icon is
		// set; e.g. padding 5 and icon size 30 put it at x = 50.
		canvas.drawText(text_, this.getPaddingLeft() + iconSize + iconSize/2 , y, textPaint_);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Text size and the bounds in textBounds_ are set here and reused by onDraw, so drawing relies on a
		// prior measure.
		textPaint_.setTextSize(fontSize_);
		textPaint_.getTextBounds(text_,0,text_.length(),textBounds_);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		//テキストの改行エリア縦＋上下パディングの縦をheightにする
		int height = this.getPaddingTop() + this.getPaddingBottom() + textPaint_.getFontMetricsInt(null);
		// A width spec of size 0 falls back to the measured text width, which leaves out the
		// icons.
		if(width==0){
			width = textBounds_.width();
		}
		setMeasuredDimension(width, height);
	}	

}
