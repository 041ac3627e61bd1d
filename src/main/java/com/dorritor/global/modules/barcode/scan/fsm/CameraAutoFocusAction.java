/*
 * Declares the callbacks CameraAutoFocusFsm makes on its owner. isSurfaceCreated decides whether a
 * timer tick focuses or only arms the timer again, and setStopped follows start and stop.
 */
package com.dorritor.global.modules.barcode.scan.fsm;

/**
 * Owner of CameraAutoFocusFsm: the auto-focus timer and requests, and the stopped flag.
 */
public interface CameraAutoFocusAction {

    /** Schedules the next auto-focus (startAutoFocus) after the timer interval. */
    public void onStartAutoFocusTimer();

    public void onStopAutoFocusTimer();

    /** Asks the camera to focus; it answers with autofocusFinished. */
    public void onStartAutoFocus();

    public void onStopAutoFocus();

    public void setStopped(boolean stopped);

    public boolean isSurfaceCreated();
}
