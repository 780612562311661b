/*
 * Builds the sound options screen: four switches turn the jump, crash, bounce and hover sounds on
 * or off, and four seek bars set their volumes at 0.003 per progress step. onCreateView inflates
 * the layout, restores the widgets from the fragment arguments, then attaches listeners that write
 * straight into the game's shared SoundSettings object and report each change to the host activity
 * through sendScreenEvent. The Silent and Default buttons change only the widgets, so their effect
 * reaches the settings through those same listeners. onResume slides the panels in and onPause
 * slides them out.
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

import com.lanvirel.jumpskunk.views.TextViewOL;

public class OptionsSoundFragment extends Fragment {

   /**
    * Set only in onPause to the milliseconds since the previous pause; lastTime starts at 0, so
    * the first pause stores the whole current epoch time.
    */
   private long elapsed;
   private long nowTime;
   private long lastTime;

   private JumpSkunk game;
   private TextViewOL backButton;
   /**
    * Read from the "backTo" argument; 0, which is also its value when no arguments are given,
    * makes Back send OPTS_BACK, and any other value sends MAINMENU.
    */
   private short backTo;
   /**
    * Preview volume computed by a toggle handler as bar progress times 0.003, written just before
    * the preview event is sent.
    */
   private float volume;
   private TextViewOL silentButton;
   private TextViewOL defaultButton;
   private TextViewOL titleView;
   private ScrollView optionsScroll;
   /**
    * Static, so every instance of this fragment shares the last loaded animations, and each pause
    * or resume replaces them.
    */
   private static Animation panelAnim;
   private static Animation titleAnim;
   private static Animation exitAnim;

   /**
    * Public static entry to applyDefaults, so code outside this fragment can reset a given set of
    * bars and switches; view is passed on unchanged.
    */
   public static void restoreDefaults(SeekBar bounceBar, SeekBar jumpBar, SeekBar crashBar, SeekBar hoverBar, Switch bounceSwitch, Switch jumpSwitch, Switch crashSwitch, Switch hoverSwitch, View view) {
      applyDefaults(bounceBar, jumpBar, crashBar, hoverBar, bounceSwitch, jumpSwitch, crashSwitch, hoverSwitch, view);
   }

   private void onBackClicked(View view) {
      game.sendScreenEvent(backTo == 0 ? GameEnums.ActionType.OPTS_BACK : GameEnums.ActionType.MAINMENU);
   }

   /**
    * Loads the given animation resources against the host activity and plays them: the title gets
    * its own animation, while the scroll panel and both text buttons share one Animation instance
    * and so move in step.
    */
   private final void startSlideAnimation(int panel, int title, int exit) {
      panelAnim = AnimationUtils.loadAnimation(game, panel);
      panelAnim.setDuration(400L);
      titleAnim = AnimationUtils.loadAnimation(game, title);
      titleAnim.setDuration(400L);
      exitAnim = AnimationUtils.loadAnimation(game, exit);
      titleAnim.setDuration(400L);
      titleView.startAnimation(titleAnim);
      optionsScroll.startAnimation(panelAnim);
      defaultButton.startAnimation(panelAnim);
      silentButton.startAnimation(panelAnim);
   }

   /**
    * Sets every sound on with its default volume by changing the widgets, so the attached
    * listeners, not this method, update the settings and send the change events.
    */
   private static void applyDefaults(SeekBar bounceBar, SeekBar jumpBar, SeekBar crashBar, SeekBar hoverBar, Switch bounceSwitch, Switch jumpSwitch, Switch crashSwitch, Switch hoverSwitch, View view) {
      // Zeroing first makes the later setProgress a real change, so each bar listener fires and
      // stores its default volume even when the bar already showed it; setting an unchanged value
      // would fire nothing.
      bounceBar.setProgress(0);
      jumpBar.setProgress(0);
      crashBar.setProgress(0);
      hoverBar.setProgress(0);
      // A switch that is already on fires no listener; one that flips runs its toggle handler
      // while its bar still reads 0.
      bounceSwitch.setChecked(true);
      jumpSwitch.setChecked(true);
      crashSwitch.setChecked(true);
      hoverSwitch.setChecked(true);
      // Defaults at 0.003 per step: bounce 90 gives volume 0.27, jump 40 gives 0.12, crash and
      // hover 70 give 0.21.
      bounceBar.setProgress(90);
      jumpBar.setProgress(40);
      crashBar.setProgress(70);
      hoverBar.setProgress(70);
   }

   /**
    * Sends one OPTS_CHANGE, then turns every switch off; each switch that actually flips runs its
    * toggle handler, which clears its flag and sends another OPTS_CHANGE with no preview. Bar
    * positions and stored volumes stay as they were.
    */
   private void onSilentClicked(Switch bounceSwitch, Switch jumpSwitch, Switch crashSwitch, Switch hoverSwitch, View view) {
      game.sendScreenEvent(GameEnums.ActionType.OPTS_CHANGE);
      bounceSwitch.setChecked(false);
      jumpSwitch.setChecked(false);
      crashSwitch.setChecked(false);
      hoverSwitch.setChecked(false);
   }

   /**
    * Stores the switch state in the shared settings flag and reports a change; only when the sound
    * is turned on does it derive a volume from the matching bar and ask for a preview. Example:
    * bar at 50 gives volume 0.15 before OPTS_PJUMP is sent.
    */
   private void onJumpToggled(SkunkRenderer.SoundSettings events, SeekBar bar, CompoundButton button, boolean checked) {
      events.jump = checked;
      game.sendScreenEvent(GameEnums.ActionType.OPTS_CHANGE);
      if (checked) {
         volume = (float) bar.getProgress() * 0.003F;
         game.sendScreenEvent(GameEnums.ActionType.OPTS_PJUMP);
      }

   }

   /**
    * Same steps as the jump handler, for the hover flag and the OPTS_PHOVER preview.
    */
   private void onHoverToggled(SkunkRenderer.SoundSettings events, SeekBar bar, CompoundButton button, boolean checked) {
      events.hover = checked;
      game.sendScreenEvent(GameEnums.ActionType.OPTS_CHANGE);
      if (checked) {
         volume = (float) bar.getProgress() * 0.003F;
         game.sendScreenEvent(GameEnums.ActionType.OPTS_PHOVER);
      }

   }

   /**
    * Same steps as the jump handler, for the crash flag and the OPTS_PCRASH preview.
    */
   private void onCrashToggled(SkunkRenderer.SoundSettings events, SeekBar bar, CompoundButton button, boolean checked) {
      events.crash = checked;
      game.sendScreenEvent(GameEnums.ActionType.OPTS_CHANGE);
      if (checked) {
         volume = (float) bar.getProgress() * 0.003F;
         game.sendScreenEvent(GameEnums.ActionType.OPTS_PCRASH);
      }

   }

   /**
    * Same steps as the jump handler, for the bounce flag and the OPTS_PBOUNCE preview.
    */
   private void onBounceToggled(SkunkRenderer.SoundSettings events, SeekBar bar, CompoundButton button, boolean checked) {
      events.bounce = checked;
      game.sendScreenEvent(GameEnums.ActionType.OPTS_CHANGE);
      if (checked) {
         volume = (float) bar.getProgress() * 0.003F;
         game.sendScreenEvent(GameEnums.ActionType.OPTS_PBOUNCE);
      }

   }

   @Override
   public void onPause() {
      super.onPause();
      long now = System.currentTimeMillis();
      nowTime = now;
      elapsed = now - lastTime;
      lastTime = now;
      // Slides the panel out to the left and the title up; the back button is hidden at once,
      // without an animation.
      startSlideAnimation(com.lanvirel.jumpskunk.R.anim.slide_out_left, com.lanvirel.jumpskunk.R.anim.slide_out_up, com.lanvirel.jumpskunk.R.anim.slide_out_right);
      backButton.setVisibility(View.INVISIBLE);
   }

   @Override
   public void onResume() {
      super.onResume();
      // The back button is made visible before the slide-in starts, so it shows while the panels
      // animate in.
      backButton.setVisibility(View.VISIBLE);
      startSlideAnimation(com.lanvirel.jumpskunk.R.anim.slide_in_left, com.lanvirel.jumpskunk.R.anim.slide_in_down, com.lanvirel.jumpskunk.R.anim.slide_in_right);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The host activity must be a JumpSkunk, else this cast throws ClassCastException; every
      // event and label lookup below goes through it.
      game = (JumpSkunk) this.getActivity();
      View view = inflater.inflate(com.lanvirel.jumpskunk.R.layout.frag_options_s, container, false);
      // A reference to the SoundSettings held by the renderer state, so listener writes change
      // that shared object directly.
      SkunkRenderer.SoundSettings settings = game.skunkView.state.events;
      backButton = (TextViewOL) view.findViewById(com.lanvirel.jumpskunk.R.id.pdBackTV);
      Switch jumpSwitch = (Switch) view.findViewById(com.lanvirel.jumpskunk.R.id.sndJumpSW);
      Switch crashSwitch = (Switch) view.findViewById(com.lanvirel.jumpskunk.R.id.sndCrashSW);
      Switch bounceSwitch = (Switch) view.findViewById(com.lanvirel.jumpskunk.R.id.sndBounceSW);
      Switch hoverSwitch = (Switch) view.findViewById(com.lanvirel.jumpskunk.R.id.sndHoverSW);
      SeekBar jumpBar = (SeekBar) view.findViewById(com.lanvirel.jumpskunk.R.id.sndJumpSB);
      SeekBar crashBar = (SeekBar) view.findViewById(com.lanvirel.jumpskunk.R.id.sndCrashSB);
      SeekBar bounceBar = (SeekBar) view.findViewById(com.lanvirel.jumpskunk.R.id.sndBounceSB);
      SeekBar hoverBar = (SeekBar) view.findViewById(com.lanvirel.jumpskunk.R.id.sndHoverSB);
      titleView = (TextViewOL) view.findViewById(com.lanvirel.jumpskunk.R.id.optSTitle);
      silentButton = (TextViewOL) view.findViewById(com.lanvirel.jumpskunk.R.id.optSSilentTV);
      defaultButton = (TextViewOL) view.findViewById(com.lanvirel.jumpskunk.R.id.optSDefaultTV);
      optionsScroll = (ScrollView) view.findViewById(com.lanvirel.jumpskunk.R.id.optSSV);
      // Widget states are restored before any listener is attached below, so restoring them sends
      // no events and leaves the settings untouched. Without arguments the widgets keep their
      // layout defaults and backTo stays 0.
      Bundle args = getArguments();
      if (args != null) {
         backTo = args.getShort("backTo");
         jumpSwitch.setChecked(args.getBoolean("jump"));
         crashSwitch.setChecked(args.getBoolean("crash"));
         hoverSwitch.setChecked(args.getBoolean("hover"));
         bounceSwitch.setChecked(args.getBoolean("bounce"));
         // 333.333 undoes the 0.003 scale; rounding keeps a volume of 0.15 (49.99995) at progress
         // 50, so the bar shows the value it set.
         jumpBar.setProgress((int) Math.round(args.getFloat("jumpVol") * 333.333));
         hoverBar.setProgress((int) Math.round(args.getFloat("hoverVol") * 333.333));
         crashBar.setProgress((int) Math.round(args.getFloat("crashVol") * 333.333));
         bounceBar.setProgress((int) Math.round(args.getFloat("bounceVol") * 333.333));
      }

      jumpSwitch.setText(game.getText(com.lanvirel.jumpskunk.R.string.opt_s_jump));
      bounceSwitch.setText(game.getText(com.lanvirel.jumpskunk.R.string.opt_s_bounce));
      crashSwitch.setText(game.getText(com.lanvirel.jumpskunk.R.string.opt_s_crash));
      hoverSwitch.setText(game.getText(com.lanvirel.jumpskunk.R.string.opt_s_hover));
      titleView.setText(game.getText(com.lanvirel.jumpskunk.R.string.opt_s_title));
      backButton.setText(game.getText(com.lanvirel.jumpskunk.R.string.g_back));
      defaultButton.setText(game.getText(com.lanvirel.jumpskunk.R.string.opt_s_default));
      silentButton.setText(game.getText(com.lanvirel.jumpskunk.R.string.opt_s_silent));
      backButton.setOnClickListener((clicked) -> onBackClicked(clicked));
      defaultButton.setOnClickListener(new RestoreDefaultsListener(bounceBar, jumpBar, crashBar, hoverBar, bounceSwitch, jumpSwitch, crashSwitch, hoverSwitch));
      silentButton.setOnClickListener((clicked) -> onSilentClicked(bounceSwitch, jumpSwitch, crashSwitch, hoverSwitch, clicked));
      // Each lambda captures the settings and its own bar from this call, so each switch previews
      // with the volume of its matching bar.
      jumpSwitch.setOnCheckedChangeListener((ButtonView, isChecked) -> onJumpToggled(settings, jumpBar, ButtonView, isChecked));
      hoverSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onHoverToggled(settings, hoverBar, buttonView, isChecked));
      crashSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onCrashToggled(settings, crashBar, buttonView, isChecked));
      bounceSwitch.setOnCheckedChangeListener((ButtonView, isChecked) -> onBounceToggled(settings, bounceBar, ButtonView, isChecked));
      // Converts progress to volume at 0.003 per step (a progress of 100 gives 0.3), marks the
      // settings dirty and reports a change. fromUser is not checked, so setProgress calls from
      // applyDefaults take this same path as user drags.
      jumpBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            settings.jumpVol = (float) jumpBar.getProgress() * 0.003F;
            settings.dirty = true;
            game.sendScreenEvent(GameEnums.ActionType.OPTS_CHANGE);
         }

         public void onStartTrackingTouch(SeekBar seekBar) {
         }

         public void onStopTrackingTouch(SeekBar seekBar) {
         }
      });
      // Same conversion as the jump bar, writing hoverVol.
      hoverBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            settings.hoverVol = (float) hoverBar.getProgress() * 0.003F;
            settings.dirty = true;
            game.sendScreenEvent(GameEnums.ActionType.OPTS_CHANGE);
         }

         public void onStartTrackingTouch(SeekBar seekBar) {
         }

         public void onStopTrackingTouch(SeekBar seekBar) {
         }
      });
      // Same conversion as the jump bar, writing crashVol.
      crashBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            settings.crashVol = (float) crashBar.getProgress() * 0.003F;
            settings.dirty = true;
            game.sendScreenEvent(GameEnums.ActionType.OPTS_CHANGE);
         }

         public void onStartTrackingTouch(SeekBar seekBar) {
         }

         public void onStopTrackingTouch(SeekBar seekBar) {
         }
      });
      // Same conversion as the jump bar, writing bounceVol.
      bounceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            settings.bounceVol = (float) bounceBar.getProgress() * 0.003F;
            settings.dirty = true;
            game.sendScreenEvent(GameEnums.ActionType.OPTS_CHANGE);
         }

         public void onStartTrackingTouch(SeekBar seekBar) {
         }

         public void onStopTrackingTouch(SeekBar seekBar) {
         }
      });
      // Inflated with attachToRoot false, so the view is returned detached for the fragment
      // manager to add to container.
      return view;
   }
}
