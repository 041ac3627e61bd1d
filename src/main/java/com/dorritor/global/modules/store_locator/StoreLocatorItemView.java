/*
 * Draws one store row as a single custom View, scaling a layout drawn for a 640-unit-wide design
 * to the measured width. setDataSource works out the text, the shop type list and the distance
 * text's size and offset. onMeasure then derives ratio_ and the height from that data, and places
 * the shadow background and the StoreTypeIndicatorLayout. onSizeChanged rebuilds the arrow path
 * with ratio_, and onDraw paints everything with one shared TextPaint. Touch events toggle a
 * pressed flag that darkens the paint and background while a finger is down.
 */
package com.dorritor.global.modules.store_locator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorritor.global.R;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.modules.store_locator.store_detail.StoreTypeIndicatorLayout;

import java.util.ArrayList;

public class StoreLocatorItemView extends View {
    /**
     * Multiply blending with this color darkens drawn pixels; onDraw applies it to both the text
     * paint and the background only while pressed.
     */
    private static final ColorFilter COLOR_FILTER = new PorterDuffColorFilter(0xffcccccc, PorterDuff.Mode.MULTIPLY);
    /**
     * Coordinates and sizes below are in units of a 640-wide row and are multiplied by ratio_
     * (measured width / 640) when drawn.
     */
    private static final float BASE_WIDTH = 640.0f;
    private static final float BASE_HEIGHT = 156.0f;
    /**
     * Taller base height, used when the row has open hours or the indicators need two or more
     * lines.
     */
    private static final float BASE_HEIGHT_WITH_OPEN_HOURS = 179.0f;
    /**
     * Width in design units, at the unscaled 46.8171 text size, that setDataSource fits the
     * distance text into.
     */
    private static final float DEFAULT_DISTANCE_TEXT_WIDTH = 155.70312f; 
    private static final int HORIZONTAL_PADDING = 14;
    private static final int VERTICAL_PADDING = 6;
    /**
     * Arrow vertices as x, y pairs in design units, joined in order into one path by
     * onSizeChanged.
     */
    private static final float[] RIGHT_ARROW_POINTS = new float[] {
        584.000f, 72.000f,
        575.969f, 63.938f,
        579.984f, 60.031f,
        592.000f, 72.000f,
        580.000f, 84.062f,
        575.969f, 80.000f,
    };
    private static final float SERVICE_TIME_TEXT_SIZE = 17.6955f;
    
    /**
     * Lays out and draws the shop type badges; its offset and size come from onMeasure and its
     * items from setDataSource.
     */
    private StoreTypeIndicatorLayout storeTypeIndicatorLayout_ = 
        new StoreTypeIndicatorLayout();
    private final Path rightArrow_ = new Path();
    private boolean isPressed_ = false;
    private StoreMasterItem dataSource_;
    private ArrayList<String> shopTypes_ = new ArrayList<String>();
    private float ratio_ = 0.5f;
    private Rect rect_ = new Rect();
    /**
     * Shared by setDataSource for measuring and ellipsizing and by onDraw for painting, so each
     * user sets the text size before relying on it.
     */
    private TextPaint paint_ = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private CharSequence serviceTime = "";
    private CharSequence serviceTimeAnnotation = "";
    /**
     * Format string from the styled text attribute, handed to StoreLocatorUtils.getServiceTime.
     */
    private String serviceTimeFormat_;
    private Rect backgroundRect_ = new Rect();
    private Drawable backgroundDrawable_;
    private Rect backgroundPadding_ = new Rect();
    private String distanceText_ = "";
    private float distanceTextRatio_ = 1.0f;
    /**
     * Kept in design units, so onDraw multiplies it by ratio_.
     */
    private float distanceTextPaddingLeft_ = 0.0f;
    
    public StoreLocatorItemView(Context context) {
        super(context);
        init();
    }
    
