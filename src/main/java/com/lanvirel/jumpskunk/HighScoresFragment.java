/*
 * Builds a scoreboard of up to ten rows from the current node of AppState.buffer and switches it
 * between a champions list (selectByName) and a first-completers list (listByName). onCreateView
 * reads the fragment arguments and derives column widths from display density. It builds an 11-row
 * grid of TextViewOL cells, then dispatches on screenMode to showChampionScores, showFirstScores
 * or hideScores. Each render detaches old rows, walks the list through its tail cursor, styles
 * every row as the player, an alias or another entry, appends it to rowContainer and flashes the
 * player's row. Views, widths and list state sit in static fields, so they outlive a single
 * fragment instance; taps on the switch text or a row go through toggleScreenMode.
 */
package com.lanvirel.jumpskunk;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.lanvirel.jumpskunk.views.TextViewOL;

/**
 * Fragment for displaying the high score board.
 *
 * Manages table setup, score rendering, switching between champions and first-time completers,
 * and user row highlighting.
 */
public final class HighScoresFragment extends Fragment {

    // Runtime mode indicators and display settings
    private static String mode;
    /**
     * Scratch holders for the name and the formatted score of the row being filled, overwritten on
     * every row.
     */
    private static String nameText;
    private static String scoreText;

    /**
     * Display density from the resources; it turns dp sizes into pixels for the column widths and
     * the divider height.
     */
    private static float density;
    /**
     * Scale factors recomputed on each flash frame from animatedValue and applied to the
     * highlighted row's cells.
     */
    private static float scaleX;
    private static float scaleY;
    private static float animatedValue;

    /**
     * Set from the "fromMM" argument. When true, no row is highlighted, the empty-list message may
     * show, and leaving first scores sets mode 1 without redrawing.
     */
    private static Boolean fromMainMenu;

    // Column widths (px)
    private static int nameColumnWidth;
    /**
     * Width of the name cell in data rows 1-10. Together with the meter and tries widths it also
     * sets the divider width in champions mode.
     */
    private static int timeColumnWidth;
    /**
     * Width of the score cell in data rows; the header's score cell uses valueColumnWidth instead.
     */
    private static int meterColumnWidth;
    private static int triesColumnWidth;
    /**
     * Width of the header's score cell only, so header and data columns differ in width.
     */
    private static int valueColumnWidth;

    // Indexing
    private int rowCount;
    /**
     * Loop counters are static and shared between clearRows and the grid-building loops in
     * onCreateView.
     */
    private static int cellColumn;
    private static int rowIndex;
    /**
     * Row index to flash, where -1 means nothing to highlight; each render resets it before
     * walking the list.
     */
    private static int highlightRow;

    // Values passed in the fragment arguments
    private static int loadCounter;
    private static int fadeInTime;
    private static int fadeInDelay;

    private static long timeElapsed;

    // Score mode states
    private static int screenMode;
    /**
     * The renderers handle mode 2 (champions), 3 (first completers) and 4 (table hidden until a
     * toggle). toggleScreenMode can also set 1, which the dispatch in onCreateView does not
     * render.
     */
    private static final int HOFEF_CURRENT = 2;
    private static final int FIRST_SCORES = 3;
    private static final int BUFFER_VIEW = 4;

    /**
     * One shared 0.8 size span, applied to the last four characters of every score string.
     */
    private static final RelativeSizeSpan smallSizeSpan = new RelativeSizeSpan(0.8f);

    // Static shared views and managers
    private static View rootView;
    private static TextViewOL noScoresText;
    private static TextView switchToFirstText;
    private static ConstraintLayout scoreInnerLayout;
    private static ConstraintLayout scoreLayout;
    private static ImageView switchIcon2, switchIcon3;
    /**
     * Both fields are looked up with the same view id, so they refer to the same view.
     */
    private static Space portSpace, portSpaceAlt;

    private static ViewGroup.LayoutParams dividerParams;
    /**
     * A single divider view placed right after the header row; each render sets its width to the
     * visible columns.
     */
    private static View divider;

    /**
     * Vertical container that receives the header, the divider and the data rows in that order.
     */
    private static LinearLayout rowContainer;
    /**
     * Index 0 is the header and 1-10 are data rows. The layouts are reused between renders, so
     * each one must be detached from its parent before it is added again.
     */
    private static LinearLayout[] rowLayouts;
    /**
     * Indexed [column][row]: column 0 holds the name, 1 the score and 2 the rank, with rows
     * matching rowLayouts.
     */
    private static TextViewOL[][] rowTexts;

