/*
 * Builds the result screen shown after a stage of a two-player challenge: onCreateView copies the
 * turn, six stage distances and names from the fragment arguments into static fields, fills the
 * score rows, totals and result text, and starts a progress-bar fill. When the sender is viewing
 * (isSender), only their own stages 1 to 3 appear; otherwise the recipient's stages 4 to 6 are
 * shown beside the sender's 1 to 3, coloured green or red by comparison. The head slide along the
 * bar is posted to run after layout, and its end listener sets animationDone so a view built
 * without arguments jumps straight to final values. onPause and onResume fade the visible views
 * out and in, and the buttons forward screen events to the activity.
 */
package com.lanvirel.jumpskunk;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanvirel.jumpskunk.views.TextViewOL;

/**
 * Every view reference and all match state are static, so they are shared by all instances and
 * outlive one view; each onCreateView overwrites the view fields.
 */
public class ResultFragment extends Fragment {

    private static JumpSkunk activity;
    private static GameSettings settings;

    private static TextViewOL scoreHeading1, scoreHeading2, totalHeader, totalPlayerText, totalOpponentText, retryText, backText, resultText;
    private static TextViewOL distanceText, stageText, userNameText, yardText;
    private static TextView saveText, mainMenuText;

    private static ImageView startImage, finImage, playImage, playerImage, targetImage,favImage;
    private static ImageView userImage, recImage;
    private static View statusSpacer, topDivider, topDivider2, topDivider3;
    /**
     * Score cells: indices 0 to 2 hold the viewer's own stage scores and indices 3 to 5 the
     * opponent's, which only the recipient side shows.
     */
    final private static TextViewOL[] scoreTexts = new TextViewOL[6];
    /**
     * One record label per stage, made visible as each stage is reached.
     */
    final private static TextViewOL[] recordTexts = new TextViewOL[3];
    private static ObjectAnimator progressAnimator;
    private static ProgressBar progressBar;
    /**
     * The alpha pulse from 0.4 to 1 is given its 400 ms duration, reverse mode and six repeats in
     * onCreateView.
     */
    private static Animation fadeOutAnim, fadeInAnim, blinkAnim = new AlphaAnimation(0.4F, 1.0F);
    private static AnimationDrawable targetAnimation;

    private static String senderName, recipientName, senderMail;
    /**
     * 1 means the favourite icon is unchecked and 2 means it is checked, as set by onCreateView
     * and onFavoriteClick.
     */
    static int favState;
    private static float oldUserRec, playerX, barWidth, targetOffset, playerOffsetX;
    private float playerTotal, opponentTotal;
    /**
     * turn runs 1 to 3 for the sender and 4 to 6 for the recipient, so the recipient's own
     * distance is distances[turn - 1] and the matching opponent distance is distances[turn - 4].
     */
    private static int turn, playerWidth, playerOffset, progressMax, animatedScore;
    /**
     * totalDistance is the current turn's distance, not a sum; animFraction is the last slide
     * fraction seen by onTargetAnimate.
     */
    private static float totalDistance, animFraction;
    /**
     * Indices 0 to 2 hold the sender's stage distances and indices 3 to 5 the recipient's.
     */
    private static final float[] distances = new float[6];
    private static boolean isSender;
    static boolean animationDone;

    /**
     * Grows the text size in 3-unit steps as the animated value passes each hundred, ramping by
     * 0.3 per unit through the ten units below it only when the final score reaches that hundred.
     * Example: score 250, animated 195 lands in the 190 to 200 band with score > 199, giving 27 +
     * 5 * 0.3 = 28.5; once past 200 it holds 30. For a final score of 195 the same frame stays at
     * 27.
     */
    private static void updateScoreText(float score, TextViewOL scoreText, ValueAnimator animation) {
        // The int cast is only for the band checks; the label below shows the untruncated animated
        // value.
        animatedScore = (int) ((float) animation.getAnimatedValue());
        float size = 27;
        if (animatedScore>390) {
            if (animatedScore>400) {
                size = 36;
            } else if (score > 399f) {
                size = (float) (((animatedScore-390) * 0.3f) + 33);
            } else {
                size = 33;
            }
        } else if (animatedScore>290) {
            if (animatedScore>300) {
                size = 33;
            } else if (score > 299f) {
                size = (float) (((animatedScore-290) * 0.3f) + 30);
            } else {
                size = 30;
            }
        } else if (animatedScore > 190) {
            if (animatedScore > 200) {
                size = 30;
            } else if (score > 199f) {
                size = (float) (((animatedScore - 190) * 0.3f) + 27);
            } else {
                size = 27;
            }
        } else if (animatedScore > 90) {
            if (animatedScore > 100) {
                size = 27;
            } else if (score > 99f) {
                size = (float) (((animatedScore - 90) * 0.3f) + 24);
            } else {
                size = 24;
            }
        } else {
            size = 24;
        }
        scoreText.setTextSize(size);
        scoreText.setText(" " + GameEnums.truncateToTenth((float) animation.getAnimatedValue()) + " ");
    }

