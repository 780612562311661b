/*
 * Shows a load screen listing saved tracks from a static StageCatalog, filtered by a mode spinner,
 * and lets the user pick, play or delete one. onCreateView parses the catalog from the fragment
 * arguments, marks one record with type 1 (the current profile or a forced index), then
 * populateList copies matching records into items for the TrackAdapter. Clicking a row or deleting
 * a track goes through selectTrack or loadStage, which write the chosen key into the shared game
 * state and GameSettings and split it into date, stage code and seed. onPause and onResume run the
 * same transition with slide-out or slide-in animations.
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
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Load screen listing saved tracks, filtered by mode, where a track can be played or deleted. Most
 * indexes are static, so each new instance overwrites those of the previous one.
 */
public class LoadFragment extends Fragment implements TrackAdapter.OnItemClickListener
{
    /**
     * Host activity, cast in onCreateView; every game-state write goes through its
     * skunkView.state.
     */
    private JumpSkunk mContext;
    private TrackAdapter adapter;
    /**
     * Rows handed to the TrackAdapter and rebuilt by populateList, so every index into it is a
     * position in the filtered list, not in trackList.
     */
    private List<ItemInfo> items;

    private final String highlightColor = "#0000DD";
    private Animation slideOutLeft;
    private Animation slideOutRight;
    private Animation slideInLeft;
    private Animation slideInRight;
    private Animation fadeOutAnim, fadeInAnim;
    private Animation slideOutUp, slideInDown;

    /**
     * Both are overwritten from the arguments bundle when one is present, and then default to
     * false if the keys are absent.
     */
    private boolean animateButtons = true, animateList = true;
    private boolean distanceShown = true;
    /**
     * Set from character 14 of the selected key; stageSeed below takes everything from character
     * 15 on.
     */
    private String stageCode = null;
    private String stageSeed = null;
    private View spacerView;
    /**
     * selectedIndex is the filtered position of the marked row; onCreateView sets it to -3 so that
     * the first click can never match previousIndex.
     */
    static private int itemCount, selectedIndex;
    static private int selectedPosition, resetIndex, previousIndex = -2, initialIndex;
    static private int nodeIndex;
    static private int sortMode, visibleCount;
    static final private String LOG_TAG = "|FragLoad| ";
    static private boolean currentTrackFound = false;
    static private long lastDate=0;
    /**
     * Static, so it outlives the fragment; it is cleared and reparsed only when the arguments
     * carry a "loadString".
     */
    static private StageCatalog trackList = new StageCatalog();
    static private StageCatalog.StageRecord currentNode;
    private TextView playTV, deleteTV, backTV;
    private TextViewOL listModeTV, loadTitleTV, userTrackRecordTV;
    private Spinner sortSpinner;
    private ImageView arrowIV, buttonIV;
    static private String[] spinnerItems;
    static private String loadStrings;
    RecyclerView listView;


