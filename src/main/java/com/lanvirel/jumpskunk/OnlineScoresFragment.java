/*
 * Builds the main-menu score panel from fragment arguments and shared game state. onCreateView
 * shows the player's own record and, when sending is on and the player is signed in, an online
 * record line that may be attributed to a named opponent. It also builds one row per challenge
 * line and shows a friends line. onResume times the panel's fade-in from the load counter and
 * elapsed time stored in the arguments. postFriendText and postNoInternet let other code update
 * the panel later through the root view's message queue. Most view references and values are
 * static, so they persist across instances, and each onCreateView overwrites them.
 */
package com.lanvirel.jumpskunk;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.lanvirel.jumpskunk.views.TextViewOL;

public final class OnlineScoresFragment extends Fragment {
    static ConstraintLayout innerScoreLayout;
    private static View rootView;

    Animation fadeInAnim;
    Animation fadeOutAnim;
    Animation fadeInFastAnim;
    Animation slideUpAnim;
    View spacerView;

    /**
     * initialLoad, animateFade, loadCounter and timeElapsed are copied from the arguments in
     * onCreateView. animateFade is a boxed Boolean that onResume unboxes, so onResume depends on
     * arguments having been supplied.
     */
    private static Boolean initialLoad;
    private static Boolean animateFade;
    private static int loadCounter;
    private static int chalCount;
    private static long timeElapsed;

    static TextViewOL onlineRecordText;
    private static TextViewOL userRecordText, onlineNameText, friendsText, stageText;

    private static int fadeInTime;
    private static int fadeInDelay;
    private static String youLabel;
    private static String chalText;
    private static String opponentName;
    private static String statusText = "";
    private static String friendString;
    /**
     * Set to true when the opponent name shown in the online record line is longer than 18
     * characters.
     */
    static boolean marqueeLong;

    private JumpSkunk activity;
    private static TextView switchText;
    private static ImageView onlineIcon, switchIcon;
    private static LinearLayout chalLayout;

    FragmentHelper dataLoader;

    private int chalIndex;
    static ImageView userHeadIcon;
    private static float fadeAlpha;
    private static long fadeStartDelay, fadeDuration;

    /*--------------------- OnPause ---------------------*/

    @Override
    public void onPause() {
        super.onPause();
        // Only shortens the fade-out, to 100 ms. No exit animation is started here.
        fadeOutAnim.setDuration(100);
    }

    /*--------------------- OnResume ---------------------*/

