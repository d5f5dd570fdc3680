/*
 * A mutable holder with no constructor argument: code is null until setCode runs.
 */
package com.allalix.hfs.event;

/**
 * WeChat authorised a login: the code to exchange for the user's WeChat identity.
 */
public class LoginEvent {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
