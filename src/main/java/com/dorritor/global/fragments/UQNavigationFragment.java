/*
 * Hosts a window's screens as child fragments. onCreateView inflates the layout, wires the bar's
 * buttons and adds the root screen once. After that, pushFragmentView and popFragmentView move
 * through the child back stack, and a back-stack listener keeps the close button's visibility in
 * step. The side menu is a separate child in its own container, toggled by toggleSideMenu together
 * with the bar's triangle. Windows form a chain through previousNavigation_ and
 * UQFragmentManager's current navigation: onResume brings a window to the front and onDestroy
 * hands the front back. The view references are valid only between onCreateView and onDestroyView.
 */
package com.dorritor.global.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritor.global.R;
import com.dorritor.global.common.UQFragmentManager;
import com.dorritor.global.common.navigation_bar.NavigationBarRootContainer;
import com.dorritor.global.common.navigation_bar.NavigationBarView;

/**
 * The window every screen lives in: a navigation bar (menu button, title, close button) over the
 * content, where screens are pushed and popped as child fragments, a side menu shown over the
 * content, and a footer (toolbar). A modal window (opened over the main screen) closes itself when
 * its last screen is popped.
 */
public class UQNavigationFragment extends Fragment {

    /**
     * Layout of the window, whose root is a NavigationBarRootContainer; set by the app's
     * ResourceConfig.
     */
    public static int LAYOUT_ID;

    /**
     * Any other value passed to pushFragmentView means no animation.
     */
    public static final int ANIMATION_SLIDE = 3;

    /**
     * The modal flag is kept in the fragment arguments, which the framework restores when it
     * recreates the fragment.
     */
    private static final String ARG_MODAL = "modal";

    /**
     * Held only until onCreateView adds it. It is not in the arguments, so a recreated window has
     * no root to add and relies on the child fragment the child manager restored.
     */
    private Fragment rootFragment_;
    private NavigationBarRootContainer contentView_;
    private NavigationBarView navigationBarView_;
    private TextView titleView_;
    private ImageView leftButton_;
    private ImageView closeButton_;
    private View sideMenuContainer_;
    private String title_;
    /**
     * The window that was in front before this one; it is made current again if this window is
     * destroyed while still in front.
     */
    private UQNavigationFragment previousNavigation_;

