/*
 * Adapter for the nineoldandroids Animator listener: start, cancel and repeat do nothing, and the
 * end callback forwards to onAnimationComplete, the hook a subclass overrides to react to
 * completion.
 */
package com.dorritor.global.common;

import com.nineoldandroids.animation.Animator;

/**
 * Animator listener whose callbacks do nothing; an ended (or cancelled, which also ends) animation
 * is reported once through onAnimationComplete.
 */
public class SimpleAnimationListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        onAnimationComplete(animation);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    public void onAnimationComplete(Animator animation) {
    }
}
