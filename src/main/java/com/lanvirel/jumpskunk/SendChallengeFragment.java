/*
 * Lets the player pick a friend and a challenge variant, then sends the challenge over the
 * network. onCreateView reads the run's track, sender, seed, attempts and distances from the
 * arguments. It fills the friend spinner from AppState.aliases plus one fixed last entry, and
 * builds one or two challenge entries. Spinner picks in onItemSelected copy the pending values
 * into the fields that sendChallenge passes to AppState.sendChallenge. The slide animations and
 * several flags are static, so every instance of this fragment shares them.
 */
package com.lanvirel.jumpskunk;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lanvirel.jumpskunk.views.TextViewOL;

import com.android.volley.toolbox.Volley;

public class SendChallengeFragment extends Fragment implements AdapterView.OnItemSelectedListener{

    /**
     * Number of friend entries written into fNames/fIDs. It is reset on every onCreateView, and
     * after the loop it is also the index of the fixed last entry.
     */
    private static int fCount = 0;
    /**
     * Set true at the end of the first onCreateView, so the static up/down animations are loaded
     * only once per process.
     */
    private static boolean animL=false;
    private static Animation down;
    private static Animation up;
    /**
     * The single Animation object that animateViews last handed to all eight views.
     */
    private static Animation currentAnim;
    private View v;
    private static boolean paid=false;
    /**
     * Time in milliseconds of the last challenge. It is overwritten from the "lastChalTime"
     * argument (0 when that key is absent) and stamped again by a successful send.
     */
    static long lastChal=0;
    private JumpSkunk activity;

    private int attempts=0;
    private float dist=0, fDist=0;
    private String track, sender, dID, seed, selectedName;
    /**
     * Filled from the arguments; onItemSelected copies them into track, sender, dID and seed once
     * a challenge entry is picked.
     */
    private String pendingTrack, pendingSender, pendingDID, pendingSeed;
    /**
     * Display names and IDs at matching indexes, sized in onCreateView.
     */
    private String[] fNames;
    private String[] fIDs;
    /**
     * Index of the friend whose ID equals settings.serverName; it stays 0 when none matches.
     */
    private static int lastPos=0;
String pendingTrID;

    private TextView sendBackTV, pdBackTV;
    private  TextViewOL receiverTV,challengeTV,chalL;
    private  CustomSpinner fUserSpinner,chalSpinner;
    private  ImageView Prop, challengeIV;
    String sUser = "";

    /**
     * Attempts value sent with the challenge: attempts for entry 0, and 1 for entry 1.
     */
    int att;

    /**
     * Distance sent with the challenge: dist for entry 0, and fDist for entry 1.
     */
    float dst;

    private void animateFrameGrow(float density, ViewGroup.LayoutParams params, ValueAnimator valueAnimator){
        // The animator value runs from 1 to 0, so the frame goes from 250×136 dp to 173×121 dp. At
        // density 2 that is 500×272 px down to 346×242 px.
        int width = (int) (173*density+77*density*(float)valueAnimator.getAnimatedValue());
        int height = (int) (121*density+density*15*(float)valueAnimator.getAnimatedValue());
        params.width=width;
        params.height=height;
        sendBackTV.setLayoutParams(params);
    }

    private void animateFrameToScreen(float density, ViewGroup.LayoutParams params, ValueAnimator valueAnimator){
        // The frame shrinks from full width (widthPixels minus 48 px) and
        // GameSettings.lives down to 173×156 dp.
        int width = (int) (173*density+(activity.widthPixels-48- 173*density)*(float)valueAnimator.getAnimatedValue());
        // Worked width at density 2, widthPixels 1080 and value 0.5: 346 + (1032 − 346) × 0.5 =
        // 689 px. The height mixes the same way between 312 px and GameSettings.lives.
        int height = (int) (156*density+(GameSettings.lives-156*density)*(float)valueAnimator.getAnimatedValue());
        params.width=width;
        params.height=height;
        // Each frame reuses the same params object and sets it back to trigger a new layout of
        // sendBackTV.
        sendBackTV.setLayoutParams(params);
    }
    private void onBackClicked(View v){
        // Only reports SC_BACK to the activity; no field of this fragment changes.
        activity.sendScreenEvent(GameEnums.ActionType.SC_BACK);
    }

