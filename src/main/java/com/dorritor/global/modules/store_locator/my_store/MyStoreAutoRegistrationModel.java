/*
 * Registers nearby stores as my stores automatically during user registration, driven by a state
 * machine. Each UserRegistrationModel event is forwarded to fsm_, and the FSM calls back into
 * MyStoreAutomaticRegistrationActionImpl to search, register stores, run a timeout and show a
 * pop-up. A MyStoreModel observer reports insert completion to the FSM as finishRegisterMyStores.
 * The search keeps at most five global store ids, which registerMyStore inserts in one call. The
 * done flag is saved in user preferences.
 */
package com.dorritor.global.modules.store_locator.my_store;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorritor.global.R;
import com.dorritor.global.common.CustomLocationManager;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.store_locator.StoreLocatorModel;
import com.dorritor.global.modules.store_locator.my_store.fsm.MyStoreAutomaticRegistrationAction;
import com.dorritor.global.modules.store_locator.my_store.fsm.MyStoreAutomaticRegistrationFsm;
import com.dorritor.global.modules.user_registration.UserRegistrationModel;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

public class MyStoreAutoRegistrationModel extends ModelBase implements UserRegistrationModel {

    /**
     * Caps how many nearest stores are registered; the timeout below is in seconds and is
     * converted to milliseconds in setTimer.
     */
    private static final int DEFAULT_REGIATRATION_STORE_COUNT = 5;
    private static final int DEFAULT_TIME_OUT_IN_SECONTS = 10;

    private static final String TAG = "MyStoreAutoRegistrationModel";

    private UserRegistrationModel.ShowPopUpListener showPopUpListener_;
    private MyStoreAutomaticRegistrationFsm fsm_;
    private MyStoreInsertObserver myStoreInsertObserver_ = new MyStoreInsertObserver();

    private final StoreLocatorModel storeLocatorModel_;
    private final MyStoreModel myStoreModel_;

    public MyStoreAutoRegistrationModel(
            final StoreLocatorModel storeLocatorModel, final MyStoreModel myStoreModel) {
        storeLocatorModel_ = storeLocatorModel;
        myStoreModel_ = myStoreModel;

        // The final fields and the observer are set first, and the FSM is created with the action
        // object and put into its start state last, so the model is complete before any event is
        // forwarded.
        myStoreModel_.addObserver(myStoreInsertObserver_);

        fsm_ = new MyStoreAutomaticRegistrationFsm(createFsmActionImpl());
        fsm_.setDebugFlag(false);
        fsm_.enterStartState();
    }

    @Override
    public void finishInitSequence() {
        fsm_.finishInitSequence();
    }

    @Override
    public void finishInitSequenceAndRequireGps() {
        fsm_.finishInitSequenceAndRequireGps();
    }

    @Override
    public void allowGpsUse() {
        // Forwards the event to the FSM, then starts user location updates.
        fsm_.arrowGpsUse();
        CustomLocationManager.getInstance(getManager()
                .getApplicationContext())
                .updateUserLocation();
    }

    @Override
    public void forbidGpsUse() {
        // Besides stopping updates, clears the stored location so an earlier fix is not used.
        fsm_.forbidGpsUse();
        CustomLocationManager.getInstance(getManager()
                .getApplicationContext())
                .stopUpdateUserLocation();
        CustomLocationManager.getInstance(
                getManager().getApplicationContext())
                .clearLocation();
    }

    @Override
    public void receiveLocation() {
        fsm_.receiveLocation();
    }

    @Override
    public void insertUserInfo() {
        fsm_.insertUserInfo();
    }

    @Override
    public void finishInsertUserInfo() {
        fsm_.finishInsertUserInfo();
    }

    public UserRegistrationModel.ShowPopUpListener getShowPopUpListener() {
        return showPopUpListener_;
    }

    @Override
    public void setShowPopUpListener(
            final UserRegistrationModel.ShowPopUpListener showPopUpListener) {
        showPopUpListener_ = showPopUpListener;
    }

    /**
     * Protected so that subclasses can hand the FSM a different action implementation.
     */
    protected MyStoreAutoRegistrationModel.MyStoreAutomaticRegistrationActionImpl
    createFsmActionImpl() {
        return new MyStoreAutoRegistrationModel.MyStoreAutomaticRegistrationActionImpl();
    }

