/*
 * Lays out a full-screen root holding a content container, navigation bar, side menu, footer and
 * optional overlay. Fixed heights are scaled by the measured width over a 640-unit base width.
 * Showing and hiding the bar is handed to a state machine built after inflation. The machine calls
 * back through an action object to set visibility, flip the flag that moves content below the bar,
 * reset offsets, or run 500 ms slide-and-fade animations that report completion back to it. Child
 * views are found by id in onFinishInflate, so the inflated layout must contain them before any
 * measure pass or setter runs.
 */
package com.dorritor.global.common.navigation_bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.dorritor.global.R;
import com.dorritor.global.common.SimpleAnimationListener;
import com.dorritor.global.common.navigation_bar.fsm.NavigationBarShowHideAnimationAction;
import com.dorritor.global.common.navigation_bar.fsm.NavigationBarShowHideAnimationFsm;

/**
 * The layout container for the navigation bar, content, side menu, footer and overlay views.
 */
public class NavigationBarRootContainer extends ViewGroup {

    /**
     * Receives the start and completion notices the state machine forwards through its action
     * callbacks.
     */
    public interface OnAnimationListener {
        public void onAnimationStart();

        public void onAnimationComplete();
    }

    /**
     * Reference width in the same units as the footer and bar heights. A 1080-pixel width gives
     * scale 1.6875, so the default bar height of 88 becomes (int) 148.5 = 148.
     */
    private static final float BASE_WIDTH = 640.0f;

    private NavigationBarView navigationBarView_;
    private View navigationContainer_;
    private View sideMenuContainer_;
    private ViewGroup footerContainer_;
    private View overlayView_;

    /**
     * Unscaled footer and shadow heights; both stay zero until set, so the footer takes no space
     * before then.
     */
    private int footerHeight_ = 0;
    private int footerShadowHeight_ = 0;
    private float scale_ = 1f;
    /**
     * When true, the content starts below the bar and loses the bar's height, and also the
     * footer's height while the footer is shown.
     */
    private boolean navigationContainerShrunken_ = false;
    /**
     * Keeps the footer gone even while the bar is visible.
     */
    private boolean footerViewHidden_ = false;

    /**
     * In base-width units; read only through getNavigationBarHeight, which scales it.
     */
    private int navigationBarHeight_ = 88;

    private NavigationBarShowHideAnimationFsm navigationBarShowHideAnimationFsm_;

    private OnAnimationListener onAnimationListener_;

    public NavigationBarRootContainer(Context context) {
        super(context);
    }

    public NavigationBarRootContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationBarRootContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The overlay is not looked up here; it is added only through setOverlayView.
        navigationBarView_ = (NavigationBarView) findViewById(R.id.navigation_bar_view);
        navigationContainer_ = findViewById(R.id.navigation_container);
        sideMenuContainer_ = findViewById(R.id.sidemenu_container);
        footerContainer_ = (ViewGroup) findViewById(R.id.navigation_bar_footer_container);

