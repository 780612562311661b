/*
 * Pause overlay for the JumpSkunk activity. onCreateView inflates the layout, stores its views and
 * attaches a handler to each control, and most handlers just pass a GameEnums.ActionType to
 * activity.sendScreenEvent. The test, set, load, left, right and hide controls, the style label
 * and the seek bar are shown only when GameSettings.debugMode is on. In that case the seek bar
 * writes skunkView.state.settings.gravity, and the title shows a rounded figure derived from it.
 * setPanelHidden hides or shows most views together after resume, retry or hide. Every handler and
 * lifecycle callback relies on the fields that onCreateView fills.
 */
package com.lanvirel.jumpskunk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanvirel.jumpskunk.views.TextViewOL;

public class PauseFragment extends Fragment {
    /**
     * These static fields are shared by every PauseFragment instance, and each onCreateView
     * overwrites them with its own views and animations.
     */
    private static Animation fadeInAnim, fadeOutAnim;
    private static float progressValue;
    private static int overlayVisibility;
    private JumpSkunk activity;
    private static TextViewOL titleView, styleView, setView, loadView, testView, leftView, rightView, hideView;
    private TextView resumeView, retryView, mainMenuView;
    private ImageView playIcon;
    private static SeekBar progressBar;
    /**
     * onHideClick flips this to alternate between hiding and showing the panel.
     */
    boolean panelHidden = false;

    /**
     * Hiding uses INVISIBLE, so the views keep their layout space. hideView is not in the list
     * below: it keeps its visibility and only turns transparent, so it can still receive the click
     * that shows the panel again.
     */
    private final void setPanelHidden(boolean hidden) {
        int visibility;
        if (hidden) {
            visibility = View.INVISIBLE;
            hideView.setAlpha(0.0f);
        } else {
            visibility = View.VISIBLE;
            hideView.setAlpha(1.0f);
        }
        leftView.setVisibility(visibility);
        rightView.setVisibility(visibility);
        retryView.setVisibility(visibility);
        resumeView.setVisibility(visibility);
        mainMenuView.setVisibility(visibility);
        testView.setVisibility(visibility);
        titleView.setVisibility(visibility);
        playIcon.setVisibility(visibility);
        progressBar.setVisibility(visibility);
        setView.setVisibility(visibility);
        loadView.setVisibility(visibility);
        styleView.setVisibility(visibility);
    }

