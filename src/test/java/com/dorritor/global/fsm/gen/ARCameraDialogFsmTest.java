/*
 * Exercises the AR camera dialog state machine through its events, using an action that records
 * timer and popup calls. The popup needs both an item info answer and an image. Passing the
 * parameter check waits for both, failing it waits for the image only, and a timeout shows
 * whatever has arrived. Each assertStep compares the state name and the calls since the previous
 * step, then clears the record.
 */
package com.dorritor.global.fsm.gen;

import static org.junit.Assert.assertEquals;

import com.dorritor.global.fsm.ARCameraDialogAction;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class ARCameraDialogFsmTest {

    private final List<String> calls_ = new ArrayList<String>();
    private ARCameraDialogFsm fsm_;

    @Before
    public void setUp() {
        fsm_ = new ARCameraDialogFsm(new ARCameraDialogAction() {
            public void setTimer() { calls_.add("setTimer"); }
            public void clearTimer() { calls_.add("clearTimer"); }
            public void showPopup() { calls_.add("showPopup"); }
        });
        fsm_.enterStartState();
    }

    private void assertStep(String state, String calls) {
        assertEquals("ARCameraDialogStateMap." + state, fsm_.getState().getName());
        assertEquals(calls, calls_.toString());
        calls_.clear();
    }

    @Test
    public void itemInfoThenImageShowsThePopup() {
        assertStep("IDLE", "[]");
        fsm_.start();
        assertStep("CHECK", "[]");
        fsm_.passParamsCheck();
        // The timer is armed on entering a waiting state, not on start.
        assertStep("WAIT_BOTH", "[setTimer]");
        fsm_.receiveItemInfo();
        // Here the item info arrives through receiveApi(false, true), which leaves only the image
        // to wait for.
        fsm_.receiveApi(false, true);
        assertStep("WAIT_IMAGE", "[]");
        fsm_.receiveImage();
        fsm_.receiveApi(true, false);
        // Reaching SHOWN cancels the timer before the popup is shown.
        assertStep("SHOWN", "[clearTimer, showPopup]");
        fsm_.dismiss();
        assertStep("IDLE", "[]");
    }

    @Test
    public void imageThenItemInfoShowsThePopup() {
        fsm_.start();
        fsm_.passParamsCheck();
        assertStep("WAIT_BOTH", "[setTimer]");
        fsm_.receiveApi(true, false);
        assertStep("WAIT_ITEM", "[]");
        // A repeated image answer changes nothing, so the machine keeps waiting for the item.
        fsm_.receiveApi(true, false);
        assertStep("WAIT_ITEM", "[]");
        fsm_.receiveApi(false, true);
        assertStep("SHOWN", "[clearTimer, showPopup]");
    }

    @Test
    public void missingParamsWaitForTheImageOnly() {
        fsm_.start();
        // A failed parameter check skips the item lookup and waits for the image alone, still
        // under a timer.
        fsm_.failParamsCheck();
        assertStep("WAIT_IMAGE", "[setTimer]");
        fsm_.receiveApi(true, false);
        assertStep("SHOWN", "[clearTimer, showPopup]");
    }

    @Test
    public void timeoutShowsWhatHasArrived() {
        fsm_.start();
        fsm_.passParamsCheck();
        fsm_.receiveApi(false, true);
        assertStep("WAIT_IMAGE", "[setTimer]");
        fsm_.timeout();
        assertStep("SHOWN", "[clearTimer, showPopup]");

        fsm_.dismiss();
        fsm_.start();
        fsm_.failParamsCheck();
        assertStep("WAIT_IMAGE", "[setTimer]");
        fsm_.timeout();
        assertStep("SHOWN", "[clearTimer, showPopup]");

        fsm_.dismiss();
        fsm_.start();
        fsm_.passParamsCheck();
        fsm_.timeout();
        // A timeout in WAIT_BOTH shows the popup even though nothing has arrived, and setTimer
        // appears in the list because no step was asserted since passParamsCheck.
        assertStep("SHOWN", "[setTimer, clearTimer, showPopup]");
    }

    @Test
    public void startWhileWaitingChecksAgain() {
        fsm_.start();
        fsm_.passParamsCheck();
        fsm_.receiveApi(true, false);
        assertStep("WAIT_ITEM", "[setTimer]");
        // A new start while waiting cancels the timer and runs the check again from CHECK.
        fsm_.start();
        assertStep("CHECK", "[clearTimer]");
        fsm_.passParamsCheck();
        assertStep("WAIT_BOTH", "[setTimer]");
    }

    @Test
    public void unlistedEventsAreIgnored() {
        // late arrivals and a stray timeout in IDLE
        fsm_.receiveApi(true, false);
        fsm_.receiveApi(false, true);
        fsm_.receiveImage();
        fsm_.receiveItemInfo();
        fsm_.timeout();
        fsm_.dismiss();
        fsm_.passParamsCheck();
        assertStep("IDLE", "[]");

        fsm_.start();
        fsm_.receiveApi(true, false);
        fsm_.timeout();
        fsm_.dismiss();
        // In CHECK only a check result moves the machine, so answers, timeouts and dismiss do
        // nothing.
        assertStep("CHECK", "[]");

        // After the failed check, dismiss, a second check and an item info answer are all ignored
        // in WAIT_IMAGE.
        fsm_.failParamsCheck();
        fsm_.dismiss();
        fsm_.passParamsCheck();
        fsm_.receiveApi(false, true);
        assertStep("WAIT_IMAGE", "[setTimer]");

        fsm_.receiveApi(true, false);
        assertStep("SHOWN", "[clearTimer, showPopup]");
        // a resumed scan screen restarts a shown popup: nothing happens
        fsm_.start();
        // Answers, timeouts and checks arriving in SHOWN change nothing either.
        fsm_.receiveApi(true, true);
        fsm_.timeout();
        fsm_.passParamsCheck();
        assertStep("SHOWN", "[]");
    }
}
