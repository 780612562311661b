/*
 * Lists the current player's challenges under one of four filters, shows stats for the selected
 * one, and lets the player play or delete it. onCreateView parses the "chalString" argument into
 * challengeStore and wires the views, and onResume rebuilds the list with fillChallengeList and
 * restores any selection. Choosing a row goes through onChallengeSelected to prepareChallenge,
 * which pushes the row's values into GameSettings and the shared game state and builds
 * selectedRecord; updateStats, onPlayClicked and onDeleteClicked all read that record. Deleting
 * rewrites or removes the challenge file, unlinks matching records from challengeStore and
 * reselects a neighbouring row. The static fields are shared by every instance of this fragment.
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvirel.jumpskunk.views.TextViewOL;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen that lists the player's challenges under a filter, shows stats for the selected one, and
 * plays or deletes it. The views and the list belong to each instance and are set in
 * onCreateView.
 */
public class ChallengeListFragment extends Fragment implements ChallengeAdapter.ChallengeListener {

    private    RecyclerView recyclerView;
    private    ChallengeAdapter challengeAdapter;
    /**
     * fillChallengeList clears and refills this same list object, which onCreateView hands to the
     * ChallengeAdapter; challengeAdapter.refresh() is called after each change.
     */
    private    List<LevelEntry> challenges;

    private    TextViewOL backText;
    private    TextView  playText;
    private    TextViewOL deleteText;
    private    TextView pageTitle;
    private    TextView localDistText;
    private    TextViewOL statsText;
    private    TextViewOL progressText;
    private    TextViewOL spinnerLabel;
    private    TextViewOL titleText;

    /**
     * Doubly linked list of records (head, next, previous) from which fillChallengeList builds the
     * visible rows; it is assigned only when the fragment has arguments.
     */
    private StageWriter challengeStore;

    private ImageView statsIcon,
    progressIcon,
    playIcon;

    /**
     * Static, so shared across instances: triesLeft and progressValue are scratch values for
     * updateStats, challengeCount is the row count after a delete, and visibility holds the last
     * value set by setControlsVisible.
     */
    private static int triesLeft,
        challengeCount,
        visibility;

    private static float progressValue;


    /**
     * selectedIndex is the highlighted row in challenges, with -1 meaning none; filterMode is 0 to
     * 3 and indexes both FILTER_NAMES and the branches of fillChallengeList.
     */
    private int pendingIndex, selectedIndex, filterMode;
    /**
     * Built by prepareChallenge from the selected row and read by updateStats, onPlayClicked and
     * onDeleteClicked; null until a row has been prepared.
     */
    private StageWriter.Challenge selectedRecord = null;
    private Spinner filterSpinner;
    private View statusSpacer;
    private static File chalDir;
    private JumpSkunk activity;
    /**
     * Overwritten from the "animList" and "animButtons" arguments when arguments exist, and
     * Bundle.getBoolean gives false for a missing key.
     */
    private boolean animateButtons=true, animateList = true;
    /**
     * Loop cursor of fillChallengeList, kept as a field; it is null once the loop finishes.
     */
    private StageWriter.Challenge currentRecord;

    ImageView deleteIcon;

