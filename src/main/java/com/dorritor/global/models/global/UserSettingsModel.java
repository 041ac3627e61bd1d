/*
 * Wraps one SharedPreferences with typed getters and setters for the device's registration,
 * start-up state, one-time flags, zip code, location and update-check state. Reads go straight to
 * the preferences. Writes are gathered in an Editor obtained from edit() and passed to each
 * setter, and only Editor.commit writes them, then notifies this Observable's observers on the
 * main looper. getDeviceUuid is the one method that writes on its own.
 */
package com.dorritor.global.models.global;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.dorritor.global.models.UniqloAppliStartUpService;

import java.util.Observable;
import java.util.UUID;

/**
 * The user's settings and the device's registration, kept in SharedPreferences. Changes are made
 * through an Editor; its commit stores them and notifies the observers (on the main thread).
 */
public class UserSettingsModel extends Observable {

    private static final String KEY_DEVICE_UUID = "device_uuid";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_DISPLAY_USER_ID = "display_user_id";
    private static final String KEY_INIT_STATE = "init_state";
    private static final String KEY_USER_REGISTRATION_FINISHED = "user_registration_finished";
    private static final String KEY_MY_STORE_AUTO_REGISTRATION_DONE = "my_store_auto_registration_done";
    private static final String KEY_TUTORIAL_SEEN = "tutorial_seen";
    private static final String KEY_CHIRASHI_NEW = "chirashi_new";
    private static final String KEY_AR_CAMERA_GUIDE_SEEN = "ar_camera_guide_seen";
    private static final String KEY_BARCODE_TUTORIAL_SEEN = "barcode_tutorial_seen";
    private static final String KEY_UNIQLO_NEWS_NEW = "uniqlo_news_new";
    private static final String KEY_ZIP_CODE = "zip_code";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_MANUAL_UPDATE_DIALOG_DISPLAYED = "manual_update_dialog_displayed";
    private static final String KEY_MANUAL_UPDATE_LAST_CHECKED = "manual_update_last_checked";

    /**
     * Shared by every Editor; each Editor takes its own SharedPreferences.Editor from it.
     */
    private final SharedPreferences pref_;

    public UserSettingsModel(SharedPreferences pref) {
        pref_ = pref;
    }

    /**
     * A set of changes; nothing is stored or notified until commit.
     */
    public class Editor {
        /**
         * Created together with its Editor. The outer class's setters reach it directly, so values
         * put on one Editor are invisible to other Editors and to the getters until commit.
         */
        private final SharedPreferences.Editor editor_ = pref_.edit();

        /** Stores the changes and notifies the observers. */
        public boolean commit() {
            // Observers are notified after the synchronous commit whatever it returned, and the
            // boolean is handed back to the caller.
            boolean ok = editor_.commit();
            notifyChanged();
            return ok;
        }
    }

    public Editor edit() {
        return new Editor();
    }

    private void notifyChanged() {
        Looper main = Looper.getMainLooper();
        // Without a main looper the observers are called on the current thread. From any other
        // thread the notification is posted to the main looper, so it happens after commit has
        // returned.
        if (main == null || Looper.myLooper() == main) {
            // Observable notifies only after setChanged, and notifyObservers clears the flag
            // again, so each commit yields one round of updates.
            setChanged();
            notifyObservers();
        } else {
            new Handler(main).post(new Runnable() {
                @Override
                public void run() {
                    setChanged();
                    notifyObservers();
                }
            });
        }
    }

    /** @return the id of this installation, made on first use. */
    public synchronized String getDeviceUuid() {
        // synchronized so two first calls on this object cannot create two different uuids. The
        // new uuid is committed straight through the preferences, bypassing Editor, so no observer
        // is told.
        String uuid = pref_.getString(KEY_DEVICE_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            pref_.edit().putString(KEY_DEVICE_UUID, uuid).commit();
        }
        return uuid;
    }

    public String getSessionId() {
        return pref_.getString(KEY_SESSION_ID, null);
    }

    public void setSessionId(String sessionId, Editor editor) {
        editor.editor_.putString(KEY_SESSION_ID, sessionId);
    }

    /** @return the id the server gave this device, 0 before it gave one. */
    public long getDeviceId() {
        // The 0 default doubles as "not registered"; InitAppModel never stores 0 or less.
        return pref_.getLong(KEY_DEVICE_ID, 0L);
    }

    public void setDeviceId(long deviceId, Editor editor) {
        editor.editor_.putLong(KEY_DEVICE_ID, deviceId);
    }

    public String getDisplayUserId() {
        return pref_.getString(KEY_DISPLAY_USER_ID, null);
    }

