/*
 * Drives one near-store search followed by store news requests, as a state machine over STOPPED,
 * SEARCHING_NEAR_STORE, DONE and ERROR. Each public event method records the transition name and
 * hands the event to the current state object. That state calls back into the
 * MyStoreNewsUpdaterAction owner and changes state through Exit, setState and Entry. The state
 * objects are shared static singletons, so all per-run data lives in the owner rather than in the
 * states. Every state here extends the Default state class, which ignores any event the state does
 * not handle instead of throwing.
 */
package com.dorritor.us.catalogue.modules.my_store_news_updater;

import com.dorritor.global.models.gen.StoreMasterItem;

import statemap.FSMContext;
import statemap.State;
import statemap.StateUndefinedException;
import statemap.TransitionUndefinedException;

public class MyStoreNewsUpdaterFsm extends FSMContext {
	/**
	 * Starts in STOPPED, which has no Entry action, so enterStartState does nothing until a start
	 * event arrives.
	 */
	public MyStoreNewsUpdaterFsm(MyStoreNewsUpdaterAction owner) {
		super(MyStoreNewsUpdaterStateMap.STOPPED);
		_owner = owner;
	}

	/**
	 * With a different initial state, enterStartState runs that state's Entry; for example,
	 * SEARCHING_NEAR_STORE would begin a search at once.
	 */
	public MyStoreNewsUpdaterFsm(MyStoreNewsUpdaterAction owner, MyStoreNewsUpdaterActionState initState) {
		super(initState);
		_owner = owner;
	}

	@Override
	public void enterStartState() {
		getState().Entry(this);
		return;
	}

	public void doneNearStoresSearching(StoreMasterItem[] items) {
		// The name is set only while the state handles the event, so Default can report which
		// transition was undefined.
		_transition = "doneNearStoresSearching";
		getState().doneNearStoresSearching(this, items);
		_transition = "";
		return;
	}

	public void notifyError() {
		_transition = "notifyError";
		getState().notifyError(this);
		_transition = "";
		return;
	}

	public void start() {
		_transition = "start";
		getState().start(this);
		_transition = "";
		return;
	}

	public void stop() {
		_transition = "stop";
		getState().stop(this);
		_transition = "";
		return;
	}

	/**
	 * Throws while the state is cleared, which is the case during the owner's setStoreMasterItem
	 * call in SEARCHING_NEAR_STORE.
	 */
	public MyStoreNewsUpdaterActionState getState() throws StateUndefinedException {
		if (_state == null) {
			throw new StateUndefinedException();
		}

		return ((MyStoreNewsUpdaterActionState) _state);
	}

	protected MyStoreNewsUpdaterAction getOwner() {
		return ((MyStoreNewsUpdaterAction) _owner);
	}

	public void setOwner(MyStoreNewsUpdaterAction owner) {
		if (owner == null) {
			throw new NullPointerException("null owner");
		}
		_owner = owner;
	}

	private static final class MyStoreNewsUpdaterStateMap_STOPPED 
					extends MyStoreNewsUpdaterStateMap_Default {
		private MyStoreNewsUpdaterStateMap_STOPPED(String name, int id) {
			super(name, id);
		}

		@Override
		protected void notifyError(MyStoreNewsUpdaterFsm context) {
			return;
		}

		@Override
		protected void start(MyStoreNewsUpdaterFsm context) {
			MyStoreNewsUpdaterAction ctxt = context.getOwner();

			// If store news is off, start falls to the inherited no-op, so the machine stays
			// STOPPED and no search runs.
			if (ctxt.isStoreNewsAvailable()) {
				context.getState().Exit(context);
				context.setState(MyStoreNewsUpdaterStateMap.SEARCHING_NEAR_STORE);
				context.getState().Entry(context);
			} else {
				super.start(context);
			}
		}

		/**
		 * Stopping when already stopped does nothing, whereas the Default class would exit and
		 * re-enter STOPPED.
		 */
		@Override
		protected void stop(MyStoreNewsUpdaterFsm context) {
			return;
		}
	}

	private static final class MyStoreNewsUpdaterStateMap_SEARCHING_NEAR_STORE extends MyStoreNewsUpdaterStateMap_Default {
		private MyStoreNewsUpdaterStateMap_SEARCHING_NEAR_STORE(String name, int id) {
			super(name, id);
		}

		@Override
		protected void Entry(MyStoreNewsUpdaterFsm context) {
			MyStoreNewsUpdaterAction ctxt = context.getOwner();

			// The result comes back later as doneNearStoresSearching; a start event in this state
			// is ignored.
			ctxt.invokeNearStoresSearching();

			return;
		}

		@Override
		protected void doneNearStoresSearching(MyStoreNewsUpdaterFsm context, StoreMasterItem[] items) {
			MyStoreNewsUpdaterAction ctxt = context.getOwner();

			context.getState().Exit(context);
			// The state stays cleared while the owner stores the items, and the finally block
			// still enters DONE if setStoreMasterItem throws; DONE's Entry then reads the items
			// stored just before.
			context.clearState();

			try {
				ctxt.setStoreMasterItem(items);
			} finally {
				context.setState(MyStoreNewsUpdaterStateMap.DONE);
				context.getState().Entry(context);
			}

			return;
		}
	}