    protected class MyStoreInsertObserver implements Observer {

        @Override
        public void update(final Observable observable, final Object data) {
            // Ignores every MyStoreModel message except R.id.msg_db_insert, which tells the FSM
            // the store insert finished.
            Message msg = (Message) data;
            if (msg.what == R.id.msg_db_insert) {
                fsm_.finishRegisterMyStores();
            }
        }

    }

    protected class MyStoreAutomaticRegistrationActionImpl
            implements MyStoreAutomaticRegistrationAction {

        /**
         * One shared Runnable, so removeCallbacks in cancelTimer cancels the timeout that setTimer
         * posted.
         */
        private final Runnable timeoutHandler_ = new Runnable() {
            @Override
            public void run() {
                fsm_.timeout();
            }
        };

        private boolean myStoreAutoRegistrationCompleted_ = false;
        private boolean userLocationEnable_ = false;
        private String[] storesNo_;

        @Override
        public void setTimer() {
            getHandler().postDelayed(timeoutHandler_,
                    TimeUnit.SECONDS.toMillis(DEFAULT_TIME_OUT_IN_SECONTS));
        }

        @Override
        public void cancelTimer() {
            getHandler().removeCallbacks(timeoutHandler_);
        }

        @Override
        public void setLocationAvailable(boolean userLocationEnable) {
            userLocationEnable_ = userLocationEnable;
        }

        @Override
        public void searchStores() {
            // Only what == 1 is handled. A non-array obj counts as empty, which leaves
            // storesExists false. The finally block calls finishSearch even if building the ids
            // throws, so the FSM always gets the search-finished event.
            storeLocatorModel_.searchNearStores(new Handler() {

                @Override
                public void handleMessage(final Message msg) {
                    if (msg.what == 1) {
                        try {
                            Log.d(TAG, "[handleMessage] items");
                            StoreMasterItem[] items;
                            if (msg.obj instanceof StoreMasterItem[]) {
                                items = (StoreMasterItem[]) msg.obj;
                            } else {
                                items = new StoreMasterItem[0];
                            }
                            // Takes the first items in result order; for example, 8 stores give 5
                            // ids and 3 stores give 3.
                            storesNo_ = new String[Math.min(DEFAULT_REGIATRATION_STORE_COUNT,
                                    items.length)];
                            for (int i = 0; i < storesNo_.length; i++) {
                                storesNo_[i] = String.valueOf(items[i].getGlobalStoreId());
                            }
                        } finally {
                            fsm_.finishSearch();
                        }
                    }
                }
            });
        }

        @Override
        public boolean isLocationAvailable() {
            return userLocationEnable_;
        }

        @Override
        public void registerMyStore() {
            // Inserts the ids from the last search in one call; completion comes back through
            // MyStoreInsertObserver.
            myStoreModel_.asyncInsertMultiply(storesNo_);
        }

        @Override
        public void showPopUp() {
            if (showPopUpListener_ != null) {
                showPopUpListener_.showPopUp(myStoreAutoRegistrationCompleted_);
            }
        }

        @Override
        public boolean storesExists() {
            // False before any search has finished and after an empty one.
            return storesNo_ != null && storesNo_.length > 0;
        }

        @Override
        public void setMyStoreRegistered(final boolean myStoreAutoRegistrationCompleted) {
            myStoreAutoRegistrationCompleted_ = myStoreAutoRegistrationCompleted;
        }

        @Override
        public void checkUserInserted() {
            // Posts the event rather than calling the FSM directly, so it runs later on the
            // handler's thread, outside the current action call. Nothing happens if registration
            // is not finished.
            if (getManager().getUserPreferences().isUserRegistrationFinished()) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        fsm_.finishInsertUserInfo();
                    }
                });
            }
        }

        @Override
        public boolean isAutoRegistrationDone() {
            return getManager().getUserPreferences().isMyStoreAutoRegistrationDone();
        }

        @Override
        public void setAutoRegistrationDone() {
            // Sets the flag through an editor and commits it, so isAutoRegistrationDone reads true
            // afterwards.
            final UserSettingsModel pref = getManager().getUserPreferences();
            final UserSettingsModel.Editor editor = pref.edit();
            pref.setMyStoreAutoRegistrationDone(true, editor);
            editor.commit();
        }
    }

}
