/*
 * Draws the AR camera tile on top of the inherited twin tile view. init sets the colours, a
 * background drawable, and the title and subtitle strings. onMeasure scales the text sizes and
 * text position by the inherited ratio_. onSizeChanged wraps the subtitle into a StaticLayout, and
 * drawLeftRectContents paints both texts in the left rectangle. Text sizes are given for a 640px
 * base width and can be overridden by XML attributes.
 */
package com.dorritor.global.modules.chirashi_scan;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.dorritor.global.tile.TilesBaseTwinView;

public class ArCameraTileView extends TilesBaseTwinView{

    /**
     * タイトル文字サイズ。
     * 基準幅が 640px のときの pt 数です。
     */
    private float titleSizeIn640px_ = 36.0f;

    private float titleSize_ ;

    /**
     * サブタイトルのサイズ。
     * 基準幅が 640px のときの pt 数です。
     */
    private float subTitleSizeIn640px_ = 20.0f;
    private float subTitleSize_ ;

    private TextPaint textPaint_;

    /** タイトル */
    private String title_;

    /** サブタイトル */
    private String subTitle_;

    /** サブタイトル用 StaticLayout */
    private StaticLayout subTitleLayout_;

    private float textsX_;

    private float titleY_;


    /**
     * コンストラクタ。
     *
     * @param context the context.
     */
    public ArCameraTileView(Context context) {
        super(context);
        // This constructor skips configureAttributes, so its sizes stay at the 36 and 20 defaults.
        textPaint_ = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * コンストラクタ。
     *
     * @param context the context.
     * @param attrs the attributes.
     */
    public ArCameraTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint_  = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        configureAttributes(attrs);
    }

    /**
     * コンストラクタ。
     *
     * @param context the context.
     * @param attrs the attributes.
     * @param defStyle the style.
     */
    public ArCameraTileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint_  = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        configureAttributes(attrs);
    }

    /**
     * 属性を設定します。
     */
    private void configureAttributes(AttributeSet attrs) {
        TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.uniqlo_global);
        // An attribute missing from the XML keeps the field's current value as its default.
        titleSizeIn640px_ = styledAttrs.getFloat( R.styleable.uniqlo_global_uq_title_size, titleSizeIn640px_ );
        subTitleSizeIn640px_ = styledAttrs.getFloat(R.styleable.uniqlo_global_uq_subtitle_size, subTitleSizeIn640px_ );
        // Recycling hands the TypedArray back for reuse, so it must not be read after this call.
        styledAttrs.recycle();
    }

    @Override
    protected void init( Context context ) {
        super.init( context );

        // NEW マークは非表示で初期化
        setNewMark(false, false);

        setColors( Color.parseColor( "#222222" ), Color.WHITE, Color.parseColor( "#222222" ) );
        setBgDrawablesById(null, R.drawable.ar_camera_r );

        title_ = getContext().getString(R.string.ar_camera_tile_title);
        subTitle_ = getContext().getString(R.string.ar_camera_tile_subtitle);
    }

    @Override
    public void render() {

        super.render();
    }
    

    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, with ratio_ 1.5 the title is 54 px and the subtitle 30 px. The text starts
        // 33 px right of rectLeft_'s left edge. The title baseline sits 216.75 px below its top,
        // from 149.5 minus 5 design units.
        titleSize_ = titleSizeIn640px_ * ratio_;
        subTitleSize_ = subTitleSizeIn640px_ * ratio_;

        textsX_ = rectLeft_.left + 22 * ratio_;
        titleY_ = rectLeft_.top + 299 * ratio_ / 2 - 5 * ratio_;
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

        if (subTitle_ != null) {

            // The subtitle wraps at 280 design units, which is 420 px when ratio_ is 1.5. The
            // layout uses subTitleSize_ from onMeasure, so measuring must happen before this size
            // change.
            int textPartWidth = ( int ) (280 * ratio_);

            textPaint_.setColor(Color.WHITE);
            textPaint_.setTextSize(subTitleSize_);
            textPaint_.setTypeface(tfUniqloRegular_);
            subTitleLayout_ = new StaticLayout(subTitle_, textPaint_, textPartWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
        }
        else {
            subTitleLayout_ = null;
        }
    }

    @Override
    protected void drawLeftRectContents(Canvas canvas, int gradientColor, Drawable bgDrawable) {
        super.drawLeftRectContents(canvas, gradientColor, bgDrawable);

        if (title_ != null && subTitle_ != null) {

            paint_.setColor(Color.WHITE);
            paint_.setTextSize(titleSize_);
            paint_.setTypeface(tfUniqloBold_);
            canvas.drawText(title_, textsX_, titleY_, paint_);

            // The subtitle layout is drawn with its top-left corner at the title's baseline, so
            // its first line begins just below the title. Save and restore keep the translation
            // from affecting later drawing.
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.translate(textsX_, titleY_ );
            subTitleLayout_.draw(canvas);
            canvas.restore();
        }
    }
}
