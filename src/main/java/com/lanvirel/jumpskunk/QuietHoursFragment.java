/*
 * Edits a 24-hour schedule of 96 quarter-hour slots, each holding a small state number shown as
 * one of the stateDrawables images. onCreateView reads the states from the fragment arguments and
 * builds 24 rows of four slot cells plus a row button, all kept in static arrays. Clicks on a
 * slot, a row button or the toggle cycle states in place and swap the images. The back button
 * hands the array to the game state before sending MULT_BACK. onResume and onPause fade the
 * content and slide the toggle and scroll view in or out.
 */
package com.lanvirel.jumpskunk;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.Arrays;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.lanvirel.jumpskunk.views.TextViewOL;

public class QuietHoursFragment extends Fragment {

    private ConstraintLayout contentLayout;

    /**
     * Plays the first animation on the toggle when the screen is at least as wide as it is tall,
     * and the second otherwise; both are loaded fresh on each call and run for 400 ms.
     */
    private void slideTransition(int orientationLand, int orientationPortrait) {
        Animation a = AnimationUtils.loadAnimation(activity, orientationPortrait);
        a.setDuration(400);
        Animation landAnimation = AnimationUtils.loadAnimation(activity, orientationLand);
        landAnimation.setDuration(400);

        if (aspectRatio < 1) {
            toggleTV.startAnimation(a);
        } else {
            toggleTV.startAnimation(landAnimation);
        }
        // the scroll view always uses the portrait animation
        scrollView.startAnimation(a);

    }

    @Override
    public void onPause() {
        super.onPause();
        Animation a = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
        a.setDuration(400);
        // Fades the content out while the toggle and scroll view slide away, all over 400 ms.
        contentLayout.startAnimation(a);

        slideTransition(R.anim.slide_out_up, R.anim.slide_out_left);


    }

    @Override
    public void onResume() {
        super.onResume();
        Animation a = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        a.setDuration(400);
        contentLayout.startAnimation(a);

        slideTransition(R.anim.slide_in_down, R.anim.slide_in_left);


    }

    @Override
    public void onDestroyView() {
        View root = getView();
        // The views are static, so a newer instance may already have replaced them. References are
        // cleared only when backTV still belongs to this view, which avoids wiping another
        // instance's views.
        if (root != null && backTV == root.findViewById(R.id.multQHBackTV)) {
            activity = null;
            rowsLayout = null;
            statusSpacer = null;
            titleTV = null;
            backTV = null;
            scrollView = null;
            toggleTV = null;
            slotLayouts = null;
            // These arrays are final, so their entries are emptied instead of the fields.
            Arrays.fill(slotTexts, null);
            Arrays.fill(slotImages, null);
            Arrays.fill(rowLayouts, null);
            Arrays.fill(rowTexts, null);
        }
        super.onDestroyView();
    }

    /**
     * 0 for rows 0-5 and 18-23, 4 for rows 6-17; added to the column to pick an am or pm minute
     * label.
     */
    private static int timeOffset;
    /**
     * Shared scratch values; each method resets the ones it uses before reading them.
     */
    private static int slotIndex, rowIndex, rowBase, slotIdx, columnIndex, stateImage;
    /**
     * One state per slot, indexed row * 4 + column. Each value indexes stateDrawables, so it must
     * lie in 0..3; the click handlers only write 0, 1 or 2.
     */
    private static short[] slotStates;
    private static LinearLayout[] slotLayouts;

    private static final TVOL[] slotTexts = new TVOL[96];
    private static final ImageView[] slotImages = new ImageView[96];
    private static final LinearLayout[] rowLayouts = new LinearLayout[24];
    private static final TVOL[] rowTexts = new TVOL[24];

    // Main Layout
    private static LinearLayout rowsLayout;
    private static View statusSpacer;

    // Title
    private static TVOL titleTV;

    // Back button
    private static TextViewOL backTV;

    private static ScrollView scrollView;

    // Toggle button
    private static TVOL toggleTV;

    /**
     * The image for each state value, indexed directly by that value.
     */
    private static final int[] stateDrawables = {
            R.drawable.qh0,
            R.drawable.qh1,
            R.drawable.qh2,
            R.drawable.qh3
    };

    // time names
    private static final String[] hourLabels = {
            " 6", " 7", " 8", " 9", "10", "11", "12", " 1", " 2", " 3", " 4", " 5",
            " 6", " 7", " 8", " 9", "10", "11", "12", " 1", " 2", " 3", " 4", " 5"
    };

    /**
     * The first four entries are am and the last four pm. For example, row 7, column 2 gives slot
     * 30, labelled " 1:30 pm" from hourLabels[7] and minuteLabels[2 + 4].
     */
    private static final String[] minuteLabels = {
            ":00 am", ":15 am", ":30 am", ":45 am", ":00 pm", ":15 pm", ":30 pm", ":45 pm"
    };