    @Override
    public void onResume() {
        super.onResume();
        // Without the animFade argument the panel appears at once with no fade.
        if (animateFade) {
            if (!activity.skunkView.state.fadeState.done) {
                // Load counter 0 is a first load: the panel, and the switch text and icon if the
                // switch is visible, fade from 0 to 1 over 1500 ms after a 200 ms delay.
                if (loadCounter == 0) {
                    //Fade-in
                    innerScoreLayout.setAlpha(0);
                    innerScoreLayout.animate().alpha(1).setStartDelay((long) 200).setDuration((long) 1500);
                    if (switchText.getVisibility() == View.VISIBLE) {
                        //Fade-in
                        switchText.setAlpha(0);
                        switchText.animate().alpha(1).setStartDelay((long) 200).setDuration((long) 1500);
                        switchIcon.setAlpha(0);
                        switchIcon.animate().alpha(1).setStartDelay((long) 200).setDuration((long) 1500);
                    }
                } else if (loadCounter == 1) {
                    // Load counter 1 continues that same 200 ms delay plus 1500 ms fade from the
                    // point reached after timeElapsed ms. For example, at 700 ms the duration is
                    // 1500 - 500 = 1000 and the starting alpha is 500 / 1500 ≈ 0.33. Past 1700 ms
                    // the duration would be negative, so alpha starts at 1 with no property fade.
                    // At 50 ms the delay is 150 and the whole 1500 ms fade runs from alpha 0.
                    if (timeElapsed > 200) {
                        fadeStartDelay = 0;
                        fadeDuration = (1500 - (timeElapsed - 200));
                        if (fadeDuration < 0) {
                            fadeAlpha = 1;
                            fadeDuration = 0;
                            fadeInAnim.setDuration(800);
                        } else {
                            fadeAlpha = (float) (1500 - fadeDuration) / 1500;
                        }
                    } else {
                        fadeStartDelay = 200 - timeElapsed;
                        fadeDuration = 1500;
                        fadeAlpha = 0;
                    }
                    //Fade-in
                    innerScoreLayout.setAlpha(fadeAlpha);
                    innerScoreLayout.animate().alpha(1).setStartDelay(fadeStartDelay).setDuration(fadeDuration);
                    if (switchText.getVisibility() == View.VISIBLE) {
                        //Fade-in
                        switchText.setAlpha(fadeAlpha);
                        switchText.animate().alpha(1).setStartDelay(fadeStartDelay).setDuration(fadeDuration);
                        switchIcon.setAlpha(fadeAlpha);
                        switchIcon.animate().alpha(1).setStartDelay(fadeStartDelay).setDuration(fadeDuration);
                    }
                } else {
                    // Later loads use a quick 400 ms fade when the try count equals a nonzero
                    // previous try count. Otherwise they use the delay and duration passed in the
                    // arguments.
                    if ((FragmentHelper.previousTries != 0) && (FragmentHelper.tries == FragmentHelper.previousTries)) {
                        //Fade-in
                        fadeInAnim.setDuration(400);
                        innerScoreLayout.startAnimation(fadeInAnim);
                    } else {
                        //fade-in
                        innerScoreLayout.setAlpha(0);
                        innerScoreLayout.animate().alpha(1).setStartDelay((long) fadeInDelay).setDuration((long) fadeInTime);
                    }
                }

            } else {
                // When the fade state is done, the panel fades in over 400 ms with no start
                // offset.
                fadeInAnim.setDuration(400);
                fadeInAnim.setStartOffset(0);
                innerScoreLayout.startAnimation(fadeInAnim);
            }
            // Runs in every animated case, so a visible switch also gets the shared fade-in
            // animation on top of any alpha animation started above.
            if (switchText.getVisibility() == View.VISIBLE) {
                //Fade-in
                switchIcon.startAnimation(fadeInAnim);
                switchText.startAnimation(fadeInAnim);
            }
        }

    }

    /*--------------------- Friend string ---------------------*/

    final void postFriendText(final String mString, final boolean mHasText) {
        // Posting moves the update onto the root view's message queue, so other threads can call
        // this. It does nothing until a view has been inflated.
        if (rootView != null) {
            rootView.post(() -> showFriendsText(mHasText, mString));
        }
    }

    final void postNoInternet() {
        if (rootView != null) {
            rootView.post(this::showNoInternet);
        }
    }

