// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (not
// available here): tells the message type of a received GCM intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    /** Action of the intents that carry a received message. */
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static GoogleCloudMessaging instance_;

    private GoogleCloudMessaging() {
    }

    /**
     * The context is ignored here.
     */
    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance_ == null) {
            instance_ = new GoogleCloudMessaging();
        }
        return instance_;
    }

    /**
     * @return the "message_type" extra of a received-message intent ("gcm" when it has none), null
     *         for any other intent.
     */
    public String getMessageType(Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return (type != null) ? type : MESSAGE_TYPE_MESSAGE;
    }
}
