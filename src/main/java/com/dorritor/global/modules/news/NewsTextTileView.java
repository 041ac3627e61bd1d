/*
 * Draws a news tile's white title and multi-line subtitle on top of what NewsTileView renders,
 * using its paint, typefaces, ratio_ and rectLeft_. Text sizes and positions are recomputed on
 * each measure, so drawing relies on onMeasure having run. The title and subtitle come from XML
 * attributes, and the subtitle can also be replaced through setSubTitle.
 */
package com.dorritor.global.modules.news;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.dorritor.global.R;

public class NewsTextTileView extends NewsTileView {

	private float textsX_;
	private float titleY_;
	private float subTitleY_;
	private String title_;
	private float titleSize_;
	private float subTitleSize_;

	private String subTitle_;
	private String[] subTitleLines_;


	/**
	 * Reads no attributes, so the title and subtitle are not set by this constructor.
	 */
	public NewsTextTileView(Context context) {
		super(context);
	}

	public NewsTextTileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		configureAttributes(attrs);
	}

	public NewsTextTileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		configureAttributes(attrs);
	}

	private void configureAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.uniqlo_global);
		title_ = a.getString(R.styleable.uniqlo_global_uq_title);
		setSubTitle(a.getString(R.styleable.uniqlo_global_uq_subtitle));
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// size(px)
		{
			// At ratio 1 the title is 36 px and the subtitle 20 px; at ratio 1.5 they are 54 px
			// and 30 px.
			titleSize_ = 36f * ratio_;
			subTitleSize_ = 20f * ratio_;
		}

		// position(px)
		{
			textsX_ = rectLeft_.left + 22f * ratio_;
			// This works out to top + 141.5 × ratio_. The first subtitle baseline is one subtitle
			// size lower, e.g. 20 px below the title at ratio 1.
			titleY_ = (rectLeft_.top + 299f * ratio_ / 2f) - 8f * ratio_ ;
			subTitleY_ = titleY_ + subTitleSize_;
		}
	}

	// /////////////////////////////////
	// protected: NewsTileView
	// /////////////////////////////////
	@Override
	protected void drawTextContents(Canvas canvas) {
		// Title
		paint_.setColor(0xffffffff);
		paint_.setTextSize(titleSize_);
		paint_.setTypeface(tfUniqloBold_);
		canvas.drawText(title_, textsX_, titleY_, paint_);

		// subTitle
		paint_.setColor(0xffffffff);
		paint_.setTextSize(subTitleSize_);
		paint_.setTypeface(tfUniqloRegular_);
		// Each line sits one subtitle size below the previous one; "a\nb" at ratio 1 draws at
		// subTitleY_ and subTitleY_ + 20.
		for (int i = 0; i < subTitleLines_.length; i++) {
			canvas.drawText(subTitleLines_[i], textsX_, subTitleY_ + subTitleSize_ * i,
					paint_);
		}

	}

	// /////////////////////////////////
	// public methods
	// /////////////////////////////////

	public String getSubTitle() {
		return this.subTitle_;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle_ = subTitle;
		// The lines are cached here so drawing does not split on every frame; String.split drops
		// trailing empty lines, so "a\n" draws one line.
		subTitleLines_ = subTitle.split("\n");
	}

}
