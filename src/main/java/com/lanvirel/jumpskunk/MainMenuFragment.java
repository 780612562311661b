/*
 * Builds and runs the game's main menu screen: onCreateView inflates the layout, reads its
 * arguments bundle and wires each button, and most handlers only forward an action to the hosting
 * JumpSkunk activity through sendScreenEvent. Views, the activity and shared flags live in static
 * fields, so the static handlers, the nested ModeSpinnerListener and the post methods all reach
 * the most recently created view. onResume animates the widgets in and onPause animates them out.
 * Other code can queue label, cloud, premium and popup updates through the post methods once a
 * view exists. A game mode is an int from 1 to 3 that picks a name and value pair in modeNames.
 */
package com.lanvirel.jumpskunk;

import android.animation.ValueAnimator;
import android.graphics.Rect;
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanvirel.jumpskunk.views.TextViewOL;

public class MainMenuFragment extends Fragment {
    /**
     * Read from the arguments in onCreateView. onResume uses it to choose the long fade-in, but
     * only when animSlide is false.
     */
    private static Boolean animFade;
    /**
     * Set from the arguments and by updateCloudIcon. When it is false, onResume also animates the
     * cloud icon in.
     */
    private static Boolean cloudConnected;
    /**
     * A View visibility value taken from the arguments and applied to both the load button and the
     * new stage button.
     */
    private static int loadVis;
    /**
     * 0 means no play button resize, and onResume then animates the play button in. 1 selects the
     * shrink path in animatePlaySize or the width animation. Any other nonzero value uses the
     * orientation-based path.
     */
    private static int fromFragFin;
    /**
     * Assigned only when fromFragFin is nonzero, just before the resize animator that reads it
     * starts.
     */
    private static float density;
    /**
     * Alternating display names and values. Entry 2*(mode-1) is the label for a mode, and entry
     * 2*position+1 is the value stored in GameSettings.theme.
     */
    private static String[] modeNames;
    /**
     * The hosting activity, cast in onCreateView. Every screen event from this class goes through
     * it.
     */
    private static JumpSkunk game;
    /**
     * Views are held in static fields so the static handlers and ModeSpinnerListener can reach
     * them. Each onCreateView reassigns them to the newly inflated layout.
     */
    private static TextView playButton;
    private static TextView quitButton;
    private static TextView optionsButton;
    private static TextView playVsButton;
    private static TextView charButton;
    private static TextView helpButton;
    private static TextView todButton;
    static TextView todLabel;
    static TextView loadButton;
    static TextView vsButton;
    static TextView soundButton;
    static TextView vibButton;
    static TextView signInButton;
    static TextView userOvalLabel;
    static TextViewOL modeLabel;
    private static ImageView soundIcon;
    private static ImageView vibIcon;
    private static ImageView newStageButton;
    private static ImageView rotateButton;
    private static ImageView optLabelButton;
    private static ImageView charIcon;
    private static ImageView sendRequestButton;
    private static ImageView playIcon;
    private static ImageView playIconButton;
    private static ImageView cloudIcon;
    /**
     * Hidden in onCreateView when GameSettings.showHints is set.
     */
    static View loadingOverlay;
    /**
     * Copied from the settings on each press of the quit button and used only to size hitRect.
     */
    private static float touchX;
    private static float touchY;
    /**
     * Assigned only when onCreateView receives arguments, which is why setMode checks it for null.
     */
    private static CustomSpinner modeSpinner;
    private static boolean popupShown;
    /**
     * Replaced by every showPopup call. updatePopupAlpha always reads the current instance.
     */
    private static ValueAnimator popupAnimator;
    private static View rootView;
    /**
     * Runs the play button resize for 380 ms when fromFragFin is nonzero.
     */
    private static ValueAnimator slideAnimator;
    /**
     * Stored in the parent's coordinates and rebuilt on each ACTION_DOWN of the quit button.
     */
    static Rect hitRect = new Rect();
    /**
     * Loaded from R.anim.slide_in_left. onResume uses it as the entry animation for the left-hand
     * widgets.
     */
    Animation fadeInAnim;
    LinearLayout buttonRow;
    /**
     * Serves only as the loop counter while the spinner names are built.
     */
    private int spinnerIndex;
    FragmentHelper fragmentHelper;
    private String spinnerText;
    TextViewOL userNameTV;
    TextViewOL helpLabel;
    TextViewOL newStageLabel;
    TextViewOL popupLabel;
    TextViewOL messageTV;
    TextViewOL premiumButton;
    TextViewOL premiumLabel;
    Animation slideOutUp;
    Animation slideInDown;
    Animation slideInRight;
    Animation slideOutRight;
    Animation fadeIn;
    Animation fadeInSecond;
    Animation fadeOut;
    Animation slideOutLeft;
    /**
     * Defaults to true but is overwritten from the arguments. When true, onResume chooses the
     * slide-in path over the fade path.
     */
    private boolean animSlide = true;
    /**
     * Set from the arguments. It decides whether todLabel shows and whether it takes part in the
     * enter and exit animations.
     */
    private boolean todVis = false;
    boolean created = false;
    private String userNameArg = null;
    private String spinnerArg = null;
    /**
     * One instance serves as both the touch listener and the selection listener, so it can link a
     * touch to the selection that follows.
     */
    private ModeSpinnerListener spinnerListener = new ModeSpinnerListener();