    /**
     * Marks one track as selected and pushes its key into the game state. -1 re-marks the current
     * profile, loads row 0 and then selects index 0 if the catalog has entries; -2 re-marks the
     * profile and reloads selectedIndex; any other value marks the catalog entry at that position.
     * Only a non-negative index reaches the state update below.
     */
    private void selectTrack(int trackIndex) {

        if(trackIndex==-1 || trackIndex==-2) {
            currentTrackFound = false;

            // Every catalog entry is rewritten, so at most the entries equal to the profile keep
            // type 1.
            for (StageCatalog.StageRecord tl = trackList.first; tl != null; tl = tl.next) {
                Log.e(LOG_TAG, "comparing tl.trackName:" + tl.trackName + "  vs GV.trackName:" + GameSettings.profile);

                if (tl.trackName.equals(GameSettings.profile)) {
                    // found the current track in the trackList
                    tl.type = 1;
                    currentTrackFound = true;

                } else {
                    tl.type = 0;

                }
            }

            // After this, trackIndex is 0 only if the catalog is non-empty; otherwise it stays -1
            // and the state update below is skipped.
            if (trackIndex == -1) {

                loadStage(0);

                // select the first track
                if (trackList != null && trackList.first != null) {
                    trackList.first.type = 1;
                    currentTrackFound = true;
                    trackIndex = 0;
                }
            } else {
                loadStage(selectedIndex);
            }

        } else {
            // select the track at the given index
            nodeIndex = 0;
            // nodeIndex counts all catalog entries, including ones the current filter hides from
            // items.
            for (StageCatalog.StageRecord tl = trackList.first; tl != null; tl = tl.next) {

                if (nodeIndex == trackIndex) {
                    // this is the one!
                    tl.type = 1;

                } else {

                    tl.type = 0;
                }
                nodeIndex++;
            }
        }


        if(trackIndex != -1) {
            // items.get(trackIndex) uses a filtered position, so trackIndex must be below
            // items.size().
            if (!items.isEmpty()) {
                items.get(trackIndex).type = 1;

                mContext.skunkView.state.loadArgs.selectedString = items.get(trackIndex).getKey();

                mContext.skunkView.state.settings.gameState = GameEnums.ScreenState.LOAD;
                mContext.skunkView.state.settings.pendingState = GameEnums.ScreenState.LOADSTAGE;

                setButtonsVisible(true);
                mContext.skunkView.state.loadArgs.forceSelect = null;

                // The first 14 characters of the key are parsed as a long and passed as the time
                // argument, so a key shorter than 14 characters or with non-digits there throws.
                RecordList.LevelRecord record = mContext.skunkView.state.assets.loadStage(
                        mContext.skunkView.state.loadArgs.selectedString,
                        Long.valueOf(mContext.skunkView.state.loadArgs.selectedString.substring(0, 14)),
                        false);

                // record was found, show record panel
                if(record !=null) {
                    showStageRecord(record.key,record.id, PlayLoginFragment.playerName);
                    userTrackRecordTV.startAnimation(fadeInAnim);
                }

                // Key layout as used here: characters 0 to 13 numeric, character 14 the stage
                // code, the rest the seed stored as serverUrl.
                stageCode = mContext.skunkView.state.loadArgs.selectedString.substring(14,15);
                stageSeed = mContext.skunkView.state.loadArgs.selectedString.substring(15);
                mContext.skunkView.state.settings.theme = stageCode;
                mContext.skunkView.state.settings.serverUrl = stageSeed;
                // set profile to the selected track
                mContext.skunkView.state.settings.profile = mContext.skunkView.state.loadArgs.selectedString;
            }
        }
    }


    /**
     * Rebuilds items from the catalog for the given mode and updates the title. selectedPosition
     * is reset to -1 and set only when a visible record has type 1, so a hidden or absent current
     * track leaves it -1 and leaves selectedIndex at its previous value.
     */
    private void populateList(List<ItemInfo> items, StageCatalog trackList, int sortMode) {

        items.clear();
        selectedPosition = -1;
        visibleCount=0;

        for(StageCatalog.StageRecord n = trackList.first; n!=null; n=n.next) {


            // mode 0 shows all tracks
            if(sortMode == 0 ) {

                // bookmark current track for selection on return of load screen
                if(n.type == 1) {
                    // The row's index in items equals visibleCount before the increment, which is
                    // how the bookmark matches a filtered position.
                    selectedIndex = selectedPosition = visibleCount;
                }
                items.add(new ItemInfo(n.trackName, n.nickName,n.realName,
                        Float.toString(n.score), Integer.toString(n.attempts), n.type, true, n.distance, n.time, n.speed,
                        n.rotation, n.offsetX, n.scaleX, n.offsetY, n.scaleY, n.bonus));
                visibleCount++;
            } else {

                // filter by the mode's code character
                int sortCompare = 98;
                switch (sortMode) {
                    case 1:
                        sortCompare = 97;
                        break;
                    case 2:
                        sortCompare = 98;
                        break;
                    case 3:
                        sortCompare = 99;
                        break;
                    case 4:
                        sortCompare = 121;
                        break;
                    case 5:
                        sortCompare = 122;
                        break;
                }

                // The char is widened to int for the comparison, so sortCompare works as a
                // character code; an empty mode string throws here.
                if(n.mode.charAt(0) == sortCompare) {

                    // bookmark current track for selection on return of load screen
                    if(n.type == 1) {
                        selectedIndex = selectedPosition = visibleCount;
                    }
                    items.add(new ItemInfo(n.trackName,n.nickName,n.realName,
                            Float.toString(n.score), Integer.toString(n.attempts), n.type, true, n.distance, n.time, n.speed,
                            n.rotation, n.offsetX, n.scaleX, n.offsetY, n.scaleY, n.bonus));
                    visibleCount++;
                }
            }
        }

        // if no tracks are shown, display empty list message
        if(visibleCount==0) {
            loadTitleTV.setText(getString(R.string.load_title_empty));
            userTrackRecordTV.setText("");
        } else {
            loadTitleTV.setText(getString(R.string.load_title));
        }
    }

