/*
 * Shows the initial requirements screen and reports a tap on its next label to the JumpSkunk
 * activity as an INIT_NEXT event. onCreateView inflates the layout, caches its views in static
 * fields and wires the click. onResume fades the how-to layout in when animateIn is set.
 */
package com.lanvirel.jumpskunk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.lanvirel.jumpskunk.views.TextViewOL;

public class InitRequirementsFragment extends Fragment {

    // cached objects
    private static View rootView;
    private static TextViewOL nextTV,titleTV;
    private static ConstraintLayout howToLayout;
    private JumpSkunk activity;
    private static Animation fadeAnimation;

    /**
     * Checked in onResume; when false, the layout appears with no fade.
     */
    private static boolean animateIn;

    private void onNextClicked(View v) {
        activity.sendScreenEvent(GameEnums.ActionType.INIT_NEXT);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(animateIn){
            fadeAnimation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
            // Overrides the platform fade duration so the fade lasts 1.3 seconds.
            fadeAnimation.setDuration(1300);
            howToLayout.startAnimation(fadeAnimation);
        }

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host must be a JumpSkunk, or this cast throws ClassCastException.
        activity = (JumpSkunk) getActivity();

        rootView = inflater.inflate(R.layout.frag_init_req, container, false);

        // instantiate views
        howToLayout = rootView.findViewById(R.id.howToCL);

        // TextViews
        nextTV = rootView.findViewById(R.id.init_req_nextTV);

        titleTV= rootView.findViewById(R.id.init_req_titleTV);

        // Listeners
        nextTV.setOnClickListener(this::onNextClicked);

        return rootView;
    }
}
