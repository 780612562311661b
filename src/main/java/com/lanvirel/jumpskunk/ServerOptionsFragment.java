/*
 * Shows a debug options screen. onCreateView inflates the layout, copies four GameSettings debug
 * flags into the switches and three debug values into seek bars, then wires the listeners. Each
 * switch click sends an on or off action to the host activity, each seek bar step writes its value
 * straight back to GameSettings and its label, and a tap on the background toggles the panel's
 * transparency. onResume fades the panel in and onPause slides it out; both use activity and
 * serverLayout, so they assume onCreateView has already run.
 */
package com.lanvirel.jumpskunk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.lanvirel.jumpskunk.views.TextViewOL;

/**
 * Server options screen: monitor and server switches and three adjustable values.
 */
public class ServerOptionsFragment extends Fragment {

    private short backTarget;
    private TextViewOL backText;
    /**
     * Set in onCreateView by casting the host activity; a host that is not a JumpSkunk throws
     * ClassCastException there.
     */
    private JumpSkunk activity;
    private Switch monitorSwitch;
    private Switch serverSwitch;
    private Switch chalMonitorSwitch;
    private Switch p3MonitorSwitch;
    private SeekBar aSeekBar;
    private SeekBar bSeekBar;
    private SeekBar cSeekBar;
    private TextViewOL aText;
    private TextViewOL bText;
    private TextViewOL cText;
    private ConstraintLayout serverLayout;
    /**
     * Holds whichever animation was started last; each resume or pause replaces it with a freshly
     * loaded one.
     */
    private Animation currentAnim;

    /**
     * Forces 400 ms. The slide-out in onPause keeps the duration from the resource.
     */
    private final void animateIn(int animRes) {
        currentAnim = AnimationUtils.loadAnimation(activity, animRes);
        currentAnim.setDuration(400);
        serverLayout.startAnimation(currentAnim);
    }

    private void onBackClicked(View v) {
        activity.sendScreenEvent(GameEnums.ActionType.OPT_SERVER_BACK);
    }

    private void onMonitorToggled(View v) {
        // A Switch flips its checked state before calling its click listener, so isChecked() here
        // is already the new state: switching it on sends OPT_MONITOR.
        if (monitorSwitch.isChecked())
            activity.sendScreenEvent(GameEnums.ActionType.OPT_MONITOR);
        else
            activity.sendScreenEvent(GameEnums.ActionType.OPT_NOT_MONITOR);
    }

    private void onServerToggled(View v) {
        // Same pattern as the monitor switch: the state read is the one after the click.
        if (serverSwitch.isChecked())
            activity.sendScreenEvent(GameEnums.ActionType.OPT_SERVER);
        else
            activity.sendScreenEvent(GameEnums.ActionType.OPT_NOT_SERVER);
    }

    private void onP3MonitorToggled(View v) {
        if (p3MonitorSwitch.isChecked())
            activity.sendScreenEvent(GameEnums.ActionType.OPT_P3_MONITOR);
        else
            activity.sendScreenEvent(GameEnums.ActionType.OPT_NOT_P3_MONITOR);
    }

    private void onChalMonitorToggled(View v) {
        if (chalMonitorSwitch.isChecked())
            activity.sendScreenEvent(GameEnums.ActionType.OPT_CHAL_MONITOR);
        else
            activity.sendScreenEvent(GameEnums.ActionType.OPT_NOT_CHAL_MONITOR);
    }

    private void onToggleAlpha(View v) {
        // Any alpha above 0.5 counts as opaque: 1.0 drops to 0.1, and 0.1 or any other value up to
        // 0.5 goes back to 1.0.
        if (serverLayout.getAlpha() > 0.5f)
            serverLayout.setAlpha(0.1f);
        else
            serverLayout.setAlpha(1.0f);
    }

