/*
 * Each public event hands off to the current state object. Its handler makes the owner's
 * CameraAction calls and then sets the next state in a finally block, so the machine reaches its
 * target state even when an owner call throws. Guards are asked at event time: ready and start
 * both need isResumed and isSurfaceCreated to be true before entering PREVIEWING. The owner holds
 * the camera; the machine keeps only the current state and the pending transition name.
 */
package com.dorritor.global.modules.barcode.scan.fsm;

import statemap.FSMContext;
import statemap.State;

/**
 * Drives the barcode camera: DESTROYED -create-> CREATING -ready-> PREVIEWING (resumed with a
 * surface) or STOPPED; start/stop move between STOPPED and PREVIEWING, destroy returns to
 * DESTROYED. Events a state does not take are ignored, except ready outside CREATING, which
 * reaches the owner's throwIllegalStateException. Each event method records its name in
 * _transition, then clears it.
 */
public class CameraFsm extends FSMContext {

    /**
     * transient: the owner is left out of any serialization of the machine and has to be supplied
     * again with setOwner.
     */
    private transient CameraAction _owner;

    public CameraFsm(CameraAction owner) {
        // Starts in DESTROYED without running its Entry. Call enterStartState before the first
        // event.
        super(CameraStateMap.DESTROYED);

        _owner = owner;
    }

    /**
     * Starts in initState, also without running its Entry.
     */
    public CameraFsm(CameraAction owner, CameraActionState initState) {
        super(initState);
        _owner = owner;
    }

    public void enterStartState() {
        // Every Entry here is the base no-op, so this call has no effect on the owner.
        getState().Entry(this);
        return;
    }

    public void create() {
        _transition = "create";
        // Only DESTROYED handles create; elsewhere it is ignored, so a second create while opening
        // does not open the camera twice.
        getState().create(this);
        _transition = "";
        return;
    }

    public void destroy() {
        _transition = "destroy";
        // CREATING, STOPPED and PREVIEWING each handle destroy and end in DESTROYED; in DESTROYED
        // it is ignored.
        getState().destroy(this);
        _transition = "";
        return;
    }

    public void ready() {
        _transition = "ready";
        // The owner fires this once the opening started by create completes.
        getState().ready(this);
        _transition = "";
        return;
    }

    public void start() {
        _transition = "start";
        // Ignored in DESTROYED, CREATING and PREVIEWING, so repeated starts from several lifecycle
        // points do no harm.
        getState().start(this);
        _transition = "";
        return;
    }

    public void stop() {
        _transition = "stop";
        // Only PREVIEWING handles stop; in every other state nothing happens.
        getState().stop(this);
        _transition = "";
        return;
    }

    public CameraActionState getState() throws statemap.StateUndefinedException {
        // _state is null only while a transition's actions run. An event fired from inside an
        // action throws here.
        if (_state == null) throw (new statemap.StateUndefinedException());
        return ((CameraActionState)_state);
    }

    protected CameraAction getOwner() {
        return (_owner);
    }

    public void setOwner(CameraAction owner) {
        // A null owner is refused here, though the constructors do not check theirs.
        if (owner == null) throw (new NullPointerException("null owner"));
        else _owner = owner;
    }

    /**
     * One shared instance per state, with ids 0 to 3. Default (-1) is the fallback and is never a
     * current state.
     */
    abstract static class CameraStateMap {
        public static final CameraStateMap_DESTROYED DESTROYED = new CameraStateMap_DESTROYED("CameraStateMap.DESTROYED", 0);

        public static final CameraStateMap_CREATING CREATING = new CameraStateMap_CREATING("CameraStateMap.CREATING", 1);

        public static final CameraStateMap_STOPPED STOPPED = new CameraStateMap_STOPPED("CameraStateMap.STOPPED", 2);

        public static final CameraStateMap_PREVIEWING PREVIEWING = new CameraStateMap_PREVIEWING("CameraStateMap.PREVIEWING", 3);

        private static final CameraStateMap_Default Default = new CameraStateMap_Default("CameraStateMap.Default", -1);
    }

    /**
     * Base of every concrete state. Its Default is a no-op, so an event a state does not handle is
     * ignored: start comes from onResume, surfaceCreated and alert dismissal, stop from onPause and
     * the preview callback, in any state.
     */
    protected static class CameraStateMap_Default extends CameraActionState {
        protected CameraStateMap_Default(String name, int id) {
            super(name, id);
        }

        /**
         * ready is expected only while CREATING. Internal transition: the state stays as it is.
         */
        protected void ready(CameraFsm context) {
            final CameraAction ctxt = context.getOwner();
            CameraActionState endState = context.getState();
            // The state is cleared only while the owner reports and is restored in finally, even
            // if throwIllegalStateException throws as its name says.
            context.clearState();
            try {
                ctxt.throwIllegalStateException();
            } finally {
                context.setState(endState);
            }
        }

        /**
         * Empty, overriding the throwing base Default; the only exception an unexpected event can
         * raise is whatever ready's owner call throws.
         */
        protected void Default(CameraFsm context) {
        }
    }

    private final static class CameraStateMap_DESTROYED extends CameraStateMap_Default {
        private CameraStateMap_DESTROYED(String name, int id) {
            super(name, id);
        }

