/*
 * Builds the portrait options screen, with a three-way graphics quality radio group, a
 * ground-level seek bar and a status switch, each set up in onCreateView from GameSettings and the
 * shared JumpSkunk.gameState. User actions are reported to the hosting JumpSkunk activity through
 * sendScreenEvent. The seek bar also writes its value straight into gameState.settings. onResume
 * and onPause play entry and exit animations, and the back label is hidden while the fragment is
 * paused. The radio buttons, seek bar and switch live in static fields, so onDestroyView clears
 * them only when they still belong to this fragment's own view.
 */
package com.lanvirel.jumpskunk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.lanvirel.jumpskunk.GameEnums.ActionType;
import com.lanvirel.jumpskunk.views.TextViewOL;

public class OptionsPortFragment extends Fragment {
	private static long lastToggleTime;
	private static long startTime;
	private JumpSkunk skunkActivity;
	private TextViewOL portBackText;
	private TextViewOL portTitleText;
	private TextViewOL portRadioText;
	private TextViewOL portRadio1Text;
	private TextViewOL portRadio2Text;
	private TextViewOL portRadio3Text;
	
	private TextViewOL dimText;
	private TextViewOL statusText;
	Animation leftSlideAnim;
	Animation upSlideAnim;
	Animation fadeAnim;
	Animation rightSlideAnim;
	
	/**
	 * Static, so a newer instance's onCreateView overwrites these for every instance, and the
	 * handlers below always act on the most recently inflated widgets.
	 */
	static RadioGroup portRadioGroup;
	static RadioButton portRadio1;
	static RadioButton portRadio2;
	static RadioButton portRadio3;
	static SeekBar dimSeekBar;
	static Switch statusSwitch;
	
	/**
	 * Loads four animations from the given resource ids and forces each one to 400 ms. A single
	 * Animation instance is shared by several views, so they move in lockstep. The title uses uA,
	 * the radio group and its label use sA, and the status switch and its label use rA.
	 */
	private void animateOptions(int sA, int uA, int rA, int f){
		leftSlideAnim= AnimationUtils.loadAnimation(skunkActivity, sA);
		leftSlideAnim.setDuration(400);
		
		fadeAnim= AnimationUtils.loadAnimation(skunkActivity, f);
		fadeAnim.setDuration(400);
		
		upSlideAnim= AnimationUtils.loadAnimation(skunkActivity, uA);
		upSlideAnim.setDuration(400);
		
		rightSlideAnim= AnimationUtils.loadAnimation(skunkActivity, rA);
		rightSlideAnim.setDuration(400);
		
		portTitleText.startAnimation(upSlideAnim);
		
		portRadioGroup.startAnimation(leftSlideAnim);
		portRadioText.startAnimation(leftSlideAnim);
		// The dim controls are invisible when quality option 1 is selected, so they are left out
		// of the animation.
		if(dimSeekBar.getVisibility()==View.VISIBLE){
			dimText.startAnimation(leftSlideAnim);
			dimSeekBar.startAnimation(leftSlideAnim);
		}
		statusSwitch.startAnimation(rightSlideAnim);
		statusText.startAnimation(rightSlideAnim);
		
	}
	@Override
	public void onResume() {
		
		super.onResume();		
		// Shown before the entry animations start; onPause hides it again after starting the exit
		// animations.
		portBackText.setVisibility(View.VISIBLE);
		
		animateOptions(
				R.anim.slide_in_left, 
				R.anim.slide_in_down, 
				R.anim.slide_in_right, 
				R.anim.fade_in);
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Both statics record the moment the fragment was paused.
		startTime = System.currentTimeMillis();
		lastToggleTime = startTime;
		
		animateOptions(
				R.anim.slide_out_left, 
				R.anim.slide_out_up, 
				R.anim.slide_out_right, 
				R.anim.fade_out_400);
		portBackText.setVisibility(View.INVISIBLE);
	
	}
	
