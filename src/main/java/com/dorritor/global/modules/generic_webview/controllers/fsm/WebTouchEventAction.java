/*
 * Carries the direction of finger-driven scrolls from WebTouchEventFsm to its owner.
 */
package com.dorritor.global.modules.generic_webview.controllers.fsm;

/**
 * Callbacks WebTouchEventFsm makes into its owner: a scroll the user made with a finger on the page.
 */
public interface WebTouchEventAction {
    void onScrollDown();

    void onScrollUp();
}