    /**
     * Walks the store from head and adds a LevelEntry for each record whose opponent equals the
     * current player name and whose state passes the filter. Filter 0 takes any state, 1 open
     * states, 2 won or tied states and 3 closed-lost ones; any other value adds nothing. Each
     * entry gets the fish icon, timestamp, distance, limit and score turned into strings, a
     * literal 0, then the remaining record fields in order.
     */
    private final void fillChallengeList(List<LevelEntry> challenges, StageWriter store, int filter){
        String name;

        name = PlayLoginFragment.playerName;
        // A null player name is replaced so that name.equals(...) below can be called without a
        // NullPointerException.
        if(name == null)
        {
            name = "";
        }
        // Clearing first lets this run on every resume and filter change without duplicating rows.
        challenges.clear();
        for (currentRecord = store.head; currentRecord != null; currentRecord = currentRecord.next)
        {
            // Filter 0 (All) checks only the opponent.
            if(filter==0 && name.equals(currentRecord.opponent)){
                challenges.add(new LevelEntry(
                        R.drawable.icon_fish,
                        currentRecord.name,//NameIs
                        currentRecord.stem, //Track
                        Long.toString(currentRecord.timestamp),
                        Float.toString(currentRecord.distance),
                        currentRecord.targetAttempts,
                        Integer.toString(currentRecord.limit),
                        Float.toString(currentRecord.score),
                        0,currentRecord.points,
                        currentRecord.bonus,
                        currentRecord.state,
                        currentRecord.progress,
                        currentRecord.note,
                        currentRecord.metricA,
                        currentRecord.metricB,
                        currentRecord.metricC,
                        currentRecord.metricD,
                        currentRecord.metricE,
                        currentRecord.metricF,
                        currentRecord.metricG,
                        currentRecord.metricH,
                        currentRecord.metricI
                ));
            } else
            if(filter == 1 && (currentRecord.state == GameEnums.ChallengeStatus.ACTIVE || currentRecord.state == GameEnums.ChallengeStatus.NEW || currentRecord.state == GameEnums.ChallengeStatus.BRAND_NEW ) && name.equals(currentRecord.opponent)){
                // Filter 1 (Open) takes ACTIVE, NEW and BRAND_NEW records.
                challenges.add(new LevelEntry(
                        R.drawable.icon_fish,
                        currentRecord.name,//NameIs
                        currentRecord.stem, //Track
                        Long.toString(currentRecord.timestamp),
                        Float.toString(currentRecord.distance),
                        currentRecord.targetAttempts,
                        Integer.toString(currentRecord.limit),
                        Float.toString(currentRecord.score),
                        0,currentRecord.points,
                        currentRecord.bonus,
                        currentRecord.state,
                        currentRecord.progress,
                        currentRecord.note,
                        currentRecord.metricA,
                        currentRecord.metricB,
                        currentRecord.metricC,
                        currentRecord.metricD,
                        currentRecord.metricE,
                        currentRecord.metricF,
                        currentRecord.metricG,
                        currentRecord.metricH,
                        currentRecord.metricI
                ));
            }else
            if(filter == 2 && (currentRecord.state == GameEnums.ChallengeStatus.ACTIVE_WON || currentRecord.state == GameEnums.ChallengeStatus.ACTIVE_TIED || currentRecord.state == GameEnums.ChallengeStatus.CLOSED_TIED ||currentRecord.state == GameEnums.ChallengeStatus.CLOSED_WON ||currentRecord.state == GameEnums.ChallengeStatus.ACTIVE_WON) && name.equals(currentRecord.opponent)){
                // Filter 2 (Won) takes won and tied records, whether still active or closed.
                challenges.add(new LevelEntry(
                        R.drawable.icon_fish,
                        currentRecord.name,//NameIs
                        currentRecord.stem, //Track
                        Long.toString(currentRecord.timestamp),
                        Float.toString(currentRecord.distance),
                        currentRecord.targetAttempts,
                        Integer.toString(currentRecord.limit),
                        Float.toString(currentRecord.score),
                        0,currentRecord.points,
                        currentRecord.bonus,
                        currentRecord.state,
                        currentRecord.progress,
                        currentRecord.note,
                        currentRecord.metricA,
                        currentRecord.metricB,
                        currentRecord.metricC,
                        currentRecord.metricD,
                        currentRecord.metricE,
                        currentRecord.metricF,
                        currentRecord.metricG,
                        currentRecord.metricH,
                        currentRecord.metricI
                ));
            }else
                if(filter == 3 && ( currentRecord.state == GameEnums.ChallengeStatus.CLOSED_LOST) && name.equals(currentRecord.opponent)){
                    // Filter 3 (Lost) takes only CLOSED_LOST records.
                    challenges.add(new LevelEntry(
                            R.drawable.icon_fish,
                            currentRecord.name,//NameIs
                            currentRecord.stem, //Track
                            Long.toString(currentRecord.timestamp),
                            Float.toString(currentRecord.distance),
                            currentRecord.targetAttempts,
                            Integer.toString(currentRecord.limit),
                            Float.toString(currentRecord.score),
                            0,currentRecord.points,
                            currentRecord.bonus,
                            currentRecord.state,
                            currentRecord.progress,
                            currentRecord.note,
                            currentRecord.metricA,
                            currentRecord.metricB,
                            currentRecord.metricC,
                            currentRecord.metricD,
                            currentRecord.metricE,
                            currentRecord.metricF,
                            currentRecord.metricG,
                            currentRecord.metricH,
                            currentRecord.metricI
                    ));
                }

            // Runs for every record, whatever the filter or opponent: a BRAND_NEW record is saved
            // back as NEW. The filter tests above ran first in this iteration, so the Open filter
            // still lists the record on this pass.
            if(currentRecord.state == GameEnums.ChallengeStatus.BRAND_NEW ) {
                currentRecord.state = GameEnums.ChallengeStatus.NEW;
                currentRecord.saveAsNew(currentRecord.stem);
                Log.i("|FragChalList| ","Saved BNEW TO NEW");
            }
        }
  }