	@Override
	public void onDestroyView() {
		View v = getView();
		// Another instance may already have replaced the static widgets with its own. The fields
		// are nulled only if the switch found in this view is still the static one, so a newer
		// fragment's widgets are not cleared.
		if(v!=null && v.findViewById(R.id.optStatusSW)==statusSwitch){
			portRadioGroup = null;
			portRadio1 = null;
			portRadio2 = null;
			portRadio3 = null;
			dimSeekBar = null;
			statusSwitch = null;
		}
		super.onDestroyView();
	}
	
	private void onBackClicked(View v){
		skunkActivity.sendScreenEvent(ActionType.OPT_BACK);
	}
	
	/**
	 * Reports the choice first, then updates the dim controls' visibility and unchecks the other
	 * two buttons.
	 */
	private void onPortRadio1Clicked(View v){
		skunkActivity.sendScreenEvent(ActionType.OPT_PORT_RB1);
		selectPortOption(1);
		
	}
	private void onPortRadio2Clicked(View v){
		skunkActivity.sendScreenEvent(ActionType.OPT_PORT_RB2);
		selectPortOption(2);
		
	}
	private void onPortRadio3Clicked(View v){
		skunkActivity.sendScreenEvent(ActionType.OPT_PORT_RB3);
		selectPortOption(3);
		
	}
	/**
	 * Tapping the label does not toggle the button, so the matching button is checked here, after
	 * selectPortOption has unchecked the other two.
	 */
	private void onPortRadio1TextClicked(View v){
		skunkActivity.sendScreenEvent(ActionType.OPT_PORT_RB1);
		selectPortOption(1);
		portRadio1.setChecked(true);
		
	}
	private void onPortRadio2TextClicked(View v){
		skunkActivity.sendScreenEvent(ActionType.OPT_PORT_RB2);
		selectPortOption(2);
		portRadio2.setChecked(true);
		
	}
	private void onPortRadio3TextClicked(View v){
		skunkActivity.sendScreenEvent(ActionType.OPT_PORT_RB3);
		selectPortOption(3);
		portRadio3.setChecked(true);
		
	}
	/**
	 * Flips the switch by hand, because the label is a separate view. A switch that ends up
	 * checked sends OPT_HIDE_STATUS, and an unchecked one sends OPT_NOT_HIDE_STATUS.
	 */
	private void onStatusTextClicked(View v){
		if(!statusSwitch.isChecked()){
			statusSwitch.setChecked(true);
			skunkActivity.sendScreenEvent(ActionType.OPT_HIDE_STATUS);
		}else{
			statusSwitch.setChecked(false);
			skunkActivity.sendScreenEvent(ActionType.OPT_NOT_HIDE_STATUS);
		}
	}
	
