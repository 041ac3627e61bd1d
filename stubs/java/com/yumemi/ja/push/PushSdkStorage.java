// Stand-in for the push notification SDK's com.yumemi.ja.push.PushSdkStorage (not available
// here): where PushManager keeps its registration id, the user id and the push setting.
package com.yumemi.ja.push;

public interface PushSdkStorage {

    /** @return the registration id of this install, null before the first registration. */
    String getRegistrationId();

    void setRegistrationId(String registrationId);

    /** @return the user id the pushes are sent to, 0 when none is set. */
    long getUserId();

    void setUserId(long userId);

    /** @return whether the user receives pushes (true until the server says otherwise). */
    boolean getPushSetting();

    void setPushSetting(boolean enabled);
}
