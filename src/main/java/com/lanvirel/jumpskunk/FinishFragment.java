/*
 * Builds the end-of-run results screen: onCreateView reads the run's results from the fragment
 * arguments, compares the distance with the player's own and the online records, fills the labels,
 * and starts a progress-bar fill with a player head sliding along it. Marker positions are set by
 * animateMarkers, posted to run after inflation, and an update listener on the head's animator
 * starts flame, trophy and target effects as the head passes each record or target. The distance
 * label counts up through animateDistance and updateDistanceText. Most views and record values sit
 * in static fields shared by the helpers, and animDone, set by AnimDoneListener or passed in as an
 * argument, makes later builds and resumes jump straight to the end state.
 */
package com.lanvirel.jumpskunk;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.lanvirel.jumpskunk.views.TextViewOL;

public class FinishFragment extends Fragment  {
    /**
     * attempt is the run's attempt number from the arguments; chalCount is one more than the
     * number of challenge entries parsed from chalString, and progressTarget is the progress value
     * out of 10000 that the bar fills to.
     */
    private int attempt, chalCount,progressTarget;
    /**
     * Static, like most fields below: every instance of the fragment shares them, and they keep
     * the values written by the latest onCreateView until it runs again.
     */
    private static int onlineAttempts;
    /**
     * Distances share one scale: 500 units span the full progress bar, so a value v sits at
     * progressX + v/500 × progressWidth. The ratio fields hold record / currentDistance, which is
     * the fraction of the head's slide at which it reaches that record.
     */
    private static float animFraction, markerX, userRatio,
            onlineRatio, currentDistance, userRecord,
            glowScaleY, glowScaleX,glowLevel, chalValue,
            chalRatio, onlineRec, progressX,
            progressWidth, playerTravel, cRecPos;
    private float density;
    private int lineCount, tgtCount, playerOffset,
            playerWidth, rowIndex, markerIndex, prevCount, loopIndex;
    private float distTextSize, animDist;
    private String modeName, distText, worldChampName;
    private JumpSkunk activity;
    private static View rootView;
    private static Animation fadeOutAnim; //fadeOutAnim fades out views
    private static Animation fadeInAnim; //fadeInAnim fades in views
    private static Animation pulseAnim = new AlphaAnimation(0.4f,1.0f);
    private static ProgressBar progressBar;
    private static ImageView playerImage, cRecImage, signHeadImage,
            onlineSignImage, userSignImage, cloudImage,
            cFireImage, favImage, finImage, userImage,
            startImage, playImage;
    /**
     * Ten online-record flags and their ten flame overlays share indexes with oRecValues, so flag
     * i marks oRecValues[i].
     */
    public static ImageView[] oRecImages;
    private static ImageView[] oFireImages;
    /**
     * Up to five target markers; animateMarkers fills the slots in order from challenge times,
     * then won entries, then lost entries.
     */
    private static ImageView[] tgtImages;
    /**
     * Flame drawables for the ten online-record overlays, taken from the oFireImages backgrounds
     * in onCreateView and started by updateFireAnims.
     */
    private AnimationDrawable[] fireAnims;
    /**
     * Flame for the player's own record marker; it stays null when the record is tied or below 1,
     * which updateFireAnims checks before starting it.
     */
    private AnimationDrawable fireAnim;
    private static boolean viewReady;
    private boolean freezeButtons;
    /**
     * Set by AnimDoneListener when the head slide ends, or read from the animDone argument; when
     * true, the animators run with zero duration and onResume shows the retry controls directly.
     */
    boolean animDone = false;
    /**
     * Limits the trophy effect to one play per animateMarkers run; animateMarkers resets it to
     * false.
     */
    private boolean fireDone = false;
    private static TextViewOL trackNameTV, trackName2TV;
    private TextViewOL newOnlineBestTV,
            userRecTV, attTV, yardTV;
    static TextViewOL onlineRecTV, toastTV;
    private TextViewOL distTV, newUserBestTV;
    private GameSettings runState;
    private TextView saveTV, retryTV, chalTV, mainMenuTV;
    private TextViewOL userNameTV;
    /**
     * Computed in onCreateView from the arguments and read by updateFireAnims and the marker setup
     * to decide which effects appear.
     */
    static private boolean userRecordBeaten, worldRecordBeaten, tiedRecord;

    /**
     * Challenge distances parsed from chalString, one per entry; animateMarkers places the first
     * chalCount − 1 of them.
     */
    private float[] markerTimes;
    private static Bundle arguments;
    private String[] modeNames;
    private static ObjectAnimator progressAnimator;
    private static ValueAnimator toastAnimator;
    /**
     * Shrinks the decimal tail of the distance to 70% size; the one instance is attached to each
     * new SpannableString.
     */
    private final RelativeSizeSpan smallSpan= new RelativeSizeSpan(0.7f);
    private static LinearLayout chalLayout;
    /**
     * 0 hides the save controls (daily game), 1 shows them unsaved and 2 shows them saved; the
     * save button toggles between 1 and 2.
     */
    static int favState;
    private static View spacerView;
    private static ValueAnimator glowAnimator;
    static ViewGroup.LayoutParams savedLayoutParams;

    // variables used for tracking the record for all online recorded scores

    private static float[] oRecValues = new float[10];

    @Override
    public void onPause() {
        super.onPause();
        retryTV.setVisibility(View.INVISIBLE);
        playImage.setVisibility(View.INVISIBLE);
        if (trackNameTV.getVisibility() == View.VISIBLE) {
            trackNameTV.startAnimation(fadeOutAnim);
            trackName2TV.startAnimation(fadeOutAnim);
        }
        saveTV.startAnimation(fadeOutAnim);
        mainMenuTV.startAnimation(fadeOutAnim);
        if (chalTV.getVisibility() ==View.VISIBLE) {chalTV.startAnimation(fadeOutAnim);}
        userNameTV.startAnimation(fadeOutAnim);
        distTV.startAnimation(fadeOutAnim);
        attTV.startAnimation(fadeOutAnim);
        yardTV.startAnimation(fadeOutAnim);
        progressBar.startAnimation(fadeOutAnim);
        playerImage.startAnimation(fadeOutAnim);
        finImage.startAnimation(fadeOutAnim);
        for (int i=0;i<5;i++){tgtImages[i].startAnimation(fadeOutAnim);}
        if (onlineSignImage.getVisibility()==View.VISIBLE){onlineSignImage.startAnimation(fadeOutAnim);}
        if (userSignImage.getVisibility() == View.VISIBLE) {
            userSignImage.startAnimation(fadeOutAnim);
        }
        if (userRecTV.getVisibility() == View.VISIBLE) {userRecTV.startAnimation(fadeOutAnim);}
        if (newOnlineBestTV.getVisibility()==View.VISIBLE){newOnlineBestTV.startAnimation(fadeOutAnim);}
        if (onlineRecTV.getVisibility()==View.VISIBLE){onlineRecTV.startAnimation(fadeOutAnim);}
        if (cloudImage.getVisibility()==View.VISIBLE){cloudImage.startAnimation(fadeOutAnim);}
        for (int i=0;i<10;i++) {
            if (oRecImages[i].getVisibility()==View.VISIBLE){oRecImages[i].startAnimation(fadeOutAnim);}
            if (oFireImages[i].getVisibility()==View.VISIBLE){oFireImages[i].startAnimation(fadeOutAnim);}

        }
        if (signHeadImage.getVisibility()==View.VISIBLE){signHeadImage.startAnimation(fadeOutAnim);}
        if (cRecImage.getVisibility()==View.VISIBLE){cRecImage.startAnimation(fadeOutAnim);}
        if (favImage.getVisibility()==View.VISIBLE){favImage.startAnimation(fadeOutAnim);}
        userImage.startAnimation(fadeOutAnim);
        startImage.startAnimation(fadeOutAnim);
        if (cFireImage.getVisibility()==View.VISIBLE){cFireImage.startAnimation(fadeOutAnim);}
    }

