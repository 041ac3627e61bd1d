/*
 * Turns the camera screen's events into calls on an ARCameraDialogAction owner, so that one run
 * opens the popup at most once. The context holds the current state, the owner and the pending
 * event name. Each public event method forwards to the current state object, which runs Exit, may
 * call an owner action, switches state and then runs Entry of the new state. Callers construct the
 * machine, call enterStartState, fire start and then one params-check event, then arrivals or a
 * timeout, and finally dismiss before the next run.
 */
package com.dorritor.global.fsm.gen;

import com.dorritor.global.fsm.ARCameraDialogAction;

import statemap.FSMContext;
import statemap.State;

/**
 * Drives the AR popup. IDLE -start-> CHECK; the parameter check leads to WAIT_BOTH (product info
 * and thumbnail) or WAIT_IMAGE (thumbnail only), both with the timer set; each arrival narrows the
 * wait, and the last one or the timeout leads to SHOWN, whose Entry clears the timer and shows the
 * popup; dismiss returns to IDLE. Events a state does not list are ignored. Each event method
 * records its name in _transition, then clears it.
 */
public class ARCameraDialogFsm extends FSMContext {

    /**
     * Receives setTimer, clearTimer and showPopup. Being transient, it is left out of any Java
     * serialization of the context, so a restored context needs setOwner before its first action.
     */
    private transient ARCameraDialogAction _owner;

    /**
     * The owner is stored unchecked, so a null owner only fails when the first action runs.
     */
    public ARCameraDialogFsm(ARCameraDialogAction owner) {
        // Starts in IDLE without running its Entry. Call enterStartState once.
        super(ARCameraDialogStateMap.IDLE);

        _owner = owner;
    }

    /**
     * No Entry and no owner action runs here, so starting in a waiting state does not set the
     * timer, and starting in SHOWN shows nothing until enterStartState.
     */
    public ARCameraDialogFsm(ARCameraDialogAction owner, ARCameraDialogActionState initState) {
        super(initState);
        _owner = owner;
    }

    /**
     * Runs Entry of the current state. Call it once after construction, before the first event.
     */
    public void enterStartState() {
        // Only SHOWN has a non-empty Entry, so this call acts only when the machine starts in
        // SHOWN, where it clears the timer and opens the popup.
        getState().Entry(this);
        return;
    }

    public void dismiss() {
        // Set before dispatch so that the throwing Default can name the event, and reset
        // afterwards; every event method below follows this set, dispatch, clear pattern.
        _transition = "dismiss";
        getState().dismiss(this);
        _transition = "";
        return;
    }

    public void failParamsCheck() {
        _transition = "failParamsCheck";
        getState().failParamsCheck(this);
        _transition = "";
        return;
    }

    public void passParamsCheck() {
        _transition = "passParamsCheck";
        getState().passParamsCheck(this);
        _transition = "";
        return;
    }

    /**
     * The flags say which result this arrival carries. Only the three waiting states read them;
     * every other state ignores the call.
     */
    public void receiveApi(boolean image, boolean itemInfo) {
        _transition = "receiveApi";
        getState().receiveApi(this, image, itemInfo);
        _transition = "";
        return;
    }

    /**
     * No state gives this event a transition, so it never moves the machine; arrivals change state
     * only through receiveApi.
     */
    public void receiveImage() {
        _transition = "receiveImage";
        getState().receiveImage(this);
        _transition = "";
        return;
    }

    public void receiveItemInfo() {
        _transition = "receiveItemInfo";
        getState().receiveItemInfo(this);
        _transition = "";
        return;
    }

    /**
     * Moves IDLE to CHECK and restarts a waiting state, clearing its timer. CHECK and SHOWN ignore
     * it, so while the popup is shown a dismiss must come first.
     */
    public void start() {
        _transition = "start";
        getState().start(this);
        _transition = "";
        return;
    }

    /**
     * Shows the popup only from a waiting state; a late timeout in IDLE, CHECK or SHOWN is
     * ignored.
     */
    public void timeout() {
        _transition = "timeout";
        getState().timeout(this);
        _transition = "";
        return;
    }

    public ARCameraDialogActionState getState() throws statemap.StateUndefinedException {
        // _state is null only while a transition action runs. An event fired from inside an
        // action throws here.
        if (_state == null) throw (new statemap.StateUndefinedException());
        return ((ARCameraDialogActionState)_state);
    }

    protected ARCameraDialogAction getOwner() {
        return (_owner);
    }

    public void setOwner(ARCameraDialogAction owner) {
        if (owner == null) throw (new NullPointerException("null owner"));
        else _owner = owner;
    }

    /**
     * One shared instance per state, with ids 0 to 5. Default (-1) is the fallback and is never a
     * current state.
     */
    abstract static class ARCameraDialogStateMap {
        /**
         * The states keep no fields, so these singletons can be shared by every ARCameraDialogFsm;
         * per-run data lives only in the context and its owner.
         */
        public static final ARCameraDialogStateMap_IDLE IDLE = new ARCameraDialogStateMap_IDLE("ARCameraDialogStateMap.IDLE", 0);

