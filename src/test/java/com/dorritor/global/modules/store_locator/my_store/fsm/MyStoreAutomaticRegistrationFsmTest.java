/*
 * Tests the registration state machine on its own, with an anonymous
 * MyStoreAutomaticRegistrationAction that writes each action call into calls_ as a string and
 * answers the machine's queries from three fields. setUp builds the machine and enters its start
 * state before any event. Each test then fires events and checks the log with assertCalls, which
 * also clears it, and the current state with assertState. The stub's showPopUp logs registered_,
 * so the log also shows whether setMyStoreRegistered(true) came before the pop-up.
 */
package com.dorritor.global.modules.store_locator.my_store.fsm;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The paths of the automatic my-store registration: with a location, after the timeout, while the
 * user inserts the user info, and with GPS use forbidden; undefined events are ignored.
 */
public class MyStoreAutomaticRegistrationFsmTest {

    /**
     * Action calls in order; assertCalls compares the whole list and then clears it, so each check
     * covers only the calls made since the last one.
     */
    private final List<String> calls_ = new ArrayList<String>();
    /**
     * Written by setLocationAvailable and read back by isLocationAvailable, so the machine sees
     * the value it last set.
     */
    private boolean locationAvailable_ = false;
    /**
     * Answer to storesExists; true unless a test sets it false to take the no-store branch.
     */
    private boolean storesExist_ = true;
    /**
     * Changed only through setMyStoreRegistered, which is not logged; it shows up as the suffix of
     * "showPopUp:".
     */
    private boolean registered_ = false;
    private MyStoreAutomaticRegistrationFsm fsm_;

    @Before
    public void setUp() {
        fsm_ = new MyStoreAutomaticRegistrationFsm(new MyStoreAutomaticRegistrationAction() {
            public void setTimer() { calls_.add("setTimer"); }
            public void cancelTimer() { calls_.add("cancelTimer"); }
            public void setLocationAvailable(boolean b) { locationAvailable_ = b; calls_.add("setLocationAvailable:" + b); }
            public void searchStores() { calls_.add("searchStores"); }
            public boolean isLocationAvailable() { return locationAvailable_; }
            public void registerMyStore() { calls_.add("registerMyStore"); }
            public void showPopUp() { calls_.add("showPopUp:" + registered_); }
            public boolean storesExists() { return storesExist_; }
            public void setMyStoreRegistered(boolean b) { registered_ = b; }
            public void checkUserInserted() { calls_.add("checkUserInserted"); }
            // The done flag always reads false and setting it does nothing, so every test runs as
            // a first registration.
            public boolean isAutoRegistrationDone() { return false; }
            public void setAutoRegistrationDone() { }
        });
        // Puts the machine in INITIALIZING before any test event; the first test's empty
        // assertCalls shows that entering logs nothing.
        fsm_.enterStartState();
    }

    private void assertCalls(String... expected) {
        assertEquals(Arrays.asList(expected), calls_);
        calls_.clear();
    }

    private void assertState(String name) {
        // State names come back as "MyStoreAutomaticRegistrationStateMap." plus the state, so
        // callers pass only the bare state name.
        assertEquals("MyStoreAutomaticRegistrationStateMap." + name, fsm_.getState().getName());
    }

    @Test
    public void startWaitsForTheStartUpSequenceAndIgnoresEarlyEvents() {
        // Search, timeout, registration and user-info events that come before finishInitSequence
        // change neither the log nor the state.
        assertCalls();
        assertState("INITIALIZING");
        fsm_.finishSearch();
        fsm_.timeout();
        fsm_.finishRegisterMyStores();
        fsm_.finishInsertUserInfo();
        assertCalls();
        assertState("INITIALIZING");
    }

    @Test
    public void locationKnownAtTheEndOfStartUpSearchesAtOnceAndRegisters() {
        // The fix arrives during INITIALIZING; after start-up the log holds
        // setLocationAvailable:true and then searchStores, with no setTimer, so a known location
        // skips the wait.
        fsm_.receiveLocation();
        fsm_.finishInitSequence();
        assertCalls("setLocationAvailable:true", "searchStores");
        assertState("SEARCHING");
        fsm_.finishSearch();
        assertCalls("registerMyStore");
        fsm_.finishRegisterMyStores();
        // "true" in the log shows that the registered flag was set before the pop-up was shown.
        assertCalls("showPopUp:true");
        assertState("COMPLETED");
        // Later fixes and inserts change nothing.
        fsm_.receiveLocation();
        fsm_.insertUserInfo();
        fsm_.finishInsertUserInfo();
        fsm_.finishRegisterMyStores();
        assertCalls();
    }

    @Test
    public void withoutLocationItWaitsAndTheFirstFixStartsTheSearch() {
        fsm_.finishInitSequence();
        // Without a location, the end of start-up only starts the timer.
        assertCalls("setTimer");
        assertState("WAITING_LOCATION");
        fsm_.receiveLocation();
        // The timer is cancelled before the location flag is set and the search starts.
        assertCalls("cancelTimer", "setLocationAvailable:true", "searchStores");
        fsm_.finishSearch();
        fsm_.finishRegisterMyStores();
        assertCalls("registerMyStore", "showPopUp:true");
    }

    @Test
    public void aUserInsertingTheUserInfoIsWaitedFor() {
        fsm_.finishInitSequence();
        calls_.clear();
        // Starting a user-info insert while waiting cancels the timer and asks checkUserInserted.
        fsm_.insertUserInfo();
        assertCalls("cancelTimer", "checkUserInserted");
        assertState("WAITING_USER_INFO");
        fsm_.receiveLocation();
        fsm_.timeout();
        assertCalls("setLocationAvailable:true");
        fsm_.finishInsertUserInfo();
        assertCalls("searchStores");
    }

    @Test
    public void timeoutSearchesWithoutAFix() {
        fsm_.finishInitSequence();
        calls_.clear();
        // The timeout cancels the timer and searches even though no fix was received.
        fsm_.timeout();
        assertCalls("cancelTimer", "searchStores");
        // With no stores found, finishSearch goes straight to the pop-up with the registered flag
        // still false, skipping registerMyStore.
        storesExist_ = false;
        fsm_.finishSearch();
        assertCalls("showPopUp:false");
        assertState("COMPLETED");
    }

    @Test
    public void gpsForbiddenWhenAskedCompletesWithoutRegistering() {
        fsm_.finishInitSequenceAndRequireGps();
        assertState("WAITING_GPS_PERMISSION");
        fsm_.forbidGpsUse();
        assertCalls("setLocationAvailable:false", "showPopUp:false");
        assertState("COMPLETED");
        // Once COMPLETED, later user-info and timeout events log nothing.
        fsm_.finishInsertUserInfo();
        fsm_.timeout();
        assertCalls();
    }

    @Test
    public void gpsAllowedWhenAskedWaitsForALocation() {
        fsm_.finishInitSequenceAndRequireGps();
        // Allowing GPS leads to the same timer and WAITING_LOCATION as a plain finishInitSequence.
        fsm_.arrowGpsUse();
        assertCalls("setTimer");
        assertState("WAITING_LOCATION");
    }

    @Test
    public void gpsForbiddenWhileWaitingForALocationCompletesWithoutRegistering() {
        fsm_.finishInitSequence();
        calls_.clear();
        // Forbidding GPS while waiting also cancels the running timer before completing with the
        // pop-up.
        fsm_.forbidGpsUse();
        assertCalls("cancelTimer", "setLocationAvailable:false", "showPopUp:false");
        assertState("COMPLETED");
    }
}