    @Override
    public void onResume() {
        super.onResume();
        // With freezeButtons set nothing fades in; otherwise each visible view fades back through
        // the shared fadeInAnim.
        if (!freezeButtons) {
            saveTV.startAnimation(fadeInAnim);
            mainMenuTV.startAnimation(fadeInAnim);
            if (chalTV.getVisibility()==View.VISIBLE){chalTV.startAnimation(fadeInAnim);}
            userNameTV.startAnimation(fadeInAnim);
            if (distTV.getVisibility()==View.VISIBLE){distTV.startAnimation(fadeInAnim);}
            attTV.startAnimation(fadeInAnim);
            if (yardTV.getVisibility()==View.VISIBLE){yardTV.startAnimation(fadeInAnim);}
            if (userRecTV.getVisibility()==View.VISIBLE){userRecTV.startAnimation(fadeInAnim);}
            if (newOnlineBestTV.getVisibility()==View.VISIBLE){newOnlineBestTV.startAnimation(fadeInAnim);}
            if (cloudImage.getVisibility() == View.VISIBLE) {
                cloudImage.startAnimation(fadeInAnim);
            }
            if (onlineSignImage.getVisibility()==View.VISIBLE){onlineSignImage.startAnimation(fadeInAnim);}
            if (userSignImage.getVisibility()==View.VISIBLE){userSignImage.startAnimation(fadeInAnim);}
            if (onlineRecTV.getVisibility()==View.VISIBLE){onlineRecTV.startAnimation(fadeInAnim);}
            for (int i=0;i<10;i++) {
                if (oRecImages[i].getVisibility()==View.VISIBLE){oRecImages[i].startAnimation(fadeInAnim);}
                if (oFireImages[i].getVisibility()==View.VISIBLE){oFireImages[i].startAnimation(fadeInAnim);}
            }
            if (cRecImage.getVisibility()==View.VISIBLE){cRecImage.startAnimation(fadeInAnim);}
            if (favImage.getVisibility()==View.VISIBLE){favImage.startAnimation(fadeInAnim);}
            if (trackNameTV.getVisibility()==View.VISIBLE){
                trackNameTV.startAnimation(fadeInAnim);
                trackName2TV.startAnimation(fadeInAnim);
            }
            finImage.startAnimation(fadeInAnim);
            progressBar.startAnimation(fadeInAnim);
            playerImage.startAnimation(fadeInAnim);
            // Until the slide has finished, the retry controls fade in with everything else; once
            // animDone is true they are made visible outright below instead.
            if(!animDone){
                playImage.startAnimation(fadeInAnim);
                retryTV.startAnimation(fadeInAnim);
            }
            userImage.startAnimation(fadeInAnim);
            startImage.startAnimation(fadeInAnim);
        }

        // After the slide has completed, the retry controls are restored and updateDistance
        // rebuilds the distance label and repositions the unit label.
        if (animDone){
            retryTV.setVisibility(View.VISIBLE);
            playImage.setVisibility(View.VISIBLE);
                distTV.setText(""+currentDistance);
                 updateDistance();
        }
    }

    /**
     * Re-enables music on the paths that skip the distance count-up; the done flag does not change
     * what it does.
     */
    private void finishNoAnim(boolean done){
        GameSettings.musicEnabled=true;
    }

