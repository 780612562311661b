/*
 * Keeps the trophy mesh and its pop-in animation in static state shared by the whole app. init
 * must run before loadBuffers, which reads the vertex file through the stored context and uploads
 * it with the stored GL handle. findAndSelect finds the player's place among the first three score
 * entries, sets how many vertices to draw and the alpha, and starts either the enter or the exit
 * animation. animate then moves amplitude through states 0 idle, 1 entering, 2 held and 3 exiting.
 * The nested VsHelpFragment is a separate help screen that only shares the file.
 */
package com.lanvirel.jumpskunk;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.lanvirel.jumpskunk.views.TextViewOL;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * Holds the trophy vertex data and the enter / exit animation of the player's trophy. <br>
 * Also contains the versus help fragment.
 */
public class TrophyRenderer {
    static int state;
    static int index;
    /**
     * 1-based place chosen by the last findAndSelect, or 0 when the player was not in the first
     * three; lastIndex keeps the value before it.
     */
    static int prevIndex;
    static int lastIndex;
    static int vertexCount;
    static int fullCount;
    static int drawCount;
    static float amplitude;
    static float phase;
    static float alpha;
    static boolean loaded;
    static GL11 gl;
    static FloatBuffer vertexBuffer;
    static ByteBuffer byteBuffer;
    static int bufferId;
    static int bufferSize;
    /**
     * Set to 0x4001 plus the zero-based place, so first place gives 0x4001 and third gives 0x4003.
     */
    static int selectCode;
    private static Context context;
    private static boolean found;

    static final void init(GL11 g, Context context) {
        TrophyRenderer.gl = g;
        TrophyRenderer.context = context;
    }

    /**
     * Resets the position selection
     */
    static final void resetIndex() {
        // With prevIndex at 0, the next findAndSelect that finds the player sees a changed place
        // and calls start(false).
        prevIndex = 0;
    }

    /**
     * Stops any animation and clears its values
     */
    static final void stop() {
        amplitude = 0;
        phase = 0;
        state = 0;
    }

    /**
     * Starts the exit animation if the enter animation is running or has finished
     */
    static final void beginExit() {
        // Only a running or held enter animation can exit; in state 0 or 3 the call does nothing,
        // so repeated calls do not restart the exit.
        if (state == 2 || state == 1) {
            amplitude = 1.0f;
            phase = 0;
            state = 3;
        }
    }

    /**
     * Starts the enter animation
     *
     * @param force Allow a 'forced start' which overrides any currently active animation
     */
    static final void start(boolean force) {
        // Without force, an enter animation already running or held is left alone; from state 0 or
        // 3 it restarts, cutting an exit short.
        if (!force) {
            if (state == 1 || state == 2)
                return;
        }
        amplitude = 0;
        phase = 0;
        state = 1;
    }

    /**
     * Advances the enter or exit animation
     *
     * @param dt Elapsed time
     */
    static final void animate(double dt) {
        // State 2 has no case, so the held amplitude of 1 stays unchanged until beginExit or stop.
        switch (state) {
            case 0:
                amplitude = 0;
                phase = 0;
                break;
            case 1:
                phase += dt * 5;
                // The sine overshoots to 1.3 near phase 1.57 and then falls; at phase 2.26 it is
                // about 1.3 × 0.772 ≈ 1.0, so snapping to 1 in state 2 causes almost no jump. The
                // enter lasts about 2.26 / 5 ≈ 0.45 units of dt.
                amplitude = 1.3f * (float) Math.sin((float) phase);
                if (phase > 2.26) {
                    state = 2;
                    phase = 0;
                    amplitude = 1f;
                }
                break;
            case 3:
                phase += dt * 5;
                // Cosine falls from 1 at phase 0 to 0 at about 1.57, so the exit takes roughly
                // 1.57 / 5 ≈ 0.31 units of dt before settling at 0.
                amplitude = (float) Math.cos((float) phase);
                if (phase > 1.57f) {
                    state = 0;
                    phase = 0;
                    amplitude = 0;
                }
                break;
        }
    }

