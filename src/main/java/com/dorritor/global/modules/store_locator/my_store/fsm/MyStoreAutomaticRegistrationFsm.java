/*
 * Implements the automatic registration as a state-pattern machine on the statemap runtime. Each
 * public event method records its name in _transition and forwards the event to the current state
 * object, which asks the owner for facts and calls it for work. A transition runs Exit on the old
 * state, then setState, then Entry on the new one. Entry actions (timer, search, registration,
 * done flag) start work whose outcome the owner reports back as a further event. Actions between
 * states run with the state cleared and restore a state in finally.
 */
package com.dorritor.global.modules.store_locator.my_store.fsm;

import statemap.FSMContext;
import statemap.State;

/**
 * Automatic my-store registration. INITIALIZING waits for the end of the start-up sequence
 * (finishInitSequence, or finishInitSequenceAndRequireGps to ask for GPS use first). With a
 * location the stores are searched at once, else WAITING_LOCATION waits for receiveLocation or the
 * timer's timeout. A user who begins inserting the user info (insertUserInfo) while a location is
 * awaited is waited for in WAITING_USER_INFO until finishInsertUserInfo. SEARCHING registers the
 * stores found (REGISTERING) and COMPLETED shows the pop-up. Forbidding GPS use while asked or
 * while waiting for a location completes without registering. COMPLETED is kept in the settings:
 * on later starts INITIALIZING goes straight to it (once per installation).
 * Events a state does not define are ignored: locations and user info inserts arrive at any time.
 */
public class MyStoreAutomaticRegistrationFsm extends FSMContext {

    /**
     * Transient: if the machine is serialized, the owner is not, so setOwner must be called again
     * before any event.
     */
    private transient MyStoreAutomaticRegistrationAction _owner;

    public MyStoreAutomaticRegistrationFsm(MyStoreAutomaticRegistrationAction owner) {
        // Starts in INITIALIZING, whose Entry does nothing.
        super(MyStoreAutomaticRegistrationStateMap.INITIALIZING);

        _owner = owner;
    }

    /**
     * Starts in the given state without running its Entry; enterStartState does that.
     */
    public MyStoreAutomaticRegistrationFsm(MyStoreAutomaticRegistrationAction owner, MyStoreAutomaticRegistrationActionState initState) {
        super(initState);
        _owner = owner;
    }

    /**
     * Runs the starting state's Entry once; call it after construction and before the first event.
     * For INITIALIZING it does nothing, but a machine built in WAITING_LOCATION, for instance,
     * starts its timer here.
     */
    public void enterStartState() {
        getState().Entry(this);
        return;
    }

    public void arrowGpsUse() {
        // The name is kept only for the duration of the call and is used in the
        // TransitionUndefinedException message. An exception thrown by the state leaves the name
        // set.
        _transition = "arrowGpsUse";
        getState().arrowGpsUse(this);
        _transition = "";
        return;
    }

    public void finishInitSequence() {
        _transition = "finishInitSequence";
        getState().finishInitSequence(this);
        _transition = "";
        return;
    }

    public void finishInitSequenceAndRequireGps() {
        _transition = "finishInitSequenceAndRequireGps";
        getState().finishInitSequenceAndRequireGps(this);
        _transition = "";
        return;
    }

    public void finishInsertUserInfo() {
        _transition = "finishInsertUserInfo";
        getState().finishInsertUserInfo(this);
        _transition = "";
        return;
    }

    public void finishRegisterMyStores() {
        _transition = "finishRegisterMyStores";
        getState().finishRegisterMyStores(this);
        _transition = "";
        return;
    }

    public void finishSearch() {
        _transition = "finishSearch";
        getState().finishSearch(this);
        _transition = "";
        return;
    }

    public void forbidGpsUse() {
        _transition = "forbidGpsUse";
        getState().forbidGpsUse(this);
        _transition = "";
        return;
    }

    public void insertUserInfo() {
        _transition = "insertUserInfo";
        getState().insertUserInfo(this);
        _transition = "";
        return;
    }

