/*
 * A custom view that measures a fixed two-square layout scaled to its width and then paints it.
 * onMeasure sets ratio_ and the two rectangles; onDraw fills the background, each square's colour
 * and drawable, then the NEW marks. Subclasses extend drawLeftRectContents and
 * drawRightRectContents, reusing paint_, ratio_, the rectangles and the typefaces loaded in init.
 * The setters only store and invalidate, while render also re-measures.
 */
package com.dorritor.global.tile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.dorritor.global.R;
import com.dorritor.global.common.FontManager;

/**
 * A tile drawn as two squares side by side on a 640-wide base: the left one (usually text on a
 * colour) and the right one (usually a picture), each 299 base units, with 14 units around and
 * between them. Either square can carry a NEW mark. Subclasses draw their texts over the left
 * square in drawLeftRectContents, sized by ratio_ (view width / 640).
 */
public class TilesBaseTwinView extends View {

    /**
     * The base layout adds up to this width: 14 + 299 + 14 + 299 + 14 = 640.
     */
    private static final float BASE_WIDTH = 640f;
    private static final float RECT_SIZE = 299f;
    private static final float MARGIN = 14f;
    private static final float NEW_MARK_SIZE = 80f;

    /**
     * Shared by every fill and by subclass drawing. drawRect sets the style and colour on each
     * call, so a subclass must set its own before drawing.
     */
    protected Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set on each measure to width / 640; for example, 1080 / 640 = 1.6875.
     */
    protected float ratio_ = 1.0f;
    protected RectF rectLeft_ = new RectF();
    protected RectF rectRight_ = new RectF();

    protected Typeface tfUniqloBold_;
    protected Typeface tfUniqloRegular_;
    protected Typeface tfUniqloYoubi_;

    private int leftColor_ = Color.DKGRAY;
    private int backgroundColor_ = Color.WHITE;
    private int rightColor_ = Color.DKGRAY;
    private Drawable leftDrawable_;
    private Drawable rightDrawable_;
    private Drawable newMarkDrawable_;
    private boolean newMarkLeft_ = false;
    private boolean newMarkRight_ = false;

    public TilesBaseTwinView(Context context) {
        super(context);
        init(context);
    }

    public TilesBaseTwinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TilesBaseTwinView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs from every constructor, before the subclass constructor body.
     */
    protected void init(Context context) {
        // An overriding init runs before the subclass's own field initialisers, so a field set
        // there that also has an initialiser is overwritten afterwards.
        FontManager fm = FontManager.getInstance();
        // Without a FontManager instance, the platform default typefaces are used instead.
        if (fm != null) {
            tfUniqloBold_ = fm.get(FontManager.Type.UNIQLO_BOLD);
            tfUniqloRegular_ = fm.get(FontManager.Type.UNIQLO_NORMAL);
            tfUniqloYoubi_ = fm.get(FontManager.Type.UNIQLO_YOUBI);
        } else {
            tfUniqloBold_ = Typeface.DEFAULT_BOLD;
            tfUniqloRegular_ = Typeface.DEFAULT;
            tfUniqloYoubi_ = Typeface.DEFAULT;
        }
        // The NEW mark is loaded once here and reused by every drawNewMark call.
        newMarkDrawable_ = context.getResources().getDrawable(R.drawable.new_mark);
    }

    /**
     * Measures and redraws, after the texts or pictures changed.
     */
    public void render() {
        // requestLayout re-runs onMeasure, which recomputes ratio_ and the squares; invalidate
        // alone would redraw with the old geometry.
        requestLayout();
        invalidate();
    }

