/*
 * Builds the challenge setup screen from the fragment arguments and writes the user's choices into
 * game settings. On the sending side it fills a recipient spinner from the alias list plus one
 * fixed entry, and two mode spinners from a string array, preselecting from the current serverName
 * and theme. On the receiving side it hides the spinners and shows the challenger's name and both
 * modes as text. Spinner selections land in onItemSelected, which stores the recipient and modes
 * in settings fields and notifies the activity through MULTP3_UPDATE; the buttons send back, play
 * and save-later events. Most non-view fields are static, so their values carry over between
 * instances.
 */
package com.lanvirel.jumpskunk;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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

import com.lanvirel.jumpskunk.views.TextViewOL;

/**
 * Challenge setup screen for both sides. The "isSender" argument picks which widgets are shown.
 * View fields belong to this fragment instance and are set in onCreateView.
 */
public class SendChallengeFragment2 extends Fragment implements AdapterView.OnItemSelectedListener
{
    /**
     * The activity's settings object; theme is a static field of GameSettings, so state.theme and
     * GameSettings.theme are the same value.
     */
    GameSettings state;
    private JumpSkunk activity;
    private View rootView;
    private TextView backText, playText, titleText, mode1Label, mode2Label;
    private TextViewOL recText, mode1Value, mode2Value, saveLaterText;
    private ImageView recImage, mode1Image, mode2Image, playImage;
    private Spinner recSpinner;
    /**
     * Static flags read again in onResume, so they hold whatever the most recent onCreateView of
     * any instance set.
     */
    private static boolean isSender, fromList;
    private static String challengerName, challengerLabel;
    private static String senderMode, receiverMode;
    private static String[] modeLabels;
    private static String[] friendAliases, friendLabels;
    private static String selectedFriend;
    private static int selectedFriendIndex, friendCount;
    private CustomSpinner mode1Spinner, mode2Spinner;
    /**
     * Recreated on every pause and resume rather than cached.
     */
    private static Animation slideOutUpAnim, slideInDownAnim, fadeInAnim, fadeOutAnim;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (JumpSkunk)getActivity();
        state = activity.skunkView.state.settings;
        // visMode 0 selects the landscape layout; both layouts must provide every id looked up
        // below.
        rootView = inflater.inflate(GameSettings.visMode == 0 ? R.layout.frag_play3_land : R.layout.frag_play3, container, false);
        backText = (TextView)rootView.findViewById(R.id.multP3BackTV);
        playText = (TextView)rootView.findViewById(R.id.multP3PlayTV);
        titleText = (TextView)rootView.findViewById(R.id.multP3TitleTV);
        recText =(TextViewOL)rootView.findViewById(R.id.multP3RecTV);
        recImage = (ImageView)rootView.findViewById(R.id.multP3RecIV);
        recSpinner = (Spinner)rootView.findViewById(R.id.multP3RecSp);
        mode1Spinner =(CustomSpinner)rootView.findViewById(R.id.multP3mode1SP);
        mode1Value =(TextViewOL)rootView.findViewById(R.id.multP3Mode1TV);
        mode2Value = (TextViewOL)rootView.findViewById(R.id.multP3Mode2TV);
        mode2Spinner =(CustomSpinner)rootView.findViewById(R.id.multP3mode2SP);
        mode1Label =(TextView)rootView.findViewById(R.id.multP3mode1TV);
        mode2Label =(TextView)rootView.findViewById(R.id.multP3mode2TV);
        mode1Image = (ImageView)rootView.findViewById(R.id.multP3Mode1IV);
        mode2Image = (ImageView)rootView.findViewById(R.id.multP3Mode2IV);
        recImage = (ImageView)rootView.findViewById(R.id.multP3RecIV);
        playImage = (ImageView)rootView.findViewById(R.id.multP3PlayIV);
        saveLaterText =(TextViewOL)rootView.findViewById(R.id.p3SaveLaterTV);

