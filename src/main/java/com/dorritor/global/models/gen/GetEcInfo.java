/*
 * Holds one message string, null for an instance made with new, as nothing here assigns it.
 */
package com.dorritor.global.models.gen;

/**
 * Answer data of the getEcInfo api: the message telling the user whether the online store member
 * is now linked to this app.
 */
public class GetEcInfo {
    private String message_;

    public GetEcInfo() {
    }

    public String getMessage() {
        return message_;
    }
}
