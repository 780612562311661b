package com.lanvirel.jumpskunk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Fragment for choosing the landscape and portrait options in Jump Skunk.
 */
public class OrientationOptionsFragment extends Fragment {
    /**
     * The TextView being used to display the back button.
     */
    private TextView backButton;
    /**
     * Reference to the parent activity.
     */
    private JumpSkunk activity;
    /**
     * TextView representing the options title.
     */
    private TextView titleText;
    /**
     * RadioButton used for selecting landscape full mode.
     */
    private RadioButton fullLandRadio;
    /**
     * RadioButton used for setting basic landscape mode.
     */
    private RadioButton basicLandRadio;
    /**
     * RadioButton used for setting power landscape mode.
     */
    private RadioButton powerLandRadio;
    /**
     * RadioButton used for selecting full portrait mode.
     */
    private RadioButton fullPortRadio;
    /**
     * RadioButton used for setting basic portrait mode.
     */
    private RadioButton basicPortRadio;
    /**
     * RadioButton used for setting power portrait mode.
     */
    private RadioButton powerPortRadio;
    /**
     * RadioButton used for setting a custom landscape mode.
     */
    private RadioButton custom1LandRadio;
    /**
     * RadioButton used for setting a custom, alternative, landscape mode.
     */
    private RadioButton custom2LandRadio;
    /**
     * RadioButton used for setting a custom portrait mode.
     */
    private RadioButton custom1PortRadio;
    /**
     * RadioButton used for setting an alternative custom portrait mode.
     */
    private RadioButton custom2PortRadio;
    /**
     * TextView for full landscape.
     */
    private TextView fullLandLabel;
    /**
     * TextView for basic landscape.
     */
    private TextView basicLandLabel;
    /**
     * TextView for power landscape.
     */
    private TextView powerLandLabel;
    /**
     * TextView for custom landscape.
     */
    private TextView custom1LandLabel;
    /**
     * TextView for alternative custom landscape.
     */
    private TextView custom2LandLabel;
    /**
     * TextView for full portrait.
     */
    private TextView fullPortLabel;
    /**
     * TextView for basic portrait.
     */
    private TextView basicPortLabel;
    /**
     * TextView for power portrait.
     */
    private TextView powerPortLabel;
    /**
     * TextView for custom 1 portrait.
     */
    private TextView custom1PortLabel;
    /**
     * TextView for custom 2 portrait.
     */
    private TextView custom2PortLabel;
    /**
     * TextView header for portrait options.
     */
    private TextView portHeader;
    /**
     * TextView header for landscape options.
     */
    private TextView landHeader;
    /**
     * RadioGroup for holding all available landscape options.
     */
    private RadioGroup landRadioGroup;
    /**
     * RadioGroup for holding all available portrait options.
     */
    private RadioGroup portRadioGroup;
    /**
     * TextView used for displaying the custom options header.
     */
    private TextView customTitle;
    /**
     * TextView used for displaying the link to set portrait options.
     */
    private TextView portSettingsLabel;
    /**
     * Whether or not the full game has been paid for.
     */
    private static boolean paid;
    /**
     * Current landscape option.
     */
    private static short currentLandOption;
    /**
     * Current portrait option.
     */
    private static short currentPortOption;

    /**
     * Method used for unchecking every landscape option except the given one.
     * @param option the number of the option used.
     */
    private final void uncheckLandRadios(final int option) {
        // Exclusivity is enforced here rather than left to the radio group. Every landscape radio
        // except the one numbered by option is unchecked, and the chosen one is left as it is, not
        // checked. Numbering is 1 full, 2 basic, 3 power, 4 custom 1, 5 custom 2, the same as in
        // the switch in onCreateView. Any other value unchecks all five.
        if (option != 1) {
            fullLandRadio.setChecked(false);
        }
        if (option != 2) {
            basicLandRadio.setChecked(false);
        }
        if (option != 3) {
            powerLandRadio.setChecked(false);
        }
        if (option != 4) {
            custom1LandRadio.setChecked(false);
        }
        if (option != 5) {
            custom2LandRadio.setChecked(false);
        }
    }

