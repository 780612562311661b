/*
 * Shows the screen for a completed training stage. onCreateView marks stage unlockCount as
 * unlocked in the shared settings, then shows either an all-stages-complete message or the stage
 * number. onResume slides the texts in and onPause slides them out. The views are static, so they
 * point at the layout of the most recent instance.
 */
package com.lanvirel.jumpskunk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

import com.lanvirel.jumpskunk.views.TextViewOL;

public class TrainingSuccessFragment extends Fragment {
    private static View successView;
    private static TextViewOL trainingTitleView;
    private static TextViewOL trainingTextView;
    private JumpSkunk activity;
    GameSettings gameState;

    @Override
    public void onPause() {
        super.onPause();
        startAnimation(R.anim.slide_out_up);
    }

    /**
     * Loads a new animation on each call at 400 ms; title and text share it so they move together.
     */
    final void startAnimation(int anim) {

        Animation slide = AnimationUtils.loadAnimation(activity, anim);
        slide.setDuration(400);
        trainingTitleView.startAnimation(slide);
        trainingTextView.startAnimation(slide);
    }

    @Override
    public void onResume() {
        super.onResume();
        startAnimation(R.anim.slide_in_down);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (JumpSkunk) getActivity();
        gameState = activity.skunkView.state.settings;
        successView = inflater.inflate(R.layout.frag_how_success, container, false);
        trainingTextView = successView.findViewById(R.id.trainingTextTV);
        trainingTitleView = successView.findViewById(R.id.trainingTitleTV);

        getArguments();
        // unlockCount is one-based here, so a count of 3 marks index 2, and a count of 0 would
        // give index -1 and throw ArrayIndexOutOfBoundsException.
        gameState.unlockedLevels[gameState.unlockCount - 1] = true;
        // The all-complete message needs the first five flags and showTutorial; otherwise a count
        // of 3 shows "You have completed training stage 3!".
        if (gameState.unlockedLevels[0]
                && gameState.unlockedLevels[1]
                && gameState.unlockedLevels[2]
                && gameState.unlockedLevels[3]
                && gameState.unlockedLevels[4] && gameState.showTutorial) {
            trainingTextView.setText(" All training stages complete! ");

        } else {

            trainingTextView.setText(" You have completed training stage " + (int) gameState.unlockCount + "! ");
        }

        return successView;

    }
}
