/*
 * Game play overlay that reports the player's taps and pause requests to the activity.
 * onCreateView reads the start flags from the arguments, hides the pause label when noPause is
 * set, and when the last score is 0 shows a tap hint that fades after 1.5 s and is then removed.
 * Touching the jump text sets activity.pendingFlag and the click that follows clears it, while the
 * pause and test labels send PLAY_PAUSE and PLAY_TEST. onResume fades the pause icon only on a
 * fresh start with hint set.
 */
package com.lanvirel.jumpskunk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The start flags are static and carry over between instances; views, the activity and the fade
 * belong to the instance that created them.
 */
public class PlayFragment extends Fragment {
    private static boolean fromPause;
    private static boolean noPause;
    /**
     * hint and noPause change only when arguments exist, so without arguments they keep the
     * previous instance's values, while fromPause is reset to false.
     */
    private static boolean hint;
    private Animation fadeOutAnim;
    private JumpSkunk activity;
    private ImageView pauseImage;
    private TextView playJumpText;
    private TextView webText;

    private void onPlayClicked(View v) {
        activity.pendingFlag = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webText != null) {
            webText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fade runs 1600 ms with no delay, since onCreateView sets its offset to 0. With
        // fromPause false and hint true the icon fades; when resuming from a pause it is simply
        // hidden. Either way it ends INVISIBLE.
        fadeOutAnim.setDuration(1600);
        if (!fromPause && hint) {
            pauseImage.startAnimation(fadeOutAnim);
        }
        pauseImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (JumpSkunk) getActivity();
        Bundle bundle = getArguments();

        if (bundle != null) {
            fromPause = bundle.getBoolean("fromPause");
            hint = bundle.getBoolean("hint");
            noPause = bundle.getBoolean("noPause");
        } else {
            fromPause = false;
        }

        View layout = inflater.inflate(R.layout.frag_play, container, false);
        playJumpText = layout.findViewById(R.id.playJumpTV);
        pauseImage = layout.findViewById(R.id.playPauseIV);
        TextView pauseText = layout.findViewById(R.id.pause1TV);
        TextView testText = layout.findViewById(R.id.playTestTV);
        webText = layout.findViewById(R.id.play_web_tv);
        if (noPause) {
            pauseText.setVisibility(View.GONE);
        }

        fadeOutAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_out);

        // The hint appears only when the last score is 0. Its fade waits 1500 ms, and the listener
        // sets it GONE at the end so it no longer takes layout space.
        if (GameSettings.lastScore == 0) {
            final TextView tapText = layout.findViewById(R.id.play_tap_tv);
            tapText.setVisibility(View.VISIBLE);
            final Animation tapFadeAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
            tapFadeAnim.setStartOffset(1500);
            tapText.startAnimation(tapFadeAnim);
            tapFadeAnim.setAnimationListener(new Animation.AnimationListener() {
                                                 @Override
                                                 public void onAnimationStart(Animation animation) {
                                                 }

                                                 @Override
                                                 public void onAnimationEnd(Animation animation) {
                                                     tapText.setVisibility(View.GONE);
                                                 }

                                                 @Override
                                                 public void onAnimationRepeat(Animation animation) {
                                                 }
                                             }
            );

        }
        fadeOutAnim.setStartOffset(0);
        playJumpText.setOnClickListener(v -> onPlayClicked(v));

        // Returns false so the touch is not consumed and the click listener still runs, which
        // leaves pendingFlag true from the touch until onPlayClicked clears it.
        playJumpText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                activity.pendingFlag = true;
                return false;
            }
        });

        // Returns true and consumes the touch, so PLAY_PAUSE is sent from this listener and no
        // click is delivered.
        pauseText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                activity.sendScreenEvent(GameEnums.ActionType.PLAY_PAUSE);
                return true;
            }

        });

        testText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.sendScreenEvent(GameEnums.ActionType.PLAY_TEST);
            }

        });

        return layout;

    }

}
