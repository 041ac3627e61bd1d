/*
 * Draws a tile's two title lines, an optional subtitle and a date-range line on the left rectangle
 * of the twin-tile base, over a background drawable. The format strings and weekday names come
 * from layout attributes. setDataSource formats the item's start and end dates into the date text.
 * onMeasure positions the text in units scaled by ratio_ and shrinks the date line to fit.
 * ChirashiTile supplies an image descriptor whose drawable is picked up while drawing.
 */
package com.dorritor.global.modules.chirashi;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.dorritor.global.R;
import com.dorritor.global.drawable.UmekusaDrawable;
import com.dorritor.global.models.DateTimeHandler;
import com.dorritor.global.models.gen.ChirashiItem;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.tile.TilesBaseTwinView;

public class ChirashiTileView extends TilesBaseTwinView {
	private String title_;
	private String title2_;
	private String subTitle_;
	private String dateText_ = "";
	
	private String[] weekArray_;
	private String dateFormat_;
	private String titleFormat_;
	
	private Drawable drawable_ = null;
	
	// ChirashiItemを保存しておく
	private ChirashiItem item_;
	
	private ImageManager.ImageDescriptor imageDesc_;

	private float titleSize_;
	private float subTitleSize_;
	private float dateTextSize_;
	private float titleY_;
	private float title2Y_;
	private float subTitleY_;
	private float dateTextY_;
	private float textsX_;
	private float dateTextSizeRatio_ = 1.0f;
	

	public ChirashiTileView(Context context) {
		super(context);
	}

	public ChirashiTileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		configureAttributes(attrs);
	}

	public ChirashiTileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		configureAttributes(attrs);
	}
	
	@Override
	protected void init(Context context) {
		setNewMark(false, true);
		super.init(context);
		drawable_ = new UmekusaDrawable();
		setBgDrawables(null, drawable_);
	}
	
	/**
	 * XML要素から属性を読み取る.
	 */
	private void configureAttributes(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.uniqlo_global);
		title_ = typedArray.getString(R.styleable.uniqlo_global_uq_text);
		title2_ = typedArray.getString(R.styleable.uniqlo_global_uq_text2);
		subTitle_ = typedArray.getString(R.styleable.uniqlo_global_uq_subtitle);
		
		titleFormat_ = typedArray.getString(R.styleable.uniqlo_global_uq_title);
		dateFormat_ = typedArray.getString(R.styleable.uniqlo_global_uq_date_format);
		
		// When the attribute is absent the id is 0, and getStringArray throws on that id, so the
		// week array attribute is required.
		int weekArrayId = typedArray.getResourceId(R.styleable.uniqlo_global_uq_week_array, 0);
		Resources res = getContext().getResources();
		weekArray_ = res.getStringArray(weekArrayId);
		typedArray.recycle();
	}

	@Override
	public void render() {
		super.render();
	}

	public void setDateText(String dateText) {
		dateText_ = dateText;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Sizes are design units times ratio_: title 36, subtitle 20, date 30.
		titleSize_ = 36 * ratio_;
		subTitleSize_ = 20 * ratio_;
		dateTextSize_ = 30 * ratio_;
		textsX_ = rectLeft_.left + 22*ratio_;
		// With a subtitle, the title baseline sits 25 units above the middle of a 299-unit area;
		// without one, the title is centred in it. At ratio 1 this gives top+124.5 and top+131.5
		// respectively.
		if (!TextUtils.isEmpty(subTitle_)) {
			titleY_ = rectLeft_.top + (299*ratio_)/2 - (25*ratio_);
		}
		else {
			titleY_ = rectLeft_.top + (299*ratio_ - titleSize_)/2;
		}
		// The lines stack downward: title2 is 37.5 below the title, the subtitle 30 below title2,
		// and the date 40 below the subtitle, or 40 below title2 when there is no subtitle.
		title2Y_ = titleY_ + (37.5f*ratio_);
		subTitleY_ = TextUtils.isEmpty(subTitle_) ? title2Y_ : title2Y_ + (30*ratio_);
		dateTextY_ = subTitleY_ + (40*ratio_);
		
		
		// Recomputed here because dateTextSize_ and the rectangle may have just changed.
		modifyDateTextSizeRatio();
	}

	@Override
	protected void drawLeftRectContents(Canvas canvas, int backgroundColor,
			Drawable backgroundDrawable) {
		super.drawLeftRectContents(canvas, backgroundColor, backgroundDrawable);
		// No text is drawn until both titles and the date text exist; the titles come only from
		// attributes.
		if(title_ == null || title2_ == null || dateText_ == null) {
			return;
		}
		paint_.setColor(0xffffffff);
		paint_.setTextSize(titleSize_);
		paint_.setTypeface(tfUniqloBold_);
		canvas.drawText(title_, textsX_, titleY_, paint_);
		canvas.drawText(title2_, textsX_, title2Y_, paint_);
		
		if(!TextUtils.isEmpty(subTitle_)) {
			paint_.setColor(0xffffffff);
			paint_.setTextSize(subTitleSize_);
			paint_.setTypeface(tfUniqloRegular_);
			canvas.drawText(subTitle_, textsX_, subTitleY_, paint_);
		}
		
		paint_.setColor(0xffffffff);
		// The date size is multiplied by the fit ratio from modifyDateTextSizeRatio.
		paint_.setTextSize(dateTextSize_ * dateTextSizeRatio_);
		paint_.setTypeface(tfUniqloYoubi_);
		canvas.drawText(dateText_, textsX_, dateTextY_, paint_);
		
		if(drawable_ == null && imageDesc_ != null) {
			drawable_ = imageDesc_.getDrawable();
		}
		if (drawable_ != null) {
			setBgDrawables(null, drawable_);
			invalidate();
		}
	}
	
	/**
	 * DataSourceを変更する.
	 * @param item
	 */
	public void setDataSource(ChirashiItem item) {
		// ModelからDataSourceの変更があった時に呼出される
		// 背景用viewにテキストをセットし、再描画する
		item_ = item;
		// Each date is formatted with the attribute format and weekday names, then both are
		// inserted into titleFormat_ as its first and second arguments. item must be non-null.
		String startDate = DateTimeHandler.getDateAndWeekStringFromDate(
				item.getStartDatetime(), dateFormat_, weekArray_);
		String endDate = DateTimeHandler.getDateAndWeekStringFromDate(
				item.getEndDatetime(), dateFormat_, weekArray_);
		
		String text = String.format(titleFormat_, startDate, endDate);
		setDateText(text);
		modifyDateTextSizeRatio();
		invalidate();
	}

	private void modifyDateTextSizeRatio() {
		// Skipped before the first measure, when the size is 0, or when there is no text; the
		// previous ratio is then kept.
		if(TextUtils.isEmpty(dateText_) || dateTextSize_ <= 0.0f) {
			return;
		}
		paint_.setTextSize(dateTextSize_);
		float dateTextLength = paint_.measureText(dateText_);
		dateTextSizeRatio_ = 1.0f;
		// The available width is the left rectangle minus 44 px; at width 300, a 320 px string
		// gets a ratio of 256 / 320 = 0.8.
		if(dateTextLength > rectLeft_.width() - 44) {
			dateTextSizeRatio_ = (rectLeft_.width() - 44) / dateTextLength;
		}
	}

	public ImageManager.ImageDescriptor getImageDesc() {
		return imageDesc_;
	}

	public void setImageDesc(ImageManager.ImageDescriptor imageDesc) {
		// Stores the descriptor; onDraw reads its drawable only while drawable_ is still null.
		imageDesc_ = imageDesc;
		invalidate();
	}
}
