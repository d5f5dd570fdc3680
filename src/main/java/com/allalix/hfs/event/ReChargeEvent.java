/*
 * Immutable: the constructor fixes type, and whatever is passed, null included, is returned
 * unchanged.
 */
package com.allalix.hfs.event;

/**
 * A purchase went through; type names what was bought ("vip" for membership).
 */
public class ReChargeEvent {
    private final String type;

    public ReChargeEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
