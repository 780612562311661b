package com.lanvirel.jumpskunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvirel.jumpskunk.host.GLDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * The rules a run rests on, on a first section whose blocks the test lays out: landing, crashing,
 * the distance of a crash, the result of each mode, and the records a run leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {

    private GameHost host;
    private LevelGenerator.Segment section;

    /**
     * Starts the game to its main menu; the first section after the run-up gets only the given
     * blocks, four values each (left, right, bottom, top), raised (hanging) when the bottom is
     * above 0.
     */
    private void start(int... blocks) {
        host = GameHost.menu();
        section = host.renderer.player.currentSeg.nextSegment;
        blocks(blocks);
    }

    private void blocks(int... blocks) {
        section.mesh = new MeshBuilder(false);
        for (int i = 0; i < blocks.length; i += 4) {
            if (blocks[i + 2] > 0) {
                section.mesh.addRaisedSegment(blocks[i], blocks[i + 1], blocks[i + 2], blocks[i + 3], 0);
            } else {
                section.mesh.addSegment(blocks[i], blocks[i + 1], blocks[i + 2], blocks[i + 3], 0);
            }
        }
        section.mesh.rebuildMesh(false, new float[9]);
    }

    private void click(int id) {
        host.click(id);
        host.frames(2);
    }

    /**
     * Walks to x, then holds the jump text for the given frames and lets go.
     */
    private void jumpAt(double x, int frames) {
        while (host.renderer.player.posX < x) {
            host.frames(1);
        }
        host.touch(R.id.playJumpTV);
        host.frames(frames);
        host.click(R.id.playJumpTV);
    }

    @Test
    public void aHeldJumpClearsABlockAndLandsATapPassesUnderACeilingAndAHeldJumpHitsOne() {
        start(20, 23, 0, 2, 50, 53, 4, 12, 70, 73, 4, 12);
        click(R.id.playButton);
        jumpAt(14, 20);
        while (host.renderer.player.posX < 40) {
            host.frames(1);
        }
        assertEquals(GameEnums.GameState.WALK, host.renderer.player.state);
        jumpAt(44, 1);
        while (host.renderer.player.posX < 60) {
            host.frames(1);
        }
        assertNull(GameSettings.resultState);
        jumpAt(62, 20);
        host.framesUntil(GameEnums.ScreenState.FINISH, 300);
        assertEquals(19.2f, host.renderer.settings.speedX, 0.001f);
    }

    @Test
    public void aCrashEndsTheRunAtTheBlocksEdgeWithTheResultOfItsMode() {
        start(20, 23, 0, 2);
        click(R.id.playButton);
        host.framesUntil(GameEnums.ScreenState.FINISH, 300);
        assertEquals(GameEnums.ScreenState.S_FINISH, GameSettings.resultState);
        assertEquals(5.5f, host.renderer.settings.speedX, 0.001f);
        assertEquals(1, host.renderer.assets.getScore(GameSettings.profile, GameSettings.startTime, PlayLoginFragment.playerName));

        host.renderer.settings.playMode = GameEnums.GameMode.TRAINING;
        click(R.id.finRetryTV);
        host.framesUntil(GameEnums.ScreenState.S_TRAIN_RESET, 300);
        assertEquals(GameEnums.ScreenState.S_TRAIN_RESET, GameSettings.resultState);
        assertEquals(1, host.renderer.assets.getScore(GameSettings.profile, GameSettings.startTime, PlayLoginFragment.playerName));
    }

    @Test
    public void recordsCountEveryAttemptKeepTheBestAndAreReadBackAtTheNextStart() throws Exception {
        start(20, 23, 0, 2);
        click(R.id.playButton);
        host.framesUntil(GameEnums.ScreenState.FINISH, 300);
        blocks(40, 43, 0, 2);
        click(R.id.finRetryTV);
        host.framesUntil(GameEnums.ScreenState.FINISH, 300);
        blocks(30, 33, 0, 2);
        click(R.id.finRetryTV);
        host.framesUntil(GameEnums.ScreenState.FINISH, 300);
        assertEquals("Attempt 3", host.text(R.id.fAttTV));
        assertEquals("Your record: 11 m", host.text(R.id.fUserRecTV));
        File file = new File(AppPaths.basePath + "/stage/" + AppPaths.formatDate(GameSettings.profile) + "/" + GameSettings.profile + ".txt");
        String stage = GameHost.read(file);
        assertTrue(stage, stage.endsWith("\n" + GameSettings.profile + ",offline,3,1,5.5,2,11.0\n"));

        start();
        RecordList.ScoreEntry entry = host.renderer.assets.findScoreEntry(GameSettings.profile, GameSettings.startTime, "offline");
        assertEquals(3, entry.score);
        assertEquals(11.0f, entry.weight, 0);
        // an entry with no tries of its own is saved with its own level and best distance
        host.renderer.assets.updateRecord(GameSettings.profile, GameSettings.startTime, 1, 30f, 1, GameSettings.profile, "fay", 0);
        host.renderer.assets.saveRecord(GameSettings.profile, GameSettings.startTime, 4, 2f);
        assertTrue(GameHost.read(file).contains("\n" + GameSettings.profile + ",fay,1,1,30.0\n"));
    }

    @Test
    public void playerEventsPlayTheirSoundsAtTheirVolumesUnlessSwitchedOffOrTheSoundIsOff() {
        start(20, 23, 0, 2);
        while (GameSettings.bestCombo != 0) {
            click(R.id.soundButton);
        }
        click(R.id.playButton);
        host.framesUntil(GameEnums.ScreenState.FINISH, 300);
        GameSettings.bestCombo = 1;
        host.renderer.events.jump = false;
        click(R.id.finRetryTV);
        jumpAt(5, 1);
        host.framesUntil(GameEnums.ScreenState.FINISH, 300);
        ShadowSoundPool sounds = Shadows.shadowOf(host.renderer.soundPool);
        for (int i = 0; i < 300 && !sounds.wasResourcePlayed(R.raw.snd_crash); i++) {
            host.frames(1);
        }
        // the sounds play in turn: the crash of the run with the sound off was not queued
        assertEquals(1, sounds.getResourcePlaybacks(R.raw.snd_crash).size());
        assertEquals(host.renderer.events.crashVol, sounds.getResourcePlaybacks(R.raw.snd_crash).get(0).leftVolume, 0);
        assertFalse(sounds.wasResourcePlayed(R.raw.snd_jump));
    }

    @Test
    public void aSprayThatStopsReturnsEveryParticleToItsPool() {
        start();
        ParticleSystem.Emitter spray = host.renderer.player.sprayEmitter;
        spray.startEmitting(4f);
        for (int i = 0; i < 40; i++) {
            spray.emitSpray();
            spray.updateSpray();
        }
        // the newest particle, the list's head, dies last
        assertNull(spray.activeHead);
        assertEquals(0, spray.activeCount);
        assertEquals(50, spray.freeCount);
    }

    @Test
    public void sceneryStripsBuildForEverySeed() {
        // variant 4 lays only wide pieces; a seed whose first one does not fit still gets the
        // ground strip
        for (long seed = 0; seed < 1000; seed++) {
            Track scenery = new Track(-500f, new float[3], false, .8f, .8f, .8f, false);
            assertTrue(scenery.addSegment(seed, 0, 4, 4, 0f, 500f).quadCount > 0);
        }
    }

    @Test
    public void everyTrainingLayoutBuilds() {
        start();
        for (int n = 1; n <= 5; n++) {
            GameSettings.theme = "t" + n;
            host.renderer.loadStage(host.renderer.settings, false);
            assertTrue(host.renderer.player.currentSeg.nextSegment.mesh.vertexCount > 0);
        }
    }

    @Test
    public void texturesAreLoadedWithValidFilters() {
        start();
        List<Float> filters = new ArrayList<>();
        GL11 device = GLDevice.create();
        GL11 gl = (GL11) Proxy.newProxyInstance(GameHost.class.getClassLoader(), new Class<?>[]{GL11.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("glTexParameterf")) {
                        filters.add((Float) args[2]);
                    }
                    return method.invoke(device, args);
                });
        host.renderer.onSurfaceCreated(gl, null);
        assertFalse(filters.isEmpty());
        for (float filter : filters) {
            assertTrue(filter == GL10.GL_LINEAR || filter == GL10.GL_NEAREST);
        }
    }
}
