/*
 * Builds the options screen, binds its labels, switches, seek bar and spray spinner, and reports
 * each tap to the hosting JumpSkunk activity through sendScreenEvent. Views are kept in static
 * fields so the nested static SprayListener can reach the spray label, spinner and option strings.
 * onCreateView reads the fragment arguments and GameSettings to set the initial state, and only
 * then attaches listeners. onResume and onPause run the same animateViews routine, with slide-in
 * and slide-out resources. The spray spinner and the seek bar write GameSettings.difficulty and
 * GameSettings.musicVolume directly.
 */
package com.lanvirel.jumpskunk;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.lanvirel.jumpskunk.views.TextViewOL;

/**
 * Each onCreateView overwrites the static view fields, so they always point at the views of the
 * most recently created instance.
 */
public class OptionsFragment extends Fragment {
	/**
	 * Built once from three string resources and then reused, so valid spray indexes are 0 to 2.
	 */
	private static String[] sprayOptions;
	/**
	 * Static so that SprayListener, a static nested class, can update the label and spinner
	 * without holding a fragment reference.
	 */
	static TextViewOL sprayLabel;
	static CustomSpinner spraySpinner;
	private JumpSkunk activity;
	private static TextViewOL backText, vibText, soundText, graphicsText, purchaseText, titleText, sprayText, camShakeText, versionText, serverText;
	private static Switch debugSwitch, paidSwitch, cropSwitch;
	private static SeekBar camShakeBar;
	/**
	 * Both are set to the same timestamp in onPause.
	 */
	private static long startTime, resumeTime;
	/**
	 * Filled from the "animate" and "fromMain" arguments; when a fragment has no arguments they
	 * keep the values left by an earlier instance.
	 */
	private static boolean fromMain = false, animate = false;
	ImageView sprayArrow;
	
	Animation fadeAnim, downAnim, sideAnim, primaryAnim;

	/**
	 * One Animation object per role is shared by several views, so those views move in step over
	 * the same 400 ms. fade is used for the back label and the debug controls, down for the title,
	 * side for the camera-shake and spray controls, and primary for the rest.
	 */
	private final void animateViews(int primary, int down, int side, int fade){
		primaryAnim = AnimationUtils.loadAnimation(activity, primary);
		primaryAnim.setDuration(400);
		fadeAnim = AnimationUtils.loadAnimation(activity, fade);
		fadeAnim.setDuration(400);
		vibText.startAnimation(primaryAnim);
		// The purchase label is animated only while visible, so a hidden label does not flash
		// during the transition.
		if(purchaseText.getVisibility() == View.VISIBLE){
			purchaseText.startAnimation(primaryAnim);
		}
		soundText.startAnimation(primaryAnim);
		graphicsText.startAnimation(primaryAnim);
		// The back label fades only when the screen was opened with "fromMain" set.
		if(fromMain){
			backText.startAnimation(fadeAnim);
		}
		downAnim = AnimationUtils.loadAnimation(activity, down);
		downAnim.setDuration(400);
		titleText.startAnimation(downAnim);

		sideAnim = AnimationUtils.loadAnimation(activity, side);
		sideAnim.setDuration(400);
		camShakeBar.startAnimation(sideAnim);
		camShakeText.startAnimation(sideAnim);

		sprayText.startAnimation(sideAnim);
		sprayArrow.startAnimation(sideAnim);
		spraySpinner.startAnimation(sideAnim);
		sprayLabel.startAnimation(sideAnim);

		// The debug controls are animated only in a debug build; in other builds onCreateView
		// hides them.
		if(JumpSkunk.debugBuild){
			debugSwitch.startAnimation(fadeAnim);
			paidSwitch.startAnimation(fadeAnim);
			cropSwitch.startAnimation(fadeAnim);
			serverText.startAnimation(fadeAnim);
		}
		versionText.startAnimation(primaryAnim);
	}

	/**
	 * The body is empty, so calls to it change nothing on screen.
	 */
	private final void setDebugPanelVisible(int vis){
	}
	
	private void onSoundClick(View view){
		activity.sendScreenEvent(GameEnums.ActionType.OPT_SOUND);

	}

	private void onGraphicsClick(View view){
		activity.sendScreenEvent(GameEnums.ActionType.OPT_GRAPHICS);

	}

	private void onBackClick(View view){
		activity.sendScreenEvent(GameEnums.ActionType.OPT_BACK);
	}

	private void onVibClick(View view){
		activity.sendScreenEvent(GameEnums.ActionType.OPT_VIB);
	}
	
	private void onPurchaseClick(View view){
		activity.sendScreenEvent(GameEnums.ActionType.OPT_PREMIUM);
	}

