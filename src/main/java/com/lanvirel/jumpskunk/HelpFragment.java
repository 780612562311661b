/*
 * Builds the help screen from frag_mm_help and reuses its review panel as a tutorial prompt. Taps
 * are forwarded to the JumpSkunk activity as screen events. onCreateView stores the views and the
 * activity in static fields. onResume and onPause animate the back text and the visible review
 * panel in or out, with GameSettings.visMode choosing the slide direction. onDestroyView clears
 * those statics only while they still belong to this instance's view.
 */
package com.lanvirel.jumpskunk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.lanvirel.jumpskunk.views.TextViewOL;

/**
 * Help screen. The host activity and the views live in static fields, so they refer to the most
 * recently created view until it is destroyed. The host must be JumpSkunk, or the cast in
 * onCreateView throws.
 */
public class HelpFragment extends Fragment {

    private static JumpSkunk activity;

    private static View spacerView;

    private static Space helpSpace;

    /**
     * Loads the animations with activity as the context, so onCreateView must have set it first.
     * backText always fades, and the review panel slides only while it is visible.
     */
    private void animateTransition(final int sliderResource, final int faderResource) {

        Animation slideAnimation = AnimationUtils.loadAnimation(activity, sliderResource);
        Animation fadeAnimation = AnimationUtils.loadAnimation(activity, faderResource);

        // Both durations are fixed at 400 ms, overriding whatever the animation resources specify.
        slideAnimation.setDuration(400);
        fadeAnimation.setDuration(400);

        backText.startAnimation(fadeAnimation);
        if (reviewLayout.getVisibility() == View.VISIBLE) {

            reviewLayout.startAnimation(slideAnimation);
        }
    }

    /**
     * Click handler wired to backText in onCreateView; it forwards MM_HELP_BACK to the activity.
     */
    private static void onBackClicked(View view) {

        activity.sendScreenEvent(GameEnums.ActionType.MM_HELP_BACK);
    }

    /**
     * Click handler wired to yesText, which onCreateView relabels as the tutorial button; it
     * forwards MM_HELP_1.
     */
    private static void onHelp1Clicked(View view) {

        activity.sendScreenEvent(GameEnums.ActionType.MM_HELP_1);
    }

    @Override
    public void onPause() {

        super.onPause();

        // visMode 0 slides the panel down and out, and any other mode slides it out to the left;
        // the back text fades out either way.
        animateTransition(GameSettings.visMode == 0 ? R.anim.slide_out_down : R.anim.slide_out_left, R.anim.fade_out);
    }

    @Override
    public void onResume() {

        super.onResume();

        animateTransition(GameSettings.visMode == 0 ? R.anim.slide_in_up : R.anim.slide_in_left, R.anim.fade_in);
    }

    public static TextViewOL helpDesc2Text;
    public static TextViewOL helpDesc3Text;
    public static TextViewOL backText;
    public static TextViewOL titleText;
    public static TextViewOL yesText;

    private static ConstraintLayout reviewLayout;

    @Override
    public void onDestroyView() {

        View root = getView();
        // Clears the statics only if backText is still the back view inside this fragment's own
        // layout. If a newer instance has already replaced them, this check leaves that instance's
        // references alone.
        if (root != null && backText != null && root.findViewById(R.id.mmHelpBackTV) == backText) {
            activity = null;
            spacerView = null;
            helpSpace = null;
            helpDesc2Text = null;
            helpDesc3Text = null;
            backText = null;
            titleText = null;
            yesText = null;
            reviewLayout = null;
        }

        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        activity = (JumpSkunk) getActivity();

        View view = inflater.inflate(R.layout.frag_mm_help, container, false);

        backText = (TextViewOL) view.findViewById(R.id.mmHelpBackTV);
        yesText = (TextViewOL) view.findViewById(R.id.revYesTV);
        reviewLayout = (ConstraintLayout) view.findViewById(R.id.revCL);


        helpDesc2Text = (TextViewOL) view.findViewById(R.id.mmHelpDesc2TV);
        helpDesc3Text = (TextViewOL) view.findViewById(R.id.mmHelpDesc3TV);

        spacerView = view.findViewById(R.id.purchaseStatusSpacerV);

        titleText = (TextViewOL) view.findViewById(R.id.revTitleTV);

        helpSpace = (Space) view.findViewById(R.id.mmHelpSp);

        // With visMode not 0 and hints shown, spacerView is set to GONE, which removes it from the
        // layout.
        if (GameSettings.visMode != 0) {
            if (GameSettings.showHints)
                spacerView.setVisibility(View.GONE);
        }

        // visMode 0 removes helpSpace from the layout with GONE.
        if (GameSettings.visMode == 0) {

            helpSpace.setVisibility(View.GONE);
        }

        // The review panel's yes button gets the tutorial label and is made visible, and its title
        // shows the help title.
        yesText.setText(getString(R.string.tut_button));
        yesText.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.mm_help_Title));

        backText.setOnClickListener(HelpFragment::onBackClicked);

        yesText.setOnClickListener(HelpFragment::onHelp1Clicked);

        return view;
    }
}
