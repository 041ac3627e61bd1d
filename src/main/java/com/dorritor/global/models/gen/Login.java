/*
 * Read-only holder of a login answer; login_status stays 0 when unset, which is not the accepted
 * value 1.
 */
package com.dorritor.global.models.gen;

/**
 * Answer data of the login api: login_status 1 when the session was accepted.
 */
public class Login {
    private String session_id_;
    private int login_status_;

    public Login() {
    }

    public String getSessionId() {
        return session_id_;
    }

    public int getLoginStatus() {
        return login_status_;
    }
}
