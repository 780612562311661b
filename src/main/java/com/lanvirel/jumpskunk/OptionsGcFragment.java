/*
 * Builds the visual-options screen from its layout, sets each switch, radio choice and colour
 * slider from the fragment arguments, then attaches handlers that write every change into
 * game.skunkView.state.visuals and report it through game.sendScreenEvent. Each colour area uses
 * the same scheme: mode 0, 1 or 2 checks one of three radio buttons, and only mode 2 shows that
 * area's sliders and captions. A slider handler rereads every channel of its own group. The road
 * and three wall groups share the twelve-slot trackColors array in threes. Views live in static
 * fields set in onCreateView, which must run before onResume and onPause because both read backTV
 * and state.
 */
package com.lanvirel.jumpskunk;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

/**
 * Options screen for the visual settings: sky, ground, road, walls and blocks. It is filled from
 * the fragment arguments, and each control writes straight into game.skunkView.state.visuals,
 * then sends a screen event so the game can react. Every colour channel is a float from 0 to 1,
 * shown on a slider as that value times 100.
 */
public class OptionsGcFragment extends Fragment {

    /**
     * Host activity, cast in onCreateView; every handler reaches the shared visuals through
     * game.skunkView.state, so the activity must be a JumpSkunk.
     */
    private JumpSkunk game;
    private static ScrollView mainScrollView;
    /**
     * Reloaded by animateTransition on each pause and resume; being static, the latest loaded set
     * replaces whatever an earlier instance left here.
     */
    private static Animation slideAnim, fadeAnim, saveFadeAnim;
    private boolean paid;
    /**
     * Settings object from game.skunkView.state.settings; its showFps flag decides whether
     * animateTransition starts anything, and onBackClicked sets it.
     */
    GameSettings state;

    /**
     * Root layout of the options content; animateTransition starts the slide animation on it.
     */
    private static ConstraintLayout mainLayout;
    private static TextView titleTV;
    /**
     * Static, so each new view built in onCreateView replaces the previous references; click
     * handlers read the switch through these fields, not through their view argument.
     */
    private static Switch farBackgroundSwitch,
                lowHorizonSwitch,
                scenerySwitch,
                sceneryFarSwitch,
            //Ground Settings
    threeDGroundSwitch,
            stripeSwitch;
    //Sky Settings
    private static RadioGroup skyRadioGroup;
    /**
     * Sky mode choices, written to visuals.skyType as stage 0, black 1 and custom 2, the same
     * numbers read from the 'sky' argument.
     */
    private static RadioButton skyBlackRB, skyStageRB, skyCustomRB;
    /**
     * Captions for the two rows of sky sliders plus the top and bottom captions, shown and hidden
     * together by setSkySlidersVisible.
     */
    private static TextView
            skyRedTV,
            skyGreenTV,
            skyBlueTV,
            skyRedTV2,
            skyGreenTV2,
            skyBlueTV2,
            topCaptionTV,
            bottomCaptionTV;
    /**
     * Two RGB rows for the sky: the first row fills skyColors slots 0 to 2, the second slots 3 to
     * 5, and readSkyColors reads all six whenever any one moves.
     */
    private static SeekBar
            skyRedSB,
            skyGreenSB,
            skyBlueSB,
            skyRedSB2,
            skyGreenSB2,
            skyBlueSB2;


    //Ground Settings
    private static RadioButton groundStageRB, groundBlackRB, groundCustomRB;
    /**
     * Ground channel captions; they follow the ground sliders' visibility.
     */
    private static TextView
            groundRedTV,
            groundGreenTV,
            groundBlueTV;
    /**
     * Ground RGB sliders feeding groundColors slots 0 to 2 through readGroundColors.
     */
    private static SeekBar
            groundRedSB,
            groundGreenSB,
            groundBlueSB;

    //Road Settings
    private static RadioButton roadStageRB, roadBlackRB, roadCustomRB;
    /**
     * Road RGB sliders, written to trackColors slots 0 to 2.
     */
    private static SeekBar
            roadRedSB,
            roadGreenSB,
            roadBlueSB;
    /**
     * Road channel captions, toggled with the road sliders.
     */
    private static TextView
    roadRedTV,
    roadGreenTV,
    roadBlueTV;

    //Inner Wall Settings
    private static RadioButton innerWallStageRB, innerWallBlackRB, innerWallCustomRB;
    /**
     * Inner wall RGB sliders, written to trackColors slots 3 to 5.
     */
    private static SeekBar
            innerWallRedSB,
            innerWallGreenSB,
            innerWallBlueSB;
    /**
     * Inner wall captions, toggled with their sliders.
     */
    private static TextView
            innerWallRedTV,
            innerWallGreenTV,
            innerWallBlueTV;


    //Outer Wall Settings
    private static RadioButton outerWallStageRB, outerWallBlackRB, outerWallCustomRB;
    /**
     * Outer wall RGB sliders, written to trackColors slots 9 to 11.
     */
    private static SeekBar
            outerWallRedSB,
            outerWallGreenSB,
            outerWallBlueSB;
    /**
     * Outer wall captions, toggled with their sliders.
     */
    private static TextView
            outerWallRedTV,
            outerWallGreenTV,
            outerWallBlueTV;

    //Top Wall Settings
    private static RadioButton topWallStageRB, topWallBlackRB, topWallCustomRB;
    /**
     * Top wall RGB sliders, written to trackColors slots 6 to 8.
     */
    private static SeekBar
            topWallRedSB,
            topWallGreenSB,
            topWallBlueSB;
    /**
     * Top wall captions, toggled with their sliders.
     */
    private static TextView
            topWallRedTV,
            topWallGreenTV,
            topWallBlueTV;

    //Blocks Settings
    private static Switch detailedBlockSwitch, spikeSwitch;
    /**
     * Block preview: blockImage is tinted by multiplying with the body colour, spikesImage and
     * outlineImage take the next two colour triples; the last two hide together when spikes are
     * off.
     */
    private static ImageView blockImage, outlineImage, spikesImage;
    /**
     * Nine sliders in three RGB triples, index for index with visuals.blockColors: 0 to 2 tint
     * blockImage, 3 to 5 spikesImage, 6 to 8 outlineImage.
     */
    private static SeekBar[] blockColorSliders;
    /**
     * Index 0 restores the default block colours and hides the sliders; index 1 applies the slider
     * colours and shows them.
     */
    private RadioButton[] blockRadios;
    /**
     * Twelve captions: slots 0 to 8 pair with the nine block sliders, and slots 9 to 11 are three
     * more that hide and show with them.
     */
    private TextView[] captionTVs;
    /**
     * Read from the arguments as shorts and widened; 0, 1 and 2 pick a radio button, and any other
     * value checks none and leaves the sliders as the layout has them.
     */
    private static int skyMode, groundMode;