    /**
     * For any index other than -1, marks that row highlighted (frames = 1), stores its title as
     * the stage to load, shows the controls for its level and clears the selected key; for -1
     * nothing happens.
     */
    private final void openChallenge(int index) {
        int i1;
        LevelEntry entry;

        i1 = -1;
        if ((index != i1) && (index != i1))
        {
            pendingIndex = 0;
            entry = challenges.get(index);
            entry.frames = 1;
            if (!challenges.isEmpty())
            {
                entry.frames = 1;
                activity.skunkView.state.loadArgs.stageName = challenges.get(index).getTitle();
                // After these three assignments gameState is CHAL_LIST and pendingState is
                // LOADSTAGE.
                GameSettings.gameState = GameSettings.pendingState;
                GameSettings.pendingState = GameEnums.ScreenState.LOADSTAGE;
                GameSettings.gameState = GameEnums.ScreenState.CHAL_LIST;
                // A level of 10 keeps the stats and progress views hidden even though the controls
                // are shown.
                ChallengeListFragment.this.setControlsVisible(true, entry.getLevel());
                activity.skunkView.state.loadArgs.selectedKey = null;
            }
        }

        return;
    }

    /**
     * Copies the chosen row into GameSettings and the shared game state, rebuilds selectedRecord
     * from the row, loads that challenge's file and stage, then refreshes the stats and sets
     * pendingState last.
     */
    private final void prepareChallenge(int index) {
        String name;

        activity.skunkView.state.fragmentHelper.resetRecords();
        name = challenges.get(index).getTitle();
        GameSettings.profile = name;
        // Long.valueOf requires getIcon() to be a decimal long string, or a NumberFormatException
        // is thrown.
        GameSettings.startTime = Long.valueOf(challenges.get(index).getIcon());
        // The title must have at least two characters, otherwise substring throws. For a title
        // ending in "XY", theme becomes "X" here and serverUrl becomes "Y" below.
        GameSettings.theme = name.substring(name.length() - 2, name.length() - 1);
        activity.skunkView.state.chalArgsHolder.stageKey = name;
        GameSettings.serverUrl = name.substring(name.length() - 1, name.length());
        // The detail string is parsed as a float and truncated, so "3.7" gives a levelCount of 3.
        GameSettings.levelCount = (int) Float.parseFloat(challenges.get(index).getDetail());
        LevelEntry entry = challenges.get(index);
        // The record is rebuilt from 23 comma-joined fields: 14 row values, caption appearing
        // twice, followed by nine "0"s. Their order must match what the
        // StageWriter.Challenge(String) constructor reads.
        selectedRecord =
         new StageWriter.Challenge(entry.getFile() + ","
                 + entry.getCaption() + ","
                 + entry.getTitle() + ","
                 + entry.getIcon() + ","
                 + entry.getSubtitle() + ","
                 + entry.getLevel() + ","
                 + entry.getSound() + ","
                 + entry.getDetail() + ","
                 + entry.getWeight() + ","
                 + entry.getSpeed() + ","
                 + entry.getCaption() + ","
                 + entry.getShape() + ","
                 + entry.getOffset() + ","
                 + entry.getHint() + ","
                 + "0" + ","
                 + "0" + ","
                 + "0" + ","
                 + "0" + ","
                 + "0" + ","
                 + "0" + ","
                 + "0" + ","
                 + "0" + ","
                 + "0");

        // Loads into the shared state's challengeStore, which is a different object from this
        // fragment's challengeStore field.
        activity.skunkView.state.challengeStore.loadFile(AppPaths.getChallengePath(AppPaths.basePath, name), true);
        activity.skunkView.state.loadStage(activity.skunkView.state.settings, true);
        // Eight fields of the new record, comma-joined, become the state's cachedName.
        String description = selectedRecord.stem + ","
                + selectedRecord.timestamp + ","
                + selectedRecord.name + ","
                + selectedRecord.distance + ","
                + selectedRecord.targetAttempts + ","
                + selectedRecord.limit + ","
                + selectedRecord.points + ","
                + selectedRecord.bonus;
        if (description != null) {
           activity.skunkView.state.cachedName = description;
        }

        if (index != -1) {
            // updateStats reads the selectedRecord built just above.
            ChallengeListFragment.this.updateStats();
        }
        // Set last, so on the delete path it replaces the LOADSTAGE that openChallenge set
        // earlier.
        GameSettings.pendingState = GameEnums.ScreenState.LOAD_CHALLENGE;

        return;
    }

