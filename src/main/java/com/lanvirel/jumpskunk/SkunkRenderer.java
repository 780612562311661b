package com.lanvirel.jumpskunk;

import android.content.Context;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.FloatBuffer;
import java.util.GregorianCalendar;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * The game's renderer and its screen state machine. Controls reach it through
 * JumpSkunk.sendScreenEvent, which queues one ActionType in pendingScreen; the back key writes
 * pendingScreen and inputPending itself. Each frame takes the queued event, moves the screen state
 * (GameSettings.gameState: an S_X state is a one-frame set-up that shows its screen and becomes X)
 * and updates and draws the engine. Screens are shown through the activity on its UI thread.
 */
final class SkunkRenderer implements GLSurfaceView.Renderer {

    private static final String LOG_TAG = "|SkunkRenderer|";

    /**
     * Sound switches and volumes of the sound options screen.
     */
    static final class SoundSettings {
        boolean jump = true, hover = true, crash = true, bounce = true;
        float jumpVol = 0.27f, hoverVol = 0.21f, crashVol = 0.21f, bounceVol = 0.12f;
        boolean dirty;
    }

    /**
     * Vibration switches and durations in ms of the vibration options screen; PlayerState reads
     * them when it vibrates.
     */
    static final class VibrationSettings {
        boolean jumpEnabled, hoverEnabled, crashEnabled = true, bounceEnabled = true, landEnabled;
        short jumpTime = 3, hoverTime = 4, crashTime = 40, bounceTime = 20, landTime = 2;
    }

    /**
     * online follows the connectivity receiver; hasBattery is cleared by the activity at start.
     */
    static final class CameraState {
        boolean online;
        boolean hasBattery;
    }

    /**
     * Selection handed between the stage and challenge lists and the renderer.
     */
    static final class LoadArgs {
        String selectedString;
        String forceSelect = "-1";
        String selectedKey = "-1";
        String stageName;
    }

    static final class ChalArgsHolder {
        String stageKey;
        int filterIndex;
    }

    static final class ChallengeMenu {
        String attemptData;
    }

    static final class ChallengeStats {
        String chalWonStr = "";
        String lostString = "";
    }

    static final class ChallengeInbox {
        String remaining;
    }

    static final class StateFlag {
        boolean value;
    }

    static final class FadeState {
        boolean done;
    }

    static final class QuietHours {
        short[] states = new short[96];
    }

    /**
     * The graphics options the custom graphics screen edits: types are 0 stage colours, 1 black,
     * 2 custom colours.
     */
    static final class Visuals {
        short roadType, innerWallType, outerWallType, topWallType, skyType, groundType, blockRadius;
        boolean ready, farBg, scenery, sceneryFar, threeDGround, showStripes, detailedBlocks, showSpikes;
        float[] skyColors = new float[6];
        float[] groundColors = new float[3];
        float[] trackColors = new float[12];
        float[] blockColors = {.5f, .5f, .5f, 1, 1, 1, 0, 0, 0};
    }

    /**
     * A spin of the trophy: the angle it turns through at the given speed, after a delay, for a
     * duration in ms.
     */
    static final class TrophyEffect {
        float angle;
        float speed;
        int delay;
        int duration;
        double time;

        final void play(float angle, float speed, int delay, int duration) {
            this.angle = angle;
            this.speed = speed;
            this.delay = delay;
            this.duration = duration;
            this.time = 0;
        }
    }

    /**
     * Marks of the online records along the track; going offline clears them.
     */
    static final class BlockRenderer {
        final float[] slots = new float[10];
        int count;

        final void resetSlots() {
            java.util.Arrays.fill(slots, 0);
            count = 0;
        }
    }

    final Context context;
    final SkunkView view;
    final JumpSkunk activity;

    final GameSettings settings = new GameSettings();
    final FragmentHelper fragmentHelper = new FragmentHelper();
    final RecordList assets = new RecordList();
    final StageWriter challengeStore;
    final SoundSettings events = new SoundSettings();
    final VibrationSettings vibrationSettings = new VibrationSettings();
    final Vibrator vibrator;
    SoundPool soundPool;

    final CameraState cameraState = new CameraState();
    final LoadArgs loadArgs = new LoadArgs();
    final ChalArgsHolder chalArgsHolder = new ChalArgsHolder();
    final ChallengeMenu challengeMenu = new ChallengeMenu();
    final ChallengeStats challengeStats = new ChallengeStats();
    final ChallengeInbox challengeInbox = new ChallengeInbox();
    final StateFlag stateFlag = new StateFlag();
    final FadeState fadeState = new FadeState();
    final QuietHours quietHours = new QuietHours();
    final Visuals visuals = new Visuals();
    final TrophyEffect trophyEffect = new TrophyEffect();
    BlockRenderer blockRenderer;

