/*
 * Drives the bar's show/hide through four shared state objects that call back into the owner. Each
 * public event method stores its name in _transition, dispatches to the current state's handler,
 * then clears the name. A handled transition runs the old state's Exit, switches the state and
 * runs the new state's Entry. Because of that order, an animating state reports
 * onAnimationComplete on every way out, and SHOWN and HIDDEN clear any animation on the way in.
 * Events a state does not handle reach Default, which the concrete states turn into a no-op. An
 * owner must be present before any event fires, and enterStartState is called once before the
 * first event.
 */
package com.dorritor.global.common.navigation_bar.fsm;

import statemap.FSMContext;
import statemap.State;

/**
 * Shows and hides the navigation bar. SHOWN and HIDDEN are at rest; show and hide pass through
 * ANIMATING_TO_SHOW / ANIMATING_TO_HIDE until the container reports notifyAnimationComplete, while
 * showWithoutAnimation and hideWithoutAnimation switch at once from any state. show and hide are
 * ignored while an animation runs.
 */
public class NavigationBarShowHideAnimationFsm extends FSMContext {

    /**
     * Not serialized with the context. setOwner replaces it and rejects null; the constructors do
     * not check it.
     */
    private transient NavigationBarShowHideAnimationAction _owner;

    public NavigationBarShowHideAnimationFsm(NavigationBarShowHideAnimationAction owner) {
        // Starts in SHOWN without running its Entry. Call enterStartState to lay the bar out.
        super(NavigationBarShowHideAnimationStateMap.SHOWN);

        _owner = owner;
    }

    /**
     * Starts in the given state, again without running its Entry.
     */
    public NavigationBarShowHideAnimationFsm(NavigationBarShowHideAnimationAction owner, NavigationBarShowHideAnimationActionState initState) {
        super(initState);
        _owner = owner;
    }

    /**
     * Runs Entry of the current state. Call it once after construction, before the first event.
     */
    public void enterStartState() {
        // For SHOWN this makes the bar visible and shrinks the body; without this call the owner's
        // views keep whatever layout they already had.
        getState().Entry(this);
        return;
    }

    public void configureFooterViewVisibility() {
        // _transition holds the event name only for the length of the dispatch, so Default's
        // exception message can report it.
        _transition = "configureFooterViewVisibility";
        getState().configureFooterViewVisibility(this);
        _transition = "";
        return;
    }

    public void hide() {
        // Only SHOWN acts on hide and starts the close animation; in every other state the event
        // is ignored.
        _transition = "hide";
        getState().hide(this);
        _transition = "";
        return;
    }

    public void hideWithoutAnimation() {
        // Handled by every state through the shared base, including HIDDEN, which then runs its
        // own Exit and Entry again.
        _transition = "hideWithoutAnimation";
        getState().hideWithoutAnimation(this);
        _transition = "";
        return;
    }

    public void notifyAnimationComplete() {
        // Only the two animating states act on this event; sent while SHOWN or HIDDEN it is
        // ignored.
        _transition = "notifyAnimationComplete";
        getState().notifyAnimationComplete(this);
        _transition = "";
        return;
    }

    public void show() {
        // Only HIDDEN acts on show; during ANIMATING_TO_HIDE it is dropped, so the bar still ends
        // up hidden.
        _transition = "show";
        getState().show(this);
        _transition = "";
        return;
    }

    public void showWithoutAnimation() {
        // Works from any state; from HIDDEN or an animating state it lands directly in SHOWN.
        _transition = "showWithoutAnimation";
        getState().showWithoutAnimation(this);
        _transition = "";
        return;
    }

    public NavigationBarShowHideAnimationActionState getState() throws statemap.StateUndefinedException {
        // _state is null only while SHOWN.configureFooterViewVisibility runs the owner callback.
        if (_state == null) throw (new statemap.StateUndefinedException());
        // The cast holds because setState is only ever given states from the map below.
        return ((NavigationBarShowHideAnimationActionState)_state);
    }

    protected NavigationBarShowHideAnimationAction getOwner() {
        return (_owner);
    }

    public void setOwner(NavigationBarShowHideAnimationAction owner) {
        // Rejects null here, so an owner replaced later is never null.
        if (owner == null) throw (new NullPointerException("null owner"));
        else _owner = owner;
    }

    /**
     * One shared instance per state, with ids 0 to 3. Default (-1) is the fallback and is never a
     * current state.
     */
    abstract static class NavigationBarShowHideAnimationStateMap {
        public static final NavigationBarShowHideAnimationStateMap_SHOWN SHOWN = new NavigationBarShowHideAnimationStateMap_SHOWN("NavigationBarShowHideAnimationStateMap.SHOWN", 0);

