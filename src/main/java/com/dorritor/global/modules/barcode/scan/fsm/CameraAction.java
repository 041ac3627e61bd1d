/*
 * Declares the callbacks CameraFsm makes on its owner: camera opening and release, preview
 * control, and the isResumed and isSurfaceCreated guards that decide whether ready or start goes
 * to PREVIEWING.
 */
package com.dorritor.global.modules.barcode.scan.fsm;

/**
 * Owner of CameraFsm: the camera work the machine's transitions run, and its two guards.
 */
public interface CameraAction {

    /** Starts opening the camera; the machine is told with ready() when it is open. */
    public void create();

    /** Releases the camera. */
    public void destroy();

    /** Cancels a camera opening still under way. */
    public void cancelCreation();

    public boolean isResumed();

    public void startPreview();

    public void stopPreview();

    public boolean isSurfaceCreated();

    /** Reports a ready() that the current state does not expect. */
    public void throwIllegalStateException();
}
