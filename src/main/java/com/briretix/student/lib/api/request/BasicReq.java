package com.briretix.student.lib.api.request;

/**
 * Carries the session token in the body, for calls sent after the session is gone (unbind).
 */
public class BasicReq {
    String access_token;

    public BasicReq setAccess_token(String access_token) {
        this.access_token = access_token;
        return this;
    }
}