    /**
     * Loads the trophy vertex data into the GL buffer.
     */
    static final void loadBuffers() {
        float[] data = AppPaths.loadFloatsFromAsset(context, "trophVN.txt", ",");
        // Six floats per vertex and four bytes per float: a file of 600 values gives 100 vertices
        // and a 2400-byte buffer.
        vertexCount = data.length / 6;
        bufferSize = data.length * 4;
        // Fixed rather than taken from the file; findAndSelect uses it as the draw count for third
        // place.
        fullCount = 1044;
        byteBuffer = ByteBuffer.allocateDirect(bufferSize);
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();
        vertexBuffer.put(data);
        ((Buffer) vertexBuffer).flip();
        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, bufferId);
        gl.glBufferData(GL11.GL_ARRAY_BUFFER, bufferSize, vertexBuffer, GL11.GL_STATIC_DRAW);
        // Unbinding leaves no array buffer bound, so later vertex pointer calls that use
        // client-side arrays are not read as offsets into this buffer.
        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
        loaded = true;
    }

    /**
     * Selects the trophy for the player's place within the first three entries of the list,
     * or starts the exit animation if the player is not among them.
     */
    static final void findAndSelect(ScoreStore.Top5List top5) {

        // The selection runs only when GameSettings.coinTotal is exactly 1; otherwise neither the
        // selection nor the animation changes.
        if (GameSettings.coinTotal == 1) {
            index = 0;
            found = false;
            ScoreStore.Top5List.Top5Entry entry = top5.head;
            while (entry != null) {
                if (index == 3) break;
                // The first of the three entries whose name equals the player's name exactly wins.
                if (PlayLoginFragment.playerName.equals(entry.name)) {
                    found = true;
                    selectCode = 0x4001 + index;
                    lastIndex = prevIndex;
                    prevIndex = index + 1;
                    // First and second place draw vertexCount vertices with alpha 1.0 and 0.8;
                    // third place draws fullCount with alpha 0.7.
                    if (prevIndex == 1) {
                        drawCount = vertexCount;
                        alpha = 1.0f;
                    } else if (prevIndex == 2) {
                        drawCount = vertexCount;
                        alpha = 0.8f;
                    } else {
                        drawCount = fullCount;
                        alpha = 0.7f;
                    }
                    // Only a change of place calls start(false), and that call does nothing while
                    // the trophy is entering or held: moving from second to first while shown
                    // changes drawCount and alpha but does not replay the animation.
                    if (prevIndex != lastIndex) {
                        start(false);
                    }
                    break;
                }
                index++;
                entry = entry.next;
            }
            // No match in the first three clears the place and calls beginExit, which only acts if
            // the trophy was entering or held.
            if (!found) {
                lastIndex = prevIndex;
                prevIndex = 0;
                beginExit();
            }
        }
    }

    /**
     * Help screen fragment for the versus modes.
     */
    public static class VsHelpFragment extends Fragment {
        public static TextViewOL revDescText;
        public static TextViewOL revTitleText;
        public static TextViewOL desc2Text;
        public static TextViewOL desc3Text;
        public static TextViewOL backText;
        public static TextViewOL revYesText;
        public static TextViewOL helpHeading1;
        public static TextViewOL helpHeading2;
        public static TextViewOL helpHeading3;
        public static TextViewOL helpHeading4;
        private static ConstraintLayout revLayout;
        private static View purchaseSpacer;
        private static Space helpSpace;
        private static JumpSkunk activity;

        private void animateTransition(int animationResource, int alphaAnimationResource) {

            Animation _anim = AnimationUtils.loadAnimation(activity, animationResource);
            Animation alphaAnimation = AnimationUtils.loadAnimation(activity, alphaAnimationResource);

            // Both animations are forced to 400 ms; the back text always fades, while the panel
            // animates only when it is visible.
            _anim.setDuration(400);
            alphaAnimation.setDuration(400);
            backText.startAnimation(alphaAnimation);

            if (revLayout.getVisibility() == View.VISIBLE)
                revLayout.startAnimation(_anim);
        }

        private static void onBackClicked(View view) {
            activity.sendScreenEvent(GameEnums.ActionType.MULT_BACK);
        }

        @Override
        public void onPause() {
            super.onPause();
            // visMode 0 slides vertically and other modes slide horizontally. onResume uses the matching
            // entry direction.
            int slideId = GameSettings.visMode == 0 ? R.anim.slide_out_down : R.anim.slide_out_left;
            animateTransition(slideId, R.anim.fade_out);
        }

        @Override
        public void onResume() {
            super.onResume();
            int slideId = GameSettings.visMode == 0 ? R.anim.slide_in_up : R.anim.slide_in_left;
            animateTransition(slideId, R.anim.fade_in);

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                       Bundle savedInstanceState) {

            activity = (JumpSkunk) getActivity();

            View v = inflater.inflate(R.layout.frag_vs_help, container, false);

            backText = v.findViewById(R.id.mmHelpBackTV);
            revYesText = v.findViewById(R.id.revYesTV);
            revLayout = v.findViewById(R.id.revCL);

            revDescText = v.findViewById(R.id.revDescTV);
            desc2Text = v.findViewById(R.id.mmHelpDesc2TV);
            desc3Text = v.findViewById(R.id.mmHelpDesc3TV);
            purchaseSpacer = v.findViewById(R.id.purchaseStatusSpacerV);
            revTitleText = v.findViewById(R.id.revTitleTV);
            helpSpace = v.findViewById(R.id.mmHelpSp);

            // The purchase spacer is hidden only when visMode is not 0 and hints are on; the help
            // spacer is hidden only in visMode 0.
            if (GameSettings.visMode != 0 && GameSettings.showHints)
                purchaseSpacer.setVisibility(View.GONE);
            if (GameSettings.visMode == 0)
                helpSpace.setVisibility(View.GONE);
            helpHeading1 = v.findViewById(R.id.vsHelpH1TV);
            helpHeading2 = v.findViewById(R.id.vsHelpH2TV);
            //Saved
            helpHeading3 = v.findViewById(R.id.vsHelpH3TV);
            //Quiet mode
            helpHeading4 = v.findViewById(R.id.vsHelpH4TV);
            helpHeading1.setText(getString(R.string.vs_friend) + ": " );
            helpHeading2.setText(getString(R.string.p3_title) + ": " );
            helpHeading3.setText(getString(R.string.vs_saved_one_line) + ": " );
            helpHeading4.setText(getString(R.string.quiet_title) + ": " );
            backText.setOnClickListener((view) -> onBackClicked(view));

            return v;
        }

    }
}
