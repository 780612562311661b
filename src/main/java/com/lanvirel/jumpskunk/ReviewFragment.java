/*
 * Shows a review prompt with three choices, and each choice sends a matching REVIEW_ action to the
 * hosting JumpSkunk activity. The layout slides and fades in on resume and out on pause. It slides
 * vertically when GameSettings.visMode is 0 and sideways otherwise.
 */
package com.lanvirel.jumpskunk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.lanvirel.jumpskunk.views.TextViewOL;

public class ReviewFragment extends Fragment {
    /**
     * Static and set in onCreateView, so they point at the views of the most recently created
     * instance.
     */
    public static TextViewOL reviewYesView, reviewLaterView, reviewAlreadyView;
    private static ConstraintLayout reviewLayout;
    private static JumpSkunk activity;

    public ReviewFragment() {
    }

    /**
     * Needs activity and reviewLayout from onCreateView, which the fragment lifecycle runs before
     * onResume. Both parts run together for 400 ms, and the set copies the fade's fill-after flag
     * so the layout keeps the fade's end state when that resource asks for it.
     */
    private void runTransition (int anim1, int anim2) {
        final Animation transitionAnim1 = AnimationUtils.loadAnimation(activity, anim1);
        final Animation transitionAnim2 = AnimationUtils.loadAnimation(activity, anim2);

        transitionAnim1.setDuration(400);
        transitionAnim2.setDuration(400);

        final AnimationSet transitionSet = new AnimationSet(false);
        transitionSet.addAnimation(transitionAnim1);
        transitionSet.addAnimation(transitionAnim2);
        transitionSet.setFillAfter(transitionAnim2.getFillAfter());
        reviewLayout.startAnimation(transitionSet);
    }

    private static void onYesClicked(View v) {
        activity.sendScreenEvent(GameEnums.ActionType.REVIEW_YES);
    }

    private static void onLaterClicked(View v) {
        activity.sendScreenEvent(GameEnums.ActionType.REVIEW_LATER);
    }

    private static void onNeverClicked(View v) {
        activity.sendScreenEvent(GameEnums.ActionType.REVIEW_NEVER);
    }

    @Override
    public void onPause() {
        super.onPause();
        runTransition(GameSettings.visMode == 0 ? R.anim.slide_out_down : R.anim.slide_out_left, R.anim.fade_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        runTransition(GameSettings.visMode == 0 ? R.anim.slide_in_up : R.anim.slide_in_left, R.anim.fade_in);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Throws ClassCastException if the host activity is not a JumpSkunk.
        activity = (JumpSkunk) getActivity();
        View v = inflater.inflate(R.layout.frag_review, container, false);

        reviewYesView = (TextViewOL) v.findViewById(R.id.revYesTV);
        reviewAlreadyView = (TextViewOL) v.findViewById(R.id.revAlreadyTV);
        reviewLaterView = (TextViewOL) v.findViewById(R.id.revLaterTV);
        reviewLayout = (ConstraintLayout) v.findViewById(R.id.revCL);

        reviewYesView.setOnClickListener(view -> this.onYesClicked(view));
        reviewLaterView.setOnClickListener(view -> this.onLaterClicked(view));
        // The "already" option sends REVIEW_NEVER.
        reviewAlreadyView.setOnClickListener(view -> this.onNeverClicked(view));

        return v;
    }
}