        public static final ARCameraDialogStateMap_CHECK CHECK = new ARCameraDialogStateMap_CHECK("ARCameraDialogStateMap.CHECK", 1);

        public static final ARCameraDialogStateMap_WAIT_BOTH WAIT_BOTH = new ARCameraDialogStateMap_WAIT_BOTH("ARCameraDialogStateMap.WAIT_BOTH", 2);

        public static final ARCameraDialogStateMap_WAIT_ITEM WAIT_ITEM = new ARCameraDialogStateMap_WAIT_ITEM("ARCameraDialogStateMap.WAIT_ITEM", 3);

        public static final ARCameraDialogStateMap_WAIT_IMAGE WAIT_IMAGE = new ARCameraDialogStateMap_WAIT_IMAGE("ARCameraDialogStateMap.WAIT_IMAGE", 4);

        public static final ARCameraDialogStateMap_SHOWN SHOWN = new ARCameraDialogStateMap_SHOWN("ARCameraDialogStateMap.SHOWN", 5);

        private static final ARCameraDialogStateMap_Default Default = new ARCameraDialogStateMap_Default("ARCameraDialogStateMap.Default", -1);
    }

    /**
     * Base of every concrete state. Its Default is a no-op, so an event a state does not list
     * (a late image or item info, a repeated start, a stray timeout) is ignored instead of
     * reaching the throwing Default in ARCameraDialogActionState.
     */
    protected static class ARCameraDialogStateMap_Default extends ARCameraDialogActionState {
        protected ARCameraDialogStateMap_Default(String name, int id) {
            super(name, id);
        }

        /**
         * receiveImage and receiveItemInfo only announce an arrival; receiveApi carries the
         * transition.
         */
        protected void receiveImage(ARCameraDialogFsm context) {
        }

        protected void receiveItemInfo(ARCameraDialogFsm context) {
        }

        protected void Default(ARCameraDialogFsm context) {
        }
    }

    /**
     * Base of the three waiting states: the timeout shows the popup with what has arrived, and a
     * new start (another marker, or the fragment resuming) drops the wait and checks again.
     */
    protected static class ARCameraDialogStateMap_WAITING extends ARCameraDialogStateMap_Default {
        protected ARCameraDialogStateMap_WAITING(String name, int id) {
            super(name, id);
        }

        /**
         * Exit runs, then the state is cleared, so an event fired from inside clearTimer throws.
         * The finally lands in CHECK even if clearTimer throws, and the exception still
         * propagates. The caller must then fire a params-check event, which sets a fresh timer.
         */
        protected void start(ARCameraDialogFsm context) {
            final ARCameraDialogAction ctxt = context.getOwner();

            (context.getState()).Exit(context);
            context.clearState();
            try {
                ctxt.clearTimer();
            } finally {
                context.setState(ARCameraDialogStateMap.CHECK);
                (context.getState()).Entry(context);
            }
        }

        /**
         * No clearTimer here, because SHOWN's Entry does it and so covers both this path and the
         * receiveApi path.
         */
        protected void timeout(ARCameraDialogFsm context) {
            (context.getState()).Exit(context);
            context.setState(ARCameraDialogStateMap.SHOWN);
            (context.getState()).Entry(context);
        }
    }

    private final static class ARCameraDialogStateMap_IDLE extends ARCameraDialogStateMap_Default {
        private ARCameraDialogStateMap_IDLE(String name, int id) {
            super(name, id);
        }

        /**
         * IDLE has no timer running, so unlike the waiting states this transition needs no
         * clearTimer.
         */
        protected void start(ARCameraDialogFsm context) {
            (context.getState()).Exit(context);
            context.setState(ARCameraDialogStateMap.CHECK);
            (context.getState()).Entry(context);
        }
    }

    private final static class ARCameraDialogStateMap_CHECK extends ARCameraDialogStateMap_Default {
        private ARCameraDialogStateMap_CHECK(String name, int id) {
            super(name, id);
        }

        /**
         * Pub code and color code present: wait for the product info and the thumbnail.
         */
        protected void passParamsCheck(ARCameraDialogFsm context) {
            final ARCameraDialogAction ctxt = context.getOwner();

            (context.getState()).Exit(context);
            // Same order as in the waiting start: setTimer runs with no current state, and the
            // finally enters WAIT_BOTH even if setTimer throws.
            context.clearState();
            try {
                ctxt.setTimer();
            } finally {
                context.setState(ARCameraDialogStateMap.WAIT_BOTH);
                (context.getState()).Entry(context);
            }
        }

        /**
         * No product to ask for: wait for the thumbnail only.
         */
        protected void failParamsCheck(ARCameraDialogFsm context) {
            final ARCameraDialogAction ctxt = context.getOwner();

            (context.getState()).Exit(context);
            // As in passParamsCheck, but the run lands in WAIT_IMAGE, so the product info is never
            // awaited.
            context.clearState();
            try {
                ctxt.setTimer();
            } finally {
                context.setState(ARCameraDialogStateMap.WAIT_IMAGE);
                (context.getState()).Entry(context);
            }
        }
    }