        navigationBarShowHideAnimationFsm_ = new NavigationBarShowHideAnimationFsm(
                new NavigationBarShowHideAnimationAction() {
                    @Override
                    public void setBodyShrunken(boolean shrunken) {
                        // The flag is read in both onMeasure and onLayout, so a new layout pass is
                        // requested.
                        navigationContainerShrunken_ = shrunken;
                        requestLayout();
                    }

                    @Override
                    public void setNavigationBarVisible(boolean visible) {
                        navigationBarView_.setVisibility(visible ? VISIBLE : GONE);

                        // The footer follows the bar's visibility unless it has been hidden
                        // separately.
                        footerContainer_.setVisibility(visible
                                        && !footerViewHidden_
                                        ? VISIBLE : GONE);

                        requestLayout();
                    }

                    @Override
                    public void clearAnimation() {
                        // Zeroes the slide offsets and clears each view's animation so the views
                        // sit at their laid-out positions.
                        for (View view : new View[]{
                                navigationBarView_,
                                navigationContainer_,
                                footerContainer_
                        }) {
                            ViewHelper.setTranslationY(view, 0);
                            view.clearAnimation();
                        }

                        // Restores full opacity to bar children that a close animation may have
                        // faded out.
                        int navigationBarCount = navigationBarView_.getChildCount();
                        for (int i = 0; i < navigationBarCount; i++) {
                            View child = navigationBarView_.getChildAt(i);
                            ViewHelper.setAlpha(child, 1f);
                        }
                    }

                    @Override
                    public void startOpenAnimation() {
                        // Made visible first so the slide-in can be seen.
                        navigationBarView_.setVisibility(VISIBLE);

                        AnimatorSet set = new AnimatorSet();
                        // With bar height h, the bar slides from -h to 0 while the content slides
                        // from 0 down to h, so both move together.
                        AnimatorSet.Builder builder = set.play(ObjectAnimator
                                        .ofFloat(navigationBarView_, "translationY", -navigationBarView_.getBarHeight(), 0));

                        builder.with(ObjectAnimator.ofFloat(navigationContainer_, "translationY", 0, navigationBarView_.getBarHeight()));
                        if (!footerViewHidden_) {
                            // The footer rises from just below the bottom edge. Base heights 100
                            // and 10 at scale 1.6875 give an offset of 168 + 16 = 184 pixels.
                            builder.with(ObjectAnimator.ofFloat(footerContainer_, "translationY", getScaledFooterHeight() + getScaledFooterShadowHeight(), 0));
                        }

                        int navigationBarCount = navigationBarView_.getChildCount();
                        for (int i = 0; i < navigationBarCount; i++) {
                            View child = navigationBarView_.getChildAt(i);
                            // Each bar child fades in over the same 500 ms.
                            builder.with(ObjectAnimator.ofFloat(child, "alpha", 0, 1));
                        }

                        set.addListener(new SimpleAnimationListener() {
                            @Override
                            public void onAnimationComplete(Animator animation) {
                                super.onAnimationComplete(animation);
                                // Reports the end back to the machine so it can leave its
                                // animating state.
                                navigationBarShowHideAnimationFsm_.notifyAnimationComplete();
                            }
                        });
                        set.setInterpolator(new AccelerateDecelerateInterpolator());
                        set.setDuration(500);

                        set.start();
                    }

                    @Override
                    public void startCloseAnimation() {
                        // Mirror of the open animation: the bar slides up out of view, the content
                        // returns to 0 and the footer drops below the bottom edge.
                        AnimatorSet set = new AnimatorSet();
                        AnimatorSet.Builder builder = set.play(ObjectAnimator
                                        .ofFloat(navigationBarView_, "translationY", 0, -navigationBarView_.getBarHeight()));

                        builder.with(ObjectAnimator.ofFloat(navigationContainer_, "translationY", navigationBarView_.getBarHeight(), 0));
                        if (!footerViewHidden_) {
                            builder.with(ObjectAnimator.ofFloat(footerContainer_, "translationY", 0, getScaledFooterHeight() + getScaledFooterShadowHeight()));
                        }

                        int navigationBarCount = navigationBarView_.getChildCount();
                        for (int i = 0; i < navigationBarCount; i++) {
                            View child = navigationBarView_.getChildAt(i);
                            builder.with(ObjectAnimator.ofFloat(child, "alpha", 1, 0));
                        }

                        set.addListener(new SimpleAnimationListener() {
                            @Override
                            public void onAnimationComplete(Animator animation) {
                                super.onAnimationComplete(animation);
                                navigationBarShowHideAnimationFsm_.notifyAnimationComplete();
                            }
                        });
                        set.setInterpolator(new AccelerateDecelerateInterpolator());
                        set.setDuration(500);

                        set.start();
                    }

                    @Override
                    public void onAnimationStart() {
                        // The outside listener is optional.
                        if (onAnimationListener_ != null) {
                            onAnimationListener_.onAnimationStart();
                        }
                    }

                    @Override
                    public void onAnimationComplete() {
                        if (onAnimationListener_ != null) {
                            onAnimationListener_.onAnimationComplete();
                        }
                    }

                    @Override
                    public void configureFooterViewVisibility() {
                        // The footer is changed and relaid out only when its visibility actually
                        // differs.
                        int visibility = footerViewHidden_ ? GONE : VISIBLE;
                        if (visibility != footerContainer_.getVisibility()) {
                            footerContainer_.setVisibility(visibility);
                            requestLayout();
                        }
                    }
                });

        // The machine must be in its start state before setFooterViewHidden or
        // setNavigationBarHidden is called, since both call it directly.
        navigationBarShowHideAnimationFsm_.setDebugFlag(false);
        navigationBarShowHideAnimationFsm_.enterStartState();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec sizes are used whatever the mode, so the container always fills what its parent
        // offers.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(w, h);

        // Recomputed on every pass, so all scaled getters use the latest width.
        scale_ = w / BASE_WIDTH;

        int navigationContainerHeight = h;
        if (navigationContainerShrunken_) {
            // Example: height 1920, scale 1.6875, bar 148 and visible footer 168 leave shrunken
            // content 1920 - 148 - 168 = 1604 pixels tall.
            navigationContainerHeight -= getNavigationBarHeight();
        }