    /**
     * truth maps to 0 (View.VISIBLE), otherwise to 8 (View.GONE). Level 10 then switches the stats
     * and progress views to INVISIBLE, which keeps their layout space. The back text and the
     * delete icon are not touched here.
     */
    private final void setControlsVisible(boolean truth, int level) {
        int i = 8;
        if(truth) {
            i = 0;
        }
        visibility = i;
        this.deleteText.setVisibility(visibility);
        this.playText.setVisibility(visibility);
        this.playIcon.setVisibility(visibility);
        this.statsText.setVisibility(visibility);
        this.progressText.setVisibility(visibility);
        this.statsIcon.setVisibility(visibility);
        this.progressIcon.setVisibility(visibility);
        if(level == 10){
            this.statsText.setVisibility(View.INVISIBLE);
            this.progressText.setVisibility(View.INVISIBLE);
            this.progressIcon.setVisibility(View.INVISIBLE);
            this.statsIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills the stats line with distance and target tries, then picks the number of tries and the
     * value for the progress line by state. A first pick from bonus (won) or score (any other
     * state) that gives 0 shows the new-challenge string, whatever the state. Example: CLOSED_LOST
     * with score 3, points 12.5 and targetAttempts 5 passes the zero check, then shows 12.5 with
     * the plural for 5 tries.
     */
    private void updateStats() {
        String best;
        StageWriter.Challenge sel = selectedRecord;
        // A targetAttempts of -10 is the same marker onPlayClicked tests; the stats row stays
        // hidden and progressText is not made visible.
        if(sel.targetAttempts == -10) {
            this.statsText.setVisibility(View.INVISIBLE);
            this.progressText.setVisibility(View.INVISIBLE);
            this.progressIcon.setVisibility(View.INVISIBLE);
            this.statsIcon.setVisibility(View.INVISIBLE);
        }else {
            this.statsText.setText(getString(R.string.chalList_m_in_tries, new Object[]{sel.distance, getResources().getQuantityString(R.plurals.try_plural, sel.targetAttempts, new Object[]{Integer.valueOf(sel.targetAttempts)})}));
            triesLeft = 0;
            progressValue = 0.0F;
            if (sel.state == GameEnums.ChallengeStatus.ACTIVE_WON || sel.state == GameEnums.ChallengeStatus.CLOSED_WON) {
                // The float bonus or score is truncated to an int, so 2.9 counts as 2 tries.
                triesLeft = (int) sel.bonus;
            } else {
                triesLeft = (int) sel.score;
            }
            if (triesLeft == 0) {
                best = getString(R.string.chalList_new_chal);
            } else {
                if (sel.state == GameEnums.ChallengeStatus.ACTIVE_WON || sel.state == GameEnums.ChallengeStatus.CLOSED_WON) {
                    progressValue = sel.points;
                    triesLeft = (int) sel.bonus;
                } else {
                    if (sel.state == GameEnums.ChallengeStatus.CLOSED_LOST) {
                        progressValue = sel.points;
                        triesLeft = sel.targetAttempts;
                    } else {
                        progressValue = sel.progress;
                        triesLeft = (int) sel.score;
                    }
                }
                best = getString(R.string.chalList_m_after_tries, new Object[]{progressValue, getResources().getQuantityString(R.plurals.try_plural, triesLeft, new Object[]{Integer.valueOf(triesLeft)})});
            }
            // This is the only place progressText is made visible, and only in this branch.
            this.progressText.setVisibility(View.VISIBLE);
            this.progressText.setText(best);
        }
    }

    /**
     * Sends the back event and clears the selection, so the next onResume hides the controls.
     */
    private void onBackClicked(View view) {
        (activity).sendScreenEvent(GameEnums.ActionType.CHAL_L_BACK);
        selectedIndex = -1;
    }

    /**
     * Dragging more than 65 px past any edge, a release or a cancel restores the normal play image.
     * Returning false lets the click listener still receive the tap.
     */
    private boolean onPlayTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            // Coordinates are relative to the view, so the allowed area runs from -65 to width +
            // 65 horizontally and from -65 to height + 65 vertically.
            if (motionEvent.getX() < -65.0f || motionEvent.getX() > (float) (view.getRight() - view.getLeft() + 65) || motionEvent.getY() < -65.0f || motionEvent.getY() > (float) (view.getBottom() - view.getTop() + 65)) {
                playIcon.setImageResource(R.drawable.btn_play);
                playIcon.setAlpha(0.8f);
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            playIcon.setImageResource(R.drawable.btn_play);
            playIcon.setAlpha(0.8f);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // The pressed image at full opacity is shown from the start of a touch until one of
            // the cases above restores the normal image.
            playIcon.setImageResource(R.drawable.btn_play_pressed);
            playIcon.setAlpha(1.0f);
        }
        return false;
    }

    /**
     * Does nothing until a row has been prepared. The score lookup uses profile and startTime,
     * which prepareChallenge just set, and the player name. The found score, or 0, is written into
     * selectedRecord before it is serialized into challengeMenu.attemptData.
     */
    private void onPlayClicked(View view) {
        if (selectedRecord != null) {
            if (selectedRecord.targetAttempts == -10) {
                activity.sendScreenEvent(GameEnums.ActionType.CHAL_L_P3_PLAY);
            } else {
                RecordList.ScoreEntry sc = this.activity.skunkView.state.assets.findScoreEntry(GameSettings.profile, GameSettings.startTime, PlayLoginFragment.playerName);
                if (sc != null) {
                    this.selectedRecord.score = sc.score;
                } else {
                    this.selectedRecord.score = 0.0f;
                }
                this.activity.skunkView.state.challengeMenu.attemptData = this.selectedRecord.serialize();
                GameSettings.selectedLevel = selectedRecord.limit;
                activity.sendScreenEvent(GameEnums.ActionType.CHAL_L_PLAY);
            }
        }
    }

    /**
     * Reloads the selected challenge's file into a fresh StageWriter. With fewer than two records
     * the file is deleted and the empty date folders are pruned; otherwise only the matching
     * records are unlinked and the rest saved back. The same records are then removed from
     * challengeStore and from the visible list, and a neighbouring row is reselected.
     */
    private void onDeleteClicked(View view) {
        StageWriter.Challenge record, leftNeighbour, rightNeighbour;
        StageWriter deleteFromList;

        deleteFromList = new StageWriter(activity);
        Log.e("|FragChalList| ","about to call File2ListSpecific with files dir:"+AppPaths.basePath+"  sel.trackName:"+selectedRecord.stem);
        deleteFromList.loadFile(AppPaths.getChallengePath(AppPaths.basePath,selectedRecord.stem), true);
        if (deleteFromList.size < 2)
        {
            new File(AppPaths.getChallengePath(AppPaths.basePath,selectedRecord.stem)).delete();

            // The folders are pruned from the innermost outwards (date, then year-month, then
            // year), each one only when it lists no children.
            chalDir = new File(activity.getFilesDir() + "/stage/chal/" + AppPaths.formatDate(selectedRecord.stem));
            if(chalDir.isDirectory())
            {

                String [] children = chalDir.list();
                if(children == null || children.length == 0){
                    chalDir.delete();

                    chalDir = new File(activity.getFilesDir() + "/stage/chal/" + AppPaths.formatYearMonth(selectedRecord.stem));
                    if(chalDir.isDirectory())
                    {

                        children = chalDir.list();
                        if(children == null || children.length == 0){
                            chalDir.delete();
                        }
                        // The year folder is checked whenever the year-month folder exists, even
                        // if that folder was not empty and stayed.
                        chalDir = new File(activity.getFilesDir() + "/stage/chal/" + AppPaths.getYear(selectedRecord.stem));
                        if(chalDir.isDirectory())
                        {

                            children = chalDir.list();
                            if(children == null || children.length == 0){
                                chalDir.delete();
                            }
                        }
                    }
                }
            }
        } else{

            // Unlink every record matching the selection from the linked list
            for(record = deleteFromList.head; record != null; record = record.next){

            // A record matches on timestamp, targetAttempts, name and stem together, so every
            // record with these four values is removed.
            if(selectedRecord.timestamp == record.timestamp && selectedRecord.targetAttempts == record.targetAttempts && selectedRecord.name.equals(record.name) && selectedRecord.stem.equals(record.stem) ){

                    // The removed node keeps its own next link, so the loop still advances past
                    // it.
                    leftNeighbour = record.previous;
                    rightNeighbour = record.next;
                    if (leftNeighbour != null) {
                        leftNeighbour.next = rightNeighbour;
                    } else {
                        deleteFromList.head = rightNeighbour;
                    }
                    if (record.next != null) {
                        record.next.previous = leftNeighbour;
                    }

                }
            }
            deleteFromList.saveToPath(AppPaths.getChallengePath(AppPaths.basePath,selectedRecord.stem));
        }

        // The same records are unlinked from challengeStore, which fillChallengeList rebuilds from.
        leftNeighbour = null;
        // Here leftNeighbour tracks the last kept record instead of record.previous, so runs of
        // matching records are unlinked correctly.
        for (record = challengeStore.head; record != null; record = record.next) {
            if (selectedRecord.timestamp == record.timestamp && selectedRecord.targetAttempts == record.targetAttempts && selectedRecord.name.equals(record.name) && selectedRecord.stem.equals(record.stem)) {
                if (leftNeighbour != null) {
                    leftNeighbour.next = record.next;
                } else {
                    challengeStore.head = record.next;
                }
                if (record.next != null) {
                    record.next.previous = leftNeighbour;
                }
            } else {
                leftNeighbour = record;
            }
        }

        // selectedIndex must be a valid row in challenges, or remove throws.
        challenges.remove(selectedIndex);
        challengeCount = challenges.size();
        // When nothing is left, openChallenge(-1) does nothing and the controls are hidden.
        if(challengeCount == 0) {
            activity.skunkView.state.loadArgs.selectedKey = "-1";
            openChallenge(-1);
            setControlsVisible(false,0);
        } else {
            // Example: deleting row 4 of 5 leaves 4 rows, so row 3 is selected. Deleting row 1 of
            // 5 keeps index 1, which now holds the former row 2.
            if (selectedIndex == challengeCount) {
                activity.skunkView.state.loadArgs.selectedKey = Integer.toString(selectedIndex - 1);
                openChallenge(challengeCount - 1);
                selectedIndex--;
            } else {
                activity.skunkView.state.loadArgs.selectedKey = Integer.toString(selectedIndex);
                openChallenge(selectedIndex);
            }
            // Rebuilds selectedRecord and the stats for the newly selected row.
            prepareChallenge(selectedIndex);
        }
        challengeAdapter.refresh();
    }



    /**
     * Exit animations: the list slides out left over 400 ms when animateList is set, the title and
     * distance fade out over 800 ms, and the header views slide up over 400 ms. One Animation
     * object is shared by each group of views.
     */
    @Override
    public void onPause() {
        super.onPause();
        Animation slideIn;
        Animation fadeout = null;

        slideIn = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);
        slideIn.setDuration(400);
        if (animateList) {
            recyclerView.startAnimation(slideIn);
        }

        fadeout = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
        fadeout.setDuration(800);

        pageTitle.startAnimation(fadeout);
        localDistText.startAnimation(fadeout);

        fadeout = AnimationUtils.loadAnimation(activity, R.anim.slide_out_up);
        fadeout.setDuration(400);

        filterSpinner.startAnimation(fadeout);
        deleteIcon.startAnimation(fadeout);
        spinnerLabel.startAnimation(fadeout);
        titleText.startAnimation(fadeout);
        backText.setVisibility(View.INVISIBLE);

    }

