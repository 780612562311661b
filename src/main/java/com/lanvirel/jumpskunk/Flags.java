package com.lanvirel.jumpskunk;

/**
 * Shared helper values.
 */
public final class Flags {
    /**
     * Shared Boolean instance holding true.
     */
    public final static Boolean trueValue = true;
}