    public void receiveLocation() {
        _transition = "receiveLocation";
        getState().receiveLocation(this);
        _transition = "";
        return;
    }

    public void timeout() {
        _transition = "timeout";
        getState().timeout(this);
        _transition = "";
        return;
    }

    /**
     * Throws while an action runs between clearState and setState. An event fired synchronously
     * from inside such an action therefore fails instead of acting on no state.
     */
    public MyStoreAutomaticRegistrationActionState getState() throws statemap.StateUndefinedException {
        if (_state == null) throw (new statemap.StateUndefinedException());
        return ((MyStoreAutomaticRegistrationActionState)_state);
    }

    protected MyStoreAutomaticRegistrationAction getOwner() {
        return (_owner);
    }

    /**
     * Rejects null, because every state method dereferences the owner.
     */
    public void setOwner(MyStoreAutomaticRegistrationAction owner) {
        if (owner == null) throw (new NullPointerException("null owner"));
        else _owner = owner;
    }

    /**
     * One shared instance per state. The states keep no per-machine data and reach only the
     * context passed to them, so these singletons serve every machine. Ids 0 to 6 follow
     * declaration order.
     */
    abstract static class MyStoreAutomaticRegistrationStateMap {
        public static final MyStoreAutomaticRegistrationStateMap_INITIALIZING INITIALIZING = new MyStoreAutomaticRegistrationStateMap_INITIALIZING("MyStoreAutomaticRegistrationStateMap.INITIALIZING", 0);

        public static final MyStoreAutomaticRegistrationStateMap_WAITING_GPS_PERMISSION WAITING_GPS_PERMISSION = new MyStoreAutomaticRegistrationStateMap_WAITING_GPS_PERMISSION("MyStoreAutomaticRegistrationStateMap.WAITING_GPS_PERMISSION", 1);

        public static final MyStoreAutomaticRegistrationStateMap_WAITING_USER_INFO WAITING_USER_INFO = new MyStoreAutomaticRegistrationStateMap_WAITING_USER_INFO("MyStoreAutomaticRegistrationStateMap.WAITING_USER_INFO", 2);

        public static final MyStoreAutomaticRegistrationStateMap_WAITING_LOCATION WAITING_LOCATION = new MyStoreAutomaticRegistrationStateMap_WAITING_LOCATION("MyStoreAutomaticRegistrationStateMap.WAITING_LOCATION", 3);

        public static final MyStoreAutomaticRegistrationStateMap_SEARCHING SEARCHING = new MyStoreAutomaticRegistrationStateMap_SEARCHING("MyStoreAutomaticRegistrationStateMap.SEARCHING", 4);

        public static final MyStoreAutomaticRegistrationStateMap_REGISTERING REGISTERING = new MyStoreAutomaticRegistrationStateMap_REGISTERING("MyStoreAutomaticRegistrationStateMap.REGISTERING", 5);

        public static final MyStoreAutomaticRegistrationStateMap_COMPLETED COMPLETED = new MyStoreAutomaticRegistrationStateMap_COMPLETED("MyStoreAutomaticRegistrationStateMap.COMPLETED", 6);

        /**
         * No transition targets it; id -1 sets it apart from the real states.
         */
        private static final MyStoreAutomaticRegistrationStateMap_Default Default = new MyStoreAutomaticRegistrationStateMap_Default("MyStoreAutomaticRegistrationStateMap.Default", -1);
    }

    /**
     * Base of every concrete state. Its Default is a no-op, so an undefined event is ignored.
     * A location fix is remembered in every state that does not override receiveLocation.
     */
    protected static class MyStoreAutomaticRegistrationStateMap_Default extends MyStoreAutomaticRegistrationActionState {
        protected MyStoreAutomaticRegistrationStateMap_Default(String name, int id) {
            super(name, id);
        }