    PlayerState playerState;
    PlayerState.PlayerBall player;

    /**
     * The queued screen event; inputPending says it has not been handled yet.
     */
    volatile GameEnums.ActionType pendingScreen;
    volatile boolean inputPending;

    /**
     * SkunkView sets fpsCounter to 1 while the activity is paused; the frame timing restarts
     * from 0 on resume.
     */
    int fpsCounter;
    int bestDistance;
    int scoreValue;
    int drawMode;
    String cachedName;

    /**
     * Seconds the title is shown before the main menu.
     */
    private static final double TITLE_TIME = 1.5;
    private double screenTime;
    private final int[] textures = new int[8];
    private int width;
    private int height;

    SkunkRenderer(Context context, SkunkView view, JumpSkunk activity) {
        this.context = context;
        this.view = view;
        this.activity = activity;
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        this.challengeStore = new StageWriter(activity);
        settings.loadOptionsFile();
        GameSettings.gameState = GameSettings.initialState;
        setTodayStage();
        checkPurchase();
    }

    /**
     * Queues a screen event; the next frame handles it.
     */
    final void setPendingScreen(GameEnums.ActionType actionType) {
        pendingScreen = actionType;
        inputPending = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        AppPaths.loadTextures(gl, context, textures);
        AppPaths.loadCharacterTexture(gl, context, textures, GameSettings.levelIndex);
        TrophyRenderer.init((GL11) gl, context);
        int[] buffers = new int[1];
        ((GL11) gl).glGenBuffers(1, buffers, 0);
        TrophyRenderer.bufferId = buffers[0];
        TrophyRenderer.loadBuffers();
        setUpEngine(gl);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        gl.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        double dt = GameSettings.frameTime;
        if (inputPending) {
            inputPending = false;
            handleEvent(pendingScreen);
        }
        updateScreen(dt);
        stepEngine(dt);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        drawEngine(gl);
    }

    /**
     * Moves the screen state by one frame. Each group of screens steps its own states; a state no
     * group steps stays as it is.
     */
    private void updateScreen(double dt) {
        screenTime += dt;
        if (stepStartScreen(dt) || stepPlayScreen(dt) || stepMenuScreen(dt) || stepOptionsScreen(dt)
                || stepOnlineScreen(dt) || stepVersusScreen(dt) || stepOtherScreen(dt)) {
            return;
        }
    }

    private void setScreen(GameEnums.ScreenState screen) {
        GameSettings.previousState = GameSettings.gameState;
        GameSettings.gameState = screen;
        screenTime = 0;
    }

    /**
     * Handles one screen event. Each group of screens handles its own events; an event no group
     * handles is logged and left unhandled.
     */
    private void handleEvent(GameEnums.ActionType actionType) {
        if (actionType == null) {
            return;
        }
        if (handlePlayEvent(actionType) || handleMenuEvent(actionType) || handleOptionsEvent(actionType)
                || handleOnlineEvent(actionType) || handleVersusEvent(actionType) || handleOtherEvent(actionType)) {
            return;
        }
        Log.e(LOG_TAG, "unhandled event " + actionType + " in " + GameSettings.gameState);
    }

    // ---------------------------------------------------------------------------------------
    // The start: title, main menu
    // ---------------------------------------------------------------------------------------

    private boolean stepStartScreen(double dt) {
        switch (GameSettings.gameState) {
            case INITIAL:
                // the title shows until TITLE_TIME has passed
                if (screenTime > TITLE_TIME) {
                    setScreen(GameEnums.ScreenState.S_MAINMENU);
                }
                return true;
            case S_MAINMENU:
                showMainMenu(0);
                setScreen(GameEnums.ScreenState.MAINMENU);
                return true;
            default:
                return false;
        }
    }

    /**
     * Today's daily stage: the date key yyMMdd00000000, the current stage code and the seed char.
     */
    private void setTodayStage() {
        if (AppState.calendar == null) {
            AppState.calendar = new GregorianCalendar();
        }
        AppState.calendar.setTimeInMillis(System.currentTimeMillis());
        GameSettings.deviceKey = AppState.dateFormat.format(AppState.calendar.getTime());
        GameSettings.startTime = Long.valueOf(GameSettings.deviceKey);
        if (GameSettings.serverUrl == null) {
            GameSettings.serverUrl = "a";
        }
        GameSettings.profile = GameSettings.deviceKey + GameSettings.theme + GameSettings.serverUrl;
        GameSettings.coinTotal = 1;
    }

