package com.dorritor.global.models.gen;

/**
 * Answer data of the getEcInfo api: whether the online store member is now linked to this app,
 * and the message telling the user so.
 */
public class GetEcInfo {
    private String ec_member_id_;
    private int linked_;
    private String message_;

    public GetEcInfo() {
    }

    public String getEcMemberId() {
        return ec_member_id_;
    }

    public int getLinked() {
        return linked_;
    }

    public String getMessage() {
        return message_;
    }
}
