/*
 * Immutable holder of the mode text; the class itself neither checks nor converts the value.
 */
package com.allalix.hfs.event;

/**
 * A page asks for a screen mode: "1" landscape, anything else portrait.
 */
public class ScreenModeEvent {
    private final String mode;

    public ScreenModeEvent(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }
}