    /**
     * Shows the main menu with the score panel beside it. fromFragFin is nonzero when coming from
     * the finish screen.
     */
    private void showMainMenu(int fromFragFin) {
        final Bundle menu = new Bundle();
        menu.putBoolean("cloudConnected", ConnectivityReceiver.isConnected);
        menu.putInt("fromFragFin", fromFragFin);
        menu.putString("user", PlayLoginFragment.signedIn ? PlayLoginFragment.playerDisplayName : settings.title);
        menu.putBoolean("todVis", GameSettings.coinTotal != 1);
        String[] modes = context.getResources().getStringArray(R.array.mm_mode_array);
        menu.putString("spinnerStr", modes[GameSettings.gameCounter * 2]);
        menu.putBoolean("animSlide", true);
        menu.putBoolean("animFade", true);
        menu.putInt("loadVis", View.VISIBLE);
        menu.putShort("soundMode", GameSettings.bestCombo);
        menu.putShort("vibMode", settings.maxCombo);
        final Bundle scores = new Bundle();
        scores.putInt("fadeInTime", 400);
        scores.putInt("fadeInDelay", 200);
        scores.putBoolean("animFade", true);
        scores.putBoolean("initialLoad", GameSettings.previousState == GameEnums.ScreenState.INITIAL);
        scores.putString("friendString", AppState.ScoreFormatter.summary);
        activity.runOnUiThread(() -> {
            activity.navigateTo(GameEnums.ActionType.MAINMENU, true, menu);
            activity.showScores(scores);
        });
    }

    // ---------------------------------------------------------------------------------------
    // Playing a run: stage, player, pause, finish, records
    // ---------------------------------------------------------------------------------------

    /**
     * The stage: a run-up of one section before x 0, then SECTIONS sections of SECTION units; the
     * last one is left without blocks for the goal walk, which starts at GOAL_X.
     */
    private static final int SECTIONS = 23;
    private static final int SECTION = 80;
    private static final float GOAL_X = 1820f;
    /**
     * Road colours (tint, base, plate and bevel RGB) when the graphics options keep the stage's.
     */
    private static final float[] TRACK_COLORS = {.35f, .3f, .25f, .5f, .45f, .4f, .6f, .55f, .5f, .4f, .35f, .3f};
    /**
     * Texture slot of each character skin, as AppPaths.loadCharacterTexture fills them.
     */
    private static final int[] SKIN_TEXTURES = {5, 7, 6};
    /**
     * Sky (4 vertices, top colour then horizon colour) and ground (4 vertices) behind the stage,
     * coloured by VertexUtil.buildVertices.
     */
    private static final float[] BACKDROP = {-600, 250, -400, 600, 250, -400, -600, -3, -400, 600, -3, -400,
            -600, -3, -400, 600, -3, -400, -600, -3, 60, 600, -3, 60};
    /**
     * Diffuse colours of GL_LIGHT1 to GL_LIGHT3, the light TrophyRenderer.selectCode picks for a
     * first, second or third place: gold, silver, bronze.
     */
    private static final float[] TROPHY_LIGHTS = {1f, .8f, .2f, 1f, .8f, .8f, .85f, 1f, .8f, .5f, .25f, 1f};

    private final Terrain terrain = new Terrain();
    private LevelGenerator level;
    private Track scenery;
    private SoundPlayerThread soundPlayer;
    /**
     * Sound ids by PlayerState.vibrateStage: 1 jump, 2 crash, 3 hover (spray), 4 bounce.
     */
    private final int[] soundIds = new int[5];
    private FloatBuffer backdropVertices;
    private FloatBuffer backdropColors;
    /**
     * True from the start of a run until the title: the player is drawn at its x in the stage.
     */
    private boolean runStarted;
    private boolean resumeRun;
    private boolean finishShown;
    private int attempt;
    private float userRecord;

    /**
     * The sounds, the player with its particles, and the stage of the day unless one is built.
     */
    private void setUpEngine(GL10 gl) {
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        for (int i = 0; i < 3; i++) {
            gl.glLightfv(GL10.GL_LIGHT1 + i, GL10.GL_DIFFUSE, TROPHY_LIGHTS, i * 4);
        }
        if (soundPool == null) {
            soundPool = new SoundPool.Builder().setMaxStreams(4).build();
            soundIds[1] = soundPool.load(context, R.raw.snd_jump, 1);
            soundIds[2] = soundPool.load(context, R.raw.snd_crash, 1);
            soundIds[3] = soundPool.load(context, R.raw.snd_hover, 1);
            soundIds[4] = soundPool.load(context, R.raw.snd_bounce, 1);
            soundPlayer = new SoundPlayerThread(soundPool);
            soundPlayer.setDaemon(true);
            soundPlayer.start();
        }
        if (playerState == null) {
            playerState = new PlayerState(-27f, 0f, 0.3f, 0f, new ParticleSystem(GameSettings.frameRate),
                    events, vibrationSettings, settings);
            player = playerState.ball;
            player.setSkin(GameSettings.levelIndex);
            player.resetToTitle();
        }
        if (level == null) {
            loadStage(settings, false);
        }
        player.currentSeg = level.rewind();
    }