	/**
	 * By the time onClick runs the switch has already toggled, so isChecked is the new state.
	 */
	private void onStatusSwitchClicked(View v){
		if(statusSwitch.isChecked()){
			skunkActivity.sendScreenEvent(ActionType.OPT_HIDE_STATUS);
		}else{
			skunkActivity.sendScreenEvent(ActionType.OPT_NOT_HIDE_STATUS);
		}
	}
	/**
	 * Option 1 hides the dim controls, and any other value shows them. Every button whose number
	 * differs from o is then unchecked. For example, o=2 unchecks buttons 1 and 3, and a value
	 * outside 1..3 unchecks all three.
	 */
	private void selectPortOption(int o){
		switch(o){	
		
		case 1:
			dimSeekBar.setVisibility(View.INVISIBLE);
			dimText.setVisibility(View.INVISIBLE);
			break;
		default:
			dimSeekBar.setVisibility(View.VISIBLE);
			dimText.setVisibility(View.VISIBLE);
			break;
		}
		if(o!=1) portRadio1.setChecked(false);
		if(o!=2) portRadio2.setChecked(false);
		if(o!=3) portRadio3.setChecked(false);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, 
			final ViewGroup container, 
			Bundle savedInstanceState) {
		
		// The cast throws ClassCastException unless the host activity is a JumpSkunk.
		skunkActivity = (JumpSkunk)this.getActivity();
				
		// attachToRoot is false because the fragment framework attaches the returned view to the
		// container itself.
		View p = inflater.inflate(R.layout.frag_options_port, container, false);
		
		portBackText = (TextViewOL)p.findViewById(R.id.optPortBackTV);
		portTitleText = (TextViewOL)p.findViewById(R.id.optGPortTitle);
		
		portRadioGroup = (RadioGroup)p.findViewById(R.id.OptPRG);
		portRadioText = (TextViewOL)p.findViewById(R.id.optPortRadioTV);
		portRadio1 = (RadioButton)p.findViewById(R.id.optP1RB);
		portRadio2 = (RadioButton)p.findViewById(R.id.optP2RB);
		portRadio3 = (RadioButton)p.findViewById(R.id.optP3RB);
		
		portRadio1Text = (TextViewOL)p.findViewById(R.id.optPRadio1TV);
		portRadio2Text = (TextViewOL)p.findViewById(R.id.optPRadio2TV);
		portRadio3Text = (TextViewOL)p.findViewById(R.id.optPRadio3TV);
		
		dimSeekBar = (SeekBar)p.findViewById(R.id.dimSB);
		dimText = (TextViewOL)p.findViewById(R.id.dimTV);
		
		statusSwitch = (Switch)p.findViewById(R.id.optStatusSW);
		statusText = (TextViewOL)p.findViewById(R.id.optStatusTV);
		
		getArguments();
		
		// A quality value outside 1..3 leaves every button unchecked.
		final int opt = GameSettings.graphicsQuality;
		
		switch(opt){
		case 1:
			portRadio1.setChecked(true);
			break;
		case 2:
			portRadio2.setChecked(true);
			break;
		case 3:
			portRadio3.setChecked(true);
			break;
		}
		
		
		// groundLevel is kept as a fraction, and the seek bar shows it as a percentage, rounded
		// so that the step the bar set comes back: 60 is stored as 0.59999996 and shows 60.
		dimSeekBar.setProgress(Math.round(JumpSkunk.gameState.settings.groundLevel*100));
		// Applies the same rule as selectPortOption: option 1 hides the dim controls.
		if(GameSettings.graphicsQuality==1){
			dimSeekBar.setVisibility(View.INVISIBLE);
			dimText.setVisibility(View.INVISIBLE);
		}
		statusSwitch.setChecked(GameSettings.showHints);
		
		/*.......................LISTENERS.............................*/
		portBackText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackClicked(v);
			}
		});
		
		portRadio1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPortRadio1Clicked(v);
			}
		});
		portRadio2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPortRadio2Clicked(v);
			}
		});
		portRadio3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPortRadio3Clicked(v);
			}
		});
		
		
	portRadio1Text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPortRadio1TextClicked(v);
			}
		});
		
	portRadio2Text.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onPortRadio2TextClicked(v);
		}
	});
	
	portRadio3Text.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onPortRadio3TextClicked(v);
		}
	});
	
	statusText.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onStatusTextClicked(v);
		}
	});
	
	statusSwitch.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onStatusSwitchClicked(v);
		}
	});
				
				
				
				
		// The listener is attached after setProgress, so setting the initial value neither writes
		// back to settings nor sends OPTG_GROUND.
		dimSeekBar.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener(){
					

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Turns the percentage back into a fraction, for example 45 becomes 0.45.
						// This runs on every step while the bar is dragged, and it also runs for
						// changes made in code, so an event is sent each time.
						float p = progress*0.01f;
						JumpSkunk.gameState.settings.groundLevel =p;
						skunkActivity.sendScreenEvent(ActionType.OPTG_GROUND);
						
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						
						
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						
					}
			
		});
				
		return p;
	}
	

}