    public void setDisplayUserId(String displayUserId, Editor editor) {
        editor.editor_.putString(KEY_DISPLAY_USER_ID, displayUserId);
    }

    public UniqloAppliStartUpService.InitState getInitState() {
        String name = pref_.getString(KEY_INIT_STATE, null);
        if (name != null) {
            for (UniqloAppliStartUpService.InitState state : UniqloAppliStartUpService.InitState.values()) {
                if (state.name().equals(name)) {
                    return state;
                }
            }
        }
        // A missing key, or a stored name that matches no InitState constant, yields NOT_STARTED.
        return UniqloAppliStartUpService.InitState.NOT_STARTED;
    }

    public void setInitState(UniqloAppliStartUpService.InitState state, Editor editor) {
        editor.editor_.putString(KEY_INIT_STATE, state.name());
    }

    public boolean isUserRegistrationFinished() {
        return pref_.getBoolean(KEY_USER_REGISTRATION_FINISHED, false);
    }

    public boolean isMyStoreAutoRegistrationDone() {
        return pref_.getBoolean(KEY_MY_STORE_AUTO_REGISTRATION_DONE, false);
    }

    public void setMyStoreAutoRegistrationDone(boolean done, Editor editor) {
        editor.editor_.putBoolean(KEY_MY_STORE_AUTO_REGISTRATION_DONE, done);
    }

    public boolean isTutorialSeen() {
        return pref_.getBoolean(KEY_TUTORIAL_SEEN, false);
    }

    public void setTutorialSeen(boolean seen, Editor editor) {
        editor.editor_.putBoolean(KEY_TUTORIAL_SEEN, seen);
    }

    public boolean isChirashiNew() {
        return pref_.getBoolean(KEY_CHIRASHI_NEW, false);
    }

    public void setChirashiNew(boolean isNew, Editor editor) {
        editor.editor_.putBoolean(KEY_CHIRASHI_NEW, isNew);
    }

    public boolean isArCameraGuideSeen() {
        return pref_.getBoolean(KEY_AR_CAMERA_GUIDE_SEEN, false);
    }

    public void setArCameraGuideSeen(boolean seen, Editor editor) {
        editor.editor_.putBoolean(KEY_AR_CAMERA_GUIDE_SEEN, seen);
    }

    public boolean isBarcodeTutorialSeen() {
        return pref_.getBoolean(KEY_BARCODE_TUTORIAL_SEEN, false);
    }

    public void setBarcodeTutorialSeen(boolean seen, Editor editor) {
        editor.editor_.putBoolean(KEY_BARCODE_TUTORIAL_SEEN, seen);
    }

    public boolean isUniqloNewsNew() {
        return pref_.getBoolean(KEY_UNIQLO_NEWS_NEW, false);
    }

    public void setUniqloNewsNew(boolean isNew, Editor editor) {
        editor.editor_.putBoolean(KEY_UNIQLO_NEWS_NEW, isNew);
    }

    /** @return the registered zip code, null while the user has registered none. */
    public String getZipCode() {
        return pref_.getString(KEY_ZIP_CODE, null);
    }

    public void setZipCode(String zipCode, Editor editor) {
        editor.editor_.putString(KEY_ZIP_CODE, zipCode);
    }

    public float getLatitude() {
        // The 0f default cannot be told apart from a stored coordinate of 0.0.
        return pref_.getFloat(KEY_LATITUDE, 0f);
    }

    public void setLatitude(float latitude, Editor editor) {
        editor.editor_.putFloat(KEY_LATITUDE, latitude);
    }

    public float getLongitude() {
        return pref_.getFloat(KEY_LONGITUDE, 0f);
    }

    public void setLongitude(float longitude, Editor editor) {
        editor.editor_.putFloat(KEY_LONGITUDE, longitude);
    }

    /**
     * Marks whether the manual update dialog has been shown; showing it also records now as the
     * day of the last check.
     */
    public void setManualUpdateDialogDisplayed(boolean displayed, Editor editor) {
        editor.editor_.putBoolean(KEY_MANUAL_UPDATE_DIALOG_DISPLAYED, displayed);
        // Setting false only clears the flag; the last-checked time keeps its old value.
        if (displayed) {
            // Records the wall-clock time when this setter runs, not when the Editor is committed.
            editor.editor_.putLong(KEY_MANUAL_UPDATE_LAST_CHECKED, System.currentTimeMillis());
        }
    }

    /** @return when the update was last checked (ms since the epoch), 0 when never. */
    public long getManualUpdateLastChecked() {
        return pref_.getLong(KEY_MANUAL_UPDATE_LAST_CHECKED, 0L);
    }
}