        /**
         * An internal transition: the state stays the same, and neither Exit nor Entry runs.
         * Before init ends, and while waiting for GPS permission or user info, searching or
         * registering, a fix only sets the owner's flag, which later isLocationAvailable checks
         * read.
         */
        protected void receiveLocation(MyStoreAutomaticRegistrationFsm context) {
            final MyStoreAutomaticRegistrationAction ctxt = context.getOwner();
            MyStoreAutomaticRegistrationActionState endState = context.getState();
            // While the state is cleared, an event fired back from setLocationAvailable fails in
            // getState rather than running a nested transition. The finally block restores the
            // same state even if the owner throws.
            context.clearState();
            try {
                ctxt.setLocationAvailable(true);
            } finally {
                context.setState(endState);
            }
        }

        /**
         * Overrides the throwing Default of the base class. Every concrete state extends this
         * class, so an event it does not define, such as finishSearch in WAITING_LOCATION, is
         * dropped quietly.
         */
        protected void Default(MyStoreAutomaticRegistrationFsm context) {
        }
    }

    /**
     * Handles finishInitSequence, finishInitSequenceAndRequireGps and forbidGpsUse; a fix that
     * arrives here only sets the flag through the inherited receiveLocation.
     */
    private final static class MyStoreAutomaticRegistrationStateMap_INITIALIZING extends MyStoreAutomaticRegistrationStateMap_Default {
        private MyStoreAutomaticRegistrationStateMap_INITIALIZING(String name, int id) {
            super(name, id);
        }

        /**
         * Done on a former start: completes at once. With a location the stores are searched at
         * once; otherwise it waits for one.
         */
        protected void finishInitSequence(MyStoreAutomaticRegistrationFsm context) {
            final MyStoreAutomaticRegistrationAction ctxt = context.getOwner();
            // The done flag is checked first, so a completed installation never searches again,
            // even when a location is ready. Entering COMPLETED still calls
            // setAutoRegistrationDone once more.
            if (ctxt.isAutoRegistrationDone()) {
                context.getState().Exit(context);
                context.setState(MyStoreAutomaticRegistrationStateMap.COMPLETED);
                context.getState().Entry(context);
            } else if (ctxt.isLocationAvailable()) {
                context.getState().Exit(context);
                context.setState(MyStoreAutomaticRegistrationStateMap.SEARCHING);
                context.getState().Entry(context);
            } else {
                context.getState().Exit(context);
                context.setState(MyStoreAutomaticRegistrationStateMap.WAITING_LOCATION);
                context.getState().Entry(context);
            }
        }

        /**
         * Even when a location is already available, it goes to the permission wait; the location
         * is used only once arrowGpsUse arrives.
         */
        protected void finishInitSequenceAndRequireGps(MyStoreAutomaticRegistrationFsm context) {
            final MyStoreAutomaticRegistrationAction ctxt = context.getOwner();
            if (ctxt.isAutoRegistrationDone()) {
                context.getState().Exit(context);
                context.setState(MyStoreAutomaticRegistrationStateMap.COMPLETED);
                context.getState().Entry(context);
            } else {
                context.getState().Exit(context);
                context.setState(MyStoreAutomaticRegistrationStateMap.WAITING_GPS_PERMISSION);
                context.getState().Entry(context);
            }
        }

        /**
         * Internal transition: the location is no longer available.
         */
        protected void forbidGpsUse(MyStoreAutomaticRegistrationFsm context) {
            final MyStoreAutomaticRegistrationAction ctxt = context.getOwner();
            MyStoreAutomaticRegistrationActionState endState = context.getState();
            context.clearState();
            try {
                // Unlike in WAITING_GPS_PERMISSION, a refusal here does not complete. A later
                // finishInitSequence then finds the flag false and waits for a location.
                ctxt.setLocationAvailable(false);
            } finally {
                context.setState(endState);
            }
        }
    }

    private final static class MyStoreAutomaticRegistrationStateMap_WAITING_GPS_PERMISSION extends MyStoreAutomaticRegistrationStateMap_Default {
        private MyStoreAutomaticRegistrationStateMap_WAITING_GPS_PERMISSION(String name, int id) {
            super(name, id);
        }