    public StoreLocatorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        configureAttributes(attrs);
    }
    
    public StoreLocatorItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        configureAttributes(attrs);
    }
    
    private void init() {
    }
    
    private void configureAttributes(AttributeSet attrs) {
        // The drawable's padding is captured once here and used to enlarge its bounds in
        // onMeasure.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.uniqlo_global);
        
        backgroundDrawable_ = a.getDrawable(R.styleable.uniqlo_global_uq_shadow);
        backgroundDrawable_.getPadding(backgroundPadding_);
        
        serviceTimeFormat_ = a.getString(R.styleable.uniqlo_global_uq_text);
        
        a.recycle();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width spec's size is used; the height comes from that width and the data,
        // whatever the height spec says.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        
        // Example: a width of 320 gives ratio_ 0.5, so the 156-unit base height becomes 78 pixels.
        ratio_ = width/BASE_WIDTH;

        storeTypeIndicatorLayout_.setHorizontalPadding(37.9765f * ratio_);
        storeTypeIndicatorLayout_.resetSize(width);
        
        int height;
        
        // The short height applies only when the badges fit on one line and there are no open
        // hours; a null data source counts as no open hours.
        if (storeTypeIndicatorLayout_.getNumLines() < 2
                && (dataSource_ == null || dataSource_.getOpenHours() == null || dataSource_.getOpenHours().length() <= 0)) {
            height = (int) (BASE_HEIGHT * ratio_);
        }
        else {
            height = (int) (BASE_HEIGHT_WITH_OPEN_HOURS * ratio_);
        }
        
        // Places the badges 47 design units (20 + 6 + 21) above the bottom of the base height; at
        // ratio 1 with no open hours that is 156 - 47 = 109.
        storeTypeIndicatorLayout_.setOffsetTop(height - 20.0f * ratio_
                - VERTICAL_PADDING * ratio_
                - 21.0f * ratio_);

        // Grows the row by any badge height beyond 20 design units: at ratio 1 a 20-pixel badge
        // layout keeps 156, and a 45-pixel one gives 181.
        height += (storeTypeIndicatorLayout_.getHeight() - 20.0f * ratio_);
        
        setMeasuredDimension(width, height);

        backgroundRect_.set(rect_);
        // Insets the background by the scaled padding, then pushes each edge outward by the
        // drawable's own padding so its shadow falls outside the card area.
        backgroundRect_.left = (int)(HORIZONTAL_PADDING * ratio_ - backgroundPadding_.left);
        backgroundRect_.top = (int)(VERTICAL_PADDING * ratio_ - backgroundPadding_.top);
        backgroundRect_.right = (int)(width - HORIZONTAL_PADDING * ratio_ + backgroundPadding_.right);
        backgroundRect_.bottom = (int)(height - VERTICAL_PADDING * ratio_ + backgroundPadding_.bottom);
        backgroundDrawable_.setBounds(backgroundRect_);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        
        // ratio_ was set by the measure pass before this size change, so the path matches the
        // measured width; it is rebuilt only when the size changes.
        rightArrow_.reset();
        rightArrow_.moveTo(RIGHT_ARROW_POINTS[0] * ratio_, RIGHT_ARROW_POINTS[1] * ratio_);
        // Starting at index 2 skips the pair used by moveTo; each step reads one x, y pair.
        for (int i = 2; i < RIGHT_ARROW_POINTS.length; i += 2) {
            rightArrow_.lineTo(RIGHT_ARROW_POINTS[i] * ratio_, RIGHT_ARROW_POINTS[i + 1] * ratio_);
        }
    }

    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no data source nothing is drawn, not even the background.
        if (dataSource_ != null) {
            // A null filter clears the darkening left by an earlier pressed draw.
            paint_.setColorFilter(isPressed_ ? COLOR_FILTER : null);
            backgroundDrawable_.setColorFilter(isPressed_ ? COLOR_FILTER : null);
            backgroundDrawable_.draw(canvas);
            
            paint_.setColor(0xff000000);
            paint_.setTypeface(Typeface.DEFAULT_BOLD);
            paint_.setTextSize(23.8459f * ratio_);
              // Truncates the name with an ellipsis to nine tenths of the measured width, computed
              // in integer math.
              CharSequence name = TextUtils.ellipsize(dataSource_.getName(), paint_,
                      getMeasuredWidth() * 9 / 10, TextUtils.TruncateAt.END);
              
              canvas.drawText(name, 
                      0, 
                      name.length(),
                      37.9761f * ratio_, 
                      50.7983f * ratio_, 
                      paint_);

            
            paint_.setColor(0xff555555);
            paint_.setTypeface(Typeface.DEFAULT);
            paint_.setTextSize(SERVICE_TIME_TEXT_SIZE * ratio_);
            
            // serviceTime was ellipsized in setDataSource at the unscaled size against 352 design
            // units, so at the scaled size it fits within 352 * ratio_ pixels.
            canvas.drawText(serviceTime, 
                            0, 
                            serviceTime.length(), 
                            37.9765f * ratio_, 
                            85.1523f * ratio_, 
                            paint_);
            // The open-hours line is drawn only when non-empty, 23 design units below the service
            // time.
            if (serviceTimeAnnotation.length() > 0) {
                canvas.drawText(serviceTimeAnnotation, 
                        0, 
                        serviceTimeAnnotation.length(), 
                        37.9765f * ratio_, 
                        108.1523f * ratio_, 
                        paint_);
            }
            
            storeTypeIndicatorLayout_.onDraw(canvas);
            
            
            // draw distance text and right arrow, centered vertically
            canvas.save();
            try {
                // Shifts by half the height added beyond 156 design units; at ratio 1 and height
                // 179 the block moves down 11.5 pixels.
                canvas.translate(0.0f, (getMeasuredHeight()-BASE_HEIGHT*ratio_)/2.0f);
                paint_.setTypeface(Typeface.DEFAULT);
                paint_.setColor(0xffff0000);
                // distanceTextRatio_ shrinks the text so it fits DEFAULT_DISTANCE_TEXT_WIDTH. Shorter
                // text is right-aligned through distanceTextPaddingLeft_.
                paint_.setTextSize(46.8171f * distanceTextRatio_ * ratio_);
                float x = 410.0741f * ratio_ + distanceTextPaddingLeft_*ratio_;
                // Text size and left padding were both computed in design units in setDataSource,
                // so both are scaled by ratio_ here.
                canvas.drawText(distanceText_, x, 88.6943f * ratio_, paint_);
                
                paint_.setColor(0xff666666);
                // The arrow shares the translation, so it moves with the distance text.
                canvas.drawPath(rightArrow_, paint_);
            } finally {
                canvas.restore();
            }
        }
    }

    public StoreMasterItem getDataSource() {
        return dataSource_;
    }

    /**
     * Recomputes all text and badge state for the new store; with null only the shop type list is
     * cleared, and onDraw then draws nothing.
     */
    public void setDataSource(StoreMasterItem dataSource_) {
        this.dataSource_ = dataSource_;
        shopTypes_.clear();
        if (dataSource_ != null) {
            StoreLocatorModule.storeMasterItemBuilder.toListShopTypes(this.getContext(), dataSource_, shopTypes_);
            storeTypeIndicatorLayout_.setItems(shopTypes_);
            
            // Measuring at the unscaled design size keeps widths such as 352 and
            // DEFAULT_DISTANCE_TEXT_WIDTH in design units, valid for any ratio_.
            paint_.setTextSize(SERVICE_TIME_TEXT_SIZE);
            
            String serviceTimeText = StoreLocatorUtils.getServiceTime(serviceTimeFormat_, dataSource_);
            serviceTime = TextUtils.ellipsize(serviceTimeText, paint_, 352.0f, TextUtils.TruncateAt.END);

            String openHours = dataSource_.getOpenHours();
            // Null open hours become an empty string, which onDraw skips.
            serviceTimeAnnotation = (openHours == null) ? ""
                    : TextUtils.ellipsize(openHours, paint_, 352.0f, TextUtils.TruncateAt.END);
            
            distanceText_ = StoreLocatorModule.storeMasterItemBuilder.toStringDistanceFromPosition(dataSource_);
            paint_.setTextSize(46.8171f);
            // Example: measured at 200, distanceTextRatio_ becomes 155.70312 / 200 ≈ 0.78 with no
            // padding. Measured at 100, the padding becomes about 55.7 with ratio 1.
            if (paint_.measureText(distanceText_) > DEFAULT_DISTANCE_TEXT_WIDTH) {
                distanceTextPaddingLeft_ = 0.0f;
                distanceTextRatio_ = DEFAULT_DISTANCE_TEXT_WIDTH / paint_.measureText(distanceText_);
            } else {
                distanceTextPaddingLeft_ = DEFAULT_DISTANCE_TEXT_WIDTH - paint_.measureText(distanceText_);
                distanceTextRatio_ = 1.0f;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, up and cancel change the pressed state; moves leave it as is, and each change
        // triggers a redraw.
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            isPressed_ = true;
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            isPressed_ = false;
            invalidate();
            break;
        }        
        // Whether later events of the gesture arrive depends on View's own handling returned here,
        // for example on whether the view is clickable.
        return super.onTouchEvent(event);
    }
}