    // back button, then toggling all slots, single slots or rows
    private static void onBackClicked(View v) {
        // Assigns the same array object, so the game state sees every change made on this screen.
        activity.skunkView.state.quietHours.states = slotStates;
        activity.sendScreenEvent(GameEnums.ActionType.MULT_BACK);
    }

    private static void onToggleClicked(View v) {
        // Cycles slot 0 through 0, 1, 2 and then copies that value into all 96 slots; for example,
        // 2 becomes 0 everywhere.
        slotStates[0]++;
        if (slotStates[0] > 2) slotStates[0] = 0;
        stateImage = stateDrawables[slotStates[0]];

        slotIndex = 0;
        do {
            slotStates[slotIndex] = slotStates[0];
            slotImages[slotIndex].setImageResource(stateImage);
            slotIndex++;
        }
        while (slotIndex < 96);
    }

    private static void onSlotClicked(int s, View v) {
        //cycle the state of a single slot
        slotStates[s]++;
        // Wraps past 2 back to 0; a stored 3 also wraps to 0 on the next click.
        if (slotStates[s] > 2) slotStates[s] = 0;

        slotImages[s].setImageResource(stateDrawables[slotStates[s]]);
    }

    private static void onRowClicked(int r, View v) {
        //cycle the row's first slot...then set its 4 slots to that value
        rowBase = r << 2;

        slotStates[rowBase]++;
        if (slotStates[rowBase] > 2) slotStates[rowBase] = 0;
        stateImage = stateDrawables[slotStates[rowBase]];

        slotIndex = rowBase;
        do {
            slotStates[slotIndex] = slotStates[rowBase];
            slotImages[slotIndex].setImageResource(stateImage);
            slotIndex++;
        }
        while (slotIndex < (rowBase + 4));

    }

    private static JumpSkunk activity;

    private static boolean narrowScreen;

    /**
     * Width over height, taken in onCreateView and read again by slideTransition.
     */
    float aspectRatio;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LinearLayout layout;
        int columnWidth, rowHeight, rowPadding, labelHeight, imageHeight;

        //--------------------------------------------------
        activity = (JumpSkunk) getActivity();

        View rootView = inflater.inflate(R.layout.frag_q_hours, container, false);

        // instantiate the back button
        backTV = rootView.findViewById(R.id.multQHBackTV);

        // instantiate the scroll view
        scrollView = rootView.findViewById(R.id.quietHoursSV);

        // instantiate the main linear layout
        rowsLayout = rootView.findViewById(R.id.quietHoursLL);

        // instantiate the toggle button
        toggleTV = rootView.findViewById(R.id.multQHToggleTV);

        // get the main Layout
        contentLayout = rootView.findViewById(R.id.qhCL2);

        statusSpacer = rootView.findViewById(R.id.qhStatusSpacerV);

        // The status spacer is hidden when a visual mode is set and hints are shown.
        if(GameSettings.visMode !=0 && GameSettings.showHints) {
            statusSpacer.setVisibility(View.GONE);
        }

        //--------------------------------------
        //  Retrieve passed states
        Bundle b = this.getArguments();
        // Without arguments, slotStates keeps whatever array the statics already hold. The array
        // must have at least 96 entries with values 0..3, or building the images below fails.
        if (b != null) {
            slotStates = b.getShortArray("state");
        }

        //--------------------------------------
        // instantiate the slot layouts
        slotLayouts = new LinearLayout[96];

        // calculate sizes in  px for current screen
        float scale = activity.getResources().getDisplayMetrics().density;

        aspectRatio = (float) activity.getResources().getDisplayMetrics().widthPixels / (float) activity.getResources().getDisplayMetrics().heightPixels;

        // A ratio below 0.6 uses the narrow cell sizes; for example, 1080 x 2340 px gives about
        // 0.46.
        narrowScreen = aspectRatio < 0.6f;

        Log.e("|FraqQHours| ", "Narrow:" + narrowScreen);

        if (narrowScreen) {
            // Sizes are dp converted to px; at density 2.625, a narrow column is (int)(60 * 2.625)
            // = 157 px.
            columnWidth = (int) (60f * scale);
            rowHeight = (int) (65f * scale);
            labelHeight = (int) (22f * scale);
            imageHeight = (int) (43f * scale);
        } else {
            columnWidth = (int) (90f * scale);
            rowHeight = (int) (70f * scale);
            labelHeight = (int) (28f * scale);
            imageHeight = (int) (40f * scale);
        }

        rowPadding = (int) (10f * scale);