    /**
     * Counts the distance label up from currentDist to currentDistance over 1000 ms after a 200 ms
     * delay, accelerating, with updateDistanceText resizing and reformatting the text each frame.
     * At the end it snaps near-whole values to an integer label, re-enables music and, when the
     * player's record was beaten, pulses the text twice. Distances of 20 or less skip the count
     * and just format the final value. onCreateView passes currentDist 1 and animDone as
     * previousDone.
     */
    private void animateDistance(int currentDist, float currentDistance, boolean previousDone, TextViewOL distTV, TextViewOL yardTV,boolean showUserRecordBeat){
        // distance animation disabled for 20 or less
        if (currentDistance > 20) {
            // current distance set as range for scaling task
            ValueAnimator va = ValueAnimator.ofFloat(currentDist, currentDistance);
            // Initiate animation sequence if this is first load
            if (!previousDone) {
                // The unit label's params are fetched once and reused by every frame to push the
                // label to the right of the growing number.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) yardTV.getLayoutParams();
                va.setDuration(1000);
                va.setStartDelay(200);
                va.setInterpolator(new AccelerateInterpolator());
                // here we actually set the length and pacing for the increase in size
                va.addUpdateListener(animation -> updateDistanceText(currentDistance,distTV,layoutParams,yardTV,animation));

                //here we start the animation - the new size will be calculated iteratively from here
                va.start();

                va.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A fractional part under 0.05 switches to an integer label, so 123.04
                        // shows " 123 "; otherwise the last frame's decimal text stays.
                        if (currentDistance - (int) currentDistance < 0.05) {
                            distText = " "+ (int) currentDistance + " ";
                            distTV.setText(distText);
                        }
                        GameSettings.musicEnabled=true;
                        // pulse animation when the user record has been beaten

                        if (showUserRecordBeat){
                            // Size tiers for the pulse: over 400 gives 36, over 300 gives 33, over
                            // 200 gives 30, over 100 gives 27, else 24.
                            if (currentDistance > 400) {
                                distTextSize = 36;
                            } else if (currentDistance> 300){
                                distTextSize = 33;
                            } else if (currentDistance > 200){
                                distTextSize = 30;
                            } else if (currentDistance > 100){
                                distTextSize = 27;
                            } else {
                                distTextSize = 24;
                            }
                            // The pulse goes size → size + 3 → size over 400 ms and repeats once,
                            // so a distance of 250 pulses 30 → 33 → 30 twice.
                            ValueAnimator va5= ValueAnimator.ofFloat(distTextSize, distTextSize+3f, distTextSize);
                            va5.setDuration(400).setRepeatMode(ValueAnimator.RESTART);
                            va5.setRepeatCount(1);
                            va5.addUpdateListener(animation1 -> distTV.setTextSize((float) (animation1.getAnimatedValue())));
                            va5.start();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

            } else {
                va.setDuration(0);
                va.setStartDelay(0);
            }

        } else { // for currentDistance of 20 or less
            // Short distances are formatted once, without the count-up.
            updateDistance();
            GameSettings.musicEnabled=true;
        }
    }

    /**
     * Drops every update listener from the shared glowAnimator before adding one for tv, so only
     * the most recently requested label glows.
     */
    private static void addGlowListener(TextViewOL tv){
        glowAnimator.removeAllUpdateListeners();
        glowAnimator.addUpdateListener(valueAnimator -> applyGlow(tv,valueAnimator));
    }

    /**
     * Maps the animated level 0..255 to colour and scale: green falls from 255 to 153 (255 − 255 ×
     * 0.4), shifting the text from yellow toward orange, while scaleX rises to 1.0255 and scaleY
     * to 1.1275 at the peak. The level is read from glowAnimator itself rather than from the
     * passed animator.
     */
    private static void applyGlow(TextViewOL tv, ValueAnimator valueAnimator){
        glowLevel = (float)(glowAnimator.getAnimatedValue());
        glowScaleX = 1f +(0.0001f*glowLevel);
        glowScaleY = 1f +(0.0005f*glowLevel);
        tv.setTextColor(Color.rgb(255,(255-(int)(glowLevel*0.4f)),0));
        tv.setScaleY(glowScaleY);
        tv.setScaleX(glowScaleX);
    }

    /**
     * The shared glow animator is created once: 0 to 255 in 450 ms, reversing, repeated 15 times
     * for 16 passes (7.2 s) that end back at 0. The listener for tv is attached through
     * rootView.post, after the animator has started.
     */
    private void startGlow(TextViewOL tv) {
        if (glowAnimator == null){
            glowAnimator = ValueAnimator.ofFloat(0f, 255f);
            glowAnimator.setDuration(450);
            glowAnimator.setRepeatCount(15);
            glowAnimator.setRepeatMode(ValueAnimator.REVERSE);
        }
        glowAnimator.start();
        rootView.post(() -> addGlowListener(tv));
    }

    /**
     * Update listener of the head-slide animator. Each frame it compares the slide's interpolated
     * fraction with record / currentDistance, the fraction at which the head reaches that record,
     * and starts the matching effect: for currentDistance 200 and userRecord 150 the ratio is
     * 0.75, so the own-record flame starts once three quarters of the slide is done. Won targets
     * burn as they are passed, and lost targets switch to a fail animation near the end. Only
     * index 0 of wAind and lAind is read, as the first target slot of each group.
     */
    private void updateFireAnims(ObjectAnimator pa,int pCount,String[] wA,int[] wAind,AnimationDrawable[] fA,int lCount, int[] lAind,ValueAnimator va) {
        animFraction = pa.getAnimatedFraction();
        userRatio = userRecord / currentDistance;
        onlineRatio = onlineRec / currentDistance;
        // this triggers the burning effect on the current users record mark on the progress bar
        if (!tiedRecord && userRecordBeaten && animFraction>userRatio) {
            if (fireAnim != null) {
                fireAnim.start();
                cRecImage.setImageResource(R.drawable.fin_c_rec);
            }
        }
        // this triggers the trophy effect when the world record has been beaten
        if (!fireDone && AppState.sending && worldRecordBeaten && userRecordBeaten && GameSession.muted
                && animFraction > onlineRatio && onlineSignImage.getVisibility()==View.VISIBLE) {
            fireDone = true;
            TrophyRenderer.start(false);
            activity.skunkView.state.trophyEffect.play(90f,0.07f,300,3000);
        }

            // Each online flag above the player's old record flames once the head passes it;
            // flames already running are skipped, and onlineRatio is reused here for each flag.
            for (int i=0;i<10;i++) {
                if (oRecValues[i] > 0 && !fireAnims[i].isRunning()) {
                    onlineRatio = oRecValues[i] / currentDistance;
                    if (oRecValues[i] > userRecord && animFraction>onlineRatio){
                        fireAnims[i].start();
                    }
                }
            }

        // Won entries occupy the slots from wAind[0] onward, and field 1 of each 6-field entry is
        // its distance. Slots past index 4 do not exist, so the loop stops there.
        for (loopIndex=0;loopIndex<pCount;loopIndex++) {
            if (loopIndex + wAind[0] >= 5) { break; }

                chalValue = Float.valueOf(wA[(loopIndex * 6) + 1]);
                chalRatio = chalValue / currentDistance;

            // For a passed won target, the icon is blanked so that only the fire background shows,
            // and that background's animation starts.
            if (animFraction > chalRatio) {
                tgtImages[loopIndex+wAind[0]].setImageResource(R.drawable.blank_iv);
                fA[loopIndex+wAind[0]].start();
            }
        }

        int currTarget;
        for (loopIndex=0;loopIndex<lCount;loopIndex++) {
            if (loopIndex+lAind[0]>=5) {
                break;
            }
            // Lost targets fail only at the very end of the slide (fraction above 0.99): the
            // background is swapped to the fail animation, and fA is pointed at that new drawable
            // before it starts.
            if (animFraction > 0.99f) {
                currTarget = loopIndex+lAind[0];
                tgtImages[currTarget].setBackgroundResource(R.drawable.fin_target_fail_anim);
                fA[currTarget] = (AnimationDrawable) tgtImages[currTarget].getBackground();
                tgtImages[currTarget].setImageResource(R.drawable.blank_iv);
                fA[currTarget].start();
            }
        }
    }

    /**
     * Positions everything that is measured against the progress bar and starts the head slide. It
     * runs from a rootView.post in onCreateView rather than inline, because the bar's width is
     * still 0 during inflation. It places the own-record marker, up to ten online flags and up to
     * five target markers, then attaches updateFireAnims and AnimDoneListener to the slide.
     * pString and fString are comma lists of 6-field won and lost entries, and null gives none.
     */
    private void animateMarkers(String pString, String fString, final AnimationDrawable[] fireAnims){

        progressX=progressBar.getX();
        progressWidth=progressBar.getWidth();

        // 0.002 of the progress bar width per unit of distance
        playerTravel=(currentDistance*0.002f)*progressWidth;
        // Example on a 1000 px bar: a distance of 250 gives 0.5 × 1000 = 500 px of travel. At 499
        // or more the travel is width + playerOffset, which puts the head's left edge at the bar's
        // end.
        if (currentDistance>=499){playerTravel=progressWidth+playerOffset;}
        ObjectAnimator pa = ObjectAnimator.ofFloat(playerImage,"x",
                progressBar.getX()-playerOffset,
                progressBar.getX()+playerTravel-playerOffset
        );

        pa.setInterpolator(new AccelerateInterpolator());

        // The first showing slides for 1000 ms and restarts progressAnimator so that the fill and
        // the head move together; later showings run with 0 ms duration and jump to the end.
        if (!animDone){
            pa.setDuration(1000);
            pa.start();
            progressAnimator.start();
        } else {
            pa.setDuration(0);
            pa.start();
        }

        // Sign-head art is chosen by level index; other levels keep the layout's image.
        if (GameSettings.levelIndex ==2) {
            signHeadImage.setImageResource(R.drawable.fin_sign_head2);
        }else if (GameSettings.levelIndex ==0) {
            signHeadImage.setImageResource(R.drawable.fin_sign_head0);
        }

            // The own-record marker is centred at userRecord/500 of the bar width, so 200 on a
            // 1000 px bar sits 400 px in; above 499 its left edge is pinned to the bar's end. When
            // the marker is hidden, its flame and sign head are hidden too.
            if (!tiedRecord) {
                if (userRecord>499){
                    cRecImage.setX(progressX+progressBar.getWidth());
                    signHeadImage.setVisibility(View.VISIBLE);
                } else {
                    cRecPos = (userRecord/500)*progressWidth;
                    signHeadImage.setVisibility(View.VISIBLE);

                    cRecImage.setX(progressX + cRecPos - (cRecImage.getWidth() * 0.5f));
                    cFireImage.setX(cRecImage.getX());
                    if (cRecImage.getVisibility()!=View.VISIBLE){
                        cFireImage.setVisibility(View.INVISIBLE);
                        signHeadImage.setVisibility(View.GONE);
                    }
                }

                // In visMode 0 the sign head lines up with the marker; otherwise it sits 28 dp to
                // the marker's left.
                if (GameSettings.visMode == 0) {
                    signHeadImage.setX(cRecImage.getX());
                } else {
                    signHeadImage.setX(cRecImage.getX()-(int)(28f*density));
                }
            }

        // ONLINE RECORD FLAGS
        for (int i=0;i<10;i++){
            // Only flag 0 may sit at the bar's end for values of 499 or more, and other flags in
            // that range are removed; 0 means no score and removes the flag. Any other value is
            // centred like the own-record marker, with its flame overlay following.
            if (oRecValues[i]>=499){
                if (i==0){
                    oRecImages[i].setX(progressX+progressBar.getWidth());
                } else {
                    oRecImages[i].setVisibility(View.GONE);
                }
            } else if (oRecValues[i] ==0){
                oRecImages[i].setVisibility(View.GONE);
            } else {
                oRecImages[i].setX((progressX + (oRecValues[i] / 500) * progressWidth) - (oRecImages[i].getWidth() * 0.5f));
                oFireImages[i].setX(oRecImages[i].getX());
            }
        }

        // The three passes share tgtCount, so each group starts where the previous one ended.
        // Example: 2 challenge times, 2 won and 3 lost entries fill slots 0–1, then 2–3 (wAind[0]
        // = 2), then 4 (lAind[0] = 4), and the other two lost entries get no marker.
        tgtCount=0;
        prevCount= chalCount -1;
        markerIndex = 0;

// this first branch uses the challenge times parsed from the challenge string

        for (markerIndex=0;markerIndex<prevCount;markerIndex++) {
            if (markerIndex >= 5) {
                break;
            }
            // markerX is used only in the log line; placeMarker computes the position itself.
            markerX = ((markerTimes[markerIndex]/500))*progressWidth;
            placeMarker(tgtImages[markerIndex],markerTimes[markerIndex]);
            Log.e("|FragFinish| ","USING MODE 1 tA["+markerIndex+"]:"+markerTimes[markerIndex]+" sX:"+markerX+" pbX:"+progressX);
            tgtCount++;
        }

// this second branch uses the WIN String output of the new trunc list
        String[] wA;
        if (pString != null) {
            wA = pString.split(",");
        } else {
            wA = new String[0];
        }
        // Entries are 6 fields each, and integer division ignores a trailing partial entry.
        // wAind[0] records the first slot the won markers take, for updateFireAnims.
        int[] wAind = new int[wA.length /6];
        final int pCount = wA.length/6;
        if (pCount>0){wAind[0] = tgtCount;}

        rowIndex = tgtCount;
        int wIndex = 0;
        // Stops at slot 5 or when the entries run out, whichever comes first.
        while (rowIndex < 5 && wIndex < pCount) {
            markerX = (Float.valueOf(wA[wIndex*6+1])/500)*progressWidth;

            placeMarker(tgtImages[rowIndex],Float.valueOf(wA[wIndex*6+1]));

            tgtCount++;
            wIndex++;
            rowIndex++;
        }

// this third branch uses the LOST string output from the new trunc list
        int lCount ;

        String[] lA;
        if (fString != null) {
            lA = fString.split(",");
        } else {
            lA = new String[0];
        }
        lCount = lA.length/6;
        int[] lAind = new int[lCount];
        if (lCount>0) {lAind[0] = tgtCount;}

        rowIndex = tgtCount;
        int lIndex = 0;
        while (rowIndex < 5 && lIndex < lCount) {
            markerX = (Float.valueOf(lA[lIndex*6+1])/500)*progressWidth;
            tgtImages[rowIndex].setVisibility(View.VISIBLE);
            placeMarker(tgtImages[rowIndex],Float.valueOf(lA[lIndex*6+1]));
            tgtCount++;
            lIndex++;
            rowIndex++;
        }

        // Re-arms the one-shot trophy check for this slide.
        fireDone = false;

// Animator must create interval events corresponding to the targets AND the end of
// the animation for cRec and oRec records

        pa.addUpdateListener(valueAnimator -> updateFireAnims(pa, pCount, wA, wAind, fireAnims, lCount, lAind, valueAnimator));

        // AnimDoneListener sets animDone when the slide ends, so later resumes and rebuilds skip
        // the slide.
        pa.addListener(new AnimDoneListener(this));
    }

    /**
     * Per-frame handler for animateDistance. The text steps through 24, 27, 30, 33 and 36 sp at
     * 100, 200, 300 and 400, and over the 10 units before each step it ramps by 0.3 sp per unit,
     * but only when the final distance reaches that step. Example: animDist 395 with
     * currentDistance 420 gives 0.3 × 5 + 33 = 34.5 sp, while with currentDistance 398 it stays at
     * 33. The unit label's start margin follows 80% of the number's current width.
     */
    private void updateDistanceText(float currentDistance, TextViewOL distTV, ConstraintLayout.LayoutParams layoutParams, TextViewOL yardTV,ValueAnimator animation) {
        animDist = (float) (animation.getAnimatedValue());
        distTextSize=24;

        if (animDist > 400) {
            distTextSize = 36;
        } else {
            if (animDist> 390 && currentDistance>399){
                distTextSize=0.3f*(animDist-390)+33;
            } else if (animDist> 300){
                distTextSize = 33;
            } else if (animDist> 290 && currentDistance>299){
                distTextSize=0.3f*(animDist-290)+30;
            } else if (animDist > 200){
                distTextSize = 30;
            } else if (animDist> 190 && currentDistance>199){
                distTextSize=0.3f*(animDist-190)+27;
            } else if (animDist > 100){
                distTextSize = 27;
            } else if (animDist> 90 && currentDistance>99){
                distTextSize=0.3f*(animDist-90)+24;
            }
        }

        distTV.setTextSize(distTextSize);
        // The number and two trailing spaces go into distText, and the last four characters get
        // the 70% span; if the value ends in one decimal digit, as in " 123.4  ", the ".4" and the
        // spaces are shrunk.
        distText = " "+ GameEnums.truncateToTenth((float) (animation.getAnimatedValue())) + "  ";
        SpannableString sb = new SpannableString(distText);
        sb.setSpan(smallSpan, distText.length() - 4, distText.length(), 0);
        distTV.setText(sb);
        layoutParams.setMarginStart((int)(distTV.getWidth()*0.8f));
        yardTV.setLayoutParams(layoutParams);
    }

    /**
     * Formats the final distance without animation. A fractional part under 0.05 shows as a plain
     * integer (123.03 → " 123  "); otherwise the decimal form is shown, with the span on the two
     * characters before the trailing spaces. measure(0,0) requests the unconstrained natural
     * width, which works before layout, and the unit label's start margin is set to that width /
     * 1.4.
     */
    private void updateDistance(){
        if (currentDistance - (int) currentDistance < 0.05) {
            distTV.setText(" " + (int) currentDistance + "  ");
        } else {
            distText = " " + GameEnums.truncateToTenth(currentDistance) + "  ";
            SpannableString sb = new SpannableString(distText);
            sb.setSpan(smallSpan, distText.length() - 4, distText.length() - 2, 0);
            distTV.setText(sb);
        }
        ConstraintLayout.LayoutParams ylayoutParams = (ConstraintLayout.LayoutParams) yardTV.getLayoutParams();
        distTV.measure(0,0);
        ylayoutParams.setMarginStart((int)(distTV.getMeasuredWidth()/1.4f));
        yardTV.setLayoutParams(ylayoutParams);
    }

    /**
     * Centres the marker at distance/500 of the bar width, using its layout-params width;
     * progressX and progressWidth must already have been set by animateMarkers.
     */
    private void placeMarker(ImageView marker, float distance) {
        marker.setVisibility(View.VISIBLE);
        marker.setX(progressX + distance / 500 * progressWidth - marker.getLayoutParams().width * 0.5f);
    }

    /**
     * Driven by va2 from 1 to 0: at 1 the retry button is 173 × 121 dp (250 − 77 by 136 − 15), and
     * it grows to 250 × 136 dp at 0.
     */
    private void resizeRetrySmall(ViewGroup.LayoutParams layoutParams, ValueAnimator animation) {
        layoutParams.width = (int) ((250f*density) - ((77f* density) * (float) (animation.getAnimatedValue())));
        layoutParams.height = (int) ((136f* density) - ((15f*density) * (float) (animation.getAnimatedValue())));
        retryTV.setLayoutParams(layoutParams);
    }

    /**
     * Goes from the screen width minus 48 px and GameSettings.lives in height at 1, down to 173x156 dp
     * at 0.
     */
    private void resizeRetryWide(ViewGroup.LayoutParams layoutParams, ValueAnimator animation) {
        // With W = activity.widthPixels, an animated value of 1 gives a width of (W − 48) − (W −
        // 48 − 173·density) = 173 dp and a height of 156 dp; at 0 the size is W − 48 px by
        // GameSettings.lives px. va2 runs from 1 to 0, so the button grows to the wide size.
        layoutParams.width = (int)((activity.widthPixels- 48)-((activity.widthPixels- 48- density*173)*(float)(animation.getAnimatedValue())));

        layoutParams.height = (int) (GameSettings.lives-((GameSettings.lives-density*156)*((float) (animation.getAnimatedValue()))));
        retryTV.setLayoutParams(layoutParams);
    }

    void postCloudToggle(boolean on){
        // View.post queues toggleCloud on the main thread, so callers do not have to be on it.
        rootView.post(() -> toggleCloud(on));
    }

    /**
     * Swaps the cloud icon and the challenge button: one fades in while the other fades out.
     */
    private void toggleCloud(boolean showCloud){
        if (showCloud){
            cloudImage.setVisibility(View.VISIBLE);
            cloudImage.startAnimation(fadeInAnim);
            chalTV.setVisibility(View.INVISIBLE);
            chalTV.startAnimation(fadeOutAnim);
        } else {
            cloudImage.setVisibility(View.INVISIBLE);
            cloudImage.startAnimation(fadeOutAnim);
            chalTV.setVisibility(View.VISIBLE);
            chalTV.startAnimation(fadeInAnim);
        }
    }

    private static void setToastAlpha(ValueAnimator animation){
        // Reads the static toastAnimator rather than the passed animation, so it follows whichever
        // toast animator is current.
        toastTV.setAlpha((float) (toastAnimator.getAnimatedValue()));
    }

    private static void addToastListener(){
        toastAnimator.addUpdateListener(animation -> setToastAlpha(animation));
    }

    /**
     * Fades the toast label in and out. The values 0 and then eight 1s over 1300 ms fade in during
     * the first eighth (about 162 ms) and then hold; one reversed repeat holds and then fades out,
     * 2600 ms in all. The alpha listener is attached through rootView.post after the animator
     * starts, and the label is left visible at alpha 0 afterwards.
     */
    void showToast(String msg){
        toastTV.setText(msg);
        toastTV.setAlpha(0);
        toastAnimator = ValueAnimator.ofFloat( 0f,1f,1f,1f,1f,1f,1f,1f,1f);
        toastAnimator.setDuration(1300);
        toastAnimator.setRepeatCount(1);
        toastAnimator.setRepeatMode(ValueAnimator.REVERSE);
        toastAnimator.start();
        rootView.post(FinishFragment::addToastListener);
        toastTV.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The host activity is cast to JumpSkunk and cached once; the fragment reads its skunkView
        // state and screen metrics throughout.
        if (activity==null){
            activity=(JumpSkunk)getActivity();
        }

       // Each inflation overwrites the static rootView and view fields, so the helpers always
       // address the newest layout.
       rootView = inflater.inflate(R.layout.frag_finish, container, false);
        runState=activity.skunkView.state.settings;
        // One Animation object each for fading out and fading in, reused for every view.
        fadeOutAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_out_400);
        fadeInAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        // These arrays are rebuilt on each inflation; oRecValues is not.
        oRecImages = new ImageView[10];
        oFireImages = new ImageView[10];
        fireAnims = new AnimationDrawable[10];

        saveTV = rootView.findViewById(R.id.finSaveTV);
        finImage = rootView.findViewById(R.id.finFinIV);
        retryTV = rootView.findViewById(R.id.finRetryTV);
        mainMenuTV = rootView.findViewById(R.id.finMMTV);
        onlineRecTV = rootView.findViewById(R.id.fOnlineRecTV);
        userRecTV = rootView.findViewById(R.id.fUserRecTV);
        attTV = rootView.findViewById(R.id.fAttTV);
        distTV = rootView.findViewById(R.id.fDistTV);
        newUserBestTV = rootView.findViewById(R.id.fNewUBestTV);
        newOnlineBestTV = rootView.findViewById(R.id.fNewOBestTV);
        userNameTV = rootView.findViewById(R.id.fUserNameTV);
        chalTV = rootView.findViewById(R.id.finChalTV);

        progressBar = rootView.findViewById(R.id.finPB);
        playerImage = rootView.findViewById(R.id.finPlayerIV);
        cRecImage = rootView.findViewById(R.id.finCRecIV);
        oRecImages[0] = rootView.findViewById(R.id.finORecIV);
        oRecImages[1] = rootView.findViewById(R.id.finORec2IV);
        oRecImages[2] = rootView.findViewById(R.id.finORec3IV);
        oRecImages[3] = rootView.findViewById(R.id.finORec4IV);
        oRecImages[4] = rootView.findViewById(R.id.finORec5IV);
        oRecImages[5] = rootView.findViewById(R.id.finORec6IV);
        oRecImages[6] = rootView.findViewById(R.id.finORec7IV);
        oRecImages[7] = rootView.findViewById(R.id.finORec8IV);
        oRecImages[8] = rootView.findViewById(R.id.finORec9IV);
        oRecImages[9] = rootView.findViewById(R.id.finORec10IV);
        tgtImages = new ImageView[5];
        tgtImages[0] = rootView.findViewById(R.id.finTgtIV);
        tgtImages[1] = rootView.findViewById(R.id.finTgt1IV);
        tgtImages[2] = rootView.findViewById(R.id.finTgt2IV);
        tgtImages[3] = rootView.findViewById(R.id.finTgt3IV);
        tgtImages[4] = rootView.findViewById(R.id.finTgt4IV);
        cFireImage = rootView.findViewById(R.id.finCFireIV);
        yardTV = rootView.findViewById(R.id.fYardTV);
        oFireImages[0] = rootView.findViewById(R.id.finOFireIV);
        oFireImages[1] = rootView.findViewById(R.id.finOFire2IV);
        oFireImages[2] = rootView.findViewById(R.id.finOFire3IV);
        oFireImages[3] = rootView.findViewById(R.id.finOFire4IV);
        oFireImages[4] = rootView.findViewById(R.id.finOFire5IV);
        oFireImages[5] = rootView.findViewById(R.id.finOFire6IV);
        oFireImages[6] = rootView.findViewById(R.id.finOFire7IV);
        oFireImages[7] = rootView.findViewById(R.id.finOFire8IV);
        oFireImages[8] = rootView.findViewById(R.id.finOFire9IV);
        oFireImages[9] = rootView.findViewById(R.id.finOFire10IV);
        chalLayout = rootView.findViewById(R.id.finLL);
        userImage = rootView.findViewById(R.id.finUserIV);
        toastTV = rootView.findViewById(R.id.finToastTV);
        spacerView = rootView.findViewById(R.id.p3FinStatusSpacerV);
        favImage = rootView.findViewById(R.id.finFavIV);
        startImage = rootView.findViewById(R.id.finStartIV);
        playImage = rootView.findViewById(R.id.finPlayIV);
        trackNameTV = rootView.findViewById(R.id.fTrackName);
        trackName2TV = rootView.findViewById(R.id.fTrackName2);
        cloudImage = rootView.findViewById(R.id.finCloudIV);
        userSignImage = rootView.findViewById(R.id.userSignIV);
        onlineSignImage = rootView.findViewById(R.id.onlineSignIV);
        signHeadImage = rootView.findViewById(R.id.finSignHeadIV);
        // While sending, the challenge button stays and the cloud is removed; otherwise the
        // challenge button is removed and the cloud shown.
        if (AppState.sending){
            cloudImage.setVisibility(View.GONE);
        } else {
            chalTV.setVisibility(View.GONE);
            cloudImage.setVisibility(View.VISIBLE);
        }

        // EXTRACT DATA FROM ARGUMENTS

        arguments = getArguments();
        if (arguments != null) {
            // animDone is true if the finish animation has already run
            GameSettings.lives = 708;
            animDone = arguments.getBoolean("animDone");
            // Daily game: the run is marked as started and the save controls are hidden. Other
            // games: favState follows runState.hasStarted, 2 if saved and 1 if not.
            if (GameSettings.coinTotal == 1) {
                // DAILY GAME ONLY
                runState.hasStarted = true;
                favState=0;
            } else {
                if (runState.hasStarted){
                    favImage.setImageResource(R.drawable.btn_favorite_checked);
                    favState=2;
                } else {
                    favImage.setImageResource(R.drawable.btn_favorite);
                    favState=1;
                }

            }

            if (favState ==0) {
                saveTV.setVisibility(View.GONE);
                favImage.setVisibility(View.GONE);

            } else if (favState ==1) {

                saveTV.setVisibility(View.VISIBLE);
                favImage.setVisibility(View.VISIBLE);
                favImage.setImageResource(R.drawable.btn_favorite);

            } else {
                saveTV.setVisibility(View.VISIBLE);
                favImage.setVisibility(View.VISIBLE);
                favImage.setImageResource(R.drawable.btn_favorite_checked);

            }

            freezeButtons = arguments.getBoolean("freezeButtons");
            attempt = arguments.getInt("attempt");
            currentDistance = arguments.getFloat("currentDist");
            onlineRec = arguments.getFloat("onlineRec");
            onlineAttempts = arguments.getInt("onlineAtt");
            userRecord = arguments.getFloat("oldUserRec");
            String currentUser = arguments.getString("currentUser");
            String onlineChamp = arguments.getString("onlineChamp");
            String onlineChampID = arguments.getString("onlineChampID");
            String chalWonString = arguments.getString("chalWonStr");
            String chalLostString = arguments.getString("lostString");
            String chalString = arguments.getString("chalString");

            // The online record counts as beaten when the distance is higher, or equal with fewer
            // attempts (300 against 300 at attempt 3 versus 5), and only for the daily game with
            // GameSession.score other than 2.
            if ((currentDistance > onlineRec || (currentDistance == onlineRec && attempt < onlineAttempts)) && GameSettings.coinTotal == 1 && GameSession.score != 2) {
                worldRecordBeaten = true;
            } else {
                worldRecordBeaten = false;
            }

            // The player's own record needs a strictly greater distance; an equal one does not
            // count.
            if (currentDistance> userRecord){
                userRecordBeaten = true;
            } else {
                userRecordBeaten = false;
            }

            // A tie here means the online and own records are equal and GameSession.score is 1; it
            // suppresses the own-record marker and its flame.
            if (onlineRec == userRecord && GameSession.score == 1) {
                tiedRecord = true;
            } else {
                tiedRecord = false;
            }

            density = activity.getResources().getDisplayMetrics().density;
            modeNames = activity.getResources().getStringArray(R.array.fin_mode_array);
            // gameCounter 1 picks mode name 0 in green, 2 picks name 1 in the layout's colour, and
            // any other value picks name 2 in red.
            if (GameSettings.gameCounter == 1) {
                modeName = modeNames[0];
                trackName2TV.setTextColor(Color.GREEN);
            } else if (GameSettings.gameCounter == 2){
                modeName = modeNames[1];
            } else {
                modeName = modeNames[2];
                trackName2TV.setTextColor(Color.RED);
            }

            // Daily labels show the profile cut to 6 characters and others cut to 14; only a
            // profile longer than the cut is shown, and a null or shorter one clears the label.
            if (GameSettings.coinTotal ==1){
// DAILY
                if (GameSettings.profile != null && GameSettings.profile.length()>6) {
                    trackNameTV.setText(getString(R.string.fin_daily,GameSettings.profile.substring(0, 6)));
                } else {
                    trackNameTV.setText("");
                }
            } else {
// NON-DAILY
                if (GameSettings.profile != null && GameSettings.profile.length()>14) {
                    trackNameTV.setText(getString(R.string.fin_non_daily,GameSettings.profile.substring(0, 14)));
                } else {
                    trackNameTV.setText("");
                }
            }

            trackName2TV.setText(modeName);

            // Without sign-in the challenge button is hidden but still takes up its space.
            if (!PlayLoginFragment.signedIn){
                chalTV.setVisibility(View.INVISIBLE);
            }
            // chalString holds 4-field entries, field 0 a name and field 1 a distance; each entry
            // appends one fin_chal_part line to the chalList_chal header and stores its distance
            // in markerTimes. Example: 8 fields give (8 + 1)/4 = 2 slots, the loop runs at i = 0
            // and 4, and chalCount ends at 3. A string under 2 characters leaves chalCount at 1,
            // meaning no entries.
            if (chalString != null && chalString.length() >= 2) {
                String[] chalArray = chalString.split(",");
                markerTimes = new float[(chalArray.length+1)/4];
                chalString = activity.getString(R.string.chalList_chal);
                String colPlayer;
                chalCount=1;
                for (int i=0;i<chalArray.length-2;i=i+4){
                    colPlayer= chalString+activity.getString(R.string.fin_chal_part,chalArray[i],Float.valueOf(chalArray[i+1]),chalArray[i+2]);
                    chalString=colPlayer;
                    markerTimes[chalCount-1]=Float.valueOf(chalArray[i+1]);
                    chalCount++;
                }
            } else {
                chalCount=1;
            }

            lineCount = 0;
            String[] lineArray = null;
            if (chalString != null && chalString.length() > 2) {
                lineArray = chalString.split("\n");
                lineCount = lineArray.length;
            }

            if (lineCount >0) {
                TextViewOL[] mTvArray = new TextViewOL[lineCount];
                ImageView[] mIvArray = new ImageView[lineCount];
                for (int i = 1; i < lineCount; i++) {
                    LinearLayout rowLL = new LinearLayout(activity);

                    mTvArray[i] = new TextViewOL(activity, Color.argb(200, 0, 0, 0),0.2f);
                    mTvArray[i].setText(lineArray[i]);
                    mIvArray[i] = new ImageView(activity);
                    mIvArray[i].setImageResource(R.drawable.mm_target);

                    rowLL.addView(mIvArray[i]);
                    rowLL.addView(mTvArray[i]);

                    chalLayout.addView(rowLL);
                }
            }

            if (currentUser != null){
                userNameTV.setText(" "+currentUser+" ");
            } else {
                userNameTV.setText(" currentUser is NULL! ");
            }

            // First attempts show no own-record text or sign. Otherwise a beaten record above 0.5
            // shows the beaten-record text, whole values as integers and others through the
            // decimal string; an unbeaten record under 810 shows the current record, and 810 or
            // more shows the completion text.
            if (attempt ==1){
                userRecTV.setVisibility(View.GONE);
                newUserBestTV.setVisibility(View.GONE);
                userSignImage.setVisibility(View.INVISIBLE);
            } else {
                if (userRecordBeaten){
                    if (userRecord>0.5f){

                        if (userRecord%1==0) {
                            userRecTV.setText(getString(R.string.fin_beat_record, (int) userRecord));
                        }else {
                            userRecTV.setText(Html.fromHtml("&nbsp;"+getString(R.string.fin_beat_record_dec,(int)userRecord,GameEnums.fractionToString(userRecord)),Html.FROM_HTML_MODE_LEGACY));
                        }
                        userRecTV.setVisibility(View.VISIBLE);
                        userSignImage.setVisibility(View.VISIBLE);
                    } else {
                        userRecTV.setVisibility(View.GONE);
                        newUserBestTV.setVisibility(View.INVISIBLE);
                        userSignImage.setVisibility(View.INVISIBLE);
                    }

                } else if (!userRecordBeaten){
                    if (userRecord <810) {
                        if (userRecord%1==0) {
                            userRecTV.setText(getString(R.string.fin_your_record, (int) userRecord));
                        } else{
                            userRecTV.setText(Html.fromHtml("&nbsp;"+getString(R.string.fin_your_record_dec,(int)userRecord,GameEnums.fractionToString(userRecord)),Html.FROM_HTML_MODE_LEGACY));
                        }
                    }
                    else {
                        userRecTV.setText(getText(R.string.g_you_have_completed));
                    }
                    userRecTV.setVisibility(View.VISIBLE);
                    userSignImage.setVisibility(View.VISIBLE);
                }

            }

            // The online record labels need both sending and sign-in; otherwise the label, the
            // sign and the first three flags are removed.
            if (AppState.sending && PlayLoginFragment.signedIn) {

                if (onlineChamp != null && GameSession.score != 2) {
                    if (GameSession.score==2){

                    } else  if (worldRecordBeaten) {
                        // On a new record the label glows: if this user is the champion on record,
                        // it reads as a new world record; otherwise it names the beaten champion,
                        // by alias when one is known, together with onlineRec.
                        onlineRecTV.setVisibility(View.VISIBLE);
                        onlineSignImage.setVisibility(View.VISIBLE);
                        if (onlineChamp.equals(currentUser)){
                            onlineRecTV.setText(getString(R.string.fin_new_world_record));
                            startGlow(onlineRecTV);
                            onlineRecTV.setVisibility(View.VISIBLE);

                        } else {

                            // The alias walk starts at the list's tail and moves backwards; the
                            // first entry whose name equals onlineChampID and whose extra is set
                            // replaces the name. The loop uses AppState.aliases.found as its
                            // cursor, so that shared field is left on the match, or null if there
                            // is none.
                            worldChampName = onlineChamp;
                            // replace the current alias linked to the champName with their alias if it exists
                            for (AppState.aliases.found = AppState.aliases.tail;
                                 AppState.aliases.found != null;
                                 AppState.aliases.found = AppState.aliases.found.previous) {

                                if (onlineChampID.equals(AppState.aliases.found.name)&&
                                        AppState.aliases.found.extra !=null) {
                                    worldChampName=AppState.aliases.found.extra;
                                    break;
                                }
                            }

                            if (GameSettings.visMode ==1){
                                onlineRecTV.setTextSize(12);
                            }
                            onlineRecTV.setText(getString(R.string.fin_beat_world_record,worldChampName,onlineRec));
                            startGlow(onlineRecTV);
                        }
            // ONLINE RECORD NOT BEATEN IN THIS GAME
                    } else {
                        if (!onlineChamp.equals(currentUser)) {
                            worldChampName = onlineChamp;
                            // replace the current alias linked to the champName with their alias if it exists
                            for (AppState.aliases.found = AppState.aliases.tail;
                                 AppState.aliases.found != null;
                                 AppState.aliases.found = AppState.aliases.found.previous) {

                                if (onlineChampID.equals(AppState.aliases.found.name)&&
                                        AppState.aliases.found.extra != null) {
                                        worldChampName = AppState.aliases.found.extra;
                                        break;
                                }
                            }

                            // The other champion's text uses previousRecord.bestScore, not
                            // onlineRec. A value of 0 or less leaves the label unchanged.
                            if (activity.skunkView.state.fragmentHelper.previousRecord.bestScore <810) {
                                if (activity.skunkView.state.fragmentHelper.previousRecord.bestScore>0) {
                                    onlineRecTV.setVisibility(View.VISIBLE);
                                    onlineSignImage.setVisibility(View.VISIBLE);
                                    if (activity.skunkView.state.fragmentHelper.previousRecord.bestScore % 1 == 0) {
                                        onlineRecTV.setText(getString(R.string.fin_other_world_record, (int) activity.skunkView.state.fragmentHelper.previousRecord.bestScore, worldChampName));
                                    } else {

                                        onlineRecTV.setText(Html.fromHtml("&nbsp;" + getString(R.string.fin_other_world_record_dec,
                                                        (int) activity.skunkView.state.fragmentHelper.previousRecord.bestScore, GameEnums.fractionToString(activity.skunkView.state.fragmentHelper.previousRecord.bestScore)) +
                                                        " &nbsp;&nbsp;(" + worldChampName + ")&nbsp;",
                                                Html.FROM_HTML_MODE_LEGACY));

                                    }

                                }
                            } else {
                                onlineRecTV.setText(getString(R.string.fin_world_record_complete, worldChampName));

                            }
                        } else {
                            // This user holds the online record: below 810 the label shows the
                            // record text (with onlineRec in debug mode), and at 810 or more the
                            // completion text.
                            if (onlineRec < 810) {
                                if (GameSettings.debugMode) {
                                    onlineRecTV.setText(getString(R.string.fin_world_record_debug, onlineRec));
                                } else {
                                    onlineRecTV.setText(getText(R.string.fin_world_record));
                                }
                            } else {
                                onlineRecTV.setText(activity.getString(R.string.fin_world_record_complete2));
                            }
                        }
                    }
                } else {
                    // With no champion or with GameSession.score 2, the online label, the sign and
                    // all flags are hidden; a userRecord of -2 or 0 still shows the plain world
                    // record text.
                    newOnlineBestTV.setVisibility(View.GONE);
                    onlineSignImage.setVisibility(View.INVISIBLE);
                    onlineRecTV.setVisibility(View.INVISIBLE);
                    for (int i = 0; i < 10; i++) {
                        oFireImages[i].setVisibility(View.INVISIBLE);
                        oRecImages[i].setVisibility(View.INVISIBLE);
                    }
                    if (userRecord == -2 || userRecord == 0) {
                        onlineRecTV.setVisibility(View.VISIBLE);
                        onlineSignImage.setVisibility(View.VISIBLE);
                        onlineRecTV.setText(getText(R.string.fin_world_record));
                    }
                }
                // While waiting in an unmuted daily game, the label shows " ... " over whatever
                // was set above.
                if (AppState.waiting && !GameSession.muted && GameSettings.coinTotal ==1) {
                    onlineRecTV.setText(" ... ");
                    onlineRecTV.setVisibility(View.VISIBLE);
                    onlineSignImage.setVisibility(View.VISIBLE);
                }

            } else {
                onlineRecTV.setVisibility(View.GONE);
                oRecImages[0].setVisibility(View.GONE);
                oRecImages[1].setVisibility(View.GONE);
                oRecImages[2].setVisibility(View.GONE);
                onlineSignImage.setVisibility(View.GONE);
            }

            // ONLINE RECORD FLAG SETTINGS

            if (GameSettings.coinTotal == 1) {
                // Daily game only: the flags reload from the buffer node chosen by gameCounter,
                // walking from head along next for at most ten scores, and the break at i == 9
                // keeps i within the ten slots. Flags after the first whose score is below the old
                // own record get darker images.
                for (int i = 0; i < 10; i++) {
                    oRecValues[i] = 0;
                }
                AppState.buffer.currentNode.current =
                        AppState.buffer.currentNode.selectByIndex(GameSettings.gameCounter);
                AppState.buffer.currentNode.current.cursor = AppState.buffer.currentNode.current.head;
                for (int i = 0; AppState.buffer.currentNode.current.cursor != null; i++) {
                    oRecValues[i]= AppState.buffer.currentNode.current.cursor.score;
                    oRecImages[i].setVisibility(View.VISIBLE);
                    if (oRecValues[i]<userRecord) {
                        if (i==1) {
                            oRecImages[i].setImageResource(R.drawable.fin_o_rec2d);
                        } else if (i == 2) {
                            oRecImages[i].setImageResource(R.drawable.fin_o_rec3d);
                        } else if (i>2){
                            oRecImages[i].setImageResource(R.drawable.fin_o_stake_dark);
                        }
                    }
                    if (i == 9) {
                        break;
                    } else {
                        AppState.buffer.currentNode.current.cursor = AppState.buffer.currentNode.current.cursor.next;
                    }
                }
            }

            if (GameSettings.levelIndex ==2) {
                playerImage.setImageResource(R.drawable.fin_head2_sku);
                userSignImage.setImageResource(R.drawable.fin_head2_sku);
            }else if (GameSettings.levelIndex ==0) {
                playerImage.setImageResource(R.drawable.fin_head_pos);
                userSignImage.setImageResource(R.drawable.fin_head_pos);
            }

          // playerOffset is half of the head's layout width and is used to centre the head on bar
          // positions.
          playerWidth = playerImage.getLayoutParams().width;
          playerOffset = (int)(playerWidth *0.5f);

            AnimationDrawable[]  wAnims = new AnimationDrawable[5];

            // Set animation drawables for the target markers
            for (rowIndex =0;rowIndex<5;rowIndex++) {
                tgtImages[rowIndex].setBackgroundResource(R.drawable.fin_target_fire_anim);
                wAnims[rowIndex]= (AnimationDrawable) tgtImages[rowIndex].getBackground();
                tgtImages[rowIndex].setVisibility(View.GONE);
            }
            // Animation drawables for Online Records
            for (rowIndex =0;rowIndex<10;rowIndex++) {
                oFireImages[rowIndex].setBackgroundResource(R.drawable.fin_fire_anim);
                fireAnims[rowIndex] = (AnimationDrawable) oFireImages[rowIndex].getBackground();
            }
           // A tie or a record below 1 gets no own-record marker or flame, though signed-in
           // players still see the online label. Otherwise the flame drawable is prepared for
           // updateFireAnims.
           if (tiedRecord || userRecord <1){
               cRecImage.setVisibility(View.INVISIBLE);
               cFireImage.setVisibility(View.INVISIBLE);
               if (PlayLoginFragment.signedIn) {
                   onlineRecTV.setVisibility(View.VISIBLE);
                   onlineSignImage.setVisibility(View.VISIBLE);
               }
            } else {
               // set up animation for the user record fire
               cFireImage.setBackgroundResource(R.drawable.fin_fire_anim);
               fireAnim = (AnimationDrawable) cFireImage.getBackground();
               cRecImage.setBackgroundResource(R.drawable.fin_c_rec);
               cRecImage.setVisibility(View.VISIBLE);
           }
            // GameSession.score 2 or coinTotal 0 hides the online label and sign, overriding the
            // earlier choices.
            if (GameSession.score == 2 || GameSettings.coinTotal==0){
                onlineSignImage.setVisibility(View.INVISIBLE);
                onlineRecTV.setVisibility(View.INVISIBLE);                }


// PROGRESSBAR
            progressBar.setMax(10000);
            progressBar.setProgressTintList(ColorStateList.valueOf(Color.GREEN));
            progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#55FFFFFF")));
            // Progress out of 10000 equals distance × 20, on the same 500-unit scale as the
            // markers: 250 gives 5000, a half-filled bar.
            progressTarget = (int)((currentDistance*0.002f)*10000);


            // Starting position before layout; the slide in animateMarkers starts again from the
            // measured bar position.
            playerImage.setX(progressBar.getX() - playerOffset);

            // The bar fills over 1000 ms on the first showing and at once afterwards;
            // animateMarkers starts it again alongside the head slide when animation is on.
            progressAnimator = ObjectAnimator.ofInt(progressBar,"progress",0, progressTarget);
            progressAnimator.setInterpolator(new AccelerateInterpolator());
            if (!animDone) {
                progressAnimator.setDuration(1000);
            } else {progressAnimator.setDuration(0);}
            progressAnimator.start();

            // Marker placement is deferred past inflation and receives the won and lost strings
            // and the target flames.
            rootView.post(() -> animateMarkers(chalWonString,chalLostString,wAnims));

            // First attempts hide the own-record marker.
            if (attempt==1) {
                attTV.setText(getText(R.string.fin_first_attempt));
                cRecImage.setVisibility(View.GONE);

            } else {
                attTV.setText(getString(R.string.fin_attempt,attempt));
            }

            // Below 499 the distance and unit labels show, and the count-up runs for distances
            // over 30, first attempts or a beaten record; otherwise the final value is shown at
            // once. At 499 or more the stage counts as complete and the distance labels are
            // hidden.
            if (currentDistance <499) {
                yardTV.setText(getText(R.string.unit));
                distTV.setVisibility(View.VISIBLE);
                yardTV.setVisibility(View.VISIBLE);

                if (currentDistance>30 || attempt ==1 || userRecordBeaten){
                    animateDistance(1,currentDistance,animDone,distTV,yardTV,userRecordBeaten);

                } else {
                    updateDistance();
                    finishNoAnim(animDone);
                }
            } else {
                // end of the stage has been reached
                attTV.setText(getString(R.string.fin_stage_complete,attTV.getText()));
                distTV.setVisibility(View.INVISIBLE);
                yardTV.setVisibility(View.INVISIBLE);
                finishNoAnim(animDone);
            }

            // With no online record, all ten flags are removed, overriding the buffer load above.
            if (onlineRec ==0){
                for (int i=0; i<10;i++) {
                    oRecImages[i].setVisibility(View.GONE);
                }
            }

            // Wide mode on a short screen shrinks the retry button by adjust = 1 − 0.52 × (4.83 −
            // height in inches); at 4.5 in that is 1 − 0.52 × 0.33 ≈ 0.83. The main menu button's
            // bottom margin then becomes the new retry height plus 24 dp.
            if (GameSettings.visMode ==1 && activity.heightInches <4.75f){
                savedLayoutParams = retryTV.getLayoutParams();
                float adjust = 1f-(0.52f*(4.83f-activity.heightInches));
                savedLayoutParams.height = (int) (savedLayoutParams.height*adjust);
                retryTV.setLayoutParams(savedLayoutParams);
                // resizeRetryWide reads GameSettings.lives as the retry button's starting height, so
                // the scaled height must be stored there.
                GameSettings.lives = savedLayoutParams.height;
                GameSettings.score = savedLayoutParams.width;

                if (mainMenuTV.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
                    ViewGroup.MarginLayoutParams newParams = ((ViewGroup.MarginLayoutParams)mainMenuTV.getLayoutParams());
                    newParams.setMargins(0,0,8,(int)(savedLayoutParams.height+(24f*activity.density)));
                    mainMenuTV.requestLayout();
                }

            }

//RETRY BUTTON EXIT ANIMATION

            if (animDone && !freezeButtons) {
                ViewGroup.LayoutParams layoutParams = retryTV.getLayoutParams();

                // Exit animation once the slide has already run: va2 goes from 1 to 0 over 380 ms
                // and grows the retry button using the small or wide formula according to visMode.
                ValueAnimator va2 = ValueAnimator.ofFloat(1,0);
                va2.addUpdateListener((GameSettings.visMode==0) ?
                        animation ->
                                resizeRetrySmall(layoutParams, animation) : animation ->
                                resizeRetryWide(layoutParams, animation));

                va2.setDuration(380);
                va2.start();
            }
        }

        // Wide mode with hints on removes the status spacer.
        if (GameSettings.visMode==1 &&GameSettings.showHints){
            spacerView.setVisibility(View.GONE);
        }

        //ACTION BUTTONS - click listeners for the action buttons

        mainMenuTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.sendScreenEvent(GameEnums.ActionType.FIN_MM);
            }

        });

        saveTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the favourite: runState.hasStarted, the icon and favState flip together,
                // a toast reports the change, and stateFlag.value is set before the FIN_SAVE event
                // is sent.
                activity.skunkView.state.stateFlag.value =true;

                if (runState.hasStarted){
                    showToast(" Stage Removed from Favorites ");
                    runState.hasStarted=false;
                    favImage.setImageResource(R.drawable.btn_favorite);
                    favState=1;
                } else {
                    showToast(" Stage Saved to Favorites ");
                    favImage.setImageResource(R.drawable.btn_favorite_checked);
                    favState=2;
                    runState.hasStarted=true;
                }
                activity.sendScreenEvent(GameEnums.ActionType.FIN_SAVE);
            }

        });


        chalTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A challenge click sends FIN_CHAL and then sets stateFlag.value.
                activity.sendScreenEvent(GameEnums.ActionType.FIN_CHAL);
                activity.skunkView.state.stateFlag.value =true;
            }

        });

        retryTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.sendScreenEvent(GameEnums.ActionType.FIN_RETRY);
            }

        });

        retryTV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the click listener still fires. Dragging more than 65 px past
                // any edge, a release or a cancel restores the unpressed image.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    playImage.setImageResource(R.drawable.btn_play_pressed);
                    playImage.setAlpha(1f);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE){
                    // Event coordinates are relative to the view, so right − left and bottom − top
                    // are its width and height.
                    if (event.getX()<-65 || event.getX()>(v.getRight()-v.getLeft()+65) || event.getY()<-65 || event.getY()>(v.getBottom()-v.getTop()+65)) {
                        // touch moved off the retry button
                        playImage.setImageResource(R.drawable.btn_play);
                        playImage.setAlpha(0.8f);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    playImage.setImageResource(R.drawable.btn_play);
                    playImage.setAlpha(0.8f);
                }
                return false;
            }
        });
        // Marks that the views have been bound.
        viewReady=true;
        return rootView;
    }
}
