/*
 * Lays out a product popup card in a fixed 640-unit-wide design space scaled to the real width.
 * onMeasure derives the scale factor ratio_ from the given width, sizes each child that has
 * content, and sums their heights with paddings. onLayout then stacks the children top to bottom
 * in the same order: image, name, price, stars, review, and finally a row of up to three picture
 * panels. onDraw fills a translucent backing rectangle whose bottom onMeasure recomputes. The
 * child references are looked up in onFinishInflate, so inflation must finish before any measure
 * or layout pass, since both read those fields without null checks.
 */
package com.dorritor.global.modules.chirashi_scan.popup_dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorritor.global.modules.chirashi_scan.R;

public class ARPopupDialogView extends ViewGroup {
    /**
     * Design-space width in base units; every other BASE_ value and background_ is expressed in
     * these units and multiplied by ratio_ to get pixels.
     */
    private static final float BASE_WIDTH = 640;
    /**
     * Width of the content column inside the background; it equals three picture panels plus two
     * small gaps (3 × 152.66667 + 2 × 10 = 478).
     */
    private static final float BASE_CONTENT_WIDTH = 478;
    private static final float BASE_GOODS_IMAGE_SIZE = 300;

    /**
     * Chosen so that three panels and two BASE_PADDING_SMALL gaps fill BASE_CONTENT_WIDTH exactly.
     */
    private static final float BASE_PIC_SIZE = 152.66667f;
    
    private static final float BASE_STAR_SIZE = 25;

    private static final float BASE_PADDING_MIDDLE = 20;
    private static final float BASE_PADDING_SMALL = 10;

    private static final boolean DEBUG = false;
    
    /**
     * Card background in base units, leaving 40 units on each side of the 640 width; onMeasure
     * overwrites bottom on every pass so the rectangle grows with the content.
     */
    private Rect background_ = new Rect(40, 0, 600, 398);

    private String goodsName_ = null;
    private String price_ = null;
    private String review_ = null;
    private float rate_ = 0;

    /**
     * Pixels per base unit, set in onMeasure as width / 640; e.g. a width of 1280 px gives 2, so
     * the 40-unit left inset becomes 80 px.
     */
    private float ratio_ = 1;

    private Paint paint_ = new Paint();

    private ImageView goodsImage_;
    private TextView goodsNameView_;
    private TextView priceView_;
    private TextView reviewView_;
    /**
     * The five star views are created in onFinishInflate rather than inflated, so their entries
     * stay null until then.
     */
    private ImageView[] starsForRate_ = new ImageView[5];
    
    private ImageView leftPicImage_;
    private ImageView centerPicImage_;
    private ImageView rightPicImage_;
    
    private RelativeLayout leftPic_;
    private RelativeLayout centerPic_;
    private RelativeLayout rightPic_;
    
    public ARPopupDialogView(Context context) {
        super(context);
        init();
    }

    public ARPopupDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ARPopupDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // We are going to use ondraw
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        goodsImage_ = (ImageView)findViewById(R.id.ar_camera_goods_image);
        // isInEditMode is true only in the layout editor preview, where the sample drawable and
        // texts below stand in for real data.
        if( isInEditMode() == true )
            goodsImage_.setImageDrawable(getResources().getDrawable(R.drawable.stab_goods_image));
        goodsNameView_ = (TextView)findViewById(R.id.ar_camera_goods_name);
        if( isInEditMode() == true )
            setGoodsName("M マイケルバスティアンポロシャツ（半袖）F ０５・２３・５８・６２・６８");
        priceView_ = (TextView)findViewById(R.id.ar_camera_goods_price);
        if( isInEditMode() == true )
            setPrice("￥1,896 + 消費税");
        reviewView_ = (TextView)findViewById(R.id.ar_camera_goods_review);
        if( isInEditMode() == true )
            setReview("レビュー 999件");
            
        leftPic_ = (RelativeLayout)findViewById(R.id.ar_camera_goods_pic_left);
        // Each panel holds its own children with the same ids, so the image and text are looked up
        // inside the panel rather than in this view.
        leftPicImage_ = (ImageView)leftPic_.findViewById(R.id.ar_camera_goods_pic_image);
        TextView leftPicText = (TextView)leftPic_.findViewById(R.id.ar_camera_goods_pic_text);
        if( isInEditMode() == true )
        {
            leftPicImage_.setImageDrawable(getResources().getDrawable(R.drawable.stab_goods_image));
            leftPicText.setText(getContext().getString(R.string.ar_history_card_tag_item));
        }
        
