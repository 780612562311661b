/*
 * Shows the outcome of a challenge the player just played, built from a comma-separated record
 * passed in the "crString" argument. onCreateView parses the first six fields and compares the
 * distance with the success limit to pick the success or failure banner and messages. On the first
 * showing it appends the record to the won or lost string in challenge stats, and on every
 * creation it stores any further six-field records back into the challenge inbox. When online it
 * also sends the result message to the sender alias and shows a toast; the two buttons only
 * forward screen events to the activity.
 */
package com.lanvirel.jumpskunk;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;

public class ChallengeResultFragment extends Fragment {

    private JumpSkunk activity;
    private TextView mainMenuText, titleText, challengerText, statsText, submitText;
    private String crString, userId, friendName, senderAlias, resultMessage, fcmUrl, pendingMessage;
    private String[] crParts;
    private FirebaseAuth auth;
    private boolean challengeSucceeded;
    /**
     * Set to true during the first onCreateView of this instance, so a later rebuild of the same
     * instance's view does not record, send or toast the result again.
     */
    private boolean resultRecorded;

    public ChallengeResultFragment(){
        crString = "";
        userId="";
        friendName = "BLANK";
        senderAlias ="";
        resultMessage = "";
        challengeSucceeded = true;
        fcmUrl = AppState.pushUrl;
        pendingMessage = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (JumpSkunk)getActivity();
        View view = inflater.inflate(R.layout.frag_chal_result, container, false);
        titleText = (TextView)view.findViewById(R.id.cfrTitleTV);
        challengerText = (TextView)view.findViewById(R.id.cfrChallengerTV);
        statsText = (TextView)view.findViewById(R.id.cfrCStatsTV);
        mainMenuText = (TextView)view.findViewById(R.id.psMainMenuTV);
        submitText = (TextView)view.findViewById(R.id.pdSubmitTV);
        auth = FirebaseAuth.getInstance();
        if(auth.getCurrentUser() != null) {
            userId = GameEnums.incrementChars(auth.getCurrentUser().getUid());
        }else{
            userId = "OFFLINE";
        }
        String currentUserName = PlayLoginFragment.playerDisplayName;
        // Also false when the fragment is restored with saved state, because resultRecorded is a
        // plain field that is not saved; stats, sending and the toast are then skipped.
        boolean firstShow = !resultRecorded && savedInstanceState == null;
        resultRecorded = true;
        Bundle recArg = getArguments();
        if (recArg != null) {
            crString = recArg.getString("crString");
            // Expects at least six fields: friend name, success limit, shot limit, distance, shots
            // used and sender alias. Fewer fields throw ArrayIndexOutOfBoundsException and
            // non-numeric values throw NumberFormatException. split drops trailing empty strings,
            // so a trailing comma adds no field.
            crParts = crString.split(",");
            friendName = crParts[0];
            float sSuccessLimit = Float.parseFloat(crParts[1]);
            int sShotLimit = Integer.parseInt(crParts[2]);
            float sDistance = Float.parseFloat(crParts[3]);
            int sShotsUsed = Integer.parseInt(crParts[4]);
            senderAlias=crParts[5];

            String tries;
            if(sShotsUsed == 1) tries = " try. ";
            else tries = " tries. ";

            String titleMessage;
            // Reaching the limit exactly counts as success. Example: distance 120.5, limit 100, 2
            // of 3 shots gives "completed the challenge. 120.5/100.0m in 2/3 tries. ", since the
            // parsed floats print with a decimal.
            if (sDistance >= sSuccessLimit) {
                titleText.setBackground(ContextCompat.getDrawable(activity,R.drawable.bg_success));
                titleMessage = " Challenge Complete! ";
                resultMessage = currentUserName+" completed the challenge. "+ sDistance +"/"+sSuccessLimit+"m in "+sShotsUsed+"/"
                        + sShotLimit+tries;
            } else {
                titleText.setBackground(ContextCompat.getDrawable(activity,R.drawable.bg_fail));
                titleMessage = " Challenge Failed. ";
                resultMessage = currentUserName+" failed: "+sDistance+"/"+sSuccessLimit+"m in "+sShotsUsed+ tries;
                challengeSucceeded = false;
            }
            titleText.setText(titleMessage);
            String statsMessage;
            // Distances of 810 or more switch to the stage-completed wording and leave out the
            // distance.
            if(sDistance < 810) {
                statsMessage = " You went " + sDistance + " in " + sShotsUsed + tries;
            }else {
                statsMessage = " You completed the stage in " + sShotsUsed + tries;
            }
            statsText.setText(statsMessage);
            String challengeMessage;
            // tries is recomputed from the shot limit rather than the shots used, for the
            // challenger line.
            tries = " tries. ";
            if(sShotLimit == 1) tries = " try. ";
            challengeMessage = " "+ friendName +" challenged: "+ sSuccessLimit +" m in "+sShotLimit+tries;

            challengerText.setText(challengeMessage);
            //adjust challenges cleared/missed.
            if(firstShow && challengeSucceeded){
                // Re-joins the six fields with a trailing comma each, so repeated appends form one
                // flat comma-separated list of six-field records.
                activity.skunkView.state.challengeStats.chalWonStr += crParts[0] + "," +
                        crParts[1] + "," + crParts[2] + "," +
                        crParts[3] + "," + crParts[4] + "," +
                        crParts[5] + ",";
            }else if(firstShow){
                activity.skunkView.state.challengeStats.lostString += crParts[0] + "," +
                        crParts[1] + "," + crParts[2] + "," +
                        crParts[3] + "," + crParts[4] + "," +
                        crParts[5] + ",";
            }
            int startIndex = 6;
            String previousChallenges=null;
            // Fields after the sixth are further records, and the loop copies only complete groups
            // of six. Example: 18 fields gives i=6 and i=12, both copied; 11 fields copies nothing
            // and leaves an empty string. With exactly six fields the inbox remainder becomes
            // null.
            if(crParts.length>6){
                previousChallenges="";
                for(int i=startIndex;i<(crParts.length-5);i+=6){
                    previousChallenges+=crParts[i]+","+crParts[i+1]
                            +","+crParts[i+2]+","+crParts[i+3]+","+crParts[i+4]+","+crParts[i+5]+",";
                }
            }
            // Overwritten on every creation, unlike the stats, which change only on the first
            // show.
            activity.skunkView.state.challengeInbox.remaining = previousChallenges;

        } else {
            Log.e("|FragChalResult| onCreateView", "recArg==null");
        }
        String toastString;
        // Because of short-circuiting, checkOnline is evaluated only on the first show.
        if(firstShow && activity.skunkView.state.checkOnline(true)) {
            AppState.sendChallengeResult(senderAlias, "", senderAlias, resultMessage, currentUserName);
            toastString="Results sent to "+friendName;
        }else{
            toastString="No internet connection. Results not sent.";
        }
        if(firstShow) Toast.makeText(activity,toastString,Toast.LENGTH_LONG).show();
        // The main-menu view sends CR_NOTIFY and the submit view sends CR_CONTINUE; what each does
        // is decided by the activity's sendScreenEvent.
        mainMenuText.setOnClickListener(this::onNotifyClick);
        submitText.setOnClickListener(this::onContinueClick);
        return view;
    }
    private void onNotifyClick(View v){
        activity.sendScreenEvent(GameEnums.ActionType.CR_NOTIFY);
    }
    private void onContinueClick(View v){
        activity.sendScreenEvent(GameEnums.ActionType.CR_CONTINUE);
    }

    @Override
    public void onPause() {
        super.onPause();

        Animation slideOutAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);
        // Both out animations are forced to 400 ms, and the three text views share the one
        // slide-out instance.
        slideOutAnim.setDuration(400);
        Animation fadeOutAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
        fadeOutAnim.setDuration(400);
        submitText.startAnimation(fadeOutAnim);
        titleText.setAnimation(slideOutAnim);
        challengerText.setAnimation(slideOutAnim);
        statsText.setAnimation(slideOutAnim);

    }
    @Override
    public void onResume() {
        super.onResume();

        Animation slideInAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
        slideInAnim.setDuration(400);
        // Unlike onPause, the fade-in keeps the duration from its resource while the slide-in is
        // set to 400 ms.
        Animation fadeInAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_in);

        submitText.startAnimation(fadeInAnim);
        titleText.setAnimation(slideInAnim);
        challengerText.setAnimation(slideInAnim);
        statsText.setAnimation(slideInAnim);

    }
}
