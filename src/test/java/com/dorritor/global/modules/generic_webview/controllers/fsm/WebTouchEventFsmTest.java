/*
 * Checks that WebTouchEventFsm passes scroll events to its action only while a finger is down.
 * setUp wraps the fsm around a recording action that logs "down" and "up", and assertStep compares
 * the state name and the log, then clears the log for the next step.
 */
package com.dorritor.global.modules.generic_webview.controllers.fsm;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class WebTouchEventFsmTest {

    private final List<String> calls_ = new ArrayList<String>();
    private WebTouchEventFsm fsm_;

    @Before
    public void setUp() {
        fsm_ = new WebTouchEventFsm(new WebTouchEventAction() {
            public void onScrollDown() { calls_.add("down"); }
            public void onScrollUp() { calls_.add("up"); }
        });
        fsm_.enterStartState();
    }

    private void assertStep(String state, String calls) {
        assertEquals("WebTouchEventStateMap." + state, fsm_.getState().getName());
        assertEquals(calls, calls_.toString());
        calls_.clear();
    }

    @Test
    public void scrollsAreForwardedOnlyDuringATouch() {
        fsm_.scrollDown();
        fsm_.scrollUp();
        assertStep("IDLE", "[]");
        fsm_.touchDown();
        fsm_.scrollDown();
        fsm_.scrollUp();
        assertStep("TOUCHING", "[down, up]");
        fsm_.touchUp();
        fsm_.scrollDown();
        assertStep("IDLE", "[]");
        fsm_.touchDown();
        // A cancelled touch returns to IDLE just as touchUp does, so the scroll after it is
        // dropped.
        fsm_.touchCancel();
        fsm_.scrollUp();
        assertStep("IDLE", "[]");
    }

    @Test
    public void aMovingBarMutesTheGestureUntilTheNextTouch() {
        fsm_.touchDown();
        fsm_.scrollDown();
        // Once the bar is reported moving, the fsm stays in IGNORING through further scrolls,
        // touchUp and a repeated notice; only the next touchDown returns it to TOUCHING. So the
        // log holds only the single "down" sent before the notice.
        fsm_.notifyNavigationBarMoving();
        fsm_.scrollDown();
        fsm_.scrollUp();
        fsm_.touchUp();
        fsm_.notifyNavigationBarMoving();
        assertStep("IGNORING", "[down]");
        fsm_.touchDown();
        fsm_.scrollUp();
        assertStep("TOUCHING", "[up]");
    }
}
