/*
 * Runs the web view toolbar's show/hide behaviour as a state machine built on the statemap
 * library. Each public event method stores its name in _transition, passes the event to the
 * current state object, then clears the name. A state change runs Exit on the old state, then
 * setState, then Entry on the new one. Entry and Exit call back into the WebToolbarAction owner to
 * show, hide or animate the bar and to toggle its loading flag. The five concrete states inherit a
 * no-op Default, so an event a state does not handle is ignored rather than thrown.
 */
package com.dorritor.global.modules.generic_webview.controllers.fsm;

import statemap.FSMContext;
import statemap.State;

/**
 * Holds the current state for one toolbar. The state objects are static singletons shared by every
 * WebToolbarFsm, so per-instance data must live here or in the owner.
 */
public class WebToolbarFsm extends FSMContext {

    /**
     * Transient, so it is skipped when the context is serialized; setOwner can attach it again.
     */
    private transient WebToolbarAction _owner;

    /**
     * Starts in SHOWN but does not run its Entry, so the owner is not called until
     * enterStartState.
     */
    public WebToolbarFsm(WebToolbarAction owner) {
        super(WebToolbarStateMap.SHOWN);

        _owner = owner;
    }

    public WebToolbarFsm(WebToolbarAction owner, WebToolbarActionState initState) {
        super(initState);
        _owner = owner;
    }

    /**
     * Call once after construction. For the default start state SHOWN, this shows the bar and asks
     * the owner to configure toolbar visibility.
     */
    public void enterStartState() {
        getState().Entry(this);
        return;
    }

    public void configureToolbarVisibility() {
        // The name stays set while the handler runs, so the base Default can report which
        // transition failed through getTransition.
        _transition = "configureToolbarVisibility";
        getState().configureToolbarVisibility(this);
        _transition = "";
        return;
    }

    public void notifyAnimationComplete() {
        _transition = "notifyAnimationComplete";
        getState().notifyAnimationComplete(this);
        _transition = "";
        return;
    }

    public void notifyOverScrolled() {
        _transition = "notifyOverScrolled";
        getState().notifyOverScrolled(this);
        _transition = "";
        return;
    }

    public void onPageFinished() {
        _transition = "onPageFinished";
        getState().onPageFinished(this);
        _transition = "";
        return;
    }

    public void onPageStarted() {
        _transition = "onPageStarted";
        getState().onPageStarted(this);
        _transition = "";
        return;
    }

    public void onReceivedError() {
        _transition = "onReceivedError";
        getState().onReceivedError(this);
        _transition = "";
        return;
    }

    public void scrollDown() {
        _transition = "scrollDown";
        getState().scrollDown(this);
        _transition = "";
        return;
    }

    public void scrollUp() {
        _transition = "scrollUp";
        getState().scrollUp(this);
        _transition = "";
        return;
    }

    /**
     * Throws while the state is cleared, which happens for the whole of SHOWN's
     * configureToolbarVisibility handler.
     */
    public WebToolbarActionState getState() throws statemap.StateUndefinedException {
        if (_state == null) throw (new statemap.StateUndefinedException());
        return ((WebToolbarActionState)_state);
    }

    protected WebToolbarAction getOwner() {
        return (_owner);
    }

    public void setOwner(WebToolbarAction owner) {
        if (owner == null) throw (new NullPointerException("null owner"));
        else _owner = owner;
    }

    /**
     * SHOWN to PAGE_LOADING take ids 0 to 4; Default takes -1 and is not a state any transition
     * here moves to.
     */
    abstract static class WebToolbarStateMap {
        public static final WebToolbarStateMap_SHOWN SHOWN = new WebToolbarStateMap_SHOWN("WebToolbarStateMap.SHOWN", 0);

        public static final WebToolbarStateMap_ANIMATING_TO_HIDE_NAVIGATION_BAR ANIMATING_TO_HIDE_NAVIGATION_BAR = new WebToolbarStateMap_ANIMATING_TO_HIDE_NAVIGATION_BAR("WebToolbarStateMap.ANIMATING_TO_HIDE_NAVIGATION_BAR", 1);

        public static final WebToolbarStateMap_HIDDEN HIDDEN = new WebToolbarStateMap_HIDDEN("WebToolbarStateMap.HIDDEN", 2);

        public static final WebToolbarStateMap_ANIMATING_TO_SHOW_NAVIGATION_BAR ANIMATING_TO_SHOW_NAVIGATION_BAR = new WebToolbarStateMap_ANIMATING_TO_SHOW_NAVIGATION_BAR("WebToolbarStateMap.ANIMATING_TO_SHOW_NAVIGATION_BAR", 3);