        //measure the footer
        if (footerContainer_.getVisibility() != GONE) {
            // The footer's box includes the shadow, but shrunken content gives up only the footer
            // height, so the shadow overlaps the content.
            footerContainer_.measure(
                    MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getScaledFooterHeight() + getScaledFooterShadowHeight(), MeasureSpec.EXACTLY)
            );
            if (navigationContainerShrunken_) {
                navigationContainerHeight -= getScaledFooterHeight();
            }
        }

        //measure the main content
        navigationContainer_.measure(
                MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(navigationContainerHeight, MeasureSpec.EXACTLY)
        );

        //measure the header
        if (navigationBarView_.getVisibility() != GONE) {
            // The bar picks its own height from an unspecified height spec.
            navigationBarView_.measure(
                    MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            );
        }

        if (sideMenuContainer_.getVisibility() != GONE) {
            // The side menu fills the height below the bar's measured height, or the full height
            // when the bar is gone.
            int margin = navigationBarView_.getVisibility() != GONE
                    ? navigationBarView_.getMeasuredHeight() : 0;
            sideMenuContainer_.measure(
                    MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h - margin, MeasureSpec.EXACTLY)
            );
        }

        //measure the overlay
        if (overlayView_ != null && overlayView_.getVisibility() != GONE) {
            // The overlay covers the whole container.
            overlayView_.measure(
                    MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
            );
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //layout the content
        if (navigationContainerShrunken_) {
            // Shrunken content starts below the bar, at the scaled navigation bar height.
            int top = getNavigationBarHeight();
            // Shrunken content is placed using the configured bar height, while the side menu
            // below uses the bar's measured height.
            navigationContainer_.layout(
                    0,
                    top,
                    navigationContainer_.getMeasuredWidth(),
                    top + navigationContainer_.getMeasuredHeight()
            );
        } else {
            navigationContainer_.layout(0, 0, navigationContainer_.getMeasuredWidth(), navigationContainer_.getMeasuredHeight());
        }

        //layout the header
        if (navigationBarView_.getVisibility() != GONE) {
            navigationBarView_.layout(0, 0, navigationBarView_.getMeasuredWidth(), navigationBarView_.getMeasuredHeight());
        }

        // layout the sidemenu
        if (sideMenuContainer_.getVisibility() != GONE) {
            // Subtracting the bar's bottom padding lets the side menu start over that padded
            // strip.
            int top = navigationBarView_.getVisibility() != GONE
                    ? navigationBarView_.getMeasuredHeight() - navigationBarView_.getPaddingBottom() : 0;
            sideMenuContainer_.layout(
                    0,
                    top,
                    sideMenuContainer_.getMeasuredWidth(),
                    top + sideMenuContainer_.getMeasuredHeight()
            );
        }

        //layout the footer
        if (footerContainer_.getVisibility() != GONE) {
            // Pinned to the bottom edge, taking the scaled footer height plus the shadow height.
            footerContainer_.layout(
                    0,
                    getMeasuredHeight() - getScaledFooterHeight() - getScaledFooterShadowHeight(),
                    getMeasuredWidth(),
                    getMeasuredHeight()
            );
        }

        //layout the overlay
        if (overlayView_ != null && overlayView_.getVisibility() != GONE) {
            overlayView_.layout(0, 0, overlayView_.getMeasuredWidth(), overlayView_.getMeasuredHeight());
        }
    }

    /*
     * Setters and Getters *****************************************************
     */

    public void setFooterView(View view) {
        // The footer container holds at most the one view passed here; null just empties it.
        footerContainer_.removeAllViews();
        if (view != null) {
            footerContainer_.addView(view);
        }
    }

    /**
     * Any earlier overlay is removed; passing null only removes it.
     */
    public void setOverlayView(View overlayView) {
        if (overlayView_ != null) {
            removeView(overlayView_);
        }
        if (overlayView != null) {
            addView(overlayView);
        }
        overlayView_ = overlayView;
    }

    public int getFooterHeight() {
        return footerHeight_;
    }

    public void setFooterHeight(int footerHeight) {
        footerHeight_ = footerHeight;
        // Scaled footer sizes are read during measure and layout, so a new pass is requested.
        requestLayout();
    }

    public int getFooterShadowHeight() {
        return footerShadowHeight_;
    }

    public void setFooterShadowHeight(int footerShadowHeight) {
        footerShadowHeight_ = footerShadowHeight;
        requestLayout();
    }

    public int getScaledFooterHeight() {
        // The cast truncates toward zero, so 100 at scale 1.6875 gives 168.
        return (int) (footerHeight_ * scale_);
    }

    public int getScaledFooterShadowHeight() {
        return (int) (footerShadowHeight_ * scale_);
    }

    public void setFooterViewHidden(boolean footerViewHidden) {
        footerViewHidden_ = footerViewHidden;
        // The state machine decides when the footer's visibility follows the new flag.
        navigationBarShowHideAnimationFsm_.configureFooterViewVisibility();
    }

    public boolean isFooterViewHidden() {
        return footerViewHidden_;
    }

    /**
     * Animated requests go to show and hide; the others switch state without animating.
     */
    public void setNavigationBarHidden(boolean hidden, boolean animated) {
        if (animated) {
            if (hidden) {
                navigationBarShowHideAnimationFsm_.hide();
            } else {
                navigationBarShowHideAnimationFsm_.show();
            }
        } else {
            if (hidden) {
                navigationBarShowHideAnimationFsm_.hideWithoutAnimation();
            } else {
                navigationBarShowHideAnimationFsm_.showWithoutAnimation();
            }
        }
    }

    public int getNavigationBarHeight() {
        return (int) (navigationBarHeight_ * scale_);
    }

    public void setNavigationBarHeight(int navigationBarHeight) {
        // Unlike the footer setters, this does not request layout, so the new height applies at
        // the next measure pass.
        navigationBarHeight_ = navigationBarHeight;
    }

    public OnAnimationListener getOnAnimationListener() {
        return onAnimationListener_;
    }

    public void setOnAnimationListener(OnAnimationListener onAnimationListener) {
        onAnimationListener_ = onAnimationListener;
    }
}
