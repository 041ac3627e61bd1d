/*
 * Empty implementations of both start-up callbacks, so a listener can be added to the hub
 * overriding only the one it needs.
 */
package com.dorritor.global.story;

/**
 * Listener base whose callbacks do nothing; subclasses override the events they need.
 */
public class SimpleAppStartUpEventListener implements AppStartUpEventListener {

    @Override
    public void requestMobileApiLocalModel() {
    }

    @Override
    public void notifyFatalError() {
    }
}
