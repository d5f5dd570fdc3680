/*
 * Getters only: with no setters or constructor arguments, both fields stay null unless filled
 * reflectively.
 */
package com.allalix.hfs.h5;

/**
 * An analytics event a page reports with its type attribute.
 */
public class UmengEventObject {
    private String clickId;
    private String type;

    public String getClickId() {
        return clickId;
    }

    public String getType() {
        return type;
    }
}
