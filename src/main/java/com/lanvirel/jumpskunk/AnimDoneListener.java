/*
 * Sets the owning FinishFragment's animDone flag when the animator it listens to ends;
 * FinishFragment attaches it to its player-head slide.
 */
package com.lanvirel.jumpskunk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimDoneListener extends AnimatorListenerAdapter {
    final FinishFragment owner;
    AnimDoneListener(FinishFragment parent) {
        super();
        owner = parent;
    }
    @Override
    public void onAnimationEnd(Animator animation) {

        owner.animDone = true;
    }
}
