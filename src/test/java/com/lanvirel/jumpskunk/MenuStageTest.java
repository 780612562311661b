/*
 * Drives the main menu through clicks, spinner picks and frames. It checks the results in
 * GameSettings' static fields, in options-file fields read back with option(index) and in stage
 * files under the files dir. A built stage's key is fourteen digits of date and time, a mode
 * letter, then GameSettings.serverUrl, and startTime holds the same fourteen digits. The stage
 * files written here follow RecordList.saveRecord's layout so the load list can read them.
 */
package com.lanvirel.jumpskunk;

import static com.lanvirel.jumpskunk.GameHost.option;
import static com.lanvirel.jumpskunk.GameHost.startAtMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The main menu's stage jobs: quick settings, new stage, mode and today's stage, the saved-stage
 * list, picking a day and choosing the character.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuStageTest {

    static {
        // a selection reaches the spinner's listener as on a device, once and after layout
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @Test
    public void soundVibAndCloudIconsShowTheirPopupAndSoundAndVibAreSaved() throws Exception {
        GameHost host = startAtMenu();
        // Sound is held in GameSettings.bestCombo and vibration in settings.maxCombo. Each click
        // steps the level by one modulo 3, so 2 wraps to 0, and the new level is written at once
        // to options fields 4 and 5.
        short sound = GameSettings.bestCombo;
        host.click(R.id.soundButton);
        host.frames(2);
        assertEquals((sound + 1) % 3, GameSettings.bestCombo);
        assertEquals(Short.toString(GameSettings.bestCombo), option(4));
        short vib = host.renderer.settings.maxCombo;
        host.click(R.id.vibButton);
        host.frames(2);
        assertEquals((vib + 1) % 3, host.renderer.settings.maxCombo);
        assertEquals(Short.toString(host.renderer.settings.maxCombo), option(5));
        // The cloud icon answers with a message popup over the menu rather than a new screen, so
        // the state stays MAINMENU.
        host.click(R.id.cloudIcon);
        host.frames(2);
        assertEquals("No internet connection", host.text(R.id.messageTV));
        assertEquals(GameEnums.ScreenState.MAINMENU, GameSettings.gameState);
    }

    @Test
    public void newStageModeAndTodayMakeTheirStageKeysTheMenuShowsThemAndKeepsTheMode() throws Exception {
        GameHost host = startAtMenu();
        host.click(R.id.newStageLabel);
        host.frames(2);
        // A new stage's key takes the current time as fourteen digits and mode letter a. Its
        // coinTotal is 0, against 1 for today's or a picked day's stage.
        String key = GameSettings.profile;
        assertTrue(key, key.matches("\\d{14}a" + GameSettings.serverUrl));
        assertEquals(Long.parseLong(key.substring(0, 14)), GameSettings.startTime);
        assertEquals(0, GameSettings.coinTotal);
        assertEquals(View.VISIBLE, host.view(R.id.todLabel).getVisibility());

        Spinner spinner = host.view(R.id.modeSP);
        // Every spinner pick in these tests puts a finger down first, then selects, then runs
        // frames so the listener acts. The mode spinner's third entry is mode c, shown as Hard,
        // with gameCounter 3.
        host.touch(R.id.modeSP);
        spinner.setSelection(2);
        host.frames(3);
        assertEquals("c", GameSettings.theme);
        assertEquals(3, GameSettings.gameCounter);
        // Changing the mode rewrites only the letter after the current key's fourteen digits, and
        // saves that letter as options field 1.
        assertEquals(key.substring(0, 14) + "c" + GameSettings.serverUrl, GameSettings.profile);
        assertEquals("Hard", host.text(R.id.modeLabel));
        assertEquals("c", option(1));

        host.click(R.id.todLabel);
        host.frames(2);
        // Today's stage keeps the date as yyMMdd, sets the eight time digits to zero and keeps the
        // mode letter.
        String today = new SimpleDateFormat("yyMMdd").format(new Date());
        assertEquals(today + "00000000c" + GameSettings.serverUrl, GameSettings.profile);
        assertEquals(1, GameSettings.coinTotal);
        assertTrue(host.screen() instanceof MainMenuFragment);
        // Mode 0 saves a again, since the options file outlives this test and the other tests in
        // this JVM read it.
        mode(host, 0);
        assertEquals("a", option(1));
    }

    @Test
    public void aStageKeyBuildsOneStageInEveryStartOfTheProcess() {
        // the second start of this process
        GameHost host = startAtMenu();
        // The blocks this start built must match those built when today's stage is chosen again.
        String atStart = blocks(host);
        host.click(R.id.todLabel);
        host.frames(2);
        assertEquals(atStart, blocks(host));
    }

    @Test
    public void theRunUpOfAStageHoldsNoBlock() {
        GameHost host = startAtMenu();
        // Mode 0 plus a fixed date and time fix the stage key, so the same blocks come on every
        // run. The long click opens the day picker, and daySwitchTV brings in the time field.
        mode(host, 0);
        host.view(R.id.newStageLabel).performLongClick();
        host.frames(3);
        host.click(R.id.daySwitchTV);
        ((EditText) host.view(R.id.dayDateTxt)).setText("240102");
        ((EditText) host.view(R.id.dayTimeTxt)).setText("12142833");
        host.click(R.id.daySubmitTV);
        host.frames(3);
        // this stage's first section laid a block at x -3: a run ended at -0.7 m
        host.click(R.id.playButton);
        // The run goes until FINISH or 4000 frames, and the check is that speedX is then above
        // zero.
        host.framesUntil(GameEnums.ScreenState.FINISH, 4000);
        assertTrue(host.renderer.settings.speedX > 0);
    }

    @Test
    public void loadListSelectsDeletesAndPlaysASavedStage() throws IOException {
        GameHost host = startAtMenu();
        // Two saved stages on different days, with modes a and b; each file's score line gives 4
        // tries.
        writeStage("24010112000000a0");
        writeStage("24010213000000b0");
        host.click(R.id.loadButton);
        host.frames(3);
        assertTrue(host.screen() instanceof LoadFragment);
        assertEquals(GameEnums.ScreenState.LOAD, GameSettings.gameState);
        RecyclerView list = host.view(R.id.fListRV);
        assertEquals(2, list.getAdapter().getItemCount());
        // each row shows the tries of its stage's best line
        assertEquals("4 tries", GameHost.text(list.getChildAt(0), R.id.attemptTV).trim());

        // Row 0 is the b stage, the later day. Picking it sets profile, theme from key character
        // 14, startTime from the first fourteen digits, and pendingState LOAD.
        list.getChildAt(0).performClick();
        host.frames(2);
        assertEquals("24010213000000b0", GameSettings.profile);
        assertEquals("b", GameSettings.theme);
        assertEquals(24010213000000L, GameSettings.startTime);
        assertEquals(GameEnums.ScreenState.LOAD, GameSettings.pendingState);

        // Delete moves the file into del under the same date path and removes the now empty day
        // folder. The current stage falls to the one left.
        host.click(R.id.loadDeleteTV);
        host.frames(3);
        File files = host.activity.getFilesDir();
        assertTrue(new File(files, "del/24/01/02/24010213000000b0.txt").exists());
        assertFalse(new File(files, "stage/24/01/02").exists());
        assertTrue(host.screen() instanceof LoadFragment);
        list = host.view(R.id.fListRV);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("24010112000000a0", GameSettings.profile);
        assertEquals(24010112000000L, GameSettings.startTime);
        // the list is read again from disk: the Normal filter finds no stage left
        Spinner filter = host.view(R.id.loadListSp);
        host.touch(R.id.loadListSp);
        // Filter entry 2 leaves the mode-a stage out, so the list, read again, is empty and its
        // title says so.
        filter.setSelection(2);
        host.frames(2);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("No saved stages", host.text(R.id.loadTitleTV));

        // the run itself is the Play area's (startRun)
        host.click(R.id.loadPlayTV);
        host.frames(2);
        // Play keeps the remaining stage as the current one.
        assertEquals("24010112000000a0", GameSettings.profile);
    }

    @Test
    public void deletingTheCurrentStageWhileTheFilterHidesItKeepsTheList() throws IOException {
        GameHost host = startAtMenu();
        writeStage("24010112000000a0");
        writeStage("24010213000000b0");
        host.click(R.id.loadButton);
        host.frames(3);
        host.touch(R.id.loadListSp);
        ((Spinner) host.view(R.id.loadListSp)).setSelection(1);
        host.frames(2);
        RecyclerView list = host.view(R.id.fListRV);
        list.getChildAt(0).performClick();
        host.frames(2);
        assertEquals("24010112000000a0", GameSettings.profile);
        // the Normal filter hides the current stage, and the list opens again with that filter
        host.touch(R.id.loadListSp);
        ((Spinner) host.view(R.id.loadListSp)).setSelection(2);
        host.frames(2);
        host.click(R.id.pdBackTV);
        host.frames(3);
        host.click(R.id.loadButton);
        host.frames(3);
        assertTrue(host.screen() instanceof LoadFragment);

        // Deleting the hidden current stage still moves its file to del, keeps the b stage listed
        // and makes it current.
        host.click(R.id.loadDeleteTV);
        host.frames(3);
        assertTrue(new File(host.activity.getFilesDir(), "del/24/01/01/24010112000000a0.txt").exists());
        assertEquals(1, ((RecyclerView) host.view(R.id.fListRV)).getAdapter().getItemCount());
        assertEquals("24010213000000b0", GameSettings.profile);
    }

    @Test
    public void theLoadListOpensWithAStageWhoseBestRunIs0m() throws IOException {
        GameHost host = startAtMenu();
        // The first file's score line gives a best run of 0.0 m.
        File dir = new File(AppPaths.basePath, "stage/24/01/01");
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, "24010112000000a0.txt"))) {
            out.write("24010112000000a0,24010112000000,a,0,0.2,0.3,0.4,0.1,0.1,0.5,0.6,0.6,0.9,\n"
                    + "24010112000000a0,me,1,1,0.0\n");
        }
        // a stage file with only its header, read after the one above: it lists no tries of its own
        File next = new File(AppPaths.basePath, "stage/24/01/02");
        next.mkdirs();
        try (FileWriter out = new FileWriter(new File(next, "24010213000000b0.txt"))) {
            out.write("24010213000000b0,24010213000000,b,0,0.2,0.3,0.4,0.1,0.1,0.5,0.6,0.6,0.9,\n");
        }
        host.click(R.id.loadButton);
        host.frames(3);
        assertTrue(host.screen() instanceof LoadFragment);
        Spinner filter = host.view(R.id.loadListSp);
        host.touch(R.id.loadListSp);
        // Filter entry 2 leaves only the header-only stage, and its row shows 0 tries, not the 1
        // of the file read before it.
        filter.setSelection(2);
        host.frames(2);
        RecyclerView list = host.view(R.id.fListRV);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("0 tries", GameHost.text(list.getChildAt(0), R.id.attemptTV).trim());
    }

    @Test
    public void pickedDayBuildsThatDaysStage() {
        GameHost host = startAtMenu();
        // A long click on New stage opens the day picker. A date alone gives eight zero time
        // digits, coinTotal 1 as for today's stage, and a return to the menu.
        host.view(R.id.newStageLabel).performLongClick();
        host.frames(3);
        assertTrue(host.screen() instanceof PickDayFragment);
        ((EditText) host.view(R.id.dayDateTxt)).setText("240102");
        host.click(R.id.daySubmitTV);
        host.frames(3);
        assertEquals(24010200000000L, GameSettings.startTime);
        assertEquals("24010200000000" + GameSettings.theme + GameSettings.serverUrl, GameSettings.profile);
        assertEquals(1, GameSettings.coinTotal);
        assertTrue(host.screen() instanceof MainMenuFragment);
        assertEquals(View.VISIBLE, host.view(R.id.todLabel).getVisibility());
    }

    @Test
    public void pickDayRejectsShortAndFutureDatesAndKeepsATimeOfDay() {
        GameHost host = startAtMenu();
        host.view(R.id.newStageLabel).performLongClick();
        host.frames(3);
        // Two digits are too short and draw pd_invalid. The six-digit date given next draws
        // pd_past, and the picker stays open.
        EditText date = host.view(R.id.dayDateTxt);
        date.setText("99");
        host.click(R.id.daySubmitTV);
        assertEquals(host.activity.getString(R.string.pd_invalid), ShadowToast.getTextOfLatestToast());
        date.setText("991231");
        host.click(R.id.daySubmitTV);
        assertEquals(host.activity.getString(R.string.pd_past), ShadowToast.getTextOfLatestToast());
        host.frames(2);
        assertEquals(GameEnums.ScreenState.DAY_PICKER, GameSettings.gameState);

        // After daySwitchTV the time field counts: empty is invalid, while eight digits join the
        // date in the key, with coinTotal 0 as for a new stage.
        host.click(R.id.daySwitchTV);
        date.setText("240102");
        ((EditText) host.view(R.id.dayTimeTxt)).setText("");
        host.click(R.id.daySubmitTV);
        assertEquals(host.activity.getString(R.string.pd_invalid), ShadowToast.getTextOfLatestToast());
        ((EditText) host.view(R.id.dayTimeTxt)).setText("12304500");
        host.click(R.id.daySubmitTV);
        host.frames(3);
        assertEquals("24010212304500" + GameSettings.theme + GameSettings.serverUrl, GameSettings.profile);
        assertEquals(0, GameSettings.coinTotal);
    }

    @Test
    public void characterButtonCyclesTheSkinAndSavesIt() throws Exception {
        // The character is GameSettings.levelIndex, stepped by one modulo 3 per click, saved as
        // options field 2 and copied to the player's skinIndex. Three clicks therefore come back
        // to the start.
        GameHost host = startAtMenu();
        int before = GameSettings.levelIndex;
        host.click(R.id.charButton);
        host.frames(2);
        assertEquals((before + 1) % 3, GameSettings.levelIndex);
        assertEquals(Integer.toString(GameSettings.levelIndex), option(2));
        assertEquals(GameSettings.levelIndex, host.renderer.player.skinIndex);
        host.click(R.id.charButton);
        host.frames(2);
        host.click(R.id.charButton);
        host.frames(2);
        assertEquals(before, GameSettings.levelIndex);
    }

    /**
     * Picks a mode as a user would: finger down, selection, then three frames for the listener and
     * the save.
     */
    private static void mode(GameHost host, int index) {
        host.touch(R.id.modeSP);
        ((Spinner) host.view(R.id.modeSP)).setSelection(index);
        host.frames(3);
    }

    /**
     * The x of each block of the built stage, from the run-up on.
     */
    private static String blocks(GameHost host) {
        StringBuilder blocks = new StringBuilder();
        // Walks the sections from the player's current one along nextSegment, and within each
        // section its mesh's blocks from head along next, listing each block's left x.
        for (LevelGenerator.Segment section = host.renderer.player.currentSeg; section != null; section = section.nextSegment) {
            for (MeshBuilder.Segment block = section.mesh.head; block != null; block = block.next) {
                blocks.append(block.left).append(',');
            }
        }
        return blocks.toString();
    }

    /**
     * A saved stage as RecordList.saveRecord writes it: the header, then one score line.
     */
    private static void writeStage(String key) throws IOException {
        // AppPaths.formatDate turns the key's date digits into the nested folders the list reads.
        // The header gives the key, its first fourteen digits and its last two characters, then
        // nine fixed values. In the score line, the 4 is what a row shows as tries.
        File dir = new File(AppPaths.basePath, "stage/" + AppPaths.formatDate(key));
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, key + ".txt"))) {
            out.write(key + "," + key.substring(0, 14) + "," + key.charAt(14) + "," + key.charAt(15)
                    + ",0.2,0.3,0.4,0.1,0.1,0.5,0.6,0.6,0.9,\n" + key + ",me,4,3,120.5\n");
        }
    }
}
