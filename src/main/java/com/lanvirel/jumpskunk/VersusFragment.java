/*
 * Shows the multiplayer menu and forwards each button tap to the activity as one ActionType
 * through game.sendScreenEvent. onCreateView inflates the layout into static view fields, sets the
 * texts and wires the listeners. onResume makes the buttons visible and onPause hides or slides
 * them, both through animateTransition. When the player is signed in and connected the menu
 * buttons animate; otherwise an offline or logged-out banner replaces them.
 */
package com.lanvirel.jumpskunk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanvirel.jumpskunk.views.TextViewOL;

public final class VersusFragment extends Fragment {

    /**
     * Static, so the views are shared by every instance and point at whichever layout onCreateView
     * inflated last.
     */
    private static View rootView;
    private static Animation inAnimation, inAnimationAlt, outAnimation, outAnimationAlt;
    private static TextView friendView, chalView, play3View, backView, titleView, quietHoursView;
    private static TextViewOL offlineView, helpView;
    private static ImageView friendIcon;
    private JumpSkunk game;

    private void onBackClicked(View v) {
        game.sendScreenEvent(GameEnums.ActionType.MULT_BACK);
    }

    private void onFriendClicked(View v) {
        game.sendScreenEvent(GameEnums.ActionType.MULT_FRIEND);
    }

   private void onChalClicked(View v) {
        game.sendScreenEvent(GameEnums.ActionType.MULT_CHAL);
    }

    private void onPlay3Clicked(View v) {
        game.sendScreenEvent(GameEnums.ActionType.MULT_PLAY3);
    }

    private void onQuietHoursClicked(View v) {
        game.sendScreenEvent(GameEnums.ActionType.MULT_QUIET_HOURS);
    }

    private void onHelpClicked(View v) {
        game.sendScreenEvent(GameEnums.ActionType.MULT_HELP);
    }

    /**
     * Despite the parameter names, onPause passes slide-outs and a fade-out and onResume passes
     * slide-ins and a fade-in. The first two animate the menu buttons, the third the banner and
     * back button, and the fourth the title. Each animation is reloaded on every call and forced
     * to 400 ms.
     */
    private void animateTransition(int inAnim, int inAnimAlt, int outAnimAlt, int outAnim) {
        //First, define basic animations for all transitions
        outAnimation = AnimationUtils.loadAnimation(game, outAnim);
        outAnimation.setDuration(400);

        outAnimationAlt = AnimationUtils.loadAnimation(game, outAnimAlt);
        outAnimationAlt.setDuration(400);

        if (PlayLoginFragment.signedIn && ConnectivityReceiver.isConnected) {
            inAnimation = AnimationUtils.loadAnimation(game, inAnim);
            inAnimation.setDuration(400);

            inAnimationAlt = AnimationUtils.loadAnimation(game, inAnimAlt);
            inAnimationAlt.setDuration(400);

            offlineView.setVisibility(View.GONE);
            friendView.startAnimation(inAnimation);
            friendIcon.startAnimation(inAnimation);
            quietHoursView.startAnimation(inAnimation);
            play3View.startAnimation(inAnimationAlt);
            chalView.startAnimation(inAnimationAlt);
            helpView.startAnimation(inAnimation);
        } else {
            // Being offline takes precedence over being logged out when the banner text is chosen.
            if (!ConnectivityReceiver.isConnected) {
                offlineView.setText(getString(R.string.vs_offline));
            } else if (!PlayLoginFragment.signedIn) {
                offlineView.setText(getString(R.string.vs_logged_out));
            }
            offlineView.setVisibility(View.VISIBLE);
            offlineView.startAnimation(outAnimationAlt);
            friendIcon.setVisibility(View.INVISIBLE);
            quietHoursView.setVisibility(View.INVISIBLE);
            friendView.setVisibility(View.INVISIBLE);
            play3View.setVisibility(View.INVISIBLE);
            chalView.setVisibility(View.INVISIBLE);
            helpView.setVisibility(View.INVISIBLE);
        }

        titleView.startAnimation(outAnimation);
        // fade_out means a pause: the back button is hidden at once without animation, unless the
        // game state is S_FRIEND, where it fades. On resume it animates only when invertControls
        // is set and otherwise just stays visible.
        if (outAnimAlt==R.anim.fade_out) {
            if (GameSettings.gameState!= GameEnums.ScreenState.S_FRIEND) {
                backView.setVisibility(View.INVISIBLE);
                return;
            }
        } else {
            if (!game.skunkView.state.settings.invertControls) {
                return;
            }
        }
        backView.startAnimation(outAnimationAlt);
    }

    @Override
    public void onPause() {
        super.onPause();
        animateTransition(R.anim.slide_out_left, R.anim.slide_out_right, R.anim.fade_out, R.anim.slide_out_up);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores every view that an earlier offline pass or pause hid, so animateTransition
        // starts from a visible menu and hides again only what it must.
        backView.setVisibility(View.VISIBLE);
        friendIcon.setVisibility(View.VISIBLE);
        quietHoursView.setVisibility(View.VISIBLE);
        friendView.setVisibility(View.VISIBLE);
        play3View.setVisibility(View.VISIBLE);
        chalView.setVisibility(View.VISIBLE);
        helpView.setVisibility(View.VISIBLE);
        // slide_in_left comes from the platform's android.R.anim set; the other animations are the
        // app's own.
        animateTransition(android.R.anim.slide_in_left, R.anim.slide_in_right, R.anim.fade_in, R.anim.slide_in_down);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        game=(JumpSkunk)getActivity();
        rootView = inflater.inflate(R.layout.frag_vs, container, false);

        backView = rootView.findViewById(R.id.multBackTV);
        titleView = rootView.findViewById(R.id.multTitleTV);
        quietHoursView=rootView.findViewById(R.id.multQuietHoursTV);
        chalView = rootView.findViewById(R.id.multChalTV);
        offlineView=rootView.findViewById(R.id.multOfflineTV);
        friendIcon = rootView.findViewById(R.id.multFriendIV);
        friendView = rootView.findViewById(R.id.multFriendTV);
        play3View=rootView.findViewById(R.id.multPlay3TV);
        helpView=rootView.findViewById(R.id.multHelpTV);

        //Get translated text from the string resources
        titleView.setText(getText(R.string.vs_title));
        friendView.setText(getText(R.string.vs_friend));
        quietHoursView.setText(getText(R.string.quiet_title));
        chalView.setText(getText(R.string.vs_saved));
        play3View.setText(R.string.p3_title);
        backView.setText(getText(R.string.g_back));

        //Create listeners
        backView.setOnClickListener(this::onBackClicked);
        // The friend icon gets no listener; only the text views respond to taps.
        friendView.setOnClickListener(this::onFriendClicked);
        chalView.setOnClickListener(this::onChalClicked);
        play3View.setOnClickListener(this::onPlay3Clicked);
        quietHoursView.setOnClickListener(this::onQuietHoursClicked);
        helpView.setOnClickListener(this::onHelpClicked);

        return rootView;
    }
}
