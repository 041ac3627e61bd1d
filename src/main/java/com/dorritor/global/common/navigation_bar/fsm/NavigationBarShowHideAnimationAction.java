/*
 * Owner callbacks that the show/hide state machine's Entry and Exit actions call to change the
 * layout, the visibility and the animation.
 */
package com.dorritor.global.common.navigation_bar.fsm;

/**
 * Callbacks the show/hide state machine makes into the navigation bar's container.
 */
public interface NavigationBarShowHideAnimationAction {
    void setBodyShrunken(boolean shrunken);
    void setNavigationBarVisible(boolean visible);
    void clearAnimation();
    void startOpenAnimation();
    void startCloseAnimation();
    void onAnimationStart();
    void onAnimationComplete();
    void configureFooterViewVisibility();
}
