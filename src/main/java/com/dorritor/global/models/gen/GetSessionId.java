/*
 * Holder of the session id; GetSessionIdModel refuses the answer when this id is null or empty.
 */
package com.dorritor.global.models.gen;

/**
 * Answer data of the getSessionId api: a new session of this device.
 */
public class GetSessionId {
    private String session_id_;

    public GetSessionId() {
    }

    public String getSessionId() {
        return session_id_;
    }
}