        protected void create(CameraFsm context) {
            final CameraAction ctxt = context.getOwner();
            context.getState().Exit(context);
            context.clearState();
            try {
                // The owner only starts the opening. CREATING waits for ready, and a destroy
                // before then goes through cancelCreation instead of destroy.
                ctxt.create();
            } finally {
                context.setState(CameraStateMap.CREATING);
                context.getState().Entry(context);
            }
        }
    }

    private final static class CameraStateMap_CREATING extends CameraStateMap_Default {
        private CameraStateMap_CREATING(String name, int id) {
            super(name, id);
        }

        protected void destroy(CameraFsm context) {
            final CameraAction ctxt = context.getOwner();
            context.getState().Exit(context);
            context.clearState();
            try {
                // Cancels rather than releases, since the camera has not finished opening yet.
                ctxt.cancelCreation();
            } finally {
                context.setState(CameraStateMap.DESTROYED);
                context.getState().Entry(context);
            }
        }

        /**
         * The camera is open: the preview starts at once when the screen is resumed and has its
         * surface, else the machine waits in STOPPED for start.
         */
        protected void ready(CameraFsm context) {
            final CameraAction ctxt = context.getOwner();
            // Example: ready arrives while paused, so the machine goes to STOPPED; the later start
            // from onResume finds both guards true and starts the preview.
            if (ctxt.isResumed() && ctxt.isSurfaceCreated()) {
                context.getState().Exit(context);
                context.clearState();
                try {
                    ctxt.startPreview();
                } finally {
                    context.setState(CameraStateMap.PREVIEWING);
                    context.getState().Entry(context);
                }
            } else {
                // No owner action runs on this path, so the state is switched to STOPPED without
                // being cleared first.
                context.getState().Exit(context);
                context.setState(CameraStateMap.STOPPED);
                context.getState().Entry(context);
            }
        }
    }

    private final static class CameraStateMap_STOPPED extends CameraStateMap_Default {
        private CameraStateMap_STOPPED(String name, int id) {
            super(name, id);
        }

        protected void destroy(CameraFsm context) {
            final CameraAction ctxt = context.getOwner();
            context.getState().Exit(context);
            context.clearState();
            try {
                // No preview runs in STOPPED, so only destroy is called.
                ctxt.destroy();
            } finally {
                context.setState(CameraStateMap.DESTROYED);
                context.getState().Entry(context);
            }
        }

        /**
         * Without the resumed screen or its surface this falls to the no-op Default, and the
         * machine stays STOPPED.
         */
        protected void start(CameraFsm context) {
            final CameraAction ctxt = context.getOwner();
            if (ctxt.isResumed() && ctxt.isSurfaceCreated()) {
                context.getState().Exit(context);
                context.clearState();
                try {
                    ctxt.startPreview();
                } finally {
                    context.setState(CameraStateMap.PREVIEWING);
                    context.getState().Entry(context);
                }
            } else {
                // super.start reaches the empty Default of CameraStateMap_Default, not the
                // throwing one in CameraActionState.
                super.start(context);
            }
        }
    }

    private final static class CameraStateMap_PREVIEWING extends CameraStateMap_Default {
        private CameraStateMap_PREVIEWING(String name, int id) {
            super(name, id);
        }

        protected void destroy(CameraFsm context) {
            final CameraAction ctxt = context.getOwner();
            context.getState().Exit(context);
            context.clearState();
            try {
                // The preview is stopped before the camera is released, both inside one try.
                ctxt.stopPreview();
                ctxt.destroy();
            } finally {
                context.setState(CameraStateMap.DESTROYED);
                context.getState().Entry(context);
            }
        }

        protected void stop(CameraFsm context) {
            final CameraAction ctxt = context.getOwner();
            context.getState().Exit(context);
            context.clearState();
            try {
                // The camera stays open in STOPPED, so a later start resumes the preview without
                // another create and ready.
                ctxt.stopPreview();
            } finally {
                context.setState(CameraStateMap.STOPPED);
                context.getState().Entry(context);
            }
        }
    }

    /**
     * Entry and Exit default to no-ops. Every event defaults to Default.
     */
    public static abstract class CameraActionState extends State {
        protected CameraActionState(String name, int id) {
            super(name, id);
        }

        protected void Entry(CameraFsm context) {
            return;
        }

        protected void Exit(CameraFsm context) {
            return;
        }

        protected void create(CameraFsm context) {
            Default(context);
        }

        protected void destroy(CameraFsm context) {
            Default(context);
        }

        protected void ready(CameraFsm context) {
            Default(context);
        }

        protected void start(CameraFsm context) {
            Default(context);
        }

        protected void stop(CameraFsm context) {
            Default(context);
        }

        /**
         * Reached only by states that do not override Default. Reports the current state and the
         * pending event name.
         */
        protected void Default(CameraFsm context) {
            // No state in this machine reaches this, since all of them extend
            // CameraStateMap_Default.
            throw (
                new statemap.TransitionUndefinedException(
                    "State: " +
                    context.getState().getName() +
                    ", Transition: " +
                    context.getTransition()));
        }
    }
}
