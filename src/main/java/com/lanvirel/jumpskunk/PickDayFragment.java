/*
 * Lets the player pick a start day, and optionally a time, and stores it as one number in
 * GameSettings.startTime. The inputs are prefilled from GameSettings.profile and checked against
 * today's date on submit, and the result goes to the hosting JumpSkunk activity as a DAY_SUBMIT or
 * DAY_BACK screen event. The time field is shown only while the all-day switch is off, and the
 * title and content animate in on resume and out on pause.
 */
package com.lanvirel.jumpskunk;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.lanvirel.jumpskunk.views.TextViewOL;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Views are held in instance fields bound in onCreateView, and the listener methods read them
 * from there.
 */
public final class PickDayFragment extends Fragment {
    /**
     * Today's yyMMdd value times 100000000, the same digit layout that startTime uses; it is set
     * in onCreateView.
     */
    private static long baseStamp;
    private View rootView;
    private TextViewOL submitButton, backButton, titleView, timeLabel, switchLabel;
    private EditText dateInput, timeInput;
    private Switch allDaySwitch;
    private ConstraintLayout contentLayout;
    private JumpSkunk activity;
    private static Calendar calendar = new GregorianCalendar();
    /**
     * Gives a date as six digits, two each for year, month and day, so it can be compared as a
     * number with the typed date.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");

    private void onBackClick(View view) {
        activity.sendScreenEvent(GameEnums.ActionType.DAY_BACK);
    }

    /**
     * Input is accepted only if the date has exactly six characters and, outside debug mode, is
     * not numerically greater than today's yyMMdd; otherwise a pd_invalid or pd_past toast is
     * shown.
     */
    private void onSubmitClick(View view) {
        JumpSkunk context;
        int messageRes;
        if (dateInput.getText().length() == 6) {
            if (GameSettings.debugMode || Long.valueOf(dateFormat.format(new GregorianCalendar().getTime())) >= Long.valueOf(dateInput.getText().toString())) {
                long longValue;
                if (allDaySwitch.isChecked()) {
                    GameSettings settings = activity.skunkView.state.settings;
                    // All-day stores the date followed by eight zero digits, which equals the date
                    // times 100000000, the same as a time of 0 in the other branch.
                    longValue = Long.valueOf(dateInput.getText() + "00000000");
                } else {
                    GameSettings settings = activity.skunkView.state.settings;
                    if (timeInput.getText().length() == 0) {
                        Toast.makeText(activity, getString(R.string.pd_invalid), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The time fills the low eight digits: date D with time 1230 gives D times
                    // 100000000 plus 1230. The time's length is checked only for being non-empty.
                    longValue = (Long.valueOf(dateInput.getText().toString()) * 100000000L) + Long.valueOf(timeInput.getText().toString());
                }
                GameSettings.startTime = longValue;
                activity.sendScreenEvent(GameEnums.ActionType.DAY_SUBMIT);
                return;
            }
            context = activity;
            messageRes = R.string.pd_past;
        } else {
            context = activity;
            messageRes = R.string.pd_invalid;
        }
        Toast.makeText(context, getString(messageRes), Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden time field and label keep their space in the
     * layout.
     */
    private void onAllDayToggled(CompoundButton button, boolean checked) {
        EditText timeField;
        int visibility;
        if (allDaySwitch.isChecked()) {
            timeField = timeInput;
            visibility = View.INVISIBLE;
        } else {
            timeField = timeInput;
            visibility = View.VISIBLE;
        }
        timeField.setVisibility(visibility);
        timeLabel.setVisibility(visibility);
    }

    /**
     * Clicking the label toggles the switch; setChecked fires the change listener, and that
     * listener updates the time field's visibility.
     */
    private void onSwitchLabelClick(View view) {
        Switch toggle;
        boolean checked;
        if (allDaySwitch.isChecked()) {
            toggle = allDaySwitch;
            checked = false;
        } else {
            toggle = allDaySwitch;
            checked = true;
        }
        toggle.setChecked(checked);
    }

    /**
     * The toast appears only in debug mode, but returning true consumes the long click in every
     * mode.
     */
    private boolean onTitleLongClick(View view) {
        if (GameSettings.debugMode) {
            Toast.makeText(activity, "returned " + JumpSkunk.gameState.getLastResult(), Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        animateTransition(R.anim.slide_out_up, R.anim.fade_out);
    }

    @Override
    public final void onResume() {
        super.onResume();
        animateTransition(R.anim.slide_in_down, R.anim.fade_in);
    }

    /**
     * Both animations are forced to 400 ms whatever the resource files set; activity,
     * contentLayout and titleView must already be bound by onCreateView.
     */
    final void animateTransition(int titleAnimRes, int contentAnimRes) {
        Animation titleAnimation = AnimationUtils.loadAnimation(activity, titleAnimRes);
        titleAnimation.setDuration(400L);
        Animation contentAnimation = AnimationUtils.loadAnimation(activity, contentAnimRes);
        contentAnimation.setDuration(400L);
        contentLayout.startAnimation(contentAnimation);
        titleView.startAnimation(titleAnimation);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        activity = (JumpSkunk) getActivity();
        rootView = inflater.inflate(R.layout.frag_pick_day, group, false);
        submitButton = rootView.findViewById(R.id.daySubmitTV);
        backButton = rootView.findViewById(R.id.dayBackTV);
        titleView = rootView.findViewById(R.id.init_req_titleTV);
        timeLabel = rootView.findViewById(R.id.dayTimeLabelTV);
        dateInput = rootView.findViewById(R.id.dayDateTxt);
        timeInput = rootView.findViewById(R.id.dayTimeTxt);
        switchLabel = rootView.findViewById(R.id.daySwitchTV);
        allDaySwitch = rootView.findViewById(R.id.daySwitch);
        contentLayout = rootView.findViewById(R.id.pd_innerCL);
        getArguments();
        EditText dateField = dateInput;
        GameSettings settings1 = activity.skunkView.state.settings;
        // The profile string needs at least 14 characters: the first six are the date and the next
        // eight the time.
        dateField.setText(GameSettings.profile.substring(0, 6));
        EditText timeField = timeInput;
        GameSettings settings2 = activity.skunkView.state.settings;
        timeField.setText(GameSettings.profile.substring(6, 14));
        GameSettings settings = activity.skunkView.state.settings;
        // A time of eight zero digits means an all-day start, the same value onSubmitClick stores
        // for all-day.
        if (GameSettings.profile.substring(6, 14).contains("00000000")) {
            allDaySwitch.setChecked(true);
        }
        baseStamp = Long.valueOf(dateFormat.format(calendar.getTime())) * 100000000L;
        dateInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        timeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Visibility is set here directly because the change listener is attached only below, so
        // the setChecked call above did not run onAllDayToggled.
        if (allDaySwitch.isChecked()) {
            timeInput.setVisibility(View.INVISIBLE);
            timeLabel.setVisibility(View.INVISIBLE);
        } else {
            timeInput.setVisibility(View.VISIBLE);
            timeLabel.setVisibility(View.VISIBLE);
        }
        PickDayFragment fragment = this;
        backButton.setOnClickListener(view -> fragment.onBackClick(view));
        submitButton.setOnClickListener(view -> fragment.onSubmitClick(view));
        allDaySwitch.setOnCheckedChangeListener((button, checked) -> onAllDayToggled(button, checked));
        switchLabel.setOnClickListener(view -> onSwitchLabelClick(view));
        titleView.setOnLongClickListener(view -> fragment.onTitleLongClick(view));
        return rootView;
    }
}
