/*
 * Each event method hands off to the current state object. That object runs the owner's actions
 * between the old state's Exit and the target state's Entry. The owner supplies every side effect
 * through CameraAutoFocusAction; the machine keeps only the current state and the pending
 * transition name. Because each transition sets its next state in a finally block, an owner action
 * that throws still leaves the machine in the target state, and the exception reaches the event's
 * caller.
 */
package com.dorritor.global.modules.barcode.scan.fsm;

import statemap.FSMContext;
import statemap.State;

/**
 * Repeats the camera auto-focus while the preview runs: IDLE -start-> WAITING (timer armed)
 * -startAutoFocus-> FOCUSING -autofocusFinished-> WAITING; stop returns to IDLE from either.
 * Events a state does not take (a late timer or focus callback after stop) are ignored. Each
 * event method records its name in _transition, then clears it.
 */
public class CameraAutoFocusFsm extends FSMContext {

    /**
     * transient: the owner is left out of any serialization of the machine and has to be supplied
     * again with setOwner.
     */
    private transient CameraAutoFocusAction _owner;

    public CameraAutoFocusFsm(CameraAutoFocusAction owner) {
        // Starts in IDLE without running its Entry. Call enterStartState before the first event.
        super(CameraAutoFocusStateMap.IDLE);

        _owner = owner;
    }

    /**
     * Starts in initState, also without running its Entry.
     */
    public CameraAutoFocusFsm(CameraAutoFocusAction owner, CameraAutoFocusActionState initState) {
        super(initState);
        _owner = owner;
    }

    public void enterStartState() {
        // Every Entry here is the base no-op, so this call has no effect on the owner.
        getState().Entry(this);
        return;
    }

    public void autofocusFinished() {
        // If the state's handler throws, _transition keeps this name, because the reset below is
        // skipped.
        _transition = "autofocusFinished";
        getState().autofocusFinished(this);
        _transition = "";
        return;
    }

    public void start() {
        _transition = "start";
        getState().start(this);
        _transition = "";
        return;
    }

    public void startAutoFocus() {
        _transition = "startAutoFocus";
        // Fired by the owner's timer armed in onStartAutoFocusTimer; in IDLE or FOCUSING it is
        // ignored.
        getState().startAutoFocus(this);
        _transition = "";
        return;
    }

    public void stop() {
        _transition = "stop";
        // In IDLE this falls to the no-op Default, so a repeated stop does nothing.
        getState().stop(this);
        _transition = "";
        return;
    }

    public CameraAutoFocusActionState getState() throws statemap.StateUndefinedException {
        // _state is null only while a transition's actions run. An event fired from inside an
        // action throws here.
        if (_state == null) throw (new statemap.StateUndefinedException());
        // The cast holds because only CameraAutoFocusActionState objects are ever set as the
        // state.
        return ((CameraAutoFocusActionState)_state);
    }

    protected CameraAutoFocusAction getOwner() {
        return (_owner);
    }

    public void setOwner(CameraAutoFocusAction owner) {
        // A null owner is refused here, though the constructors do not check theirs.
        if (owner == null) throw (new NullPointerException("null owner"));
        else _owner = owner;
    }

    /**
     * One shared instance per state, with ids 0 to 2. Default (-1) is the fallback and is never a
     * current state.
     */
    abstract static class CameraAutoFocusStateMap {
        public static final CameraAutoFocusStateMap_IDLE IDLE = new CameraAutoFocusStateMap_IDLE("CameraAutoFocusStateMap.IDLE", 0);

        public static final CameraAutoFocusStateMap_WAITING WAITING = new CameraAutoFocusStateMap_WAITING("CameraAutoFocusStateMap.WAITING", 1);

        public static final CameraAutoFocusStateMap_FOCUSING FOCUSING = new CameraAutoFocusStateMap_FOCUSING("CameraAutoFocusStateMap.FOCUSING", 2);

        private static final CameraAutoFocusStateMap_Default Default = new CameraAutoFocusStateMap_Default("CameraAutoFocusStateMap.Default", -1);
    }

    /**
     * Base of every concrete state. Its Default is a no-op, so an event a state does not handle is
     * ignored.
     */
    protected static class CameraAutoFocusStateMap_Default extends CameraAutoFocusActionState {
        protected CameraAutoFocusStateMap_Default(String name, int id) {
            super(name, id);
        }

        /**
         * Empty body: the state stays as it was, and the event method then resets _transition.
         */
        protected void Default(CameraAutoFocusFsm context) {
        }
    }

    private final static class CameraAutoFocusStateMap_IDLE extends CameraAutoFocusStateMap_Default {
        private CameraAutoFocusStateMap_IDLE(String name, int id) {
            super(name, id);
        }

