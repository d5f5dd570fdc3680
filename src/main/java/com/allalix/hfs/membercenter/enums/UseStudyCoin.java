/*
 * Each choice carries the integer that getValue returns for an order's useStudyCoin field.
 */
package com.allalix.hfs.membercenter.enums;

/**
 * Whether an order is paid with the user's study coins first (useStudyCoin).
 */
public enum UseStudyCoin {
    None(0),
    Use(1);

    private final int value;

    UseStudyCoin(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
