/*
 * Adds no load behaviour. TutorialFragment inflates the layout id held in ResourceConfig, which
 * stays 0 until the app sets it.
 */
package com.dorritor.global.modules.tutorial;

import com.dorritor.global.modules.SimpleModule;

/**
 * The tutorial shown at the first start (TutorialFragment). The app sets its layout in
 * ResourceConfig.
 */
public class TutorialModule extends SimpleModule {

    public static class ResourceConfig {
        public static int tutorial_fragment;
    }
}