        // Both mode spinners use this array, and onItemSelected maps positions 0, 1 and anything
        // higher to "a", "b" and "c", so its order matters.
        modeLabels = getResources().getStringArray(R.array.mm_mode_array_p3);
        Bundle recArg = getArguments();
        if(recArg != null) {
            recArg.getString("friendString");

            isSender = recArg.getBoolean("isSender");
            fromList = recArg.getBoolean("fromList");
            // Back is shown at creation only when the screen was opened from a list; onResume also
            // shows it for the sender.
            if(fromList) backText.setVisibility(View.VISIBLE);
            if(isSender){
                //We're the sender - get data for player's list of friends to populate drop-down list of Recipients.
                //Set default selection...

                friendLabels = new String[AppState.aliases.count+1];
                // Sized one larger than the alias count so the fixed " Jump Skunk " entry fits
                // after the friends. Example: three aliases fill indices 0 to 2 and the fixed
                // entry takes index 3.
                friendAliases = new String[AppState.aliases.count+1];
                friendCount = 0;
                selectedFriendIndex = 0;
                Log.e("P3", "GFB.aliasList.count:"+AppState.aliases.count);
                // Walks the alias list from tail to head through previous, so the spinner lists
                // aliases in reverse list order and the shared found cursor ends up null. The
                // array size assumes count matches the number of nodes.
                for(AppState.aliases.found = AppState.aliases.tail; AppState.aliases.found != null;
                    AppState.aliases.found=AppState.aliases.found.previous){
                    // A label prefers the extra text and falls back to value; each label starts
                    // with a space.
                    if(AppState.aliases.found.extra == null){
                        friendLabels[friendCount] = " "+AppState.aliases.found.value;
                    }else{
                        friendLabels[friendCount] = " "+AppState.aliases.found.extra;
                    }
                    friendAliases[friendCount]=AppState.aliases.found.name;

                    // Preselects the alias equal to the current serverName. If none matches,
                    // selectedFriendIndex stays at 0.
                    if(friendAliases[friendCount].equals(activity.skunkView.state.settings.serverName)){
                        selectedFriendIndex = friendCount;
                    }
                    friendCount++;
                }
                // Added after the loop, so it is never compared with serverName and never
                // preselected by that check.
                friendLabels[friendCount]= " Jump Skunk ";
                friendAliases[friendCount]= "b_9495874594485634047";

                ArrayAdapter<String> friendAdapter =
                        new ArrayAdapter<>(activity, R.layout.my_spinner, friendLabels);
                recSpinner.setAdapter(friendAdapter);
                // The listener is attached before setSelection, so the initial selection reaches
                // onItemSelected and copies that recipient into settings.
                recSpinner.setOnItemSelectedListener(this);
                friendAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown);
                // Offsets and widths use the layout params in pixels, so the layouts must give the
                // spinner fixed sizes; the match or wrap constants would give negative values. The
                // horizontal offset is 20 density-scaled pixels.
                recSpinner.setDropDownVerticalOffset(recSpinner.getLayoutParams().height);
                recSpinner.setDropDownWidth((int)(recSpinner.getLayoutParams().width*0.9f));
                recSpinner.setDropDownHorizontalOffset((int)(activity.density*20f));
                recSpinner.setSelection(selectedFriendIndex);
                // With no aliases only the fixed entry remains, and the title switches to the
                // no-friends text at a smaller size.
                if(AppState.aliases.count == 0){

                    titleText.setTextSize(16f);
                    Log.e("P3","aliaslist count is zero, so setting text!");
                    titleText.setText(activity.getString(R.string.send_chal_no_friends));
                }

                ArrayAdapter<String> mode1Adapter =
                        new ArrayAdapter<>(activity, R.layout.my_spinner, modeLabels);
                mode1Spinner.setAdapter(mode1Adapter);
                mode1Spinner.setOnItemSelectedListener(this);
                mode1Adapter.setDropDownViewResource(R.layout.my_spinner_dropdown);
                mode1Spinner.setDropDownVerticalOffset(mode1Spinner.getLayoutParams().height);
                mode1Spinner.setDropDownWidth((int)(mode1Spinner.getLayoutParams().width*0.8f));
                // The mode dropdowns are 80% of the spinner width and shifted 37 density-scaled
                // pixels to the left.
                mode1Spinner.setDropDownHorizontalOffset((int)(activity.density*-37f));

                ArrayAdapter<String> mode2Adapter =
                        new ArrayAdapter<>(activity, R.layout.my_spinner, modeLabels);
                mode2Spinner.setAdapter(mode2Adapter);
                mode2Spinner.setOnItemSelectedListener(this);
                mode2Adapter.setDropDownViewResource(R.layout.my_spinner_dropdown);
                mode2Spinner.setDropDownVerticalOffset(mode2Spinner.getLayoutParams().height);
                mode2Spinner.setDropDownWidth((int)(mode2Spinner.getLayoutParams().width*0.8f));
                mode2Spinner.setDropDownHorizontalOffset((int)(activity.density*-37f));

                // Both mode spinners start at the same position taken from the first letter of
                // theme: 'a' gives 0, 'b' gives 1, anything else gives 2. theme must be non-empty
                // or charAt throws.
                if(GameSettings.theme.charAt(0) == 'a'){
                    mode1Spinner.setSelection(0);
                    mode2Spinner.setSelection(0);
                }else if(GameSettings.theme.charAt(0) == 'b'){
                    mode1Spinner.setSelection(1);
                    mode2Spinner.setSelection(1);
                }else{
                    mode1Spinner.setSelection(2);
                    mode2Spinner.setSelection(2);
                }

            }else{
                //We're the receiver - show the challenger's name and modes.
                challengerName = recArg.getString("sName");
                // challengerLabel holds the same sName value as challengerName.
                challengerLabel = recArg.getString("sName");
                senderMode = recArg.getString("sMode");
                receiverMode = recArg.getString("rMode");
                // INVISIBLE keeps the hidden widgets' space in the layout, while back uses GONE
                // and collapses.
                mode1Image.setVisibility(View.INVISIBLE);
                mode2Image.setVisibility(View.INVISIBLE);
                mode1Spinner.setVisibility(View.INVISIBLE);
                mode2Spinner.setVisibility(View.INVISIBLE);
                if(!fromList) backText.setVisibility(View.GONE);
                recSpinner.setVisibility(View.INVISIBLE);
                recImage .setVisibility(View.INVISIBLE);
                recText.setText(" Challenge from "+challengerName+" ");
                // Save-later is offered only when the challenge was not opened from a list.
                if(!fromList) saveLaterText.setVisibility(View.VISIBLE);

                //mode string:
                if(receiverMode.charAt(0) == 'a'){
                    mode1Value.setText(" Easy ");
                }else if(receiverMode.charAt(0) == 'b'){
                    mode1Value.setText(" Normal ");
                }else{
                    mode1Value.setText(" Hard ");
                }
                // Uses the same letter mapping as the receiver mode above: mode1Value shows rMode
                // and mode2Value shows sMode. Both strings must be present and non-empty.
                if(senderMode.charAt(0) == 'a'){
                    mode2Value.setText(" Easy ");
                }else if(senderMode.charAt(0) == 'b'){
                    mode2Value.setText(" Normal ");
                }else{
                    mode2Value.setText(" Hard ");
                }
            }

        }
        // The listeners are attached even when there are no arguments.
        backText.setOnClickListener(this::onBackClick);
        playText.setOnClickListener(this::onPlayClick);
        saveLaterText.setOnClickListener(this::onSaveLaterClick);
        return rootView;
    }

    private void onBackClick(View v){
        activity.sendScreenEvent(GameEnums.ActionType.MULTP3_BACK);
    }
    private void onPlayClick(View v){
        activity.sendScreenEvent(GameEnums.ActionType.MULTP3_PLAY);
    }
    private void onSaveLaterClick(View v){
        activity.sendScreenEvent(GameEnums.ActionType.MULTP3_SAVE_LATER);
    }

    @Override
    public void onPause(){
        super.onPause();

        fadeOutAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
        fadeOutAnim.setDuration(400);
        slideOutUpAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_up);
        slideOutUpAnim.setDuration(400);
        // Back is hidden at once instead of animated; onResume shows it again only for the sender
        // or when the screen was opened from a list.
        backText.setVisibility(View.INVISIBLE);
        animateViews(slideOutUpAnim, fadeOutAnim);
    }
    @Override
    public void onResume() {
        super.onResume();

        if(isSender || fromList) backText.setVisibility(View.VISIBLE);
        fadeInAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        fadeInAnim.setDuration(400);
        slideInDownAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_down);
        slideInDownAnim.setDuration(400);
        animateViews(slideInDownAnim, fadeInAnim);
    }
    /**
     * The title slides while the rest fade. The spinners, play text, recipient spinner and image,
     * play image and save-later are animated only when visible, and both mode spinners are gated
     * on mode1Spinner's visibility.
     */
    private void animateViews(Animation anim, Animation fade){
        titleText.startAnimation(anim);
        if(mode1Spinner.getVisibility()== View.VISIBLE){
            mode1Spinner.startAnimation(fade);
            mode2Spinner.startAnimation(fade);
        }
        mode1Value.startAnimation(fade);
        mode2Value.startAnimation(fade);
        recText.startAnimation(fade);
        if(playText.getVisibility()== View.VISIBLE) playText.startAnimation(fade);
        if(recSpinner.getVisibility()== View.VISIBLE) {
            recSpinner.startAnimation(fade);
            recImage.startAnimation(fade);
        }
        mode1Label.startAnimation(fade);
        mode2Label.startAnimation(fade);
        mode1Image.startAnimation(fade);
        mode2Image.startAnimation(fade);
        if(playImage.getVisibility()== View.VISIBLE) playImage.startAnimation(fade);
            if(saveLaterText.getVisibility()== View.VISIBLE) saveLaterText.startAnimation(fade);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id){
        // Dispatches on the id of the spinner that changed, since one listener serves all three.
        if(parent.getId()== R.id.multP3RecSp ) {
            // These arrays are static and are built only on the sender side.
            if(friendAliases!= null && friendLabels!=null) {
                // position indexes both arrays in step, so the last position picks the fixed
                // entry. The alias goes to serverName and userToken, and the label with its
                // leading space goes to sessionId.
                selectedFriend = friendAliases[position];
                state.serverName = selectedFriend;
                state.userToken = selectedFriend;
                recText.setText(" " + friendLabels[position] + " ");
                state.sessionId = friendLabels[position];
                state.serverName = friendAliases[position];
                activity.sendScreenEvent(GameEnums.ActionType.MULTP3_UPDATE);
            }
        }else if(parent.getId() == R.id.multP3mode1SP){
            // Mode 1 writes the static theme as "a", "b" or "c". The mode-2 spinner is then moved
            // to the same position, which resets any separate mode-2 choice and, when the position
            // changes, runs the mode-2 branch too.
            if(position == 0) state.theme = "a";
            else if(position == 1) state.theme = "b";
            else state.theme = "c";
            mode1Value.setText(parent.getItemAtPosition(position).toString());
            activity.sendScreenEvent(GameEnums.ActionType.MULTP3_UPDATE);
            mode2Spinner.setSelection(position);
            mode2Value.setText(parent.getItemAtPosition(position).toString());
        }else if(parent.getId() == R.id.multP3mode2SP){
            // Mode 2 stores its letter in GameSettings.lastError and, unlike the other branches,
            // sends no update event.
            if(position == 0) GameSettings.lastError = "a";
            else if(position == 1) GameSettings.lastError = "b";
            else GameSettings.lastError = "c";
            mode2Value.setText(parent.getItemAtPosition(position).toString());
        }

    }
    @Override
    public void onNothingSelected(AdapterView<?> parent){
        //do nothing
    }

}