    /**
     * Each frame copies the animator's int into the play button's width. It is used when
     * fromFragFin is 1 and visMode is 0, shrinking the button from 250dp to 180dp.
     */
    private static void animatePlayWidth(ValueAnimator valueAnimator) {
        int intValue = (Integer) valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = playButton.getLayoutParams();
        layoutParams.width = intValue;
        playButton.setLayoutParams(layoutParams);
    }

    /**
     * The animator value runs from 1 to 0. Width and height are linear in that value and are
     * written to the play button's layout params on every frame.
     */
    private static void animatePlaySize(ValueAnimator valueAnimator) {
        int width;
        float height;
        // At density 2 with a widthPixels of 1080, the width goes from 1080 - 48 = 1032 px at
        // value 1 down to 360 px at value 0. The height ends at 156dp.
        if (fromFragFin == 1) {
            float scale = density;
            width = (int) (scale * 180.0f + (game.widthPixels - 48 - scale * 180.0f) * (Float) valueAnimator.getAnimatedValue());
            // The height starts at GameSettings.lives, taken as pixels, and ends at 156dp.
            height = density * 156.0f + (GameSettings.lives - density * 156.0f) * (Float) valueAnimator.getAnimatedValue();
        } else {
            float scale;
            float baseHeight;
            float growth;
            // In both branches the width goes from 229dp to 180dp. Orientation 0 shrinks the
            // height from 150dp to 136dp, and other orientations shrink it from 156dp to 150dp. At
            // density 2 with orientation 0, the button goes from 458 by 300 px to 360 by 272 px.
            if (game.orientation == 0) {
                float d = density;
                width = (int) (180.0f * d + d * 49.0f * (Float) valueAnimator.getAnimatedValue());
                scale = density;
                baseHeight = 136.0f * scale;
                growth = 14.0f;
            } else {
                float d = density;
                width = (int) (180.0f * d + d * 49.0f * (Float) valueAnimator.getAnimatedValue());
                scale = density;
                baseHeight = 150.0f * scale;
                growth = 6.0f;
            }
            height = baseHeight + scale * growth * (Float) valueAnimator.getAnimatedValue();
        }
        // The height is cut to whole pixels, so fractions are dropped rather than rounded.
        int heightPx = (int) height;
        ViewGroup.LayoutParams layoutParams = playButton.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = heightPx;
        playButton.setLayoutParams(layoutParams);
    }

    /**
     * Reports the click, then cycles the sound setting and shows the matching icon and popup
     * through toggleSoundMode(4).
     */
    private void onSoundClick(View view) {
        game.sendScreenEvent(GameEnums.ActionType.MM_SOUND);
        toggleSoundMode(4);
    }

    /**
     * Returning false leaves the long press unconsumed, so Android still delivers the click on
     * release. The same applies to every long-click handler here.
     */
    private static boolean onSoundLongClick(View view) {
        game.sendScreenEvent(GameEnums.ActionType.MM_SOUND_LONG);
        return false;
    }

    private void onVibClick(View view) {
        game.sendScreenEvent(GameEnums.ActionType.MM_VIB);
        toggleVibMode((short) 4);
    }

    private static void onHelpClick(View view) {
        game.sendScreenEvent(GameEnums.ActionType.MM_HELP);
    }

    private static boolean onHelpLongClick(View view) {
        game.sendScreenEvent(GameEnums.ActionType.MM_HELP_LONG);
        return false;
    }

    private static boolean onVibLongClick(View view) {
        game.sendScreenEvent(GameEnums.ActionType.MM_VIB_LONG);
        return false;
    }

    private static void onNewStageClick(View view) {
        game.sendScreenEvent(GameEnums.ActionType.MM_NEW_STAGE);
    }

    private static boolean onNewStageLongClick(View view) {
        // A long press on the new stage label sends DAY_SUBMIT, not an MM_ action.
        game.sendScreenEvent(GameEnums.ActionType.DAY_SUBMIT);
        return false;
    }

    private static void onUserOvalClick(View view) {
        game.sendScreenEvent(GameEnums.ActionType.MM_USER_OVAL);
    }

    private static void onVsClick(View view) {
        game.sendScreenEvent(GameEnums.ActionType.MM_VS);
    }