    private final static class ARCameraDialogStateMap_WAIT_BOTH extends ARCameraDialogStateMap_WAITING {
        private ARCameraDialogStateMap_WAIT_BOTH(String name, int id) {
            super(name, id);
        }

        protected void receiveApi(ARCameraDialogFsm context, boolean image, boolean itemInfo) {
            // A thumbnail arrival leaves only the product info outstanding, which is WAIT_ITEM.
            // Otherwise a product info arrival leaves only the thumbnail, which is WAIT_IMAGE.
            if (image == true) {
                (context.getState()).Exit(context);
                context.setState(ARCameraDialogStateMap.WAIT_ITEM);
                (context.getState()).Entry(context);
            } else if (itemInfo == true) {
                (context.getState()).Exit(context);
                context.setState(ARCameraDialogStateMap.WAIT_IMAGE);
                (context.getState()).Entry(context);
            } else {
                // With neither flag set, the base handler calls the empty Default, so the machine
                // stays in WAIT_BOTH with its timer running.
                super.receiveApi(context, image, itemInfo);
            }
        }
    }

    private final static class ARCameraDialogStateMap_WAIT_ITEM extends ARCameraDialogStateMap_WAITING {
        private ARCameraDialogStateMap_WAIT_ITEM(String name, int id) {
            super(name, id);
        }

        protected void receiveApi(ARCameraDialogFsm context, boolean image, boolean itemInfo) {
            // Only product info ends this wait. receiveApi(true, false) is ignored, and the timer
            // keeps running.
            if (itemInfo == true) {
                (context.getState()).Exit(context);
                context.setState(ARCameraDialogStateMap.SHOWN);
                (context.getState()).Entry(context);
            } else {
                super.receiveApi(context, image, itemInfo);
            }
        }
    }

    private final static class ARCameraDialogStateMap_WAIT_IMAGE extends ARCameraDialogStateMap_WAITING {
        private ARCameraDialogStateMap_WAIT_IMAGE(String name, int id) {
            super(name, id);
        }

        protected void receiveApi(ARCameraDialogFsm context, boolean image, boolean itemInfo) {
            // Only the thumbnail ends this wait. receiveApi(false, true) is ignored.
            if (image == true) {
                (context.getState()).Exit(context);
                context.setState(ARCameraDialogStateMap.SHOWN);
                (context.getState()).Entry(context);
            } else {
                super.receiveApi(context, image, itemInfo);
            }
        }
    }

    private final static class ARCameraDialogStateMap_SHOWN extends ARCameraDialogStateMap_Default {
        private ARCameraDialogStateMap_SHOWN(String name, int id) {
            super(name, id);
        }

        /**
         * Entry runs after the state is already SHOWN. clearTimer comes first so that a
         * still-pending timer cannot fire timeout during or after showPopup.
         */
        protected void Entry(ARCameraDialogFsm context) {
            final ARCameraDialogAction ctxt = context.getOwner();
            ctxt.clearTimer();
            ctxt.showPopup();
        }

        /**
         * IDLE's Entry is a no-op, so the owner gets no call here, and the next start begins a
         * fresh run.
         */
        protected void dismiss(ARCameraDialogFsm context) {
            (context.getState()).Exit(context);
            context.setState(ARCameraDialogStateMap.IDLE);
            (context.getState()).Entry(context);
        }
    }

    /**
     * Entry and Exit default to no-ops. Every event defaults to Default.
     */
    public static abstract class ARCameraDialogActionState extends State {
        protected ARCameraDialogActionState(String name, int id) {
            super(name, id);
        }

        protected void Entry(ARCameraDialogFsm context) {
            return;
        }

        protected void Exit(ARCameraDialogFsm context) {
            return;
        }

        protected void dismiss(ARCameraDialogFsm context) {
            Default(context);
        }

        protected void failParamsCheck(ARCameraDialogFsm context) {
            Default(context);
        }

        protected void passParamsCheck(ARCameraDialogFsm context) {
            Default(context);
        }

        protected void receiveApi(ARCameraDialogFsm context, boolean image, boolean itemInfo) {
            Default(context);
        }

        protected void receiveImage(ARCameraDialogFsm context) {
            Default(context);
        }

        protected void receiveItemInfo(ARCameraDialogFsm context) {
            Default(context);
        }

        protected void start(ARCameraDialogFsm context) {
            Default(context);
        }

        protected void timeout(ARCameraDialogFsm context) {
            Default(context);
        }

        /**
         * Reached only by states that do not override Default. Reports the current state and the
         * pending event name.
         */
        protected void Default(ARCameraDialogFsm context) {
            // When no state is set, context.getState() throws StateUndefinedException before this
            // message is built, so that exception reaches the caller instead.
            throw (
                new statemap.TransitionUndefinedException(
                    "State: " +
                    context.getState().getName() +
                    ", Transition: " +
                    context.getTransition()));
        }
    }
}