    /**
     * Method used for unchecking every portrait option except the given one.
     * @param option the number of the option used.
     */
    private final void uncheckPortRadios(final int option) {
        // Same rule as the landscape method, with the same 1 to 5 numbering applied to the
        // portrait radios.
        if (option != 1) {
            fullPortRadio.setChecked(false);
        }
        if (option != 2) {
            basicPortRadio.setChecked(false);
        }
        if (option != 3) {
            powerPortRadio.setChecked(false);
        }
        if (option != 4) {
            custom1PortRadio.setChecked(false);
        }
        if (option != 5) {
            custom2PortRadio.setChecked(false);
        }
    }

    /**
     * Method for setting the custom option visibilities.
     * @param visibility the new view status for the custom options.
     */
    private final void setCustomOptionsVisibility(final int visibility) {
        //landscape
        custom1LandRadio.setVisibility(visibility);
        custom1LandLabel.setVisibility(visibility);
        custom2LandLabel.setVisibility(visibility);
        custom2LandRadio.setVisibility(visibility);
        //portrait
        custom1PortRadio.setVisibility(visibility);
        custom1PortLabel.setVisibility(visibility);
        custom2PortLabel.setVisibility(visibility);
        custom2PortRadio.setVisibility(visibility);
    }

    /**
     * Method responsible for creating this fragments view.
     * @param inflater             inflater passed from the activity.
     * @param container            parent view the layout is attached to.
     * @param savedInstanceState   previous saved state.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        //save reference to parent activity
        activity = (JumpSkunk) getActivity();
        //inflate view and set listeners
        View v = inflater.inflate(R.layout.frag_options_g, container, false);
        // Every view reference belongs to this instance, so each fragment acts on the view it
        // inflated itself.
        backButton = v.findViewById(R.id.optGBackTV);
        titleText = v.findViewById(R.id.optGTitle);
        customTitle = v.findViewById(R.id.optGCustomTV);

        fullLandLabel = v.findViewById(R.id.fullLandTV);
        basicLandLabel = v.findViewById(R.id.simpleLandTV);
        powerLandLabel = v.findViewById(R.id.powerLandTV);
        custom1LandLabel = v.findViewById(R.id.custom1LandTV);
        custom2LandLabel = v.findViewById(R.id.custom2LandTV);

        fullLandRadio = v.findViewById(R.id.fullLandRB);
        basicLandRadio = v.findViewById(R.id.simpleLandRB);
        powerLandRadio = v.findViewById(R.id.powerLandRB);
        custom1LandRadio = v.findViewById(R.id.custom1LandRB);
        custom2LandRadio = v.findViewById(R.id.custom2LandRB);

        fullPortLabel = v.findViewById(R.id.fullPortTV);
        basicPortLabel = v.findViewById(R.id.simplePortTV);
        powerPortLabel = v.findViewById(R.id.powerPortTV);
        custom1PortLabel = v.findViewById(R.id.custom1PortTV);
        custom2PortLabel = v.findViewById(R.id.custom2PortTV);

        fullPortRadio = v.findViewById(R.id.fullPortRB);
        basicPortRadio = v.findViewById(R.id.simplePortRB);
        powerPortRadio = v.findViewById(R.id.powerPortRB);
        custom1PortRadio = v.findViewById(R.id.custom1PortRB);
        custom2PortRadio = v.findViewById(R.id.custom2PortRB);

        landHeader = v.findViewById(R.id.optGLandHeader);
        portHeader = v.findViewById(R.id.optGPortHeader);

        landRadioGroup = v.findViewById(R.id.LandRG);
        portRadioGroup = v.findViewById(R.id.PortRG);

        portSettingsLabel = v.findViewById(R.id.optGPortTV);

        // When no bundle comes back, the option and paid fields keep whatever an earlier instance
        // stored. On first use that is 0 and false, because they are static fields.
        Bundle args = getArguments();
        if (args != null) {
            // A missing key reads back as 0 or false. An absent option then leaves every radio
            // unchecked, and an absent paid flag hides the custom options.
            currentLandOption = args.getShort("currentLand"); 
            currentPortOption = args.getShort("currentPort");  
            paid = args.getBoolean("paid");  
        }

        //set the default to the option that is currently being used
        switch (currentLandOption) {
            // Values outside 1 to 5 match no case and leave the landscape group with nothing
            // checked.
            case 1: 
                fullLandRadio.setChecked(true); 
                break;
            case 2: 
                basicLandRadio.setChecked(true); 
                break;
            case 3: 
                powerLandRadio.setChecked(true); 
                break;
            case 4: 
                custom1LandRadio.setChecked(true); 
                break;
            case 5: 
                custom2LandRadio.setChecked(true); 
                break;
        }
        // Portrait uses the same numbering as landscape; an unmatched value leaves no portrait
        // radio checked.
        switch (currentPortOption) {
            case 1: 
                fullPortRadio.setChecked(true); 
                break;
            case 2: 
                basicPortRadio.setChecked(true); 
                break;
            case 3: 
                powerPortRadio.setChecked(true); 
                break;
            case 4: 
                custom1PortRadio.setChecked(true); 
                break;
            case 5: 
                custom2PortRadio.setChecked(true); 
                break;
        }

        //if user hasn't paid, don't give access to the custom options
        //else make them visible
        if (paid) {
            // Both custom radios and both custom labels in each orientation switch together. GONE
            // also removes their space from the layout, unlike INVISIBLE.
            setCustomOptionsVisibility(View.VISIBLE);
        } else {
            setCustomOptionsVisibility(View.GONE);
        }

        //set up listeners for view elements
        backButton.setOnClickListener(v1 -> onBackClick(v1));

        customTitle.setOnClickListener(v12 -> onCustomClick(v12));

        portSettingsLabel.setOnClickListener(v14 -> onPortSettingsClick(v14));

        // Labels call the select methods, which check the radio first. Radios call the apply
        // methods directly, because tapping a radio has already checked it.
        fullLandLabel.setOnClickListener(v15 -> selectFullLand(v15));
        basicLandLabel.setOnClickListener(v16 -> selectBasicLand(v16));
        powerLandLabel.setOnClickListener(v17 -> selectPowerLand(v17));
        custom1LandLabel.setOnClickListener(v18 -> selectCustom1Land(v18));
        custom2LandLabel.setOnClickListener(v19 -> selectCustom2Land(v19));

        fullLandRadio.setOnClickListener(v110 -> applyFullLand(v110));
        basicLandRadio.setOnClickListener(v111 -> applyBasicLand(v111));
        powerLandRadio.setOnClickListener(v112 -> applyPowerLand(v112));
        custom1LandRadio.setOnClickListener(v113 -> applyCustom1Land(v113));
        custom2LandRadio.setOnClickListener(v114 -> applyCustom2Land(v114));

        fullPortLabel.setOnClickListener(v115 -> selectFullPort(v115));
        basicPortLabel.setOnClickListener(v116 -> selectBasicPort(v116));
        powerPortLabel.setOnClickListener(v117 -> selectPowerPort(v117));
        custom1PortLabel.setOnClickListener(v18 -> selectCustom1Port(v18));
        custom2PortLabel.setOnClickListener(v19 -> selectCustom2Port(v19));

        fullPortRadio.setOnClickListener(v110 -> applyFullPort(v110));
        basicPortRadio.setOnClickListener(v111 -> applyBasicPort(v111));
        powerPortRadio.setOnClickListener(v112 -> applyPowerPort(v112));
        custom1PortRadio.setOnClickListener(v113 -> applyCustom1Port(v113));
        custom2PortRadio.setOnClickListener(v114 -> applyCustom2Port(v114));

        return v;
    }

    /**
     * Method for animating the page elements as they slide in or out.
     * @param landAnim   animation for the title.
     * @param portAnim   animation for the option groups, headers and links.
     */
    private void animateLabels(final int landAnim, final int portAnim) {
        // The first animation drives only the title. The second is a single instance shared by all
        // six other views, so they move in step.
        Animation anim = AnimationUtils.loadAnimation(activity, landAnim);
        Animation anim2 = AnimationUtils.loadAnimation(activity, portAnim);
        // 400 ms is set on both so the title and the option views finish together, whatever
        // duration the animation resources declare.
        anim.setDuration(400);
        anim2.setDuration(400);
        titleText.startAnimation(anim);
        portRadioGroup.startAnimation(anim2);
        landRadioGroup.startAnimation(anim2);
        portHeader.startAnimation(anim2);
        landHeader.startAnimation(anim2);
        customTitle.startAnimation(anim2);
        portSettingsLabel.startAnimation(anim2);
    }