    // Highlights the quit icon while the finger stays inside a slightly enlarged hit area.
    private static boolean onQuitTouch(View view, MotionEvent motionEvent) {
        // On a move, while the finger stays inside hitRect, the highlight is kept.
        // Once it leaves, control falls through and the icon is dimmed.
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            // getX and getY are relative to the view. Adding its left and top turns them into
            // parent coordinates to match hitRect.
            if (hitRect.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
                return false;
            }
        } else {
            // On a press, hitRect is in the parent's coordinates and is enlarged by
            // margins scaled from settings.bounceFactor and settings.spawnDelay. It is rebuilt on
            // every press.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // A press on the quit button raises the alpha of playIcon, not of the quit button
                // itself.
                playIcon.setAlpha(1.0f);
                GameSettings gameSettings = game.skunkView.state.settings;
                touchX = gameSettings.bounceFactor;
                touchY = gameSettings.spawnDelay;
                hitRect.set(view.getLeft() - (int) (touchX * 0.0099597825f), view.getTop() - (int) (touchY * 0.0216049382716049),
                        view.getRight() + (int) (touchX * 0.010757307f), view.getBottom() + (int) (touchY * 0.022462277f));
                return false;
            }
            // A release dims the icon. Any other action leaves the alpha as it
            // is.
            if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
        }
        playIcon.setAlpha(0.8f);
        // Returning false lets the quit button's click listener still fire.
        return false;
    }

    private static boolean onVsLongClick(View view) {
        game.sendScreenEvent(GameEnums.ActionType.MM_VS_LONG);
        return false;
    }

    private static void onRotateClick(View view) {
        game.sendScreenEvent(GameEnums.ActionType.MM_ROTATE);
    }

    private static void onSendRequestClick(View view) {
        game.sendScreenEvent(GameEnums.ActionType.MM_SENDREQUEST);
    }

    private static void onCharClick(View view) {
        game.sendScreenEvent(GameEnums.ActionType.MM_CHAR);
    }

    private static boolean onCharLongClick(View view) {
        game.sendScreenEvent(GameEnums.ActionType.MM_CHAR_LONG);
        return false;
    }

    private static void onCloudClick(View view) {
        game.sendScreenEvent(GameEnums.ActionType.MM_NO_CLOUD);
    }

    private static void onPremiumClick(View view) {
        game.sendScreenEvent(GameEnums.ActionType.MM_PREMIUM);
    }

    private static void onQuitClick(View view) {
        game.sendScreenEvent(GameEnums.ActionType.MM_QUIT);
    }

    private static void onOptClick(View view) {
        game.sendScreenEvent(GameEnums.ActionType.MM_OPT);
    }

    private static boolean onOptLongClick(View view) {
        game.sendScreenEvent(GameEnums.ActionType.MM_OPT_LONG);
        return false;
    }

    private static void onLoadClick(View view) {
        game.sendScreenEvent(GameEnums.ActionType.MM_LOAD);
    }

    private static void onPlayClick(View view) {
        JumpSkunk jumpSkunk = game;
        jumpSkunk.sendScreenEvent(GameEnums.ActionType.MM_PLAY);
    }

    /**
     * Swaps the play image on press. A move more than 65 px past any edge, a release or a cancel
     * restores the normal image. Always returns false so the click still fires.
     */
    private static boolean onPlayTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            // The view's width and height come from right minus left and bottom minus top. For a
            // view 200 px wide, an x of 266 is more than 65 px past the right edge and resets the
            // image, while 265 does not.
            if (x < -65.0f || x > view.getRight() - view.getLeft() + 65 || y < -65.0f || y > view.getBottom() - view.getTop() + 65) {
                playIconButton.setImageResource(R.drawable.btn_play);
                playIconButton.setAlpha(0.8f);
                return false;
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            playIconButton.setImageResource(R.drawable.btn_play);
            playIconButton.setAlpha(0.8f);
            return false;
        } else if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        } else {
            playIconButton.setImageResource(R.drawable.btn_play_pressed);
            playIconButton.setAlpha(1.0f);
            return false;
        }
        return false;
    }

    /**
     * todLabel stays hidden until a later onCreateView shows it again from the todVis argument.
     */
    private static void onTodClick(View view) {
        todLabel.setVisibility(View.INVISIBLE);
        game.sendScreenEvent(GameEnums.ActionType.MM_TOD);
    }

    /**
     * The assignment inside the condition records the connection state. Disconnected shows the
     * icon with a fade-in, and connected hides it and starts the fade-out.
     */
    private void updateCloudIcon(boolean disconnected) {
        if (!(cloudConnected = !disconnected)) {
            cloudIcon.setVisibility(View.VISIBLE);
            cloudIcon.startAnimation(this.fadeIn);
            return;
        }
        cloudIcon.setVisibility(View.INVISIBLE);
        cloudIcon.startAnimation(fadeOut);
    }

    /**
     * Callers must pass 1 to 3, because unlike setMode this method does not clamp the mode before
     * indexing modeNames. Mode 1, mode 2 and any other mode each get their own fixed text color.
     */
    private static void setModeLabel(int mode) {
        modeLabel.setText(modeNames[(mode - 1) * 2]);
        if (mode == 1) {
            modeLabel.setTextColor(-16711936);
        } else if (mode == 2) {
            modeLabel.setTextColor(-1);
        } else {
            modeLabel.setTextColor(-65536);
        }
    }

    /**
     * A name that is exactly " OFFLINE ", spaces included, is ignored. Any other name fades in and
     * hides the sign-in oval.
     */
    private void showUserName(String str) {
        if (!str.equals(" OFFLINE ")) {
            userNameTV.startAnimation(this.fadeIn);
            userNameTV.setText(str);
            userOvalLabel.clearAnimation();
            userOvalLabel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Checks the current visibility first, so repeated calls neither restart the animation nor
     * flip a label that is already in the requested state. Hiding uses GONE.
     */
    private void setPremiumVisible(boolean visible) {
        if (!visible) {
            if (this.premiumLabel.getVisibility() == View.VISIBLE) {
                this.premiumLabel.setVisibility(View.GONE);
                this.premiumLabel.startAnimation(fadeOut);
            }
            return;
        }
        if (this.premiumLabel.getVisibility() == View.GONE) {
            this.premiumLabel.setVisibility(View.VISIBLE);
            this.premiumLabel.startAnimation(this.fadeIn);
        }
    }

    /**
     * Calls showPopup directly. It is the target of postPopupMessage.
     */
    private void showPopupMessage(String str) {
        showPopup(str);
    }

    // Mode 4 cycles the sound setting, any other value is stored directly.
    private final void toggleSoundMode(int mode) {
        // The value cycles 0, 1, 2, 0. For example, a stored 2 becomes 3, which is over 2, so it
        // wraps to 0 and shows the sound-off icon and popup. A stored value is never checked
        // against this range before the increment.
        if (mode == 4) {
            GameSettings options = JumpSkunk.gameState.settings;
            if (++options.bestCombo > 2) {
                options.bestCombo = 0;
            }
            short soundMode = options.bestCombo;
            if (soundMode == 0) {
                soundIcon.setImageResource(R.drawable.btn_sound_off);
                showPopup(getResources().getString(R.string.mm_sound_off));
            } else if (soundMode == 1) {
                soundIcon.setImageResource(R.drawable.btn_sound_on);
                showPopup(getResources().getString(R.string.mm_sound_on));
            } else {
                soundIcon.setImageResource(R.drawable.btn_sound_cust);
                showPopup(getResources().getString(R.string.mm_sound_custom));
            }
        } else {
            // A direct store changes only the setting. The icon keeps its current image and no
            // popup shows.
            JumpSkunk.gameState.settings.bestCombo = (short) mode;
        }
    }

    // Mode 4 cycles the vibration setting, any other value is stored directly.
    private final void toggleVibMode(short mode) {
        // Same cycle as the sound mode. These options come from game.skunkView.state.settings,
        // not from JumpSkunk.gameState.settings.
        if (mode == 4) {
            GameSettings options = game.skunkView.state.settings;
            // As with sound, a stored 2 becomes 3 and wraps to 0, which shows the vibration-off
            // icon.
            if (++options.maxCombo > 2) {
                options.maxCombo = 0;
            }
            short vibMode = options.maxCombo;
            if (vibMode == 0) {
                vibIcon.setImageResource(R.drawable.btn_vib_off);
                showPopup(getResources().getString(R.string.mm_vib_off));
            } else if (vibMode == 1) {
                vibIcon.setImageResource(R.drawable.btn_vib_on);
                showPopup(getResources().getString(R.string.mm_vib_on));
            } else {
                vibIcon.setImageResource(R.drawable.btn_vib_cust);
                showPopup(getResources().getString(R.string.mm_vib_custom));
            }
        } else {
            // A direct store changes only the setting. The icon keeps its current image and no
            // popup shows.
            game.skunkView.state.settings.maxCombo = mode;
        }
    }

    /**
     * Does nothing while no view has been created. The keyframes reach full alpha within the first
     * of eight intervals and then hold. The reverse repeat plays the same curve backwards, so the
     * message holds and then fades out, about 2600 ms in all.
     */
    private final void showPopup(String str) {
        if (rootView != null) {
            messageTV.setText(str);
            messageTV.setAlpha(0.0f);
            popupAnimator = ValueAnimator.ofFloat(0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f);
            popupAnimator.setDuration(1300L);
            popupAnimator.setRepeatCount(1);
            popupAnimator.setRepeatMode(ValueAnimator.REVERSE);
            popupAnimator.start();
            // The alpha listener is attached in a posted task. messageTV therefore stays at alpha
            // 0 until that task runs on a later pass of the main loop.
            rootView.post(() -> addPopupListener());
            messageTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the current popupAnimator rather than the animator passed in.
     */
    private void updatePopupAlpha(ValueAnimator valueAnimator) {
        messageTV.setAlpha((Float) popupAnimator.getAnimatedValue());
    }

    private void addPopupListener() {
        popupAnimator.addUpdateListener(animator -> updatePopupAlpha(animator));
    }

    /**
     * Sets the exit animations to 400 ms. Left-side widgets slide out left, right-side ones slide
     * out right, top ones slide up and the play button fades. Optional widgets animate only when
     * they are showing.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.slideOutLeft.setDuration(400L);
        this.slideOutUp.setDuration(400L);
        // fadeOut is shared with updateCloudIcon and setPremiumVisible, so this 400 ms duration
        // also applies to them afterwards.
        fadeOut.setDuration(400L);
        this.slideOutRight.setDuration(400L);
        if (this.premiumLabel.getVisibility() == View.VISIBLE) {
            this.premiumLabel.startAnimation(fadeOut);
        }
        optionsButton.startAnimation(this.slideOutLeft);
        charIcon.startAnimation(this.slideOutLeft);
        vsButton.startAnimation(this.slideOutLeft);
        playVsButton.startAnimation(this.slideOutLeft);
        sendRequestButton.startAnimation(this.slideOutLeft);
        soundButton.startAnimation(this.slideOutLeft);
        soundIcon.startAnimation(this.slideOutLeft);
        vibButton.startAnimation(this.slideOutLeft);
        vibIcon.startAnimation(this.slideOutLeft);
        playIcon.startAnimation(this.slideOutLeft);
        quitButton.startAnimation(this.slideOutLeft);
        if (userOvalLabel.getVisibility() == View.VISIBLE) {
            userOvalLabel.startAnimation(this.slideOutLeft);
        }
        optLabelButton.startAnimation(this.slideOutLeft);
        this.popupLabel.startAnimation(this.slideOutLeft);
        this.userNameTV.startAnimation(this.slideOutLeft);
        if (cloudIcon.getVisibility() == View.VISIBLE) {
            cloudIcon.startAnimation(this.slideOutLeft);
        }
        if (this.todVis) {
            todLabel.startAnimation(this.slideOutRight);
        }
        this.newStageLabel.startAnimation(this.slideOutRight);
        todButton.startAnimation(this.slideOutRight);
        newStageButton.startAnimation(this.slideOutRight);
        loadButton.startAnimation(this.slideOutRight);
        modeSpinner.startAnimation(this.slideOutUp);
        helpButton.startAnimation(this.slideOutUp);
        rotateButton.startAnimation(this.slideOutUp);
        modeLabel.startAnimation(this.slideOutUp);
        playButton.startAnimation(fadeOut);
        playIconButton.startAnimation(fadeOut);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the mode from GameSettings.gameCounter without animating the spinner.
        // ModeSpinnerListener ignores this selection unless the user has touched the spinner.
        setMode(GameSettings.gameCounter, false);
        if (this.animSlide) {
            // The durations and start offset set on fadeIn persist. Later uses of fadeIn, such as
            // in showUserName or updateCloudIcon, keep whichever values the last onResume path
            // set.
            this.fadeIn.setDuration(800L);
            optionsButton.startAnimation(this.fadeInAnim);
            charIcon.startAnimation(this.fadeInAnim);
            if (vsButton.getVisibility() == View.VISIBLE) {
                vsButton.startAnimation(this.fadeInAnim);
            }
            playVsButton.startAnimation(this.fadeInAnim);
            sendRequestButton.startAnimation(this.fadeInAnim);
            soundButton.startAnimation(this.fadeInAnim);
            soundIcon.startAnimation(this.fadeInAnim);
            vibButton.startAnimation(this.fadeInAnim);
            vibIcon.startAnimation(this.fadeInAnim);
            playIcon.startAnimation(this.fadeInAnim);
            quitButton.startAnimation(this.fadeInAnim);
            if (this.todVis) {
                todLabel.startAnimation(this.slideInRight);
            }
            this.newStageLabel.startAnimation(this.slideInRight);
            todButton.startAnimation(this.slideInRight);
            newStageButton.startAnimation(this.slideInRight);
            loadButton.startAnimation(this.slideInRight);
            modeSpinner.startAnimation(this.slideInDown);
            helpButton.startAnimation(this.slideInDown);
            rotateButton.startAnimation(this.slideInDown);
            modeLabel.startAnimation(this.slideInDown);
            this.popupLabel.startAnimation(this.fadeInAnim);
            this.userNameTV.startAnimation(this.fadeInAnim);
            optLabelButton.startAnimation(this.fadeInAnim);
            if (userOvalLabel.getVisibility() == View.VISIBLE) {
                userOvalLabel.startAnimation(this.fadeInAnim);
            }
            if (!cloudConnected) {
                cloudIcon.startAnimation(this.fadeInAnim);
            }
            // When fromFragFin is nonzero, the play button is left out because slideAnimator is
            // already resizing it.
            if (fromFragFin == 0) {
                playButton.startAnimation(this.fadeIn);
                playIconButton.startAnimation(this.fadeIn);
            }
            if (this.premiumLabel.getVisibility() == View.VISIBLE) {
                this.premiumLabel.startAnimation(this.fadeIn);
            }
        } else if (animFade) {
            this.fadeIn.setDuration(3200L);
            this.fadeIn.setStartOffset(400L);
            optionsButton.startAnimation(this.fadeIn);
            charIcon.startAnimation(this.fadeIn);
            if (vsButton.getVisibility() == View.VISIBLE) {
                vsButton.startAnimation(this.fadeIn);
            }
            playVsButton.startAnimation(this.fadeIn);
            sendRequestButton.startAnimation(this.fadeIn);
            soundButton.startAnimation(this.fadeIn);
            soundIcon.startAnimation(this.fadeIn);
            vibButton.startAnimation(this.fadeIn);
            vibIcon.startAnimation(this.fadeIn);
            this.newStageLabel.startAnimation(this.fadeIn);
            playIcon.startAnimation(this.fadeIn);
            this.newStageLabel.startAnimation(this.fadeIn);
            todButton.startAnimation(this.fadeIn);
            newStageButton.startAnimation(this.fadeIn);
            loadButton.startAnimation(this.fadeIn);
            this.popupLabel.startAnimation(this.fadeIn);
            if (this.todVis) {
                todLabel.startAnimation(this.fadeIn);
            }
            if (fromFragFin == 0) {
                playButton.startAnimation(this.fadeIn);
                playIconButton.startAnimation(this.fadeIn);
            }
            if (userOvalLabel.getVisibility() == View.VISIBLE) {
                userOvalLabel.startAnimation(this.fadeIn);
            }
            modeSpinner.startAnimation(this.fadeIn);
            helpButton.startAnimation(this.fadeIn);
            rotateButton.startAnimation(this.fadeIn);
            modeLabel.startAnimation(this.fadeIn);
            optLabelButton.startAnimation(this.fadeIn);
            this.userNameTV.startAnimation(this.fadeIn);
            quitButton.startAnimation(this.fadeIn);
            if (!cloudConnected) {
                cloudIcon.startAnimation(this.fadeIn);
            }
        }
    }

    /**
     * Out-of-range modes fall back to 1. For example, 0 or 5 becomes mode 1 with index 0, shows
     * modeNames[0] and selects the first spinner item.
     */
    public final void setMode(int mode, boolean animate) {
        if (mode > 3 || mode < 1) {
            mode = 1;
        }
        int index = mode - 1;
        modeLabel.setText(modeNames[index * 2]);
        if (mode == 1) {
            modeLabel.setTextColor(-16711936);
        } else if (mode == 2) {
            modeLabel.setTextColor(-1);
        } else {
            modeLabel.setTextColor(-65536);
        }
        Spinner spinner = modeSpinner;
        if (spinner != null) {
            // The second argument tells the spinner whether to animate to the selection.
            // modeSpinner is null until an onCreateView with arguments has assigned it.
            spinner.setSelection(index, animate);
        }
    }

    /**
     * View.post queues the update on the view's UI thread, so callers on other threads can request
     * it. While no view has been created, the request is dropped. The other post methods below
     * follow the same pattern.
     */
    final void postCloudIcon(boolean disconnected) {
        View root = rootView;
        if (root != null) {
            root.post(() -> updateCloudIcon(disconnected));
        }
    }

    final void postModeLabel(int mode) {
        View root = rootView;
        if (root != null) {
            root.post(() -> setModeLabel(mode));
        }
    }

    final void postUserName(String str) {
        View root = rootView;
        if (root != null) {
            root.post(() -> showUserName(str));
        }
    }

    final void postPremiumVisible(boolean visible) {
        View root = rootView;
        if (root != null) {
            root.post(() -> setPremiumVisible(visible));
        }
    }

    final void postPopupMessage(String str) {
        View root = rootView;
        if (root != null) {
            root.post(() -> showPopupMessage(str));
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Caches the host activity in a static field. The cast requires the fragment to be hosted
        // by JumpSkunk.
        JumpSkunk jumpSkunk = game = (JumpSkunk) getActivity();
        this.created = true;
        // The animations are loaded for each view creation and reused by onPause, onResume and the
        // update methods.
        this.slideOutUp = AnimationUtils.loadAnimation(jumpSkunk, R.anim.slide_out_up);
        this.slideInDown = AnimationUtils.loadAnimation(game, R.anim.slide_in_down);
        this.slideInRight = AnimationUtils.loadAnimation(game, R.anim.slide_in_right);
        this.slideOutRight = AnimationUtils.loadAnimation(game, R.anim.slide_out_right);
        this.fadeIn = AnimationUtils.loadAnimation(game, android.R.anim.fade_in);
        this.fadeInSecond = AnimationUtils.loadAnimation(game, android.R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(game, android.R.anim.fade_out);
        this.fadeInAnim = AnimationUtils.loadAnimation(game, R.anim.slide_in_left);
        this.slideOutLeft = AnimationUtils.loadAnimation(game, R.anim.slide_out_left);
        // Inflates without attaching to the container. Assigning rootView is what turns on the
        // post methods and showPopup.
        Bindings.MainMenuBinding binding = Bindings.MainMenuBinding.inflate(layoutInflater, viewGroup, false);
        View view = rootView = binding.getRoot();
        loadingOverlay = binding.loadingOverlay;
        buttonRow = binding.buttonRow;
        quitButton = binding.quitButton;
        playIcon = binding.playIcon;
        this.premiumButton = binding.premiumButton;
        optionsButton = binding.optionsButton;
        loadButton = binding.loadButton;
        newStageButton = binding.newStageButton;
        playButton = binding.playButton;
        todLabel = binding.todLabel;
        this.newStageLabel = binding.newStageLabel;
        userOvalLabel = (TextView) view.findViewById(R.id.mmUserOvalTV);
        this.popupLabel = binding.popupLabel;
        this.messageTV = binding.messageTV;
        vsButton = binding.vsButton;
        playVsButton = binding.playVsButton;
        charButton = binding.charButton;
        this.userNameTV = (TextViewOL) rootView.findViewById(R.id.userNameTV);
        this.userNameTV.setText(" ---- ");
        soundButton = binding.soundButton;
        soundIcon = binding.soundIcon;
        vibButton = binding.vibButton;
        vibIcon = binding.vibIcon;
        // The sign-in view is cast to TextViewOL and is also stored as todButton below, so both
        // names refer to the same view.
        TextViewOL signInView = (TextViewOL) (signInButton = binding.signInButton);
        this.premiumLabel = binding.premiumLabel;
        playIcon = binding.playIcon;
        playIconButton = binding.playIconButton;
        helpButton = binding.helpButton;
        rotateButton = binding.rotateButton;
        modeLabel = binding.modeLabel;
        todButton = signInView;
        sendRequestButton = binding.sendRequestButton;
        charIcon = binding.charIcon;
        optLabelButton = binding.optLabelButton;
        this.helpLabel = binding.helpLabel;
        cloudIcon = binding.cloudIcon;
        // Loaded before any setMode call, which indexes this array.
        modeNames = getResources().getStringArray(R.array.mm_mode_array);
        this.helpLabel.setVisibility(View.GONE);
        if (GameSettings.debugEnabled) {
            this.premiumButton.setVisibility(View.VISIBLE);
        } else {
            this.premiumButton.setVisibility(View.GONE);
        }
        // the "Full version" label shows while unpaid; a purchase billing reports while the menu
        // is shown fades it out (postPremiumVisible)
        this.premiumLabel.setVisibility(GameSettings.adsEnabled ? 8 : 0);
        this.fragmentHelper = game.skunkView.state.fragmentHelper;
        GameEnums.lastText = getString(R.string.u);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The cloud icon shows only when the arguments report no cloud connection.
            if (!(cloudConnected = arguments.getBoolean("cloudConnected"))) {
                cloudIcon.setVisibility(View.VISIBLE);
            } else {
                cloudIcon.setVisibility(View.INVISIBLE);
            }
            fromFragFin = arguments.getInt("fromFragFin");
            String user = arguments.getString("user");
            // When signed in, the user name replaces " ---- " unless it is null or " OFFLINE ",
            // and the oval is hidden. Otherwise the sign-in text and the oval show.
            if (PlayLoginFragment.signedIn) {
                if (user != null && !user.equals(" OFFLINE ")) {
                    this.userNameTV.setText(user);
                }
                userOvalLabel.setVisibility(View.INVISIBLE);
            } else {
                this.userNameTV.setText(getString(R.string.mm_sign_in));
                userOvalLabel.setVisibility(View.VISIBLE);
            }
            // measure(0, 0) passes unspecified specs, which gives the text's natural width. For
            // example, a 300 px name with a 60 px opt label width makes the oval 300 + 120 + 20 =
            // 440 px wide.
            this.userNameTV.measure(0, 0);
            userOvalLabel.setWidth(this.userNameTV.getMeasuredWidth() + optLabelButton.getLayoutParams().width * 2 + 20);
            if (!(this.todVis = arguments.getBoolean("todVis"))) {
                todLabel.setVisibility(View.INVISIBLE);
            } else {
                todLabel.setVisibility(View.VISIBLE);
            }
            // The spinnerStr argument sets the label text only until the setMode call below, and
            // each onResume, replaces it.
            String spinnerStr = arguments.getString("spinnerStr");
            this.spinnerText = spinnerStr;
            if (spinnerStr != null) {
                modeLabel.setText(spinnerStr);
            }
            this.animSlide = arguments.getBoolean("animSlide");
            animFade = arguments.getBoolean("animFade");
            int visibility = loadVis = arguments.getInt("loadVis");
            loadButton.setVisibility(visibility);
            newStageButton.setVisibility(loadVis);
            // These arguments set only the icons. A value outside 0 to 2 keeps the image from the
            // layout.
            short soundMode = arguments.getShort("soundMode");
            if (soundMode == 0) {
                soundIcon.setImageResource(R.drawable.btn_sound_off);
            } else if (soundMode == 1) {
                soundIcon.setImageResource(R.drawable.btn_sound_on);
            } else if (soundMode == 2) {
                soundIcon.setImageResource(R.drawable.btn_sound_cust);
            }
            short vibMode = arguments.getShort("vibMode");
            if (vibMode == 0) {
                vibIcon.setImageResource(R.drawable.btn_vib_off);
            } else if (vibMode == 1) {
                vibIcon.setImageResource(R.drawable.btn_vib_on);
            } else if (vibMode == 2) {
                vibIcon.setImageResource(R.drawable.btn_vib_cust);
            }
        } else {
            // Without arguments, the spinner is not set up and modeSpinner keeps whatever an
            // earlier view creation assigned, or stays null.
            Log.e("|FragMainMenu| onCreate", "b==null, todVis:" + this.todVis);
        }
        if (GameSettings.showHints && loadingOverlay != null) {
            loadingOverlay.setVisibility(View.GONE);
        }
        if (arguments != null) {
            modeSpinner = (CustomSpinner) rootView.findViewById(R.id.modeSP);
            // The mode array holds pairs of display name and value; the spinner shows the names.
            int count = modeNames.length / 2;
            String[] names = new String[count];
            for (this.spinnerIndex = 0; this.spinnerIndex < count; this.spinnerIndex++) {
                names[this.spinnerIndex] = modeNames[this.spinnerIndex * 2];
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(game, R.layout.js_mode_spinner, names);
            arrayAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown);
            modeSpinner.setAdapter(arrayAdapter);
            // Runs after the adapter is set so the index is valid. It also runs before the
            // listeners are attached, and userSelecting guards against any later programmatic
            // selection.
            setMode(GameSettings.gameCounter, false);
            modeSpinner.setOnTouchListener(this.spinnerListener);
            modeSpinner.setOnItemSelectedListener(this.spinnerListener);
            // The dropdown opens one spinner height lower, at 80% of the spinner's width, and
            // shifted 34dp to the left.
            modeSpinner.setDropDownVerticalOffset(modeSpinner.getLayoutParams().height);
            modeSpinner.setDropDownWidth((int) (modeSpinner.getLayoutParams().width * 0.8f));
            modeSpinner.setDropDownHorizontalOffset((int) (game.density * -34.0f));
            modeSpinner.setMinimumHeight(1000);
            GameSettings settings = game.skunkView.state.settings;
            // In visMode 0, the spinner is handed five views from the right-hand group.
            if (GameSettings.visMode == 0) {
                modeSpinner.setViews(new View[]{this.newStageLabel, newStageButton, loadButton, todButton, todLabel});
            }
        }
        popupShown = false;
        // Starts the play button resize. The width-only animation from 250dp to 180dp runs only
        // when fromFragFin is 1 and visMode is 0. Every other nonzero case runs animatePlaySize
        // from 1 to 0.
        if (fromFragFin != 0) {
            density = game.getResources().getDisplayMetrics().density;
            boolean animateWidth = false;
            if (fromFragFin == 1) {
                GameSettings settings = game.skunkView.state.settings;
                animateWidth = GameSettings.visMode == 0;
            }
            if (animateWidth) {
                slideAnimator = ValueAnimator.ofInt((int) (250.0f * density), (int) (density * 180.0f));
                slideAnimator.addUpdateListener(animator -> animatePlayWidth(animator));
            } else {
                slideAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
                slideAnimator.addUpdateListener(animator -> animatePlaySize(animator));
            }
            slideAnimator.setDuration(380L);
            slideAnimator.start();
        }
        // Visibility is set here, while showPopup controls alpha.
        this.messageTV.setVisibility(View.VISIBLE);
        // Handlers are bound by what they send, not by the view's name. playVsButton reports
        // MM_ROTATE, helpLabel reports MM_SENDREQUEST and popupLabel reports the help events. Each
        // touch listener returns false so the click still fires.
        quitButton.setOnTouchListener((v, event) -> onQuitTouch(v, event));
        quitButton.setOnClickListener(v -> onQuitClick(v));
        optionsButton.setOnClickListener(v -> onOptClick(v));
        optionsButton.setOnLongClickListener(v -> onOptLongClick(v));
        loadButton.setOnClickListener(v -> onLoadClick(v));
        playButton.setOnClickListener(v -> onPlayClick(v));
        playButton.setOnTouchListener((v, event) -> onPlayTouch(v, event));
        todLabel.setOnClickListener(v -> onTodClick(v));
        soundButton.setOnClickListener(v -> onSoundClick(v));
        soundButton.setOnLongClickListener(v -> onSoundLongClick(v));
        vibButton.setOnClickListener(v -> onVibClick(v));
        this.popupLabel.setOnClickListener(v -> onHelpClick(v));
        this.popupLabel.setOnLongClickListener(v -> onHelpLongClick(v));
        vibButton.setOnLongClickListener(v -> onVibLongClick(v));
        this.newStageLabel.setOnClickListener(v -> onNewStageClick(v));
        this.newStageLabel.setOnLongClickListener(v -> onNewStageLongClick(v));
        userOvalLabel.setOnClickListener(v -> onUserOvalClick(v));
        vsButton.setOnClickListener(v -> onVsClick(v));
        vsButton.setOnLongClickListener(v -> onVsLongClick(v));
        playVsButton.setOnClickListener(v -> onRotateClick(v));
        this.helpLabel.setOnClickListener(v -> onSendRequestClick(v));
        charButton.setOnClickListener(v -> onCharClick(v));
        charButton.setOnLongClickListener(v -> onCharLongClick(v));
        cloudIcon.setOnClickListener(v -> onCloudClick(v));
        this.premiumLabel.setOnClickListener(v -> onPremiumClick(v));
        return rootView;
    }

    // Reacts to mode changes only after the user has touched the spinner.
    public static class ModeSpinnerListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
        /**
         * Set by any touch on the spinner and cleared by the first selection that follows.
         */
        boolean userSelecting = false;

        @Override
        public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Selections made without a prior touch, such as those from setMode, are ignored. If
            // the user touches the spinner but does not change the item, the next selection counts
            // as the user's, even a programmatic one.
            if (this.userSelecting) {
                if (adapterView.getId() == R.id.modeSP) {
                    // For example, picking position 2 stores modeNames[5] in GameSettings.theme
                    // and then sends MM_MODE.
                    GameSettings.theme = MainMenuFragment.modeNames[position * 2 + 1];
                    MainMenuFragment.game.sendScreenEvent(GameEnums.ActionType.MM_MODE);
                }
                this.userSelecting = false;
            }
        }

        @Override
        public final void onNothingSelected(AdapterView<?> adapterView) {
            // Copies the spinner's current item text into the mode label.
            MainMenuFragment.modeLabel.setText(MainMenuFragment.modeSpinner.getSelectedItem().toString());
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returning false lets the spinner handle the touch itself and open its dropdown.
            this.userSelecting = true;
            return false;
        }
    }
}
