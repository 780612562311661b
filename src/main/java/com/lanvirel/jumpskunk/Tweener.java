package com.lanvirel.jumpskunk;

/**
 * Class used to define, hold and implement simple tween path animations for display components.
 * <br>
 * Tweens are straight line moves from a to b over a set time period.
 * <br>
 * Position values of 99 and rotation values of 999 passed to the setters mean 'keep the current value'.
 */
class Tweener {
    float angleDeg; //Relative angle of the item
    float orbitRadius; // distance from the reference point
    float screenX;//Display position X
    float currentY;
    float currentX;
    float offsetY;
    float offsetX;
    float startX;
    float deltaX;
    float endPosX;
    float startY;
    float deltaY;
    float endPosY;
    float angle;
    float startAngle;
    float deltaAngle;
    float endRot;
    float screenRot;
    float scaleX = 1;
    float baseWidth;
    float startScaleX;
    float endX;
    float scaleY = 1;
    float baseHeight;
    float startScaleY;
    float endY;
    /**
     * Used as elapsed milliseconds since the tween started, not as a timestamp.
     */
    double startMs;
    double endMs;
    double scaleElapsedMs;
    double scaleDurationMs;
    double fadeDurationMs;
    boolean visible = false;
    float alpha = 0;
    float startAlpha;
    int frameIndex = 0;
    /**
     * Update calls only advance the tween while mode is 1.
     */
    int mode;// = 0        (no change)
    // 1        (linear move)
    double durationMs;
    float width;
    float height;
    float speedScale = 1.0f;
    Tweener parent = null;
    Tweener sibling = null;
    float depth = 1;
    int alignment = 0;
    int priority = 0;
    int flags = 0;
    float defaultAngle = 0f;
    /**
     * The fields below are set and read by the player animation (PlayerState); no method here
     * uses them.
     */
    float shiftX;
    float shiftY;
    float wave;
    float waveCos;
    float spin;
    int stage;
    // Eye glance tween: state -1 waiting, 0 idle, 1 move out, 2 hold, 3 set up return, 4 move
    // back. Times are in milliseconds.
    int tweenState;
    double tweenTime;
    double tweenDuration;
    double holdTime;
    double holdDuration;
    float invDuration;
    float targetX;
    float targetY;
    float lookAngle;
    /**
     * With no orbit radius, the item sits at the reference point plus its offsets.
     */
    Tweener() {
        this.screenX = 0;
        this.currentY = 0;
    }

    Tweener(float orbitRadius, float angleDeg) {
        this.orbitRadius = orbitRadius;
        this.angleDeg = angleDeg;
        this.screenX = 0;
        this.currentY = 0;
    }

    /**
     * Sets a start and end destination for the tweened item.
     *
     * @param startX      Start X
     * @param endPosX     End X.
     * @param startY      Start Y
     * @param endPosY     End Y.
     * @param startAngle  Start rotation in degrees
     * @param endRot      End rotation in degrees
     * @param durationMs  Duration of the animation
     * @param priority    Highest priority setting wins if it is set.
     */
    final void startMove(float startX, float endPosX, float startY, float endPosY, float startAngle, float endRot, double durationMs, int priority) {
        // A call whose priority is lower than the active one is ignored. Priority resets to 0 when
        // a tween completes, so after that any call wins.
        if (priority >= this.priority) {
            // 99 keeps the current position, so the move starts from currentX.
            if (startX != 99f) {
                this.startX = startX;
                currentX = startX;
            } else
                this.startX = currentX;
            if (startY != 99f) {
                this.startY = startY;
                offsetY = startY;
            } else
                this.startY = offsetY;
            // 999 keeps the current rotation, so the turn starts from angle.
            if (startAngle != 999f) {
                this.startAngle = startAngle;
                angle = startAngle;
            } else
                this.startAngle = angle;
            this.priority = priority;
            if (endPosX != 99f) {
                this.deltaX = endPosX - this.startX;
                this.endPosX = endPosX;
            } else {
                this.deltaX = 0f;
                this.endPosX = currentX;
            }
            if (endPosY != 99f) {
                this.deltaY = endPosY - this.startY;
                this.endPosY = endPosY;
            } else {
                this.deltaY = 0f;
                this.endPosY = offsetY;
            }
            if (endRot != 999f) {
                this.deltaAngle = endRot - this.startAngle;
                this.endRot = endRot;
            } else {
                this.deltaAngle = 0f;
                this.endRot = this.angle;
            }
            this.startMs = 0;
            this.durationMs = durationMs;
            this.mode = 1;
        }
    }