    /**
     * The width is the one given; without an exact height the view is 313 base units high.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without a usable width, such as inside a horizontal scroll, the screen width is used.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        ratio_ = width / BASE_WIDTH;

        // One square plus one margin, 313 base units: at a width of 1080 this is round(313 *
        // 1.6875) = 528 pixels.
        int desired = Math.round((RECT_SIZE + MARGIN) * ratio_);
        int height;
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.EXACTLY:
                height = MeasureSpec.getSize(heightMeasureSpec);
                break;
            case MeasureSpec.AT_MOST:
                // Never taller than 313 units, but it shrinks to a smaller limit; the squares then
                // overflow equally above and below.
                height = Math.min(desired, MeasureSpec.getSize(heightMeasureSpec));
                break;
            default:
                height = desired;
                break;
        }
        setMeasuredDimension(width, height);

        // Centres the squares vertically: at 1080 by 528, top = (528 - 504.5625) / 2 ≈ 11.72.
        float top = (height - RECT_SIZE * ratio_) / 2f;
        float bottom = top + RECT_SIZE * ratio_;
        // At ratio 1.6875 the left square spans 23.625 to 528.1875 and the right one 551.8125 to
        // 1056.375, leaving 23.625 pixels on the right.
        rectLeft_.set(MARGIN * ratio_, top, (MARGIN + RECT_SIZE) * ratio_, bottom);
        rectRight_.set((2 * MARGIN + RECT_SIZE) * ratio_, top, (2 * MARGIN + 2 * RECT_SIZE) * ratio_, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fills the whole view, so the gaps around the squares show backgroundColor_.
        canvas.drawColor(backgroundColor_);
        drawLeftRectContents(canvas, leftColor_, leftDrawable_);
        drawRightRectContents(canvas, rightColor_, rightDrawable_);
        // The marks are drawn last, so they sit over both squares and over any subclass drawing.
        if (newMarkLeft_) {
            drawNewMark(canvas, rectLeft_);
        }
        if (newMarkRight_) {
            drawNewMark(canvas, rectRight_);
        }
    }

    /**
     * Fills the left square with the colour, then draws the drawable over it.
     */
    protected void drawLeftRectContents(Canvas canvas, int color, Drawable bgDrawable) {
        drawRect(canvas, rectLeft_, color, bgDrawable);
    }

    protected void drawRightRectContents(Canvas canvas, int color, Drawable bgDrawable) {
        drawRect(canvas, rectRight_, color, bgDrawable);
    }

    private void drawRect(Canvas canvas, RectF rect, int color, Drawable drawable) {
        paint_.setStyle(Paint.Style.FILL);
        paint_.setColor(color);
        canvas.drawRect(rect, paint_);
        if (drawable != null) {
            // The drawable is stretched to the square's rounded pixel bounds, whatever its own
            // aspect.
            drawable.setBounds(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
            drawable.draw(canvas);
        }
    }

    private void drawNewMark(Canvas canvas, RectF rect) {
        if (newMarkDrawable_ == null) {
            return;
        }
        // 80 base units, placed at the square's top-left corner: 135 pixels at ratio 1.6875.
        int size = Math.round(NEW_MARK_SIZE * ratio_);
        int left = Math.round(rect.left);
        int top = Math.round(rect.top);
        newMarkDrawable_.setBounds(left, top, left + size, top + size);
        newMarkDrawable_.draw(canvas);
    }

    /**
     * Shows or hides the NEW mark on the left and the right square.
     */
    public void setNewMark(boolean left, boolean right) {
        newMarkLeft_ = left;
        newMarkRight_ = right;
        // Only redraws: the geometry does not change, so no re-measure is needed.
        invalidate();
    }

    /**
     * A null drawable leaves that square in its colour.
     */
    public void setBgDrawables(Drawable left, Drawable right) {
        leftDrawable_ = left;
        rightDrawable_ = right;
        invalidate();
    }

    /**
     * Like setBgDrawables, by resource id; a null or 0 id means no drawable.
     */
    public void setBgDrawablesById(Integer leftResId, int rightResId) {
        Drawable left = (leftResId == null || leftResId.intValue() == 0) ? null : getResources().getDrawable(leftResId.intValue());
        Drawable right = (rightResId == 0) ? null : getResources().getDrawable(rightResId);
        setBgDrawables(left, right);
    }

    /**
     * @param leftColor the left square's colour.
     * @param backgroundColor the colour around and between the squares.
     * @param rightColor the right square's colour.
     */
    public void setColors(int leftColor, int backgroundColor, int rightColor) {
        leftColor_ = leftColor;
        backgroundColor_ = backgroundColor;
        rightColor_ = rightColor;
        invalidate();
    }
}
