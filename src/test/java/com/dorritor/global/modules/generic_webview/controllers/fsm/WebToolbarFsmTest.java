/*
 * Drives WebToolbarFsm through scripted event sequences and checks, after each step, its state
 * name and the exact order of callbacks it made. setUp wraps the fsm around an anonymous
 * WebToolbarAction that appends one tag per callback to calls_, then enters the start state.
 * assertStep compares and then clears that log, so each check covers only the calls made since the
 * previous check. The action reads animationEnabled_ on every query, so a test can change it after
 * setUp to alter how scroll events are handled.
 */
package com.dorritor.global.modules.generic_webview.controllers.fsm;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class WebToolbarFsmTest {

    /**
     * Shared callback log whose toString form, such as "[show, configure]", is what the expected
     * strings are written against.
     */
    private final List<String> calls_ = new ArrayList<String>();
    private boolean animationEnabled_ = true;
    private WebToolbarFsm fsm_;

    @Before
    public void setUp() {
        fsm_ = new WebToolbarFsm(new WebToolbarAction() {
            public boolean isToolbarAnimationEnabled() { return animationEnabled_; }
            public void startAnimationToHideNavigationBar() { calls_.add("startHide"); }
            public void startAnimationToShowNavigationBar() { calls_.add("startShow"); }
            public void showNavigationBar() { calls_.add("show"); }
            public void hideNavigationBar() { calls_.add("hide"); }
            public void configureToolbarVisibility() { calls_.add("configure"); }
            public void setPageLoading(boolean loading) { calls_.add("loading=" + loading); }
            public void setIgnoreScrollEvent(boolean ignore) { calls_.add("ignore=" + ignore); }
            public void setScrollEventIgnored(boolean ignored) { calls_.add("ignored=" + ignored); }
            public void onAnimationStart() { calls_.add("animStart"); }
            public void onAnimationComplete() { calls_.add("animComplete"); }
        });
        // Entering the start state already calls show and configure, so the first test asserts
        // exactly those, and the other tests clear calls_ before their own steps.
        fsm_.enterStartState();
    }

    private void assertStep(String state, String calls) {
        // State names carry the "WebToolbarStateMap." prefix, so callers pass only the bare state
        // name.
        assertEquals("WebToolbarStateMap." + state, fsm_.getState().getName());
        assertEquals(calls, calls_.toString());
        calls_.clear();
    }

    @Test
    public void pageLoadGoesThroughPageLoadingBackToShown() {
        assertStep("SHOWN", "[show, configure]");
        fsm_.onPageStarted();
        assertStep("PAGE_LOADING", "[loading=true]");
        // A second page start during loading makes no calls, and the scroll and configure requests
        // that follow are also swallowed until the load ends.
        fsm_.onPageStarted();
        assertStep("PAGE_LOADING", "[]");
        fsm_.scrollDown();
        fsm_.configureToolbarVisibility();
        assertStep("PAGE_LOADING", "[]");
        fsm_.onPageFinished();
        // Finishing the load turns loading off, marks scroll events to be ignored, then shows and
        // configures the bar, in that order.
        assertStep("SHOWN", "[loading=false, ignore=true, show, configure]");
    }

    @Test
    public void loadErrorAlsoReturnsToShown() {
        fsm_.onPageStarted();
        calls_.clear();
        fsm_.onReceivedError();
        assertStep("SHOWN", "[loading=false, ignore=true, show, configure]");
    }

    @Test
    public void scrollingHidesAndShowsTheBarWithAnimation() {
        calls_.clear();
        fsm_.scrollDown();
        assertStep("ANIMATING_TO_HIDE_NAVIGATION_BAR", "[animStart, startHide, ignored=true]");
        // While the hide animation runs, an opposite scroll is dropped; only the completion notice
        // moves the fsm on, here to HIDDEN.
        fsm_.scrollUp();
        assertStep("ANIMATING_TO_HIDE_NAVIGATION_BAR", "[]");
        fsm_.notifyAnimationComplete();
        assertStep("HIDDEN", "[animComplete, hide]");
        fsm_.scrollDown();
        fsm_.configureToolbarVisibility();
        assertStep("HIDDEN", "[]");
        fsm_.scrollUp();
        assertStep("ANIMATING_TO_SHOW_NAVIGATION_BAR", "[animStart, startShow, ignored=true]");
        fsm_.notifyAnimationComplete();
        assertStep("SHOWN", "[animComplete, show, configure]");
    }

    @Test
    public void overScrollShowsTheHiddenBar() {
        fsm_.scrollDown();
        fsm_.notifyAnimationComplete();
        calls_.clear();
        fsm_.notifyOverScrolled();
        assertStep("ANIMATING_TO_SHOW_NAVIGATION_BAR", "[animStart, startShow, ignored=true]");
    }

    @Test
    public void withoutAnimationScrollsAreIgnored() {
        // Switched off after setUp, which works because the action reads the field on each query;
        // with it false, neither scrolling nor over-scrolling leaves SHOWN.
        animationEnabled_ = false;
        calls_.clear();
        fsm_.scrollDown();
        fsm_.notifyOverScrolled();
        assertStep("SHOWN", "[]");
    }

    @Test
    public void configureToolbarVisibilityActsOnlyWhenShown() {
        calls_.clear();
        fsm_.configureToolbarVisibility();
        assertStep("SHOWN", "[configure]");
    }

    @Test
    public void pageStartDuringAnimationCompletesItFirst() {
        fsm_.scrollDown();
        calls_.clear();
        // scrollDown has left the fsm animating, so the page start first reports animComplete and
        // only then sets loading=true.
        fsm_.onPageStarted();
        assertStep("PAGE_LOADING", "[animComplete, loading=true]");
    }
}
