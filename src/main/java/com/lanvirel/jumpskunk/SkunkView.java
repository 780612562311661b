/*
 * Hosts the OpenGL surface and resets counters on the attached renderer state on pause and resume.
 * That state must be assigned before either call, or these methods throw.
 */
package com.lanvirel.jumpskunk;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public final class SkunkView
        extends GLSurfaceView {

    public float posX;
    public float posY;
    public SkunkRenderer state;
    private JumpSkunk game;

    public SkunkView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public final void onPause() {
        super.onPause();
        state.fpsCounter = 1;
        state.bestDistance = 0;
    }

    @Override
    public final void onResume() {
        super.onResume();
        state.fpsCounter = 0;
        state.bestDistance = 0;
        state.scoreValue = 0;
    }

    @Override
    public final void setX(float posX) {
        this.posX = posX;
    }

    @Override
    public final void setY(float posY) {
        this.posY = posY;
    }

    public final void setJS(JumpSkunk js) {
        this.game = js;
    }
}
