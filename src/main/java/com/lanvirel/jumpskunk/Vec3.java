package com.lanvirel.jumpskunk;

/**
 * Three mutable floats: an x, y, z position or an r, g, b colour.
 */
final class Vec3 {
    float x;
    float y;
    float z;

    Vec3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
