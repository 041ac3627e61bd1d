/*
 * Non-instantiable holder whose initialize accepts a context and returns at once, changing no
 * state.
 */
package com.dorritor.global.common;

import android.content.Context;

/**
 * Called at the start for the text of custom views; they set up their own paints, so it keeps nothing.
 */
public class TextPaintUtil {

    private TextPaintUtil() {
    }

    public static void initialize(Context context) {
    }
}