    /**
     * Shows or hides play, delete, the play image and the record text together; false uses GONE,
     * so the hidden views also give up their layout space.
     */
    private void setButtonsVisible(boolean trackLoaded) {

        int visibility;

        if(trackLoaded) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        deleteTV.setVisibility(visibility);
        playTV.setVisibility(visibility);
        buttonIV.setVisibility(visibility);
        userTrackRecordTV.setVisibility(visibility);
    }



    /**
     * Looks up the player's score entry for a track key and time and fills the record panel.
     * Example: weight 120.5 is formatted into the record string, while 499.0 or more shows the
     * completed message instead. No entry makes the panel INVISIBLE and empty.
     */
    private void showStageRecord(String key, long playTime, String name) {

        distanceShown = false;

        RecordList.ScoreEntry entry = mContext.skunkView.state.assets.findScoreEntry( key,  playTime,  name);

        // record was found, show record panel
        if (entry != null) {
            userTrackRecordTV.setVisibility(View.VISIBLE);
            if (entry.weight < 499.0f) {
                userTrackRecordTV.setText(mContext.getString(R.string.f_load_u_rec, entry.weight));
            } else {
                userTrackRecordTV.setText(mContext.getString(R.string.g_you_have_completed));
            }
        } else {
            userTrackRecordTV.setVisibility(View.INVISIBLE);
            userTrackRecordTV.setText("");

        }
    }


    /**
     * Shared by onPause and onResume, which pass out or in animations. The list, spinner, mode
     * label, arrow and title move only when animateList is set; the buttons move only when
     * animateButtons is set and delete is visible, sliding right when visMode is 0 and left
     * otherwise.
     */
    private void animateTransition(Animation shiftAnimLeft, Animation shiftAnimRight, Animation shiftAnimUp, Animation fadeOutAnim) {

        backTV.startAnimation(fadeOutAnim);

        if(animateList) {

            listView.startAnimation(shiftAnimLeft);
            sortSpinner.startAnimation(shiftAnimUp);
            listModeTV.startAnimation(shiftAnimUp);
            arrowIV.startAnimation(shiftAnimUp);
            loadTitleTV.startAnimation(shiftAnimUp);
        }

        if(animateButtons) {

            if(mContext.skunkView.state.settings.visMode == 0 && deleteTV.getVisibility()==View.VISIBLE) {
                playTV.startAnimation(shiftAnimRight);
                deleteTV.startAnimation(shiftAnimRight);
                buttonIV.startAnimation(shiftAnimRight);

            } else {
                if(deleteTV.getVisibility()==View.VISIBLE) {
                    playTV.startAnimation(shiftAnimLeft);
                    deleteTV.startAnimation(shiftAnimLeft);
                    buttonIV.startAnimation(shiftAnimLeft);
                }
            }
        }

        if(userTrackRecordTV.getVisibility()==View.VISIBLE){
            userTrackRecordTV.startAnimation(fadeOutAnim);
        }
    }



    @Override
    public final void onPause() {
        super.onPause();

        // transition
        fadeOutAnim.setDuration(400);
        animateTransition(slideOutLeft,slideOutRight,slideOutUp,fadeOutAnim);
    }


    @Override
    public final void onResume() {
        super.onResume();

        //transition
        animateTransition(slideInLeft,slideInRight,slideInDown,fadeInAnim);
    }


