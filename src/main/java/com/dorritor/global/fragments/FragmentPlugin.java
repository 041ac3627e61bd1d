/*
 * One callback per fragment lifecycle step, named after the matching Fragment methods, so a plugin
 * can act at each step without subclassing the fragment.
 */
package com.dorritor.global.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Receives the lifecycle events of the PluggableFragment it was added to.
 */
public interface FragmentPlugin {

    public void onAttach(Activity activity);

    public void onActivityCreated(Bundle savedInstanceState);

    public void onStart();

    public void onResume();

    public void onConfigurationChanged(Configuration newConfig);

    public void onPause();

    public void onStop();

    public void onDestroyView();

    public void onDestroy();
}