    /**
     * Each resume with arguments resets filterMode from their "mode" key; Bundle.getInt gives 0
     * when the key is missing.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        backText.setVisibility(View.VISIBLE);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            filterMode = bundle.getInt("mode");
            // The selection is set in code, so userTouched stays false and SpinnerListener updates
            // only the label.
            this.filterSpinner.setSelection(filterMode, false);
            spinnerLabel.setText(FILTER_NAMES[filterMode]);
        }
        Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.slide_in_left);
        animation.setDuration(400);
        if (animateList) {
            this.recyclerView.startAnimation(animation);
        }
        if (animateButtons) {

            animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_down);
            animation.setDuration(400);
            Animation a4 = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
            a4.setDuration(800);
            pageTitle.startAnimation(a4);
            localDistText.startAnimation(a4);
            filterSpinner.startAnimation(animation);
            deleteIcon.startAnimation(animation);
            spinnerLabel.startAnimation(animation);
            titleText.startAnimation(animation);
        }
            // The list is rebuilt before the selection is restored. A selectedIndex outside the
            // filtered list makes the get below throw.
            this.fillChallengeList(challenges, this.challengeStore, this.filterMode);
            if (selectedIndex != -1) {
                challenges.get(selectedIndex).frames = 1;
                // A null selectedRecord (for example after "forceSelect") needs a full
                // prepareChallenge; otherwise only the stats text is refreshed.
                if (selectedRecord == null) {
                    this.prepareChallenge(selectedIndex);
                } else {
                    this.updateStats();
                }
            }
            challengeAdapter.refresh();
            if (selectedIndex == -1) {
                // Level 10 keeps the stats views INVISIBLE while everything else is hidden.
                this.setControlsVisible(false, 10);
            } else {
                this.setControlsVisible(true, challenges.get(selectedIndex).level);
            }

    }

    /**
     * Clears frames on every row and then sets the chosen one, so at most one row is highlighted.
     * The controls and selectedRecord are then prepared for that row.
     */
    @Override
    public void onChallengeSelected(int position) {
        selectedIndex = position;
        for (int i = 0; i < this.challenges.size(); i++) {
            challenges.get(i).frames = 0;
        }
        this.challenges.get(position).frames = 1;
        challengeAdapter.refresh();
        this.setControlsVisible(true, challenges.get(position).level);
        this.prepareChallenge(position);

    }