    /**
     * SC_SEND is always reported. The send happens and lastChal is stamped only when
     * checkOnline(false) is true; otherwise the user sees a toast instead.
     */
    private void sendChallenge(View view){
        activity.sendScreenEvent(GameEnums.ActionType.SC_SEND);
        long clock = System.currentTimeMillis();
        if (activity.skunkView.state.checkOnline(false)){
            clock=System.currentTimeMillis();
            lastChal = clock;
        // The shared Volley queue is created on the first send, from the application context.
        if (AppState.requestQueue==null){
            AppState.requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
        }
        // sUser, sender, track, dst and att are set only in onItemSelected. A send before both
        // spinners report a pick therefore carries empty or null values.
        AppState.sendChallenge(sUser, sender, track, dst, att, pendingTrID, seed, VertexUtil.edgeC, VertexUtil.edgeB, lastChal);
        Toast.makeText(activity, "Challenge Sent to "+selectedName, Toast.LENGTH_LONG).show();
        } else{
            Toast.makeText(activity, "No internet connection. Challenge not sent.", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Exit uses the "up" slide. sendBackTV is not among the animated views, so it is hidden
        // instead.
        animateViews(false);
        sendBackTV.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Entry uses the "down" slide, and the back frame is shown again.
        animateViews(true);
    sendBackTV.setVisibility(View.VISIBLE);
    }

    void animateViews(boolean isEntering){//send in true to enter, false to exit
        // All eight views share one Animation instance, so they run in step. This needs
        // onCreateView to have loaded down and up and bound the views.
        currentAnim = isEntering? down : up;
            chalL.startAnimation(currentAnim);
            fUserSpinner.startAnimation(currentAnim);
            Prop.startAnimation(currentAnim);
            receiverTV.startAnimation(currentAnim);
            chalSpinner.startAnimation(currentAnim);
            challengeIV.startAnimation(currentAnim);
            challengeTV.startAnimation(currentAnim);
            pdBackTV.startAnimation(currentAnim);


    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
        // parent is the spinner object, pos is which list item it is
        if(parent.getId()==R.id.userSpinner) {
                // The fNames and fIDs entries line up with the spinner positions. serverName
                // remembers the pick so the next opening preselects the same friend.
                sUser = fIDs[pos];
                selectedName = fNames[pos];
                activity.skunkView.state.settings.serverName = fIDs[pos];
                receiverTV.setText(" " + selectedName+" ");
        }else if(parent.getId()==R.id.distSpinner) {

            // With attempts == 1 the list holds only entry 0, so the else branch runs only for the
            // second entry of a multi-attempt list.
            if (pos<1){
                track = pendingTrack;
                sender = pendingSender;
                dID = pendingDID;
                seed = pendingSeed;
                // Entry 0 sends the run's own distance and attempt count; entry 1 sends fDist with
                // att fixed at 1.
                dst=dist;
                att = attempts;
            }else{
                    track = pendingTrack;
                    sender = pendingSender;
                    dID = pendingDID;
                    seed = pendingSeed;
                    dst=fDist;
                    att = 1;
            }
                // The title label echoes the chosen entry's text, padded with a space on each
                // side.
                chalL.setText(" " + parent.getItemAtPosition(pos).toString()+" ");
                }
    }

    public void onNothingSelected(AdapterView<?> parent) {
        // Clears only the receiver; the challenge values picked earlier stay.
        sUser="";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = (JumpSkunk)getActivity();
        // The durations are forced to 400 ms, whatever the animation resources specify.
        if (!animL) {
            up = AnimationUtils.loadAnimation(activity, R.anim.slide_out_up);
            up.setDuration(400);

            down = AnimationUtils.loadAnimation(activity, R.anim.slide_in_down);
            down.setDuration(400);
        }
        v = inflater.inflate(R.layout.frag_send_chal, container, false);
        pdBackTV=(TextView) v.findViewById(R.id.pdBackTV);
        sendBackTV=(TextView) v.findViewById(R.id.sCBackTV);
        Prop=(ImageView) v.findViewById(R.id.sprayArrowIV);
        challengeIV=(ImageView) v.findViewById(R.id.chalIV);
        receiverTV=(TextViewOL) v.findViewById(R.id.sCRecieverTV);
        challengeTV=(TextViewOL) v.findViewById(R.id.sCChalTV);
        chalL=(TextViewOL) v.findViewById(R.id.chalTitleTV);

        Bundle bundle = getArguments();
        if (bundle!=null){
            pendingTrack=bundle.getString("track");
            pendingSender=bundle.getString("sender");
            pendingDID=bundle.getString("dID");
            pendingSeed=bundle.getString("seed");
            attempts = bundle.getInt("Att");
            dist=bundle.getFloat("dist");
            fDist=bundle.getFloat("fDist");
            // A missing "paid" key keeps the current static value instead of resetting it.
            paid=bundle.getBoolean("paid",paid);
            lastChal=bundle.getLong("lastChalTime");
        }

        fUserSpinner=(CustomSpinner) v.findViewById(R.id.userSpinner);
        chalSpinner=(CustomSpinner) v.findViewById(R.id.distSpinner);

        // lastPos is static, so without this reset it would keep the previous screen's index.
        lastPos=0;
        AppState.AliasList fav = AppState.aliases;

        // There is one slot per friend plus one fixed entry at the end. The list must not hold
        // more than AliasList.count nodes, or an index runs out of bounds.
        fNames=new String[AppState.AliasList.count+1];
        fIDs=new String[AppState.AliasList.count+1];
        fCount=0;

        // found is a cursor stored on the shared list. The walk starts at tail and follows
        // previous, so friends appear tail-first, and found ends as null.
        fav.found = fav.tail;
        while (fav.found!=null){
            // The shown name is extra when present, otherwise value, with a leading space.
            if (fav.found.extra==null){
                fNames[fCount] = " "+fav.found.value;
            }else{
                fNames[fCount] = " "+fav.found.extra;
            }
            fIDs[fCount] = fav.found.name;
            // Each match overwrites lastPos, so if an ID repeats, the later index wins.
            if (fIDs[fCount].equals(activity.skunkView.state.settings.serverName)){
                lastPos = fCount;
            }
            fCount++;
            fav.found = fav.found.previous;
        }

        // Written after the loop at index fCount, so this entry is always last; with no friends it
        // sits at index 0.
        fNames[fCount]=" Jump Skunk ";
        fIDs[fCount]="b_9495874594485634047";
        ArrayAdapter<String> aa = new ArrayAdapter<>(activity, R.layout.my_spinner, fNames);

        fUserSpinner.setAdapter(aa);
        fUserSpinner.setOnItemSelectedListener(this);
        aa.setDropDownViewResource(R.layout.my_spinner_dropdown);
        // The dropdown opens below the spinner by its height, inset 5% and 90% as wide. A 400 px
        // spinner gives a 20 px inset and a 360 px list.
        fUserSpinner.setDropDownVerticalOffset(fUserSpinner.getLayoutParams().height);
        fUserSpinner.setDropDownHorizontalOffset((int) ((float)fUserSpinner.getLayoutParams().width*0.05f));
        fUserSpinner.setDropDownWidth((int) ((float)fUserSpinner.getLayoutParams().width*0.9f));
        // Preselects the friend whose ID matched serverName, or entry 0 when none did.
        fUserSpinner.setSelection(lastPos);

        String fTxt, dTxt;


        // Distances of 499 or more show the completion text. Below that, 12.0 formats as the
        // integer 12, while 12.5 passes 12 plus GameEnums.fractionToString(12.5).
        if(fDist<499.0f) {
            if (fDist %1 ==0) {
                fTxt = getString(R.string.send_chal_units, (int) fDist);
            }else{
                fTxt = getString(R.string.send_chal_units_dec, (int) fDist, GameEnums.fractionToString(fDist));
            }
        }else{
            fTxt = getString(R.string.send_chal_complete);
        }
        // Same formatting, applied to the run's own distance.
        if(dist<499.0f) {
            if (dist %1 ==0) {
                dTxt = getString(R.string.send_chal_units, (int) dist);
            }else{
                dTxt = getString(R.string.send_chal_units_dec, (int) dist, GameEnums.fractionToString(dist));
            }
        }else{
            dTxt = getString(R.string.send_chal_complete);
        }


        String[] att;

        // One attempt gives a single entry. Otherwise entry 0 shows dTxt with the attempt count
        // and entry 1 shows fTxt, matching the two branches in onItemSelected.
        if (attempts==1){
            att = new String[]{getString(R.string.send_chal_1st,dTxt)};
        }else{
            att = new String[]{getString(R.string.send_chal_2plus1, dTxt,attempts), getString(R.string.send_chal_2plus2,fTxt)};
        }
        // Create an ArrayAdapter using the string array and the custom spinner layout
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                R.layout.my_spinner, att);
// Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.my_spinner_dropdown);
// Apply the adapter to the spinner
        chalSpinner.setAdapter(adapter);
        chalSpinner.setOnItemSelectedListener(this);
        chalSpinner.setDropDownVerticalOffset(chalSpinner.getLayoutParams().height);
        chalSpinner.setDropDownHorizontalOffset((int) ((float)chalSpinner.getLayoutParams().width*0.05f));
        chalSpinner.setDropDownWidth((int) ((float)chalSpinner.getLayoutParams().width*0.9f));
        fUserSpinner.setViews(new View[]{chalSpinner,challengeIV,challengeTV, pdBackTV});
        chalSpinner.setViews(new View[]{pdBackTV});

        // With no friends, the title shows a message at 16 sp instead of a challenge label.
        if (AppState.aliases.tail == null){
            chalL.setTextSize(16);
            chalL.setText(getString(R.string.send_chal_no_friends));
        }
        final float density = activity.getResources().getDisplayMetrics().density;
        final ViewGroup.LayoutParams params = sendBackTV.getLayoutParams();
        // Runs from 1 to 0 over 380 ms. visMode 0 picks animateFrameGrow and any other value picks
        // animateFrameToScreen; both mutate the same params object.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        ValueAnimator.AnimatorUpdateListener updateListener = null;
        if (GameSettings.visMode==0){
            updateListener = valueAnimation -> animateFrameGrow(density,params,valueAnimation);
        }else{
            updateListener  = valueAnimation -> animateFrameToScreen(density,params,valueAnimation);
        }
        valueAnimator.addUpdateListener(updateListener);
        valueAnimator.setDuration(380);
        valueAnimator.start();

        // Passed as the pendingTrID argument of AppState.sendChallenge.
        pendingTrID=PlayLoginFragment.playerName;

        sendBackTV.setOnClickListener(view -> onBackClicked(view));

        // pdBackTV acts as the send button.
        pdBackTV.setOnClickListener(view -> sendChallenge(view));

        // Marks the static animations as loaded for later instances.
        animL=true;
        return v;
    }

}
