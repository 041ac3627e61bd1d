/*
 * Module holding the splash layout id, which the app assigns in
 * ResourceConfig.splash_screen_fragment before the splash fragment inflates.
 */
package com.dorritor.global.modules.splash_screen;

import com.dorritor.global.modules.SimpleModule;

/**
 * The splash screen shown while the app starts up (SplashScreenFragment). The app sets its layout
 * in ResourceConfig.
 */
public class SplashScreenModule extends SimpleModule {

    public static class ResourceConfig {
        public static int splash_screen_fragment;
    }
}