    /**
     * The seed of the stage named by GameSettings.startTime and serverUrl (the key's seed char).
     */
    final long stageSeed() {
        return GameSettings.startTime * 31 + GameSettings.serverUrl.hashCode();
    }

    /**
     * Builds the stage the settings name (profile, startTime, theme, serverUrl) and reads its
     * records. Its colours (VertexUtil.edgeC ground, edgeB sky) come from its seed, or for a
     * challenge stay as the challenge gave them.
     */
    final void loadStage(GameSettings stageSettings, boolean challenge) {
        long seed = stageSeed();
        Random random = new Random(seed);
        int variant = 1 + random.nextInt(5);
        if (!challenge) {
            for (int i = 0; i < 3; i++) {
                VertexUtil.edgeC[i] = .2f + random.nextFloat() * .4f;
                VertexUtil.edgeB[i] = .3f + random.nextFloat() * .4f;
                VertexUtil.edgeB[i + 3] = .6f + random.nextFloat() * .4f;
            }
        }
        buildBackdrop();
        int blockStyle = GameEnums.CodeMapper.codeToIndex(GameSettings.theme);
        float[] road = visuals.roadType == 2 ? visuals.trackColors : visuals.roadType == 1 ? new float[12] : TRACK_COLORS;
        terrain.setup(seed, colors(visuals.groundType, visuals.groundColors, VertexUtil.edgeC), variant);
        if (level != null) {
            level.clearSegments();
        }
        level = new LevelGenerator();
        level.setSeed(seed);
        level.setView(0f, 0f, 0f, false);
        for (int i = 0; i <= SECTIONS; i++) {
            level.addSegment(-SECTION, 3, -SECTION, -1, SECTION, SECTION, 1f, 0, true, terrain,
                    i < SECTIONS ? blockStyle : 5, GameSettings.theme, road, variant, true,
                    visuals.showSpikes, visuals.detailedBlocks, visuals.blockColors);
        }
        if (blockStyle > 500) {
            level.renderLimited(blockStyle, GameSettings.theme, variant, visuals.showSpikes, visuals.detailedBlocks, visuals.blockColors);
        } else {
            level.renderAll(blockStyle, GameSettings.theme, variant, visuals.showSpikes, visuals.detailedBlocks, visuals.blockColors);
        }
        scenery = new Track(-500f, VertexUtil.edgeC, false, VertexUtil.edgeB[3], VertexUtil.edgeB[4], VertexUtil.edgeB[5], false);
        for (int i = 0; i < 5; i++) {
            scenery.addSegment(seed + i, 0, variant, variant, 0f, 500f);
        }
        RecordList.LevelRecord record = assets.loadStage(GameSettings.profile, GameSettings.startTime, false);
        // Daily stages and favourites are the ones kept in the stage folder.
        settings.hasStarted = new File(record.path).exists();
        if (player != null) {
            showTitle();
        }
    }

    /**
     * The sky and ground colours: the stage's, black, or the custom graphics colours.
     */
    final void buildBackdrop() {
        backdropVertices = AppPaths.createFloatBuffer(BACKDROP, 4);
        backdropColors = AppPaths.createFloatBuffer(VertexUtil.buildVertices(colors(visuals.skyType, visuals.skyColors, VertexUtil.edgeB),
                colors(visuals.groundType, visuals.groundColors, VertexUtil.edgeC)), 4);
    }

    private static float[] colors(short type, float[] custom, float[] stage) {
        return type == 2 ? custom : type == 1 ? new float[stage.length] : stage;
    }

    /**
     * Starts a run of the loaded stage in the given mode and shows the play screen.
     */
    private void startRun(GameEnums.GameMode mode) {
        settings.playMode = mode;
        GameSettings.resultState = null;
        player.resetState();
        player.setSkin(GameSettings.levelIndex);
        player.currentSeg = level.rewind();
        player.state = GameEnums.GameState.S_WALK;
        activity.pendingFlag = false;
        runStarted = true;
        finishShown = false;
        setScreen(GameEnums.ScreenState.S_PLAY);
    }

    /**
     * The player goes back to the title at the start of the stage.
     */
    private void showTitle() {
        runStarted = false;
        player.resetToTitle();
        player.currentSeg = level.rewind();
    }