        centerPic_ = (RelativeLayout)findViewById(R.id.ar_camera_goods_pic_center);
        centerPicImage_ = (ImageView)centerPic_.findViewById(R.id.ar_camera_goods_pic_image);
        TextView centerPicText = (TextView)centerPic_.findViewById(R.id.ar_camera_goods_pic_text);
        if( isInEditMode() == true )
        {
            centerPicImage_.setImageDrawable(getResources().getDrawable(R.drawable.stab_goods_image));
            centerPicText.setText(getContext().getString(R.string.ar_history_card_tag_movie));
        }
        
        rightPic_ = (RelativeLayout)findViewById(R.id.ar_camera_goods_pic_right);
        rightPicImage_ = (ImageView)rightPic_.findViewById(R.id.ar_camera_goods_pic_image);
        TextView rightPicText = (TextView)rightPic_.findViewById(R.id.ar_camera_goods_pic_text);
        if( isInEditMode() == true )
        {
            rightPicImage_.setImageDrawable(getResources().getDrawable(R.drawable.stab_goods_image));
            rightPicText.setText(getContext().getString(R.string.ar_history_card_tag_special));
        }

        //five views to show rate stars
        for (int i = 0; i < starsForRate_.length; i++) {
            // Stars are added as children so they draw with the card; their LayoutParams are never
            // read here because onMeasure gives them exact sizes.
            starsForRate_[i] = new ImageView(getContext());
            starsForRate_[i].setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            this.addView(starsForRate_[i]);
        }
        if( isInEditMode() == true )
            setRate(3.5f);

        // A clickable view consumes touch events, so taps on the card do not fall through to views
        // beneath it.
        setClickable(true);

        // Pushes any strings set before inflation into the TextViews, which were still null when
        // the setters ran.
        configureResource();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //draw background
        paint_.setColor(0xccffffff);
        // Scales the base-unit rectangle to pixels; the bottom comes from the latest onMeasure, so
        // a draw before the first measure uses the initial 398.
        canvas.drawRect(background_.left * ratio_, background_.top * ratio_, background_.right * ratio_, background_.bottom * ratio_, paint_);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int leftEdge;
        int centerX;
        int columnLeft;
        int columnRight;
        int rowTop;
        int rowBottom;
        int starsLeft;

        //layout for goods image
        leftEdge = (int)((background_.left + ((background_.width() - BASE_CONTENT_WIDTH) / 2.0f)) * ratio_);
        centerX = (int)((BASE_WIDTH * ratio_) / 2.0f);
        // Top margin of 40 base units, matching the starting height in onMeasure.
        rowTop = (int)(40 * ratio_);

        // The same conditions as in onMeasure decide which rows exist, so layout only places
        // children that were measured this pass.
        if( goodsImage_.getDrawable() != null )
        {
            goodsImage_.layout(centerX - goodsImage_.getMeasuredWidth() / 2,
                    rowTop,
                    centerX + goodsImage_.getMeasuredWidth() / 2,
                    rowTop + goodsImage_.getMeasuredHeight());
            rowTop += (int)(BASE_PADDING_MIDDLE * ratio_ + goodsImage_.getMeasuredHeight());
        }

        //layout for goods name
        if( goodsName_ != null && goodsName_.length() > 0)
        {
            rowBottom = rowTop;
            columnLeft = leftEdge;
            // The name is measured at exactly the content width, so starting it at leftEdge fills
            // the column with no centering needed.
            columnRight = leftEdge;
    
            goodsNameView_.layout(columnLeft, rowBottom,
                    columnRight + goodsNameView_.getMeasuredWidth(),
                    rowBottom + goodsNameView_.getMeasuredHeight());
            rowBottom += (int)(BASE_PADDING_SMALL * ratio_);
            // The small padding goes below the name: the next row starts at the name's bottom plus
            // 10 base units.
            rowTop = rowBottom + goodsNameView_.getMeasuredHeight();
        }

        //layout for price
        if(price_ != null && price_.length() > 0)
        {
            columnLeft = (int)((BASE_WIDTH * ratio_) / 2.0f);
            rowBottom = rowTop;
            columnRight = (int)((BASE_WIDTH * ratio_) / 2.0f);
    
            // Price and review are measured with unspecified width, so each is centered on centerX
            // using half its measured width.
            priceView_.layout(columnLeft - priceView_.getMeasuredWidth() / 2,
                    rowBottom,
                    columnRight + priceView_.getMeasuredWidth() / 2,
                    rowBottom + priceView_.getMeasuredHeight());
    
            rowBottom += (int)(BASE_PADDING_SMALL * ratio_);
            rowTop = rowBottom + priceView_.getMeasuredHeight();
        }