        public static final NavigationBarShowHideAnimationStateMap_ANIMATING_TO_HIDE ANIMATING_TO_HIDE = new NavigationBarShowHideAnimationStateMap_ANIMATING_TO_HIDE("NavigationBarShowHideAnimationStateMap.ANIMATING_TO_HIDE", 1);

        public static final NavigationBarShowHideAnimationStateMap_HIDDEN HIDDEN = new NavigationBarShowHideAnimationStateMap_HIDDEN("NavigationBarShowHideAnimationStateMap.HIDDEN", 2);

        public static final NavigationBarShowHideAnimationStateMap_ANIMATING_TO_SHOW ANIMATING_TO_SHOW = new NavigationBarShowHideAnimationStateMap_ANIMATING_TO_SHOW("NavigationBarShowHideAnimationStateMap.ANIMATING_TO_SHOW", 3);

        private static final NavigationBarShowHideAnimationStateMap_Default Default = new NavigationBarShowHideAnimationStateMap_Default("NavigationBarShowHideAnimationStateMap.Default", -1);
    }

    /**
     * Base of every concrete state. Its Default is a no-op, so an event a state does not handle is
     * ignored.
     */
    protected static class NavigationBarShowHideAnimationStateMap_Default extends NavigationBarShowHideAnimationActionState {
        protected NavigationBarShowHideAnimationStateMap_Default(String name, int id) {
            super(name, id);
        }

        /**
         * From any state, including an animating one (whose Exit reports the animation complete).
         */
        protected void hideWithoutAnimation(NavigationBarShowHideAnimationFsm context) {
            // Exit runs on the state being left: from an animating state it reports
            // onAnimationComplete, and from SHOWN or HIDDEN it does nothing.
            context.getState().Exit(context);
            context.setState(NavigationBarShowHideAnimationStateMap.HIDDEN);
            // HIDDEN's Entry clears the animation, hides the bar and makes the body full size.
            context.getState().Entry(context);
        }

        protected void showWithoutAnimation(NavigationBarShowHideAnimationFsm context) {
            context.getState().Exit(context);
            context.setState(NavigationBarShowHideAnimationStateMap.SHOWN);
            // SHOWN's Entry clears the animation, shows the bar and shrinks the body below it.
            context.getState().Entry(context);
        }

        /**
         * Overrides the throwing base version, which is why an unhandled event never raises
         * TransitionUndefinedException in these states.
         */
        protected void Default(NavigationBarShowHideAnimationFsm context) {
        }
    }

    private final static class NavigationBarShowHideAnimationStateMap_ANIMATING_TO_HIDE extends NavigationBarShowHideAnimationStateMap_Default {
        private NavigationBarShowHideAnimationStateMap_ANIMATING_TO_HIDE(String name, int id) {
            super(name, id);
        }

        /**
         * The body is laid out full size while the bar and the content slide up together.
         */
        protected void Entry(NavigationBarShowHideAnimationFsm context) {
            // Order: the owner hears of the start first, then the body is set full size, and only
            // then does the close animation begin.
            final NavigationBarShowHideAnimationAction ctxt = context.getOwner();
            ctxt.onAnimationStart();
            ctxt.setBodyShrunken(false);
            ctxt.startCloseAnimation();
        }

        protected void Exit(NavigationBarShowHideAnimationFsm context) {
            final NavigationBarShowHideAnimationAction ctxt = context.getOwner();
            // Pairs with onAnimationStart from Entry; it runs both on normal completion and when a
            // WithoutAnimation event interrupts the animation.
            ctxt.onAnimationComplete();
        }

        protected void notifyAnimationComplete(NavigationBarShowHideAnimationFsm context) {
            // Completion is reported before HIDDEN's Entry clears the animation and hides the bar.
            context.getState().Exit(context);
            context.setState(NavigationBarShowHideAnimationStateMap.HIDDEN);
            context.getState().Entry(context);
        }
    }

    private final static class NavigationBarShowHideAnimationStateMap_ANIMATING_TO_SHOW extends NavigationBarShowHideAnimationStateMap_Default {
        private NavigationBarShowHideAnimationStateMap_ANIMATING_TO_SHOW(String name, int id) {
            super(name, id);
        }

        protected void Entry(NavigationBarShowHideAnimationFsm context) {
            final NavigationBarShowHideAnimationAction ctxt = context.getOwner();
            ctxt.onAnimationStart();
            // The body also stays full size while the bar animates in; SHOWN's Entry shrinks it
            // only after the animation completes.
            ctxt.setBodyShrunken(false);
            ctxt.startOpenAnimation();
        }

        protected void Exit(NavigationBarShowHideAnimationFsm context) {
            final NavigationBarShowHideAnimationAction ctxt = context.getOwner();
            ctxt.onAnimationComplete();
        }

