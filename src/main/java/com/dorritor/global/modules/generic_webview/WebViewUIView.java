/*
 * Draws a footer toolbar: a shadow strip, a background beneath it, and four equal-width button
 * images. All of these are laid out on a 640-unit design width and scaled to the measured width.
 * onMeasure computes the scale and the bounds of every drawable, and onDraw turns each button's
 * state into opacity and tint just before painting. onTouchEvent maps the touch x coordinate to
 * one of four columns, shows PRESS while the finger is down and reports the column index 0–3 to
 * the click listener on release. Buttons that are INACTIVE or INVISIBLE ignore touches;
 * checkButtonState only notifies a listener and never changes a state itself.
 */
package com.dorritor.global.modules.generic_webview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorritor.global.R;

public class WebViewUIView extends View {

	/**
	 * Heights and widths are in design units of the BASE_WIDTH-wide layout; ratio_ converts them
	 * to pixels.
	 */
	public static final int BUTTONS_HEIGHT = 88;
	public static final int SHADOW_HEIGHT = 5;
	public static final int FULL_HEIGHT = BUTTONS_HEIGHT + SHADOW_HEIGHT;

	public static final int BASE_WIDTH = 640;
	/**
	 * Four buttons of this width fill the 640-unit design width exactly.
	 */
	public static final int BUTTONS_WIDTH = 160;
	
    public enum BTN_STATE {
    	ACTIVE,
    	INACTIVE,
    	PRESS,
    	INVISIBLE
    };
    
    public enum BtnPosition {
    	BTN1,
    	BTN2,
    	BTN3,
    	BTN4
    };
    
    public interface OnClickButtonEventListener {
    	void onClick(int btnIndex);
    }
    private OnClickButtonEventListener onClickButtonEventListener;
    
    public interface CheckButtonStateListener {
    	void onChangeState(BtnPosition btnPosition);
    }
    private CheckButtonStateListener checkButtonStateListener_;
    
	private Drawable bgDrawable_;
	private Drawable shadowDrawable_;
	private Drawable btn1Drawable_;
	private Drawable btn2Drawable_;
	private Drawable btn3Drawable_;
	private Drawable btn4Drawable_;
	
	private final Rect bgRect_ = new Rect();
	private final Rect shadowRect_ = new Rect();
	private final Rect btn1Rect_ = new Rect();
	private final Rect btn2Rect_ = new Rect();
	private final Rect btn3Rect_ = new Rect();
	private final Rect btn4Rect_ = new Rect();
	
	/**
	 * Pixels per design unit (measured width / BASE_WIDTH); it stays 1.0 until the first measure,
	 * and touch hit-testing depends on it.
	 */
	private float ratio_ = 1.0f;

	/**
	 * Per-button states read by onDraw and by touch handling; every button starts ACTIVE.
	 */
	private BTN_STATE btn1State_ = BTN_STATE.ACTIVE;
	private BTN_STATE btn2State_ = BTN_STATE.ACTIVE;
	private BTN_STATE btn3State_ = BTN_STATE.ACTIVE;
	private BTN_STATE btn4State_ = BTN_STATE.ACTIVE;

    public WebViewUIView(Context context) {
        super(context);
        init(context);
    }