    /**
     * The index is the filter mode used by fillChallengeList: 0 All, 1 Open, 2 Won, 3 Lost.
     */
    static final String[] FILTER_NAMES = {" All ", " Open ", " Won ", " Lost "};

    /**
     * Tells user choices apart from selections set in code: onTouch sets userTouched, and
     * onItemSelected refilters only when the flag is set, then clears it.
     */
    public class SpinnerListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
        boolean userTouched;

        /**
         * Callback method to be invoked when an item in this view has been
         * selected. This callback is invoked only when the newly selected
         * position is different from the previously selected position or if
         * there was no selected item.
         * <p>
         * Implementers can call getItemAtPosition(position) if they need to access the
         * data associated with the selected item.
         *
         * @param parent   The AdapterView where the selection happened
         * @param view     The view within the AdapterView that was clicked
         * @param position The position of the view in the adapter
         * @param id       The row id of the item that is selected
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The label is updated on every selection, and a user change overwrites it again just
            // below.
            spinnerLabel.setText(" " + FILTER_NAMES[position] + " ");
            if (parent.getId() == R.id.chalListSp && userTouched) {
                ChallengeListFragment.this.filterSpinner.setSelection(position);
                spinnerLabel.setText(FILTER_NAMES[position]);
                filterMode = position;
                statsText.setVisibility(View.INVISIBLE);
                progressText.setVisibility(View.INVISIBLE);
                statsIcon.setVisibility(View.INVISIBLE);
                progressIcon.setVisibility(View.INVISIBLE);
                // The old index pointed into the previous filtered list, so the selection is
                // cleared before the list is refilled.
                selectedIndex = -1;
                setControlsVisible(false, 10);
                fillChallengeList(challenges, challengeStore, filterMode);
                challengeAdapter.refresh();
                // The chosen filter is also stored in the shared state's chalArgsHolder.
                activity.skunkView.state.chalArgsHolder.filterIndex = filterMode;
            }
            // Cleared on every call so that a later selection set in code is not taken for a user
            // choice.
            userTouched = false;
        }

        /**
         * Callback method to be invoked when the selection disappears from this
         * view. The selection can disappear for instance when touch is activated
         * or when the adapter becomes empty.
         *
         * @param parent The AdapterView that now contains no selected item.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            userTouched = true;
            // Returning false lets the spinner still handle the touch and open its dropdown.
            return false;
        }
    }

    /**
     * Inflates the layout, binds the views, sets up the filter spinner, reads the arguments and
     * attaches an empty list to the adapter; onResume fills that list later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View  view;
        activity = (JumpSkunk) getActivity();
        LinearLayoutManager layoutManager;
        ArrayAdapter<String> filterSpAdapter;

        view = inflater.inflate(R.layout.frag_chal_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.fListRV);
        statusSpacer = view.findViewById(R.id.chalListStatusSpacerV);
        backText = (TextViewOL) view.findViewById(R.id.cLBackTV);
        playText = (TextView) view.findViewById(R.id.cLPlayTV);
        deleteText = (TextViewOL) view.findViewById(R.id.cLDeleteTV);
        deleteIcon = (ImageView) view.findViewById(R.id.DDTIV);
        pageTitle = (TextView) view.findViewById(R.id.pdTitleTV);
        localDistText = (TextView) view.findViewById(R.id.lLocalDistTV);
        statsText = (TextViewOL) view.findViewById(R.id.cLStatsTV);
        progressText = (TextViewOL) view.findViewById(R.id.cLProgTV);
        spinnerLabel = (TextViewOL) view.findViewById(R.id.chalSpTV);
        titleText = (TextViewOL) view.findViewById(R.id.chalTitleTV);
        statsIcon = (ImageView) view.findViewById(R.id.cStatsIV);
        progressIcon = (ImageView) view.findViewById(R.id.clProgIV);
        playIcon = (ImageView) view.findViewById(R.id.cLPlayIV);
        SpinnerListener spinnerListener = new SpinnerListener();
        filterSpinner = (Spinner) view.findViewById(R.id.chalListSp);
        String[] localFoolsParadise = FILTER_NAMES;
        filterSpAdapter = new ArrayAdapter<>(activity, R.layout.my_spinner, localFoolsParadise);
        filterSpAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown);

        this.filterSpinner.setOnTouchListener(spinnerListener);
        this.filterSpinner.setOnItemSelectedListener(spinnerListener);
        this.filterSpinner.setAdapter(filterSpAdapter);
        // The dropdown geometry comes from the spinner's layout params. For a width of 300 px the
        // dropdown is 240 px wide and shifted -42 px when visMode is 0, otherwise -60 px.
        this.filterSpinner.setDropDownVerticalOffset((int) this.filterSpinner.getLayoutParams().height);
        this.filterSpinner.setDropDownWidth((int) (0.8F * (float) this.filterSpinner.getLayoutParams().width));
        if (activity.skunkView.state.settings.visMode == 0) {
            this.filterSpinner.setDropDownHorizontalOffset((int) (-0.14F * (float) this.filterSpinner.getLayoutParams().width));
        } else {
            this.filterSpinner.setDropDownHorizontalOffset((int) (-0.2F * (float) this.filterSpinner.getLayoutParams().width));
        }
        // Without a "mode" argument the list opens on the Open filter.
        this.filterSpinner.setSelection(1, false);
        filterMode = 1;
        spinnerLabel.setText(localFoolsParadise[filterMode]);
        // With arguments, challengeStore is rebuilt from "chalString", or left empty when that key
        // is missing.
        Bundle args = this.getArguments();
        if (args != null) {
            StageWriter previousChallenges;
            String story, forceSelectKey;
            previousChallenges = new StageWriter(activity);
            story = args.getString("chalString");

            if (story != null) {
                previousChallenges.clear();
                previousChallenges.parseChallenges(story);
            }
            this.challengeStore = previousChallenges;
            forceSelectKey = args.getString("forceSelect");
                // "forceSelect" must be a decimal integer, or parseInt throws; when it is missing,
                // no row is selected.
                this.selectedIndex = forceSelectKey != null ? Integer.parseInt(forceSelectKey) : -1;
                this.animateList = args.getBoolean("animList");
                this.animateButtons = args.getBoolean("animButtons");

        }

        // The status spacer is removed from the layout when hints are shown.
        if (this.statusSpacer != null && GameSettings.showHints) {
            this.statusSpacer.setVisibility(View.GONE);
        }
        // The progress icon is chosen by GameSettings.levelIndex: 2, 1, or any other value.
        if (GameSettings.levelIndex == 2) {
            this.progressIcon.setImageResource(R.drawable.fin_head2_sku);
        } else if (GameSettings.levelIndex == 1) {
            this.progressIcon.setImageResource(R.drawable.fin_head_sku);
        } else {
            this.progressIcon.setImageResource(R.drawable.fin_head_pos);
        }
        layoutManager = new LinearLayoutManager(this.activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);

        // A new list is created on each view creation, and the adapter is built over it.
        challenges = new ArrayList<LevelEntry>();
        challengeAdapter = new ChallengeAdapter(challenges, this);
        this.recyclerView.setAdapter(challengeAdapter);

        // The play text gets both a touch listener and a click listener; onPlayTouch returns false
        // so the click still fires.
        backText.setOnClickListener(view1 -> onBackClicked(view1));
        playText.setOnTouchListener((view12, motionEvent) -> {  return onPlayTouch(view12, motionEvent);});
        playText.setOnClickListener(view13 -> {onPlayClicked(view13);});
        deleteText.setOnClickListener(view14 -> {onDeleteClicked(view14);});

        return view;
    }

}