    /**
     * Turns the label green as soon as the running value passes a nonzero opponent score. An
     * opponent score of 0 means there is no opponent, so no colour is applied.
     */
    private static void updateScoreColor(TextViewOL scoreText, float otherScore, float score, ValueAnimator animation) {
        scoreText.setText(" " + GameEnums.truncateToTenth((float) animation.getAnimatedValue()) + " ");
        if ((float) animation.getAnimatedValue() > otherScore && otherScore != 0) {
            scoreText.setTextColor(Color.parseColor("#55FF55"));//Green
        }
        // Until 97% of the animation has passed nothing more happens; after that, each remaining
        // frame re-checks for a loss and starts the blink.
        if (!(animation.getAnimatedFraction() > 0.97)) {
            return;
        }
        // Red is judged on the final score, not the running one, so a label that briefly turned
        // green still ends red if the opponent is higher.
        if (otherScore > score && otherScore != 0) {
            scoreText.setTextColor(Color.parseColor("#FF5555"));    //Red
        }
        scoreText.startAnimation(blinkAnim);
    }

    /**
     * Starts at the given int start value and counts up to the score; values of 20 or less are
     * written directly. With animateDone the duration is 0, so the update listener jumps to the
     * final value and size at once.
     */
    private void animateScore(final int startVal, final float score, boolean animateDone, final TextViewOL scoreText) {
        if (score > 20f) {
            final ValueAnimator animation = ValueAnimator.ofFloat(startVal, score);
            if (!animateDone) {
                animation.setDuration(1000);
                animation.setStartDelay(200);
                animation.setInterpolator(new AccelerateInterpolator());
                animation.addUpdateListener(animation1 -> updateScoreText(score, scoreText, animation1));
                animation.start();
            } else {
                animation.setDuration(0);
                animation.setStartDelay(0);
                animation.addUpdateListener(animation1 -> updateScoreText(score, scoreText, animation1));
                animation.start();
            }
        } else {
            scoreText.setText(" " + GameEnums.truncateToTenth(score) + " ");
        }
    }