        protected void start(CameraAutoFocusFsm context) {
            final CameraAutoFocusAction ctxt = context.getOwner();
            // Exit runs while the old state is still current; clearState then leaves no state
            // until the finally block sets WAITING.
            context.getState().Exit(context);
            context.clearState();
            try {
                // Pairs with setStopped(true) in both stop handlers, so the owner's flag tracks
                // whether the machine has left IDLE.
                ctxt.setStopped(false);
                ctxt.onStartAutoFocusTimer();
            } finally {
                // In finally, so even if an owner action throws, the machine ends in WAITING and
                // the exception propagates.
                context.setState(CameraAutoFocusStateMap.WAITING);
                context.getState().Entry(context);
            }
        }
    }

    private final static class CameraAutoFocusStateMap_WAITING extends CameraAutoFocusStateMap_Default {
        private CameraAutoFocusStateMap_WAITING(String name, int id) {
            super(name, id);
        }

        /**
         * Without a surface the camera is not asked to focus; the timer is armed again instead
         * (internal transition).
         */
        protected void startAutoFocus(CameraAutoFocusFsm context) {
            final CameraAutoFocusAction ctxt = context.getOwner();
            if (ctxt.isSurfaceCreated()) {
                context.getState().Exit(context);
                context.clearState();
                try {
                    ctxt.onStartAutoFocus();
                } finally {
                    context.setState(CameraAutoFocusStateMap.FOCUSING);
                    context.getState().Entry(context);
                }
            } else {
                // An internal transition: no Exit or Entry runs, and the saved state is restored
                // in finally.
                CameraAutoFocusActionState endState = context.getState();
                context.clearState();
                try {
                    // Trace: a tick with no surface arms the timer again and stays WAITING; the
                    // next tick with a surface calls onStartAutoFocus and moves to FOCUSING.
                    ctxt.onStartAutoFocusTimer();
                } finally {
                    context.setState(endState);
                }
            }
        }

        protected void stop(CameraAutoFocusFsm context) {
            final CameraAutoFocusAction ctxt = context.getOwner();
            context.getState().Exit(context);
            context.clearState();
            try {
                // A tick that still arrives after this finds IDLE and is ignored.
                ctxt.onStopAutoFocusTimer();
                ctxt.setStopped(true);
            } finally {
                context.setState(CameraAutoFocusStateMap.IDLE);
                context.getState().Entry(context);
            }
        }
    }

    private final static class CameraAutoFocusStateMap_FOCUSING extends CameraAutoFocusStateMap_Default {
        private CameraAutoFocusStateMap_FOCUSING(String name, int id) {
            super(name, id);
        }

        /**
         * A finished focus, successful or not, arms the timer for the next one.
         */
        protected void autofocusFinished(CameraAutoFocusFsm context) {
            final CameraAutoFocusAction ctxt = context.getOwner();
            context.getState().Exit(context);
            context.clearState();
            try {
                // Only the timer is armed here; the next focus request waits for startAutoFocus
                // from that timer.
                ctxt.onStartAutoFocusTimer();
            } finally {
                context.setState(CameraAutoFocusStateMap.WAITING);
                context.getState().Entry(context);
            }
        }

        protected void stop(CameraAutoFocusFsm context) {
            final CameraAutoFocusAction ctxt = context.getOwner();
            context.getState().Exit(context);
            context.clearState();
            try {
                // From FOCUSING the focus request is cancelled instead of the timer, because the
                // machine arms no timer while in this state.
                ctxt.onStopAutoFocus();
                ctxt.setStopped(true);
            } finally {
                context.setState(CameraAutoFocusStateMap.IDLE);
                context.getState().Entry(context);
            }
        }
    }

    /**
     * Entry and Exit default to no-ops. Every event defaults to Default.
     */
    public static abstract class CameraAutoFocusActionState extends State {
        protected CameraAutoFocusActionState(String name, int id) {
            super(name, id);
        }

        protected void Entry(CameraAutoFocusFsm context) {
            return;
        }

        protected void Exit(CameraAutoFocusFsm context) {
            return;
        }

        protected void autofocusFinished(CameraAutoFocusFsm context) {
            Default(context);
        }

        protected void start(CameraAutoFocusFsm context) {
            Default(context);
        }

        protected void startAutoFocus(CameraAutoFocusFsm context) {
            Default(context);
        }

        protected void stop(CameraAutoFocusFsm context) {
            Default(context);
        }

        /**
         * Reached only by states that do not override Default. Reports the current state and the
         * pending event name.
         */
        protected void Default(CameraAutoFocusFsm context) {
            // No state in this machine reaches this, since all of them extend
            // CameraAutoFocusStateMap_Default.
            throw (
                new statemap.TransitionUndefinedException(
                    "State: " +
                    context.getState().getName() +
                    ", Transition: " +
                    context.getTransition()));
        }
    }
}