    public WebViewUIView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WebViewUIView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Perform initialization here.
     */
    private void init(Context context) {
    	Resources res = getResources();
    	bgDrawable_ = res.getDrawable(R.drawable.bg_webview);
    	shadowDrawable_ = res.getDrawable(R.drawable.shadow_webview);
    	btn1Drawable_ = res.getDrawable(R.drawable.btn_webview_back);
    	btn2Drawable_ = res.getDrawable(R.drawable.btn_webview_next);
    	btn3Drawable_ = res.getDrawable(R.drawable.btn_webview_pop);
    	btn4Drawable_ = res.getDrawable(R.drawable.btn_webview_reload);

		setEnabled(true);
		setClickable(true);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// The spec sizes are used whatever their mode, so the view takes the full size offered and
    	// never derives its height from FULL_HEIGHT.
    	int width = MeasureSpec.getSize(widthMeasureSpec);
    	int height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
        
        // Example: a width of 1080 gives a ratio of 1.6875, so the shadow is (int)8.4375 = 8 px
        // tall and each button is 270 px wide and 148 px tall.
        ratio_ = (float)width / BASE_WIDTH;
        bgRect_.left = 0;
        bgRect_.top = (int)(ratio_ * SHADOW_HEIGHT);
        bgRect_.right = getMeasuredWidth();
        bgRect_.bottom = getMeasuredHeight();
        
        shadowRect_.left = 0;
        shadowRect_.top = 0;
        shadowRect_.right = getMeasuredWidth();
        shadowRect_.bottom = (int)(shadowRect_.top + ratio_ * SHADOW_HEIGHT);

        btn1Rect_.left = 0;
        // Buttons start just below the shadow strip, at the same top as the background.
        btn1Rect_.top = (int)(ratio_ * SHADOW_HEIGHT);
        btn1Rect_.right = (int)(ratio_ * BUTTONS_WIDTH);
        btn1Rect_.bottom = (int)(btn1Rect_.top + ratio_ * BUTTONS_HEIGHT);
        
        // Each following rect copies the previous one and shifts right by one button width; the
        // compound assignment truncates the float sum into the int field (1080 wide: 0–270,
        // 270–540, 540–810, 810–1080).
        btn2Rect_.set(btn1Rect_);
        btn2Rect_.left += ratio_ * BUTTONS_WIDTH;
        btn2Rect_.right += ratio_ * BUTTONS_WIDTH;

        btn3Rect_.set(btn2Rect_);
        btn3Rect_.left += ratio_ * BUTTONS_WIDTH;
        btn3Rect_.right += ratio_ * BUTTONS_WIDTH;
        
        btn4Rect_.set(btn3Rect_);
        btn4Rect_.left += ratio_ * BUTTONS_WIDTH;
        btn4Rect_.right += ratio_ * BUTTONS_WIDTH;
        
        bgDrawable_.setBounds(bgRect_);
        shadowDrawable_.setBounds(shadowRect_);
        btn1Drawable_.setBounds(btn1Rect_);
        btn2Drawable_.setBounds(btn2Rect_);
        btn3Drawable_.setBounds(btn3Rect_);
        btn4Drawable_.setBounds(btn4Rect_);
    }	        

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Each draw resets the view's own background to transparent, so only the drawables are
        // visible.
        setBackgroundColor(Color.TRANSPARENT);

        // Filters are reapplied on every draw because the setters change state and then only
        // invalidate.
        setDrawableColorFilter(btn1Drawable_, btn1State_);
        setDrawableColorFilter(btn2Drawable_, btn2State_);
        setDrawableColorFilter(btn3Drawable_, btn3State_);
        setDrawableColorFilter(btn4Drawable_, btn4State_);

