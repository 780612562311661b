/*
 * Holds the four sound volume bars and four switches given at construction. On each click it hands
 * them, together with the clicked view, to OptionsSoundFragment.restoreDefaults, which does all
 * the work.
 */
package com.lanvirel.jumpskunk;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;

/**
 * Click listener of the sound options' default button: restores the default sound settings
 * through OptionsSoundFragment.restoreDefaults.
 */
class RestoreDefaultsListener implements View.OnClickListener {
    /**
     * These are fixed at construction, so every click acts on the same widgets.
     */
    final SeekBar bounceBar, jumpBar, crashBar, hoverBar;
    final Switch bounceSwitch, jumpSwitch, crashSwitch, hoverSwitch;

    RestoreDefaultsListener(SeekBar bounceBar, SeekBar jumpBar, SeekBar crashBar, SeekBar hoverBar, Switch bounceSwitch, Switch jumpSwitch, Switch crashSwitch, Switch hoverSwitch) {
        this.bounceBar = bounceBar;
        this.jumpBar = jumpBar;
        this.crashBar = crashBar;
        this.hoverBar = hoverBar;
        this.bounceSwitch = bounceSwitch;
        this.jumpSwitch = jumpSwitch;
        this.crashSwitch = crashSwitch;
        this.hoverSwitch = hoverSwitch;
    }

    @Override
    public void onClick(View view) {
        OptionsSoundFragment.restoreDefaults(bounceBar, jumpBar, crashBar, hoverBar, bounceSwitch, jumpSwitch, crashSwitch, hoverSwitch, view);
    }
}