    /**
     * A run has ended at this distance: the stage's records take the attempt, and they are saved
     * for a daily stage or a favourite.
     */
    private void endRun(float distance) {
        settings.speedX = distance;
        // Counts the runs played; the play screen's tap hint shows only before the first one.
        GameSettings.lastScore++;
        if (settings.playMode != GameEnums.GameMode.NORMAL && settings.playMode != GameEnums.GameMode.CHALLENGE) {
            return;
        }
        String key = GameSettings.profile;
        RecordList.LevelRecord record = assets.findRecord(key, GameSettings.startTime);
        RecordList.ScoreEntry entry = record == null ? null : record.findEntry(PlayLoginFragment.playerName);
        userRecord = entry == null ? 0 : entry.weight;
        attempt = entry == null ? 1 : entry.score + 1;
        record = assets.updateRecord(key, GameSettings.startTime, attempt, distance, attempt, key,
                PlayLoginFragment.playerName, System.currentTimeMillis());
        record.findEntry(PlayLoginFragment.playerName).addSampleSorted(attempt, distance);
        if (settings.hasStarted || GameSettings.coinTotal == 1) {
            assets.saveRecord(key, GameSettings.startTime, attempt, distance);
        }
    }

    private boolean stepPlayScreen(double dt) {
        switch (GameSettings.gameState) {
            case S_PLAY:
                final Bundle play = new Bundle();
                play.putBoolean("fromPause", resumeRun);
                play.putBoolean("hint", !resumeRun);
                play.putBoolean("noPause", false);
                resumeRun = false;
                activity.runOnUiThread(() -> {
                    activity.showScoresFragment(false);
                    activity.navigateTo(GameEnums.ActionType.PLAY, true, play);
                });
                setScreen(GameEnums.ScreenState.PLAY);
                return true;
            case PLAY:
                if (GameSettings.resultState != null) {
                    endRun(settings.speedX);
                    setScreen(GameSettings.resultState);
                } else if (PlayerState.goalReached && player.state == GameEnums.GameState.TITLE) {
                    endRun((int) (GOAL_X * 10.0f * 0.27472526f) / 10.0f);
                    setScreen(settings.playMode == GameEnums.GameMode.TRAINING ? GameEnums.ScreenState.S_TRAIN_WON
                            : settings.playMode == GameEnums.GameMode.PLAY3 ? GameEnums.ScreenState.S_PLAY3_RES
                            : GameEnums.ScreenState.S_FINISH);
                }
                return true;
            case S_PAUSE:
                activity.runOnUiThread(() -> activity.navigateTo(GameEnums.ActionType.PAUSE_MM, true, null));
                setScreen(GameEnums.ScreenState.PAUSE);
                return true;
            case S_FINISH:
                showFinish();
                setScreen(GameEnums.ScreenState.FINISH);
                return true;
            case PAUSE:
            case FINISH:
                return true;
            default:
                return false;
        }
    }

    /**
     * The finish screen with the run's distance and attempt, the personal record before it, the
     * world record the score panel holds, and the stage's open challenges.
     */
    private void showFinish() {
        FragmentHelper.Record world = FragmentHelper.previousRecord;
        final Bundle finish = new Bundle();
        finish.putBoolean("animDone", finishShown);
        finish.putBoolean("freezeButtons", false);
        finish.putInt("attempt", attempt);
        finish.putFloat("currentDist", settings.speedX);
        finish.putFloat("onlineRec", world.key == null ? 0 : world.bestScore);
        finish.putInt("onlineAtt", world.key == null ? 0 : world.tries);
        finish.putFloat("oldUserRec", userRecord);
        finish.putString("currentUser", PlayLoginFragment.playerDisplayName);
        finish.putString("onlineChamp", world.name);
        finish.putString("onlineChampID", world.key);
        finish.putString("chalWonStr", challengeStats.chalWonStr);
        finish.putString("lostString", challengeStats.lostString);
        finish.putString("chalString", challengeStore.buildActiveList(GameSettings.profile, GameSettings.startTime,
                PlayLoginFragment.playerName));
        finishShown = true;
        activity.runOnUiThread(() -> activity.navigateTo(GameEnums.ActionType.FINISH, true, finish));
    }

    private boolean handlePlayEvent(GameEnums.ActionType actionType) {
        GameEnums.ScreenState screen = GameSettings.gameState;
        switch (actionType) {
            case MM_PLAY:
                startRun(GameEnums.GameMode.NORMAL);
                return true;
            case PLAY_PAUSE:
                // The pause text sends this on every touch event; only the first one pauses.
                if (screen == GameEnums.ScreenState.PLAY) {
                    setScreen(GameEnums.ScreenState.S_PAUSE);
                }
                return true;
            case PAUSE_RESUME:
                resumeRun = true;
                setScreen(GameEnums.ScreenState.S_PLAY);
                return true;
            case PAUSE_RETRY:
                startRun(settings.playMode);
                return true;
            case PAUSE_MM:
                showTitle();
                setScreen(GameEnums.ScreenState.S_MAINMENU);
                return true;
            case PAUSE_SET:
                // The debug slider's value is an x on the stage.
                player.posX = settings.gravity;
                return true;
            case PAUSE_SB:
            case PAUSE_HIDE:
                return true;
            case FIN_RETRY:
            case FIN_MM:
            case FIN_SAVE:
                return screen == GameEnums.ScreenState.FINISH && handleFinishEvent(actionType);
            default:
                return false;
        }
    }

