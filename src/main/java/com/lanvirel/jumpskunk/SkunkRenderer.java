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
     * Sound switches and volumes of the sound options screen; the defaults are the ones its
     * Defaults button sets.
     */
    static final class SoundSettings {
        boolean jump = true, hover = true, crash = true, bounce = true;
        float jumpVol = 0.12f, hoverVol = 0.21f, crashVol = 0.21f, bounceVol = 0.27f;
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
        // the options file keeps these too; loading it fills them in
        settings.events = events;
        settings.vibrationSettings = vibrationSettings;
        settings.customVisuals = customVisuals;
        settings.loadOptionsFile();
        // the main menu's mode label and the finish screen number the modes 1 Easy (a),
        // 2 Normal (b), 3 Hard (c)
        GameSettings.gameCounter = GameEnums.CodeMapper.codeToIndex(GameSettings.theme);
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
        // the saved hide-status-bar setting; the activity has its orientation by now
        activity.setFullScreen(GameSettings.showHints);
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
     * Shows a screen in fragment_container on the UI thread; hidePanel first takes away the score
     * panel beside the main menu.
     */
    private void showScreen(GameEnums.ActionType key, Bundle bundle, boolean hidePanel) {
        activity.runOnUiThread(() -> {
            if (hidePanel) {
                activity.showScoresFragment(true);
            }
            activity.navigateTo(key, true, bundle);
        });
    }

    /**
     * Handles one screen event. Each group of screens handles its own events; an event no group
     * handles is logged and left unhandled.
     */
    private void handleEvent(GameEnums.ActionType actionType) {
        if (actionType == null) {
            return;
        }
        // the player has acted: the first main menu of the start opens no first-run screen
        startScreens = false;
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
            GameSettings.serverUrl = "0";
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
        menu.putBoolean("todVis", GameSettings.startTime != Long.valueOf(AppState.dateFormat.format(new java.util.Date())));
        String[] modes = context.getResources().getStringArray(R.array.mm_mode_array);
        menu.putString("spinnerStr", modes[(GameSettings.gameCounter > 3 || GameSettings.gameCounter < 1 ? 0 : GameSettings.gameCounter - 1) * 2]);
        menu.putBoolean("animSlide", true);
        menu.putBoolean("animFade", true);
        menu.putInt("loadVis", View.VISIBLE);
        menu.putShort("soundMode", GameSettings.bestCombo);
        menu.putShort("vibMode", settings.maxCombo);
        if (JumpSkunk.mainMenuFragment.isAdded() && activity.currentFragment == JumpSkunk.mainMenuFragment) {
            // navigateTo keeps a shown menu as it is (New stage, Today, the mode); a menu that a
            // remade activity restored is not yet its screen and is shown as any other
            activity.runOnUiThread(() -> activity.refreshCurrentFragment(menu));
        } else {
            showScreen(GameEnums.ActionType.MAINMENU, menu, false);
        }
        showScorePanel(GameSettings.previousState == GameEnums.ScreenState.INITIAL);
    }

    // ---------------------------------------------------------------------------------------
    // Playing a run: stage, player, pause, finish, records
    // ---------------------------------------------------------------------------------------

    /**
     * The stage: a run-up of one section before x 0, then SECTIONS sections of SECTION units; the
     * first (buildBlocks) and the last one are left without blocks, for the run-up and for the
     * goal walk, which starts at GOAL_X.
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
    /**
     * The seed and variant of the stage built last, which the graphics options rebuild it with.
     */
    private long builtSeed;
    private int builtVariant;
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
     * challenge stay as the challenge gave them. A key whose time part is 00000000 names a day's
     * stage, which is scored online (coinTotal 1).
     */
    final void loadStage(GameSettings stageSettings, boolean challenge) {
        long seed = stageSeed();
        Random random = new Random(seed);
        int variant = 1 + random.nextInt(5);
        builtSeed = seed;
        builtVariant = variant;
        GameSettings.coinTotal = GameSettings.startTime % 100000000L == 0 ? 1 : 0;
        if (!challenge) {
            for (int i = 0; i < 3; i++) {
                VertexUtil.edgeC[i] = .2f + random.nextFloat() * .4f;
                VertexUtil.edgeB[i] = .3f + random.nextFloat() * .4f;
                VertexUtil.edgeB[i + 3] = .6f + random.nextFloat() * .4f;
            }
        }
        buildBackdrop();
        int blockStyle = GameEnums.CodeMapper.codeToIndex(GameSettings.theme);
        // every build starts from segment count 0, which goes into each section's seed
        level = new LevelGenerator();
        level.clearSegments();
        level.setSeed(seed);
        level.setView(0f, 0f, 0f, false);
        // The training layouts (t1..t5, styles above 500) grow with LevelGenerator's shared
        // column count, which only renderLimited resets: their sections are built empty here
        // and buildBlocks lays the layouts in the first four.
        for (int i = 0; i <= SECTIONS; i++) {
            level.addSegment(-SECTION, 3, -SECTION, -1, SECTION, SECTION, 1f, 0, true, terrain,
                    i < SECTIONS && blockStyle < 500 ? blockStyle : 5, GameSettings.theme, roadColors(), variant, true,
                    visuals.showSpikes, visuals.detailedBlocks, visuals.blockColors);
        }
        buildBlocks();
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
     * The sky and ground colours behind the stage and the terrain's colour: the stage's, black,
     * or the custom graphics colours. The terrain keeps its shape (the built stage's seed).
     */
    final void buildBackdrop() {
        backdropVertices = AppPaths.createFloatBuffer(BACKDROP, 4);
        backdropColors = AppPaths.createFloatBuffer(VertexUtil.buildVertices(colors(visuals.skyType, visuals.skyColors, VertexUtil.edgeB),
                colors(visuals.groundType, visuals.groundColors, VertexUtil.edgeC)), 4);
        terrain.setup(builtSeed, colors(visuals.groundType, visuals.groundColors, VertexUtil.edgeC), builtVariant);
    }

    /**
     * The road colours (tint, base, plate and bevel RGB): the stage's, black, or custom.
     */
    final float[] roadColors() {
        return visuals.roadType == 2 ? visuals.trackColors : visuals.roadType == 1 ? new float[12] : TRACK_COLORS;
    }

    /**
     * Builds the blocks of the built stage in its code's style (the training layouts t1..t5 by
     * columns), with the graphics options' spikes, detail and block colours.
     */
    final void buildBlocks() {
        int blockStyle = GameEnums.CodeMapper.codeToIndex(GameSettings.theme);
        if (blockStyle > 500) {
            level.renderLimited(blockStyle, GameSettings.theme, builtVariant, visuals.showSpikes, visuals.detailedBlocks, visuals.blockColors);
        } else {
            level.renderAll(blockStyle, GameSettings.theme, builtVariant, visuals.showSpikes, visuals.detailedBlocks, visuals.blockColors);
            // a section's blocks can lie up to 3 units before it: the first stays empty, so none
            // is in the run-up
            level.firstSegment.nextSegment.build(0, 5, GameSettings.theme, builtVariant, visuals.showSpikes, visuals.detailedBlocks, visuals.blockColors);
        }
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
        // the challenges this run decides fill these again (ChallengeResultFragment)
        challengeStats.chalWonStr = "";
        challengeStats.lostString = "";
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
     * A run has ended at this distance: it is the last run (lastScore, in whole metres). In a
     * normal or challenge run the stage's records take the attempt, and they are saved for a
     * daily stage, a favourite or a challenge run; the score goes online, and the options keep the last run for
     * the next start.
     */
    private void endRun(float distance) {
        settings.speedX = distance;
        // the play screen's tap hint shows after a run of 0 m, the review prompt after a
        // completed stage
        GameSettings.lastScore = (short) distance;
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
        if (settings.hasStarted || GameSettings.coinTotal == 1 || settings.playMode == GameEnums.GameMode.CHALLENGE) {
            assets.saveRecord(key, GameSettings.startTime, attempt, distance);
        }
        submitScore(distance, attempt);
        settings.saveOptionsFile();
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
                showScreen(GameEnums.ActionType.PAUSE_MM, null, false);
                setScreen(GameEnums.ScreenState.PAUSE);
                return true;
            case S_FINISH:
                // after a challenge run the challenges it decided show first; the finish screen
                // shown again (finishShown) records no attempt again
                if (!finishShown && settings.playMode == GameEnums.GameMode.CHALLENGE
                        && showChallengeResults(settings.speedX, attempt)) {
                    return true;
                }
                showFinish();
                setScreen(GameEnums.ScreenState.FINISH);
                return true;
            case PAUSE:
                return true;
            case FINISH:
                stepRunAnswer();
                return true;
            default:
                return false;
        }
    }

    /**
     * The finish screen with the run's distance and attempt, the personal record before it, the
     * world record the score panel holds, and the stage's open challenges. The panel's record is
     * today's stage's; it holds none while cleared (-1) or for a stage without records (the
     * Online area's -2 placeholder, named "null").
     */
    private void showFinish() {
        FragmentHelper.Record world = FragmentHelper.previousRecord;
        boolean worldRecord = GameSettings.coinTotal == 1 && world.key != null && world.bestScore >= 0;
        final Bundle finish = new Bundle();
        finish.putBoolean("animDone", finishShown);
        finish.putBoolean("freezeButtons", false);
        finish.putInt("attempt", attempt);
        finish.putFloat("currentDist", settings.speedX);
        finish.putFloat("onlineRec", worldRecord ? world.bestScore : 0);
        finish.putInt("onlineAtt", worldRecord ? world.tries : 0);
        finish.putFloat("oldUserRec", userRecord);
        finish.putString("currentUser", PlayLoginFragment.playerDisplayName);
        finish.putString("onlineChamp", worldRecord ? world.name : null);
        finish.putString("onlineChampID", worldRecord ? world.key : null);
        finish.putString("chalWonStr", challengeStats.chalWonStr);
        finish.putString("lostString", challengeStats.lostString);
        finish.putString("chalString", challengeStore.buildActiveList(GameSettings.profile, GameSettings.startTime,
                PlayLoginFragment.playerName));
        finishShown = true;
        showScreen(GameEnums.ActionType.FINISH, finish, false);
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
                // a training run left for the menu gives the menu its stage back
                endTraining();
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
        if (actionType != GameEnums.ActionType.FIN_SAVE) {
            // the top lists beside the finish screen, and its wait for them, leave with it
            AppState.waiting = false;
            activity.runOnUiThread(() -> activity.showReviewFragment(false));
        }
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
     * plays the sound of a new player event unless the sound mode is off.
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
                if (GameSettings.bestCombo != 0) {
                    playSound(PlayerState.vibrateStage, PlayerState.vibrateStage % 2 == 0 ? PlayerState.vibrateScale : 1f);
                }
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
        // Portrait choices 2 and 3 raise or lower the camera, looking the same way, so that the
        // ground (y 0) under the point it looks at sits groundLevel up the 45° high view.
        float camY = 6f;
        if (GameSettings.visMode == 1 && GameSettings.graphicsQuality != 1) {
            camY = 24f * (float) Math.tan(Math.atan(2 / 24.0) - Math.atan((2 * settings.groundLevel - 1) * Math.tan(Math.PI / 8)));
        }
        GLU.gluLookAt(gl, camX, camY + shake, 24f, camX, camY - 2f + shake, 0f, 0f, 1f, 0f);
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

    /**
     * A last run (GameSettings.lastScore) this long completed its stage: the next start asks for
     * a review, until the player reviews or answers never (tutorialDone).
     */
    private static final float REVIEW_DISTANCE = 499;
    /**
     * Seconds the training success screen shows before the training list returns.
     */
    private static final double TRAIN_WON_TIME = 3.0;

    /**
     * The first main menu of a start opens the first-run screens, or asks for a review, unless
     * the player has already acted.
     */
    private boolean startScreens = true;
    /**
     * The main menu's mode while a training stage (t1..t5) is loaded; null otherwise.
     */
    private String menuTheme;

    private boolean stepMenuScreen(double dt) {
        switch (GameSettings.gameState) {
            case MAINMENU:
                if (startScreens) {
                    startScreens = false;
                    // A first start has no options file: the file always holds slot 0, its
                    // defaults have slot 1. The welcome screen and the tutorial come first;
                    // ending the tutorial writes the file.
                    if (GameSettings.slot != 0) {
                        setScreen(GameEnums.ScreenState.S_INIT_REQ);
                        return true;
                    }
                    if (!GameSettings.tutorialDone && GameSettings.lastScore >= REVIEW_DISTANCE) {
                        setScreen(GameEnums.ScreenState.S_REVIEW);
                        return true;
                    }
                }
                return false;
            case S_LOAD:
                final Bundle load = new Bundle();
                load.putString("loadString", new StageCatalog().scanStages());
                load.putString("forceSelect", loadArgs.forceSelect);
                load.putBoolean("animList", true);
                load.putBoolean("animButtons", true);
                // the list writes LOAD back as the screen when it queues a stage to build
                GameSettings.pendingState = GameEnums.ScreenState.LOAD;
                showScreen(GameEnums.ActionType.LOADFRAGMENT, load, true);
                setScreen(GameEnums.ScreenState.LOAD);
                return true;
            case LOAD:
                if (GameSettings.pendingState == GameEnums.ScreenState.LOADSTAGE) {
                    loadSelectedStage();
                }
                return true;
            case LOADSTAGE:
                // the list made its queued LOADSTAGE the screen
                loadSelectedStage();
                setScreen(GameEnums.ScreenState.LOAD);
                return true;
            case S_DAY_PICKER:
                showScreen(GameEnums.ActionType.DAY_SUBMIT, new Bundle(), true);
                setScreen(GameEnums.ScreenState.DAY_PICKER);
                return true;
            case S_MM_HELP:
                showScreen(GameEnums.ActionType.MM_HELP, new Bundle(), true);
                setScreen(GameEnums.ScreenState.MM_HELP);
                return true;
            case S_HOW_TO_PLAY:
                final Bundle howTo = new Bundle();
                howTo.putBoolean("fadeIn", true);
                showScreen(GameEnums.ActionType.MM_HOW_TO_PLAY, howTo, true);
                setScreen(GameEnums.ScreenState.HOW_TO_PLAY);
                return true;
            case S_TRAIN_RESET:
                showScreen(GameEnums.ActionType.HOW_FAIL, new Bundle(), true);
                setScreen(GameEnums.ScreenState.HOW_FAIL);
                return true;
            case S_TRAIN_WON:
                showScreen(GameEnums.ActionType.HOW_TRAIN_1, new Bundle(), true);
                setScreen(GameEnums.ScreenState.TRAIN_WON);
                return true;
            case TRAIN_WON:
                // the success screen has marked the stage done; keep it and go back to the list
                if (screenTime > TRAIN_WON_TIME) {
                    saveMenuOptions();
                    setScreen(GameEnums.ScreenState.S_HOW_TO_PLAY);
                }
                return true;
            case S_INIT_REQ:
                showScreen(GameEnums.ActionType.INIT_NEXT, new Bundle(), true);
                setScreen(GameEnums.ScreenState.INIT_REQ);
                return true;
            case S_REVIEW:
                showScreen(GameEnums.ActionType.REVIEW, new Bundle(), true);
                setScreen(GameEnums.ScreenState.REVIEW);
                return true;
            case REVIEW_BACK_FROM:
                setScreen(GameEnums.ScreenState.S_MAINMENU);
                return true;
            case DAY_PICKER:
            case MM_HELP:
            case HOW_TO_PLAY:
            case HOW_FAIL:
            case INIT_REQ:
            case REVIEW:
                return true;
            default:
                return false;
        }
    }

    private boolean handleMenuEvent(GameEnums.ActionType actionType) {
        final GameEnums.ScreenState screen = GameSettings.gameState;
        switch (actionType) {
            case MM_NEW_STAGE:
                if (screen == GameEnums.ScreenState.MAINMENU) {
                    // the milliseconds print as three digits from 100 ms on; the key keeps 14
                    setStageKey(Long.valueOf(AppState.timestampFormat.format(new java.util.Date()).substring(0, 14)));
                    loadStage(settings, false);
                    setScreen(GameEnums.ScreenState.S_MAINMENU);
                }
                return true;
            case MM_TOD:
                if (screen == GameEnums.ScreenState.MAINMENU) {
                    setTodayStage();
                    loadStage(settings, false);
                    setScreen(GameEnums.ScreenState.S_MAINMENU);
                }
                return true;
            case MM_MODE:
                // the spinner has set the theme; the stage key takes its code
                if (screen == GameEnums.ScreenState.MAINMENU) {
                    GameSettings.gameCounter = GameEnums.CodeMapper.codeToIndex(GameSettings.theme);
                    setStageKey(GameSettings.startTime);
                    loadStage(settings, false);
                    JumpSkunk.mainMenuFragment.postModeLabel(GameSettings.gameCounter);
                    settings.saveOptionsFile();
                    setScreen(GameEnums.ScreenState.S_MAINMENU);
                }
                return true;
            case MM_SOUND:
            case MM_VIB:
                // the menu has already moved the icon to the next mode
                settings.saveOptionsFile();
                return true;
            case MM_CHAR:
                GameSettings.levelIndex = (GameSettings.levelIndex + 1) % 3;
                // the drawing loads the skin's texture on the GL thread when it first draws it
                if (player != null) {
                    player.setSkin(GameSettings.levelIndex);
                }
                settings.saveOptionsFile();
                return true;
            case MM_CHAR_LONG:
                // the click that follows a long press changes the character
                return true;
            case MM_NO_CLOUD:
                JumpSkunk.mainMenuFragment.postPopupMessage(context.getString(R.string.mms_no_internet));
                return true;
            case MM_HELP:
            case MM_HELP_LONG:
                if (screen == GameEnums.ScreenState.MAINMENU) {
                    setScreen(GameEnums.ScreenState.S_MM_HELP);
                }
                return true;
            case MM_HELP_BACK:
                setScreen(GameEnums.ScreenState.S_MAINMENU);
                return true;
            case MM_HELP_1:
                if (screen == GameEnums.ScreenState.MM_HELP) {
                    setScreen(GameEnums.ScreenState.S_HOW_TO_PLAY);
                }
                return true;
            case MM_LOAD:
                if (screen == GameEnums.ScreenState.MAINMENU) {
                    setScreen(GameEnums.ScreenState.S_LOAD);
                }
                return true;
            case LOAD_PLAY:
                if (screen == GameEnums.ScreenState.LOAD) {
                    if (GameSettings.pendingState == GameEnums.ScreenState.LOADSTAGE) {
                        loadSelectedStage();
                    }
                    startRun(GameEnums.GameMode.NORMAL);
                }
                return true;
            case LOAD_DELETE:
                // the list has moved the file away (and may have made a new stage); it shows the
                // stages left
                activity.runOnUiThread(() -> {
                    final Bundle load = new Bundle();
                    load.putString("loadString", new StageCatalog().scanStages());
                    load.putString("forceSelect", loadArgs.forceSelect);
                    activity.refreshCurrentFragment(load);
                });
                return true;
            case LOAD_BACK:
            case DAY_BACK:
                setScreen(GameEnums.ScreenState.S_MAINMENU);
                return true;
            case DAY_SUBMIT:
                // the menu's long press opens the picker; the picker's submit has set the day
                if (screen == GameEnums.ScreenState.MAINMENU) {
                    setScreen(GameEnums.ScreenState.S_DAY_PICKER);
                } else if (screen == GameEnums.ScreenState.DAY_PICKER) {
                    setStageKey(GameSettings.startTime);
                    loadStage(settings, false);
                    setScreen(GameEnums.ScreenState.S_MAINMENU);
                }
                return true;
            case HOW_TRAIN_1:
                // retry on the failure screen plays the failed stage again
                startTraining(screen == GameEnums.ScreenState.HOW_FAIL ? settings.unlockCount : 1);
                return true;
            case HOW_TRAIN_2:
            case HOW_TRAIN_3:
            case HOW_TRAIN_4:
            case HOW_TRAIN_5:
                startTraining(actionType.ordinal() - GameEnums.ActionType.HOW_TRAIN_1.ordinal() + 1);
                return true;
            case HOW_BACK:
                if (screen == GameEnums.ScreenState.HOW_FAIL) {
                    setScreen(GameEnums.ScreenState.S_HOW_TO_PLAY);
                } else if (settings.showTutorial) {
                    endTutorial();
                } else {
                    endTraining();
                    setScreen(GameEnums.ScreenState.S_MM_HELP);
                }
                return true;
            case HOW_SKIP:
                endTutorial();
                return true;
            case INIT_NEXT:
                if (screen == GameEnums.ScreenState.INIT_REQ) {
                    if (activity.checkNotificationPermission() != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                        activity.runOnUiThread(activity::requestNotificationPermission);
                    }
                    settings.showTutorial = true;
                    setScreen(GameEnums.ScreenState.S_HOW_TO_PLAY);
                }
                return true;
            case REVIEW_YES:
                // the review flow moves the screen to REVIEW_BACK_FROM when it completes
                activity.runOnUiThread(activity::startBilling);
                return true;
            case REVIEW_LATER:
                GameSettings.lastScore = 0;
                settings.saveOptionsFile();
                setScreen(GameEnums.ScreenState.S_MAINMENU);
                return true;
            case REVIEW_NEVER:
                GameSettings.tutorialDone = true;
                settings.saveOptionsFile();
                setScreen(GameEnums.ScreenState.S_MAINMENU);
                return true;
            default:
                return false;
        }
    }

    /**
     * Names the stage of a start time (yyMMddkkmmssSS, or yyMMdd00000000 for a day's stage) in
     * the current mode: the key is the time, the stage code and the seed char. Building it
     * (loadStage) tells a day's stage, which is scored online.
     */
    private void setStageKey(long startTime) {
        GameSettings.startTime = startTime;
        GameSettings.deviceKey = GameEnums.padWithZeros(Long.toString(startTime), 14);
        GameSettings.profile = GameSettings.deviceKey + GameSettings.theme + GameSettings.serverUrl;
    }

    /**
     * Builds the stage the load list has selected (it has set the key, its code and seed).
     */
    private void loadSelectedStage() {
        GameSettings.pendingState = GameEnums.ScreenState.LOAD;
        setStageKey(Long.valueOf(GameSettings.profile.substring(0, 14)));
        loadStage(settings, false);
    }

    /**
     * Plays training stage n (1..5) with its fixed layout t1..t5.
     */
    private void startTraining(int stage) {
        final GameEnums.ScreenState screen = GameSettings.gameState;
        if (screen != GameEnums.ScreenState.HOW_TO_PLAY && screen != GameEnums.ScreenState.HOW_FAIL) {
            return;
        }
        settings.unlockCount = (short) stage;
        if (menuTheme == null) {
            menuTheme = GameSettings.theme;
        }
        GameSettings.theme = "t" + stage;
        loadStage(settings, false);
        startRun(GameEnums.GameMode.TRAINING);
    }

    /**
     * Saves the options; a training stage's code (t1..t5) is never saved as the mode, the main
     * menu's is.
     */
    private void saveMenuOptions() {
        String theme = GameSettings.theme;
        if (menuTheme != null) {
            GameSettings.theme = menuTheme;
        }
        settings.saveOptionsFile();
        GameSettings.theme = theme;
    }

    /**
     * Builds the main menu's stage again after training.
     */
    private void endTraining() {
        if (menuTheme != null) {
            GameSettings.theme = menuTheme;
            menuTheme = null;
            loadStage(settings, false);
        }
    }

    /**
     * Ends the first-run tutorial (or the training list) at the main menu; the options file now
     * exists, so the next start goes straight to the menu.
     */
    private void endTutorial() {
        settings.showTutorial = false;
        endTraining();
        settings.saveOptionsFile();
        setScreen(GameEnums.ScreenState.S_MAINMENU);
    }

    // ---------------------------------------------------------------------------------------
    // Options and purchase
    // ---------------------------------------------------------------------------------------

    /**
     * Where the sound and vibration options lead back to: 0 the options, otherwise the main menu
     * (a long press there opened them).
     */
    private short optionsBackTo;
    /**
     * The state the purchase screen leads on to when it is left; its ordinal is the screen's mode,
     * which picks the pitch. lastSent is when the limited challenge was last sent.
     */
    private GameEnums.ScreenState purchaseMode = GameEnums.ScreenState.S_OPTIONS;
    private long purchaseLastSent;
    /**
     * The custom graphics slots 1 and 2 the custom graphics editor saves to.
     */
    private final Visuals[] customVisuals = {new Visuals(), new Visuals()};
    /**
     * The paid flag the graphics preset in force was last drawn with.
     */
    private boolean presetPaid;

    /**
     * The start-up purchase check: the game is paid only when billing reports the product as
     * purchased, whatever the options file says; the purchase query sets the flag when it does.
     * The graphics preset in force is then drawn, the custom ones only when paid.
     */
    private void checkPurchase() {
        GameSettings.adsEnabled = new BillingHelper().startBillingCheck(activity);
        applyGraphicsPreset(activity.orientation == 1 ? settings.bestDistance : settings.bestScore);
    }

    /**
     * The 24-hour limits: one challenge (mode S_SEND_CHAL_2) a day unless the game is paid, one
     * Play-3 challenge (mode S_MULT) a day in any case. When the limit holds, the purchase screen
     * opens with the wait left since lastSent (ms), and leaving it leads to mode. Returns whether
     * it did.
     */
    final boolean freeLimitReached(GameEnums.ScreenState mode, long lastSent) {
        if ((mode == GameEnums.ScreenState.S_SEND_CHAL_2 && GameSettings.adsEnabled)
                || System.currentTimeMillis() - lastSent >= 24 * 3600 * 1000L) {
            return false;
        }
        openPurchase(mode, lastSent);
        return true;
    }

    private void openPurchase(GameEnums.ScreenState mode, long lastSent) {
        purchaseMode = mode;
        purchaseLastSent = lastSent;
        setScreen(GameEnums.ScreenState.S_PURCHASE);
    }

    /**
     * Stores a graphics preset of landscape or portrait (1 full, 2 basic, 3 power saving, 4 and 5
     * custom) in the options (bestScore, bestDistance) and draws it when the game shows that
     * orientation.
     */
    private void selectGraphicsPreset(boolean portrait, int preset) {
        if (portrait) {
            settings.bestDistance = (short) preset;
        } else {
            settings.bestScore = (short) preset;
        }
        if (portrait == (GameSettings.visMode == 1)) {
            applyGraphicsPreset(preset);
        }
    }

    /**
     * Puts a preset into the visuals: full and basic draw the stage's colours with scenery (full
     * also with 3D ground and detailed blocks), power saving a black sky and ground without
     * extras; the custom slots need the full version, so full stands in for them when unpaid.
     */
    private void applyGraphicsPreset(int preset) {
        Visuals chosen = new Visuals();
        if (preset > 3 && GameSettings.adsEnabled) {
            chosen = customVisuals[preset - 4];
        } else if (preset != 3) {
            chosen.scenery = chosen.sceneryFar = chosen.farBg = chosen.showStripes = chosen.showSpikes = true;
            chosen.threeDGround = chosen.detailedBlocks = preset != 2;
        } else {
            chosen.skyType = chosen.groundType = 1;
        }
        copyVisuals(chosen, visuals);
        applyVisuals(null);
    }

    private static void copyVisuals(Visuals from, Visuals to) {
        to.roadType = from.roadType;
        to.innerWallType = from.innerWallType;
        to.outerWallType = from.outerWallType;
        to.topWallType = from.topWallType;
        to.skyType = from.skyType;
        to.groundType = from.groundType;
        to.blockRadius = from.blockRadius;
        to.ready = from.ready;
        to.farBg = from.farBg;
        to.scenery = from.scenery;
        to.sceneryFar = from.sceneryFar;
        to.threeDGround = from.threeDGround;
        to.showStripes = from.showStripes;
        to.detailedBlocks = from.detailedBlocks;
        to.showSpikes = from.showSpikes;
        to.skyColors = from.skyColors.clone();
        to.groundColors = from.groundColors.clone();
        to.trackColors = from.trackColors.clone();
        to.blockColors = from.blockColors.clone();
    }

    /**
     * Applies the visuals to the stage Play has built: the road colours (OPTG_IW), the blocks
     * (OPTG_BLOCKS), the sky, ground and terrain colours (OPTG_SKY, OPTG_GROUND, OPTG_3D,
     * OPTG_SSTRIPES); null applies them all. Before the first stage is built (the start-up
     * purchase check) there is nothing to apply: building the stage reads the visuals.
     */
    private void applyVisuals(GameEnums.ActionType change) {
        if (level == null) {
            return;
        }
        if (change == null || change == GameEnums.ActionType.OPTG_IW) {
            level.updateSegments(roadColors());
        }
        if (change == null || change == GameEnums.ActionType.OPTG_BLOCKS) {
            buildBlocks();
        }
        if (change != GameEnums.ActionType.OPTG_IW && change != GameEnums.ActionType.OPTG_BLOCKS) {
            buildBackdrop();
        }
    }

    private boolean stepOptionsScreen(double dt) {
        // billing reports a purchase after the start-up check: a custom preset in force is drawn
        // then, and the main menu's "Full version" label fades out
        if (presetPaid != GameSettings.adsEnabled) {
            presetPaid = GameSettings.adsEnabled;
            applyGraphicsPreset(GameSettings.visMode == 1 ? settings.bestDistance : settings.bestScore);
            JumpSkunk.mainMenuFragment.postPremiumVisible(!GameSettings.adsEnabled);
        }
        final Bundle args = new Bundle();
        final GameEnums.ActionType key;
        final GameEnums.ScreenState next;
        switch (GameSettings.gameState) {
            case S_OPTIONS:
                args.putBoolean("animate", true);
                args.putBoolean("fromMain", GameSettings.previousState == GameEnums.ScreenState.MAINMENU);
                key = GameEnums.ActionType.OPTIONS;
                next = GameEnums.ScreenState.OPTIONS;
                break;
            case S_OPTIONS_S:
                args.putShort("backTo", optionsBackTo);
                args.putBoolean("jump", events.jump);
                args.putBoolean("crash", events.crash);
                args.putBoolean("hover", events.hover);
                args.putBoolean("bounce", events.bounce);
                args.putFloat("jumpVol", events.jumpVol);
                args.putFloat("hoverVol", events.hoverVol);
                args.putFloat("crashVol", events.crashVol);
                args.putFloat("bounceVol", events.bounceVol);
                key = GameEnums.ActionType.OPT_SOUND;
                next = GameEnums.ScreenState.OPTIONS_S;
                break;
            case S_OPTIONS_V:
                args.putShort("backTo", optionsBackTo);
                args.putBoolean("jump", vibrationSettings.jumpEnabled);
                args.putBoolean("crash", vibrationSettings.crashEnabled);
                args.putBoolean("hover", vibrationSettings.hoverEnabled);
                args.putBoolean("bounce", vibrationSettings.bounceEnabled);
                args.putBoolean("land", vibrationSettings.landEnabled);
                args.putShort("jumpT", vibrationSettings.jumpTime);
                args.putShort("crashT", vibrationSettings.crashTime);
                args.putShort("hoverT", vibrationSettings.hoverTime);
                args.putShort("landT", vibrationSettings.landTime);
                args.putShort("bounceT", vibrationSettings.bounceTime);
                key = GameEnums.ActionType.OPT_VIB;
                next = GameEnums.ScreenState.OPTIONS_V;
                break;
            case S_OPTIONS_G:
                args.putShort("currentLand", settings.bestScore);
                args.putShort("currentPort", settings.bestDistance);
                args.putBoolean("paid", GameSettings.adsEnabled);
                key = GameEnums.ActionType.OPT_GRAPHICS;
                next = GameEnums.ScreenState.OPTIONS_G;
                break;
            case S_OPTIONS_GC:
                args.putBoolean("paid", GameSettings.adsEnabled);
                args.putBoolean("scenery", visuals.scenery);
                // the screen puts "farBG" on its far scenery switch and "sceneryF" on its far
                // background switch
                args.putBoolean("farBG", visuals.sceneryFar);
                args.putBoolean("sceneryF", visuals.farBg);
                args.putShort("sky", visuals.skyType);
                args.putFloatArray("skyColor", visuals.skyColors);
                args.putBoolean("threeDGround", visuals.threeDGround);
                args.putShort("ground", visuals.groundType);
                args.putFloatArray("groundColor", visuals.groundColors);
                args.putShort("road", visuals.roadType);
                args.putShort("innerWall", visuals.innerWallType);
                args.putShort("topWall", visuals.topWallType);
                args.putShort("outerWall", visuals.outerWallType);
                args.putFloatArray("trClr", visuals.trackColors);
                args.putBoolean("showStripes", visuals.showStripes);
                args.putBoolean("showSpikes", visuals.showSpikes);
                args.putBoolean("detailedBlocks", visuals.detailedBlocks);
                args.putShort("blockRadio", visuals.blockRadius);
                args.putFloatArray("blockColors", visuals.blockColors);
                key = GameEnums.ActionType.OPTG_CUSTOM;
                next = GameEnums.ScreenState.OPTIONS_GC;
                break;
            case S_OPTIONS_PORT:
                key = GameEnums.ActionType.OPTG_PORT_SETTINGS;
                next = GameEnums.ScreenState.OPTIONS_PORT;
                break;
            case S_OPTIONS_SERVER:
                args.putShort("backTo", (short) 0);
                key = GameEnums.ActionType.OPT_SERVER_BUTTON;
                next = GameEnums.ScreenState.OPTIONS_SERVER;
                break;
            case S_PURCHASE:
                args.putInt("mode", purchaseMode.ordinal());
                args.putLong("lastSent", purchaseLastSent);
                key = GameEnums.ActionType.OPT_PREMIUM;
                next = GameEnums.ScreenState.PURCHASE;
                break;
            default:
                return false;
        }
        final boolean fromMenu = GameSettings.previousState == GameEnums.ScreenState.MAINMENU;
        // the score panel beside the main menu goes with it
        showScreen(key, args, fromMenu);
        setScreen(next);
        return true;
    }

    private boolean handleOptionsEvent(GameEnums.ActionType actionType) {
        switch (actionType) {
            case MM_OPT:
                setScreen(GameEnums.ScreenState.S_OPTIONS);
                return true;
            case OPTG_BACK:
            case OPT_SERVER_BACK:
                settings.saveOptionsFile();
                setScreen(GameEnums.ScreenState.S_OPTIONS);
                return true;
            case OPT_BACK:
                // the portrait settings go back to the graphics options, the options to the menu
                settings.saveOptionsFile();
                setScreen(GameSettings.gameState == GameEnums.ScreenState.OPTIONS_PORT
                        ? GameEnums.ScreenState.S_OPTIONS_G : GameEnums.ScreenState.S_MAINMENU);
                return true;
            case OPT_SOUND:
            case MM_SOUND_LONG:
                optionsBackTo = (short) (actionType == GameEnums.ActionType.MM_SOUND_LONG ? 1 : 0);
                setScreen(GameEnums.ScreenState.S_OPTIONS_S);
                return true;
            case OPT_VIB:
            case MM_VIB_LONG:
                optionsBackTo = (short) (actionType == GameEnums.ActionType.MM_VIB_LONG ? 1 : 0);
                setScreen(GameEnums.ScreenState.S_OPTIONS_V);
                return true;
            case OPTS_BACK:
            case OPTV_BACK:
            case MAINMENU:
                settings.saveOptionsFile();
                setScreen(optionsBackTo == 0 ? GameEnums.ScreenState.S_OPTIONS : GameEnums.ScreenState.S_MAINMENU);
                return true;
            case OPTS_CHANGE:
            case OPTV_CHANGE:
            case OPT_DEBUG:
            case OPT_PAID:
            case OPT_NOT_PAID:
                // the screens have written these settings; the paid flag follows billing alone
                return true;
            case OPTS_PJUMP:
                // the screen has just switched the sound on: its sample plays at the bar's volume
                playSound(1, 1f);
                return true;
            case OPTS_PCRASH:
                playSound(2, 1f);
                return true;
            case OPTS_PHOVER:
                playSound(3, 1f);
                return true;
            case OPTS_PBOUNCE:
                playSound(4, 1f);
                return true;
            case OPT_CROP:
            case OPT_NOT_CROP:
                // vis.txt keeps it for the next start, which then picks the square layout
                settings.hasDebugOverlay = actionType == GameEnums.ActionType.OPT_CROP;
                settings.saveVisFile(activity.optionOne, activity.optionTwo, activity.optionThree);
                return true;
            case OPT_GRAPHICS:
                setScreen(GameEnums.ScreenState.S_OPTIONS_G);
                return true;
            case OPTG_FULL:
            case OPTG_BASIC:
            case OPTG_POWER:
                selectGraphicsPreset(false, actionType == GameEnums.ActionType.OPTG_FULL ? 1
                        : actionType == GameEnums.ActionType.OPTG_BASIC ? 2 : 3);
                return true;
            case OPTG_FULL_PORT:
            case OPTG_BASIC_PORT:
            case OPTG_POWER_PORT:
                selectGraphicsPreset(true, actionType == GameEnums.ActionType.OPTG_FULL_PORT ? 1
                        : actionType == GameEnums.ActionType.OPTG_BASIC_PORT ? 2 : 3);
                return true;
            case OPTG_CUSTOM1:
            case OPTG_CUSTOM2:
                // the custom graphics editor saves the visuals to the slot, and the slot to the
                // options file; the graphics options select it
                if (GameSettings.gameState == GameEnums.ScreenState.OPTIONS_GC) {
                    copyVisuals(visuals, customVisuals[actionType == GameEnums.ActionType.OPTG_CUSTOM1 ? 0 : 1]);
                    settings.saveOptionsFile();
                } else {
                    selectGraphicsPreset(false, actionType == GameEnums.ActionType.OPTG_CUSTOM1 ? 4 : 5);
                }
                return true;
            case OPTG_CUSTOM1_PORT:
            case OPTG_CUSTOM2_PORT:
                selectGraphicsPreset(true, actionType == GameEnums.ActionType.OPTG_CUSTOM1_PORT ? 4 : 5);
                return true;
            case OPTG_CUSTOM:
                if (GameSettings.adsEnabled) {
                    setScreen(GameEnums.ScreenState.S_OPTIONS_GC);
                } else {
                    openPurchase(GameEnums.ScreenState.S_OPTIONS_GC, 0);
                }
                return true;
            case OPTGC_BACK:
                // what was edited and not saved to a slot gives way to the preset in force
                applyGraphicsPreset(GameSettings.visMode == 1 ? settings.bestDistance : settings.bestScore);
                setScreen(GameEnums.ScreenState.S_OPTIONS_G);
                return true;
            case OPTG_SKY:
            case OPTG_GROUND:
            case OPTG_3D:
            case OPTG_SSTRIPES:
            case OPTG_IW:
            case OPTG_BLOCKS:
                applyVisuals(actionType);
                return true;
            case OPTG_PORT_SETTINGS:
                setScreen(GameEnums.ScreenState.S_OPTIONS_PORT);
                return true;
            case OPT_PORT_RB1:
            case OPT_PORT_RB2:
            case OPT_PORT_RB3:
                GameSettings.graphicsQuality = actionType == GameEnums.ActionType.OPT_PORT_RB1 ? 1
                        : actionType == GameEnums.ActionType.OPT_PORT_RB2 ? 2 : 3;
                return true;
            case OPT_HIDE_STATUS:
            case OPT_NOT_HIDE_STATUS:
                GameSettings.showHints = actionType == GameEnums.ActionType.OPT_HIDE_STATUS;
                activity.setFullScreen(GameSettings.showHints);
                return true;
            case OPT_SERVER_BUTTON:
                setScreen(GameEnums.ScreenState.S_OPTIONS_SERVER);
                return true;
            case OPT_MONITOR:
            case OPT_NOT_MONITOR:
                GameSettings.debugLog = actionType == GameEnums.ActionType.OPT_MONITOR;
                return true;
            case OPT_P3_MONITOR:
            case OPT_NOT_P3_MONITOR:
                GameSettings.debugGrid = actionType == GameEnums.ActionType.OPT_P3_MONITOR;
                return true;
            case OPT_CHAL_MONITOR:
            case OPT_NOT_CHAL_MONITOR:
                GameSettings.debugOverlay = actionType == GameEnums.ActionType.OPT_CHAL_MONITOR;
                return true;
            case OPT_SERVER:
            case OPT_NOT_SERVER:
                GameSettings.debugEnabled = actionType == GameEnums.ActionType.OPT_SERVER;
                PlayLoginFragment.setServerTopicsEnabled(GameSettings.debugEnabled);
                return true;
            case OPT_PREMIUM:
                openPurchase(GameEnums.ScreenState.S_OPTIONS, 0);
                return true;
            case MM_PREMIUM:
                openPurchase(GameEnums.ScreenState.S_MAINMENU, 0);
                return true;
            case PURCHASE_BACK:
                setScreen(purchaseMode);
                return true;
            default:
                return false;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Online: sign-in, score lists, connectivity
    // ---------------------------------------------------------------------------------------

    /**
     * The topic of the score server: the device with the server switch on listens to it.
     */
    private static final String SCORE_SERVER_TOPIC = "jumpskunkserver";
    /**
     * The sign-in state the main menu shows, and the stage whose friends' results the score panel
     * shows.
     */
    private boolean signedInShown;
    private String friendsStage;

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

    /**
     * Sends the result of a run on today's stage to the score server (category 100), which
     * answers with the stage's top lists (101 or 102), and to each friend (category 30). Play
     * calls it when such a run ends.
     */
    final void submitScore(float distance, int attempts) {
        if (GameSettings.coinTotal == 1 && checkOnline(true)) {
            // the finish screen shows its waiting mark until the score server answers
            AppState.waiting = true;
            sendToScoreServer(distance, attempts, true);
            AppState.sendTrackMessages(PlayLoginFragment.friendsSummary, GameSettings.profile,
                    PlayLoginFragment.playerName, PlayLoginFragment.playerDisplayName, distance, attempts);
        }
    }

    /**
     * A score on today's stage for the score server; with doCompare false it only asks for the
     * stage's lists.
     */
    private void sendToScoreServer(float distance, int attempts, boolean doCompare) {
        AppState.sendT5Notification(SCORE_SERVER_TOPIC, PlayLoginFragment.playerDisplayName,
                PlayLoginFragment.playerName, GameSettings.profile, GameSettings.startTime, distance, attempts,
                doCompare, GameSettings.theme, false);
    }

    /**
     * Watches the main menu without taking its state. A finished sign-in shows the player's name,
     * asks the score server for today's lists and shows the panel signed in, as a reconnect asks
     * for them again; lists that arrive (TrackState.flag) put the stage's world record and the
     * player's own record on the panel; friends' results on the stage go to the panel.
     */
    private boolean stepOnlineScreen(double dt) {
        if (GameSettings.gameState != GameEnums.ScreenState.MAINMENU) {
            return false;
        }
        if (signedInShown != PlayLoginFragment.signedIn) {
            signedInShown = PlayLoginFragment.signedIn;
            if (signedInShown) {
                JumpSkunk.mainMenuFragment.postUserName(PlayLoginFragment.playerDisplayName);
                if (GameSettings.coinTotal == 1) {
                    sendToScoreServer(0, 0, false);
                }
                // this request is the one a reconnect asks for
                PlayLoginFragment.playerLoaded = false;
                showScorePanel(false);
            }
        }
        // a reconnect on today's stage (the connectivity receiver's playerLoaded) asks for its
        // lists again
        if (PlayLoginFragment.playerLoaded && GameSettings.coinTotal == 1 && checkOnline(true)) {
            PlayLoginFragment.playerLoaded = false;
            sendToScoreServer(0, 0, false);
        }
        if (AppState.TrackState.flag && PlayLoginFragment.signedIn && JumpSkunk.scoresFragment.isAdded()) {
            AppState.TrackState.flag = false;
            takeLists();
            showScorePanel(false);
        }
        if (PlayLoginFragment.signedIn && (AppState.ScoreFormatter.active || !GameSettings.profile.equals(friendsStage))) {
            AppState.ScoreFormatter.active = false;
            friendsStage = GameSettings.profile;
            if (AppPaths.checkAndLoadStage(true, true, GameSettings.profile, GameSettings.coinTotal, context)) {
                JumpSkunk.scoresFragment.postFriendText(AppState.ScoreFormatter.summary, true);
            }
        }
        return false;
    }

    /**
     * The stage's lists have come: the score panel's world record (previousRecord) is their
     * record in the current mode, and the player's own record (currentRecord) is the player's
     * best on the stage in the try that made it, from the stage's records.
     */
    private void takeLists() {
        EntryCache.CacheNode record = EntryCache.lookupEntry(GameSettings.startTime, GameSettings.theme,
                System.currentTimeMillis());
        FragmentHelper.previousRecord.set(record.name, record.uid, record.bestScore, record.rank, record.timestamp,
                null);
        RecordList.LevelRecord stage = assets.findRecord(GameSettings.profile, GameSettings.startTime);
        RecordList.ScoreEntry own = stage == null ? null : stage.findEntry(PlayLoginFragment.playerName);
        if (own == null) {
            FragmentHelper.currentRecord.clear();
        } else {
            FragmentHelper.currentRecord.set(PlayLoginFragment.playerDisplayName, PlayLoginFragment.playerName,
                    own.weight, own.level, stage.time, null);
        }
    }

    /**
     * On the finish screen: once the score server has answered the submitted run (the sent
     * request's PendingScore.lastSendTime is cleared), the waiting mark goes, the finish screen
     * shows again with the lists' records, and the top lists show beside it in their after-game
     * form, where the player's row flashes when it holds this run's attempt (levelCount).
     */
    private void stepRunAnswer() {
        if (AppState.waiting && AppState.PendingScore.lastSendTime == 0) {
            AppState.waiting = false;
            takeLists();
            showFinish();
            GameSettings.levelCount = attempt;
            showTopLists(false);
        }
    }

    /**
     * The top lists of today's stage take the score panel's place, beside the main menu
     * (fromMenu) or beside the finish screen.
     */
    private void showTopLists(boolean fromMenu) {
        final Bundle lists = new Bundle();
        lists.putString("mode", GameSettings.theme);
        lists.putInt("fadeInTime", 400);
        lists.putInt("fadeInDelay", 200);
        lists.putBoolean("animFade", true);
        lists.putInt("loadCounter", 0);
        lists.putLong("timeElapsed", 0);
        lists.putInt("screenMode", 2);
        lists.putBoolean("fromMM", fromMenu);
        activity.runOnUiThread(() -> {
            activity.showScoresFragment(true);
            activity.showReview(lists);
        });
    }

    private boolean handleOnlineEvent(GameEnums.ActionType actionType) {
        switch (actionType) {
            case MM_USER_OVAL:
                activity.runOnUiThread(() -> PlayLoginFragment.startSignIn(activity));
                return true;
            case MMS_SWITCH_TO_T5:
                showTopLists(true);
                return true;
            case T5_SWITCH_TO_BEST_FIRST:
                // the lists screen has switched its table itself
                return true;
            case T5_SWITCH_TO_CHAMPS:
                // beside the main menu, leaving the first-try list goes back to the score panel
                if (GameSettings.gameState == GameEnums.ScreenState.MAINMENU) {
                    activity.runOnUiThread(() -> activity.showReviewFragment(true));
                    showScorePanel(false);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Shows the score panel beside the main menu, with the friends' results read last;
     * initialLoad for the first main menu of a start.
     */
    private void showScorePanel(boolean initialLoad) {
        final Bundle scores = new Bundle();
        scores.putInt("fadeInTime", 400);
        scores.putInt("fadeInDelay", 200);
        scores.putBoolean("animFade", true);
        scores.putBoolean("initialLoad", initialLoad);
        scores.putString("friendString", AppState.ScoreFormatter.summary);
        activity.runOnUiThread(() -> activity.showScores(scores));
    }

    // ---------------------------------------------------------------------------------------
    // Versus: friends, challenges, Play-3, quiet hours
    // ---------------------------------------------------------------------------------------

    /**
     * One Play-3 match. The sender plays turns 1-3 in sMode, the receiver turns 4-6 in rMode;
     * turn n is played on the stage seed + mode + stage number (1-3), and distances holds the
     * six stage distances d1..d6.
     */
    static final class Play3Match {
        boolean sender, fromList;
        int turn, ver, cancelID;
        final float[] distances = new float[6];
        String seed, sMode, rMode, sName, rName, sMail;
    }

    final Play3Match play3 = new Play3Match();
    /**
     * The challenge record the stats screen shows, and the results (6 fields each) the challenge
     * result screen shows next.
     */
    private String challengeRecord;
    private String challengeResults;
    /**
     * True while the finish set-up that follows the challenge result screens is pending, so that
     * the attempt is recorded once.
     */
    private boolean challengeResultsShown;
    /**
     * The quiet-hours screen lists its 96 quarter hours from 6:00 am, config/qh.txt from midnight
     * (the messaging service picks slot hour * 4 + quarter): 6 hours are 24 slots.
     */
    private static final int QUIET_HOURS_SHIFT = 24;

    /**
     * The challenge list another activity hands back becomes the challenge store.
     */
    final void openChatInput(String challengeList) {
        challengeStore.parseChallenges(challengeList);
    }

    /**
     * A Play-3 challenge to answer, from its notification (JumpSkunk, cat 10) or from the saved
     * list (fromList): the sender's three distances, the stage seed and both modes. Shows the
     * Play-3 screen on the receiver's side.
     */
    final void setChallengeParams(String sMail, float d1, float d2, float d3, int cancelID, int unusedA, int unusedB,
                                  String seed, String sMode, String rMode, String rMail, String sName, String rName,
                                  int ver, boolean fromList) throws FileNotFoundException {
        play3.sender = false;
        play3.fromList = fromList;
        java.util.Arrays.fill(play3.distances, 0);
        play3.distances[0] = d1;
        play3.distances[1] = d2;
        play3.distances[2] = d3;
        play3.seed = seed;
        play3.sMode = sMode;
        play3.rMode = rMode;
        play3.sMail = sMail;
        play3.sName = sName;
        play3.rName = rName;
        play3.ver = ver;
        play3.cancelID = cancelID;
        setScreen(GameEnums.ScreenState.S_PLAY3);
    }

    /**
     * A challenge on a track, from its notification (JumpSkunk, cat 1): the track becomes the
     * stage, with the sender's stage colours, and its challenge file is loaded to show the stats
     * of the sender's challenge.
     */
    final void setStageParams(String sName, String track, float dist, int att, long seed, int cancelID,
                              String rMail, String sMail, float gc1, float gc2, float gc3,
                              float sc1, float sc2, float sc3, float sc4, float sc5, float sc6,
                              int noteID) throws FileNotFoundException {
        GameSettings.profile = track;
        GameSettings.startTime = seed;
        GameSettings.theme = track.substring(track.length() - 2, track.length() - 1);
        GameSettings.serverUrl = track.substring(track.length() - 1);
        VertexUtil.edgeC[0] = gc1;
        VertexUtil.edgeC[1] = gc2;
        VertexUtil.edgeC[2] = gc3;
        VertexUtil.edgeB[0] = sc1;
        VertexUtil.edgeB[1] = sc2;
        VertexUtil.edgeB[2] = sc3;
        VertexUtil.edgeB[3] = sc4;
        VertexUtil.edgeB[4] = sc5;
        VertexUtil.edgeB[5] = sc6;
        challengeStore.loadFile(AppPaths.getChallengePath(AppPaths.basePath, track), true);
        challengeRecord = null;
        for (StageWriter.Challenge c = challengeStore.head; c != null; c = c.next) {
            if (c.timestamp == seed && c.note.equals(sMail) && c.opponent.equals(rMail)) {
                challengeRecord = c.serialize();
            }
        }
        if (challengeRecord == null) {
            throw new FileNotFoundException(track);
        }
        setScreen(GameEnums.ScreenState.S_CHAL);
    }

    /**
     * Called by the finish set-up (S_FINISH) after a challenge run, with the run's distance and
     * attempt number: records the attempt against the stage's challenges, saves their file and,
     * when the attempt decided any of them, shows their results first (true). The finish set-up
     * that follows them gets false.
     */
    final boolean showChallengeResults(float distance, int attempt) {
        if (challengeResultsShown) {
            challengeResultsShown = false;
            return false;
        }
        String path = AppPaths.getChallengePath(AppPaths.basePath, GameSettings.profile);
        challengeStore.loadFile(path, true);
        challengeResults = challengeStore.buildAttemptLog(GameSettings.profile, GameSettings.startTime,
                PlayLoginFragment.playerName, distance, attempt);
        if (challengeStore.size > 0) {
            challengeStore.saveToPath(path);
        }
        if (challengeResults.isEmpty()) {
            return false;
        }
        challengeResultsShown = true;
        setScreen(GameEnums.ScreenState.S_CHAL_RES);
        return true;
    }

    private boolean stepVersusScreen(double dt) {
        switch (GameSettings.gameState) {
            case S_SEND_CHAL_2:
                // back from the purchase screen the challenge limit opened
                setScreen(GameEnums.ScreenState.S_FINISH);
                return true;
            case S_MULT:
                // the score panel beside the main menu goes
                activity.runOnUiThread(() -> {
                    activity.showScoresFragment(true);
                    activity.showReviewFragment(true);
                });
                showScreen(GameEnums.ActionType.MM_VS, null, false);
                setScreen(GameEnums.ScreenState.MULT);
                return true;
            case S_FRIEND:
                final Bundle friends = new Bundle();
                friends.putString("friendString", PlayLoginFragment.friendsSummary);
                friends.putString("uid", PlayLoginFragment.playerName);
                friends.putInt("landPort", GameSettings.visMode);
                friends.putBoolean("animList", true);
                showScreen(GameEnums.ActionType.MULT_FRIEND, friends, false);
                setScreen(GameEnums.ScreenState.FRIEND);
                return true;
            case S_CHAL_LIST:
                final Bundle list = new Bundle();
                list.putString("chalString", challengeStore.readAllFiles());
                list.putInt("mode", chalArgsHolder.filterIndex);
                list.putBoolean("animList", true);
                list.putBoolean("animButtons", true);
                showScreen(GameEnums.ActionType.CHAL_LIST, list, false);
                setScreen(GameEnums.ScreenState.CHAL_LIST);
                return true;
            case S_CHAL:
                loadStage(settings, true);
                final Bundle stats = new Bundle();
                stats.putString("chalString", challengeRecord);
                stats.putString("recordString", AppPaths.readFileTextLines("stage/" + AppPaths.formatDate(GameSettings.profile),
                        GameSettings.profile + ".txt"));
                showScreen(GameEnums.ActionType.CHAL_CHAL, stats, false);
                setScreen(GameEnums.ScreenState.CHAL);
                return true;
            case S_CHAL_RES:
                final Bundle results = new Bundle();
                results.putString("crString", challengeResults);
                showScreen(GameEnums.ActionType.FCR, results, false);
                setScreen(GameEnums.ScreenState.CHAL_RES);
                return true;
            case S_CR_CHECKNEXTCHAL:
                // the result screen keeps the results after its own in challengeInbox
                challengeResults = challengeInbox.remaining;
                setScreen(challengeResults != null && !challengeResults.isEmpty()
                        ? GameEnums.ScreenState.S_CHAL_RES : GameEnums.ScreenState.S_FINISH);
                return true;
            case S_SEND_CHAL_1:
                showSendChallenge();
                setScreen(GameEnums.ScreenState.SEND_CHAL);
                return true;
            case S_Q_HOURS:
                quietHours.states = loadQuietHours();
                final Bundle hours = new Bundle();
                hours.putShortArray("state", quietHours.states);
                showScreen(GameEnums.ActionType.MULT_QUIET_HOURS, hours, false);
                setScreen(GameEnums.ScreenState.Q_HOURS);
                return true;
            case S_MULT_HELP:
                showScreen(GameEnums.ActionType.MULT_HELP, null, false);
                setScreen(GameEnums.ScreenState.MULT_HELP);
                return true;
            case S_PLAY3:
                final Bundle play = new Bundle();
                play.putBoolean("isSender", play3.sender);
                play.putBoolean("fromList", play3.fromList);
                play.putString("friendString", PlayLoginFragment.friendsSummary);
                play.putString("sName", play3.sName);
                play.putString("sMode", play3.sMode);
                play.putString("rMode", play3.rMode);
                showScreen(GameEnums.ActionType.MULT_PLAY3, play, false);
                setScreen(GameEnums.ScreenState.PLAY3);
                return true;
            case S_PLAY3_RES:
                showPlay3Result();
                setScreen(GameEnums.ScreenState.PLAY3_RES);
                return true;
            case LOAD_CHALLENGE:
                playNamedChallenge();
                return true;
            default:
                return false;
        }
    }

    private boolean handleVersusEvent(GameEnums.ActionType actionType) {
        GameEnums.ScreenState screen = GameSettings.gameState;
        switch (actionType) {
            case MM_VS:
            case MM_VS_LONG:
                setScreen(GameEnums.ScreenState.S_MULT);
                return true;
            case MULT_FRIEND:
                setScreen(GameEnums.ScreenState.S_FRIEND);
                return true;
            case MULT_CHAL:
                setScreen(GameEnums.ScreenState.S_CHAL_LIST);
                return true;
            case MULT_QUIET_HOURS:
                setScreen(GameEnums.ScreenState.S_Q_HOURS);
                return true;
            case MULT_HELP:
                setScreen(GameEnums.ScreenState.S_MULT_HELP);
                return true;
            case MULT_PLAY3:
                if (!freeLimitReached(GameEnums.ScreenState.S_MULT, settings.lastPlayTime)) {
                    play3.sender = true;
                    play3.fromList = false;
                    setScreen(GameEnums.ScreenState.S_PLAY3);
                }
                return true;
            case MULT_BACK:
                if (screen == GameEnums.ScreenState.MULT) {
                    setScreen(GameEnums.ScreenState.S_MAINMENU);
                    return true;
                }
                if (screen == GameEnums.ScreenState.Q_HOURS) {
                    saveQuietHours(quietHours.states);
                }
                setScreen(GameEnums.ScreenState.S_MULT);
                return true;
            case FR_BACK:
                setScreen(GameEnums.ScreenState.S_MULT);
                return true;
            case CHAL_L_BACK:
                setScreen(GameEnums.ScreenState.S_MULT);
                return true;
            case CHAL_L_PLAY:
                // the list has loaded the stage and the challenge file and kept the record
                challengeRecord = challengeMenu.attemptData;
                setScreen(GameEnums.ScreenState.S_CHAL);
                return true;
            case CHAL_L_P3_PLAY:
                answerSavedPlay3();
                return true;
            case SHOW_CHAL_PLAY:
                startRun(GameEnums.GameMode.CHALLENGE);
                return true;
            case SHOW_CHAL_BACK:
                setScreen(GameEnums.ScreenState.S_CHAL_LIST);
                return true;
            case SHOW_CHAL_MAINMENU:
            case CR_NOTIFY:
                challengeResultsShown = false;
                setScreen(GameEnums.ScreenState.S_MAINMENU);
                return true;
            case CR_CONTINUE:
                setScreen(GameEnums.ScreenState.S_CR_CHECKNEXTCHAL);
                return true;
            case FIN_CHAL:
                if (!freeLimitReached(GameEnums.ScreenState.S_SEND_CHAL_2, settings.lastSaveTime)) {
                    setScreen(GameEnums.ScreenState.S_SEND_CHAL_1);
                }
                return true;
            case SC_SEND:
                // the screen sends the challenge itself and stamps the time when it did
                if (SendChallengeFragment.lastChal > settings.lastSaveTime) {
                    settings.lastSaveTime = SendChallengeFragment.lastChal;
                    settings.saveOptionsFile();
                }
                setScreen(GameEnums.ScreenState.S_FINISH);
                return true;
            case SC_BACK:
                setScreen(GameEnums.ScreenState.S_FINISH);
                return true;
            case MULTP3_UPDATE:
                // the screen has stored the recipient and the modes in the settings
                return true;
            case MULTP3_PLAY:
                startPlay3();
                return true;
            case MULTP3_SAVE_LATER:
                setScreen(GameEnums.ScreenState.S_MAINMENU);
                return true;
            case MULTP3_BACK:
                setScreen(play3.fromList ? GameEnums.ScreenState.S_CHAL_LIST : GameEnums.ScreenState.S_MULT);
                return true;
            case FIN_RETRY:
                if (screen != GameEnums.ScreenState.PLAY3_RES) {
                    return false;
                }
                if (play3.turn != 3 && play3.turn != 6) {
                    play3.turn++;
                    startPlay3Turn();
                }
                return true;
            case FIN_MM:
                if (screen != GameEnums.ScreenState.PLAY3_RES) {
                    return false;
                }
                setScreen(GameEnums.ScreenState.S_MAINMENU);
                return true;
            case FIN_SAVE:
                // the result screen has toggled the favourite in the settings
                return screen == GameEnums.ScreenState.PLAY3_RES;
            default:
                return false;
        }
    }

    /**
     * The send-challenge screen offers the player's best on the stage in the tries it took, or
     * the first-try distance (RecordList: weight, level and value of the player's entry).
     */
    private void showSendChallenge() {
        RecordList.ScoreEntry best = assets.findScoreEntry(GameSettings.profile, GameSettings.startTime,
                PlayLoginFragment.playerName);
        final Bundle send = new Bundle();
        send.putString("track", GameSettings.profile);
        send.putString("sender", PlayLoginFragment.playerDisplayName);
        send.putString("dID", PlayLoginFragment.playerId);
        send.putString("seed", String.valueOf(GameSettings.startTime));
        send.putInt("Att", best != null ? best.level : 1);
        send.putFloat("dist", best != null ? best.weight : getLastResult());
        send.putFloat("fDist", best != null ? best.value : getLastResult());
        send.putBoolean("paid", GameSettings.adsEnabled);
        send.putLong("lastChalTime", settings.lastSaveTime);
        showScreen(GameEnums.ActionType.SEND_CHAL, send, false);
    }

    /**
     * The Play-3 record selected in the saved list (targetAttempts -10): the sender's name and
     * mail, stage seed, modes (as char codes), distances d1..d3 and version, as the messaging
     * service stored them.
     */
    private void answerSavedPlay3() {
        for (StageWriter.Challenge c = challengeStore.head; c != null; c = c.next) {
            if (c.targetAttempts == -10 && c.stem.equals(chalArgsHolder.stageKey)) {
                try {
                    setChallengeParams(c.note, c.metricG, c.metricH, c.metricI, (int) c.score, 0, 0,
                            String.valueOf(c.timestamp), String.valueOf((char) c.limit), String.valueOf((char) c.distance),
                            c.opponent, c.name, PlayLoginFragment.playerDisplayName, (int) c.progress, true);
                } catch (FileNotFoundException e) {
                    Log.e(LOG_TAG, "no Play-3 challenge " + c.stem);
                }
                return;
            }
        }
    }

    /**
     * The challenge cachedName names (stem,timestamp,name,... as the saved list writes it; an
     * outside activity's Task "Play" hands one back) is played as the saved list's play does:
     * its stage and file are loaded and its stats screen shows, or a Play-3 record's screen.
     * Without such a challenge the main menu shows.
     */
    private void playNamedChallenge() {
        String[] named = cachedName.split(",");
        GameSettings.profile = named[0];
        GameSettings.startTime = Long.parseLong(named[1]);
        GameSettings.theme = named[0].substring(named[0].length() - 2, named[0].length() - 1);
        GameSettings.serverUrl = named[0].substring(named[0].length() - 1);
        chalArgsHolder.stageKey = named[0];
        challengeStore.loadFile(AppPaths.getChallengePath(AppPaths.basePath, named[0]), true);
        loadStage(settings, true);
        for (StageWriter.Challenge c = challengeStore.head; c != null; c = c.next) {
            if (c.timestamp == GameSettings.startTime && c.name.equals(named[2])) {
                if (c.targetAttempts == -10) {
                    answerSavedPlay3();
                } else {
                    challengeRecord = c.serialize();
                    setScreen(GameEnums.ScreenState.S_CHAL);
                }
                return;
            }
        }
        setScreen(GameEnums.ScreenState.S_MAINMENU);
    }

    /**
     * The sender's match takes the recipient and modes the Play-3 screen stored (serverName,
     * sessionId, theme, lastError) and a new stage seed; the receiver's goes on at turn 4.
     */
    private void startPlay3() {
        if (play3.sender) {
            java.util.Arrays.fill(play3.distances, 0);
            // yyMMddkkmmssSS prints the milliseconds in three digits from 100 ms on; a stage key's
            // time keeps 14
            play3.seed = AppState.timestampFormat.format(new java.util.Date()).substring(0, 14);
            play3.sMode = GameSettings.theme;
            play3.rMode = GameSettings.lastError != null ? GameSettings.lastError : GameSettings.theme;
            play3.rName = settings.sessionId != null ? settings.sessionId.trim() : null;
            play3.sName = PlayLoginFragment.playerDisplayName;
            play3.sMail = PlayLoginFragment.playerName;
            play3.turn = 1;
        } else {
            play3.turn = 4;
        }
        startPlay3Turn();
    }

    private void startPlay3Turn() {
        String mode = play3.turn > 3 ? play3.rMode : play3.sMode;
        GameSettings.startTime = Long.parseLong(play3.seed);
        GameSettings.theme = mode;
        GameSettings.serverUrl = String.valueOf((play3.turn - 1) % 3 + 1);
        GameSettings.profile = play3.seed + GameSettings.theme + GameSettings.serverUrl;
        loadStage(settings, true);
        startRun(GameEnums.GameMode.PLAY3);
    }

    /**
     * The end of a Play-3 turn: its distance is kept and the result screen shows the turns so
     * far. The sender's third turn completes the challenge and, online, sends it to the
     * recipient; the receiver's sixth decides it, updates the challenge file and, online, replies
     * to the sender and cancels the challenge's notification on the player's other devices.
     */
    private void showPlay3Result() {
        float[] d = play3.distances;
        d[play3.turn - 1] = getLastResult();
        if (play3.turn == 3) {
            settings.lastPlayTime = System.currentTimeMillis();
            settings.saveOptionsFile();
            if (checkOnline(true)) {
                AppState.sendP3Challenge(settings.serverName, play3.rName, play3.sName, play3.sMail, play3.seed,
                        play3.sMode, play3.rMode, d, VertexUtil.edgeC, VertexUtil.edgeB);
            }
        } else if (play3.turn == 6) {
            challengeStore.recordFinalResult(AppPaths.getChallengePath(AppPaths.basePath,
                    play3.seed + play3.rMode + play3.ver), d);
            if (checkOnline(true)) {
                float own = d[3] + d[4] + d[5];
                float other = d[0] + d[1] + d[2];
                String result = own > other ? " won " : own < other ? " lost " : " tied ";
                AppState.sendP3Reply(play3.sMail, "Play-3 results from " + PlayLoginFragment.playerDisplayName,
                        PlayLoginFragment.playerDisplayName + result + GameEnums.truncateToTenth(own) + " to "
                                + GameEnums.truncateToTenth(other), String.valueOf(play3.ver));
                AppState.sendCancelIdMessage(PlayLoginFragment.playerName, play3.cancelID);
            }
        }
        final Bundle result = new Bundle();
        result.putInt("turn", play3.turn);
        for (int i = 0; i < 6; i++) {
            result.putFloat("d" + (i + 1), d[i]);
        }
        result.putString("sName", play3.sName);
        result.putString("rName", play3.rName);
        result.putString("sMail", play3.sMail);
        result.putBoolean("isSender", play3.sender);
        result.putInt("oldUserRec", (int) FragmentHelper.currentRecord.bestScore);
        result.putString("currentUser", PlayLoginFragment.playerDisplayName);
        showScreen(GameEnums.ActionType.MULT_PLAY3_RES, result, false);
    }

    /**
     * The quiet-hours states in the screen's order, read back from config/qh.txt (all 0 without
     * a file of 96).
     */
    private short[] loadQuietHours() {
        String[] slots = AppPaths.readSplitFile("config/", "qh.txt", ",");
        short[] states = new short[96];
        if (slots.length == 96) {
            for (int i = 0; i < 96; i++) {
                states[i] = Short.parseShort(slots[(i + QUIET_HOURS_SHIFT) % 96]);
            }
        }
        return states;
    }

    /**
     * Writes the screen's states to config/qh.txt as 96 comma-separated shorts from midnight.
     */
    private void saveQuietHours(short[] states) {
        StringBuilder slots = new StringBuilder();
        for (int i = 0; i < 96; i++) {
            slots.append(states[(i + 96 - QUIET_HOURS_SHIFT) % 96]).append(',');
        }
        AppPaths.writeStringToDir(slots.toString(), "qh.txt", "config");
    }

    // ---------------------------------------------------------------------------------------
    // Back key, rotation, quitting and the rest
    // ---------------------------------------------------------------------------------------

    private boolean stepOtherScreen(double dt) {
        return false;
    }

    /**
     * MM_QUIT ends the activity. MM_ROTATE turns the screen: visMode flips between landscape (0)
     * and portrait (1) and goes to vis.txt together with the square-layout flag the activity read
     * (saveVisFile writes it from hasDebugOverlay into the field readVisFile reads as
     * squareLayout), then the activity is made again, so its onCreate requests the other
     * orientation and picks the layout for it.
     */
    private boolean handleOtherEvent(GameEnums.ActionType actionType) {
        switch (actionType) {
            case MM_QUIT:
                activity.runOnUiThread(() -> activity.finish());
                return true;
            case MM_ROTATE:
                GameSettings.visMode = GameSettings.visMode == 0 ? 1 : 0;
                settings.hasDebugOverlay = activity.squareLayout;
                settings.saveVisFile(activity.optionOne, activity.optionTwo, activity.optionThree);
                activity.runOnUiThread(() -> activity.recreate());
                return true;
            default:
                return false;
        }
    }
}