    //Load Save Buttons
    private static TextView
            backTV,
            save1TV,
            save2TV,
    save1bTV,
            save2bTV;

    //Data variables
    private static float[] tmpColors;
    /**
     * filterColors is a scratch copy of the nine block colours that updateBlockColors and
     * resetBlockColors fill before tinting the previews; skyColors and groundColors are replaced
     * by the argument arrays when the screen loads.
     */
    private float[] skyColors = new float[6], groundColors = new float[6], filterColors = new float[9];

    /**
     * Starts the exit animations and hides the back text as the screen leaves; onResume shows it
     * again.
     */
    @Override
    public final void onPause() {
        super.onPause();
        Log.e("|FragOptionsG| onPause", "=========================================================");
        // visMode 0 slides the save texts out to the right, any other value slides them down.
        int animOutRes = GameSettings.visMode == 0 ? R.anim.slide_out_right : R.anim.slide_out_down;
        // First resource moves the main layout, the second moves the save texts.
        animateTransition(R.anim.slide_out_left, animOutRes, R.anim.fade_out_400);
        backTV.setVisibility(TextView.INVISIBLE);
    }

    /**
     * Mirror of onPause: the back text is made visible first, then the entry animations run.
     */
    @Override
    public final void onResume() {
        super.onResume();
        backTV.setVisibility(TextView.VISIBLE);
        Log.e("|FragOptionsG| onResume", "=========================================================");
        // visMode 0 brings the save texts in from the right, any other value brings them up from
        // below.
        int animInRes = GameSettings.visMode == 0 ? R.anim.slide_in_right : R.anim.slide_in_up;
        animateTransition(R.anim.slide_in_left, animInRes, R.anim.fade_in);

    }

    /**
     * Requires the host activity to be a JumpSkunk with skunkView.state already built; state and
     * every handler read through it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Get reference to Activity
        game = (JumpSkunk) getActivity();
        // Read here once, so game.skunkView.state must already exist when the view is created;
        // animateTransition and onBackClicked use this reference later.
        state = game.skunkView.state.settings;

        //Build Layout
        View rootView = inflater.inflate(
                R.layout.frag_options_gc, container, false);


        //Main texts
        titleTV = rootView.findViewById(R.id.optGCTitle);

        mainScrollView = rootView.findViewById(R.id.mainSV);
        mainLayout  = rootView.findViewById(R.id.mainCL);
        // The back text and the two save texts are the only controls outside the option groups;
        // their clicks only become screen events.
        backTV = rootView.findViewById(R.id.optSBackTV);
        save1TV = rootView.findViewById(R.id.optGCSave1aTV);
        save2TV = rootView.findViewById(R.id.optGCSave2aTV);

        // These four scenery switches only write their flag into visuals; threeDGroundSwitch and
        // stripeSwitch also send an event when clicked.
        farBackgroundSwitch = rootView.findViewById(R.id.farGBswitch);
        sceneryFarSwitch = rootView.findViewById(R.id.sceneryFGswitch);
        scenerySwitch = rootView.findViewById(R.id.sceneryswitch);
        threeDGroundSwitch = rootView.findViewById(R.id.threeDGroundSwitch);
        stripeSwitch = rootView.findViewById(R.id.stripeSwitch);
        farBackgroundSwitch = rootView.findViewById(R.id.farGBswitch);
        lowHorizonSwitch = rootView.findViewById(R.id.lowHSwitch);

        //Ground Settings
        groundBlackRB = rootView.findViewById(R.id.blackGroundRB);
        groundStageRB = rootView.findViewById(R.id.stageGroundRB);

        groundCustomRB = rootView.findViewById(R.id.customGroundRB);
        groundRedTV = rootView.findViewById(R.id.grTV);
        groundGreenTV = rootView.findViewById(R.id.ggTV);
        groundBlueTV = rootView.findViewById(R.id.gbTV);
        groundRedSB = rootView.findViewById(R.id.grndRSB);
        groundGreenSB = rootView.findViewById(R.id.grndGSB);
        groundBlueSB = rootView.findViewById(R.id.grndBSB);


        // sky settings
        skyRadioGroup = rootView.findViewById(R.id.skyRG);
        skyBlackRB = rootView.findViewById(R.id.blackSkyRB);
        skyCustomRB = rootView.findViewById(R.id.customSkyRB);
        skyStageRB = rootView.findViewById(R.id.stageSkyRB);
        skyBlueSB = rootView.findViewById(R.id.skyBSB);
        skyGreenSB = rootView.findViewById(R.id.skyGSB);
        skyRedSB = rootView.findViewById(R.id.skyRSB);
        skyBlueSB2 = rootView.findViewById(R.id.skyBSB2);
        skyGreenSB2 = rootView.findViewById(R.id.skyGSB2);
        skyRedSB2 = rootView.findViewById(R.id.skyRSB2);
        skyRedTV = rootView.findViewById(R.id.srTV);
        skyGreenTV = rootView.findViewById(R.id.sgTV);
        skyBlueTV = rootView.findViewById(R.id.sbTV);

        skyRedTV2 = rootView.findViewById(R.id.srTV2);
        skyGreenTV2 = rootView.findViewById(R.id.sgTV2);
        skyBlueTV2 = rootView.findViewById(R.id.sbTV2);
        // Captions over the two sky slider rows, shown only in custom sky mode.
        topCaptionTV = rootView.findViewById(R.id.topCTV);
        bottomCaptionTV = rootView.findViewById(R.id.bottomCTV);

        innerWallRedSB = rootView.findViewById(R.id.iwRSB);
        innerWallGreenSB = rootView.findViewById(R.id.iwGSB);
        innerWallBlueSB = rootView.findViewById(R.id.iwBSB);
        innerWallRedTV = rootView.findViewById(R.id.iwRTV);
        innerWallGreenTV = rootView.findViewById(R.id.iwGTV);
        innerWallBlueTV = rootView.findViewById(R.id.iwBTV);
        innerWallStageRB = rootView.findViewById(R.id.iwSSRB);
        innerWallBlackRB = rootView.findViewById(R.id.iwBLRG);
        innerWallCustomRB = rootView.findViewById(R.id.iwCustRB);

        //Road Settings
        roadStageRB = rootView.findViewById(R.id.roadSSRB);
        roadBlackRB = rootView.findViewById(R.id.roadBlRB);
        roadCustomRB = rootView.findViewById(R.id.roadCustRB);

        roadRedSB = rootView.findViewById(R.id.roadRSB);
        roadGreenSB = rootView.findViewById(R.id.roadGSB);
        roadBlueSB = rootView.findViewById(R.id.roadBSB);
        roadRedTV = rootView.findViewById(R.id.roadRTV);
        roadGreenTV = rootView.findViewById(R.id.roadGTV);
        roadBlueTV = rootView.findViewById(R.id.roadBTV);

        //Outer Wall Settings
        outerWallStageRB = rootView.findViewById(R.id.owSSRB);
        outerWallBlackRB = rootView.findViewById(R.id.owBlRG);
        outerWallCustomRB = rootView.findViewById(R.id.owCustRB);

        outerWallRedSB = rootView.findViewById(R.id.owRSB);
        outerWallGreenSB = rootView.findViewById(R.id.owGSB);
        outerWallBlueSB = rootView.findViewById(R.id.owBSB);
        outerWallRedTV = rootView.findViewById(R.id.owRTV);
        outerWallGreenTV = rootView.findViewById(R.id.owGTV);
        outerWallBlueTV = rootView.findViewById(R.id.owBTV);

        //Top Wall Settings
        topWallStageRB = rootView.findViewById(R.id.twSSRB);
        topWallBlackRB = rootView.findViewById(R.id.twBLRB);
        topWallCustomRB = rootView.findViewById(R.id.twCustRB);

        topWallRedSB = rootView.findViewById(R.id.twRSB);
        topWallGreenSB = rootView.findViewById(R.id.twGSB);
        topWallBlueSB = rootView.findViewById(R.id.twBSB);
        topWallRedTV = rootView.findViewById(R.id.twRTV);
        topWallGreenTV = rootView.findViewById(R.id.twGTV);
        topWallBlueTV = rootView.findViewById(R.id.twBTV);


        //Blocks Settings
        detailedBlockSwitch = rootView.findViewById(R.id.detailedBlSwitch);
        spikeSwitch = rootView.findViewById(R.id.spikeSwitch);
        // The index order here fixes the blockColors layout, since updateBlockColors copies slider
        // y into blockColors[y].
        blockColorSliders = new SeekBar[9];
        blockColorSliders[0] = rootView.findViewById(R.id.blCRSB);
        blockColorSliders[1] = rootView.findViewById(R.id.blCGSB);
        blockColorSliders[2] = rootView.findViewById(R.id.blCBSB);
        blockColorSliders[3] = rootView.findViewById(R.id.spCRSB);
        blockColorSliders[4] = rootView.findViewById(R.id.spCGSB);
        blockColorSliders[5] = rootView.findViewById(R.id.spCBSB);
        blockColorSliders[6] = rootView.findViewById(R.id.spOCRSB);
        blockColorSliders[7] = rootView.findViewById(R.id.spOCGSB);
        blockColorSliders[8] = rootView.findViewById(R.id.spOCBSB);
        // Slots 0 to 8 line up with blockColorSliders; 9 to 11 are extra captions that
        // setBlockColorsVisible toggles along with them.
        captionTVs = new TextView[12];
        captionTVs[0] = rootView.findViewById(R.id.blCRTV);
        captionTVs[1] = rootView.findViewById(R.id.blCGTV);
        captionTVs[2] = rootView.findViewById(R.id.blCBTV);
        captionTVs[3] = rootView.findViewById(R.id.spCRTV);
        captionTVs[4] = rootView.findViewById(R.id.spCGTV);
        captionTVs[5] = rootView.findViewById(R.id.spCBTV);
        captionTVs[6] = rootView.findViewById(R.id.spOCRTV);
        captionTVs[7] = rootView.findViewById(R.id.spOCGTV);
        captionTVs[8] = rootView.findViewById(R.id.spOCBTV);
        captionTVs[9] = rootView.findViewById(R.id.spOCTV);
        captionTVs[10] = rootView.findViewById(R.id.blCTV);
        captionTVs[11] = rootView.findViewById(R.id.spCTV);

        blockImage = rootView.findViewById(R.id.blockIV);
        outlineImage = rootView.findViewById(R.id.outlineIV);
        spikesImage = rootView.findViewById(R.id.spikesIV);
        // Two-way choice for blocks instead of the three-way stage, black, custom used elsewhere.
        blockRadios = new RadioButton[2];
        blockRadios[0] = rootView.findViewById(R.id.blSSRB);
        blockRadios[1] = rootView.findViewById(R.id.blCustRB);


        /*
          Retrieve game state
         */