        // Paint order puts the background over the shadow and the buttons on top; the two rects do
        // not overlap.
        shadowDrawable_.draw(canvas);
        bgDrawable_.draw(canvas);
        btn1Drawable_.draw(canvas);
        btn2Drawable_.draw(canvas);
        btn3Drawable_.draw(canvas);
        btn4Drawable_.draw(canvas);
    }
    
    /**
     * ACTIVE is fully opaque; INACTIVE is dimmed to alpha 100/255; PRESS is opaque with gray
     * applied over the image's own pixels (SRC_ATOP); INVISIBLE is still drawn, but at alpha 0.
     */
    private void setDrawableColorFilter(Drawable drawable, BTN_STATE state) {
    	switch (state) {
    	case ACTIVE:
    		drawable.setAlpha(255);
    		drawable.clearColorFilter();
    		break;
    	case INACTIVE:
    		drawable.setAlpha(100);
    		drawable.clearColorFilter();
    		break;
    	case PRESS:
    		drawable.setAlpha(255);
    		drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
    		break;
    	case INVISIBLE:
    	default:
    		drawable.setAlpha(0);
    		drawable.clearColorFilter();
    	}
    }

    /**
     * Returns each enabled button to ACTIVE, clearing any PRESS, and leaves INACTIVE and INVISIBLE
     * untouched; this is why at most one button looks pressed.
     */
    private void resetStates() {
    	if (!isDisableState(btn1State_)) { setButton1State(BTN_STATE.ACTIVE); }
    	if (!isDisableState(btn2State_)) { setButton2State(BTN_STATE.ACTIVE); }
    	if (!isDisableState(btn3State_)) { setButton3State(BTN_STATE.ACTIVE); }
    	if (!isDisableState(btn4State_)) { setButton4State(BTN_STATE.ACTIVE); }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	int act = event.getAction();
    	float x = event.getX();
    	float y = event.getY();
    	
    	// On down and move the highlight follows the finger: at ratio 1.6875, x = 300 is at least
    	// 270 and below 540, so button 2 shows PRESS.
    	if (act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_MOVE) {
    		resetStates();
    		
    		// Touches at or above the top edge press nothing; the shadow band (y from 0 up to the
    		// shadow height) still counts as a button.
    		if (y > 0) {
    			// The column is chosen by x alone; anything past the third boundary, including x
    			// beyond the right edge, goes to button 4.
    			if (x < ratio_ * BUTTONS_WIDTH) {
    		    	if (!isDisableState(btn1State_)) { setButton1State(BTN_STATE.PRESS); }
    			} else if (x < ratio_ * BUTTONS_WIDTH * 2) {
    		    	if (!isDisableState(btn2State_)) { setButton2State(BTN_STATE.PRESS); }
    			} else if (x < ratio_ * BUTTONS_WIDTH * 3) {
    		    	if (!isDisableState(btn3State_)) { setButton3State(BTN_STATE.PRESS); }
    			} else {
    		    	if (!isDisableState(btn4State_)) { setButton4State(BTN_STATE.PRESS); }
    			}
    		}
    	
    	} else if (act == MotionEvent.ACTION_CANCEL) {
    		resetStates();
    	} else  if (act == MotionEvent.ACTION_UP) {
    		// The click goes to the column under the finger at release, not at touch-down, so
    		// sliding from one button to another clicks the last one.
    		resetStates();

    		if (y > 0) {
    			if (x < ratio_ * BUTTONS_WIDTH) {
    		    	// The indices 0–3 correspond to BTN1–BTN4.
    		    	if (!isDisableState(btn1State_) && onClickButtonEventListener != null) { onClickButtonEventListener.onClick(0); }
    			} else if (x < ratio_ * BUTTONS_WIDTH * 2) {
    		    	if (!isDisableState(btn2State_) && onClickButtonEventListener != null) { onClickButtonEventListener.onClick(1); }
    			} else if (x < ratio_ * BUTTONS_WIDTH * 3) {
    		    	if (!isDisableState(btn3State_) && onClickButtonEventListener != null) { onClickButtonEventListener.onClick(2); }
    			} else {
    		    	if (!isDisableState(btn4State_) && onClickButtonEventListener != null) { onClickButtonEventListener.onClick(3); }
    			}
    		}
    	}
    	
		// Returning true even for ignored actions keeps this view receiving the move and up events
		// that follow a down.
		return true;
    }

	/**
	 * Every setter triggers a repaint; states that disable a button also make the touch handler
	 * skip it.
	 */
	public void setButton1State(BTN_STATE state) {
		btn1State_ = state;
		invalidate();
	}
	public void setButton2State(BTN_STATE state) {
		btn2State_ = state;
		invalidate();
	}
	public void setButton3State(BTN_STATE state) {
		btn3State_ = state;
		invalidate();
	}
	public void setButton4State(BTN_STATE state) {
		btn4State_ = state;
		invalidate();
	}
	
	/**
	 * Each of the four positions maps to its field; a null position throws from the switch rather
	 * than returning null.
	 */
	private BTN_STATE getButtonState(BtnPosition btnPosition) {
		BTN_STATE btnState = null;
        switch (btnPosition) {
        case BTN1:
        	btnState = btn1State_;
            break;
        case BTN2:
        	btnState = btn2State_;
            break;
        case BTN3:
        	btnState = btn3State_;
            break;
        case BTN4:
        	btnState = btn4State_;
            break;
        default:
            break;
        }
        return btnState;
	}
	
	/**
	 * These two states block both the press highlight and the click.
	 */
	private boolean isDisableState(BTN_STATE btnState) {
		if (btnState == BTN_STATE.INACTIVE || btnState == BTN_STATE.INVISIBLE)
			return true;
		return false;
	}
	
	public OnClickButtonEventListener getOnClickButtonEventListener() {
		return onClickButtonEventListener;
	}

	public void setOnClickButtonEventListener(
			OnClickButtonEventListener onClickButtonEventListener) {
		this.onClickButtonEventListener = onClickButtonEventListener;
	}
	
	public void setCheckButtonStateListener(CheckButtonStateListener checkButtonStateListener) {
		this.checkButtonStateListener_ = checkButtonStateListener;
	}
	
	/**
	 * Notifies only when the new state differs from the current one, neither is INVISIBLE or
	 * PRESS, and a listener is set. Example: ACTIVE → INACTIVE notifies, but nothing is notified
	 * while the button is PRESS.
	 */
	public void checkButtonState(BtnPosition btnPosition, BTN_STATE state) {
		final BTN_STATE currentState = getButtonState(btnPosition);
		if ((currentState != null) &&
			(state != null) &&
			!(currentState == BTN_STATE.INVISIBLE || currentState == BTN_STATE.PRESS) &&
			!(state == BTN_STATE.INVISIBLE || state == BTN_STATE.PRESS) &&
			(state != currentState) &&
			(checkButtonStateListener_ != null))
			checkButtonStateListener_.onChangeState(btnPosition);
	}
}