    /**
     * Trims the profile to its last 16 characters before leaving, e.g. a 20-character profile
     * keeps characters 4 to 19, restores the theme from the selected stage code and resets the
     * animation and distance flags for the next visit.
     */
    private void onBackClicked(View v) {


        if(GameSettings.profile!=null) {
            if (GameSettings.profile.length() > 16) {
                GameSettings.profile = GameSettings.profile.substring(GameSettings.profile.length() - 16);
            }
        }

         if(stageCode!=null) {
            mContext.skunkView.state.settings.theme = stageCode;
        }

        // re-enable list animation
        animateList = true;
        // reset the distance message flag
        distanceShown = true;

        mContext.sendScreenEvent( GameEnums.ActionType.LOAD_BACK);
    }

    /**
     * Applies the same 16-character trim as back, then leaves the start of the stage to the
     * LOAD_PLAY event handler.
     */
    private void onPlayClicked(View v) {

        if(GameSettings.profile!=null) {
            if (GameSettings.profile.length() > 16) {
                GameSettings.profile = GameSettings.profile.substring(GameSettings.profile.length() - 16);
            }
        }

        mContext.sendScreenEvent( GameEnums.ActionType.LOAD_PLAY);
    }

    /**
     * Static, so these paths survive between delete calls and fragment instances; each delete
     * reassigns them before use.
     */
    static File deleteDir;
    static File stageFile;
    private static File stageDir;




    /**
     * Sends LOAD_DELETE, moves the profile's stage file into a dated folder under "del", removes
     * empty day and month folders, drops the row and selects a neighbour. GameSettings.profile is
     * dereferenced without a null check, so a null profile throws here.
     */
    private void onDeleteClicked(View v) {

        mContext.sendScreenEvent( GameEnums.ActionType.LOAD_DELETE);

        if(GameSettings.profile.length()>16) {
            GameSettings.profile = GameSettings.profile.substring(GameSettings.profile.length() - 16);
        }

        // The dated folder is created first so the move below has a target directory.
        deleteDir = new File(mContext.getFilesDir() + "/del/" + AppPaths.formatDate(GameSettings.profile)  + "/");
        deleteDir.mkdirs();

        stageFile = new File(mContext.getFilesDir() + "/stage/" + AppPaths.formatDate(GameSettings.profile) + "/" +  GameSettings.profile + ".txt");

        // move the stage file to the del folder
        AppPaths.moveFile(mContext.getFilesDir() + "/stage/" + AppPaths.formatDate(GameSettings.profile) + "/" +  GameSettings.profile + ".txt"
                , mContext.getFilesDir() + "/del/" + AppPaths.formatDate(GameSettings.profile) + "/" + GameSettings.profile + ".txt");

            try {
                System.out.println("! Deleting File From The Configured Path !");
                Files.delete(stageFile.toPath());

            } catch (IOException e) {
                Log.e(LOG_TAG, e.toString());
            }

        Log.e(LOG_TAG, "File Exists After Delete?= "+ Files.exists(stageFile.toPath()));


        // The day folder sits under a year-month folder, and the month folder is removed only
        // after its day folder was removed and it is then empty.
        stageDir = new File(mContext.getFilesDir() + "/stage/" + AppPaths.formatYearMonth(GameSettings.profile) + "/" + AppPaths.getDay(GameSettings.profile));




        // check if day folder is empty and delete folder if it is
        if(stageDir.isDirectory()) {
            String[] children = stageDir.list();

            if(children == null || children.length==0) {
                // Delete directory.
                stageDir.delete();

                stageDir = new File(mContext.getFilesDir() + "/stage/" + AppPaths.formatYearMonth(GameSettings.profile));

                // check if month folder is empty and delete it also
                if(stageDir.isDirectory()) {
                    children = stageDir.list();

                    if(children == null || children.length==0) {
                        // Delete directory.
                        stageDir.delete();
                    }
                }
            }
        }


        // remove track from list
        if(selectedIndex > items.size() - 1) {
            selectedIndex = items.size() - 1;
        }
        if(selectedIndex >= 0) {
            items.remove(selectedIndex);
        } else {
            selectedIndex = 0;
        }
        adapter.notifyDataSetChanged();

        itemCount = items.size();

        // Picks the next selection by how many rows remain. Example: 3 rows with index 2 deleted
        // leaves itemCount 2, which equals selectedIndex, so forceSelect becomes "1", row 1 is
        // selected and selectedIndex drops to 1.
        if(itemCount==0) {
            setButtonsVisible(false);
        } else if(itemCount==1) {
            Log.e(LOG_TAG,"option 1");
            // select the next item in one item list

            mContext.skunkView.state.loadArgs.forceSelect ="-1";
            // With one row left, -1 loads row 0 through loadStage and then marks it.
            selectTrack(-1);

        } else if(selectedIndex==itemCount) {
            Log.e(LOG_TAG,"option 2");
            // select the next item up because it has the same index as last
            mContext.skunkView.state.loadArgs.forceSelect = Integer.toString(selectedIndex-1);
            selectTrack(itemCount-1);
            selectedIndex--;

        } else {
            Log.e(LOG_TAG,"option 3");
            // select the next item after this one, (which has the same index as this one)
            mContext.skunkView.state.loadArgs.forceSelect = Integer.toString(selectedIndex);
            selectTrack(selectedIndex);
        }


        // no tracks left, create a new profile code
        if(items.size() == 0) {

            loadStage(-5);


        }
    }