        /**
         * GPS allowed: with a location the stores are searched at once; otherwise it waits for one
         * (the owner starts the updates).
         */
        protected void arrowGpsUse(MyStoreAutomaticRegistrationFsm context) {
            final MyStoreAutomaticRegistrationAction ctxt = context.getOwner();
            // This also covers a fix that arrived during the question, stored by the inherited
            // receiveLocation.
            if (ctxt.isLocationAvailable()) {
                context.getState().Exit(context);
                context.setState(MyStoreAutomaticRegistrationStateMap.SEARCHING);
                context.getState().Entry(context);
            } else {
                context.getState().Exit(context);
                context.setState(MyStoreAutomaticRegistrationStateMap.WAITING_LOCATION);
                context.getState().Entry(context);
            }
        }

        /**
         * Without GPS there are no near stores: completes unregistered and shows the pop-up.
         */
        protected void forbidGpsUse(MyStoreAutomaticRegistrationFsm context) {
            final MyStoreAutomaticRegistrationAction ctxt = context.getOwner();
            // Exit is the inherited no-op here. COMPLETED is set in finally, so the done flag is
            // written even if showPopUp throws.
            context.getState().Exit(context);
            context.clearState();
            try {
                ctxt.setLocationAvailable(false);
                ctxt.setMyStoreRegistered(false);
                ctxt.showPopUp();
            } finally {
                context.setState(MyStoreAutomaticRegistrationStateMap.COMPLETED);
                context.getState().Entry(context);
            }
        }
    }

    private final static class MyStoreAutomaticRegistrationStateMap_WAITING_USER_INFO extends MyStoreAutomaticRegistrationStateMap_Default {
        private MyStoreAutomaticRegistrationStateMap_WAITING_USER_INFO(String name, int id) {
            super(name, id);
        }

        /**
         * Entered when the user begins inserting the user info. A user who registered before is
         * not waited for: the owner posts finishInsertUserInfo.
         */
        protected void Entry(MyStoreAutomaticRegistrationFsm context) {
            final MyStoreAutomaticRegistrationAction ctxt = context.getOwner();
            // Called after setState, so a finishInsertUserInfo fired synchronously from
            // checkUserInserted is handled by this state.
            ctxt.checkUserInserted();
        }

        /**
         * With a location the stores are searched at once; otherwise it waits for one.
         */
        protected void finishInsertUserInfo(MyStoreAutomaticRegistrationFsm context) {
            // A fix that arrived during the wait only set the flag, so it is read here. No timer
            // runs in this state, because WAITING_LOCATION's Exit cancelled it.
            final MyStoreAutomaticRegistrationAction ctxt = context.getOwner();
            if (ctxt.isLocationAvailable()) {
                context.getState().Exit(context);
                context.setState(MyStoreAutomaticRegistrationStateMap.SEARCHING);
                context.getState().Entry(context);
            } else {
                context.getState().Exit(context);
                context.setState(MyStoreAutomaticRegistrationStateMap.WAITING_LOCATION);
                context.getState().Entry(context);
            }
        }

        /**
         * Here the wait goes on with the flag false. finishInsertUserInfo then leads to
         * WAITING_LOCATION, where a timer timeout still ends in a search.
         */
        protected void forbidGpsUse(MyStoreAutomaticRegistrationFsm context) {
            final MyStoreAutomaticRegistrationAction ctxt = context.getOwner();
            MyStoreAutomaticRegistrationActionState endState = context.getState();
            context.clearState();
            try {
                ctxt.setLocationAvailable(false);
            } finally {
                context.setState(endState);
            }
        }
    }

    /**
     * Leaves on a fix, a timeout, a user info insert or a GPS refusal: the first two start the
     * search, the third waits for the user, and the last completes without registering.
     */
    private final static class MyStoreAutomaticRegistrationStateMap_WAITING_LOCATION extends MyStoreAutomaticRegistrationStateMap_Default {
        private MyStoreAutomaticRegistrationStateMap_WAITING_LOCATION(String name, int id) {
            super(name, id);
        }

        protected void Entry(MyStoreAutomaticRegistrationFsm context) {
            final MyStoreAutomaticRegistrationAction ctxt = context.getOwner();
            // The owner must fire timeout when the timer expires.
            ctxt.setTimer();
        }

