/*
 * Draws a menu bar of tappable buttons laid out in design units, fades the bar in and out, and
 * reports taps to a listener. The button array is built in onFinishInflate from the text attribute
 * read by the XML constructors. onMeasure scales each design rectangle into pixels, and both
 * onTouchEvent and onDraw use those scaled rectangles. setMenuBarVisible records a start time and
 * a transitional state, then onDraw advances the fade by invalidating every frame until 300 ms
 * have passed. Each button's pressed or disabled state is shared by touch handling, drawing and
 * setButtonState.
 */
package com.dorritor.global.modules.chirashi;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.dorritor.global.R;

public class ChirashiMenuBarView extends View {
	public interface ChirashiMenuButtonOnClickListener {
		/**
		 * ボタンが押された時のリスナ.
		 * 
		 * @param view
		 * @param buttonType
		 *            ボタンの種類
		 *            
		 */
		void onClick(ChirashiMenuBarView view,
				ButtonType buttonType);
	}

	public static final float BASE_WIDTH = 640.0f;
	/**
	 * Design height of the bar; onMeasure divides the smaller measured side by it, so a 720×150
	 * view gives a ratio of 1.5.
	 */
	public static final float MENUBAR_HEIGHT = 100.f;
	// 文字列のY位置
	private static final float BUTTON_TEXT_BASELINE = 58.2793f;
	// ボタンの文字列サイズ
	private static final float BUTTON_TEXT_SIZE = 24.75f;
	
	// メニューバーの表示/非表示アニメーション時間
	private static final long VISIBILITY_CHANGE_ANIMATION_DURATION = 300L;
	// 押したときの色フィルター
	private static final PorterDuffColorFilter COLOR_FILTER =
		new PorterDuffColorFilter(0xffcccccc, PorterDuff.Mode.MULTIPLY);
	
	public enum ButtonType {
		LARGE_STORE, BACK_OR_FRONT
	};

	private enum ButtonState {
		NONE, PRESSED, DISABLED
	};
	
	private enum VisibilityState {
		VISIBLE,
		HIDDEN,
		ANIMATING_TO_BE_VISIBLE,
		ANIMATING_TO_BE_HIDDEN
	}

	private static class Button {
		private final ButtonType buttonType_;
		private String title_;
		private RectF rect_ = new RectF();

		private RectF scaledRect_ = new RectF();
		private ButtonState state_ = ButtonState.NONE;

		public Button(ButtonType buttonType, String title, float left, float top,
				float width, float height) {
			buttonType_ = buttonType;
			title_ = title;
			rect_.left = left;
			rect_.right = left + width;
			rect_.top = top;
			rect_.bottom = top + height;
		}

	}

	private Paint paint_ = new Paint();
	/**
	 * Design-to-pixel scale; it is 0 until the first onMeasure, so until then every scaled
	 * rectangle is empty and no touch can hit a button.
	 */
	private float ratio_ = 0.0f;
	private Button[] buttons_;

	/**
	 * Title of the single button, read from the layout attribute; it stays null for a view built
	 * by the code-only constructor.
	 */
	private String upsideDownButtonText_;
	
	// 背景色描画用の領域
	private Rect backgroundRect_ = new Rect();
	// 表示/非表示アニメーションの状態
	private VisibilityState visibilityState_ = VisibilityState.VISIBLE;
	// 表示/非表示アニメーションを開始した時刻(0ならアニメーション開始していない)
	private long animationStartTime_ = 0L;

	/**
	 * ボタンが押された時のリスナ
	 */
	private ChirashiMenuButtonOnClickListener chirashiMenuButtonOnClickListener_ =
		null;
	
	/**
	 * メニューバーが表示状態になっているか.
	 * <p>アニメーション中の場合には事後の状態が入っている.
	 */
	private boolean menuBarVisible_ = true;
	
	/**
	 * The button array is created only in onFinishInflate, which runs when the view is inflated
	 * from XML.
	 */
	public ChirashiMenuBarView(Context context) {
		super(context);
		init();
	}