    /**
     * Always returns false so the click listener still fires. DOWN shows the pressed icon. A MOVE
     * more than 65px past any edge, UP or CANCEL reverts it.
     */
    private static boolean onPlayTouch(ImageView playIcon, View playThree, MotionEvent event) {
        float alpha;
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Event coordinates are relative to the touched view, so its width (right minus left)
            // and height (bottom minus top) give the bounds. For a 200px-wide view, X must fall
            // below -65 or rise above 265 before the icon reverts.
            if (event.getX() < -65.0f || event.getX() > ((playThree.getRight() - playThree.getLeft()) + 65) || event.getY() < -65.0f || event.getY() > ((playThree.getBottom() - playThree.getTop()) + 65)) {
                playIcon.setImageResource(R.drawable.btn_play);
                alpha = 0.8f;
            } else {
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            playIcon.setImageResource(R.drawable.btn_play);
            alpha = 0.8f;
        } else if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        } else {
            playIcon.setImageResource(R.drawable.btn_play_pressed);
            alpha = 1.0f;
        }
        playIcon.setAlpha(alpha);
        return false;
    }

    /**
     * The panel is hidden immediately after the resume request is sent.
     */
    private void onResumeClick(View playTree) {
        this.activity.sendScreenEvent(GameEnums.ActionType.PAUSE_RESUME);
        setPanelHidden(true);
    }

    /**
     * All three views share the one fadeOutAnim instance, so they fade in step. Its duration is
     * set to 450 ms before it starts. Unlike resume and retry, this handler does not call
     * setPanelHidden.
     */
    private void onMainMenuClick(View psMainMenuTV) {
        fadeOutAnim.setDuration(450L);
        this.retryView.startAnimation(fadeOutAnim);
        this.mainMenuView.startAnimation(fadeOutAnim);
        this.titleView.startAnimation(fadeOutAnim);
        this.activity.sendScreenEvent(GameEnums.ActionType.PAUSE_MM);
    }

    private void onRetryClick(View pdBackTV) {
        this.activity.sendScreenEvent(GameEnums.ActionType.PAUSE_RETRY);
        setPanelHidden(true);
    }

    private void onTestClick(View psLoadTV) {
        this.activity.sendScreenEvent(GameEnums.ActionType.PAUSE_TEST);
    }

    private void onSetClick(View psLoadTV) {
        this.activity.sendScreenEvent(GameEnums.ActionType.PAUSE_SET);
    }

    private void onLoadClick(View pdWeekTV) {
        this.activity.sendScreenEvent(GameEnums.ActionType.PAUSE_LOAD);
    }

    private void onLeftClick(View v) {
        this.activity.sendScreenEvent(GameEnums.ActionType.PAUSE_LEFT);
        // The title shows gravity × 0.27472526, truncated to two decimals. For example, gravity
        // 100 gives 27.472526, then ×100 gives 2747.25, (int) gives 2747, and ×0.01 gives about
        // 27.47. Gravity is read after the event is sent, so the title shows whatever value the
        // activity holds at that point.
        titleView.setText("" + (((int) (this.activity.skunkView.state.settings.gravity * 0.27472526f * 100.0f)) * 0.01f));
    }

    private void onRightClick(View v) {
        this.activity.sendScreenEvent(GameEnums.ActionType.PAUSE_RIGHT);
        // The title uses the same two-decimal formula as onLeftClick.
        titleView.setText("" + (((int) (this.activity.skunkView.state.settings.gravity * 0.27472526f * 100.0f)) * 0.01f));
    }

    private void onHideClick(View v) {
        this.activity.sendScreenEvent(GameEnums.ActionType.PAUSE_HIDE);
        panelHidden = !panelHidden;
        setPanelHidden(panelHidden);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The resume text and play icon are hidden while the fragment is paused, and onResume
        // shows them again.
        this.resumeView.setVisibility(View.INVISIBLE);
        this.playIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.resumeView.setVisibility(View.VISIBLE);
        this.playIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host activity to be JumpSkunk. Any other host throws
        // ClassCastException here.
        this.activity = (JumpSkunk) getActivity();
        View rootView = inflater.inflate(R.layout.frag_pause, container, false);
        this.resumeView = (TextView) rootView.findViewById(R.id.pauseResumeTV);
        this.retryView = (TextView) rootView.findViewById(R.id.pdBackTV);
        this.mainMenuView = (TextView) rootView.findViewById(R.id.psMainMenuTV);
        this.testView = (TextViewOL) rootView.findViewById(R.id.pauseTestTV);
        this.titleView = (TextViewOL) rootView.findViewById(R.id.pauseTitleTV);
        this.playIcon = (ImageView) rootView.findViewById(R.id.pausePlayIV);
        // This uses the same id as playIcon, so it is the same ImageView. The final local lets the
        // touch lambda capture it.
        final ImageView playButton = (ImageView) rootView.findViewById(R.id.pausePlayIV);
        this.styleView = (TextViewOL) rootView.findViewById(R.id.trackStyleTV);
        this.loadView = (TextViewOL) rootView.findViewById(R.id.pauseLoadTV);
        this.setView = (TextViewOL) rootView.findViewById(R.id.pauseSetTV);
        this.rightView = (TextViewOL) rootView.findViewById(R.id.pauseRightTV);
        this.leftView = (TextViewOL) rootView.findViewById(R.id.pauseLeftTV);
        this.progressBar = (SeekBar) rootView.findViewById(R.id.pauseSB);
        this.hideView = (TextViewOL) rootView.findViewById(R.id.pauseHideTV);
        // The debug controls are VISIBLE only in debug mode. Otherwise they are GONE and take no
        // layout space.
        if (GameSettings.debugMode) { overlayVisibility = View.VISIBLE; } else { overlayVisibility = View.GONE; }
        if (overlayVisibility == View.VISIBLE) {
            // The progress is set before the change listener is attached near the end of this
            // method, so setProgress here sends no PAUSE_SB event.
            this.progressBar.setMax(12000);
            // The bar is seeded from the player's X position, and gravity is set from the
            // untruncated float. For posX 100 this gives 652.17, the bar shows 652, and gravity
            // becomes 652.17 × 0.153333 ≈ 100.0, because the two factors multiply to about 1. The
            // bar clamps values above 12000, but gravity is not clamped.
            progressValue = (float) (this.activity.skunkView.state.player.posX * 6.5217390060424805d);
            this.progressBar.setProgress((int) progressValue);
            this.activity.skunkView.state.settings.gravity = progressValue * 0.153333f;
            // This line reads gravity from JumpSkunk.gameState, not from the skunkView state that
            // was just set.
            this.titleView.setText("" + (((int) ((JumpSkunk.gameState.settings.gravity * 0.27472526f) * 100.0f)) * 0.01f));
            this.styleView.setText("Mode:" + JumpSkunk.gameState.settings.coinsCollected + "  " + GameSettings.startTime);
        }
        this.testView.setVisibility(overlayVisibility);
        this.progressBar.setVisibility(overlayVisibility);
        this.loadView.setVisibility(overlayVisibility);
        this.setView.setVisibility(overlayVisibility);
        this.styleView.setVisibility(overlayVisibility);
        this.leftView.setVisibility(overlayVisibility);
        this.rightView.setVisibility(overlayVisibility);
        this.hideView.setVisibility(overlayVisibility);
        styleView.setVisibility(overlayVisibility);
        styleView.setVisibility(overlayVisibility);
        // Both animations are reloaded into the static fields on every onCreateView.
        fadeInAnim = AnimationUtils.loadAnimation(this.activity, R.anim.fade_in);
        fadeOutAnim = AnimationUtils.loadAnimation(this.activity, R.anim.fade_out_400);
        // Touching the resume text switches the play icon's pressed image. onPlayTouch returns
        // false, so the click listener on the next line still runs.
        this.resumeView.setOnTouchListener((v, event) -> PauseFragment.onPlayTouch(playButton, v, event));
        this.resumeView.setOnClickListener(root -> onResumeClick(root));
        this.mainMenuView.setOnClickListener(root -> onMainMenuClick(root));
        this.retryView.setOnClickListener(root -> onRetryClick(root));
        this.testView.setOnClickListener(root -> onTestClick(root));
        this.setView.setOnClickListener(root -> onSetClick(root));
        this.loadView.setOnClickListener(root -> onLoadClick(root));
        this.leftView.setOnClickListener(root -> onLeftClick(root));
        this.rightView.setOnClickListener(root -> onRightClick(root));
        this.hideView.setOnClickListener(root -> onHideClick(root));
        this.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // This runs on every progress change, whether or not the user made it, because
                // fromUser is ignored. The int parameter shadows the static progressValue, so
                // gravity is read back from progressBar instead. Progress 12000 gives gravity
                // 1839.996 and a title of about 505.49.
                activity.sendScreenEvent(GameEnums.ActionType.PAUSE_SB);
                activity.skunkView.state.settings.gravity = progressBar.getProgress() * 0.153333f;
                titleView.setText("" + (((int) ((activity.skunkView.state.settings.gravity * 0.27472526f) * 100.0f)) * 0.01f));
            }
        });
        return rootView;
    }
}