    /**
     * Makes a track the active stage. A non-negative index takes the key of that filtered row; -5
     * builds a new key from the current time, theme and serverUrl, padded to 16 and with coinTotal
     * reset to 1. The key is then split into stage code and seed, the pending screen state is
     * promoted and the stage's record panel is refreshed.
     */
    private void loadStage(int trackIndex) {



        String trackName;

        if(trackIndex != -5) {
            trackName = items.get(trackIndex).getKey();
        } else {

            // create new profile code
            // set time to now
            if (AppState.calendar == null) {
                AppState.calendar = new GregorianCalendar();
            }

            AppState.calendar.setTimeInMillis(System.currentTimeMillis());
            // deviceKey and startTime come from the same formatted time, so Long.valueOf requires
            // dateFormat to output digits only.
            GameSettings.deviceKey = AppState.dateFormat.format(AppState.calendar.getTime());
            GameSettings.startTime = Long.valueOf(GameSettings.deviceKey);

            trackName = GameEnums.padWithZeros((Long.valueOf(GameSettings.deviceKey)) + GameSettings.theme + GameSettings.serverUrl, 16);
            GameSettings.profile = trackName;

            GameSettings.coinTotal = 1;
        }


        mContext.skunkView.state.loadArgs.selectedString = trackName;

        GameSettings.profile = trackName;
        stageCode = trackName.substring(14, 15);
        stageSeed = trackName.substring(15);
        GameSettings.theme = stageCode;
        mContext.skunkView.state.settings.serverUrl = stageSeed;

        // Order matters: the current pendingState becomes gameState before pendingState is set to
        // LOADSTAGE.
        mContext.skunkView.state.settings.gameState = mContext.skunkView.state.settings.pendingState;
        mContext.skunkView.state.settings.pendingState = GameEnums.ScreenState.LOADSTAGE;


        // Uses GameSettings.startTime as the time, not the date part of the key as selectTrack
        // does, so for an existing track the two can differ.
        RecordList.LevelRecord record = mContext.skunkView.state.assets.loadStage(GameSettings.profile, GameSettings.startTime, false);

        // record was found, show record panel
        if(record !=null) {
            showStageRecord(record.key, record.id, PlayLoginFragment.playerName);
            userTrackRecordTV.startAnimation(fadeInAnim);
        }
    }


    /**
     * Handles a row tap. A tap on the already selected position changes nothing; otherwise every
     * row is cleared, the tapped row gets type 1, the adapter redraws and loadStage makes it the
     * active track. A position with no catalog entry hides the buttons.
     */
    @Override
    public final void onItemClick(int position) {

        TrophyRenderer.beginExit();

        StageCatalog.StageRecord entry = trackList.entryAt(position);

        if(entry!=null) {


            // Because onCreateView starts selectedIndex at -3, the first tap on any row always
            // counts as a change.
            previousIndex = selectedIndex;
            selectedIndex = position;

            if(position != previousIndex) {
                adapter.selectedPosition = position;

                resetIndex = 0;
                // All rows are cleared first so that exactly one row has type = 1.
                while(resetIndex < items.size()) {
                    items.get(resetIndex).type = 0;
                    resetIndex++;
                }

                items.get(position).type = 1;

                adapter.notifyDataSetChanged();
                setButtonsVisible(true);

                loadStage(position);
            }
        } else {
            setButtonsVisible(false);
        }

    }



