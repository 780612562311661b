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
     * asks the score server for today's lists and shows the panel signed in; lists that arrive
     * (TrackState.flag) put the stage's world record on the panel; friends' results on the stage
     * go to the panel.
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
                showScorePanel();
            }
        }
        if (AppState.TrackState.flag && PlayLoginFragment.signedIn && JumpSkunk.scoresFragment.isAdded()) {
            AppState.TrackState.flag = false;
            EntryCache.CacheNode record = EntryCache.lookupEntry(GameSettings.startTime, GameSettings.theme,
                    System.currentTimeMillis());
            FragmentHelper.previousRecord.set(record.name, record.uid, record.bestScore, record.rank, record.timestamp,
                    null);
            showScorePanel();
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

    private boolean handleOnlineEvent(GameEnums.ActionType actionType) {
        switch (actionType) {
            case MM_USER_OVAL:
                activity.runOnUiThread(() -> PlayLoginFragment.startSignIn(activity));
                return true;
            case MMS_SWITCH_TO_T5:
                // the top lists of today's stage take the score panel's place
                final Bundle lists = new Bundle();
                lists.putString("mode", GameSettings.theme);
                lists.putInt("fadeInTime", 400);
                lists.putInt("fadeInDelay", 200);
                lists.putBoolean("animFade", true);
                lists.putInt("loadCounter", 0);
                lists.putLong("timeElapsed", 0);
                lists.putInt("screenMode", 2);
                lists.putBoolean("fromMM", true);
                activity.runOnUiThread(() -> {
                    activity.showScoresFragment(true);
                    activity.showReview(lists);
                });
                return true;
            case T5_SWITCH_TO_BEST_FIRST:
                // the lists screen has switched its table itself
                return true;
            case T5_SWITCH_TO_CHAMPS:
                // beside the main menu, leaving the first-try list goes back to the score panel
                if (GameSettings.gameState == GameEnums.ScreenState.MAINMENU) {
                    activity.runOnUiThread(() -> activity.showReviewFragment(true));
                    showScorePanel();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Shows the score panel beside the main menu again, with the friends' results read last.
     */
    private void showScorePanel() {
        final Bundle scores = new Bundle();
        scores.putInt("fadeInTime", 400);
        scores.putInt("fadeInDelay", 200);
        scores.putBoolean("animFade", true);
        scores.putString("friendString", AppState.ScoreFormatter.summary);
        activity.runOnUiThread(() -> activity.showScores(scores));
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