        Bundle args = getArguments();

        // Listeners are attached only after this block, so the setProgress and setChecked calls
        // inside it write nothing into visuals and send no events. Without arguments the controls
        // keep their layout defaults and the listeners are still attached.
        if (args != null) {
            scenerySwitch.setChecked(args.getBoolean("scenery"));
            // As read here, sceneryFarSwitch takes 'farBG' and farBackgroundSwitch takes
            // 'sceneryF', while their handlers write visuals.sceneryFar and visuals.farBg.
            sceneryFarSwitch.setChecked(args.getBoolean("farBG"));
            farBackgroundSwitch.setChecked(args.getBoolean("sceneryF"));
            // Taken from the live visuals.ready flag rather than from the arguments;
            // onLowHorizonToggled writes the same flag back.
            lowHorizonSwitch.setChecked(game.skunkView.state.visuals.ready);
            paid = args.getBoolean("paid");

            // Bundle.getShort returns 0 for a missing key, so an absent 'sky' value selects the
            // stage option with sliders hidden.
            skyMode = args.getShort("sky");
            if (skyMode == 0) {
                setSkySlidersVisible(false);
                skyStageRB.setChecked(true);
            } else if (skyMode == 1) {
                skyBlackRB.setChecked(true);
                setSkySlidersVisible(false);
            } else if (skyMode == 2) {
                skyCustomRB.setChecked(true);


                setSkySlidersVisible(true);
            }

            // The bundle must hold a 'skyColor' array of at least six floats; both slider rows
            // index slots 0 to 5 of it.
            skyColors = args.getFloatArray("skyColor");
            // The stored fraction becomes slider progress by rounding, so a colour the bar set
            // comes back at its step: 20 is stored as 0.19999999 and shows 20 again.
            skyRedSB.setProgress(Math.round(skyColors[0] * 100));
            skyGreenSB.setProgress(Math.round(skyColors[1] * 100));
            skyBlueSB.setProgress(Math.round(skyColors[2] * 100));

            // Second sky row from slots 3 to 5, the same slots readSkyColors writes from these
            // sliders.
            skyRedSB2.setProgress(Math.round(skyColors[3] * 100));
            skyGreenSB2.setProgress(Math.round(skyColors[4] * 100));
            skyBlueSB2.setProgress(Math.round(skyColors[5] * 100));


            threeDGroundSwitch.setChecked(args.getBoolean("threeDGround"));
            // Same 0, 1, 2 scheme as the sky; a missing key reads as 0, the stage option.
            groundMode = args.getShort("ground");

            if (groundMode == 0) {
                groundStageRB.setChecked(true);
                setGroundSlidersVisible(false);

            } else if (groundMode == 1) {
                groundBlackRB.setChecked(true);
                setGroundSlidersVisible(false);
            } else if (groundMode == 2) {
                groundCustomRB.setChecked(true);

                setGroundSlidersVisible(true);
            }
            // The 'groundColor' array needs at least three entries; only slots 0 to 2 reach the
            // sliders.
            groundColors = args.getFloatArray("groundColor");
            groundRedSB.setProgress(Math.round(groundColors[0] * 100));
            groundGreenSB.setProgress(Math.round(groundColors[1] * 100));
            groundBlueSB.setProgress(Math.round(groundColors[2] * 100));
            // 'trClr' carries all four track groups in one array of at least twelve floats: road 0
            // to 2, inner wall 3 to 5, top wall 6 to 8, outer wall 9 to 11, the layout the read
            // methods use for visuals.trackColors.
            float[] temp = args.getFloatArray("trClr");
            // rt is reused for the road, inner wall, top wall and outer wall modes in turn, each
            // with the 0, 1, 2 scheme.
            short rt = args.getShort("road");
            if (rt == 0) {
                roadStageRB.setChecked(true);
                setRoadSlidersVisible(false);
            } else if (rt == 1) {
                roadBlackRB.setChecked(true);
                setRoadSlidersVisible(false);
            } else if (rt == 2) {
                roadCustomRB.setChecked(true);
                setRoadSlidersVisible(true);
            }
            // Road takes the first triple of the shared array.
            roadRedSB.setProgress(Math.round(temp[0] * 100));
            roadGreenSB.setProgress(Math.round(temp[1] * 100));
            roadBlueSB.setProgress(Math.round(temp[2] * 100));

            stripeSwitch.setChecked(args.getBoolean("showStripes"));

            rt = args.getShort("innerWall");
            if (rt == 0) {
                innerWallStageRB.setChecked(true);
                setInnerWallSlidersVisible(false);
            } else if (rt == 1) {
                innerWallBlackRB.setChecked(true);
                setInnerWallSlidersVisible(false);
            } else if (rt == 2) {
                innerWallCustomRB.setChecked(true);
                setInnerWallSlidersVisible(true);
            }

            // Inner wall takes the second triple.
            innerWallRedSB.setProgress(Math.round(temp[3] * 100));
            innerWallGreenSB.setProgress(Math.round(temp[4] * 100));
            innerWallBlueSB.setProgress(Math.round(temp[5] * 100));

            rt = args.getShort("topWall");
            if (rt == 0) {
                topWallStageRB.setChecked(true);
                setTopWallSlidersVisible(false);
            } else if (rt == 1) {
                topWallBlackRB.setChecked(true);
                setTopWallSlidersVisible(false);
            } else if (rt == 2) {
                topWallCustomRB.setChecked(true);
                setTopWallSlidersVisible(true);
            }
            // Top wall takes the third triple, ahead of the outer wall.
            topWallRedSB.setProgress(Math.round(temp[6] * 100));
            topWallGreenSB.setProgress(Math.round(temp[7] * 100));
            topWallBlueSB.setProgress(Math.round(temp[8] * 100));

            rt = args.getShort("outerWall");
            if (rt == 0) {
                outerWallStageRB.setChecked(true);
                setOuterWallSlidersVisible(false);
            } else if (rt == 1) {
                outerWallBlackRB.setChecked(true);
                setOuterWallSlidersVisible(false);
            } else if (rt == 2) {
                outerWallCustomRB.setChecked(true);
                setOuterWallSlidersVisible(true);
            }
            // Outer wall takes the last triple, slots 9 to 11.
            outerWallRedSB.setProgress(Math.round(temp[9] * 100));
            outerWallGreenSB.setProgress(Math.round(temp[10] * 100));
            outerWallBlueSB.setProgress(Math.round(temp[11] * 100));



            // With spikes off both the spike and outline previews are hidden; with spikes on they
            // keep their layout visibility.
            boolean ss = args.getBoolean("showSpikes");
            boolean db = args.getBoolean("detailedBlocks");

            if (ss) {
                spikeSwitch.setChecked(true);
            } else {
                spikesImage.setVisibility(ImageView.INVISIBLE);
                outlineImage.setVisibility(ImageView.INVISIBLE);
            }
            // Detailed blocks show the full preview art, simple blocks the plain one;
            // onDetailedBlocksToggled makes the same choice later.
            if (db) {
                detailedBlockSwitch.setChecked(true);
                blockImage.setImageResource(R.drawable.optg_block);
            } else {
                blockImage.setImageResource(R.drawable.optg_block_simple);
            }
            // Any value other than 0 counts as custom here, unlike the three-way area modes, and
            // both radios are set explicitly so exactly one is checked.
            if (args.getShort("blockRadio") == 0) {
                blockRadios[0].setChecked(true);
                blockRadios[1].setChecked(false);
                setBlockColorsVisible(false);
            } else {
                blockRadios[0].setChecked(false);
                blockRadios[1].setChecked(true);
                setBlockColorsVisible(true);
            }
            // Needs at least nine entries; slider t takes entry t, so 0.5 shows as 50.
            temp = args.getFloatArray("blockColors");
            for (int t = 0; t < 9; t++) {
                blockColorSliders[t].setProgress(Math.round(temp[t] * 100));
            }
              // Since no listener is attached yet, this call is what copies the restored slider
              // values into visuals.blockColors and tints the previews; it runs whichever block
              // radio is checked.
              updateBlockColors();
        } // End null args if statement
        //Button click listeners
        {
            // Each click handler takes the clicked view as a parameter but reads the switch or
            // radio state through the fields.
            View.OnClickListener listener = this::onBackClicked;
            backTV.setOnClickListener(listener);
        }
        {
            View.OnClickListener listener = this::onSave1Clicked;
            save1TV.setOnClickListener(listener);
        }
        {
            View.OnClickListener listener = this::onCustom2Clicked;
            save2TV.setOnClickListener(listener);
        }
        {
            View.OnClickListener listener = this::onFarBackgroundToggled;
            farBackgroundSwitch.setOnClickListener(listener);
        }
        {
            View.OnClickListener listener = this::onLowHorizonToggled;
            lowHorizonSwitch.setOnClickListener(listener);
        }
        {
            View.OnClickListener listener = this::onSceneryToggled;
            scenerySwitch.setOnClickListener(listener);
        }
        {
            View.OnClickListener listener = this::onSceneryFarToggled;
            sceneryFarSwitch.setOnClickListener(listener);
        }
        {
            View.OnClickListener listener = this::onSkyStageSelected;
            skyStageRB.setOnClickListener(listener);
        }
        {
            View.OnClickListener listener = this::onSkyBlackSelected;
            skyBlackRB.setOnClickListener(listener);
        }
        {
            View.OnClickListener listener = this::onSkyCustomSelected;
            skyCustomRB.setOnClickListener(listener);
        }
        // Sky slider changes, by touch or by setProgress, reread all six channels and send
        // OPTG_SKY, whatever sky mode is selected.
        skyBlueSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                // Rereading every channel rather than only this one keeps all six slots matched to
                // the sliders after any single move.
                readSkyColors();