    private boolean handleFinishEvent(GameEnums.ActionType actionType) {
        if (actionType == GameEnums.ActionType.FIN_RETRY) {
            startRun(settings.playMode);
        } else if (actionType == GameEnums.ActionType.FIN_MM) {
            showTitle();
            showMainMenu(1);
            setScreen(GameEnums.ScreenState.MAINMENU);
        } else if (settings.hasStarted) {
            // A favourite keeps its records in the stage folder; taking it off moves them to del.
            assets.saveRecord(GameSettings.profile, GameSettings.startTime, attempt, settings.speedX);
        } else {
            String file = AppPaths.formatDate(GameSettings.profile) + "/" + GameSettings.profile + ".txt";
            AppPaths.moveFile(AppPaths.basePath + "/stage/" + file, AppPaths.basePath + "/del/" + file);
        }
        return true;
    }

    /**
     * Moves the player and its particles by one frame, except while the game is paused, and
     * plays the sound of a new player event.
     */
    private void stepEngine(double dt) {
        GameEnums.ScreenState screen = GameSettings.gameState;
        if (screen != GameEnums.ScreenState.PAUSE && screen != GameEnums.ScreenState.S_PAUSE) {
            player.update(dt, settings, vibrator, screen == GameEnums.ScreenState.PLAY && activity.pendingFlag,
                    runStarted, true, soundPool);
            player.sprayEmitter.updateSpray();
            PlayerState.particles.tail.emitTrail();
            PlayerState.particles.tail.updateDots();
            if (PlayerState.vibrateStage != 0) {
                playSound(PlayerState.vibrateStage, PlayerState.vibrateStage % 2 == 0 ? PlayerState.vibrateScale : 1f);
                PlayerState.vibrateStage = 0;
            }
        }
        TrophyRenderer.animate(dt);
        trophyEffect.time += dt * 1000;
    }

    /**
     * Plays a player sound (1 jump, 2 crash, 3 hover, 4 bounce) when its switch is on, at its
     * volume times scale.
     */
    final void playSound(int sound, float scale) {
        boolean on = sound == 1 ? events.jump : sound == 2 ? events.crash : sound == 3 ? events.hover : events.bounce;
        float volume = sound == 1 ? events.jumpVol : sound == 2 ? events.crashVol : sound == 3 ? events.hoverVol : events.bounceVol;
        if (on && soundPlayer != null) {
            soundPlayer.soundQueue.offer(new Slot(soundIds[sound], volume * scale));
        }
    }

