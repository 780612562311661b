package com.lanvirel.jumpskunk;

import android.content.Context;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;

import java.io.FileNotFoundException;
import java.util.GregorianCalendar;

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
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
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
     * Builds the stage the settings name (profile, startTime, theme).
     */
    final void loadStage(GameSettings stageSettings, boolean challenge) {
    }

    /**
     * Starts a run of the loaded stage in the given mode and shows the play screen.
     */
    private void startRun(GameEnums.GameMode mode) {
    }

    private boolean stepPlayScreen(double dt) {
        return false;
    }

    private boolean handlePlayEvent(GameEnums.ActionType actionType) {
        return false;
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
     * Applies the visuals to what the renderer draws: the track colours (OPTG_IW), the blocks
     * (OPTG_BLOCKS), the backdrop (OPTG_SKY), the terrain (OPTG_GROUND, OPTG_3D, OPTG_SSTRIPES);
     * null applies them all. The stage is the play region's, which joins its calls here.
     */
    private void applyVisuals(GameEnums.ActionType change) {
    }

    /**
     * Plays a sound of the sound options as a sample, by its event (1 jump, 2 crash, 3 hover,
     * 4 bounce, as PlayerState.vibrateStage counts them) at the given volume. The sounds are the
     * play region's, which joins its call here.
     */
    private void playSample(int stage, float volume) {
    }

    private boolean stepOptionsScreen(double dt) {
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
        activity.runOnUiThread(() -> {
            if (fromMenu) {
                // the score panel beside the main menu goes with it
                activity.showScoresFragment(true);
            }
            activity.navigateTo(key, true, args);
        });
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
                playSample(1, events.jumpVol);
                return true;
            case OPTS_PCRASH:
                playSample(2, events.crashVol);
                return true;
            case OPTS_PHOVER:
                playSample(3, events.hoverVol);
                return true;
            case OPTS_PBOUNCE:
                playSample(4, events.bounceVol);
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
                // the custom graphics editor saves the visuals to the slot; the graphics options
                // select it
                if (GameSettings.gameState == GameEnums.ScreenState.OPTIONS_GC) {
                    copyVisuals(visuals, customVisuals[actionType == GameEnums.ActionType.OPTG_CUSTOM1 ? 0 : 1]);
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