	/**
	 * Besides reporting the event, this flips the global GameSettings.debugMode and shows or
	 * removes the server label to match the new state.
	 */
	private void onDebugChecked(CompoundButton button, boolean checked){
		activity.sendScreenEvent(GameEnums.ActionType.OPT_DEBUG);
		if(checked){
			setDebugPanelVisible(View.VISIBLE);
			GameSettings.debugMode = true;
			serverText.setVisibility(View.VISIBLE);
		} else {
			setDebugPanelVisible(View.INVISIBLE);
			GameSettings.debugMode = false;
			serverText.setVisibility(View.GONE);
		}
	}

	/**
	 * The click listener runs after the switch has toggled, so isChecked already holds the new
	 * state the event reports.
	 */
	private void onPaidClick(View view){
		if(paidSwitch.isChecked()){
			activity.sendScreenEvent(GameEnums.ActionType.OPT_PAID);
		}else{
			activity.sendScreenEvent(GameEnums.ActionType.OPT_NOT_PAID);
		}
	}

	private void onCropClick(View view){
		if(cropSwitch.isChecked()){
			activity.sendScreenEvent(GameEnums.ActionType.OPT_CROP);
			// Logs only while debug mode is on.
			if(GameSettings.debugMode) {Log.e("|FragOptions| ", "Crop TRUE");}
		}
		else {
			activity.sendScreenEvent(GameEnums.ActionType.OPT_NOT_CROP);
		}
	}

	private void onServerClick(View view){
		activity.sendScreenEvent(GameEnums.ActionType.OPT_SERVER_BUTTON);
	}

	@Override
	public void onPause() {
		super.onPause();
		resumeTime = startTime = System.currentTimeMillis();
		// Plays the slide-out animations and then hides the back label; onResume makes it visible
		// again before sliding everything back in.
		animateViews(R.anim.slide_out_left, R.anim.slide_out_up, R.anim.slide_out_right, R.anim.fade_out_400);
		backText.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		backText.setVisibility(View.VISIBLE);
		animateViews(R.anim.slide_in_left, R.anim.slide_in_down, R.anim.slide_in_right, R.anim.fade_in);
	}
	/**
	 * Writes the index to GameSettings.difficulty and to the label before moving the spinner, so
	 * index must be 0 to 2 or the array lookup throws. The boolean is passed as setSelection's
	 * animate flag.
	 */
	final public void setSprayIndex(int index, boolean to){
		GameSettings.difficulty = index;
		sprayLabel.setText(sprayOptions[index]);
		if(spraySpinner != null)
			spraySpinner.setSelection(index, to);
	}

	/**
	 * One instance serves as both the touch listener and the selection listener of the spinner.
	 * The touch sets a flag, and only a selection that follows a touch is applied, so selections
	 * made in code, such as setSprayIndex during onCreateView, are ignored.
	 */
	public static class SprayListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener{
		// only react to selections made by touching the spinner
		boolean touched = false;
		public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if(touched){
				switch(parent.getId()){
				case R.id.spraySpinner:
					sprayLabel.setText(sprayOptions[position
                            ]);
					GameSettings.difficulty = position;
					sprayLabel.setText(sprayOptions[position]);
					if(spraySpinner != null)
						spraySpinner.setSelection(position, true);
					break;
				}	
				// Cleared after each selection is handled, so the next change again needs a fresh
				// touch.
				touched = false;
			}
		}

