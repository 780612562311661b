/*
 * Edits five vibration events (jump, crash, hover, bounce and land), each with an on/off switch
 * and a 0–100 time bar. onCreateView seeds the controls from the arguments before any listener is
 * attached. It then wires every switch and bar to write straight into the shared VibrationSettings
 * in the game state and report OPTV_CHANGE. Turning a switch on also plays a test vibration using
 * that bar's current value. The Default and Off labels only move the controls, so the same
 * listeners carry their changes into the settings.
 */
package com.lanvirel.jumpskunk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.lanvirel.jumpskunk.SkunkRenderer.VibrationSettings;
import com.lanvirel.jumpskunk.views.TextViewOL;

public class VibrationOptionsFragment extends Fragment {
    /**
     * 0 goes back with OPTV_BACK; any other value sends MAINMENU. It stays 0 when no arguments are
     * given.
     */
    private short backTarget;
    private JumpSkunk game;

    /**
     * These are static, so they hold the views of the most recently created instance.
     */
    private static TextViewOL titleTV;
    private static TextViewOL backTV;
    private static TextViewOL offTV;
    private static TextViewOL defaultTV;

    private static Animation animation1;
    private static Animation animation2;
    private static Animation listAnimation;
    ScrollView mainScroll;

    private void animateViews(int main, int title, int list) {
        // The three animations are reloaded on every call from the given resources and forced to
        // 400 ms. offTV and defaultTV share animation1 with mainScroll, so they move together.
        animation1 = AnimationUtils.loadAnimation(game, main);
        animation2 = AnimationUtils.loadAnimation(game, title);
        listAnimation = AnimationUtils.loadAnimation(game, list);
        animation1.setDuration(400);
        animation2.setDuration(400);
        listAnimation.setDuration(400);
        titleTV.startAnimation(animation2);
        mainScroll.startAnimation(animation1);
        offTV.startAnimation(animation1);
        defaultTV.startAnimation(animation1);
    }

    private  void setJumpVibration(VibrationSettings VS, SeekBar skb,CompoundButton c, boolean ck){
        // Unlike the other four setters, this one stores the flag and vibrates before reporting
        // OPTV_CHANGE.
        VS.jumpEnabled = ck;
        if ( VS.jumpEnabled)
            game.skunkView.state.vibrator.vibrate(skb.getProgress());
        game.sendScreenEvent(GameEnums.ActionType.OPTV_CHANGE);
    }

    private  void setHoverVibration(VibrationSettings VS, SeekBar skb,CompoundButton c, boolean ck){
        game.sendScreenEvent(GameEnums.ActionType.OPTV_CHANGE);
        VS.hoverEnabled = ck;
        if (VS.hoverEnabled) {
            game.skunkView.state.vibrator.vibrate(skb.getProgress());
        }
    }

    private  void setCrashVibration(VibrationSettings VS, SeekBar skb,CompoundButton c, boolean ck){
        game.sendScreenEvent(GameEnums.ActionType.OPTV_CHANGE);
        // Same pattern as hover: report the event, store the flag, then vibrate only when enabled.
        VS.crashEnabled = ck;
        if (VS.crashEnabled)
            game.skunkView.state.vibrator.vibrate(skb.getProgress());
    }

    private  void setBounceVibration(VibrationSettings VS, SeekBar skb,CompoundButton c, boolean ck){
        game.sendScreenEvent(GameEnums.ActionType.OPTV_CHANGE);
        VS.bounceEnabled = ck;
        if (VS.bounceEnabled)
            game.skunkView.state.vibrator.vibrate(skb.getProgress());
    }

    private  void setLandVibration(VibrationSettings VS, SeekBar skb,CompoundButton c, boolean ck){
        game.sendScreenEvent(GameEnums.ActionType.OPTV_CHANGE);
        VS.landEnabled = ck;
        if (VS.landEnabled)
            game.skunkView.state.vibrator.vibrate(skb.getProgress());
    }