        public static final WebToolbarStateMap_PAGE_LOADING PAGE_LOADING = new WebToolbarStateMap_PAGE_LOADING("WebToolbarStateMap.PAGE_LOADING", 4);

        private static final WebToolbarStateMap_Default Default = new WebToolbarStateMap_Default("WebToolbarStateMap.Default", -1);
    }

    /**
     * Base of all five states. Its empty Default turns unhandled events into no-ops. A page start
     * from any state other than PAGE_LOADING exits that state first; from an animating state, for
     * example, Exit reports onAnimationComplete before PAGE_LOADING sets the loading flag.
     */
    protected static class WebToolbarStateMap_Default extends WebToolbarActionState {
        protected WebToolbarStateMap_Default(String name, int id) {
            super(name, id);
        }

        protected void onPageStarted(WebToolbarFsm context) {
            context.getState().Exit(context);
            context.setState(WebToolbarStateMap.PAGE_LOADING);
            context.getState().Entry(context);
        }

        protected void Default(WebToolbarFsm context) {
        }
    }

    private final static class WebToolbarStateMap_ANIMATING_TO_HIDE_NAVIGATION_BAR extends WebToolbarStateMap_Default {
        private WebToolbarStateMap_ANIMATING_TO_HIDE_NAVIGATION_BAR(String name, int id) {
            super(name, id);
        }

        /**
         * Tells the owner an animation is starting, starts the hide animation and sets the owner's
         * scroll-ignore flag.
         */
        protected void Entry(WebToolbarFsm context) {
            final WebToolbarAction ctxt = context.getOwner();
            ctxt.onAnimationStart();
            ctxt.startAnimationToHideNavigationBar();
            ctxt.setScrollEventIgnored(true);
        }

        protected void Exit(WebToolbarFsm context) {
            final WebToolbarAction ctxt = context.getOwner();
            ctxt.onAnimationComplete();
        }

        /**
         * Exit reports onAnimationComplete first; HIDDEN's Entry then calls hideNavigationBar.
         */
        protected void notifyAnimationComplete(WebToolbarFsm context) {
            context.getState().Exit(context);
            context.setState(WebToolbarStateMap.HIDDEN);
            context.getState().Entry(context);
        }
    }

    private final static class WebToolbarStateMap_ANIMATING_TO_SHOW_NAVIGATION_BAR extends WebToolbarStateMap_Default {
        private WebToolbarStateMap_ANIMATING_TO_SHOW_NAVIGATION_BAR(String name, int id) {
            super(name, id);
        }

        protected void Entry(WebToolbarFsm context) {
            final WebToolbarAction ctxt = context.getOwner();
            ctxt.onAnimationStart();
            ctxt.startAnimationToShowNavigationBar();
            ctxt.setScrollEventIgnored(true);
        }

        protected void Exit(WebToolbarFsm context) {
            final WebToolbarAction ctxt = context.getOwner();
            ctxt.onAnimationComplete();
        }

        /**
         * Mirrors the hide case: the animation completes, then SHOWN's Entry shows the bar and
         * reconfigures visibility.
         */
        protected void notifyAnimationComplete(WebToolbarFsm context) {
            context.getState().Exit(context);
            context.setState(WebToolbarStateMap.SHOWN);
            context.getState().Entry(context);
        }
    }

    private final static class WebToolbarStateMap_PAGE_LOADING extends WebToolbarStateMap_Default {
        private WebToolbarStateMap_PAGE_LOADING(String name, int id) {
            super(name, id);
        }

        protected void Entry(WebToolbarFsm context) {
            final WebToolbarAction ctxt = context.getOwner();
            ctxt.setPageLoading(true);
        }

        /**
         * Clears the loading flag on any way out, whether the page finishes, fails to load or
         * another page starts from a different state.
         */
        protected void Exit(WebToolbarFsm context) {
            final WebToolbarAction ctxt = context.getOwner();
            ctxt.setPageLoading(false);
            ctxt.setIgnoreScrollEvent(true);
        }

        protected void onPageFinished(WebToolbarFsm context) {
            context.getState().Exit(context);
            context.setState(WebToolbarStateMap.SHOWN);
            context.getState().Entry(context);
        }

        /**
         * A second page start while loading keeps the state, so the loading flag is not switched
         * off and on again.
         */
        protected void onPageStarted(WebToolbarFsm context) {
            // Do nothing
        }

        /**
         * A load error ends loading the same way a finish does, returning to SHOWN so the bar is
         * shown.
         */
        protected void onReceivedError(WebToolbarFsm context) {
            context.getState().Exit(context);
            context.setState(WebToolbarStateMap.SHOWN);
            context.getState().Entry(context);
        }
    }