        //layout for rate
        starsLeft = (int)(centerX - (BASE_STAR_SIZE * ratio_ * starsForRate_.length / 2.0f));
        // A rate of 0 is accepted by setRate but hides the stars here, because they are neither
        // measured nor placed.
        if (0 < rate_ && rate_ <= 5) {
            for (int i = 0; i < starsForRate_.length; i++) {
                starsForRate_[i].layout(starsLeft, rowTop,
                        starsLeft + starsForRate_[i].getMeasuredWidth(),
                        rowTop + starsForRate_[i].getMeasuredHeight());
                starsLeft += starsForRate_[i].getMeasuredWidth();
            }
            rowTop += (int)(BASE_STAR_SIZE * ratio_ + BASE_PADDING_SMALL * ratio_);
        }

        //layout for review
        if( review_ != null && review_.length() > 0)
        {
            columnLeft = (int)((BASE_WIDTH * ratio_) / 2.0f);
            rowBottom = rowTop;
            columnRight = (int)((BASE_WIDTH * ratio_) / 2.0f);
    
            reviewView_.layout(columnLeft - reviewView_.getMeasuredWidth() / 2,
                    rowBottom, 
                    columnRight + reviewView_.getMeasuredWidth() / 2, 
                    rowBottom + reviewView_.getMeasuredHeight());
    
            rowTop += (int)(reviewView_.getMeasuredHeight() + BASE_PADDING_MIDDLE * ratio_);
        }
        
        //layout for pic
        int pic_left = leftEdge;
        if( leftPic_.getVisibility() != View.GONE )
        {
            leftPic_.layout(pic_left, rowTop, pic_left + leftPic_.getMeasuredWidth(), rowTop + leftPic_.getMeasuredHeight());
            pic_left += (int)(leftPic_.getMeasuredWidth() + (BASE_PADDING_SMALL * ratio_));
        }
        if( centerPic_.getVisibility() != View.GONE )
        {
            centerPic_.layout(pic_left, rowTop, pic_left + centerPic_.getMeasuredWidth(), rowTop + centerPic_.getMeasuredHeight());
            pic_left += (int)(centerPic_.getMeasuredWidth() + (BASE_PADDING_SMALL * ratio_));
        }
        if( rightPic_.getVisibility() != View.GONE )
        {
            rightPic_.layout(pic_left, rowTop, pic_left + rightPic_.getMeasuredWidth(), rowTop + rightPic_.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight;
        // Only the width is honored; the height spec is ignored and the height is derived entirely
        // from the content.
        ratio_ = maxWidth / BASE_WIDTH;

        maxHeight = (int)(40 * ratio_);

        if( goodsName_ != null && goodsName_.length() > 0 )
        {
            // Text size is set in raw pixels so the font scales with ratio_ like the rest of the
            // card, independent of the device's text size setting.
            goodsNameView_.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25.8519f * ratio_);
            goodsNameView_.measure(MeasureSpec.makeMeasureSpec((int)(BASE_CONTENT_WIDTH * ratio_), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int)(60 * 4 * ratio_), MeasureSpec.AT_MOST));
            maxHeight += goodsNameView_.getMeasuredHeight() + BASE_PADDING_SMALL * ratio_;
        }