    @Override
    public void onPause() {
        super.onPause();
        animateViews(R.anim.slide_out_left, R.anim.slide_out_up,R.anim.slide_out_right);
        // backTV is not in animateViews, so it is hidden instead of sliding out.
        backTV.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        backTV.setVisibility(View.VISIBLE);
        // backTV is made visible before the other views slide in.
        animateViews(R.anim.slide_in_left, R.anim.slide_in_down,R.anim.slide_in_right);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        game=(JumpSkunk) getActivity();
        View v = inflater.inflate(R.layout.frag_options_v, container, false);
        // The listeners below write into this object directly, so each change reaches the game
        // state the moment it is made.
        VibrationSettings VS = game.skunkView.state.vibrationSettings;
        mainScroll=(ScrollView) v.findViewById(R.id.mainSV);
        titleTV=(TextViewOL)v.findViewById(R.id.optVTitle);
        backTV=(TextViewOL)v.findViewById(R.id.optVBackTV);
        offTV=(TextViewOL)v.findViewById(R.id.optVOffTV);
        defaultTV=(TextViewOL)v.findViewById(R.id.optVDefaultTV);
        final Switch jSW=(Switch)v.findViewById(R.id.vibJumpSW), cSW=(Switch) v.findViewById(R.id.vibCrashSW), bSW=(Switch) v.findViewById(R.id.vibBounceSW), hSW=(Switch) v.findViewById(R.id.vibHoverSW), lSW=(Switch) v.findViewById(R.id.vibLandSW);
        final SeekBar jSK=(SeekBar)v.findViewById(R.id.vibJumpSB),bSK=(SeekBar)v.findViewById(R.id.vibBounceSB),hSK=(SeekBar)v.findViewById(R.id.vibHoverSB),lSK=(SeekBar)v.findViewById(R.id.vibLandSB),cSK=(SeekBar)v.findViewById(R.id.vibCrashSB);
        // Each bar spans 0–100, and setProgress clamps any value outside that range.
        cSK.setMax(100); jSK.setMax(100); bSK.setMax(100); hSK.setMax(100); lSK.setMax(100);

        jSW.setText( game.getText(R.string.opt_s_jump));
        bSW.setText( game.getText(R.string.opt_s_bounce));
        cSW.setText( game.getText(R.string.opt_s_crash));
        hSW.setText( game.getText(R.string.opt_s_hover));
        lSW.setText( game.getText(R.string.opt_s_land));
        titleTV.setText( game.getText(R.string.opt_v_title));
        backTV.setText( game.getText(R.string.g_back));
        defaultTV.setText( game.getText(R.string.opt_s_default));
        offTV.setText( game.getText(R.string.opt_v_off));

        Bundle args=getArguments();
        // Without arguments, the controls keep their layout defaults and backTarget stays 0.
        if (args!=null) {
            backTarget=args.getShort("backTo");

            // Set before the listeners are attached below, so seeding fires no vibration, no event
            // and no write to VS.
            jSW.setChecked(args.getBoolean("jump"));
            cSW.setChecked(args.getBoolean("crash"));
            hSW.setChecked(args.getBoolean("hover"));
            bSW.setChecked(args.getBoolean("bounce"));
            lSW.setChecked(args.getBoolean("land"));

            // Times arrive as shorts; getShort returns 0 for a missing key.
            jSK.setProgress(args.getShort("jumpT"));
            cSK.setProgress(args.getShort("crashT"));
            hSK.setProgress(args.getShort("hoverT"));
            lSK.setProgress(args.getShort("landT"));
            cSK.setProgress(args.getShort("crashT"));
            bSK.setProgress(args.getShort("bounceT"));
        }

        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (backTarget==0) {
                    game.sendScreenEvent(GameEnums.ActionType.OPTV_BACK);
                }else{
                    game.sendScreenEvent(GameEnums.ActionType.MAINMENU);
                }
            }
        });

        defaultTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // These calls run through the switch and bar listeners, so VS is updated and
                // events are sent. Switches change before bars, so a newly enabled switch vibrates
                // with the old bar value. For example, with bounce off and its bar at 50, tapping
                // Default vibrates at 50, then the bar drops to 20.
                bSW.setChecked(true);
                cSW.setChecked(true);
                jSW.setChecked(false);
                lSW.setChecked(false);
                hSW.setChecked(false);

                bSK.setProgress(20);
                cSK.setProgress(40);
                jSK.setProgress(3);
                lSK.setProgress(2);
                hSK.setProgress(4);
            }
        });

        offTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only the switches turn off; stored times and bar positions stay as they were.
                bSW.setChecked(false);
                jSW.setChecked(false);
                lSW.setChecked(false);
                hSW.setChecked(false);
                cSW.setChecked(false);
            }
        });

        // setChecked calls these listeners only when the checked state actually changes.
        jSW.setOnCheckedChangeListener((c, ck) ->setJumpVibration(VS,jSK,c,ck) );
        hSW.setOnCheckedChangeListener((c, ck) ->setHoverVibration(VS,hSK,c,ck));
        cSW.setOnCheckedChangeListener((c, ck) ->setCrashVibration(VS,cSK,c,ck));
        bSW.setOnCheckedChangeListener((c, ck) ->setBounceVibration(VS,bSK,c,ck));
        lSW.setOnCheckedChangeListener((c, ck) ->setLandVibration(VS,lSK,c,ck));

        jSK.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                // Runs for user drags and for setProgress calls alike, since the fromUser flag is
                // ignored; every step sends an event.
                VS.jumpTime=(short) jSK.getProgress();
                game.sendScreenEvent(GameEnums.ActionType.OPTV_CHANGE);
            }

            public void onStartTrackingTouch(SeekBar arg0) {
            }

            public void onStopTrackingTouch(SeekBar arg0) {}

        });

        hSK.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                VS.hoverTime=(short) hSK.getProgress();
                game.sendScreenEvent(GameEnums.ActionType.OPTV_CHANGE);

            }

            public void onStartTrackingTouch(SeekBar arg0) {
            }

            public void onStopTrackingTouch(SeekBar arg0) {}

        });

        cSK.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                VS.crashTime=(short) cSK.getProgress();
                game.sendScreenEvent(GameEnums.ActionType.OPTV_CHANGE);

            }

            public void onStartTrackingTouch(SeekBar arg0) {
            }

            public void onStopTrackingTouch(SeekBar arg0) {
            }

        });

        bSK.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                VS.bounceTime=(short) bSK.getProgress();
                game.sendScreenEvent(GameEnums.ActionType.OPTV_CHANGE);
            }

            public void onStartTrackingTouch(SeekBar arg0) {
            }

            public void onStopTrackingTouch(SeekBar arg0) {
            }

        });

        lSK.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                // The short cast loses nothing because progress stays within 0–100.
                VS.landTime=(short) lSK.getProgress();
                game.sendScreenEvent(GameEnums.ActionType.OPTV_CHANGE);
            }

            public void onStartTrackingTouch(SeekBar arg0) {
            }

            public void onStopTrackingTouch(SeekBar arg0) {
            }

        });

        return v;
    }

}