    private final static class WebToolbarStateMap_HIDDEN extends WebToolbarStateMap_Default {
        private WebToolbarStateMap_HIDDEN(String name, int id) {
            super(name, id);
        }

        protected void Entry(WebToolbarFsm context) {
            final WebToolbarAction ctxt = context.getOwner();
            ctxt.hideNavigationBar();
        }

        /**
         * With animation disabled, super reaches the no-op Default, so the bar stays hidden until
         * another event such as onPageStarted.
         */
        protected void notifyOverScrolled(WebToolbarFsm context) {
            final WebToolbarAction ctxt = context.getOwner();
            if (ctxt.isToolbarAnimationEnabled()) {
                context.getState().Exit(context);
                context.setState(WebToolbarStateMap.ANIMATING_TO_SHOW_NAVIGATION_BAR);
                context.getState().Entry(context);
            } else {
                super.notifyOverScrolled(context);
            }
        }

        /**
         * Same rule as over-scrolling: only an animation-enabled owner brings the bar back on
         * scroll up.
         */
        protected void scrollUp(WebToolbarFsm context) {
            final WebToolbarAction ctxt = context.getOwner();
            if (ctxt.isToolbarAnimationEnabled()) {
                context.getState().Exit(context);
                context.setState(WebToolbarStateMap.ANIMATING_TO_SHOW_NAVIGATION_BAR);
                context.getState().Entry(context);
            } else {
                super.scrollUp(context);
            }
        }
    }

    private final static class WebToolbarStateMap_SHOWN extends WebToolbarStateMap_Default {
        private WebToolbarStateMap_SHOWN(String name, int id) {
            super(name, id);
        }

        /**
         * Runs on start and after each show animation or page load ends.
         */
        protected void Entry(WebToolbarFsm context) {
            final WebToolbarAction ctxt = context.getOwner();
            ctxt.showNavigationBar();
            ctxt.configureToolbarVisibility();
        }

        /**
         * Handles the event internally without Exit or Entry. The state is cleared during the
         * owner call, so any event the owner fires from inside it fails in getState. The finally
         * block restores SHOWN even if the owner throws.
         */
        protected void configureToolbarVisibility(WebToolbarFsm context) {
            final WebToolbarAction ctxt = context.getOwner();
            WebToolbarActionState endState = context.getState();
            context.clearState();
            try {
                ctxt.configureToolbarVisibility();
            } finally {
                context.setState(endState);
            }
        }

        /**
         * With animation disabled, scrolling down does nothing and the bar stays shown.
         */
        protected void scrollDown(WebToolbarFsm context) {
            final WebToolbarAction ctxt = context.getOwner();
            if (ctxt.isToolbarAnimationEnabled()) {
                context.getState().Exit(context);
                context.setState(WebToolbarStateMap.ANIMATING_TO_HIDE_NAVIGATION_BAR);
                context.getState().Entry(context);
            } else {
                super.scrollDown(context);
            }
        }
    }

    /**
     * Entry and Exit do nothing by default, and every event goes to Default. The five states here
     * override Default through WebToolbarStateMap_Default, so they never reach its throw.
     */
    public static abstract class WebToolbarActionState extends State {
        protected WebToolbarActionState(String name, int id) {
            super(name, id);
        }

        protected void Entry(WebToolbarFsm context) {
            return;
        }

        protected void Exit(WebToolbarFsm context) {
            return;
        }

        protected void configureToolbarVisibility(WebToolbarFsm context) {
            Default(context);
        }

        protected void notifyAnimationComplete(WebToolbarFsm context) {
            Default(context);
        }

        protected void notifyOverScrolled(WebToolbarFsm context) {
            Default(context);
        }

        protected void onPageFinished(WebToolbarFsm context) {
            Default(context);
        }

        protected void onPageStarted(WebToolbarFsm context) {
            Default(context);
        }

        protected void onReceivedError(WebToolbarFsm context) {
            Default(context);
        }

        protected void scrollDown(WebToolbarFsm context) {
            Default(context);
        }

        protected void scrollUp(WebToolbarFsm context) {
            Default(context);
        }

        /**
         * The message names the current state and the stored transition, for example state
         * WebToolbarStateMap.SHOWN with transition scrollUp.
         */
        protected void Default(WebToolbarFsm context) {
            throw (
                new statemap.TransitionUndefinedException(
                    "State: " +
                    context.getState().getName() +
                    ", Transition: " +
                    context.getTransition()));
        }
    }
}