                game.sendScreenEvent(GameEnums.ActionType.OPTG_SKY);

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {


            }
        });
        // Second-row blue; same rereading of all six channels.
        skyBlueSB2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                readSkyColors();
                game.sendScreenEvent(GameEnums.ActionType.OPTG_SKY);

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {


            }
        });
        // First-row red; same handling as the other five sky sliders.
        skyRedSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                readSkyColors();
                game.sendScreenEvent(GameEnums.ActionType.OPTG_SKY);

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });

        skyRedSB2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                readSkyColors();
                game.sendScreenEvent(GameEnums.ActionType.OPTG_SKY);

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });
        skyGreenSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                readSkyColors();
                game.sendScreenEvent(GameEnums.ActionType.OPTG_SKY);

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });

        skyGreenSB2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                readSkyColors();
                game.sendScreenEvent(GameEnums.ActionType.OPTG_SKY);

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });

        {
            View.OnClickListener listener = this::onThreeDToggled;
            threeDGroundSwitch.setOnClickListener(listener);
        }
        {
            View.OnClickListener listener = this::onGroundStageSelected;
            groundStageRB.setOnClickListener(listener);
        }
        {
            View.OnClickListener listener = this::onGroundBlackSelected;
            groundBlackRB.setOnClickListener(listener);
        }
        {
            View.OnClickListener listener = this::onGroundCustomSelected;
            groundCustomRB.setOnClickListener(listener);
        }
        // Ground changes send OPTG_3D when the 3D switch is on and OPTG_GROUND otherwise; the
        // switch is read at each change, so toggling it redirects the next slider event.
        groundRedSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                readGroundColors();
                if (threeDGroundSwitch.isChecked()) {
                    game.sendScreenEvent(GameEnums.ActionType.OPTG_3D);
                } else {
                    game.sendScreenEvent(GameEnums.ActionType.OPTG_GROUND);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });
        // Green channel; same event choice as red.
        groundGreenSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                readGroundColors();
                if (threeDGroundSwitch.isChecked()) {
                    game.sendScreenEvent(GameEnums.ActionType.OPTG_3D);
                } else {
                    game.sendScreenEvent(GameEnums.ActionType.OPTG_GROUND);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });

        // Blue channel; same event choice as red.
        groundBlueSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                readGroundColors();
                if (threeDGroundSwitch.isChecked()) {
                    game.sendScreenEvent(GameEnums.ActionType.OPTG_3D);
                } else {
                    game.sendScreenEvent(GameEnums.ActionType.OPTG_GROUND);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });
        // Road radios write roadType and send OPTG_IW, the same event the three wall groups use.
        roadStageRB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                game.skunkView.state.visuals.roadType = 0;
                game.sendScreenEvent(GameEnums.ActionType.OPTG_IW);
                setRoadSlidersVisible(false);
            }
        });
        roadBlackRB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                game.skunkView.state.visuals.roadType = 1;
                game.sendScreenEvent(GameEnums.ActionType.OPTG_IW);
                setRoadSlidersVisible(false);
            }
        });
        // Custom road mode 2 is the only road choice that reveals its sliders; the stored road
        // colours are left alone by all three radios.
        roadCustomRB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                game.skunkView.state.visuals.roadType = 2;
                game.sendScreenEvent(GameEnums.ActionType.OPTG_IW);
                setRoadSlidersVisible(true);
            }
        });

        // Road sliders also send OPTG_IW; all four track groups report through that one event.
        roadRedSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                readRoadColors();


                game.sendScreenEvent(GameEnums.ActionType.OPTG_IW);

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });
        roadGreenSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                readRoadColors();


                game.sendScreenEvent(GameEnums.ActionType.OPTG_IW);

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });

        roadBlueSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                readRoadColors();

                game.sendScreenEvent(GameEnums.ActionType.OPTG_IW);

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });

        {
            View.OnClickListener listener = this::onStripesToggled;
            stripeSwitch.setOnClickListener(listener);
        }
        {
            View.OnClickListener listener = this::onInnerWallStageSelected;
            innerWallStageRB.setOnClickListener(listener);
        }
        {
            View.OnClickListener listener = this::onInnerWallBlackSelected;
            innerWallBlackRB.setOnClickListener(listener);
        }
        {
            View.OnClickListener listener = this::onInnerWallCustomSelected;
            innerWallCustomRB.setOnClickListener(listener);
        }
        // Inner wall sliders write only slots 3 to 5 of trackColors before sending OPTG_IW.
        innerWallRedSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                readInnerWallColors();

                game.sendScreenEvent(GameEnums.ActionType.OPTG_IW);

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });
        innerWallGreenSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                readInnerWallColors();

                game.sendScreenEvent(GameEnums.ActionType.OPTG_IW);

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });

        innerWallBlueSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                readInnerWallColors();

                game.sendScreenEvent(GameEnums.ActionType.OPTG_IW);

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });
        {
            View.OnClickListener listener = this::onTopWallStageSelected;
            topWallStageRB.setOnClickListener(listener);
        }
        {
            View.OnClickListener listener = this::onTopWallBlackSelected;
            topWallBlackRB.setOnClickListener(listener);
        }
        {
            View.OnClickListener listener = this::onTopWallCustomSelected;
            topWallCustomRB.setOnClickListener(listener);
        }
        // Top wall sliders write only slots 6 to 8 of trackColors before sending OPTG_IW.
        topWallRedSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                readTopWallColors();

                game.sendScreenEvent(GameEnums.ActionType.OPTG_IW);

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });
        topWallGreenSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                readTopWallColors();

                game.sendScreenEvent(GameEnums.ActionType.OPTG_IW);

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });

        topWallBlueSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                readTopWallColors();

                game.sendScreenEvent(GameEnums.ActionType.OPTG_IW);

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });
        // Outer wall radios set outerWallType 0, 1 or 2 and send OPTG_IW, like the other wall
        // radios.
        outerWallStageRB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                game.skunkView.state.visuals.outerWallType = 0;
                game.sendScreenEvent(GameEnums.ActionType.OPTG_IW);
                setOuterWallSlidersVisible(false);
            }
        });
        outerWallBlackRB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                game.skunkView.state.visuals.outerWallType = 1;
                game.sendScreenEvent(GameEnums.ActionType.OPTG_IW);
                setOuterWallSlidersVisible(false);
            }
        });
        outerWallCustomRB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                game.skunkView.state.visuals.outerWallType = 2;
                game.sendScreenEvent(GameEnums.ActionType.OPTG_IW);
                setOuterWallSlidersVisible(true);
            }
        });

        // Outer wall sliders write only slots 9 to 11 of trackColors before sending OPTG_IW.
        outerWallRedSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                readOuterWallColors();

                game.sendScreenEvent(GameEnums.ActionType.OPTG_IW);

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });
        outerWallGreenSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                readOuterWallColors();

                game.sendScreenEvent(GameEnums.ActionType.OPTG_IW);

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });

        outerWallBlueSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                readOuterWallColors();

                game.sendScreenEvent(GameEnums.ActionType.OPTG_IW);

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });
        {
            View.OnClickListener listener = this::onDetailedBlocksToggled;
            detailedBlockSwitch.setOnClickListener(listener);
        }
        {
            View.OnClickListener listener = this::onSpikesToggled;
            spikeSwitch.setOnClickListener(listener);
        }
        // Each of the nine block sliders rewrites all nine blockColors and retints the previews
        // before OPTG_BLOCKS is sent, in either block radio mode.
        blockColorSliders[0].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                updateBlockColors();
                game.sendScreenEvent(GameEnums.ActionType.OPTG_BLOCKS);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });

        blockColorSliders[1].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                updateBlockColors();
                game.sendScreenEvent(GameEnums.ActionType.OPTG_BLOCKS);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });

        blockColorSliders[2].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                updateBlockColors();
                game.sendScreenEvent(GameEnums.ActionType.OPTG_BLOCKS);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });

        blockColorSliders[3].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                updateBlockColors();
                game.sendScreenEvent(GameEnums.ActionType.OPTG_BLOCKS);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });
        blockColorSliders[4].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                updateBlockColors();
                game.sendScreenEvent(GameEnums.ActionType.OPTG_BLOCKS);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });


        blockColorSliders[5].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                updateBlockColors();
                game.sendScreenEvent(GameEnums.ActionType.OPTG_BLOCKS);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });
        blockColorSliders[6].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                updateBlockColors();
                game.sendScreenEvent(GameEnums.ActionType.OPTG_BLOCKS);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });
        blockColorSliders[7].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                updateBlockColors();
                game.sendScreenEvent(GameEnums.ActionType.OPTG_BLOCKS);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });
        blockColorSliders[8].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                updateBlockColors();
                game.sendScreenEvent(GameEnums.ActionType.OPTG_BLOCKS);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });

        // Writes blockRadius 0, swaps in the default colours, sends OPTG_BLOCKS, then hides the
        // sliders. The sliders keep their positions, so choosing custom again brings those colours
        // back.
        blockRadios[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                game.skunkView.state.visuals.blockRadius = 0;

                resetBlockColors();
                game.sendScreenEvent(GameEnums.ActionType.OPTG_BLOCKS);
                setBlockColorsVisible(false);

            }
        });
        // Writes blockRadius 1 and copies the current slider positions into blockColors before
        // sending, so the event carries the custom colours rather than the defaults.
        blockRadios[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                game.skunkView.state.visuals.blockRadius = 1;
                updateBlockColors();

                game.sendScreenEvent(GameEnums.ActionType.OPTG_BLOCKS);


                setBlockColorsVisible(true);

            }
        });

        // The view is returned with every listener attached, whether or not arguments were
        // present.
        return rootView;
    }


        /*
         Methods
         */

    private final void animateTransition(int slideInRes, int inRes, int slideFadeRes) {
        // Each of the three animations is loaded fresh and forced to 400 ms, overriding any
        // duration in its resource.
        slideAnim = AnimationUtils.loadAnimation(game, slideInRes);
        slideAnim.setDuration(400);

        saveFadeAnim = AnimationUtils.loadAnimation(game, inRes);
        saveFadeAnim.setDuration(400);
        fadeAnim = AnimationUtils.loadAnimation(game, slideFadeRes);
        fadeAnim.setDuration(400);
        // Only when showFps is set are the animations started; otherwise they are loaded but left
        // unused.
        if (state.showFps) {
            mainLayout.startAnimation(slideAnim);

            // Both save texts share one Animation instance, so they move in step.
            save1TV.startAnimation(saveFadeAnim);
            save2TV.startAnimation(saveFadeAnim);
            // Only save1bTV is checked; save2bTV is then started without its own check, so the two
            // must be set together.
            if (save1bTV != null) {
                save1bTV.startAnimation(saveFadeAnim);
                save2bTV.startAnimation(saveFadeAnim);

            }
        }
    }




    /**
     * Uses GONE rather than INVISIBLE, so hidden sliders and captions give up their space in the
     * layout; the bounds 9 and 12 must match the arrays built in onCreateView.
     */
    private void setBlockColorsVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.GONE;
        for (int x = 0; x < 9; x++) {
            blockColorSliders[x].setVisibility(vis);
        }
        for (int x = 0; x < 12; x++) {
            captionTVs[x].setVisibility(vis);
        }
    }

    /**
     * Toggles both sky slider rows with their captions; the second-row captions are touched only
     * when skyRedTV2 was found.
     */
    private final void setSkySlidersVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.GONE;
        skyBlueSB.setVisibility(vis);
        skyGreenSB.setVisibility(vis);
        skyRedSB.setVisibility(vis);
        skyBlueSB2.setVisibility(vis);
        skyGreenSB2.setVisibility(vis);
        skyRedSB2.setVisibility(vis);
        skyRedTV.setVisibility(vis);
        skyBlueTV.setVisibility(vis);
        skyGreenTV.setVisibility(vis);
        // Only skyRedTV2 is tested; skyGreenTV2 and skyBlueTV2 are expected to be present whenever
        // it is.
        if (skyRedTV2 != null) {
            skyRedTV2.setVisibility(vis);
            skyGreenTV2.setVisibility(vis);
            skyBlueTV2.setVisibility(vis);
        }

        topCaptionTV.setVisibility(vis);
        bottomCaptionTV.setVisibility(vis);
    }

    /**
     * Same GONE or VISIBLE toggle for the three ground sliders and their captions.
     */
    private void setGroundSlidersVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.GONE;
        groundRedSB.setVisibility(vis);
        groundGreenSB.setVisibility(vis);
        groundBlueSB.setVisibility(vis);

        groundRedTV.setVisibility(vis);
        groundBlueTV.setVisibility(vis);
        groundGreenTV.setVisibility(vis);
    }

    /**
     * Same toggle for the inner wall sliders and captions.
     */
    private void setInnerWallSlidersVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.GONE;
        innerWallRedSB.setVisibility(vis);
        innerWallGreenSB.setVisibility(vis);
        innerWallBlueSB.setVisibility(vis);

        innerWallRedTV.setVisibility(vis);
        innerWallGreenTV.setVisibility(vis);
        innerWallBlueTV.setVisibility(vis);
    }

    /**
     * Same toggle for the road sliders and captions.
     */
    private void setRoadSlidersVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.GONE;
        roadRedSB.setVisibility(vis);
        roadGreenSB.setVisibility(vis);
        roadBlueSB.setVisibility(vis);

        roadRedTV.setVisibility(vis);
        roadGreenTV.setVisibility(vis);
        roadBlueTV.setVisibility(vis);
    }

    /**
     * Same toggle for the outer wall sliders and captions.
     */
    private void setOuterWallSlidersVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.GONE;
        outerWallRedSB.setVisibility(vis);
        outerWallGreenSB.setVisibility(vis);
        outerWallBlueSB.setVisibility(vis);

        outerWallRedTV.setVisibility(vis);
        outerWallGreenTV.setVisibility(vis);
        outerWallBlueTV.setVisibility(vis);
    }

    /**
     * Same toggle for the top wall sliders and captions.
     */
    private void setTopWallSlidersVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.GONE;
        topWallRedSB.setVisibility(vis);
        topWallGreenSB.setVisibility(vis);
        topWallBlueSB.setVisibility(vis);

        topWallRedTV.setVisibility(vis);
        topWallGreenTV.setVisibility(vis);
        topWallBlueTV.setVisibility(vis);
    }


    /**
     * Sets showFps before sending OPTGC_BACK, so a later onPause finds the flag set and starts the
     * exit animations.
     */
    private void onBackClicked(View view) {
        state.showFps = true;
        game.sendScreenEvent(GameEnums.ActionType.OPTGC_BACK);
    }

    /**
     * Only sends OPTG_CUSTOM1; nothing in this fragment changes.
     */
    private void onSave1Clicked(View view) {
        game.sendScreenEvent(GameEnums.ActionType.OPTG_CUSTOM1);
    }

    /**
     * Only sends OPTG_CUSTOM2; nothing in this fragment changes.
     */
    private void onCustom2Clicked(View view) {
        game.sendScreenEvent(GameEnums.ActionType.OPTG_CUSTOM2);
    }



    /**
     * Writes the flag without sending an event.
     */
    private void onFarBackgroundToggled(View view) {
        game.skunkView.state.visuals.farBg = farBackgroundSwitch.isChecked();

    }

    /**
     * Writes visuals.ready from this switch without sending an event.
     */
    private void onLowHorizonToggled(View view) {
        game.skunkView.state.visuals.ready = lowHorizonSwitch.isChecked();
    }

    /**
     * Writes the scenery flag without sending an event.
     */
    private void onSceneryToggled(View view) {
        game.skunkView.state.visuals.scenery = scenerySwitch.isChecked();

    }

    /**
     * Writes the far scenery flag without sending an event.
     */
    private void onSceneryFarToggled(View view) {
        game.skunkView.state.visuals.sceneryFar = sceneryFarSwitch.isChecked();
    }


    /**
     * Each sky radio sets skyType and sends OPTG_SKY before showing or hiding the sliders; hiding
     * them leaves visuals.skyColors as it was.
     */
    private void onSkyStageSelected(View view) {
        Log.e("|FragOptionsG| ",  "stageSkyRB TRIGGERED");
        game.skunkView.state.visuals.skyType = 0;
        game.sendScreenEvent(GameEnums.ActionType.OPTG_SKY);
        setSkySlidersVisible(false);
    }

    private void onSkyBlackSelected(View view) {
        game.skunkView.state.visuals.skyType = 1;
        game.sendScreenEvent(GameEnums.ActionType.OPTG_SKY);
        setSkySlidersVisible(false);
    }

    /**
     * Custom mode 2 reveals the sliders; the colours they hold are already in visuals.skyColors if
     * they were moved earlier.
     */
    private void onSkyCustomSelected(View view) {
        game.skunkView.state.visuals.skyType = 2;
        game.sendScreenEvent(GameEnums.ActionType.OPTG_SKY);
        setSkySlidersVisible(true);
    }

    /**
     * Writes the flag and sends OPTG_3D; ground colours are not reread here.
     */
    private void onThreeDToggled(View view) {
        game.skunkView.state.visuals.threeDGround = threeDGroundSwitch.isChecked();
        game.sendScreenEvent(GameEnums.ActionType.OPTG_3D);
    }

    /**
     * Ground radios mirror the sky radios: set groundType, send OPTG_GROUND, then toggle the
     * sliders.
     */
    private void onGroundStageSelected(View view) {
        game.skunkView.state.visuals.groundType = 0;
        game.sendScreenEvent(GameEnums.ActionType.OPTG_GROUND);
        setGroundSlidersVisible(false);
    }

    private void onGroundBlackSelected(View view) {
        game.skunkView.state.visuals.groundType = 1;
        game.sendScreenEvent(GameEnums.ActionType.OPTG_GROUND);
        setGroundSlidersVisible(false);
    }

    private void onGroundCustomSelected(View view) {
        game.skunkView.state.visuals.groundType = 2;
        game.sendScreenEvent(GameEnums.ActionType.OPTG_GROUND);
        setGroundSlidersVisible(true);
    }


    /**
     * Writes showStripes and sends its own OPTG_SSTRIPES event.
     */
    private void onStripesToggled(View view) {
        game.skunkView.state.visuals.showStripes = stripeSwitch.isChecked();
        game.sendScreenEvent(GameEnums.ActionType.OPTG_SSTRIPES);
    }

    /**
     * Inner wall radios set innerWallType 0, 1 or 2, send OPTG_IW, then toggle the sliders.
     */
    private void onInnerWallStageSelected(View view) {
        Log.e("iwSSRB", "Changed");
        game.skunkView.state.visuals.innerWallType = 0;
        game.sendScreenEvent(GameEnums.ActionType.OPTG_IW);
        setInnerWallSlidersVisible(false);
    }

    private void onInnerWallBlackSelected(View view) {
        game.skunkView.state.visuals.innerWallType = 1;
        game.sendScreenEvent(GameEnums.ActionType.OPTG_IW);
        setInnerWallSlidersVisible(false);
    }

    private void onInnerWallCustomSelected(View view) {
        game.skunkView.state.visuals.innerWallType = 2;
        game.sendScreenEvent(GameEnums.ActionType.OPTG_IW);
        setInnerWallSlidersVisible(true);
    }

    /**
     * Top wall radios follow the same pattern with topWallType.
     */
    private void onTopWallStageSelected(View view) {
        game.skunkView.state.visuals.topWallType = 0;
        game.sendScreenEvent(GameEnums.ActionType.OPTG_IW);
        setTopWallSlidersVisible(false);
    }

    private void onTopWallBlackSelected(View view) {
        game.skunkView.state.visuals.topWallType = 1;
        game.sendScreenEvent(GameEnums.ActionType.OPTG_IW);
        setTopWallSlidersVisible(false);
    }

    private void onTopWallCustomSelected(View view) {
        game.skunkView.state.visuals.topWallType = 2;
        game.sendScreenEvent(GameEnums.ActionType.OPTG_IW);
        setTopWallSlidersVisible(true);
    }

    /**
     * Writes the flag, sends OPTG_BLOCKS, then swaps the preview art to match the switch.
     */
    private void onDetailedBlocksToggled(View view) {
        game.skunkView.state.visuals.detailedBlocks = detailedBlockSwitch.isChecked();
        game.sendScreenEvent(GameEnums.ActionType.OPTG_BLOCKS);
        if (detailedBlockSwitch.isChecked()) {
            blockImage.setImageResource(R.drawable.optg_block);
        } else {
            blockImage.setImageResource(R.drawable.optg_block_simple);
        }
    }

    /**
     * INVISIBLE rather than GONE, so the hidden spike and outline previews keep their place and
     * the block preview does not shift.
     */
    private void onSpikesToggled(View view) {
        game.skunkView.state.visuals.showSpikes = spikeSwitch.isChecked();
        game.sendScreenEvent(GameEnums.ActionType.OPTG_BLOCKS);
        int spikeVis;
        if (spikeSwitch.isChecked()) {
            spikeVis = View.VISIBLE;
        } else {
            spikeVis = View.INVISIBLE;
        }
        spikesImage.setVisibility(spikeVis);
        outlineImage.setVisibility(spikeVis);
    }

    /**
     * Writes straight into the live visuals.skyColors array through tmpColors, which must have six
     * slots; progress 45 becomes 0.45.
     */
    private void readSkyColors() {
        tmpColors = game.skunkView.state.visuals.skyColors;
        tmpColors[0] = ((float) skyRedSB.getProgress()) * 0.01F;
        tmpColors[1] = ((float) skyGreenSB.getProgress()) * 0.01F;
        tmpColors[2] = ((float) skyBlueSB.getProgress()) * 0.01F;
        tmpColors[3] = ((float) skyRedSB2.getProgress()) * 0.01F;
        tmpColors[4] = ((float) skyGreenSB2.getProgress()) * 0.01F;
        tmpColors[5] = ((float) skyBlueSB2.getProgress()) * 0.01F;
    }

    /**
     * Road fills slots 0 to 2 of the shared trackColors array; the three wall readers fill the
     * other nine, so no reader overwrites another group's channels.
     */
    private void readRoadColors() {
        float[] colors = game.skunkView.state.visuals.trackColors;
        colors[0] = ((float) roadRedSB.getProgress()) * 0.01F;
        colors[1] = ((float) roadGreenSB.getProgress()) * 0.01F;
        colors[2] = ((float) roadBlueSB.getProgress()) * 0.01F;

    }

    /**
     * Inner wall channels go to slots 3 to 5.
     */
    private void readInnerWallColors() {
        float[] colors = game.skunkView.state.visuals.trackColors;
        colors[3] = ((float) innerWallRedSB.getProgress()) * 0.01F;
        colors[4] = ((float) innerWallGreenSB.getProgress()) * 0.01F;
        colors[5] = ((float) innerWallBlueSB.getProgress()) * 0.01F;
    }

    /**
     * Top wall channels go to slots 6 to 8.
     */
    private void readTopWallColors() {
        float[] colors = game.skunkView.state.visuals.trackColors;
        colors[6] = ((float) topWallRedSB.getProgress()) * 0.01F;
        colors[7] = ((float) topWallGreenSB.getProgress()) * 0.01F;
        colors[8] = ((float) topWallBlueSB.getProgress()) * 0.01F;
    }

    /**
     * Outer wall channels go to slots 9 to 11, so trackColors needs twelve slots.
     */
    private void readOuterWallColors() {
        float[] colors = game.skunkView.state.visuals.trackColors;
        colors[9] = ((float) outerWallRedSB.getProgress()) * 0.01F;
        colors[10] = ((float) outerWallGreenSB.getProgress()) * 0.01F;
        colors[11] = ((float) outerWallBlueSB.getProgress()) * 0.01F;
    }

    /**
     * Only slots 0 to 2 of visuals.groundColors are written; any later slots are left as they
     * were.
     */
    private void readGroundColors() {
        tmpColors = game.skunkView.state.visuals.groundColors;
        tmpColors[0] = ((float) groundRedSB.getProgress()) * 0.01F;
        tmpColors[1] = ((float) groundGreenSB.getProgress()) * 0.01F;
        tmpColors[2] = ((float) groundBlueSB.getProgress()) * 0.01F;

    }

    /**
     * Divides each progress by 100, so 50 gives 0.5, and stores it in both visuals.blockColors and
     * filterColors. Color.rgb with float channels exists only from API 26, hence the version
     * check; on older devices the values are still saved but the previews stay untinted.
     */
    private final void updateBlockColors() {
        int y;
        for (y = 0; y < 9; y++) {
            game.skunkView.state.visuals.blockColors[y] = blockColorSliders[y].getProgress() / 100.0F;
            filterColors[y] = game.skunkView.state.visuals.blockColors[y];
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The body multiplies with its picture, so a 0.5 grey halves each channel; spikes and
            // outline use the default filter mode, which paints the colour over the image's shape.
            blockImage.setColorFilter(Color.rgb(filterColors[0], filterColors[1], filterColors[2]), PorterDuff.Mode.MULTIPLY);
            spikesImage.setColorFilter(Color.rgb(filterColors[3], filterColors[4], filterColors[5]));
            outlineImage.setColorFilter(Color.rgb(filterColors[6], filterColors[7], filterColors[8]));
        }
    }

    /**
     * Replaces blockColors with a new array rather than filling the old one; the defaults are a
     * 0.5 grey body, white spikes and black outline. The sliders are not moved, so only the stored
     * values and previews change.
     */
    private final void resetBlockColors() {
        game.skunkView.state.visuals.blockColors = new float[9];
        game.skunkView.state.visuals.blockColors[0] = 0.5f;
        game.skunkView.state.visuals.blockColors[1] = 0.5f;
        game.skunkView.state.visuals.blockColors[2] = 0.5f;
        game.skunkView.state.visuals.blockColors[3] = 1;
        game.skunkView.state.visuals.blockColors[4] = 1;
        game.skunkView.state.visuals.blockColors[5] = 1;
        game.skunkView.state.visuals.blockColors[6] = 0;
        game.skunkView.state.visuals.blockColors[7] = 0;
        game.skunkView.state.visuals.blockColors[8] = 0;
        for (int x = 0; x < 9; x++) {
            filterColors[x] = game.skunkView.state.visuals.blockColors[x];
        }
        // Same API 26 check and the same three tints as updateBlockColors, applied to the default
        // values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            blockImage.setColorFilter(Color.rgb(filterColors[0], filterColors[1], filterColors[2]), PorterDuff.Mode.MULTIPLY);
            spikesImage.setColorFilter(Color.rgb(filterColors[3], filterColors[4], filterColors[5]));
            outlineImage.setColorFilter(Color.rgb(filterColors[6], filterColors[7], filterColors[8]));
        }
    }

}