        /**
         * Any way out stops the timer.
         */
        protected void Exit(MyStoreAutomaticRegistrationFsm context) {
            final MyStoreAutomaticRegistrationAction ctxt = context.getOwner();
            ctxt.cancelTimer();
        }

        protected void receiveLocation(MyStoreAutomaticRegistrationFsm context) {
            final MyStoreAutomaticRegistrationAction ctxt = context.getOwner();
            // Exit cancels the timer before the flag is set and the search starts.
            context.getState().Exit(context);
            context.clearState();
            try {
                ctxt.setLocationAvailable(true);
            } finally {
                context.setState(MyStoreAutomaticRegistrationStateMap.SEARCHING);
                context.getState().Entry(context);
            }
        }

        /**
         * The user is inserting the user info: the search waits until it is finished.
         */
        protected void insertUserInfo(MyStoreAutomaticRegistrationFsm context) {
            context.getState().Exit(context);
            // Leaving stops the timer. Coming back through finishInsertUserInfo starts a fresh
            // one, so the full wait runs again.
            context.setState(MyStoreAutomaticRegistrationStateMap.WAITING_USER_INFO);
            context.getState().Entry(context);
        }

        /**
         * No fix in time: the stores near the last known (or default) position are searched.
         */
        protected void timeout(MyStoreAutomaticRegistrationFsm context) {
            // The location flag stays as it was here, unlike after receiveLocation, which sets it
            // true.
            context.getState().Exit(context);
            context.setState(MyStoreAutomaticRegistrationStateMap.SEARCHING);
            context.getState().Entry(context);
        }

        protected void forbidGpsUse(MyStoreAutomaticRegistrationFsm context) {
            final MyStoreAutomaticRegistrationAction ctxt = context.getOwner();
            // Same end as a refusal during the permission wait: no search, registered set to
            // false, pop-up, and then COMPLETED even if an action throws.
            context.getState().Exit(context);
            context.clearState();
            try {
                ctxt.setLocationAvailable(false);
                ctxt.setMyStoreRegistered(false);
                ctxt.showPopUp();
            } finally {
                context.setState(MyStoreAutomaticRegistrationStateMap.COMPLETED);
                context.getState().Entry(context);
            }
        }
    }

    /**
     * A fix arriving here only sets the flag; no second search is started.
     */
    private final static class MyStoreAutomaticRegistrationStateMap_SEARCHING extends MyStoreAutomaticRegistrationStateMap_Default {
        private MyStoreAutomaticRegistrationStateMap_SEARCHING(String name, int id) {
            super(name, id);
        }

        protected void Entry(MyStoreAutomaticRegistrationFsm context) {
            final MyStoreAutomaticRegistrationAction ctxt = context.getOwner();
            // Starts the search; the owner fires finishSearch when it ends, and storesExists must
            // then reflect the result.
            ctxt.searchStores();
        }

        /**
         * Stores found are registered; none found completes unregistered with the pop-up.
         */
        protected void finishSearch(MyStoreAutomaticRegistrationFsm context) {
            final MyStoreAutomaticRegistrationAction ctxt = context.getOwner();
            // storesExists is asked only after the search has ended.
            if (ctxt.storesExists()) {
                context.getState().Exit(context);
                context.setState(MyStoreAutomaticRegistrationStateMap.REGISTERING);
                context.getState().Entry(context);
            } else {
                context.getState().Exit(context);
                // With no stores, the state is cleared while the owner records false and shows the
                // pop-up; finally still enters COMPLETED.
                context.clearState();
                try {
                    ctxt.setMyStoreRegistered(false);
                    ctxt.showPopUp();
                } finally {
                    context.setState(MyStoreAutomaticRegistrationStateMap.COMPLETED);
                    context.getState().Entry(context);
                }
            }
        }
    }

