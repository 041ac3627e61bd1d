/*
 * Lazily created singleton shared by the fragments and StoryManager. It keeps a live list of
 * UQFragmentObserver objects, an optional MenuListener and the navigation fragment in front. Each
 * is stored and returned as is, with no copying and no notification on change.
 */
package com.dorritor.global.common;

import com.dorritor.global.fragments.UQFragmentObserver;
import com.dorritor.global.fragments.UQNavigationFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared state of the fragment framework: the observers told about every attaching pluggable
 * fragment, the listener that sets up a navigation's menu button, and the navigation in front.
 */
public class UQFragmentManager {

    /**
     * Sets up the menu (left) button of each navigation fragment whose view is created.
     */
    public interface MenuListener {
        public void setMenuAction(UQNavigationFragment navigationFragment);
    }

    private static UQFragmentManager instance_;

    private final List<UQFragmentObserver> observers_ = new ArrayList<UQFragmentObserver>();

    private MenuListener menuListener_;

    private UQNavigationFragment currentNavigation_;

    public static synchronized UQFragmentManager getInstance() {
        if (instance_ == null) {
            instance_ = new UQFragmentManager();
        }
        return instance_;
    }

    public List<UQFragmentObserver> getObservers() {
        // Returns the live list itself: callers add and remove observers through it, and it is not
        // synchronized.
        return observers_;
    }

    public MenuListener getMenuListener() {
        // Null until setMenuListener runs, so callers must check before use.
        return menuListener_;
    }

    public void setMenuListener(MenuListener menuListener) {
        menuListener_ = menuListener;
    }

    /**
     * @return the navigation fragment in front, where StoryManager pushes new screens; null when
     *         none is shown.
     */
    public UQNavigationFragment getCurrentNavigation() {
        return currentNavigation_;
    }

    public void setCurrentNavigation(UQNavigationFragment navigation) {
        // Overwrites without checks; passing null marks that no navigation is shown.
        currentNavigation_ = navigation;
    }
}
