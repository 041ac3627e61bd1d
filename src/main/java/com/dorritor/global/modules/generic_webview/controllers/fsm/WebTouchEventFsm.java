/*
 * A statemap-library state machine that decides which scroll events reach a WebTouchEventAction
 * owner. Each public event method names the transition and hands it to the current state object. A
 * transition runs Exit of the old state, switches state, then runs Entry of the new one. An
 * internal transition instead calls the owner with the state cleared and restores the state
 * afterwards. Trace: touchDown, scrollDown (owner told), notifyNavigationBarMoving, scrollUp
 * (dropped), touchUp (ignored), touchDown (forwarding again).
 */
package com.dorritor.global.modules.generic_webview.controllers.fsm;

import statemap.FSMContext;
import statemap.State;

/**
 * Filters the web view's scroll events by touch gesture. IDLE -touchDown-> TOUCHING, which
 * forwards scrollDown/scrollUp to the owner; touchUp or touchCancel go back to IDLE. Once the
 * navigation bar moves (notifyNavigationBarMoving), IGNORING drops the scrolls until the next
 * touchDown, so one gesture moves the bar at most once. Events a state does not list are ignored.
 * Each event method records its name in _transition, then clears it.
 */
public class WebTouchEventFsm extends FSMContext {

    /**
     * Being transient, it is not serialized, so after deserialization it is null until setOwner is
     * called.
     */
    private transient WebTouchEventAction _owner;

    public WebTouchEventFsm(WebTouchEventAction owner) {
        // Starts in IDLE, whose Entry does nothing.
        super(WebTouchEventStateMap.IDLE);

        _owner = owner;
    }

    /**
     * Lets a caller start in any state, such as IGNORING. Unlike setOwner, it does not check the
     * owner for null.
     */
    public WebTouchEventFsm(WebTouchEventAction owner, WebTouchEventActionState initState) {
        super(initState);
        _owner = owner;
    }

    /**
     * Runs Entry of the current state. Call it once after construction, before the first event.
     */
    public void enterStartState() {
        // Entry is a no-op in every state here, so with these states the call has no visible
        // effect.
        getState().Entry(this);
        return;
    }

