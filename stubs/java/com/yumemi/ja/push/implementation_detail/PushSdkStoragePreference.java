// Stand-in for the push notification SDK's
// com.yumemi.ja.push.implementation_detail.PushSdkStoragePreference (not available here): the
// PushSdkStorage kept in the shared preferences file "push-sdk".
package com.yumemi.ja.push.implementation_detail;

import android.content.Context;
import android.content.SharedPreferences;

import com.yumemi.ja.push.PushSdkStorage;

public class PushSdkStoragePreference implements PushSdkStorage {

    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_PUSH_SETTING = "push_setting";

    private final SharedPreferences prefs_;

    public PushSdkStoragePreference(Context context) {
        prefs_ = context.getSharedPreferences("push-sdk", Context.MODE_PRIVATE);
    }

    @Override
    public String getRegistrationId() {
        return prefs_.getString(KEY_REGISTRATION_ID, null);
    }

    @Override
    public void setRegistrationId(String registrationId) {
        prefs_.edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
    }

    @Override
    public long getUserId() {
        return prefs_.getLong(KEY_USER_ID, 0L);
    }

    @Override
    public void setUserId(long userId) {
        prefs_.edit().putLong(KEY_USER_ID, userId).commit();
    }

    @Override
    public boolean getPushSetting() {
        return prefs_.getBoolean(KEY_PUSH_SETTING, true);
    }

    @Override
    public void setPushSetting(boolean enabled) {
        prefs_.edit().putBoolean(KEY_PUSH_SETTING, enabled).commit();
    }
}