    @Override
    public void onPause() {
        super.onPause();
        currentAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);
        serverLayout.startAnimation(currentAnim);
    }

    @Override
    public void onResume() {
        super.onResume();
        animateIn(R.anim.fade_in);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {

        activity = (JumpSkunk) getActivity();

        View v = inflater.inflate(R.layout.frag_options_server, container,
                false);
        SkunkRenderer.SoundSettings sound = activity.skunkView.state.events;
        backText = v.findViewById(R.id.optServerBackTV);
        monitorSwitch = v.findViewById(R.id.optMonitorSW);
        serverSwitch = v.findViewById(R.id.optServerSW);
        serverLayout = v.findViewById(R.id.optServerCS);
        p3MonitorSwitch = v.findViewById(R.id.opt_ser_P3MonSW);
        chalMonitorSwitch = v.findViewById(R.id.opt_ser_ChalMonSW);
        aSeekBar = v.findViewById(R.id.opt_server_A_sb);
        bSeekBar = v.findViewById(R.id.opt_server_B_sb);
        cSeekBar = v.findViewById(R.id.opt_server_C_sb);
        aText = v.findViewById(R.id.opt_server_a_tv);
        bText = v.findViewById(R.id.opt_server_B_tv);
        cText = v.findViewById(R.id.opt_server_C_tv);

        // backTarget and the four switch states are set only when getArguments() returns non-null. Otherwise
        // the switches keep their layout defaults.
        Bundle inArgs = getArguments();
        if (inArgs != null) {
            backTarget = inArgs.getShort("backTo");
            serverSwitch.setChecked(GameSettings.debugEnabled);
            monitorSwitch.setChecked(GameSettings.debugLog);
            p3MonitorSwitch.setChecked(GameSettings.debugGrid);
            chalMonitorSwitch.setChecked(GameSettings.debugOverlay);
        }
        // SeekBar clamps setProgress to 0..500, and the change listeners are not attached yet, so
        // a stored value of 600 shows as 500 in the bar and label while GameSettings.debugValueA
        // stays 600 until the bar is moved.
        aSeekBar.incrementProgressBy(1);
        aSeekBar.setMax(500);
        aSeekBar.setProgress(GameSettings.debugValueA);
        // The label is read from the bar, so it shows the clamped value rather than the raw
        // setting.
        aText.setText(String.valueOf(aSeekBar.getProgress()));
        bSeekBar.incrementProgressBy(1);
        bSeekBar.setMax(500);
        bSeekBar.setProgress(GameSettings.debugValueB);
        bText.setText(String.valueOf(bSeekBar.getProgress()));
        cSeekBar.incrementProgressBy(1);
        cSeekBar.setMax(500);
        cSeekBar.setProgress(GameSettings.debugValueC);
        cText.setText(String.valueOf(cSeekBar.getProgress()));

        backText.setOnClickListener((view) -> onBackClicked(view));
        monitorSwitch.setOnClickListener((view) -> onMonitorToggled(view));
        serverSwitch.setOnClickListener((view) -> onServerToggled(view));
        p3MonitorSwitch.setOnClickListener((view) -> onP3MonitorToggled(view));
        chalMonitorSwitch.setOnClickListener((view) -> onChalMonitorToggled(view));
        // The listener is on the whole panel, so a tap that no clickable child consumes toggles
        // the panel's transparency.
        serverLayout.setOnClickListener((view) -> onToggleAlpha(view));

        // Listeners are attached only after the initial setProgress calls, so filling in the
        // screen does not write back to GameSettings.
        aSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
                aText.setText(String.valueOf(aSeekBar.getProgress()));
                // Written on every progress change, during a drag and for programmatic changes
                // alike, so the setting follows the bar live; the tracking callbacks are left
                // empty.
                GameSettings.debugValueA = aSeekBar.getProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        bSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
                bText.setText(String.valueOf(bSeekBar.getProgress()));
                GameSettings.debugValueB = bSeekBar.getProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        cSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
                cText.setText(String.valueOf(cSeekBar.getProgress()));
                GameSettings.debugValueC = cSeekBar.getProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        return v;
    }

}
