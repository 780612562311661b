/*
 * Holds a slot with an id fixed at construction, a changeable value, a scale starting at 1, and
 * enabled and pending flags starting false.
 */
package com.lanvirel.jumpskunk;

public class Slot {

    public final int id;
    public float scale = 1.0F;
    public float value;
    public boolean enabled = false;
    boolean pending = false;

    public Slot(int X, float Y) {
        id = X;
        value = Y;
    }
}
