/*
 * Sets ResultFragment's static animationDone flag when the attached animator ends, so later
 * readers of the flag run their animators with zero duration.
 */
package com.lanvirel.jumpskunk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ResultAnimEndListener extends AnimatorListenerAdapter {

    final ResultFragment fragment;

    ResultAnimEndListener(ResultFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ResultFragment.animationDone = true;
    }
}