        if( goodsImage_.getDrawable() != null )
        {
            goodsImage_.measure(MeasureSpec.makeMeasureSpec((int)(BASE_GOODS_IMAGE_SIZE * ratio_), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int)(BASE_GOODS_IMAGE_SIZE * ratio_), MeasureSpec.EXACTLY));
            // The image is measured after the name, but onLayout stacks it first; only the height
            // total matters here, so the order of these sums does not change the result.
            maxHeight += BASE_PADDING_MIDDLE * ratio_ + goodsImage_.getMeasuredHeight();
        }

        if( price_ != null && price_.length() > 0)
        {
            priceView_.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25.8519f * ratio_);
            priceView_.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec((int)(60 * 4 * ratio_), MeasureSpec.AT_MOST));
            maxHeight += BASE_PADDING_SMALL * ratio_ + priceView_.getMeasuredHeight();
        }
        
        if (0 < rate_ && rate_ <= 5) {
            for (int i = 0; i < starsForRate_.length; i++) {
                starsForRate_[i].measure(MeasureSpec.makeMeasureSpec((int)(BASE_STAR_SIZE * ratio_), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec((int)(BASE_STAR_SIZE * ratio_), MeasureSpec.EXACTLY));
            }
            maxHeight += (BASE_STAR_SIZE + BASE_PADDING_SMALL) * ratio_;
        }

        if( review_ != null && review_.length() > 0)
        {
            reviewView_.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25.8519f * ratio_);
            reviewView_.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec((int)(60 * 4 * ratio_), MeasureSpec.AT_MOST));
            maxHeight += BASE_PADDING_MIDDLE * ratio_ + reviewView_.getMeasuredHeight();
        }
        
        if( leftPic_.getVisibility() != View.GONE )
            leftPic_.measure(MeasureSpec.makeMeasureSpec((int)(BASE_PIC_SIZE * ratio_), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int)(BASE_PIC_SIZE * ratio_), MeasureSpec.EXACTLY));
        if( centerPic_.getVisibility() != View.GONE )
            centerPic_.measure(MeasureSpec.makeMeasureSpec((int)(BASE_PIC_SIZE * ratio_), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int)(BASE_PIC_SIZE * ratio_), MeasureSpec.EXACTLY));
        if( rightPic_.getVisibility() != View.GONE )
            rightPic_.measure(MeasureSpec.makeMeasureSpec((int)(BASE_PIC_SIZE * ratio_), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int)(BASE_PIC_SIZE * ratio_), MeasureSpec.EXACTLY));
        // A single 152.67-unit row with its top gap is added if any panel is visible, since all
        // panels share one row.
        if( leftPic_.getVisibility() != View.GONE ||  centerPic_.getVisibility() != View.GONE ||  rightPic_.getVisibility() != View.GONE )
        {
            maxHeight += BASE_PADDING_MIDDLE * ratio_ + BASE_PIC_SIZE * ratio_;
        }
        
        // Bottom margin below the last row.
        maxHeight += BASE_PADDING_MIDDLE * ratio_;
        
        // Converts the total height back to base units so onDraw can scale it again; integer
        // truncation may leave the drawn bottom up to a pixel short.
        background_.bottom = (int)(maxHeight / ratio_);

        setMeasuredDimension(maxWidth, maxHeight);
        // Horizontal padding matches the background insets (40 units each side) but does not feed
        // into onLayout, which computes positions itself.
        setPadding((int)(background_.left * ratio_), 0, (int)((BASE_WIDTH - background_.right) * ratio_), 0);
    }

    public void setGoodsImageDrawable(Drawable goodsImageDrawable) {
        // A null drawable is ignored, so once an image is set this method cannot remove it and the
        // image row stays in the measure.
        if (goodsImage_ != null && goodsImageDrawable != null) {
            goodsImage_.setImageDrawable(goodsImageDrawable);
        }
    }

    public void setGoodsName(String goodsName) {
        goodsName_ = goodsName;

        // Only the text is updated here; the row's presence is decided by the next measure pass.
        configureResource();
    }

    public void setPrice(String price) {
        price_ = price;

        configureResource();
    }

    public void setReview(String review) {
        review_ = review;

        configureResource();
    }

    /**
     * @param rate 表示する星の数（0〜5）を設定します。
     * */
    public void setRate(float rate) {
        // Values outside 0–5 are silently ignored and the previous rate stays.
        if (0 <= rate && rate <= 5) {
            rate_ = rate;
            setStarForRate();
        }
    }

    /**
     * Picks each star's drawable from the fractional rate; e.g. 3.5 gives three full stars, one
     * half (3.5 − 3 = 0.5 is not below 0.5), and one empty; 3.2 gives three full and two empty. It
     * needs the star views created in onFinishInflate.
     */
    protected void setStarForRate() {
        for (int i = 0; i < starsForRate_.length; i++) {
            if (rate_ - i >= 1) {
                starsForRate_[i].setImageDrawable(getResources().getDrawable(R.drawable.star_1));
            } else if (rate_ - i < 0.5f) {
                starsForRate_[i].setImageDrawable(getResources().getDrawable(R.drawable.star_0));
            } else {
                starsForRate_[i].setImageDrawable(getResources().getDrawable(R.drawable.star_h));
            }
        }
    }

    /**
     * Each view is checked for null so the setters can run before inflation; a null string is
     * shown as empty text, and the matching row is then left out by onMeasure and onLayout.
     */
    private void configureResource() {
        if (goodsNameView_ != null) {
            goodsNameView_.setText(goodsName_ != null ? goodsName_ : "");
        }
        if (priceView_ != null) {
            priceView_.setText(price_ != null ? price_ : "");
        }
        if (reviewView_ != null) {
            reviewView_.setText(review_ != null ? review_ : "");
        }
    }

}