    /**
     * Method called when returning to page
     * Plays animation for page elements.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // onPause hides the back button, so it has to be shown again each time the page returns.
        backButton.setVisibility(View.VISIBLE);
        animateLabels(R.anim.slide_in_down, R.anim.slide_in_left);
    }

    /**
     * Method called when moving away from this page
     * Plays animation for page elements.
     */
    @Override
    public final void onPause() {
        super.onPause();
        // The slide-out is started before the back button is hidden. The back button is not part
        // of animateLabels, so it disappears at once while the rest slides away.
        animateLabels(R.anim.slide_out_up, R.anim.slide_out_left);
        //set new label visibility so that it plays no animation.
        backButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Listener for handling back button click.
     * @param v the view being clicked upon.
     */
    private void onBackClick(View v) {
        // Back only reports the action to the activity; this fragment does not navigate by itself.
        activity.sendScreenEvent(GameEnums.ActionType.OPTG_BACK);
    }

    /**
     * Listener for selecting full landscape.
     * @param v the view being clicked upon.
     */
    private void selectFullLand(View v) {
        // setChecked does not fire the radio's click listener, so the matching apply method is
        // called directly to send the event and clear the other radios. A label click and a radio
        // click therefore end in the same state.
        fullLandRadio.setChecked(true);
        applyFullLand(v);
    }

    /**
     * Listener for selecting basic landscape.
     * @param v the view being clicked upon.
     */
    private void selectBasicLand(View v) {
        basicLandRadio.setChecked(true);
        applyBasicLand(v);
    }

    /**
     * Listener for selecting the power landscape.
     * @param v the view being clicked upon.
     */
    private void selectPowerLand(View v) {
        powerLandRadio.setChecked(true);
        applyPowerLand(v);
    }

    /**
     * Listener for selecting custom 1 landscape.
     * @param v the view being clicked upon.
     */
    private void selectCustom1Land(View v) {
        custom1LandRadio.setChecked(true);
        applyCustom1Land(v);
    }

    /**
     * Listener for selecting custom 2 landscape.
     * @param v the view being clicked upon.
     */
    private void selectCustom2Land(View v) {
        custom2LandRadio.setChecked(true);
        applyCustom2Land(v);
    }

    /**
     * Listener for selecting full portrait.
     * @param v the view being clicked upon.
     */
    private void selectFullPort(View v) {
        fullPortRadio.setChecked(true);
        applyFullPort(v);
    }

    /**
     * Listener for selecting basic portrait.
     * @param v the view being clicked upon.
     */
    private void selectBasicPort(View v) {
        basicPortRadio.setChecked(true);
        applyBasicPort(v);
    }

    /**
     * Listener for selecting power portrait.
     * @param v the view being clicked upon.
     */
    private void selectPowerPort(View v) {
        powerPortRadio.setChecked(true);
        applyPowerPort(v);
    }

    /**
     * Listener for selecting custom 1 portrait.
     * @param v the view being clicked upon.
     */
    private void selectCustom1Port(View v) {
        custom1PortRadio.setChecked(true);
        applyCustom1Port(v);
    }

    /**
     * Listener for selecting custom 2 portrait.
     * @param v the view being clicked upon.
     */
    private void selectCustom2Port(View v) {
        custom2PortRadio.setChecked(true);
        applyCustom2Port(v);
    }

    /**
     * Listener for handling a change to full landscape.
     * @param v the view being clicked upon.
     */
    private void applyFullLand(View v) {
        // The event is sent before the other radios are cleared. Each apply method passes its own
        // option number to the uncheck helper, so the two must stay in step with the switch in onCreateView.
        activity.sendScreenEvent(GameEnums.ActionType.OPTG_FULL);
        uncheckLandRadios(1);
    }

    /**
     * Listener for handling a change to basic landscape.
     * @param v the view being clicked upon.
     */
    private void applyBasicLand(View v) {
        activity.sendScreenEvent(GameEnums.ActionType.OPTG_BASIC);
        uncheckLandRadios(2);
    }

    /**
     * Listener for handling a change to power landscape.
     * @param v the view being clicked upon.
     */
    private void applyPowerLand(View v) {
        activity.sendScreenEvent(GameEnums.ActionType.OPTG_POWER);
        uncheckLandRadios(3);
    }

    /**
     * Listener for handling a change to custom 1 landscape.
     * @param v the view being clicked upon.
     */
    private void applyCustom1Land(View v) {
        activity.sendScreenEvent(GameEnums.ActionType.OPTG_CUSTOM1);
        uncheckLandRadios(4);
    }

    /**
     * Listener for handling a change to custom 2 landscape.
     * @param v the view being clicked upon.
     */
    private void applyCustom2Land(View v) {
        activity.sendScreenEvent(GameEnums.ActionType.OPTG_CUSTOM2);
        uncheckLandRadios(5);
    }

    /**
     * Listener for handling a change to full portrait.
     * @param v the view being clicked upon.
     */
    private void applyFullPort(View v) {
        activity.sendScreenEvent(GameEnums.ActionType.OPTG_FULL_PORT);
        uncheckPortRadios(1);
    }

    /**
     * Listener for handling a change to basic portrait.
     * @param v the view being clicked upon.
     */
    private void applyBasicPort(View v) {
        activity.sendScreenEvent(GameEnums.ActionType.OPTG_BASIC_PORT);
        uncheckPortRadios(2);
    }

    /**
     * Listener for handling a change to power portrait.
     * @param v the view being clicked upon.
     */
    private void applyPowerPort(View v) {
        activity.sendScreenEvent(GameEnums.ActionType.OPTG_POWER_PORT);
        uncheckPortRadios(3);
    }

    /**
     * Listener for handling a change to custom 1 portrait.
     * @param v the view being clicked upon.
     */
    private void applyCustom1Port(View v) {
        activity.sendScreenEvent(GameEnums.ActionType.OPTG_CUSTOM1_PORT);
        uncheckPortRadios(4);
    }

    /**
     * Listener for handling a change to custom 2 portrait.
     * @param v the view being clicked upon.
     */
    private void applyCustom2Port(View v) {
        activity.sendScreenEvent(GameEnums.ActionType.OPTG_CUSTOM2_PORT);
        uncheckPortRadios(5);
    }

    /**
     * Listener for handling a click on the custom option header.
     * @param v the view being clicked upon.
     */
    private void onCustomClick(View v) {
        // Like the back button, the custom header only sends an event, and the response is left to
        // the activity.
        activity.sendScreenEvent(GameEnums.ActionType.OPTG_CUSTOM);
    }

    /**
     * Listener for handling click on portrait settings.
     * @param v the view being clicked upon.
     */
    private void onPortSettingsClick(View v) {
        // The portrait settings link likewise only sends an event to the activity.
        activity.sendScreenEvent(GameEnums.ActionType.OPTG_PORT_SETTINGS);
    }
}
