/*
 * Shows a tutorial tip after a failed run: onCreateView inflates the layout, picks a tip text and
 * image from the unlock count in the game settings, and wires two text buttons that send retry or
 * back events to the host activity. onResume slides the title in and fades the other views in, and
 * onPause plays the matching exit animations. Both lifecycle methods use the static view
 * references that onCreateView stores, so the view must exist before either one runs.
 */
package com.lanvirel.jumpskunk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.lanvirel.jumpskunk.views.TextViewOL;

public class HowFailFragment extends Fragment {
    private JumpSkunk activity;
    GameSettings settings;
    /**
     * Views and animations are static, so all instances of this fragment share them, and each call
     * to onCreateView replaces them.
     */
    private static View rootView;
    private static TextViewOL tipText, retryText, backText, titleText;
    private static ImageView tipImage;

    private static Animation fadeInAnim;
    private static Animation fadeOutAnim;
    private static Animation slideInAnim;
    private static Animation slideOutAnim;

    /**
     * Retry sends HOW_TRAIN_1 to the activity, which decides which screen comes next.
     */
    private void onRetryClick(View view) {
        activity.sendScreenEvent(GameEnums.ActionType.HOW_TRAIN_1);
    }

    private void onBackClick(View view) {
        activity.sendScreenEvent(GameEnums.ActionType.HOW_BACK);
    }

    /*--------------------- OnPause ---------------------*/

    @Override
    public void onPause() {
        super.onPause();


        // Animations are loaded again on each pause, so the 600 ms duration is set on a new
        // instance. The one fade-out instance is started on four views so that they fade together.
        slideOutAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_up);
        fadeOutAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
        fadeOutAnim.setDuration(600);

        titleText.startAnimation(slideOutAnim);

        tipText.startAnimation(fadeOutAnim);
        backText.startAnimation(fadeOutAnim);
        retryText.startAnimation(fadeOutAnim);
        tipImage.startAnimation(fadeOutAnim);
    }

    /*--------------------- OnResume ---------------------*/

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: the title slides down into place while the other four views share a
        // single 1000 ms fade-in.
        slideInAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_down);
        fadeInAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        fadeInAnim.setDuration(1000);

        titleText.startAnimation(slideInAnim);
        tipText.startAnimation(fadeInAnim);
        backText.startAnimation(fadeInAnim);
        retryText.startAnimation(fadeInAnim);
        tipImage.startAnimation(fadeInAnim);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be a JumpSkunk, or this cast throws. Settings are read through
        // the activity's game view state.
        activity = (JumpSkunk) getActivity();
        settings = activity.skunkView.state.settings;
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.frag_how_fail, container, false);
        backText = rootView.findViewById(R.id.howFailBackTV);
        titleText = rootView.findViewById(R.id.howFailTitleTV);
        retryText = rootView.findViewById(R.id.howFailRetryTV);
        tipImage = rootView.findViewById(R.id.howFailIV);
        tipText = rootView.findViewById(R.id.howFailTipTV);
        getArguments();

        //setTipText
        if (settings.unlockCount == 1) {
            tipText.setText(getString(R.string.tutoral_1));
            tipImage.setImageResource(R.drawable.how_to_1);
        } else if (settings.unlockCount == 2) {
            tipText.setText(getString(R.string.tutoral_2));
            tipImage.setImageResource(R.drawable.how_to_2);
        } else if (settings.unlockCount == 3) {
            tipText.setText(getString(R.string.tutoral_3));
            tipImage.setImageResource(R.drawable.how_to_3);
        } else if (settings.unlockCount == 4) {
            tipText.setText(getString(R.string.tutoral_4));
            tipImage.setImageResource(R.drawable.how_to_4);
        } else {
            tipText.setText(getString(R.string.tutoral_5));
            tipImage.setImageResource(R.drawable.how_to_5);
        }
        //setClip
        tipImage.setClipToOutline(true);
        backText.setOnClickListener(this::onBackClick);
        retryText.setOnClickListener(this::onRetryClick);
        return rootView;
    }


}