		public final void onNothingSelected(AdapterView<?> parent) {
			Log.e("|FragOptions| onNothingSelected", "");
			// Falls back to the spinner's current item text for the label.
			sprayLabel.setText(spraySpinner.getSelectedItem().toString());
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			touched = true;
			// Returning false leaves the event unconsumed, so the spinner still opens its
			// drop-down.
			return false;
		}

	}
	private SprayListener touchListener = new SprayListener();;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requires the host activity to be a JumpSkunk, or the cast throws.
		activity = (JumpSkunk)getActivity();
		View rootView = inflater.inflate(R.layout.frag_options, container, false);

		backText = (TextViewOL)rootView.findViewById(R.id.optBackTV);
		vibText = (TextViewOL)rootView.findViewById(R.id.optVibTV);
		purchaseText = (TextViewOL)rootView.findViewById(R.id.optPurchaseTV);
		graphicsText = (TextViewOL)rootView.findViewById(R.id.optGTV);
		soundText = (TextViewOL)rootView.findViewById(R.id.optSoundTV);
		serverText =(TextViewOL) rootView.findViewById(R.id.optServerTV);
		titleText = (TextViewOL)rootView.findViewById(R.id.optTitle);
		sprayLabel = (TextViewOL)rootView.findViewById(R.id.sprayTV);
		debugSwitch = (Switch)rootView.findViewById(R.id.optDebugSW);
		paidSwitch = (Switch)rootView.findViewById(R.id.optPaidSW);
		versionText = (TextViewOL)rootView.findViewById(R.id.optVerTV);
		cropSwitch = (Switch)rootView.findViewById(R.id.optCropSW);
		sprayText = (TextViewOL)rootView.findViewById(R.id.optSprayTV);
		camShakeBar = (SeekBar)rootView.findViewById(R.id.opt_camShakeSB);
		camShakeText = (TextViewOL)rootView.findViewById(R.id.optCamShakeTV);
		spraySpinner = (CustomSpinner)rootView.findViewById(R.id.spraySpinner);
		sprayArrow = (ImageView)rootView.findViewById(R.id.sprayArrowIV);
		backText.setText(activity.getString(R.string.g_back));
		titleText.setText(activity.getString(R.string.opt_title));
		vibText.setText(activity.getString(R.string.opt_vibration));
		graphicsText.setText(activity.getString(R.string.opt_graphics));

		soundText.setText(activity.getString(R.string.opt_sound));
		
		if(sprayOptions == null){
			sprayOptions = new String[]{
					activity.getString(R.string.opt_spray_1),
					activity.getString(R.string.opt_spray_2),
					activity.getString(R.string.opt_spray_3)
			};
		}
		Bundle b = this.getArguments();
		// Without arguments the debug-control visibility, the version text and the camera-shake
		// bar are left as the layout defines them.
		if(b != null){
			animate = b.getBoolean("animate");
			fromMain = b.getBoolean("fromMain");

			boolean debugMode = GameSettings.debugMode;
			boolean debugBuild = JumpSkunk.debugBuild;
			boolean debug = debugMode&&debugBuild;
			// Set before the checked-change listener is attached, so this initial state sends no
			// OPT_DEBUG event.
			debugSwitch.setChecked(debug);
			if(JumpSkunk.debugBuild&&GameSettings.debugMode){
				setDebugPanelVisible(View.VISIBLE);
			} else {
				setDebugPanelVisible(View.INVISIBLE);
			}

			if(!JumpSkunk.debugBuild) {
				debugSwitch.setVisibility(View.INVISIBLE);
				serverText.setVisibility(View.GONE);
				paidSwitch.setVisibility(View.INVISIBLE);
				cropSwitch.setVisibility(View.INVISIBLE);
			}

			versionText.setText(JumpSkunk.versionName);
			// Maps the stored fraction onto the bar, truncating: 0.5 gives progress 7, shown as
			// "70% " because the label multiplies progress by 10.
			camShakeBar.setProgress((int) (GameSettings.musicVolume * 15f));
			camShakeText.setText(getString(R.string.opt_cam_shake) + camShakeBar.getProgress()*10 + "% ");
		}
		ArrayAdapter<String> srayAdapter = new ArrayAdapter<String>(activity, R.layout.js_mode_spinner, sprayOptions);
		srayAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown);
		spraySpinner.setAdapter(srayAdapter);
		// Called before the listeners are attached and without a touch, so it sets the spinner
		// quietly from the saved difficulty.
		setSprayIndex(GameSettings.difficulty, false);
		spraySpinner.setOnTouchListener(touchListener);
		spraySpinner.setOnItemSelectedListener(touchListener);
		// Opens the drop-down one spinner height lower, at 75% of the spinner width, shifted 5 dp
		// converted to pixels with the activity density.
		spraySpinner.setDropDownVerticalOffset(spraySpinner.getLayoutParams().height);
		spraySpinner.setDropDownWidth((int)(spraySpinner.getLayoutParams().width *.75f));
		spraySpinner.setDropDownHorizontalOffset((int)(5f * activity.density));
		spraySpinner.setMinimumHeight(1000);
		spraySpinner.setViews(new View[]{camShakeBar, camShakeText, backText});
		

		
		backText.setOnClickListener(v -> onBackClick(v));
		vibText.setOnClickListener(v -> onVibClick(v));
		purchaseText.setOnClickListener(v -> onPurchaseClick(v));
		soundText.setOnClickListener(v -> onSoundClick(v));
		graphicsText.setOnClickListener(v -> onGraphicsClick(v));
		debugSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onDebugChecked(buttonView, isChecked));
		paidSwitch.setOnClickListener(v -> onPaidClick(v));
		cropSwitch.setOnClickListener(v -> onCropClick(v));
		serverText.setOnClickListener(v -> onServerClick(v));

		camShakeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				GameSettings settings = activity.skunkView.state.settings;
				int per = 10;
				
				// Inverse of the mapping in onCreateView: progress 6 stores 0.4 and shows "60% ".
				// Every change, whether from the user or from code, is logged.
				GameSettings.musicVolume = (camShakeBar.getProgress() / 15f);
				camShakeText.setText(getString(R.string.opt_cam_shake) + camShakeBar.getProgress()*per + "% ");
				int p = camShakeBar.getProgress();
				settings = activity.skunkView.state.settings;
				Log.e("|FragOptions| ", "sb:"+p+"    shakemult:"+GameSettings.musicVolume);
			}
		});
		return rootView;
	}

}