    /**
     * Animates with colouring only when score exceeds 20 and animateDone is false; otherwise it
     * writes the final text, colour and blink immediately. Equal scores keep the existing colour.
     * Example: score 150 against 120 ends green; against 0 it stays uncoloured but still blinks.
     */
    private void animateScoreWithDelta(final int startVal, final float score, final float otherScore, boolean animateDone, final TextViewOL scoreText) {
        if (score > 20f && !animateDone) {
            final ValueAnimator animation = ValueAnimator.ofFloat(startVal, score);
            animation.setDuration(1000);
            animation.setStartDelay(200);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.addUpdateListener(animation1 -> updateScoreColor(scoreText, otherScore, score, animation1));
            animation.start();
        } else {
            scoreText.setText(" " + GameEnums.truncateToTenth(score) + " ");
            if (otherScore != 0) {
                if (score > otherScore) {
                    scoreText.setTextColor(Color.parseColor("#55FF55"));    //Green
                } else if (otherScore > score) {
                    scoreText.setTextColor(Color.parseColor("#FF5555"));    //Red
                }
            }
            scoreText.startAnimation(blinkAnim);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Retry and play are hidden outright rather than faded; onResume shows them again except
        // on the final stages.
        retryText.setVisibility(View.INVISIBLE);
        playImage.setVisibility(View.INVISIBLE);
        startAllAnimations(fadeOutAnim);
        if (resultText.getVisibility()==View.VISIBLE) {
            resultText.startAnimation(fadeOutAnim);
        }
        if (backText.getVisibility()==View.VISIBLE) {
            backText.startAnimation(fadeOutAnim);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns 3 and 6 end the sender's and the recipient's runs, so retry stays hidden there.
        if ((turn != 3) && (turn != 6)) {
            retryText.setVisibility(View.VISIBLE);
            playImage.setVisibility(View.VISIBLE);
        }
        startAllAnimations(fadeInAnim);
        if (resultText.getVisibility()==View.VISIBLE) {
            // A freshly loaded animation carries the 1300 ms offset, so the shared fadeInAnim used
            // for the other views keeps starting at once.
            Animation textFadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
            textFadeIn.setStartOffset(1300);
            resultText.startAnimation(textFadeIn);
        }
        if (backText.getVisibility()==View.VISIBLE) {
            backText.startAnimation(fadeInAnim);
        }
    }

    /**
     * Applies one shared Animation instance to the fixed views and, for the optional ones, only
     * when they are currently VISIBLE, so hidden views do not flash during a fade.
     */
    private void startAllAnimations(Animation anim) {
        saveText.startAnimation(anim);
        userNameText.startAnimation(anim);
        distanceText.startAnimation(anim);
        stageText.startAnimation(anim);
        yardText.startAnimation(anim);
        progressBar.startAnimation(anim);
        playerImage.startAnimation(anim);
        finImage.startAnimation(anim);
        if (recordTexts[0].getVisibility()==View.VISIBLE) {
            recordTexts[0].startAnimation(anim);
        }
        if (recordTexts[1].getVisibility()==View.VISIBLE) {
            recordTexts[1].startAnimation(anim);
        }
        if (recordTexts[2].getVisibility()==View.VISIBLE) {
            recordTexts[2].startAnimation(anim);
        }
        if (targetImage.getVisibility()==View.VISIBLE) {
            targetImage.startAnimation(anim);
        }
        if (favImage.getVisibility()==View.VISIBLE) {
            favImage.startAnimation(anim);
        }
        userImage.startAnimation(anim);
        startImage.startAnimation(anim);
        if(playImage.getVisibility()==View.VISIBLE) {
            playImage.setAnimation(anim);
        }
        if (totalPlayerText.getVisibility()==View.VISIBLE) {
            totalPlayerText.startAnimation(anim);
        }
        if (totalOpponentText.getVisibility()==View.VISIBLE) {
            totalOpponentText.startAnimation(anim);
        }
        if(mainMenuText.getVisibility()==View.VISIBLE) {
            mainMenuText.startAnimation(anim);
        }
        if (topDivider.getVisibility()==View.VISIBLE) {
            topDivider.startAnimation(anim);
        }
        if (topDivider2.getVisibility()==View.VISIBLE) {
            topDivider2.startAnimation(anim);
        }
        if (topDivider3.getVisibility()==View.VISIBLE) {
            topDivider3.startAnimation(anim);
        }
        if (scoreTexts[0].getVisibility()==View.VISIBLE) {
            scoreTexts[0].startAnimation(anim);
        }
        if (scoreTexts[1].getVisibility()==View.VISIBLE) {
            scoreTexts[1].startAnimation(anim);
        }
        if (scoreTexts[2].getVisibility()==View.VISIBLE) {
            scoreTexts[2].startAnimation(anim);
        }
        if (scoreTexts[3].getVisibility()==View.VISIBLE) {
            scoreTexts[3].startAnimation(anim);
        }
        if (scoreTexts[4].getVisibility()==View.VISIBLE) {
            scoreTexts[4].startAnimation(anim);
        }
        if (scoreTexts[5].getVisibility()==View.VISIBLE) {
            scoreTexts[5].startAnimation(anim);
        }
        if (totalHeader.getVisibility()==View.VISIBLE) {
            totalHeader.startAnimation(anim);
        }
    }

    /**
     * Recipient only. The fire animation starts on the single frame where the slide fraction first
     * crosses opponent distance / current distance; prevFraction keeps it from restarting on later
     * frames. Example: opponent 200, current 400 gives a ratio of 0.5, so it fires on the first
     * frame past half. If the current distance is shorter, the ratio is above 1 and never crossed,
     * and the fail animation starts on frames past 0.99 instead.
     */
    private static void onTargetAnimate(ObjectAnimator animation, ValueAnimator animation2) {
        float prevFraction = animFraction;
        animFraction = animation.getAnimatedFraction();
        if (!isSender) {
            if (animFraction > (distances[turn - 4] / totalDistance)
                    && !(prevFraction > (distances[turn - 4] / totalDistance))) {
                targetImage.setBackgroundResource(R.drawable.fin_target_fire_anim);
                targetAnimation = (AnimationDrawable) targetImage.getBackground();
                targetImage.setImageResource(R.drawable.blank_iv);
                targetAnimation.start();
            }
            if ((distances[turn - 1] < distances[turn - 4]) && (animFraction > 0.99F)) {
                targetImage.setBackgroundResource(R.drawable.fin_target_fail_anim);
                targetAnimation = (AnimationDrawable) targetImage.getBackground();
                targetImage.setImageResource(R.drawable.blank_iv);
                targetAnimation.start();
            }
        }
    }

    private void startPlayerSlide() {
        // Runs after layout through root.post, so the bar's x and width are real values here.
        playerX = progressBar.getX();
        barWidth = progressBar.getWidth();
        // The bar spans 500 distance units: offset = distance * 0.002 * width. Example: 250 on an
        // 800 px bar gives 400 px.
        targetOffset = (0.002F * totalDistance) * barWidth;
        // From 810 upward the offset is fixed at 35 px beyond the bar's end; between 500 and 810
        // the plain formula applies.
        if (totalDistance >= 810) {
            targetOffset = barWidth + 35;
        }
        // Subtracting half the head's width keeps the head's centre on the bar position.
        ObjectAnimator animation = ObjectAnimator.ofFloat(playerImage, "x",
                playerX - playerOffset, playerX + targetOffset - playerOffset);
        animation.setInterpolator(new AccelerateInterpolator());
        // On a first showing the slide runs for 1 s with the progress fill started alongside it;
        // once animationDone is set it jumps straight to the end.
        if (!animationDone) {
            animation.setDuration(1000);
            animation.start();
            progressAnimator.start();
        } else {
            animation.setDuration(0);
            animation.start();
        }
        if (!isSender) {
            // The target marker uses the same 500-unit scale at the opponent's distance, shifted
            // 20 px left. Example: 250 on an 800 px bar gives x = 380.
            playerOffsetX = ((distances[turn - 4] / 500) * barWidth);
            targetImage.setVisibility(View.VISIBLE);
            targetImage.setX(playerOffsetX - 20f);
        } else {
            targetImage.setVisibility(View.INVISIBLE);
        }
        // Resetting the fraction lets onTargetAnimate's crossing check start from zero for this
        // slide.
        animFraction = 0;
        animation.addUpdateListener(animation1 -> onTargetAnimate(animation, animation1));
        // When the slide ends, this listener sets animationDone.
        animation.addListener(new ResultAnimEndListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity must be a JumpSkunk, because settings and the screen events are reached
        // through it.
        activity = (JumpSkunk) getActivity();
        final View root = inflater.inflate(R.layout.frag_p3_result, container, false);
        settings = activity.skunkView.state.settings;
        saveText = root.findViewById(R.id.finSaveTV);
        finImage = root.findViewById(R.id.finFinIV);
        retryText = root.findViewById(R.id.finRetryTV);
        mainMenuText = root.findViewById(R.id.finMMTV);
        recordTexts[1] = root.findViewById(R.id.fLocalRecTV);
        recordTexts[2] = root.findViewById(R.id.fOnlineRecTV);
        recordTexts[0] = root.findViewById(R.id.fUserRecTV);
        stageText = root.findViewById(R.id.fAttTV);
        distanceText = root.findViewById(R.id.fDistTV);
        userNameText = root.findViewById(R.id.fUserNameTV);
        progressBar = root.findViewById(R.id.finPB);
        playerImage = root.findViewById(R.id.finPlayerIV);
        recImage = root.findViewById(R.id.finCRecIV);
        targetImage = root.findViewById(R.id.finTgtIV);
        yardText = root.findViewById(R.id.fYardTV);
        userImage = root.findViewById(R.id.finUserIV);
        favImage = root.findViewById(R.id.finFavIV);
        startImage = root.findViewById(R.id.finStartIV);
        playImage = root.findViewById(R.id.finPlayIV);
        topDivider = root.findViewById(R.id.topDividerV);
        topDivider2 = root.findViewById(R.id.topDivider2V);
        topDivider3 = root.findViewById(R.id.topDivider3V);
        scoreHeading1 = root.findViewById(R.id.scoreHeading1TV);
        scoreHeading2 = root.findViewById(R.id.scoreHeading2TV);
        scoreTexts[0] = root.findViewById(R.id.s1TV);
        scoreTexts[1] = root.findViewById(R.id.s2TV);
        scoreTexts[2] = root.findViewById(R.id.s3TV);
        scoreTexts[3] = root.findViewById(R.id.s4TV);
        scoreTexts[4] = root.findViewById(R.id.s5TV);
        scoreTexts[5] = root.findViewById(R.id.s6TV);
        totalHeader = root.findViewById(R.id.totalHeaderTV);
        totalPlayerText = root.findViewById(R.id.totalPTV);
        totalOpponentText = root.findViewById(R.id.totalOTV);
        resultText = root.findViewById(R.id.resultTV);
        backText = root.findViewById(R.id.p3ResBackTV);
        statusSpacer = root.findViewById(R.id.p3FinStatusSpacerV);
        fadeOutAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_out_400);
        fadeInAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        // With no arguments, the static match state from the previous creation is reused as it
        // stands, including animationDone.
        final Bundle bundle = this.getArguments();
        if (bundle != null) {
            Log.e("|FragP3Result| ", bundle.toString());
            // Each build with arguments resets the favourite icon and favState to unchecked,
            // without touching settings.hasStarted.
            favImage.setImageResource(R.drawable.btn_favorite);
            favState = 1;
            turn = bundle.getInt("turn");
            distances[0] = bundle.getFloat("d1");
            distances[1] = bundle.getFloat("d2");
            distances[2] = bundle.getFloat("d3");
            distances[3] = bundle.getFloat("d4");
            distances[4] = bundle.getFloat("d5");
            distances[5] = bundle.getFloat("d6");
            senderName = bundle.getString("sName");
            recipientName = bundle.getString("rName");
            senderMail = bundle.getString("sMail");
            isSender = bundle.getBoolean("isSender");
            scoreHeading2.setText(" " + senderName + " ");
            // Six reverse repeats give seven alpha passes of 400 ms, about 2.8 s of blinking.
            blinkAnim.setDuration(400);
            blinkAnim.setRepeatMode(Animation.REVERSE);
            blinkAnim.setRepeatCount(6);
            totalDistance = distances[turn - 1];
            if (!isSender) {
                int r = 0;
                topDivider.setVisibility(View.VISIBLE);
                // Loops over the recipient's turns so far. Example: turn 5 runs i = 3 and 4,
                // filling own rows 0 and 1 with distances[3] and [4] and opponent rows 3 and 4
                // with distances[0] and [1].
                for (int i = 3; i < turn; i++) {
                    scoreTexts[i - 3].setText(" " + distances[i] + " ");
                    scoreTexts[i - 3].setVisibility(View.VISIBLE);
                    scoreTexts[i].setText(" " + distances[i - 3] + " ");
                    scoreTexts[i].setVisibility(View.VISIBLE);
                    recordTexts[i - 3].setVisibility(View.VISIBLE);
                    // Animates the current stage's own row against the opponent's matching stage,
                    // replacing the plain text set above for that row.
                    animateScoreWithDelta(1, distances[turn - 1], distances[turn - 4], false, scoreTexts[turn - 4]);
                    // Colours the earlier own rows (r below turn - 4) green for a stage won and
                    // red for a stage lost; a tie keeps the default colour. The current row is
                    // coloured by the animation.
                    while (r < turn - 4) {
                        if (distances[r] < distances[r + 3]) {
                            scoreTexts[r].setTextColor(Color.parseColor("#55FF55"));        //Green
                        } else if (distances[r] > distances[r + 3]) {
                            scoreTexts[r].setTextColor(Color.parseColor("#FF5555"));        //Red
                        }
                        r++;
                    }
                    r = 0;
                }
                // Turn 6 is the recipient's last stage: it compares stage totals, hides retry and
                // shows back.
                if (turn == 6) {
                    totalHeader.setVisibility(View.VISIBLE);
                    totalPlayerText.setVisibility(View.VISIBLE);
                    totalOpponentText.setVisibility(View.VISIBLE);
                    playerTotal = distances[3] + distances[4] + distances[5];
                    opponentTotal = distances[0] + distances[1] + distances[2];
                    animateScoreWithDelta(1, playerTotal, opponentTotal, false, totalPlayerText);
                    totalOpponentText.setText(" " + GameEnums.truncateToTenth(opponentTotal) + " ");
                    topDivider2.setVisibility(View.VISIBLE);
                    playImage.setVisibility(View.INVISIBLE);
                    retryText.setVisibility(View.INVISIBLE);
                    backText.setVisibility(View.VISIBLE);
                }
            } else {
                // The sender never sees the opponent column or its headings.
                scoreTexts[3].setVisibility(View.INVISIBLE);
                scoreTexts[4].setVisibility(View.INVISIBLE);
                scoreTexts[5].setVisibility(View.INVISIBLE);
                scoreHeading1.setVisibility(View.INVISIBLE);
                scoreHeading2.setVisibility(View.INVISIBLE);
                totalOpponentText.setVisibility(View.INVISIBLE);
                // An opponent score of 0 makes animateScoreWithDelta leave the sender's current
                // row uncoloured.
                animateScoreWithDelta(1, distances[turn - 1], 0, false, scoreTexts[turn - 1]);
                scoreTexts[turn - 1].setVisibility(View.VISIBLE);
                recordTexts[turn - 1].setVisibility(View.VISIBLE);
                for (int i = 0; i < turn - 1; i++) {
                    scoreTexts[i].setText(" " + distances[i] + " ");
                    scoreTexts[i].setVisibility(View.VISIBLE);
                    recordTexts[i].setVisibility(View.VISIBLE);
                }
                // Turn 3 is the sender's last stage, so the total is shown and retry gives way to
                // back.
                if (turn == 3) {
                    totalHeader.setVisibility(View.VISIBLE);
                    totalPlayerText.setVisibility(View.VISIBLE);
                    totalOpponentText.setVisibility(View.INVISIBLE);
                    playerTotal = distances[0] + distances[1] + distances[2];
                    animateScoreWithDelta(1, playerTotal, 0, false, totalPlayerText);
                    topDivider3.setVisibility(View.VISIBLE);
                    playImage.setVisibility(View.INVISIBLE);
                    retryText.setVisibility(View.INVISIBLE);
                    backText.setVisibility(View.VISIBLE);
                }
            }
            oldUserRec = bundle.getInt("oldUserRec");
            String uName = bundle.getString("currentUser");
            // New arguments always restart the animations at full length.
            animationDone = false;
            if (uName != null) {
                userNameText.setText(" " + uName + " ");
            } else {
                userNameText.setText("ERROR! currentUser is NULL!");
            }
        }
        // The status spacer is removed only when visMode is nonzero and hints are shown.
        if (GameSettings.visMode != 0 && GameSettings.showHints) {
            statusSpacer.setVisibility(View.GONE);
        }
        // Level indices 0 and 2 swap the head image; other levels keep the layout's image.
        if (GameSettings.levelIndex==2) {
            playerImage.setImageResource(R.drawable.fin_head2_sku);
        } else if (GameSettings.levelIndex==0) {
            playerImage.setImageResource(R.drawable.fin_head_pos);
        }
        playerWidth = playerImage.getLayoutParams().width;
        // Half the layout width centres the head on positions along the bar.
        playerOffset = (int) (playerWidth * 0.5f);
        targetAnimation = (AnimationDrawable) targetImage.getBackground();
        // The target stays GONE until startPlayerSlide shows it for the recipient.
        targetImage.setVisibility(View.GONE);
        // A max of 10000 gives the bar fine resolution; progressMax = distance * 20, so 250 fills
        // half the bar and 500 fills it completely. ProgressBar clamps larger values to the max.
        progressBar.setMax(10000);
        progressBar.setProgressTintList(ColorStateList.valueOf(0xFF00FF00));
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(0x1AFFFFFF));
        progressMax = (int) (totalDistance * 0.002F * 10000f);
        // This runs before layout, so the posted startPlayerSlide sets the real start position.
        playerImage.setX(progressBar.getX() - playerOffset);
        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, progressMax);
        progressAnimator.setInterpolator(new AccelerateInterpolator());
        // Once animationDone is set, the bar is filled at once instead of over 1 s.
        if (!animationDone) {
            progressAnimator.setDuration(1000);
        } else {
            progressAnimator.setDuration(0);
        }
        progressAnimator.start();
        root.post(this::startPlayerSlide);
        // The sender's stage label is the turn itself; the recipient's is turn - 3, so turn 5
        // shows "Stage 2".
        if (isSender) {
            if (turn == 3) {
                resultText.setVisibility(View.VISIBLE);
                resultText.setText(" Challenge sent to " + recipientName + " ");
            }
            stageText.setText(" Stage " + turn + ": ");
        } else {
            if (turn == 6) {
                resultText.setVisibility(View.VISIBLE);
                // The winner is decided by comparing the two three-stage sums; equal sums show a
                // tie.
                if ((distances[3] + distances[4] + distances[5]) > (distances[0] + distances[1] + distances[2])) {
                    resultText.setText(" You Won! ");
                } else if ((distances[3] + distances[4] + distances[5]) < (distances[0] + distances[1] + distances[2])) {
                    resultText.setText(" You Lost! ");
                } else {
                    resultText.setText(" Tie! ");
                }
            }
            stageText.setText(" Stage " + (turn - 3) + ": ");
        }
        // Distances of 498 or more leave the distance label untouched; from 31 up to 498 it counts
        // up, and 30 or less is written directly.
        if (totalDistance < 498) {
            if (totalDistance > 30) {
                animateScore(1, totalDistance, animationDone, distanceText);
            } else {
                distanceText.setText(" " + GameEnums.truncateToTenth(totalDistance) + " ");
            }
        }
        mainMenuText.setOnClickListener(QuickClick -> onMainMenuClick(QuickClick));
        saveText.setOnClickListener(QuickClick -> onFavoriteClick(QuickClick));
        retryText.setOnClickListener(QuickClick -> onRetryClick(QuickClick));
        // The touch listener only swaps the play image; the click on the same view sends the retry
        // event.
        retryText.setOnTouchListener((view, event) -> onPlayTouch(view, event));
        backText.setOnClickListener(QuickClick -> onBackClick(QuickClick));
        return root;
    }