    private View statusSpacer;
    private View leftSpacer;

    /**
     * The tail field of these shared lists is overwritten as a walk cursor by the render methods.
     */
    private static ScoreStore.Top5List currentScores, firstScores;
    FragmentHelper adapterRef;

    private static Boolean animFade;
    /**
     * Only one flash runs at a time; each render ends it and drops its listeners before starting
     * another.
     */
    private static ValueAnimator flashAnimator;

    /**
     * viewsBuilt is per instance while the grid arrays are static, so each new fragment instance
     * rebuilds the grid, and an existing instance rebuilds only when the game is paused.
     */
    private boolean
            fadeEnabled = true,
            rowsVisible = true,
            scrolled = false,
            flashing = false,
            viewsBuilt = false;

    private JumpSkunk activity;
    Animation fadeInAnimation, fadeInAnimationAlt, fadeOutAnimation, slideInAnimation;

    /**
     * Highlights the given row using a yellow glow and animated scale bounce.
     * Applies to name, score, and optionally third column (tries).
     */
    private void startFlash(int mode, int row) {
        // A row of -1 means no match was found, and no animator is created.
        if (row != -1) {
            // The value runs from 0 to 255 over 450 ms and reverses on each of 15 repeats. That
            // makes 16 passes, about 7.2 s of pulsing.
            flashAnimator = ValueAnimator.ofFloat(0f, 255f);
            flashAnimator.setDuration(450);
            flashAnimator.setRepeatCount(15);
            flashAnimator.setRepeatMode(ValueAnimator.REVERSE);
            flashAnimator.start();
            // The update listener is attached in a later message-queue pass through rootView.post,
            // with row and mode captured by the lambda.
            rootView.post(() -> addFlashListener(row, mode));
        }
    }

    /**
     * Shared logic for toggling between champions and first scores modes.
     */
    private void toggleScreenMode() {
        // Ending the flash first stops the old row's pulse before the table is redrawn; the render
        // methods then remove the listeners.
        if (null != flashAnimator) {
            flashAnimator.end();
        }
        // Champions switch to first completers and redraw.
        if (screenMode == HOFEF_CURRENT) {
            screenMode = FIRST_SCORES;
            activity.sendScreenEvent(GameEnums.ActionType.T5_SWITCH_TO_BEST_FIRST);
            showFirstScores();
        } else if (screenMode == FIRST_SCORES) {
            // When opened from the main menu, this sets mode 1 and returns without redrawing, so
            // only the screen event goes out.
            if (fromMainMenu) {
                screenMode = 1;
                activity.sendScreenEvent(GameEnums.ActionType.T5_SWITCH_TO_CHAMPS);
                return;
            } else {
                screenMode = HOFEF_CURRENT;
                activity.sendScreenEvent(GameEnums.ActionType.T5_SWITCH_TO_CHAMPS);
            }
            showChampionScores();
        } else if(screenMode == 4){
            screenMode = HOFEF_CURRENT;
            showChampionScores();
        }
    }

