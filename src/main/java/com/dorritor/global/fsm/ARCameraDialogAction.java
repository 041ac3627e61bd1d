package com.dorritor.global.fsm;

/**
 * Actions of ARCameraDialogFsm, the state machine that shows the AR popup once the product info
 * and the thumbnail of a scanned marker have arrived, or when the wait times out.
 */
public interface ARCameraDialogAction {

    /** Starts the wait timer; when it fires, the machine gets timeout(). */
    void setTimer();

    /** Cancels the wait timer. */
    void clearTimer();

    /** Opens the popup with whatever data has arrived. */
    void showPopup();
}
