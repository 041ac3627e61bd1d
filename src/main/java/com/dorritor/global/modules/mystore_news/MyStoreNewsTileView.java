/*
 * Draws a tile whose left rectangle shows up to four white text lines over a thumbnail drawable: a
 * title, a subtitle, a store name and a formatted date. XML attributes supply the title, subtitle,
 * date format and weekday names, and setStoreName and setDate fill the other two lines at run
 * time. onMeasure derives text sizes, baselines and a centring offset from ratio_, and
 * drawLeftRectContents draws each non-empty line at those positions.
 */
package com.dorritor.global.modules.mystore_news;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.dorritor.global.R;
import com.dorritor.global.models.DateTimeHandler;
import com.dorritor.global.tile.TilesBaseTwinView;

public class MyStoreNewsTileView extends TilesBaseTwinView {
    /**
     * Multiplied by ratio_ to give the gap before a line that follows the title, store name or
     * date.
     */
    private static final float BASE_SMALL_PADDING = 5.0f;

    private static final float BASE_MIDDLE_PADDING = 10.0f;

    private String title_ = "";

    private String subTitle_ = "";

    private String storeName_ = "";

    /**
     * Stays null until setDate yields a non-null string, so the date line is skipped in both
     * measuring and drawing.
     */
    private String dateText_ = null;

    private String dateFormat_;

    private String[] weekArray_;

    private Drawable storeNewsDrawable_;

    private float textsX_;

    private float titleBaseline_;

    private float subTitleBaseline_;

    private float storeNameBaseline_;

    private float dateBaseline_;

    private float titleSize_;

    private float subTitleSize_;

    private float dateTextSize_;

    private float offsetTop_;

    private Paint.FontMetrics metrics_ = new Paint.FontMetrics();

    /**
     * Does not read attributes, so dateFormat_ and weekArray_ stay null and setDate passes them on
     * as they are.
     */
    public MyStoreNewsTileView(Context context) {
        super(context);
    }

