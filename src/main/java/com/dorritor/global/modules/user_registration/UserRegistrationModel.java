/*
 * Each method is one event of the registration sequence after start-up, delivered to the
 * implementing model. The shown implementation reacts only to the GPS answers.
 */
package com.dorritor.global.modules.user_registration;

/**
 * The user registration that follows start-up: told of the end of the start-up sequence, of the
 * user's answer about GPS use, of location fixes and of the user info registration.
 */
public interface UserRegistrationModel {

    /**
     * Shows the pop-up that tells the result of an automatic registration.
     */
    public interface ShowPopUpListener {
        /**
         * registered tells whether the automatic registration succeeded.
         */
        public void showPopUp(boolean registered);
    }

    public void finishInitSequence();

    public void finishInitSequenceAndRequireGps();

    public void allowGpsUse();

    public void forbidGpsUse();

    public void receiveLocation();

    public void insertUserInfo();

    public void finishInsertUserInfo();

    public void setShowPopUpListener(ShowPopUpListener showPopUpListener);
}
