/*
 * Lists what the toolbar state machine may ask of its owner. That covers moving the navigation bar
 * with or without animation, setting the page-loading and scroll-ignoring flags, and reporting
 * when an animation starts and ends.
 */
package com.dorritor.global.modules.generic_webview.controllers.fsm;

/**
 * Callbacks WebToolbarFsm makes into its owner, the WebToolbarController.
 */
public interface WebToolbarAction {
    boolean isToolbarAnimationEnabled();

    void startAnimationToHideNavigationBar();

    void startAnimationToShowNavigationBar();

    void showNavigationBar();

    void hideNavigationBar();

    void configureToolbarVisibility();

    void setPageLoading(boolean loading);

    void setIgnoreScrollEvent(boolean ignoreScrollEvent);

    void setScrollEventIgnored(boolean ignored);

    void onAnimationStart();

    void onAnimationComplete();
}
