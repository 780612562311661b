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
        menu.putString("spinnerStr", modes[(GameSettings.gameCounter > 3 || GameSettings.gameCounter < 1 ? 0 : GameSettings.gameCounter - 1) * 2]);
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
     * Set when the character changes on the main menu. Drawing the player needs its texture,
     * which only the GL device can load: the drawing calls AppPaths.loadCharacterTexture for
     * GameSettings.levelIndex and clears this.
     */
    volatile boolean characterChanged;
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
                showMenuScreen(GameEnums.ActionType.LOADFRAGMENT, load);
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
                showMenuScreen(GameEnums.ActionType.DAY_SUBMIT, new Bundle());
                setScreen(GameEnums.ScreenState.DAY_PICKER);
                return true;
            case S_MM_HELP:
                showMenuScreen(GameEnums.ActionType.MM_HELP, new Bundle());
                setScreen(GameEnums.ScreenState.MM_HELP);
                return true;
            case S_HOW_TO_PLAY:
                final Bundle howTo = new Bundle();
                howTo.putBoolean("fadeIn", true);
                showMenuScreen(GameEnums.ActionType.MM_HOW_TO_PLAY, howTo);
                setScreen(GameEnums.ScreenState.HOW_TO_PLAY);
                return true;
            case S_TRAIN_RESET:
                showMenuScreen(GameEnums.ActionType.HOW_FAIL, new Bundle());
                setScreen(GameEnums.ScreenState.HOW_FAIL);
                return true;
            case S_TRAIN_WON:
                showMenuScreen(GameEnums.ActionType.HOW_TRAIN_1, new Bundle());
                setScreen(GameEnums.ScreenState.TRAIN_WON);
                return true;
            case TRAIN_WON:
                // the success screen has marked the stage done; keep it and go back to the list
                if (screenTime > TRAIN_WON_TIME) {
                    settings.saveOptionsFile();
                    setScreen(GameEnums.ScreenState.S_HOW_TO_PLAY);
                }
                return true;
            case S_INIT_REQ:
                showMenuScreen(GameEnums.ActionType.INIT_NEXT, new Bundle());
                setScreen(GameEnums.ScreenState.INIT_REQ);
                return true;
            case S_REVIEW:
                showMenuScreen(GameEnums.ActionType.REVIEW, new Bundle());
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
        startScreens = false;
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
                if (player != null) {
                    player.setSkin(GameSettings.levelIndex);
                }
                characterChanged = true;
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
     * Hides the score panel beside the main menu and shows one of the menu's screens.
     */
    private void showMenuScreen(GameEnums.ActionType key, Bundle bundle) {
        activity.runOnUiThread(() -> {
            activity.showScoresFragment(true);
            activity.navigateTo(key, true, bundle);
        });
    }

    /**
     * Names the stage of a start time (yyMMddkkmmssSS, or yyMMdd00000000 for a day's stage) in
     * the current mode: the key is the time, the stage code and the seed char. A day's stage is
     * scored online.
     */
    private void setStageKey(long startTime) {
        GameSettings.startTime = startTime;
        GameSettings.deviceKey = GameEnums.padWithZeros(Long.toString(startTime), 14);
        GameSettings.profile = GameSettings.deviceKey + GameSettings.theme + GameSettings.serverUrl;
        GameSettings.coinTotal = startTime % 100000000L == 0 ? 1 : 0;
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
