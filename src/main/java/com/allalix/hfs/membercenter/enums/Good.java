/*
 * Gives each kind the integer that getValue returns, which is the number an order sends as its
 * goodType.
 */
package com.allalix.hfs.membercenter.enums;

/**
 * The kinds of goods an order names (goodType).
 */
public enum Good {
    /** Homework of the holidays. */
    HOMEWORKS_GOOD(12),
    /** The wrong-question book of a joint exam. */
    LIAN_KAO_CTB(13);

    private final int value;

    Good(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