	private static final class MyStoreNewsUpdaterStateMap_DONE extends MyStoreNewsUpdaterStateMap_Default {
		private MyStoreNewsUpdaterStateMap_DONE(String name, int id) {
			super(name, id);
		}

		@Override
		protected void Entry(MyStoreNewsUpdaterFsm context) {
			MyStoreNewsUpdaterAction ctxt = context.getOwner();

			// DONE handles only stop and notifyError, so a later start is ignored and a new run
			// needs stop first.
			ctxt.invokeDoneLogic();

			return;
		}

	}

	private static final class MyStoreNewsUpdaterStateMap_ERROR extends MyStoreNewsUpdaterStateMap_Default {
		private MyStoreNewsUpdaterStateMap_ERROR(String name, int id) {
			super(name, id);
		}

		@Override
		protected void notifyError(MyStoreNewsUpdaterFsm context) {
			// Repeated errors are swallowed here; only stop leads out of ERROR.
			return;
		}
	}

	protected static class MyStoreNewsUpdaterStateMap_Default extends MyStoreNewsUpdaterActionState {
		protected MyStoreNewsUpdaterStateMap_Default(String name, int id) {
			super(name, id);
		}

		@Override
		protected void stop(MyStoreNewsUpdaterFsm context) {
			// Every state except STOPPED uses this, so stop from searching, done or error returns
			// to STOPPED, and a search result that arrives afterwards is ignored.
			context.getState().Exit(context);
			context.setState(MyStoreNewsUpdaterStateMap.STOPPED);
			context.getState().Entry(context);
			return;
		}

		@Override
		protected void notifyError(MyStoreNewsUpdaterFsm context) {
			context.getState().Exit(context);
			context.setState(MyStoreNewsUpdaterStateMap.ERROR);
			context.getState().Entry(context);
			return;
		}

		// Empty transitions to handle transition not defined in the base state.
		// This solves the problem of executing a transition which does nothing
		// if it is not defined.
		@Override
		protected void Default(MyStoreNewsUpdaterFsm context) {
			return;
		}
	}

	public abstract static class MyStoreNewsUpdaterActionState extends State {
		protected MyStoreNewsUpdaterActionState(String name, int id) {
			super(name, id);
		}

		protected void Entry(MyStoreNewsUpdaterFsm context) {
			return;
		}

		protected void Exit(MyStoreNewsUpdaterFsm context) {
			return;
		}

		protected void doneNearStoresSearching(MyStoreNewsUpdaterFsm context, StoreMasterItem[] items) {
			Default(context);
			return;
		}

		protected void notifyError(MyStoreNewsUpdaterFsm context) {
			Default(context);
			return;
		}

		protected void start(MyStoreNewsUpdaterFsm context) {
			Default(context);
			return;
		}

		protected void stop(MyStoreNewsUpdaterFsm context) {
			Default(context);
			return;
		}

		/**
		 * Default method for all unhandled transitions.
		 * This method throws a TransitionUndefinedException. 
		 * If continuing execution is required, override this
		 * method with a new method that does not throw an
		 * exception.
		 */
		protected void Default(MyStoreNewsUpdaterFsm context) {
			// Reached only by states that do not extend MyStoreNewsUpdaterStateMap_Default; every
			// state in this file does, so it overrides this to do nothing.
			throw (new TransitionUndefinedException("State: " +
					context.getState().getName() + ", Transition: " +
					context.getTransition()));
		}
	}

	abstract static class MyStoreNewsUpdaterStateMap {
		/**
		 * State ids 0 to 3 follow declaration order; the Default instance uses -1.
		 */
		public static final MyStoreNewsUpdaterStateMap_STOPPED STOPPED = new MyStoreNewsUpdaterStateMap_STOPPED("MyStoreNewsUpdaterStateMap.STOPPED", 0);
		public static final MyStoreNewsUpdaterStateMap_SEARCHING_NEAR_STORE SEARCHING_NEAR_STORE = new MyStoreNewsUpdaterStateMap_SEARCHING_NEAR_STORE("MyStoreNewsUpdaterStateMap.SEARCHING_NEAR_STORE", 1);
		public static final MyStoreNewsUpdaterStateMap_DONE DONE = new MyStoreNewsUpdaterStateMap_DONE("MyStoreNewsUpdaterStateMap.DONE", 2);
		public static final MyStoreNewsUpdaterStateMap_ERROR ERROR = new MyStoreNewsUpdaterStateMap_ERROR("MyStoreNewsUpdaterStateMap.ERROR", 3);
		
		private static final MyStoreNewsUpdaterStateMap_Default Default = new MyStoreNewsUpdaterStateMap_Default("MyStoreNewsUpdaterStateMap.Default", -1);
	}

	private transient MyStoreNewsUpdaterAction _owner;
}
