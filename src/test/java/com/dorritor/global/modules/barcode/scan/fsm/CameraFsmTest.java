/*
 * Unit-tests the two camera state machines with no device. Each CameraAction and
 * CameraAutoFocusAction callback appends its name to calls_, and the isResumed and
 * isSurfaceCreated answers come from the resumed_ and surface_ flags that the tests flip between
 * events. After each group of events, assertStep or assertFocus checks the qualified state name
 * and the exact calls made, then clears the list, so the next check sees only new calls. Each test
 * calls enterStartState before sending any event.
 */
package com.dorritor.global.modules.barcode.scan.fsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CameraFsmTest {

    /**
     * Shared by both machines. The checks compare its toString, so order and repeats matter.
     */
    private final List<String> calls_ = new ArrayList<String>();
    private boolean resumed_;
    private boolean surface_;

    private final CameraFsm camera_ = new CameraFsm(new CameraAction() {
        public void create() { calls_.add("create"); }
        public void destroy() { calls_.add("destroy"); }
        public void cancelCreation() { calls_.add("cancel"); }
        public boolean isResumed() { return resumed_; }
        public void startPreview() { calls_.add("startPreview"); }
        public void stopPreview() { calls_.add("stopPreview"); }
        public boolean isSurfaceCreated() { return surface_; }
        // The machine calls this when ready arrives in a state that refuses it; assertReadyRefused
        // catches the exception.
        public void throwIllegalStateException() { throw new UnexpectedCameraReadyTransitionException("ready"); }
    });

    private final CameraAutoFocusFsm focus_ = new CameraAutoFocusFsm(new CameraAutoFocusAction() {
        public void onStartAutoFocusTimer() { calls_.add("timer"); }
        public void onStopAutoFocusTimer() { calls_.add("stopTimer"); }
        public void onStartAutoFocus() { calls_.add("focus"); }
        public void onStopAutoFocus() { calls_.add("stopFocus"); }
        public void setStopped(boolean stopped) { calls_.add("stopped=" + stopped); }
        public boolean isSurfaceCreated() { return surface_; }
    });

    /**
     * For example, a destroy while previewing must leave exactly "[stopPreview, destroy]".
     */
    private void assertStep(String state, String calls) {
        assertEquals("CameraStateMap." + state, camera_.getState().getName());
        assertEquals(calls, calls_.toString());
        calls_.clear();
    }

    private void assertFocus(String state, String calls) {
        assertEquals("CameraAutoFocusStateMap." + state, focus_.getState().getName());
        assertEquals(calls, calls_.toString());
        calls_.clear();
    }

    /**
     * A refused ready must throw and leave both the state and the call list unchanged.
     */
    private void assertReadyRefused(String state) {
        try {
            camera_.ready();
            fail("ready accepted in " + state);
        } catch (UnexpectedCameraReadyTransitionException expected) {
            assertStep(state, "[]");
        }
    }

    @Test
    public void cameraIsCreatedPreviewedStoppedAndDestroyed() {
        // Before any create, start, stop and destroy make no calls, and the machine ends in
        // DESTROYED.
        camera_.enterStartState();
        camera_.start();
        camera_.stop();
        camera_.destroy();
        assertStep("DESTROYED", "[]");
        assertReadyRefused("DESTROYED");

        camera_.create();
        assertStep("CREATING", "[create]");
        camera_.start();
        camera_.stop();
        // A second create while CREATING makes no second create call; the start and stop in
        // between are ignored too.
        camera_.create();
        assertStep("CREATING", "[]");

        resumed_ = true;
        surface_ = true;
        // With both resumed and a surface, ready goes straight to previewing.
        camera_.ready();
        assertStep("PREVIEWING", "[startPreview]");
        assertReadyRefused("PREVIEWING");
        camera_.start();
        assertStep("PREVIEWING", "[]");

        // A frame decoded: the preview stops, and stops only once.
        camera_.stop();
        camera_.stop();
        assertStep("STOPPED", "[stopPreview]");
        assertReadyRefused("STOPPED");

        // An alert closed after onPause must not restart the preview.
        resumed_ = false;
        // start is ignored while not resumed, so the preview stays stopped.
        camera_.start();
        assertStep("STOPPED", "[]");
        resumed_ = true;
        camera_.start();
        assertStep("PREVIEWING", "[startPreview]");

        camera_.destroy();
        // Destroying from PREVIEWING stops the preview before destroying.
        assertStep("DESTROYED", "[stopPreview, destroy]");
    }

    @Test
    public void cameraReadyBeforeResumeWaitsAndCreationCanBeCancelled() {
        camera_.enterStartState();
        camera_.create();
        // destroy during creation cancels the creation instead of calling destroy.
        camera_.destroy();
        assertStep("DESTROYED", "[create, cancel]");

        camera_.create();
        surface_ = true;
        // A ready while not resumed waits in STOPPED and starts no preview.
        camera_.ready();
        assertStep("STOPPED", "[create]");
        camera_.destroy();
        // From STOPPED, only destroy is called, since no preview is running.
        assertStep("DESTROYED", "[destroy]");
    }

    @Test
    public void autoFocusRepeatsUntilStopped() {
        focus_.enterStartState();
        // Before start, stop, startAutoFocus and autofocusFinished all stay in IDLE and make no
        // calls.
        focus_.stop();
        focus_.startAutoFocus();
        focus_.autofocusFinished();
        assertFocus("IDLE", "[]");

        focus_.start();
        assertFocus("WAITING", "[stopped=false, timer]");
        focus_.startAutoFocus();
        // With no surface, startAutoFocus re-arms the timer instead of focusing.
        assertFocus("WAITING", "[timer]");
        surface_ = true;
        focus_.startAutoFocus();
        assertFocus("FOCUSING", "[focus]");
        focus_.start();
        // While FOCUSING, both start and startAutoFocus are ignored.
        focus_.startAutoFocus();
        assertFocus("FOCUSING", "[]");
        focus_.autofocusFinished();
        // A finished focus re-arms the timer, so focusing repeats until stop.
        assertFocus("WAITING", "[timer]");
        focus_.stop();
        assertFocus("IDLE", "[stopTimer, stopped=true]");

        focus_.start();
        focus_.startAutoFocus();
        focus_.stop();
        // A stop in mid-focus also stops the focus. The late autofocusFinished that follows is
        // ignored.
        assertFocus("IDLE", "[stopped=false, timer, focus, stopFocus, stopped=true]");
        focus_.autofocusFinished();
        assertFocus("IDLE", "[]");
    }
}
