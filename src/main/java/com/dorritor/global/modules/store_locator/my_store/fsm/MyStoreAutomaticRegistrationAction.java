/*
 * The owner side of the automatic registration machine: the machine asks it for facts (location,
 * stores, done flag) and tells it to run timers, searches, registration and the pop-up, whose
 * outcomes the owner reports back as events.
 */
package com.dorritor.global.modules.store_locator.my_store.fsm;

/**
 * Callbacks MyStoreAutomaticRegistrationFsm makes into its owner.
 */
public interface MyStoreAutomaticRegistrationAction {
    void setTimer();

    void cancelTimer();

    void setLocationAvailable(boolean userLocationEnable);

    void searchStores();

    boolean isLocationAvailable();

    void registerMyStore();

    void showPopUp();

    boolean storesExists();

    void setMyStoreRegistered(boolean myStoreAutoRegistrationCompleted);

    void checkUserInserted();

    boolean isAutoRegistrationDone();

    void setAutoRegistrationDone();
}