    /**
     * Hides the score table.
     */
    private void hideScores() {
        if (scoreInnerLayout != null) {
            scoreInnerLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Renders top 10 champion scores. Highlights user score if ranked.
     */
    private void showChampionScores() {
        // With density 2 and visMode 0, the divider spans 260 + 80 + 100 = 440 px.
        scoreInnerLayout.setVisibility(View.VISIBLE);
        dividerParams.width = timeColumnWidth + meterColumnWidth + triesColumnWidth;
        divider.setLayoutParams(dividerParams);
        switchIcon2.setVisibility(View.VISIBLE);
        highlightRow = -1;

        if (null != flashAnimator) {
            flashAnimator.end();
            flashAnimator.removeAllListeners();
        }

        // Nothing is drawn, and no flash starts, when the buffer has no current node.
        if (null != AppState.buffer.currentNode) {
            currentScores = AppState.buffer.currentNode.selectByName(mode);

            // If the header is still attached, a previous render is on screen; re-adding an
            // attached view would throw, so all rows are cleared first.
            if (rowLayouts[0].getParent() != null) {
                clearRows();
            }

            // The header and divider appear only for a non-empty list. An empty list shows the
            // message only from the main menu.
            if (currentScores.head != null) {
                rowContainer.addView(rowLayouts[0]);
                rowContainer.addView(divider);
                noScoresText.setVisibility(View.GONE);
                // Restores the header label and the tries column, which showFirstScores changes.
                rowTexts[0][0].setText(R.string.t5_h_name);
                rowTexts[2][0].setVisibility(View.VISIBLE);
            } else {
                if (fromMainMenu) {
                    noScoresText.setVisibility(View.VISIBLE);
                }
            }

            // Data rows start at index 1 because index 0 is the header.
            rowCount = 1;
            // tail is used as the walk cursor over the shared Top5List and is left null after the
            // loop.
            currentScores.tail = currentScores.head;

            // The walk visits every entry but fills only rows 1-10; later entries are passed over
            // without being drawn.
            while (currentScores.tail != null) {
                if (rowCount < 11) {  // limits the number of rows to 10
                    nameText = currentScores.tail.tag;
                    int styleResId;

                    // The player's own entries are yellow. One is highlighted only outside the
                    // main menu, and only when its rank equals the current levelCount.
                    if (currentScores.tail.name.equals(PlayLoginFragment.playerName)) {
                        if (!fromMainMenu
                                && activity.skunkView.state.settings.levelCount == currentScores.tail.rank) {
                            highlightRow = rowCount;
                        }
                        styleResId = R.style.Theme_jsSmallHardOLYellow;
                        rowTexts[0][rowCount].setTextAppearance(activity, styleResId);
                        rowTexts[1][rowCount].setTextAppearance(activity, styleResId);
                        rowTexts[2][rowCount].setTextAppearance(activity, styleResId);
                    } else {
                        // Entries with no alias list or no matching alias get the white style, or
                        // the bot style in debug mode.
                        if (AppState.aliases == null
                                || AppState.aliases.findAlias(currentScores.tail.name) == null) {
                            if (GameSettings.debugMode
                                    && currentScores.tail.name.contains("000000")) {
                                styleResId = R.style.Theme_jsSmallHardOLBot;
                            } else {
                                styleResId = R.style.Theme_jsSmallHardOLWhite;
                            }
                            rowTexts[0][rowCount].setTextAppearance(activity, styleResId);
                            rowTexts[1][rowCount].setTextAppearance(activity, styleResId);
                            rowTexts[2][rowCount].setTextAppearance(activity, styleResId);
                        } else {
                            nameText = currentScores.tail.tag;
                            // Aliases are walked backward from tail through previous. The match
                            // nearest the head with a non-null extra gives the final displayed
                            // name.
                            AppState.aliases.found = AppState.aliases.tail;

                            while (AppState.aliases.found != null) {
                                if (currentScores.tail.name.equals(AppState.aliases.found.name)) {

                                    if (AppState.aliases.found.extra != null) {
                                        nameText = AppState.aliases.found.extra;
                                    }
                                }
                                AppState.aliases.found = AppState.aliases.found.previous;
                            }
                            styleResId = R.style.Theme_jsSmallHardOLFriend;
                            rowTexts[0][rowCount].setTextAppearance(activity, styleResId);
                            rowTexts[1][rowCount].setTextAppearance(activity, styleResId);
                            rowTexts[2][rowCount].setTextAppearance(activity, styleResId);
                        }
                    }
                    rowTexts[0][rowCount].setSingleLine(true);
                    // In visMode 0, long names shrink the text: 19 or more characters gives size
                    // 11, 17-18 gives 12, 15-16 gives 13. Shorter names keep the style's size.
                    if (GameSettings.visMode == 0) {
                        if (nameText.length() > 18) {
                            rowTexts[0][rowCount].setTextSize(11);
                        } else if (nameText.length() > 16) {
                            rowTexts[0][rowCount].setTextSize(12);
                        } else if (nameText.length() > 14) {
                            rowTexts[0][rowCount].setTextSize(13);
                        }
                    }
                    rowTexts[0][rowCount].setText(" " + nameText + " ");

                    // Scores under 499 are cut, not rounded, to one decimal. For example 123.47
                    // becomes " 123.4  " (length 8), and the small span covers ".4  ".
                    if (currentScores.tail != null && (currentScores.tail.score < 499f)) {
                        scoreText = " " + (float) ((int) (currentScores.tail.score * 10) / 10f) + "  ";
                        SpannableString styledTextM = new SpannableString(scoreText);
                        styledTextM.setSpan(smallSizeSpan,
                                scoreText.length() - 4,
                                scoreText.length(), 0);
                        rowTexts[1][rowCount].setText(styledTextM);
                    } else {
                        // Any score of 499 or more is shown as a fixed " 500 ".
                        rowTexts[1][rowCount].setText(" 500 ");
                    }

                    rowTexts[2][rowCount].setText(" " + currentScores.tail.rank + " ");
                    rowTexts[2][rowCount].setVisibility(View.VISIBLE);
                    // A failed addView is logged and the loop goes on to the next entry.
                    try {
                        rowContainer.addView(rowLayouts[rowCount]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The count advances only for drawn rows, so it ends one past the last filled
                    // row.
                    rowCount++;
                }
                currentScores.tail = currentScores.tail.next;
            }

            // If no row matched, highlightRow is still -1 and startFlash does nothing.
            startFlash(screenMode, highlightRow);
            // The list handed over here has its tail cursor left null by the walk.
            TrophyRenderer.findAndSelect(currentScores);
        }
    }

    /**
     * Applies scaling, glow delta, and color to a row's views during flash animation.
     * Called on each animation frame from {@code flashAnimator}.
     *
     * @param row  index of the row to animate
     * @param mode current score mode (used to apply 3rd column)
     */
    private static void applyFlashFrame(int row, int mode, ValueAnimator animation) {
        if (row != -1) {
            // The value is read from the static flashAnimator rather than the animation parameter.
            animatedValue = (float) flashAnimator.getAnimatedValue();
            // At the peak value of 255, scaleX is 1.0255 and scaleY is 1.1275. Green drops by 102,
            // so the cells pulse from (255,255,0) to (255,153,0).
            scaleX = 1f + animatedValue * 0.0001f;
            scaleY = 1f + animatedValue * 0.0005f;

            rowTexts[0][row].setTextColor(Color.rgb(255,
                    255 - (int) (animatedValue * 0.4f), 0));
            rowTexts[1][row].setTextColor(Color.rgb(255,
                    255 - (int) (animatedValue * 0.4f), 0));
            rowTexts[0][row].setScaleY(scaleY);
            rowTexts[0][row].setScaleX(scaleX);
            rowTexts[1][row].setScaleY(scaleY);
            rowTexts[1][row].setScaleX(scaleX);

            // The third cell pulses only in champions mode; in first-scores mode it is invisible.
            if (mode == HOFEF_CURRENT) {
                rowTexts[2][row].setTextColor(Color.rgb(255,
                        255 - (int) (animatedValue * 0.4f), 0));
                rowTexts[2][row].setScaleY(scaleY);
                rowTexts[2][row].setScaleX(scaleX);
            }
        }
    }

    /**
     * Adds an animation listener that handles row highlighting (flash glow/scale).
     *
     * @param row row index to highlight
     */
    private static void addFlashListener(int row, int mode) {
        // Listeners accumulate on the animator; the render methods call removeAllListeners before
        // the next flash.
        flashAnimator.addUpdateListener(animation -> applyFlashFrame(row, mode, animation));
    }

    /**
     * Handler for toggling between App score screens.
     */
    private void onSwitchClick(View view) {
        // The switch text and every row click share one toggle path.
        toggleScreenMode();
    }

    /**
     * Handles tapping a row — invoked via row onClick listener
     */
    private void onRowClick(View view) {
        toggleScreenMode();
    }

    /**
     * Clears the rows and fades the score layout out.
     */
    @Override
    public final void onPause() {
        super.onPause();
        // Rows are detached on pause so a later render can add them again without a parent
        // conflict.
        clearRows();
        // Shortens the fade-out from the 400 ms set in onCreateView to 100 ms.
        fadeOutAnimation.setDuration(100);
        // The fade runs only when the "animFade" argument was true.
        if (animFade) {
            scoreLayout.startAnimation(fadeOutAnimation);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
    /**
     * Renders top 10 first-time completers.
     */
    final void showFirstScores() {
        highlightRow = -1;
        if (null != flashAnimator) {
            flashAnimator.end();
            flashAnimator.removeAllListeners();
        }
        if (null != AppState.buffer.currentNode) {
            scoreInnerLayout.setVisibility(View.VISIBLE);
            // The tries column is hidden here, so at density 2 and visMode 0 the divider is 260 +
            // 80 = 340 px.
            dividerParams.width = timeColumnWidth + meterColumnWidth;
            divider.setLayoutParams(dividerParams);
            // Reads the first-completers list from the current node with the same mode key as the
            // champions list.
            firstScores = AppState.buffer.currentNode.listByName(mode);

            if (rowLayouts[0].getParent() != null) {
                clearRows();
            }

            if (firstScores.head != null) {
                rowContainer.addView(rowLayouts[0]);
                rowContainer.addView(divider);
                noScoresText.setVisibility(View.GONE);
            } else {
                if (fromMainMenu) {
                    noScoresText.setVisibility(View.VISIBLE);
                }
                // An empty list also hides both switch icons.
                switchIcon2.setVisibility(View.GONE);
                switchIcon3.setVisibility(View.GONE);
            }

            rowCount = 1;
            // The header switches to the first-completers label. Its tries cell becomes GONE,
            // while data rows only go INVISIBLE and keep their width.
            rowTexts[0][0].setText(R.string.t5_h_first);
            rowTexts[2][0].setVisibility(View.GONE);

            firstScores.tail = firstScores.head;
            while (firstScores.tail != null) {
                // rowCount stops growing at 11, so this caps the table at ten rows just as the
                // champions loop does.
                if (rowCount != 11) { // limits the number of rows to 10
                    nameText = firstScores.tail.tag;

                    int styleResId;
                    if (firstScores.tail.name.equals(PlayLoginFragment.playerName)) {
                        // Here a player's entry is highlighted only when levelCount is 1.
                        if(!fromMainMenu && activity.skunkView.state.settings.levelCount == 1) {
                            highlightRow = rowCount;
                        }
                        styleResId = R.style.Theme_jsSmallHardOLYellow;
                        rowTexts[0][rowCount].setTextAppearance(activity, styleResId);
                        rowTexts[1][rowCount].setTextAppearance(activity, styleResId);
                    } else {
                        // The branch order is the reverse of the champions loop, but the outcome
                        // is the same: alias entries get the friend style, and the backward walk
                        // picks the displayed name.
                        if (AppState.aliases != null
                                && AppState.aliases.findAlias(firstScores.tail.name) != null) {
                            nameText = firstScores.tail.tag;
                            AppState.aliases.found = AppState.aliases.tail;
                            while (AppState.aliases.found != null) {
                                if (firstScores.tail.name.equals(AppState.aliases.found.name)) {
                                    if (AppState.aliases.found.extra != null) {
                                        nameText = AppState.aliases.found.extra;
                                    }
                                }
                                AppState.aliases.found = AppState.aliases.found.previous;
                            }
                            styleResId = R.style.Theme_jsSmallHardOLFriend;
                            rowTexts[0][rowCount].setTextAppearance(activity, styleResId);
                            rowTexts[1][rowCount].setTextAppearance(activity, styleResId);
                        } else {
                            if (GameSettings.debugMode
                                    && firstScores.tail.name.contains("000000")) {
                                styleResId = R.style.Theme_jsSmallHardOLBot;
                            } else {
                                styleResId = R.style.Theme_jsSmallHardOLWhite;
                            }

                            rowTexts[0][rowCount].setTextAppearance(activity, styleResId);
                            rowTexts[1][rowCount].setTextAppearance(activity, styleResId);
                        }
                    }

                    // This shrink uses only two steps: 17 or more characters gives size 12, 15-16
                    // gives 13.
                    if (GameSettings.visMode == 0) {
                        if (nameText.length() > 16) {
                            rowTexts[0][rowCount].setTextSize(12);
                        } else if (nameText.length() > 14) {
                            rowTexts[0][rowCount].setTextSize(13);
                        }
                    }
                    rowTexts[0][rowCount].setText(" " + nameText + " ");

                    // The cut-off here is 1820 instead of 499; higher scores also show " 500 ".
                    if (firstScores.tail.score < 1820f) {
                        scoreText = " " + (float) ((int) (firstScores.tail.score * 10) / 10f) + "  ";
                        SpannableString styledTextM = new SpannableString(scoreText);
                        styledTextM.setSpan(smallSizeSpan,
                                scoreText.length() - 4,
                                scoreText.length(), 0);
                        rowTexts[1][rowCount].setText(styledTextM);
                    } else {
                        rowTexts[1][rowCount].setText(" 500 ");
                    }

                    rowTexts[2][rowCount].setVisibility(View.INVISIBLE);

                    try {
                        rowContainer.addView(rowLayouts[rowCount]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    rowCount++;
                }
                firstScores.tail = firstScores.tail.next;
            }
            startFlash(screenMode, highlightRow);
            TrophyRenderer.findAndSelect(firstScores);
        }
    }

    /**
     * Removes all row layouts from the scoreboard container view.
     */
    final void clearRows() {
        if (rowLayouts != null) {
            // All 11 rows are checked, whatever was drawn, and each one is removed from the parent
            // it currently has.
            for (rowIndex = 0; rowIndex < 11; rowIndex++) {
                if (rowLayouts[rowIndex].getParent() != null) {
                    ((ViewGroup) rowLayouts[rowIndex].getParent()).
                            removeView(rowLayouts[rowIndex]);
                }
            }
        }
        if (divider != null) {
            if (divider.getParent() != null) {
                ((ViewGroup) divider.getParent()).removeView(divider);
            }
        }
    }

    /**
     * Builds the score table and shows the scores for the current screen mode.
     *
     * @param inflater LayoutInflater used to inflate the fragment layout
     * @param container parent ViewGroup of the fragment view
     * @param savedInstanceState Bundle contains saved instance state, not used
     * @return The view just built and loaded with the necessary score details.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assumes the host activity is JumpSkunk; its skunkView state is read later for the level
        // count and the fragment helper.
        activity = (JumpSkunk) getActivity();

        // Set up animations for fade in and out.
        fadeInAnimation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
        fadeInAnimationAlt = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
        slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_up_2);
        // The default fade-out length; onPause shortens it before running it.
        fadeOutAnimation.setDuration(400);

        // Inflated without attaching, so the fragment manager can attach the view it gets back.
        rootView = inflater.inflate(R.layout.frag_t5, container, false);
        portSpace = rootView.findViewById(R.id.t5_portSpace);
        scoreInnerLayout = rootView.findViewById(R.id.t5ScoreInnerCL);
        switchToFirstText = rootView.findViewById(R.id.t5_switch_to_firstTV);
        noScoresText = rootView.findViewById(R.id.t5_noScoresTV);
        leftSpacer = rootView.findViewById(R.id.t5LandLeftSpacerV);
        scoreLayout = rootView.findViewById(R.id.t5ScoreCL);
        switchIcon2 = rootView.findViewById(R.id.t5_2IV);
        switchIcon3 = rootView.findViewById(R.id.t5_3IV);
        rowContainer = rootView.findViewById(R.id.LLV);
        statusSpacer = rootView.findViewById(R.id.t5ScoreStatusSpacerV);
        portSpaceAlt = rootView.findViewById(R.id.t5_portSpace);

        // Without arguments, the static mode and flags keep the values from the previous instance.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mode = bundle.getString("mode");
            fadeInTime = bundle.getInt("fadeInTime");
            fadeInDelay = bundle.getInt("fadeInDelay");
            animFade = bundle.getBoolean("animFade");
            loadCounter = bundle.getInt("loadCounter");
            timeElapsed = bundle.getLong("timeElapsed");
            screenMode = bundle.getInt("screenMode");
            fromMainMenu = bundle.getBoolean("fromMM");
            // Outside the main menu the spacer keeps its space (INVISIBLE); from the main menu it
            // collapses (GONE).
            if(!fromMainMenu){
                portSpace.setVisibility(View.INVISIBLE);
            } else {
                portSpace.setVisibility(View.GONE);
            }
        }

        // findViewById gives null when the inflated layout lacks the view, hence the check.
        if (null != statusSpacer) {
            if (GameSettings.showHints) statusSpacer.setVisibility(View.GONE);
        }

        if((GameSettings.gameState == GameEnums.ScreenState.FINISH) && GameSettings.visMode ==
                0) {
            leftSpacer.setVisibility(View.GONE);
        }

        // Only signed-in players get a table; otherwise the switch controls are hidden and no rows
        // are built.
        if (PlayLoginFragment.signedIn) {

            density = activity.getResources().getDisplayMetrics().density;

            // In visMode 0 at density 2, the header name cell is 210 px and the data name cell 260
            // px; otherwise they are 260 and 310 px.
            if (GameSettings.visMode == 0) {
                nameColumnWidth = (int) (105 * density);
                timeColumnWidth = (int) (130 * density);
            } else {
                nameColumnWidth = (int) (130 * density);
                timeColumnWidth = (int) (155 * density);
            }

            // The grid is rebuilt with fresh views when this instance has not built it yet or the
            // game is paused.
            if (!viewsBuilt || GameSettings.paused) {
                rowTexts = new TextViewOL[3][11];
                rowLayouts = new LinearLayout[11];

                // At density 2 these come to 80, 100 and 124 px.
                meterColumnWidth = (int) (40 * density);

                triesColumnWidth = (int) (50 * density);
                valueColumnWidth = (int) (62 * density);

                divider = new View(activity);
                dividerParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The divider is 5 dp tall, and its width is set later by each render.
                dividerParams.height = (int) (5 * density);
                divider.setBackgroundResource(R.drawable.fin_play3_divider);
                divider.setVisibility(View.VISIBLE);

                rowLayouts[0] = new LinearLayout(activity);

                for (cellColumn = 0; cellColumn < 3; cellColumn++) {
                    rowTexts[cellColumn][0] =
                            new TextViewOL(activity, Color.BLACK, 0.3f);
                }

                rowTexts[0][0].setTextAppearance(activity,
                        R.style.Theme_jsMarqueeSmallTxt);
                rowTexts[1][0].setTextAppearance(activity,
                        R.style.Theme_jsSmallHardOLWhite);
                rowTexts[2][0].setTextAppearance(activity,
                        R.style.Theme_jsSmallHardOLWhite);

                // Header cells use the name, value and tries widths, while data rows use the time,
                // meter and tries widths. At density 2 and visMode 0 that is 434 px against 440
                // px.
                rowTexts[0][0].setWidth(nameColumnWidth);
                rowTexts[1][0].setWidth(valueColumnWidth);
                rowTexts[1][0].setGravity(Gravity.RIGHT);
                rowTexts[2][0].setWidth(triesColumnWidth);
                rowTexts[2][0].setGravity(Gravity.RIGHT);

                rowLayouts[0].addView(rowTexts[0][0]);
                rowLayouts[0].addView(rowTexts[1][0]);
                rowLayouts[0].addView(rowTexts[2][0]);

                for (rowIndex = 1; rowIndex < 11; rowIndex++) {
                    rowLayouts[rowIndex] = new LinearLayout(activity);
                    for (cellColumn = 0; cellColumn < 3; cellColumn++) {
                        rowTexts[cellColumn][rowIndex] =
                                new TextViewOL(activity, Color.BLACK, 0.3f);
                    }

                    rowTexts[0][rowIndex].setWidth(timeColumnWidth);
                    rowTexts[1][rowIndex].setWidth(meterColumnWidth);
                    rowTexts[1][rowIndex].setGravity(Gravity.RIGHT);
                    rowTexts[2][rowIndex].setWidth(triesColumnWidth);
                    rowTexts[2][rowIndex].setGravity(Gravity.RIGHT);

                    rowLayouts[rowIndex].addView(rowTexts[0][rowIndex]);
                    rowLayouts[rowIndex].addView(rowTexts[1][rowIndex]);
                    rowLayouts[rowIndex].addView(rowTexts[2][rowIndex]);
                }

                // The header keeps these labels until a render changes the first one.
                rowTexts[0][0].setText(getString(R.string.t5_h_name));
                rowTexts[1][0].setText(getString(R.string.t5_h_meters));
                rowTexts[2][0].setText(getString(R.string.t5_h_tries));

                viewsBuilt = true;
            }

            adapterRef = activity.skunkView.state.fragmentHelper;
            // Only modes 2, 3 and 4 are handled; any other value leaves the table empty.
            if (screenMode == HOFEF_CURRENT) {
                showChampionScores();
            } else if (screenMode == FIRST_SCORES) {
                // Entering directly in first-scores mode shows the third switch icon in place of
                // the second.
                switchIcon2.setVisibility(View.GONE);
                switchIcon3.setVisibility(View.VISIBLE);
                showFirstScores();
            } else if (screenMode == BUFFER_VIEW) {
                    hideScores();
            }
            switchToFirstText.setOnClickListener(this::onSwitchClick);
            // Listeners go on the header and on each drawn row, up to rowCount. In mode 4 rowCount
            // is still 0, so no row gets one.
            for (int i= 0; i<rowCount; i++) {
                rowLayouts[i].setOnClickListener(this::onRowClick);
            }
        } else {
            switchToFirstText.setVisibility(View.INVISIBLE);
            switchIcon2.setVisibility(View.INVISIBLE);
            switchIcon3.setVisibility(View.INVISIBLE);
        }

        return rootView;
    }
}
