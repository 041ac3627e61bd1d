/*
 * Holds one page index for the main screen's cube, shared across the whole process. getInstance
 * lazily builds the single instance under a class lock. The screen writes the page with
 * setCurrentPage as it turns and reads it back with getCurrentPage when it is shown again.
 */
package com.dorritor.global.modules.cubic;

import com.dorritor.global.modules.SimpleModule;

/**
 * Keeps the page the main screen's cube shows, so that the main screen, when it is shown again
 * (after the tutorial, or after the activity was re-created), turns to the page the user left it
 * on. The first start shows the middle page.
 */
public class CubicTransitionFragmentTransitionCoordinatorModule extends SimpleModule {

    public static final int DEFAULT_PAGE = 1;

    private static CubicTransitionFragmentTransitionCoordinatorModule instance_;

    /**
     * Starts at DEFAULT_PAGE. setCurrentPage stores any int without a range check. The value lasts
     * only as long as the process, since nothing here saves it.
     */
    private int currentPage_ = DEFAULT_PAGE;

    public static synchronized CubicTransitionFragmentTransitionCoordinatorModule getInstance() {
        if (instance_ == null) {
            instance_ = new CubicTransitionFragmentTransitionCoordinatorModule();
        }
        return instance_;
    }

    private CubicTransitionFragmentTransitionCoordinatorModule() {
    }

    public int getCurrentPage() {
        return currentPage_;
    }

    public void setCurrentPage(int page) {
        currentPage_ = page;
    }
}