    public void notifyNavigationBarMoving() {
        // _transition lets Default name the event in its exception message. It is reset to empty
        // after the state returns, but not when the handler throws.
        _transition = "notifyNavigationBarMoving";
        getState().notifyNavigationBarMoving(this);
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

    public void touchCancel() {
        _transition = "touchCancel";
        getState().touchCancel(this);
        _transition = "";
        return;
    }

    public void touchDown() {
        _transition = "touchDown";
        getState().touchDown(this);
        _transition = "";
        return;
    }

    public void touchUp() {
        _transition = "touchUp";
        getState().touchUp(this);
        _transition = "";
        return;
    }

    public WebTouchEventActionState getState() throws statemap.StateUndefinedException {
        // During an internal transition's owner callback the state is cleared, so an event fired
        // from inside onScrollDown or onScrollUp reaches this check and throws.
        if (_state == null) throw (new statemap.StateUndefinedException());
        return ((WebTouchEventActionState)_state);
    }

    protected WebTouchEventAction getOwner() {
        return (_owner);
    }

    public void setOwner(WebTouchEventAction owner) {
        // Rejects null, so an owner set through this method is never null.
        if (owner == null) throw (new NullPointerException("null owner"));
        else _owner = owner;
    }

    /**
     * One shared instance per state, with ids 0 to 2. Default (-1) is the fallback and is never a
     * current state.
     */
    abstract static class WebTouchEventStateMap {
        /**
         * These state objects hold no per-machine data; every WebTouchEventFsm shares them, and
         * the context alone records which one is current.
         */
        public static final WebTouchEventStateMap_IDLE IDLE = new WebTouchEventStateMap_IDLE("WebTouchEventStateMap.IDLE", 0);

        public static final WebTouchEventStateMap_TOUCHING TOUCHING = new WebTouchEventStateMap_TOUCHING("WebTouchEventStateMap.TOUCHING", 1);

        public static final WebTouchEventStateMap_IGNORING IGNORING = new WebTouchEventStateMap_IGNORING("WebTouchEventStateMap.IGNORING", 2);

        private static final WebTouchEventStateMap_Default Default = new WebTouchEventStateMap_Default("WebTouchEventStateMap.Default", -1);
    }

    /**
     * Base of every concrete state. Its Default is a no-op, so an event a state does not handle is
     * ignored: the controller fires every event in every state.
     */
    protected static class WebTouchEventStateMap_Default extends WebTouchEventActionState {
        protected WebTouchEventStateMap_Default(String name, int id) {
            super(name, id);
        }

        /**
         * From any state, the bar starting to move ends the forwarding of the current gesture.
         */
        protected void notifyNavigationBarMoving(WebTouchEventFsm context) {
            // Applies in IDLE and TOUCHING alike. IGNORING overrides it so that it stays put
            // without running Exit and Entry again.
            context.getState().Exit(context);
            context.setState(WebTouchEventStateMap.IGNORING);
            context.getState().Entry(context);
        }

        /**
         * Overrides the throwing Default of WebTouchEventActionState. So scrollDown in IDLE, or
         * touchUp and touchCancel in IGNORING, are silently dropped.
         */
        protected void Default(WebTouchEventFsm context) {
        }
    }

    /**
     * No finger on the page: scrolls come from a fling or the page itself and are ignored.
     */
    private final static class WebTouchEventStateMap_IDLE extends WebTouchEventStateMap_Default {
        private WebTouchEventStateMap_IDLE(String name, int id) {
            super(name, id);
        }

        /**
         * Only touchDown leaves IDLE; a touchUp or touchCancel with no touchDown before it is
         * dropped.
         */
        protected void touchDown(WebTouchEventFsm context) {
            context.getState().Exit(context);
            context.setState(WebTouchEventStateMap.TOUCHING);
            context.getState().Entry(context);
        }
    }

    private final static class WebTouchEventStateMap_TOUCHING extends WebTouchEventStateMap_Default {
        private WebTouchEventStateMap_TOUCHING(String name, int id) {
            super(name, id);
        }

        /**
         * Internal transition: the state stays TOUCHING.
         */
        protected void scrollDown(WebTouchEventFsm context) {
            // The end state is saved before clearState so that finally can put TOUCHING back even
            // if onScrollDown throws. Exit and Entry are not run.
            final WebTouchEventAction ctxt = context.getOwner();
            WebTouchEventActionState endState = context.getState();
            context.clearState();
            try {
                ctxt.onScrollDown();
            } finally {
                context.setState(endState);
            }
        }

        /**
         * Same pattern as scrollDown, calling onScrollUp.
         */
        protected void scrollUp(WebTouchEventFsm context) {
            final WebTouchEventAction ctxt = context.getOwner();
            WebTouchEventActionState endState = context.getState();
            context.clearState();
            try {
                ctxt.onScrollUp();
            } finally {
                context.setState(endState);
            }
        }

        protected void touchUp(WebTouchEventFsm context) {
            context.getState().Exit(context);
            // Lifting the finger ends forwarding, so scrolls that continue after touchUp arrive in
            // IDLE and are dropped.
            context.setState(WebTouchEventStateMap.IDLE);
            context.getState().Entry(context);
        }

        protected void touchCancel(WebTouchEventFsm context) {
            context.getState().Exit(context);
            // A cancelled gesture ends the same way as touchUp.
            context.setState(WebTouchEventStateMap.IDLE);
            context.getState().Entry(context);
        }
    }

    /**
     * The bar moved during this gesture: scrolls are ignored until a new gesture starts.
     */
    private final static class WebTouchEventStateMap_IGNORING extends WebTouchEventStateMap_Default {
        private WebTouchEventStateMap_IGNORING(String name, int id) {
            super(name, id);
        }

        /**
         * A new finger on the page resumes forwarding, whether or not a touchUp came after the bar
         * moved.
         */
        protected void touchDown(WebTouchEventFsm context) {
            context.getState().Exit(context);
            context.setState(WebTouchEventStateMap.TOUCHING);
            context.getState().Entry(context);
        }

        /**
         * Internal transition: a further move notice keeps ignoring.
         */
        protected void notifyNavigationBarMoving(WebTouchEventFsm context) {
            // Do nothing
        }
    }

    /**
     * Entry and Exit default to no-ops. Every event defaults to Default.
     */
    public static abstract class WebTouchEventActionState extends State {
        protected WebTouchEventActionState(String name, int id) {
            super(name, id);
        }

        protected void Entry(WebTouchEventFsm context) {
            return;
        }

        protected void Exit(WebTouchEventFsm context) {
            return;
        }

        protected void notifyNavigationBarMoving(WebTouchEventFsm context) {
            Default(context);
        }

        protected void scrollDown(WebTouchEventFsm context) {
            Default(context);
        }

        protected void scrollUp(WebTouchEventFsm context) {
            Default(context);
        }

        protected void touchCancel(WebTouchEventFsm context) {
            Default(context);
        }

        protected void touchDown(WebTouchEventFsm context) {
            Default(context);
        }

        protected void touchUp(WebTouchEventFsm context) {
            Default(context);
        }

        /**
         * Reached only by states that do not override Default. Reports the current state and the
         * pending event name.
         */
        protected void Default(WebTouchEventFsm context) {
            // No state in this machine reaches this, since each inherits the no-op Default. The
            // message would read, for example, "State: WebTouchEventStateMap.IDLE, Transition:
            // touchUp".
            throw (
                new statemap.TransitionUndefinedException(
                    "State: " +
                    context.getState().getName() +
                    ", Transition: " +
                    context.getTransition()));
        }
    }
}