        protected void notifyAnimationComplete(NavigationBarShowHideAnimationFsm context) {
            context.getState().Exit(context);
            context.setState(NavigationBarShowHideAnimationStateMap.SHOWN);
            context.getState().Entry(context);
        }
    }

    private final static class NavigationBarShowHideAnimationStateMap_HIDDEN extends NavigationBarShowHideAnimationStateMap_Default {
        private NavigationBarShowHideAnimationStateMap_HIDDEN(String name, int id) {
            super(name, id);
        }

        /**
         * The bar (and with it the footer) is gone and the body fills the container.
         */
        protected void Entry(NavigationBarShowHideAnimationFsm context) {
            final NavigationBarShowHideAnimationAction ctxt = context.getOwner();
            // The animation is cleared before visibility changes, in the same order as SHOWN's
            // Entry.
            ctxt.clearAnimation();
            ctxt.setNavigationBarVisible(false);
            ctxt.setBodyShrunken(false);
        }

        /**
         * A hidden bar starts the open animation; the body stays full size until that animation
         * completes.
         */
        protected void show(NavigationBarShowHideAnimationFsm context) {
            context.getState().Exit(context);
            context.setState(NavigationBarShowHideAnimationStateMap.ANIMATING_TO_SHOW);
            context.getState().Entry(context);
        }
    }

    private final static class NavigationBarShowHideAnimationStateMap_SHOWN extends NavigationBarShowHideAnimationStateMap_Default {
        private NavigationBarShowHideAnimationStateMap_SHOWN(String name, int id) {
            super(name, id);
        }

        /**
         * The bar is visible and the body is placed below it.
         */
        protected void Entry(NavigationBarShowHideAnimationFsm context) {
            final NavigationBarShowHideAnimationAction ctxt = context.getOwner();
            // Reached after the open animation completes or directly by showWithoutAnimation.
            ctxt.clearAnimation();
            ctxt.setNavigationBarVisible(true);
            ctxt.setBodyShrunken(true);
        }

        /**
         * Internal transition: only a shown bar applies the footer's hidden flag at once; the
         * other states apply it when they show the bar.
         */
        protected void configureFooterViewVisibility(NavigationBarShowHideAnimationFsm context) {
            final NavigationBarShowHideAnimationAction ctxt = context.getOwner();
            // The state is cleared while the owner runs, so any event the owner fires from inside
            // the callback throws StateUndefinedException from getState. The finally block
            // restores SHOWN even if the callback throws. No Exit or Entry runs, so the layout is
            // not reapplied.
            NavigationBarShowHideAnimationActionState endState = context.getState();
            context.clearState();
            try {
                ctxt.configureFooterViewVisibility();
            } finally {
                context.setState(endState);
            }
        }

        protected void hide(NavigationBarShowHideAnimationFsm context) {
            // Entering ANIMATING_TO_HIDE notifies the owner, sets the body full size and starts
            // the close animation.
            context.getState().Exit(context);
            context.setState(NavigationBarShowHideAnimationStateMap.ANIMATING_TO_HIDE);
            context.getState().Entry(context);
        }
    }

    /**
     * Entry and Exit default to no-ops. Every event defaults to Default.
     */
    public static abstract class NavigationBarShowHideAnimationActionState extends State {
        protected NavigationBarShowHideAnimationActionState(String name, int id) {
            super(name, id);
        }

        protected void Entry(NavigationBarShowHideAnimationFsm context) {
            // Entry and Exit do nothing unless a state overrides them, so the at-rest states have
            // no Exit work.
            return;
        }

        protected void Exit(NavigationBarShowHideAnimationFsm context) {
            return;
        }

        protected void configureFooterViewVisibility(NavigationBarShowHideAnimationFsm context) {
            // Every event ends in Default unless a concrete state overrides it.
            Default(context);
        }

        protected void hide(NavigationBarShowHideAnimationFsm context) {
            Default(context);
        }

        protected void hideWithoutAnimation(NavigationBarShowHideAnimationFsm context) {
            Default(context);
        }

        protected void notifyAnimationComplete(NavigationBarShowHideAnimationFsm context) {
            Default(context);
        }

        protected void show(NavigationBarShowHideAnimationFsm context) {
            Default(context);
        }

        protected void showWithoutAnimation(NavigationBarShowHideAnimationFsm context) {
            Default(context);
        }

        /**
         * Reached only by states that do not override Default. Reports the current state and the
         * pending event name.
         */
        protected void Default(NavigationBarShowHideAnimationFsm context) {
            // getTransition returns the name that the public event method stored before
            // dispatching.
            throw (
                new statemap.TransitionUndefinedException(
                    "State: " +
                    context.getState().getName() +
                    ", Transition: " +
                    context.getTransition()));
        }
    }
}
