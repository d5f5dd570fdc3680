/*
 * A mutable holder: code is null until setCode, and getCode returns it as set.
 */
package com.allalix.hfs.event;

/**
 * WeChat authorised binding the account: the code to exchange for the user's WeChat identity.
 */
public class BindEvent {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