    /**
     * @param rootFragment the first screen of the window, added when the window's view is created.
     * @param modal        true for a window opened over the main screen, which its close button
     *                     and a pop of its first screen close.
     */
    public static UQNavigationFragment newInstance(FragmentFactory factory, Fragment rootFragment, boolean modal) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_MODAL, modal);
        UQNavigationFragment fragment = factory.createFragment(UQNavigationFragment.class, args);
        // Assigned directly on the new instance after the factory has set the arguments.
        fragment.rootFragment_ = rootFragment;
        return fragment;
    }

    public boolean isModal() {
        // False when no arguments were set.
        return getArguments() != null && getArguments().getBoolean(ARG_MODAL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recorded before its screens' views exist: a screen may make this window the current one.
        previousNavigation_ = UQFragmentManager.getInstance().getCurrentNavigation();
        contentView_ = (NavigationBarRootContainer) inflater.inflate(LAYOUT_ID, container, false);
        navigationBarView_ = (NavigationBarView) contentView_.findViewById(R.id.navigation_bar_view);
        titleView_ = (TextView) contentView_.findViewById(R.id.navigation_bar_title);
        leftButton_ = (ImageView) contentView_.findViewById(R.id.navigation_bar_icon_menu);
        closeButton_ = (ImageView) contentView_.findViewById(R.id.navigation_bar_icon_close);
        sideMenuContainer_ = contentView_.findViewById(R.id.sidemenu_container);

        closeButton_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored unless the window is resumed.
                if (isResumed()) {
                    popFragmentView();
                }
            }
        });
        // Applies a title that was set before the view existed.
        titleView_.setText(title_);

        // With no menu listener the menu button is removed; otherwise this window is handed to the
        // listener.
        UQFragmentManager.MenuListener menuListener = UQFragmentManager.getInstance().getMenuListener();
        if (menuListener != null) {
            menuListener.setMenuAction(this);
        } else {
            leftButton_.setVisibility(View.GONE);
        }

        // Every push or pop changes the back-stack count, and that count decides whether the close
        // button shows.
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                configureCloseButton();
            }
        });
        // The container check skips the add when a restored child already fills the container, so
        // a recreated view does not get a second root screen.
        if (rootFragment_ != null && getChildFragmentManager().findFragmentById(R.id.navigation_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.navigation_container, rootFragment_)
                    .commit();
        }
        // Cleared so that a later onCreateView of the same instance does not add the root again.
        rootFragment_ = null;
        // Sets the starting state: a modal window shows the button even before any screen is
        // pushed.
        configureCloseButton();
        return contentView_;
    }

    /**
     * The close button shows where there is something to close: a pushed screen or a modal
     * window.
     */
    private void configureCloseButton() {
        if (closeButton_ != null) {
            // Example: a non-modal window showing only its root has a count of 0 and hides the
            // button; one push raises the count to 1 and shows it.
            boolean closable = isModal() || getChildFragmentManager().getBackStackEntryCount() > 0;
            closeButton_.setVisibility(closable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The navigation resumed last is the one in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        UQFragmentManager manager = UQFragmentManager.getInstance();
        if (manager.getCurrentNavigation() != this) {
            // The covered window is recorded only when the front actually changes, so resuming the
            // same window again keeps the older link.
            previousNavigation_ = manager.getCurrentNavigation();
            manager.setCurrentNavigation(this);
        }
    }

    /**
     * A closed window hands the front back to the one it covered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        UQFragmentManager manager = UQFragmentManager.getInstance();
        if (manager.getCurrentNavigation() == this) {
            // Hands the front back only if this window is still in front; if another window has
            // taken over, it is left in place.
            manager.setCurrentNavigation(previousNavigation_);
        }
        previousNavigation_ = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so the destroyed view tree is not retained; methods that use these fields need
        // the view to exist.
        contentView_ = null;
        navigationBarView_ = null;
        titleView_ = null;
        leftButton_ = null;
        closeButton_ = null;
        sideMenuContainer_ = null;
    }

    /**
     * Kept until the view exists when set earlier.
     */
    public void setNavigationTitle(String title) {
        title_ = title;
        if (titleView_ != null) {
            titleView_.setText(title);
        }
    }

    public void setNavigationBarHidden(boolean hidden, boolean animated) {
        // Requires the view: contentView_ is null before onCreateView and after onDestroyView.
        contentView_.setNavigationBarHidden(hidden, animated);
    }

    /**
     * The toolbar is the footer of the window.
     */
    public void setToolbarHidden(boolean hidden) {
        contentView_.setFooterViewHidden(hidden);
    }

    public NavigationBarRootContainer getContentView() {
        return contentView_;
    }

    public NavigationBarView getNavigationBarView() {
        return navigationBarView_;
    }

    public ImageView getNavLeftButtonImageView() {
        return leftButton_;
    }

    /**
     * Opens the side menu (a fragment of the given class made by FragmentFactory) over the content,
     * or closes it when it is open.
     */
    public void toggleSideMenu(Class<? extends Fragment> fragmentClass, Bundle args) {
        // A child in the side-menu container means the menu is open.
        if (getChildFragmentManager().findFragmentById(R.id.sidemenu_container) != null) {
            popChildFragmentView();
            navigationBarView_.setTongari(false);
        } else {
            Fragment menu = FragmentFactory.getInstance().createFragment(fragmentClass, args);
            // The container is shown before the menu is added; popChildFragmentView hides it
            // again.
            sideMenuContainer_.setVisibility(View.VISIBLE);
            // The menu is not put on the back stack, so popping screens leaves it in place and
            // only popChildFragmentView removes it.
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.menu_in, 0)
                    .add(R.id.sidemenu_container, menu)
                    .commit();
            navigationBarView_.setTongari(true);
        }
    }

    /**
     * Closes the side menu shown over the content.
     */
    public void popChildFragmentView() {
        // Does not turn the triangle off; toggleSideMenu does that after calling this method.
        Fragment menu = getChildFragmentManager().findFragmentById(R.id.sidemenu_container);
        if (menu != null) {
            getChildFragmentManager().beginTransaction()
                    .remove(menu)
                    .commit();
        }
        // The null check lets this run after onDestroyView without touching a released view.
        if (sideMenuContainer_ != null) {
            sideMenuContainer_.setVisibility(View.GONE);
        }
    }

    /**
     * Goes back to the previous screen of this window; with none left, a modal window closes.
     */
    public void popFragmentView() {
        // Pops the most recently pushed screen of this window first.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
        } else if (isModal() && getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Shows the fragment in place of the current screen; popFragmentView comes back. Screens
     * animate in only: a removed view that animates out stays drawn over the new screen until its
     * animation has run frame by frame.
     *
     * @param animation ANIMATION_SLIDE slides the screen in; any other value shows it at once.
     */
    public void pushFragmentView(UQFragment fragment, int animation) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (animation == ANIMATION_SLIDE) {
            // Only the enter and pop-enter animations are set; exit and pop-exit are 0 for the
            // reason given above.
            transaction.setCustomAnimations(R.anim.side_right_in, 0, R.anim.side_left_in, 0);
        }
        transaction.replace(R.id.navigation_container, fragment);
        // The back-stack entry lets popFragmentView return to the previous screen, and the rising
        // count makes the close button show.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
