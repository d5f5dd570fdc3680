/*
 * Each constant holds a fixed string that getValue returns unchanged, so a state that comes back
 * can be compared with these values.
 */
package com.allalix.hfs.ad.wxAd.enums;

/** The flow that asked WeChat for authorisation; its value travels as the SendAuth state. */
public enum FromType {
    WECHATE_LOGIN("wechat_login"),
    WECHATE_BIND("wechat_bind"),
    WECHATE_FD_LOGIN("wechat_fd_login");

    private final String value;

    FromType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