    /*--------------------- Create ---------------------*/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (JumpSkunk) getActivity();
        // Inflate the layout for this fragment
        fadeInAnim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
        fadeInFastAnim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
        fadeOutAnim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
        slideUpAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_up_2);
        fadeOutAnim.setDuration(400);
        rootView = inflater.inflate(R.layout.frag_mm_scores, container, false);
        onlineRecordText = rootView.findViewById(R.id.mms_onlineRecTV);
        userRecordText = rootView.findViewById(R.id.s_userRecTV);
        userHeadIcon = rootView.findViewById(R.id.s_mmUserHeadIV);
        onlineIcon = rootView.findViewById(R.id.mmsOnlineIV);
        innerScoreLayout = rootView.findViewById(R.id.mmScoreInnerCL);
        friendsText = rootView.findViewById(R.id.mmFriendsTV);
        switchText = rootView.findViewById(R.id.mms_switchTV);
        switchIcon = rootView.findViewById(R.id.mms_sw_iv);
        stageText = rootView.findViewById(R.id.mms_stageTV);
        onlineNameText = rootView.findViewById(R.id.mms_onlineNameTV);

        // The spacer lookup may return null, so its use further down is null-checked.
        spacerView = rootView.findViewById(R.id.mmScoreStatusSpacerV);
        youLabel = getString(R.string.u);
        // The data helper comes from the activity's game state, and its updateRecords call below
        // refreshes the records before any record text is built.
        dataLoader = activity.skunkView.state.fragmentHelper;

        // The opponent name line stays hidden until a record with a positive best score names an
        // opponent.
        onlineNameText.setVisibility(View.GONE);

        Bundle args = getArguments();
        if (args != null) {
            int visMode = GameSettings.visMode;

            fadeInTime = args.getInt("fadeInTime");
            fadeInDelay = args.getInt("fadeInDelay");

            animateFade = args.getBoolean("animFade");
            loadCounter = args.getInt("loadCounter");
            timeElapsed = args.getLong("timeElapsed");
            friendString = args.getString("friendString");
            initialLoad = args.getBoolean("initialLoad");

            // A previous record with fewer than one try leaves nothing to switch to, so the switch
            // text and icon are hidden.
            if (FragmentHelper.previousRecord.tries < 1) {
                switchText.setVisibility(View.INVISIBLE);
                switchIcon.setVisibility(View.GONE);
            }
            dataLoader.updateRecords(activity);
            if (GameSettings.coinTotal == 1) {
                // The profile string must be at least 6 characters long, or substring throws.
                stageText.setText(getString(R.string.mms_stage_name, GameSettings.profile.substring(0, 6)));
                stageText.setVisibility(View.VISIBLE);
            }
            updateUserRecord();
            // The previous record keeps its isNew flag only when the player is signed in and
            // coinTotal is 1.
            if (PlayLoginFragment.signedIn) {
                if (GameSettings.coinTotal != 1) {
                    FragmentHelper.previousRecord.isNew = false;
                }
            } else {
                FragmentHelper.previousRecord.isNew = false;

            }
            if (GameSettings.coinTotal == 0) {
                switchText.setVisibility(View.INVISIBLE);
                switchIcon.setVisibility(View.GONE);
            }
            // A tries value of -1 means the online record has not arrived yet, so a waiting
            // message is shown.
            if (GameSettings.coinTotal == 1 && (FragmentHelper.previousRecord.tries == -1) && (PlayLoginFragment.signedIn)) {
                onlineRecordText.setVisibility(View.VISIBLE);
                onlineRecordText.setText(getString(R.string.mms_online_waiting));
            }
            // The online record line is built only while sending is on. Otherwise the panel shows
            // the same no-internet state as showNoInternet.
            if (AppState.sending) {
                if (GameSettings.coinTotal == 1 && PlayLoginFragment.signedIn) {
                    onlineRecordText.setVisibility(View.VISIBLE);
                    onlineIcon.setVisibility(View.VISIBLE);

                    String tString;
                    if (FragmentHelper.previousRecord.key != null) {
                        // A record key equal to the player's own name means the player holds the
                        // world record, so the line is drawn in yellow and the trophy renderer is
                        // started.
                        if (PlayLoginFragment.playerName.equals(FragmentHelper.previousRecord.key)
                        ) {
                            onlineRecordText.setTextAppearance(activity, R.style.Theme_jsSmallHardOLYellow);
                            onlineRecordText.setText(getString(R.string.g_you_have_world));
                            TrophyRenderer.start(false);
                        } else {
                            opponentName = FragmentHelper.previousRecord.name;
                            onlineRecordText.setHorizontalFadingEdgeEnabled(true);
                            onlineRecordText.setFadingEdgeLength(50);
                            onlineRecordText.setTextAppearance(activity, R.style.Theme_jsMarqueeSmallTxt);
                            if (AppState.aliases != null) {
                                // Walks the alias list from tail to head through previous links.
                                // Each node whose name matches the record key replaces the
                                // opponent name with its extra value, when that value is non-null.
                                // There is no break, so the match nearest the head wins. The
                                // list's found cursor is left at null afterward.
                                AppState.aliases.found = AppState.aliases.tail;
                                while (AppState.aliases.found != null) {
                                    if (FragmentHelper.previousRecord.key.equals(AppState.aliases.found.name)) {
                                        if (AppState.aliases.found.extra != null) {
                                            opponentName = AppState.aliases.found.extra;
                                        }
                                        onlineNameText.setTextAppearance(activity, R.style.Theme_jsMarqueeSmallRedTxt);
                                        onlineRecordText.setVisibility(View.VISIBLE);
                                    }
                                    AppState.aliases.found = AppState.aliases.found.previous;
                                }
                            }

                            if (opponentName.length() > 18) {
                                marqueeLong = true;
                            } else {
                                marqueeLong = false;
                            }
                            // A best score of 499 or more counts as a completed stage, and the
                            // line reads "complete in N tries" with the opponent in parentheses.
                            if (FragmentHelper.previousRecord.bestScore >= 499) {
                                onlineRecordText.setText((getString(R.string.mms_complete_in,
                                        getResources().getQuantityString(R.plurals.try_plural, FragmentHelper.previousRecord.tries, FragmentHelper.previousRecord.tries) + " (" + opponentName + ") ")));

                            } else if (FragmentHelper.previousRecord.tries != -1) {
                                if (FragmentHelper.previousRecord.bestScore > 0) {
                                    onlineNameText.setText((" (" + opponentName + ") "));
                                    onlineNameText.setVisibility(View.VISIBLE);

                                    // A score with no fractional part uses the integer format.
                                    // Otherwise the integer part and a fraction string from
                                    // GameEnums.fractionToString are formatted separately.
                                    if (FragmentHelper.previousRecord.score % 1 == 0) {
                                        tString = getString(R.string.mms_online, ((int) FragmentHelper.previousRecord.bestScore), youLabel, getResources().getQuantityString(R.plurals.try_plural, FragmentHelper.previousRecord.tries, FragmentHelper.previousRecord.tries));
                                        onlineRecordText.setText(Html.fromHtml(tString, Html.FROM_HTML_MODE_LEGACY));
                                        // Selecting the name view after 2600 ms lets a
                                        // marquee-ellipsized TextView start scrolling.
                                        onlineNameText.postDelayed(OnlineScoresFragment::selectStageLabel, 2600);
                                    } else {
                                        // The leading &nbsp; keeps a space that plain HTML
                                        // whitespace handling would drop.
                                        tString = "&nbsp;" + getString(R.string.mms_online_dec, (int) FragmentHelper.previousRecord.score, GameEnums.fractionToString(FragmentHelper.previousRecord.score), youLabel, getResources().getQuantityString(R.plurals.try_plural, FragmentHelper.previousRecord.tries, FragmentHelper.previousRecord.tries));
                                        onlineRecordText.setText(Html.fromHtml(tString, Html.FROM_HTML_MODE_LEGACY));
                                        onlineNameText.postDelayed(OnlineScoresFragment::selectStageLabel, 2600);
                                    }
                                } else {
                                    // A record with no positive best score has no world record to
                                    // show, so the switch is hidden.
                                    onlineRecordText.setText(getString(R.string.mms_no_wr));
                                    switchText.setVisibility(View.INVISIBLE);
                                    switchIcon.setVisibility(View.INVISIBLE);
                                }
                            } else if (PlayLoginFragment.signedIn) {
                                onlineRecordText.setText(" ... 2 ");
                            }


                        }
                    } else if (FragmentHelper.previousRecord.tries == -2 && PlayLoginFragment.signedIn) {
                        onlineRecordText.setText(getString(R.string.mms_no_wr));
                    }
                } else {
                    onlineRecordText.setVisibility(View.GONE);
                    onlineIcon.setVisibility(View.GONE);
                    short rank = FragmentHelper.previousRecord.rank;
                }
            } else {
                onlineRecordText.setText(getString(R.string.mms_no_internet));
                onlineRecordText.setTextAppearance(activity, R.style.Theme_jsSmallHardOLWhite);
                onlineIcon.setVisibility(View.GONE);
                friendsText.setVisibility(View.GONE);
                switchText.setVisibility(View.INVISIBLE);
                switchIcon.setVisibility(View.GONE);
            }

            // The challenge string needs more than 2 characters before it is split on newlines.
            // For example, "Goals\nA\nB" gives chalCount 3.
            chalText = args.getString("chalString");
            chalCount = 0;
            String[] textArray = null;
            if (chalText != null && chalText.length() > 2) {
                textArray = chalText.split("\n");
                chalCount = textArray.length;
            }
            if (chalCount > 0) {
                // The challenge column is added as the last child of the root view.
                chalLayout = new LinearLayout(activity);
                chalLayout.setOrientation(LinearLayout.VERTICAL);
                ((ViewGroup) rootView).addView(chalLayout);

                LinearLayout tempLayout;

                TextViewOL[] chalTextView = new TextViewOL[chalCount];
                TextViewOL tempOL;
                ImageView[] chalIcon = new ImageView[chalCount];
                // One row (target icon + text) per challenge line, starting from the second line
                chalIndex = 1;
                while ((chalIndex < chalCount)) {
                    tempLayout = new LinearLayout(activity);
                    tempOL = new TextViewOL(activity, Color.BLACK, 0.21f);
                    chalTextView[chalIndex] = tempOL;
                    chalTextView[chalIndex].setText((" " + textArray[chalIndex] + " "));
                    chalIcon[chalIndex] = new ImageView(activity);
                    chalIcon[chalIndex].setImageResource(R.drawable.mm_target);
                    tempLayout.addView(chalIcon[chalIndex]);
                    chalIcon[chalIndex].setPadding(0, 3, 3, 0);
                    tempLayout.addView(chalTextView[chalIndex]);
                    chalLayout.addView(tempLayout);

                    chalIndex++;
                }

            }
        }
        // Runs even without arguments, using whatever friendString the static field still holds.
        showFriendString(friendString);

        if (spacerView != null) {
            if (GameSettings.showHints) {
                spacerView.setVisibility(View.GONE);
            }
        }
        // Finds the buffer node for the current start time. When one exists, the entry at
        // gameCounter is passed to the trophy renderer for selection.
        AppState.buffer.currentNode = AppState.buffer.findLevel(GameSettings.startTime, true);
        if (AppState.buffer.currentNode != null) {
            TrophyRenderer.findAndSelect(AppState.buffer.currentNode.selectByIndex(GameSettings.gameCounter));
        }
        switchText.setOnClickListener(this::openOnlineRanking);
        // The whole inner panel acts as a second switch button, but only while the switch text is
        // visible.
        innerScoreLayout.setOnClickListener(this::onSwitchVisibleClick);
        return rootView;
    }

    /**
     * Static so that it can be posted as a method reference. It works on the static name view from
     * the latest onCreateView.
     */
    private static void selectStageLabel() {
        onlineNameText.setSelected(true);
    }

    private void openOnlineRanking(View v) {
        activity.sendScreenEvent(GameEnums.ActionType.MMS_SWITCH_TO_T5);
    }

    private void onSwitchVisibleClick(View v) {
        if (switchText.getVisibility() == View.VISIBLE) {
            activity.sendScreenEvent(GameEnums.ActionType.MMS_SWITCH_TO_T5);
        }
    }

    /**
     * With text, the friends line fades in and renders the string as HTML with a leading space.
     * Without text it turns invisible but keeps its layout space.
     */
    private void showFriendsText(boolean mHasText, String mFText) {
        if (mHasText) {
            friendsText.startAnimation(fadeInAnim);
            String s = " " + mFText;
            friendsText.setText(Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY));
            friendsText.setVisibility(View.VISIBLE);
        } else {
            friendsText.setVisibility(View.INVISIBLE);
        }
    }

    private static void selectFriendsText() {
        friendsText.setSelected(true);
    }

    /**
     * Same end state as the not-sending branch of onCreateView, applied later through
     * postNoInternet.
     */
    private void showNoInternet() {
        Log.e("|FragMMScores| ", "SETTING NO INTERNET!");

        onlineRecordText.setText(getString(R.string.mms_no_internet));
        onlineRecordText.setTextAppearance(activity, R.style.Theme_jsSmallHardOLWhite);
        onlineIcon.setVisibility(View.GONE);
        friendsText.setVisibility(View.GONE);
        switchText.setVisibility(View.INVISIBLE);
        switchIcon.setVisibility(View.GONE);
    }

    /*---------------------  User Record Text ---------------------*/

    private final void updateUserRecord() {
        // Only a new current record is shown. Otherwise the user line and head icon are removed
        // and the status text is cleared.
        if (FragmentHelper.currentRecord.isNew) {
            // Level index 2 and level index 0 have their own head images. Any other index keeps
            // the image set in the layout.
            if (activity.skunkView.state.settings.levelIndex == 2) {
                userHeadIcon.setImageResource(R.drawable.fin_head2_sku);
            } else if (activity.skunkView.state.settings.levelIndex == 0) {
                userHeadIcon.setImageResource(R.drawable.fin_head_pos);
            }
            userRecordText.setVisibility(View.VISIBLE);
            userHeadIcon.setVisibility(View.VISIBLE);

            // The order of checks matters: a completed stage (best score of 499 or more) wins,
            // then fewer than one try shows the new-stage text, then the whole-number and
            // fractional formats follow.
            if (FragmentHelper.currentRecord.bestScore >= 499) {

                userRecordText.setText(getString(R.string.mms_complete_in,
                        getResources().getQuantityString(R.plurals.try_plural_p, FragmentHelper.currentRecord.tries, FragmentHelper.currentRecord.tries)));
            } else if (FragmentHelper.currentRecord.tries < 1) {
                userRecordText.setText(getString(R.string.mms_new_stage));
            } else if (FragmentHelper.currentRecord.score % 1 == 0) {
                userRecordText.setText(" " + getString(R.string.mms_in, ((int) FragmentHelper.currentRecord.bestScore), youLabel, getResources().getQuantityString(R.plurals.try_plural, FragmentHelper.currentRecord.tries, FragmentHelper.currentRecord.tries)));

            } else {
                // The leading &nbsp; keeps the space that the whole-number branch gets from a
                // plain leading " ", because HTML parsing would drop it.
                userRecordText.setText(Html.fromHtml("&nbsp;" + getString(R.string.mms_in_dec, ((int) FragmentHelper.currentRecord.score), GameEnums.fractionToString(FragmentHelper.currentRecord.score), youLabel, getResources().getQuantityString(R.plurals.try_plural, FragmentHelper.currentRecord.tries, FragmentHelper.currentRecord.tries)), Html.FROM_HTML_MODE_LEGACY));
            }


        } else {
            userRecordText.setVisibility(View.GONE);
            userHeadIcon.setVisibility(View.GONE);
            statusText = "";
        }
    }

    private void showFriendString(String mStr) {
        // The friends line is shown only for a non-null string while the player is signed in.
        // After 2600 ms the view is selected so that its marquee can scroll.
        if (mStr != null && PlayLoginFragment.signedIn) {
            friendsText.setVisibility(View.VISIBLE);
            friendsText.setText(Html.fromHtml(" " + mStr, Html.FROM_HTML_MODE_LEGACY));
            friendsText.setHorizontalFadingEdgeEnabled(true);
            friendsText.setFadingEdgeLength(50);
            friendsText.postDelayed(OnlineScoresFragment::selectFriendsText, 2600);

        }
    }

}