    public MyStoreNewsTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureAttributes(attrs);
    }

    public MyStoreNewsTileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureAttributes(attrs);
    }

    @Override
    protected void init(Context context) {
        setNewMark(false, true);
        super.init(context);

        // Uses the module's configured thumbnail when its resource id is non-zero and falls back
        // to the built-in one otherwise.
        storeNewsDrawable_ = getResources().getDrawable((MyStoreNewsModule.ResourceConfig.tile_my_store_news_thumbnail != 0) ? MyStoreNewsModule.ResourceConfig.tile_my_store_news_thumbnail : R.drawable.thumbnail_mystore);
        setBgDrawables(null, storeNewsDrawable_);
    }

    private void configureAttributes(AttributeSet attrs) {
        Resources res = getContext().getResources();
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.uniqlo_global);
        // TypedArray.getString returns null for an absent attribute. The TextUtils.isEmpty checks
        // treat that like an empty title.
        title_ = typedArray.getString(R.styleable.uniqlo_global_uq_title);
        subTitle_ = typedArray.getString(R.styleable.uniqlo_global_uq_subtitle);
        dateFormat_ = typedArray.getString(R.styleable.uniqlo_global_uq_date_format);
        // Defaults to 0 when the attribute is absent. Outside edit mode, getStringArray(0) would
        // throw Resources.NotFoundException, so layouts must set the week array.
        int resId = typedArray.getResourceId(R.styleable.uniqlo_global_uq_week_array, 0);
        // Layout previews get fixed weekday labels instead of the resource lookup.
        if (isInEditMode()) {
            weekArray_ = new String[] {
                    "(Su)", "(M)", "(Tu)", "(W)", "(Th)", "(F)", "(Sa)"
            };
        } else {
            weekArray_ = res.getStringArray(resId);
        }
        typedArray.recycle();
    }

    @Override
    public void render() {
        super.render();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        titleSize_ = 36f * ratio_;
        subTitleSize_ = 20f * ratio_;
        dateTextSize_ = 30f * ratio_;
        
        // The text column starts 22 scaled units right of the left rectangle's edge.
        float titleStart = 22f * ratio_;
        textsX_ = rectLeft_.left + titleStart;
        
        float contentHeight = 0f;
        paint_.setTextSize(titleSize_);
        // Baselines are measured from the top of the text block; offsetTop_ is added only when
        // drawing.
        titleBaseline_ = getFontBaseline(paint_) + contentHeight;
        // The title's height always counts, even when the title is empty, so later lines start
        // below a title-sized gap.
        contentHeight += getFontHeight(paint_);
        
        float padding = BASE_SMALL_PADDING * ratio_;
        if (!TextUtils.isEmpty(subTitle_)) {
            contentHeight += padding;
            paint_.setTextSize(subTitleSize_);
            subTitleBaseline_ = getFontBaseline(paint_) + contentHeight;
            contentHeight += getFontHeight(paint_);
            // A store name after a subtitle gets a 15-unit gap; every other gap is
            // BASE_SMALL_PADDING.
            padding = 15f * ratio_;
        }
        if (!TextUtils.isEmpty(storeName_)) {
            contentHeight += padding;
            paint_.setTextSize(subTitleSize_);
            storeNameBaseline_ = getFontBaseline(paint_) + contentHeight;
            contentHeight += getFontHeight(paint_);
            padding = BASE_SMALL_PADDING * ratio_;
        }
        if (!TextUtils.isEmpty(dateText_)) {
            contentHeight += padding;
            paint_.setTextSize(dateTextSize_);
            dateBaseline_ = getFontBaseline(paint_) + contentHeight;
            contentHeight += getFontHeight(paint_);
            padding = BASE_SMALL_PADDING * ratio_;
        }
        // Centres the block in a 299-unit-high area. At ratio_ 1, a content height of 99 gives
        // (299 - 99) / 2 = 100 as the top offset.
        offsetTop_ = (299f * ratio_ - contentHeight) / 2f;
    }

    @Override
    protected void drawLeftRectContents(Canvas canvas, int bgColor, Drawable bgDrawable) {
        super.drawLeftRectContents(canvas, bgColor, bgDrawable);

        if (!TextUtils.isEmpty(title_)) {
            // paint_ is shared, so each line sets its own colour, size and typeface rather than
            // relying on the previous line.
            paint_.setColor(Color.WHITE);
            paint_.setTextSize(titleSize_);
            paint_.setTypeface(tfUniqloBold_);
            canvas.drawText(title_, textsX_, offsetTop_ + titleBaseline_, paint_);
        }

        if (!TextUtils.isEmpty(subTitle_)) {
            paint_.setColor(Color.WHITE);
            paint_.setTextSize(subTitleSize_);
            paint_.setTypeface(tfUniqloRegular_);
            canvas.drawText(subTitle_, textsX_, offsetTop_ + subTitleBaseline_, paint_);
        }

        if (!TextUtils.isEmpty(storeName_)) {
            paint_.setColor(Color.WHITE);
            paint_.setTextSize(subTitleSize_);
            paint_.setTypeface(tfUniqloRegular_);
            // Fake bold is for the store name alone.
            paint_.setFakeBoldText(true);
            canvas.drawText(storeName_, textsX_, offsetTop_ + storeNameBaseline_, paint_);
            // Reset so the date line and later draws on the shared paint are not bolded.
            paint_.setFakeBoldText(false);
        }

        if (!TextUtils.isEmpty(dateText_)) {
            paint_.setColor(Color.WHITE);
            paint_.setTextSize(dateTextSize_);
            paint_.setTypeface(tfUniqloYoubi_);
            paint_.setFakeBoldText(false);
            canvas.drawText(dateText_, textsX_, offsetTop_ + dateBaseline_, paint_);
        }
    }

    /**
     * Null keeps the previous name; an empty string hides the line. Layout positions come only
     * from onMeasure, so a new name is placed by the next measure.
     */
    public void setStoreName(String storeName) {
        if (storeName != null) {
            storeName_ = storeName;
        }
    }

    private void setDateText(String dateText) {
        if (dateText != null) {
            dateText_ = dateText;
        }
    }

    /**
     * Formats the timestamp with the attribute-supplied pattern and weekday names. A null result
     * leaves the previous date text in place.
     */
    public void setDate(long date) {
        String dateText = DateTimeHandler.getDateAndWeekStringFromDate(date, dateFormat_, weekArray_);
        setDateText(dateText);
    }

    /**
     * Fills the shared metrics_ object, so each call overwrites the previous call's values.
     */
    private float getFontHeight(Paint paint) {
        paint.getFontMetrics(metrics_);
        return metrics_.bottom - metrics_.top;
    }

    /**
     * FontMetrics.top is negative above the baseline, so negating it gives the distance from a
     * line's top to its baseline.
     */
    private float getFontBaseline(Paint paint) {
        paint.getFontMetrics(metrics_);
        return -metrics_.top;
    }
}