    /**
     * Draws the backdrop, terrain, scenery, stage sections near the camera, the player with its
     * particles, the title or goal sign and the trophy.
     */
    private void drawEngine(GL10 gl) {
        float camX = player.drawX + 6f;
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl, 45f, (float) width / Math.max(height, 1), 1f, 600f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        // The player's tilts shake the camera after landings and crashes, as far as the camera
        // shake option (GameSettings.musicVolume) allows.
        float shake = (PlayerState.tiltA * (float) Math.sin(PlayerState.angleA)
                + PlayerState.tiltB * (float) Math.sin(PlayerState.angleB)) * GameSettings.musicVolume;
        GLU.gluLookAt(gl, camX, 6f + shake, 24f, camX, 4f + shake, 0f, 0f, 1f, 0f);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glPushMatrix();
        gl.glTranslatef(camX, 0f, 0f);
        drawColored(gl, backdropVertices, backdropColors, 0, 0, 4);
        drawColored(gl, backdropVertices, backdropColors, 0, 4, 4);
        gl.glPopMatrix();
        for (Terrain.Segment t : new Terrain.Segment[]{terrain.mainSegment, terrain.edgeSegment, terrain.bonusSegment}) {
            drawColored(gl, t.vertexBuffer, at(t.vertexBuffer, 3), 28, 0, t.vertexCount);
        }
        for (Track.Segment t = scenery.firstSegment; t != null; t = t.next) {
            gl.glPushMatrix();
            gl.glTranslatef(-t.offsetX, 0f, 0f);
            drawColored(gl, t.buffer, at(t.buffer, 3), 28, t.drawOffset, t.quadCount);
            gl.glPopMatrix();
        }
        for (LevelGenerator.Segment s = level.firstSegment; s != null; s = s.nextSegment) {
            if (Math.abs(s.left + SECTION / 2f - camX) < 200f) {
                drawColored(gl, s.vertices, s.vertexBuffer, 0, 0, s.vertexCount);
                drawColored(gl, s.leftWall.vertices, s.leftWall.attributes, 0, 0, s.leftWall.vertexCount);
                drawColored(gl, s.rightWall.vertices, s.rightWall.attributes, 0, 0, s.rightWall.vertexCount);
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, s.mesh.vertexBuffer);
                gl.glColorPointer(4, GL10.GL_FLOAT, 0, s.mesh.colorBuffer);
                gl.glDrawArrays(GL10.GL_TRIANGLES, 0, s.mesh.vertexCount);
                if (s.corners != null) {
                    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, s.corners.vertexBuffer);
                    gl.glColorPointer(4, GL10.GL_FLOAT, 0, s.corners.colorBuffer);
                    gl.glDrawArrays(GL10.GL_TRIANGLES, 0, s.corners.jointCount * 6);
                }
            }
        }
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        drawPlayer(gl);
        drawTrophy((GL11) gl, camX);
    }

    /**
     * A view of an interleaved buffer starting at a float offset.
     */
    private static FloatBuffer at(FloatBuffer buffer, int offset) {
        FloatBuffer view = buffer.duplicate();
        view.position(offset);
        return view;
    }

    /**
     * Draws a triangle strip of x, y, z vertices with an RGBA colour each.
     */
    private static void drawColored(GL10 gl, FloatBuffer vertices, FloatBuffer colors, int stride, int first, int count) {
        gl.glVertexPointer(3, GL10.GL_FLOAT, stride, vertices);
        gl.glColorPointer(4, GL10.GL_FLOAT, stride, colors);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, first, count);
    }

    /**
     * The character's parts from PlayerState's sprite strips (4 vertices each) in its skin's
     * texture, its spray and dust particles, and the title or the goal sign.
     */
    private void drawPlayer(GL10 gl) {
        PlayerState.PlayerBall b = player;
        Tweener s = b.scaler;
        Tweener h = b.head;
        AppPaths.loadCharacterTexture(gl, context, textures, b.skinIndex);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[SKIN_TEXTURES[b.skinIndex]]);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 20, playerState.vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 20, at(playerState.vertexBuffer, 3));
        drawPart(gl, b.tail, s.offsetX + b.tail.shiftX, s.offsetY + b.tail.shiftY, s.angle + b.tail.angle, b.tail.alignment);
        drawPart(gl, b.rightLeg, b.rightLeg.screenX + b.rightLeg.shiftX, b.rightLeg.currentY + b.rightLeg.shiftY, b.rightLeg.screenRot, 24);
        drawPart(gl, b.rightArm, b.rightArm.screenX + b.rightArm.shiftX, b.rightArm.currentY + b.rightArm.shiftY, b.rightArm.screenRot, 16);
        drawPart(gl, s, s.offsetX + s.shiftX + b.body.shiftX, s.offsetY + b.body.shiftY, s.angle, s.alignment);
        drawPart(gl, h, h.screenX + h.shiftX, h.currentY + h.shiftY, h.screenRot, h.alignment);
        for (Tweener eye : new Tweener[]{b.eyeLeft, b.eyeRight}) {
            drawPart(gl, eye, h.screenX + eye.screenX + eye.offsetX, h.currentY + h.shiftY + eye.currentY + eye.offsetY, h.screenRot, eye.alignment);
        }
        drawPart(gl, b.leftLeg, b.leftLeg.screenX + b.leftLeg.shiftX, b.leftLeg.currentY + b.leftLeg.shiftY, b.leftLeg.screenRot, 20);
        drawPart(gl, b.leftArm, b.leftArm.screenX + b.leftArm.shiftX, b.leftArm.currentY + b.leftArm.shiftY, b.leftArm.screenRot, 12);
        for (ParticleSystem.Particle p = b.sprayEmitter.activeHead; p != null; p = p.previous) {
            drawSprite(gl, p.x, p.y, p.z, p.size, p.colorIndex);
        }
        for (ParticleSystem.Particle p = PlayerState.particles.tail.activeHead; p != null; p = p.previous) {
            drawSprite(gl, p.x, p.y, p.z, p.size, p.frameIndex);
        }
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[GameSettings.gameState == GameEnums.ScreenState.INITIAL ? 1 : 3]);
        if (GameSettings.gameState == GameEnums.ScreenState.INITIAL) {
            drawSprite(gl, 0f, 7f, 0f, 0f, 48);
        }
        drawSprite(gl, GOAL_X + 10f, 0f, -0.5f, 0f, 48);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }

    private static void drawPart(GL10 gl, Tweener part, float x, float y, float angle, int first) {
        gl.glPushMatrix();
        gl.glTranslatef(x, y, part.depth);
        gl.glRotatef(angle, 0f, 0f, 1f);
        gl.glScalef(part.scaleX, part.scaleY, 1f);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, first, 4);
        gl.glPopMatrix();
    }

    private static void drawSprite(GL10 gl, float x, float y, float z, float angle, int first) {
        gl.glPushMatrix();
        gl.glTranslatef(x, y, z);
        gl.glRotatef(angle, 0f, 0f, 1f);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, first, 4);
        gl.glPopMatrix();
    }

    /**
     * The trophy of a top-three place from its vertex buffer (position and normal), lit by the
     * place's light, grown by its animation and turned by the trophy effect.
     */
    private void drawTrophy(GL11 gl, float camX) {
        if (!TrophyRenderer.loaded || TrophyRenderer.state == 0) {
            return;
        }
        double spin = Math.min(Math.max(trophyEffect.time - trophyEffect.delay, 0), trophyEffect.duration);
        gl.glPushMatrix();
        gl.glTranslatef(camX, 9f, 4f);
        gl.glRotatef(trophyEffect.angle + (float) (spin * trophyEffect.speed), 0f, 1f, 0f);
        gl.glScalef(TrophyRenderer.amplitude, TrophyRenderer.amplitude, TrophyRenderer.amplitude);
        gl.glEnable(GL10.GL_LIGHTING);
        gl.glEnable(TrophyRenderer.selectCode);
        gl.glColor4f(1f, 1f, 1f, TrophyRenderer.alpha);
        gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, TrophyRenderer.bufferId);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 24, 0);
        gl.glNormalPointer(GL10.GL_FLOAT, 24, 12);
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, TrophyRenderer.drawCount);
        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glDisable(TrophyRenderer.selectCode);
        gl.glDisable(GL10.GL_LIGHTING);
        gl.glPopMatrix();
    }

    // ---------------------------------------------------------------------------------------
    // Stages, training and the other main-menu screens
    // ---------------------------------------------------------------------------------------

    /**
     * The distance of the last run, shown by a debug toast.
     */
    final float getLastResult() {
        return settings.speedX;
    }

    private boolean stepMenuScreen(double dt) {
        return false;
    }

    private boolean handleMenuEvent(GameEnums.ActionType actionType) {
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Options and purchase
    // ---------------------------------------------------------------------------------------

    /**
     * The start-up purchase check.
     */
    private void checkPurchase() {
    }

    private boolean stepOptionsScreen(double dt) {
        return false;
    }

    private boolean handleOptionsEvent(GameEnums.ActionType actionType) {
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Online: sign-in, score lists, connectivity
    // ---------------------------------------------------------------------------------------

    /**
     * True when a message can be sent: the game is online and, when signInNeeded, signed in.
     */
    final boolean checkOnline(boolean signInNeeded) {
        return cameraState.online && (!signInNeeded || PlayLoginFragment.signedIn);
    }

    /**
     * Going offline: the trophy of an online record is put away.
     */
    final void resetGame() {
        TrophyRenderer.stop();
        TrophyRenderer.resetIndex();
    }

    private boolean stepOnlineScreen(double dt) {
        return false;
    }

    private boolean handleOnlineEvent(GameEnums.ActionType actionType) {
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Versus: friends, challenges, Play-3, quiet hours
    // ---------------------------------------------------------------------------------------

    /**
     * The challenge list another activity hands back becomes the challenge store.
     */
    final void openChatInput(String challengeList) {
        challengeStore.parseChallenges(challengeList);
    }

    final void setChallengeParams(String sMail, float d1, float d2, float d3, int cancelID, int unusedA, int unusedB,
                                  String seed, String sMode, String rMode, String rMail, String sName, String rName,
                                  int ver, boolean fromList) throws FileNotFoundException {
    }

    final void setStageParams(String sName, String track, float dist, int att, long seed, int cancelID,
                              String rMail, String sMail, float gc1, float gc2, float gc3,
                              float sc1, float sc2, float sc3, float sc4, float sc5, float sc6,
                              int noteID) throws FileNotFoundException {
    }

    private boolean stepVersusScreen(double dt) {
        return false;
    }

    private boolean handleVersusEvent(GameEnums.ActionType actionType) {
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Back key, rotation, quitting and the rest
    // ---------------------------------------------------------------------------------------

    private boolean stepOtherScreen(double dt) {
        return false;
    }

    private boolean handleOtherEvent(GameEnums.ActionType actionType) {
        return false;
    }
}
