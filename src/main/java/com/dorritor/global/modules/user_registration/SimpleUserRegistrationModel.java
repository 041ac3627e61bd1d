/*
 * Implements every registration step as a no-op except the GPS answer. That answer drives the
 * shared CustomLocationManager, obtained with the application context of the model's manager. The
 * pop-up listener is only stored and returned.
 */
package com.dorritor.global.modules.user_registration;

import com.dorritor.global.common.CustomLocationManager;
import com.dorritor.global.models.ModelBase;

/**
 * The user registration of an app without automatic my-store registration: nothing is registered
 * and no pop-up is shown, so the start-up, location and user info events end here. The user's
 * answer about GPS use still starts or stops the location updates.
 */
public class SimpleUserRegistrationModel extends ModelBase implements UserRegistrationModel {

    private UserRegistrationModel.ShowPopUpListener showPopUpListener_;

    public SimpleUserRegistrationModel() {
    }

    @Override
    public void finishInitSequence() {
    }

    @Override
    public void finishInitSequenceAndRequireGps() {
    }

    @Override
    public void allowGpsUse() {
        // Starts location updates; each further allow calls this again.
        CustomLocationManager.getInstance(getManager().getApplicationContext()).updateUserLocation();
    }

    /**
     * Besides stopping the updates, the last known location is replaced by the default one.
     */
    @Override
    public void forbidGpsUse() {
        CustomLocationManager manager = CustomLocationManager.getInstance(getManager().getApplicationContext());
        manager.stopUpdateUserLocation();
        manager.clearLocation();
    }

    @Override
    public void receiveLocation() {
    }

    @Override
    public void insertUserInfo() {
    }

    @Override
    public void finishInsertUserInfo() {
    }

    /**
     * Null until setShowPopUpListener is called.
     */
    public UserRegistrationModel.ShowPopUpListener getShowPopUpListener() {
        return showPopUpListener_;
    }

    @Override
    public void setShowPopUpListener(UserRegistrationModel.ShowPopUpListener showPopUpListener) {
        showPopUpListener_ = showPopUpListener;
    }
}
