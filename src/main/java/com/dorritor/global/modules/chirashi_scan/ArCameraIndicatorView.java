/*
 * Draws a busy indicator by rotating a fixed drawable around its centre at an angle derived from
 * the wall clock, so a full turn takes 5000 ms regardless of the frame rate. Each draw posts a
 * redraw 100 ms later, and that redraw only invalidates while the window has focus and the view is
 * visible. The view's size is always the drawable's intrinsic size.
 */
package com.dorritor.global.modules.chirashi_scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class ArCameraIndicatorView extends View {
	private static final int FRAME_PER_SECOND = 10;
	private static final float ROTATION_PER_SECOND = 0.2f;

	public ArCameraIndicatorView(Context context) {
		super(context);
		init(context);
	}

	public ArCameraIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ArCameraIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		drawable_ = getResources().getDrawable(R.drawable.indicator_gray);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored, so the parent cannot stretch or shrink this view.
		int w = drawable_.getIntrinsicWidth();
		int h = drawable_.getIntrinsicHeight();
		setMeasuredDimension(w, h);

		// Bounds are set here, so nothing is drawn until the view has been measured.
		rect_.set(0, 0, w, h);
		drawable_.setBounds(rect_);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(rect_.isEmpty() == false) {
			// Example: 1250 ms past a multiple of 5000 gives 0.25, or 90 degrees.
			final float position = (System.currentTimeMillis() % 5000) / 5000.0f;
			final float degree = position * 360.0f;

			canvas.save();
			canvas.rotate(degree, rect_.exactCenterX(), rect_.exactCenterY());
			drawable_.draw(canvas);
			canvas.restore();

			// schedule the next frame
			getHandler().postDelayed(redrawTask_, 100);
		}
	}

	private Drawable drawable_;

	private final Rect rect_ = new Rect();

	private Runnable redrawTask_ = new Runnable() {
		@Override
		public void run() {
			// When focus or visibility is lost the redraw chain stops, and it only resumes when
			// something else invalidates the view.
			if(hasWindowFocus() && getVisibility() == View.VISIBLE) {
				invalidate();
			}
		}
	};
}