	public ChirashiMenuBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		configureAttributes(attrs);
	}

	public ChirashiMenuBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		configureAttributes(attrs);
	}

	private void init() {
	}
	
	/**
	 * XML要素から属性を読み取る.
	 */
	private void configureAttributes(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.uniqlo_global);
		upsideDownButtonText_ = typedArray
				.getString(R.styleable.uniqlo_global_uq_text);
		typedArray.recycle();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The button is 240 units wide (640 × 0.375) and 72 tall, placed at x 200, y 13.186, so at
		// ratio 1 it spans x 200 to 440.
		final float width = BASE_WIDTH * 0.375f;
		final float height = 72;
		buttons_ = new Button[] { new Button(ButtonType.BACK_OR_FRONT,
				upsideDownButtonText_, 200, 13.186f, width, height), };
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// menuBarVisible_ already holds the target state, so touches pass through from the moment
		// a fade-out starts.
		if (!menuBarVisible_) {
			return false;
		}
		switch (e.getAction()) {
		// Arms only the enabled button under the finger and clears the others, so a new press
		// always starts from a clean state.
		case MotionEvent.ACTION_DOWN:
			for (Button button : buttons_) {
				if (button.state_ == ButtonState.DISABLED) {
					continue;
				}
				if (button.scaledRect_.contains(e.getX(), e.getY())) {
					button.state_ = ButtonState.PRESSED;
				} else {
					button.state_ = ButtonState.NONE;
				}
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			for (Button button : buttons_) {
				if (button.state_ == ButtonState.DISABLED) {
					continue;
				}
				// A click fires only when the bar is fully visible rather than mid fade-in, the
				// button was armed on down, and the finger lifts inside it. Every enabled button
				// is reset afterwards.
				if (visibilityState_ == VisibilityState.VISIBLE &&
						button.state_ == ButtonState.PRESSED &&
						button.scaledRect_.contains(e.getX(), e.getY())) {
					if (chirashiMenuButtonOnClickListener_ != null) {
						chirashiMenuButtonOnClickListener_.onClick(this, button.buttonType_);
					}
				}
				button.state_ = ButtonState.NONE;
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			for (Button button : buttons_) {
				if (button.state_ == ButtonState.DISABLED) {
					continue;
				}
				button.state_ = ButtonState.NONE;
			}
			invalidate();
			return true;
		}
		// Moves return false, but the gesture already belongs to this view through the consumed
		// down, so leaving a button is judged only at up.
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (visibilityState_ == VisibilityState.HIDDEN) {
			return;
		}
		try {
			canvas.save();
			int alpha = 255;
			switch (visibilityState_) {
			case ANIMATING_TO_BE_HIDDEN:
			{
				// Fraction of the fade elapsed: 150 ms after the start it is 0.5, which gives
				// alpha 127 while hiding or 127 while showing.
				float animationRatio = (float)(
						AnimationUtils.currentAnimationTimeMillis() -
						animationStartTime_)
						 / (float)VISIBILITY_CHANGE_ANIMATION_DURATION;
				if(animationRatio >= 1.0f) {
					visibilityState_ = VisibilityState.HIDDEN;
				}
				else {
					alpha = (int)(255 * (1.0f - animationRatio));
				}
				// Keeps frames coming until the ratio reaches 1; that last frame settles the final
				// state.
				invalidate();
				break;
			}
			case ANIMATING_TO_BE_VISIBLE:
			{
				float animationRatio = (float)(
						AnimationUtils.currentAnimationTimeMillis() -
						animationStartTime_)
						 / (float)VISIBILITY_CHANGE_ANIMATION_DURATION;
				if(animationRatio >= 1.0f) {
					visibilityState_ = VisibilityState.VISIBLE;
				}
				else {
					alpha = (int)(255 * animationRatio);
				}
				invalidate();
				break;
			}
			case VISIBLE:
				break;
			}
			// A fade-out that has just finished draws nothing this frame.
			if(visibilityState_ == VisibilityState.HIDDEN) {
				return;
			}
			// Keeps alpha within 0 to 255, the range of the top byte of an ARGB color.
			if(alpha < 0) {
				alpha = 0;
			}
			else if(alpha > 255) {
				alpha = 255;
			}
			// Puts alpha in the top byte over a near-white RGB for the background.
			paint_.setColor(0xfefefe | (alpha << 24));
			canvas.drawRect(backgroundRect_, paint_);
			for (Button button : buttons_) {
				if (button.state_ == ButtonState.PRESSED) {
					// Multiplying by 0xcccccc scales each channel to 80%, so a pressed red of 0xff
					// draws as 0xcc.
					paint_.setColorFilter(COLOR_FILTER);
				}
				if (button.state_ == ButtonState.DISABLED) {
					paint_.setColor(0xcccccc | (alpha << 24));
				} else {
					paint_.setColor(0xff0000 | (alpha << 24));
				}
				canvas.drawRect(button.scaledRect_, paint_);
				paint_.setAntiAlias(true);
				// The text size and baseline scale with ratio_, and the text is centred: left =
				// rect.left + (rect width − text width) / 2. The baseline is measured from the top
				// of the view, not from the button.
				paint_.setTextSize(BUTTON_TEXT_SIZE * ratio_);
				final float textLength = paint_.measureText(button.title_);
				float left = (button.scaledRect_.width() - textLength) * 0.5f;
				left += button.scaledRect_.left;
				paint_.setColor(0xffffff | (alpha << 24));
				canvas.drawText(button.title_, left, BUTTON_TEXT_BASELINE * ratio_,
						paint_);
				paint_.setAntiAlias(false);
				// The filter is cleared so it does not carry over to the next button or to the
				// next frame's background.
				paint_.setColorFilter(null);
			}
		}
		finally {
			canvas.restore();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec sizes are used as given, whatever the measure mode.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		setMeasuredDimension(width, height);
		
		ratio_ = Math.min(width, height) / MENUBAR_HEIGHT;
		
		if(!isLandscape()) {
			for (Button button : buttons_) {
				button.scaledRect_.left = button.rect_.left * ratio_;
				button.scaledRect_.right = button.rect_.right * ratio_;
				button.scaledRect_.top = button.rect_.top * ratio_;
				button.scaledRect_.bottom = button.rect_.bottom * ratio_;
			}
		}
		else {
			// In landscape, the outer scaled edges of all buttons are found and the group is
			// shifted to the horizontal centre. For example, with width 1280 and ratio 1, the
			// button spanning 200 to 440 gets an offset of 640 − 320 = 320, so it ends up at 520
			// to 760.
			int left = -1;
			int right = -1;
			for (Button button : buttons_) {
				button.scaledRect_.left = button.rect_.left * ratio_;
				button.scaledRect_.right = button.rect_.right * ratio_;
				button.scaledRect_.top = button.rect_.top * ratio_;
				button.scaledRect_.bottom = button.rect_.bottom * ratio_;
				if(left < 0 || button.scaledRect_.left < left) {
					left = (int)(button.scaledRect_.left);
				}
				if(right < -1 || right < button.scaledRect_.right) {
					right = (int)(button.scaledRect_.right);
				}
			}
			int offset = width / 2 - (left + right) / 2;
			for (Button button : buttons_) {
				button.scaledRect_.left += offset;
				button.scaledRect_.right += offset;
			}
		}
		// The background fills the whole measured view.
		backgroundRect_.set(0, 0, width, height);
	}

	public ChirashiMenuButtonOnClickListener getChirashiMenuButtonOnClickListener() {
		return chirashiMenuButtonOnClickListener_;
	}

	public void setChirashiMenuButtonOnClickListener(ChirashiMenuButtonOnClickListener chirashiMenuButtonOnClickListener) {
		chirashiMenuButtonOnClickListener_ = chirashiMenuButtonOnClickListener;
	}

	public boolean isMenuBarVisible() {
		return menuBarVisible_;
	}

	public void setMenuBarVisible(boolean menuBarVisible) {
		// A repeated call with the same value does nothing, so a running fade is not restarted.
		// Reversing mid-fade restarts from zero, so alpha jumps; hiding at 127 and then showing
		// starts again from 0.
		if(menuBarVisible == menuBarVisible_) {
			return;
		}
		menuBarVisible_ = menuBarVisible;
		animationStartTime_ = AnimationUtils.currentAnimationTimeMillis();
		if(menuBarVisible) {
			visibilityState_ = VisibilityState.ANIMATING_TO_BE_VISIBLE;
		}
		else {
			visibilityState_ = VisibilityState.ANIMATING_TO_BE_HIDDEN;
		}
		// 長押し中などの場合、押してる表示を戻す
		for(Button button : buttons_) {
			if(button.state_ == ButtonState.PRESSED) {
				button.state_ = ButtonState.NONE;
			}
		}
		invalidate();
	}

	/**
	 * Buttonの状態を変える.
	 * 
	 * @param buttonType
	 *            　ボタンの種類
	 * @param enabled
	 *            　ボタンの状態(true:有効、false:無効)
	 */
	public void setButtonState(final ButtonType buttonType,
			final boolean enabled) {
		// Only the first button of the given type is changed; enabling it also clears a pressed
		// state, and an unknown type causes no redraw.
		for (Button button : buttons_) {
			if (button.buttonType_ != buttonType) {
				continue;
			}
			if (enabled) {
				button.state_ = ButtonState.NONE;
			} else {
				button.state_ = ButtonState.DISABLED;
			}
			invalidate();
			break;
		}
	}

	/**
	 * ボタンのタイトルを変える.
	 * 
	 * @param buttonType
	 *            　ボタンの種類
	 * @param resourceId
	 *            　表示テキストリソースのID(パッケージ名含)
	 */
	public void setButtonText(final ButtonType buttonType, final int resourceId) {
		// Resolves the resource string and delegates to the String overload.
		final String text = getContext().getString(resourceId);
		setButtonText(buttonType, text);
	}

	/**
	 * ボタンのタイトルを変える.
	 * 
	 * @param buttonType
	 *            　ボタンの種類
	 * @param text
	 *            　表示テキスト
	 */
	public void setButtonText(final ButtonType buttonType, final String text) {
		// text must be non-null because equals is called on it; a redraw happens only when the
		// title actually changes.
		for (Button button : buttons_) {
			if (button.buttonType_ != buttonType) {
				continue;
			}
			if (!text.equals(button.title_)) {
				button.title_ = text;
				invalidate();
			}
			break;
		}
	}
	
	/**
	 * 横画面かどうかを調べる
	 * @return もし横画面の状態ならtrue
	 */
	public boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
