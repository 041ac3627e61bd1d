/*
 * Drives the navigation bar show/hide state machine with a recording action and checks the state
 * name and the exact sequence of action calls after each event. Every callback appends to one
 * shared list, and assertStep clears it, so each assertion covers only the calls made since the
 * previous step. An event that a state does not handle must produce no calls and leave the state
 * unchanged.
 */
package com.dorritor.global.common.navigation_bar.fsm;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class NavigationBarShowHideAnimationFsmTest {

    private final List<String> calls_ = new ArrayList<String>();
    private NavigationBarShowHideAnimationFsm fsm_;

    @Before
    public void setUp() {
        fsm_ = new NavigationBarShowHideAnimationFsm(new NavigationBarShowHideAnimationAction() {
            public void setBodyShrunken(boolean shrunken) { calls_.add("shrunken=" + shrunken); }
            public void setNavigationBarVisible(boolean visible) { calls_.add("visible=" + visible); }
            public void clearAnimation() { calls_.add("clear"); }
            public void startOpenAnimation() { calls_.add("open"); }
            public void startCloseAnimation() { calls_.add("close"); }
            public void onAnimationStart() { calls_.add("start"); }
            public void onAnimationComplete() { calls_.add("complete"); }
            public void configureFooterViewVisibility() { calls_.add("footer"); }
        });
        // Entering the start state already runs the entry actions of SHOWN, which the first
        // assertStep of each test either checks or discards.
        fsm_.enterStartState();
    }

    private void assertStep(String state, String calls) {
        // Names carry the map prefix, as in NavigationBarShowHideAnimationStateMap.SHOWN.
        assertEquals("NavigationBarShowHideAnimationStateMap." + state, fsm_.getState().getName());
        assertEquals(calls, calls_.toString());
        calls_.clear();
    }

    @Test
    public void hideAnimatesToHiddenAndShowAnimatesBack() {
        assertStep("SHOWN", "[clear, visible=true, shrunken=true]");
        fsm_.hide();
        assertStep("ANIMATING_TO_HIDE", "[start, shrunken=false, close]");
        // A show during the hide animation and a second hide are both ignored, so the close
        // animation runs on to completion.
        fsm_.show();
        fsm_.hide();
        assertStep("ANIMATING_TO_HIDE", "[]");
        fsm_.notifyAnimationComplete();
        assertStep("HIDDEN", "[complete, clear, visible=false, shrunken=false]");
        // While hidden, configureFooterViewVisibility is ignored, whereas in SHOWN it reaches the
        // action.
        fsm_.configureFooterViewVisibility();
        fsm_.hide();
        assertStep("HIDDEN", "[]");
        fsm_.show();
        assertStep("ANIMATING_TO_SHOW", "[start, shrunken=false, open]");
        fsm_.notifyAnimationComplete();
        assertStep("SHOWN", "[complete, clear, visible=true, shrunken=true]");
        fsm_.configureFooterViewVisibility();
        assertStep("SHOWN", "[footer]");
    }

    @Test
    public void withoutAnimationSwitchesAtOnceEvenWhileAnimating() {
        calls_.clear();
        // From SHOWN, hiding without animation skips start and close and goes straight to the
        // entry actions of HIDDEN.
        fsm_.hideWithoutAnimation();
        assertStep("HIDDEN", "[clear, visible=false, shrunken=false]");
        fsm_.show();
        calls_.clear();
        // Cutting a running show animation short first reports it complete and then enters HIDDEN,
        // and the late notifyAnimationComplete that follows is ignored.
        fsm_.hideWithoutAnimation();
        assertStep("HIDDEN", "[complete, clear, visible=false, shrunken=false]");
        fsm_.notifyAnimationComplete();
        assertStep("HIDDEN", "[]");
        fsm_.showWithoutAnimation();
        assertStep("SHOWN", "[clear, visible=true, shrunken=true]");
    }
}