    /**
     * Advances the tween and places the item on its orbit around the reference point.
     */
    final void updateOrbit(double dt, float refx, float refy, float angle) {
        // dt is scaled by 1000 to match durationMs, which is in milliseconds.
        double ldt = dt * 1000;
        if (this.mode == 1) {
            // Linear step: each update adds delta·(elapsed/duration). For example, deltaX 100 over
            // 500 ms with dt 0.016 adds 3.2 per update, reaching the end in about 31 updates.
            if (this.startMs < this.durationMs) {
                if (this.deltaX != 0)
                    currentX = (float) (currentX + this.deltaX * (ldt / this.durationMs));
                if (this.deltaY != 0)
                    offsetY = (float) (offsetY + this.deltaY * (ldt / this.durationMs));
                if (deltaAngle != 0)
                    this.angle = (float) (this.angle + this.deltaAngle * (ldt / this.durationMs));
            } else {
                currentX = this.endPosX;
                offsetY = this.endPosY;
                this.angle = this.endRot;
                this.priority = 0;
                this.mode = 0;
                this.startMs = 0;
            }
            this.startMs = this.startMs + ldt;
        }
        // Places the item at orbitRadius from the reference point, at angle (angleDeg + angle)
        // degrees; 0.01745 ≈ π/180. For example, with radius 10, angleDeg 90, angle 0 and ref
        // (0,0), x = -10 + currentX and y = offsetY.
        this.screenX = (refx - (orbitRadius * (float) Math.sin((angleDeg + angle) * 0.01745f))) + currentX;
        currentY = refy + (orbitRadius * (float) Math.cos((angleDeg + angle) * 0.01745f)) + offsetY;
        // Screen rotation combines the item's own rotation with the reference rotation.
        screenRot = this.angle + angle;
    }

    /**
     * As updateOrbit() but with the orbit radius multiplied by scaleFactor.
     */
    final void updateScaled(double dt, float refx, float refy, float angle, float scaleFactor) {
        double ldt = dt * 1000;
        if (this.mode == 1) {
            if (this.startMs < this.durationMs) {
                if (this.deltaX != 0)
                    currentX = (float) (currentX + this.deltaX * (ldt / this.durationMs));
                if (this.deltaY != 0)
                    offsetY = (float) (offsetY + this.deltaY * (ldt / this.durationMs));
                if (deltaAngle != 0)
                    this.angle = (float) (this.angle + this.deltaAngle * (ldt / this.durationMs));
            } else {
                currentX = this.endPosX;
                offsetY = this.endPosY;
                this.angle = this.endRot;
                this.priority = 0;
                this.mode = 0;
                this.startMs = 0;
            }
            this.startMs = this.startMs + ldt;
        }
        // Same placement as updateOrbit, with the radius scaled first; scaleFactor 0.5 halves the
        // distance from the reference point.
        this.screenX = (refx - (orbitRadius * scaleFactor * (float) Math.sin((angle + angleDeg) * 0.01745f))) + currentX;
        currentY = refy + (orbitRadius * scaleFactor * (float) Math.cos((angle + angleDeg) * 0.01745f)) + offsetY;
        screenRot = this.angle + angle;
    }

    /**
     * Sets a start and end destination for an item which is only rotating (no x,y movement).
     *
     * @param startAngle  Start rotation in degrees
     * @param endRot      End rotation in degrees
     * @param durationMs  Duration of the animation
     * @param priority    Highest priority setting wins if it is set.
     */
    final void startRotate(float startAngle, float endRot, double durationMs, int priority) {
        if (priority >= this.priority) {
            if (startAngle != 999f) {
                this.startAngle = startAngle;
                angle = startAngle;
            } else
                this.startAngle = angle;
            this.priority = priority;
            if (endRot != 999f) {
                this.deltaAngle = endRot - this.startAngle;
                this.endRot = endRot;
            } else {
                this.deltaAngle = 0f;
                this.endRot = this.angle;
            }
            this.startMs = 0;
            this.durationMs = durationMs;
            this.mode = 1;
        }
    }

    /**
     * Sets the instant heading for the item (direction and speed)
     *
     * @param heading  Direction in degrees
     * @param velocity Speed of travel
     */
    final void setHeading(float heading, float velocity) {
        // Heading is converted with π/180. Speed is split as x = v·sin and y = v·cos, so heading 0
        // points along +Y.
        float angle = heading * 0.01745329f;
        if (heading < 0 || heading > 180)
            this.alignment = 56;
        else
            this.alignment = 52;
        this.screenX = velocity * (float) Math.sin(angle);
        currentY = velocity * (float) Math.cos(angle);
    }

    /**
     * Sets an instant target position and rotation for this item
     *
     * @param x        X coordinate to set
     * @param y        Y coordinate to set
     * @param rotation Rotation in degrees to set
     * @param priority Highest priority setting wins if it is set.
     */
    final void setTarget(float x, float y, float rotation, int priority) {
        // Y goes into offsetY, which the orbit updates add on. mode is left unchanged.
        if (priority >= this.priority) {
            if (x != 99f) {
                this.endPosX = x;
                currentX = x;
            }
            if (y != 99f) {
                this.endPosY = y;
                offsetY = y;
            }
            if (rotation != 999f) {
                this.endRot = rotation;
                angle = rotation;
            }
            this.priority = priority;
            this.startMs = 0;
            this.durationMs = 0;
        }
    }

    /**
     * As setTarget() but only sets rotation
     *
     * @param rotation Rotation in degrees to set
     * @param priority Highest priority setting wins if it is set.
     */
    final void setRotationTarget(float rotation, int priority) {
        if (priority >= this.priority) {
            if (rotation != 999f) {
                this.endRot = rotation;
                angle = rotation;
            }
            this.priority = priority;
            this.startMs = 0;
            this.durationMs = 0;
        }
    }
}