    /**
     * Reached only from SEARCHING when stores were found.
     */
    private final static class MyStoreAutomaticRegistrationStateMap_REGISTERING extends MyStoreAutomaticRegistrationStateMap_Default {
        private MyStoreAutomaticRegistrationStateMap_REGISTERING(String name, int id) {
            super(name, id);
        }

        protected void Entry(MyStoreAutomaticRegistrationFsm context) {
            final MyStoreAutomaticRegistrationAction ctxt = context.getOwner();
            // The owner fires finishRegisterMyStores when done. There is no failure event, so the
            // machine stays here until that event arrives.
            ctxt.registerMyStore();
        }

        protected void finishRegisterMyStores(MyStoreAutomaticRegistrationFsm context) {
            final MyStoreAutomaticRegistrationAction ctxt = context.getOwner();
            context.getState().Exit(context);
            context.clearState();
            try {
                // The only path that records the my store as registered.
                ctxt.setMyStoreRegistered(true);
                ctxt.showPopUp();
            } finally {
                context.setState(MyStoreAutomaticRegistrationStateMap.COMPLETED);
                context.getState().Entry(context);
            }
        }
    }

    /**
     * Final: every event is ignored. Its Entry records it in the settings, so that the registration
     * runs once per installation.
     */
    private final static class MyStoreAutomaticRegistrationStateMap_COMPLETED extends MyStoreAutomaticRegistrationStateMap_Default {
        private MyStoreAutomaticRegistrationStateMap_COMPLETED(String name, int id) {
            super(name, id);
        }

        protected void Entry(MyStoreAutomaticRegistrationFsm context) {
            final MyStoreAutomaticRegistrationAction ctxt = context.getOwner();
            // Runs on every entry, including the immediate one from INITIALIZING on later starts.
            ctxt.setAutoRegistrationDone();
        }

        /**
         * Overridden as empty, so once the machine has completed, a late fix no longer touches the
         * owner's location flag.
         */
        protected void receiveLocation(MyStoreAutomaticRegistrationFsm context) {
        }
    }

    /**
     * Entry and Exit default to no-ops. Every event defaults to Default.
     */
    public static abstract class MyStoreAutomaticRegistrationActionState extends State {
        protected MyStoreAutomaticRegistrationActionState(String name, int id) {
            super(name, id);
        }

        /**
         * Entry and Exit stay empty unless a state overrides them, so every transition can call
         * both unconditionally.
         */
        protected void Entry(MyStoreAutomaticRegistrationFsm context) {
            return;
        }

        protected void Exit(MyStoreAutomaticRegistrationFsm context) {
            return;
        }

        protected void arrowGpsUse(MyStoreAutomaticRegistrationFsm context) {
            Default(context);
        }

        protected void finishInitSequence(MyStoreAutomaticRegistrationFsm context) {
            Default(context);
        }

        protected void finishInitSequenceAndRequireGps(MyStoreAutomaticRegistrationFsm context) {
            Default(context);
        }

        protected void finishInsertUserInfo(MyStoreAutomaticRegistrationFsm context) {
            Default(context);
        }

        protected void finishRegisterMyStores(MyStoreAutomaticRegistrationFsm context) {
            Default(context);
        }

        protected void finishSearch(MyStoreAutomaticRegistrationFsm context) {
            Default(context);
        }

        protected void forbidGpsUse(MyStoreAutomaticRegistrationFsm context) {
            Default(context);
        }

        protected void insertUserInfo(MyStoreAutomaticRegistrationFsm context) {
            Default(context);
        }

        protected void receiveLocation(MyStoreAutomaticRegistrationFsm context) {
            Default(context);
        }

        protected void timeout(MyStoreAutomaticRegistrationFsm context) {
            Default(context);
        }

        /**
         * Reached only by a state that overrides neither the event nor Default. The message then
         * names both, e.g. "State: MyStoreAutomaticRegistrationStateMap.SEARCHING, Transition:
         * timeout".
         */
        protected void Default(MyStoreAutomaticRegistrationFsm context) {
            throw (
                new statemap.TransitionUndefinedException(
                    "State: " +
                    context.getState().getName() +
                    ", Transition: " +
                    context.getTransition()));
        }
    }
}
