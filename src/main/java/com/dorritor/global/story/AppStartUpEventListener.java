/*
 * Two start-up callbacks; SimpleAppStartUpEventListener gives empty defaults for implementers that
 * need only one.
 */
package com.dorritor.global.story;

/**
 * Hears about the main activity's start-up: the moment the mobile APIs are requested, and a fatal
 * start-up error.
 */
public interface AppStartUpEventListener {
    public void requestMobileApiLocalModel();

    public void notifyFatalError();
}
