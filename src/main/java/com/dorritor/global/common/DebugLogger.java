/*
 * Prefixes each debug message with the simple name of the class given at construction and writes
 * it at Log.d level.
 */
package com.dorritor.global.common;

import android.util.Log;

/**
 * Debug log of one class, written to logcat under a tag.
 */
public class DebugLogger {

    private final String tag_;

    private final String className_;

    public DebugLogger(Class<?> clazz, String tag) {
        tag_ = tag;
        className_ = clazz.getSimpleName();
    }

    /**
     * Logs a message.
     */
    public void log(String message) {
        Log.d(tag_, className_ + ": " + message);
    }

    /**
     * Logs a message of a method.
     */
    public void log(String method, String message) {
        // Example: for class Foo, log("load", "done") writes "Foo.load: done".
        Log.d(tag_, className_ + "." + method + ": " + message);
    }
}
