/*
 * Thrown when the camera reports ready while CameraFsm is not creating it; it carries only a
 * message.
 */
package com.dorritor.global.modules.barcode.scan.fsm;

/**
 * Thrown when the camera reports it is ready while CameraFsm is not creating it (the camera is
 * then released by the caller).
 */
public class UnexpectedCameraReadyTransitionException extends IllegalStateException {

    private static final long serialVersionUID = 1L;

    public UnexpectedCameraReadyTransitionException(String message) {
        super(message);
    }
}
