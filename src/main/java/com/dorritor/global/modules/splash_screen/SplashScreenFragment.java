/*
 * Inflates the splash layout whose id the app stores in SplashScreenModule.ResourceConfig; the
 * fragment keeps no state of its own.
 */
package com.dorritor.global.modules.splash_screen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.fragments.FragmentFactory;

/**
 * The screen shown from the main activity's creation until start-up has ended and StoryManager
 * replaces it with the tutorial or the main screen.
 */
public class SplashScreenFragment extends Fragment {

    public static SplashScreenFragment newInstance(FragmentFactory factory) {
        // Goes through the factory like the other screens, with an empty argument bundle.
        return factory.createFragment(SplashScreenFragment.class, new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The id is read at view creation, so it must be assigned before then.
        return inflater.inflate(SplashScreenModule.ResourceConfig.splash_screen_fragment, container, false);
    }
}
