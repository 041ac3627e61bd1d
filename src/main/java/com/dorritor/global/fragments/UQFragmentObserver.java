/*
 * Single-callback observer that receives the attaching fragment together with its activity.
 */
package com.dorritor.global.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Registered with UQFragmentManager; hears about every pluggable fragment that attaches, before
 * the fragment's own plugins do, so it may add plugins to it.
 */
public interface UQFragmentObserver {
    public void onAttach(Fragment fragment, Activity activity);
}