    /**
     * Builds the view, loads the animations, reads the catalog and selection from the arguments,
     * marks the selected record, fills the list and wires the buttons and spinner. The marking
     * must come before populateList, which reads type to find selectedPosition.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {

        mContext = (JumpSkunk) getActivity();

        View view = inflater.inflate(R.layout.frag_load, container, false);

        // Stores a string resource in the static field; the bundle value read later goes into a
        // local variable of the same name and does not touch this field.
        loadStrings = getString(R.string.u);


        //  do standard  animation
        slideOutLeft = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_left);
        slideOutRight = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_right);
        slideOutLeft.setDuration(400);
        slideOutRight.setDuration(400);
        slideInLeft = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left);
        slideInRight = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right);
        slideInLeft.setDuration(400);
        slideInRight.setDuration(400);
        fadeOutAnim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
        fadeOutAnim.setDuration(400);
        slideOutUp = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_up);
        slideOutUp.setDuration(400);
        slideInDown = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_down);
        slideInDown.setDuration(400);
        fadeInAnim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
        fadeInAnim.setDuration(800);

        listView = (RecyclerView) view.findViewById(R.id.fListRV);
        spacerView = (View) view.findViewById(R.id.p3FinStatusSpacerV);

        backTV = (TextView) view.findViewById(R.id.pdBackTV);
        playTV = (TextView) view.findViewById(R.id.loadPlayTV);
        deleteTV = (TextView) view.findViewById(R.id.loadDeleteTV);
        userTrackRecordTV = (TextViewOL) view.findViewById(R.id.lUserDistTV);
        arrowIV = (ImageView)view.findViewById(R.id.frArrowIV);
        listModeTV = (TextViewOL)view.findViewById(R.id.loadSPTV);
        loadTitleTV = (TextViewOL)view.findViewById( R.id.loadTitleTV );
        buttonIV = (ImageView)view.findViewById(R.id.loadPlayIV);

        // hide a spacing view if showing hints
        if(spacerView != null && GameSettings.showHints) {
            spacerView.setVisibility(View.GONE);
        }

        // get tracks passed as arguments to this view
        final Bundle bundle;
        bundle = getArguments();

        // Without arguments the default is "-1"; with arguments a missing key makes getString
        // return null, which also leads to initialIndex -1.
        String forceSelect = "-1";

        if (bundle != null) {

            String loadStrings;
            loadStrings = bundle.getString( "loadString" );
            if ( loadStrings != null ) {

                trackList.clear();

                trackList.parseEntries( loadStrings );

            }

            forceSelect  = bundle.getString("forceSelect");
            animateList = bundle.getBoolean("animList");
            animateButtons = bundle.getBoolean("animButtons");
        }


        spinnerItems = getResources().getStringArray(R.array.mm_mode_array_load);


        // set mode spinner
        SpinnerListener sl = new SpinnerListener();
        sortSpinner = (Spinner) view.findViewById(R.id.loadListSp);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(mContext, R.layout.my_spinner,
                spinnerItems);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown);


        sortSpinner.setAdapter(spinnerArrayAdapter);
        sortSpinner.setOnTouchListener(sl);
        sortSpinner.setOnItemSelectedListener(sl);
        // The dropdown opens below the spinner's own height and is shifted right by 18 dp,
        // converted with the screen density.
        sortSpinner.setDropDownVerticalOffset(sortSpinner.getLayoutParams().height);
        sortSpinner.setDropDownHorizontalOffset((int) (mContext.density * 18.0f));
        sortSpinner.setSelection(0, false);
        listModeTV.setText(spinnerItems[0]);

        // Resets the static indexes left by a previous instance before any row can be clicked.
        selectedIndex = -3;
        previousIndex = -2;


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(linearLayoutManager);

        items = new ArrayList<>();

        currentTrackFound = false;

        // A non-null value other than "-1" must parse as an integer or parseInt throws.
        if (forceSelect==null || forceSelect == "-1") {
            initialIndex = -1;
        } else {
            initialIndex = Integer.parseInt(forceSelect);
        }

        // mark the current track, or the track at the forced index
        if(initialIndex == -1) {
            // find the current selected track
            for (currentNode = trackList.first; currentNode != null; currentNode = currentNode.next) {


                if (currentNode.trackName.equals(GameSettings.profile)) {
                    // found the current track in the trackList
                    currentNode.type = 1;
                    currentTrackFound = true;

                } else {
                    currentNode.type = 0;
                }
            }

        } else if(initialIndex != -1) {

            // find the current selected track
            for(nodeIndex = 0, currentNode = trackList.first; currentNode !=null; currentNode = currentNode.next)
            {

                if(nodeIndex == initialIndex) {
                    // this is the one!
                    currentNode.type = 1;

                } else {
                    currentNode.type = 0;
                }
                nodeIndex++;
            }
        }



        // now filter the list by the selected mode
        populateList(items, trackList, sortMode);


        /////// set up RecyclerView
        adapter = new TrackAdapter(items, this);
        listView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        // A forced index is used as a row position in items, so it must be below items.size() for
        // the current filter.
        if (initialIndex !=-1 && !items.isEmpty()) {

            items.get(initialIndex).type = 1;

            listView.scrollToPosition(initialIndex);
            mContext.skunkView.state.loadArgs.selectedString = items.get(initialIndex).getKey();
            mContext.skunkView.state.settings.gameState = mContext.skunkView.state.settings.pendingState;
            mContext.skunkView.state.settings.pendingState = GameEnums.ScreenState.LOADSTAGE;

            setButtonsVisible(true);
            mContext.skunkView.state.loadArgs.forceSelect = null;

        } else {


            // tracks are date stamped, use the start time
            lastDate = GameSettings.startTime;


            if(currentTrackFound) {
                setButtonsVisible(true);
            }

            showStageRecord(GameSettings.profile, lastDate, PlayLoginFragment.playerName);

            // scroll to selected position
            if(selectedPosition != -1) {
                listView.scrollToPosition(selectedPosition);
            }
        }

        backTV.setOnClickListener(this::onBackClicked);


        // Swaps the play image between pressed and normal look; since every branch returns false,
        // the click listener on playTV still receives the tap.
        playTV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    buttonIV.setImageResource(R.drawable.btn_play_pressed);
                    buttonIV.setAlpha(1.0f);
                    return false;

                } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The pressed look is dropped after the finger drifts more than 65 px past
                    // any edge, or on release or cancel. Every branch returns false so the click
                    // listener still fires.
                    if ((event.getX() < -65)
                            || (event.getX() > v.getRight() - v.getLeft() + 65)
                            || (event.getY() < -65)
                            || (event.getY() > v.getBottom() - v.getTop() + 65)) {

                        buttonIV.setImageResource(R.drawable.btn_play);
                        buttonIV.setAlpha(0.8f);
                    }

                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    buttonIV.setImageResource(R.drawable.btn_play);
                    buttonIV.setAlpha(0.8f);
                }
                return false;
            }
        });


        playTV.setOnClickListener(this::onPlayClicked);
        deleteTV.setOnClickListener(this::onDeleteClicked);

        return view;
    }






    /**
     * Handles the mode spinner. Selections count only after a touch, so the setSelection(0, false)
     * during setup and any other change without a touch do not refilter the list. The flag is
     * cleared after each selection.
     */
    private class SpinnerListener implements
            AdapterView.OnItemSelectedListener, View.OnTouchListener  {

        boolean touched = false;

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            // On a touched selection the static sortMode is stored, the label is updated and the
            // list is rebuilt and redrawn.
            if(touched && adapterView.getId() == R.id.loadListSp) {
                sortSpinner.setSelection(i);
                listModeTV.setText(spinnerItems[i]);
                LoadFragment.sortMode = i;
                populateList(items, trackList, sortMode);
                adapter.notifyDataSetChanged();
            }

            touched = false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns false so the spinner still handles the touch and opens its dropdown.
            touched = true;
            return false;
        }
    }
}