        //----------------------------------------------------------------------
        // Title
        titleTV = new TVOL(new ContextThemeWrapper(activity, R.style.Theme_jsTitleTxt));
        titleTV.setTextOL(getText(R.string.quiet_title));
        titleTV.setSizeAndStroke(30f, 6, activity);
        titleTV.setStrokeColor(Color.argb(85, 0, 0, 0));

        layout = new LinearLayout(activity);
        // The title goes to the right in landscape and is centred otherwise.
        if (aspectRatio > 1f) {
            layout.setGravity(Gravity.RIGHT);
        } else {
            layout.setGravity(Gravity.CENTER);
        }

        layout.addView(titleTV);

        rowsLayout.addView(layout);

        //--------------------------------------
        // instantiate the rowLayouts
        rowIndex = 0;
        // Builds 24 rows, each with four slot cells (image over label) followed by the row button,
        // and adds each row to rowsLayout in order.
        do {
            rowLayouts[rowIndex] = new LinearLayout(activity);
            rowLayouts[rowIndex].setPadding(0, 0, 0, rowPadding);

            if (rowIndex < 6 || rowIndex > 17) {
                timeOffset = 0;
            } else {
                timeOffset = 4;
            }

            columnIndex = 0;
            do {
                // Row-major slot index, matching the rowBase = r << 2 used by onRowClicked.
                slotIdx = rowIndex * 4 + columnIndex;

                slotLayouts[slotIdx] = new LinearLayout(activity);
                slotLayouts[slotIdx].setBackgroundResource(R.drawable.sh_boarder_selector);
                slotLayouts[slotIdx].setOrientation(LinearLayout.VERTICAL);

                slotTexts[slotIdx] = new TVOL(new ContextThemeWrapper(activity, R.style.Theme_jsTitleTxt));
                slotTexts[slotIdx].setStrokeColor(Color.BLACK);

                if (narrowScreen) {
                    slotTexts[slotIdx].applyTextSize(11f);
                    slotTexts[slotIdx].setStrokeWidth(activity, 3);
                } else {
                    slotTexts[slotIdx].applyTextSize(15f);
                    slotTexts[slotIdx].setStrokeWidth(activity, 3);
                }

                slotTexts[slotIdx].setTextOL(hourLabels[rowIndex] + minuteLabels[columnIndex + timeOffset]);

                slotImages[slotIdx] = new ImageView(activity);
                // The image comes from the slot's stored state, so the grid opens showing the
                // passed schedule.
                slotImages[slotIdx].setImageResource(stateDrawables[slotStates[slotIdx]]);


                slotLayouts[slotIdx].addView(slotImages[slotIdx], columnWidth, imageHeight);
                slotLayouts[slotIdx].addView(slotTexts[slotIdx], columnWidth, labelHeight);

                rowLayouts[rowIndex].addView(slotLayouts[slotIdx], columnWidth, rowHeight);

                columnIndex++;
            }
            while (columnIndex < 4);

            rowTexts[rowIndex] = new TVOL(new ContextThemeWrapper(activity, R.style.Theme_jsTitleTxt));
            rowTexts[rowIndex].setStrokeColor(Color.BLACK);
            rowTexts[rowIndex].setBackgroundResource(R.drawable.sh_boarder_selector);

            if (narrowScreen) {
                rowTexts[rowIndex].setTextSize(15f);
            } else {
                rowTexts[rowIndex].setTextSize(15f);
            }

            rowTexts[rowIndex].setTextOL(getText(R.string.quiet_row));

            // The row button takes the same width and height as a slot cell.
            rowLayouts[rowIndex].addView(rowTexts[rowIndex], columnWidth, rowHeight);
            rowsLayout.addView(rowLayouts[rowIndex]);

            rowIndex++;
        }
        while (rowIndex < 24);

        //----------------------------------------------------------------------
        // toggle
        toggleTV.setText(getText(R.string.quiet_toggle));
        backTV.setText(getText(R.string.g_back));

        //---------------------------------------------------------------------------
        // set listeners for back and toggle buttons
        backTV.setOnClickListener(QuietHoursFragment::onBackClicked);
        toggleTV.setOnClickListener(QuietHoursFragment::onToggleClicked);

        //---------------------------------------------------------------------------
        // set listeners for row and slots
        rowIndex = 0;
        // Here rowIndex counts the 96 slots, not rows. A lambda can only capture an effectively
        // final local, so the changing counter is copied into slotNum.
        do {
            final int slotNum = rowIndex;
            //set slot listeners
            slotLayouts[rowIndex].setOnClickListener(view -> onSlotClicked(slotNum, view));
            rowIndex++;
        } while (rowIndex < 96);

        rowIndex = 0;
        do {
            final int rowNum = rowIndex;
            //set row listeners
            rowTexts[rowIndex].setOnClickListener(view -> onRowClicked(rowNum, view));
            rowIndex++;
        } while (rowIndex < 24);

        return rootView;
    }
}