    /**
     * Always returns false, so the click listener on retryText still fires. On the final stages (3
     * or 6) no press image is shown. A move more than 65 px outside any edge, a release or a cancel
     * restores the normal play image.
     */
    private static boolean onPlayTouch(View quick_View, MotionEvent quick_Event) {
        if ((turn == 3) || (turn == 6)) {
            return false;
        } else if (quick_Event.getAction() == MotionEvent.ACTION_MOVE) {
            if ((quick_Event.getX() < -65f) || (quick_Event.getX() > (quick_View.getRight() - quick_View.getLeft()) + 65) || (quick_Event.getY() < -65f) || (quick_Event.getY() > (quick_View.getBottom() - quick_View.getTop()) + 65)) {
                playImage.setImageResource(R.drawable.btn_play);
                playImage.setAlpha(0.8f);
                return false;
            }
        } else if (quick_Event.getAction() == MotionEvent.ACTION_UP || quick_Event.getAction() == MotionEvent.ACTION_CANCEL) {
            playImage.setImageResource(R.drawable.btn_play);
            playImage.setAlpha(0.8f);
        } else if (quick_Event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        } else {
            playImage.setImageResource(R.drawable.btn_play_pressed);
            playImage.setAlpha(1.0f);
            return false;
        }
        return false;
    }

    /**
     * Sends the same FIN_MM event as the main menu button.
     */
    private static void onBackClick(View quick_View) {
        activity.sendScreenEvent(GameEnums.ActionType.FIN_MM);
    }

    private static void onRetryClick(View quick_View) {
        activity.sendScreenEvent(GameEnums.ActionType.FIN_RETRY);
    }

    /**
     * Favourite state lives in settings.hasStarted: true means checked (favState 2), false means
     * unchecked (favState 1). Each tap flips it, marks the settings dirty and sends FIN_SAVE.
     */
    private static void onFavoriteClick(View quick_View) {
        activity.skunkView.state.settings.isDirty = true;
        if (settings.hasStarted) {
            settings.hasStarted = false;
            favImage.setImageResource(R.drawable.btn_favorite);
            favState = 1;
        } else {
            favImage.setImageResource(R.drawable.btn_favorite_checked);
            favState = 2;
            settings.hasStarted = true;
        }
        activity.sendScreenEvent(GameEnums.ActionType.FIN_SAVE);
    }

    private static void onMainMenuClick(View quick_View) {
        activity.sendScreenEvent(GameEnums.ActionType.FIN_MM);
    }
}
