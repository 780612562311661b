/*
 * Holds game options and runtime state, and stores them as one-line comma-separated text files
 * under the config directory of AppPaths.basePath. loadOptionsFile reads options.txt by fixed
 * field index into both static and per-instance fields. It falls back to resetDefaults when the
 * file is missing, unreadable or shorter than 28 fields, and reads debug.txt through loadDebugFile
 * only when the loaded debugMode is true. saveOptionsFile writes the same layout back and likewise
 * calls saveDebugFile when debugMode is set. All three save methods share one StringBuilder and
 * only log failures; events, vibrationSettings and customVisuals must be assigned before options
 * are saved, or before a long enough file is loaded.
 */
package com.lanvirel.jumpskunk;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class GameSettings {
    boolean isPaused = false;
    boolean isOver = false;
    boolean isLoaded = false;
    boolean hasMusic = false;
    boolean hasSound = false;
    boolean isDirty = false;
    /**
     * Five entries, stored in options fields 11 to 15; a load sets all five together or none of
     * them.
     */
    boolean[] unlockedLevels = new boolean[5];

    int levelsCleared;
    short unlockCount = 0;
    int timerFrames;
    int ticks = 0;
    float speedX;

    float speedY;
    float jumpHeight;
    float gravity;
    float friction;
    float spawnDelay;
    float bounceFactor;
    float tiltAngle;
    float scrollOffset;
    float zoom;
    int characterSkin;

    long lastSaveTime;
    long lastPlayTime;
    GameEnums.GameMode playMode;
    String lastMessage;
    String userName;
    String serverName;
    String title;
    float gravityScale;
    boolean hasStarted;
    boolean fullscreen;
    boolean vibrate;
    boolean showTutorial;
    boolean autoSave;
    boolean showFps;
    boolean invertControls;
    boolean hasDebugOverlay;
    short bestScore;
    short bestDistance;
    short maxCombo;
    short stars;
    int coinsCollected;
    /**
     * Stays at 0.5 when options.txt has fewer than 32 fields, since field 31 is then not read;
     * resetDefaults does not touch it.
     */
    float groundLevel = 0.5f;
    // The renderer's sound, vibration and custom graphics settings, kept in options.txt after index 30
    SkunkRenderer.SoundSettings events;
    SkunkRenderer.VibrationSettings vibrationSettings;
    SkunkRenderer.Visuals[] customVisuals;
    /**
     * Shared by all three save methods, each of which clears it first, so its text is only valid
     * until the next save begins on this instance.
     */
    StringBuilder builder = new StringBuilder(); // String builder for saving files

    /**
     * The static fields below are shared by every GameSettings instance, while the instance fields
     * above belong to the object that loadOptionsFile is called on.
     */
    static GameEnums.ScreenState initialState = GameEnums.ScreenState.INITIAL; // the game state when we first start up
    static GameEnums.ScreenState gameState;
    static GameEnums.ScreenState previousState;
    static GameEnums.ScreenState pendingState; // the screen queued to follow gameState
    static GameEnums.ScreenState resultState; // the screen to show once the player's run has ended
    static int wagMode;
    static boolean skipIntro;
    static int menuIndex;
    public static int visMode;
    static int introFrames;
    static int gameCounter;
    static int score;
    static int lives;
    static int selectedLevel;
    static boolean paused;
    static int attempts;
    static long startTime;
    static long elapsedTime;
    /**
     * Starts at 1, but resetDefaults and an options file of 28 to 30 fields both set it to 2.
     */
    static int graphicsQuality = 1;
    static int levelCount;
    static double frameRate;
    static double frameTime;
    static double frameScale;
    static boolean lowFrameRate;
    static int levelIndex;
    static int slot;
    static int coinTotal;
    static int highScore;
    static String theme = "a";
    static String profile;

    static boolean debugEnabled;
    static boolean debugMode;
    static boolean soundEnabled;
    static boolean musicEnabled;
    static boolean adsEnabled = true;
    static boolean gameStarted;
    static boolean levelComplete;
    static short bestCombo;
    public static boolean showHints;

    static float musicVolume;
    static float sfxVolume;
    static boolean debugLog;
    static String lastError;
    static boolean debugGrid;
    static int debugValueA;
    static int debugValueB;
    static int debugValueC;
    static boolean debugOverlay;
    static String playerId = "";
    static String sessionId;
    static int difficulty;
    static String serverUrl;
    static  String userToken;
    static short lastScore;
    static String deviceKey = "x";
    static String nickname;
    /**
     * Holds the stream of the most recent load; closing the BufferedReader built on it closes this
     * stream too.
     */
    private static FileInputStream openStream;
    /**
     * Resolved once when the class is initialised, so it keeps the base path of that moment.
     */
    private static File configDir = new File(AppPaths.basePath, "config");
    static boolean tutorialDone;

    // Stores the frame rate and its frame time; flags low rates on newer Android versions.
    static final void setFrameRate(double rate) {
        frameRate = rate;
        // API level 28 and up with a rate below 65 counts as low; for example, 60.0 on API 30 sets
        // lowFrameRate to true, while 60.0 on API 27 leaves it false.
        lowFrameRate = Build.VERSION.SDK_INT > 27 && rate < 65.0;
        // A rate of 60 gives about 0.0167 seconds; a rate of 0 gives an infinite frameTime rather
        // than an exception, because this is double division.
        frameTime = 1.0 / rate;
    }

    /**
     * Restores the fields loadOptionsFile reads when options.txt is missing, unreadable or under
     * 28 fields; groundLevel, nickname, serverName, unlockedLevels, adsEnabled and the renderer
     * settings keep whatever they held.
     */
    private final void resetDefaults() {
        visMode = 0;
        difficulty = 1;
        attempts = 0;
        slot = 1;
        maxCombo = 1;
        levelIndex = 1;
        theme = "a";
        debugMode = false;
        fullscreen = false;
        bestScore = 1;
        bestDistance = 1;
        bestCombo = 0;
        graphicsQuality = 2;
        lastSaveTime = 0;
        lastPlayTime = 0;
        musicVolume = 0.67f;
        soundEnabled = true;
        sfxVolume = 0.5f;
        showHints = false;
        tutorialDone = false;
    }

    /**
     * Turns every debug setting off and zeroes the debug values after a missing or unreadable
     * debug file; the persisted options are not touched here.
     */
    private final void resetDebugDefaults() {
        debugLog = false;
        debugEnabled = false;
        debugOverlay = false;
        debugGrid = false;
        debugValueA = 0;
        debugValueB = 0;
        debugValueC = 0;
    }

    /**
     * Zeroes only the per-run counters; none of them is written to options.txt.
     */
    public final void resetCounters() {
        ticks = 0;
        coinsCollected = 0;
        timerFrames = 0;
    }
    /**
     * Reads the first line of debug.txt as seven comma-separated values: four flags, then three
     * integers. A flag counts as true only for the text true in any case. A non-numeric integer
     * field throws NumberFormatException, which neither catch here handles.
     */
    final void loadDebugFile() {
        try {
            openStream = new FileInputStream(new File(configDir, "debug" + ".txt"));
            DataInputStream dio = new DataInputStream(openStream);
            BufferedReader br = new BufferedReader(new InputStreamReader(dio));
            try {
                String xx = br.readLine();
                // An empty file makes readLine return null; the empty array then fails the length
                // check, so the defaults apply.
                String[] vars = xx == null ? new String[0] : xx.split(",");
                // More than six fields means indexes 0 to 6 all exist; any extra fields are
                // ignored.
                if (vars.length > 6) {
                    debugLog = Boolean.valueOf(vars[0]);
                    debugEnabled = Boolean.valueOf(vars[1]);
                    debugOverlay = Boolean.valueOf(vars[2]);
                    debugGrid = Boolean.valueOf(vars[3]);
                    debugValueA = Integer.valueOf(vars[4]);
                    debugValueB = Integer.valueOf(vars[5]);
                    debugValueC = Integer.valueOf(vars[6]);
                } else {
                    resetDebugDefaults();
                    Log.e("|GameVar| ", "readDebug, set to default false:");
                }
            } catch (IOException e) {
                //resetOnloadfail
                resetDebugDefaults();
                Log.e("|GameVar| ", "Trouble loading options! Exception:" + e.toString());
            } finally {
                try {
                    // Closing the outer reader also closes the DataInputStream and the file
                    // stream, whatever happened during the read.
                    br.close();
                } catch (IOException e) {
                    Log.e("|GameVar| ", "LOADING Exception:" + e.toString());
                }
            }
        } catch (FileNotFoundException e) {
            // The FileInputStream constructor throws this when debug.txt does not exist or cannot
            // be opened, so a first run takes the defaults.
            resetDebugDefaults();
            e.printStackTrace();
        }
    }

        /**
         * Reads only the first line of options.txt and assigns fields by fixed index, so the order
         * must match saveOptionsFile exactly.
         */
        final void loadOptionsFile() {
        try {
            openStream = new FileInputStream(new File(configDir, "options" + ".txt"));
            DataInputStream dio = new DataInputStream(openStream);
            BufferedReader br = new BufferedReader(new InputStreamReader(dio));
            try {
                String xx = br.readLine();
                String[] vars = xx == null ? new String[0] : xx.split(",");
                // At least 28 fields are needed for the core block; an empty or shorter line goes
                // to resetDefaults, and none of its fields are read.
                if (vars.length > 27) {
                    slot = Integer.valueOf(vars[0]);
                    theme = vars[1];
                    levelIndex = Integer.valueOf(vars[2]);
                    fullscreen = Boolean.valueOf(vars[3]);
                    bestCombo = Short.valueOf(vars[4]);
                    maxCombo = Short.valueOf(vars[5]);
                    debugMode = Boolean.valueOf(vars[6]);
                    lastScore = Short.valueOf(vars[7]);
                    // Index 8 is skipped on load, as is index 16 below; saveOptionsFile writes a 0
                    // and the player display name there.
                    serverName = (vars[9]);
                    characterSkin = Integer.valueOf(vars[10]);
                    unlockedLevels[0] = Boolean.valueOf(vars[11]);
                    unlockedLevels[1] = Boolean.valueOf(vars[12]);
                    unlockedLevels[2] = Boolean.valueOf(vars[13]);
                    unlockedLevels[3] = Boolean.valueOf(vars[14]);
                    unlockedLevels[4] = Boolean.valueOf(vars[15]);
                    // The title is set to a fixed text on every successful load and is not read
                    // from the file.
                    title = " OFFLINE ";
                    nickname = vars[17];
                    adsEnabled = Boolean.valueOf(vars[18]);
                    bestScore = Short.valueOf(vars[19]);
                    bestDistance = Short.valueOf(vars[20]);
                    lastSaveTime = Long.valueOf(vars[21]);
                    lastPlayTime = Long.valueOf(vars[22]);
                    // Reading out of index order does no harm, because each field is addressed by
                    // its own index.
                    tutorialDone = Boolean.valueOf(vars[26]);
                    debugLog = Boolean.valueOf(vars[23]);
                    debugEnabled = Boolean.valueOf(vars[24]);
                    musicVolume = Float.valueOf(vars[25]);
                    showHints = vars.length > 27 ? Boolean.valueOf(vars[27]) : false;
                    // Load the difficulty; if there isn't one, set it to 1.
                    if (vars.length > 28) {
                        difficulty = Integer.valueOf(vars[28]);
                    } else {
                        difficulty = 1;
                    }// SFX volume and graphics quality; if not specified set SFX volume to 0.5, graphics to 2
                    if (vars.length > 30) {
                        sfxVolume = Float.valueOf(vars[29]);
                        graphicsQuality = Integer.valueOf(vars[30]);
                    } else {
                        sfxVolume = 0.5f;
                        graphicsQuality = 2;
                    }
                    // Each later group is read only when the file has all of it, so an older file
                    // keeps the defaults: 31 the ground level; 32-39 the sound switches jump, hover,
                    // crash, bounce, then their volumes; 40-49 the vibration switches jump, hover,
                    // crash, bounce, land, then their times; 50-94 and 95-139 the custom slots 1
                    // and 2, each 7 shorts, 8 booleans, then the sky, ground, track and block colours.
                    if (vars.length > 31) {
                        groundLevel = Float.valueOf(vars[31]);
                    }
                    // A file with 32 to 39 fields loads groundLevel but keeps the current sound
                    // settings.
                    if (vars.length > 39) {
                        events.jump = Boolean.valueOf(vars[32]);
                        events.hover = Boolean.valueOf(vars[33]);
                        events.crash = Boolean.valueOf(vars[34]);
                        events.bounce = Boolean.valueOf(vars[35]);
                        events.jumpVol = Float.valueOf(vars[36]);
                        events.hoverVol = Float.valueOf(vars[37]);
                        events.crashVol = Float.valueOf(vars[38]);
                        events.bounceVol = Float.valueOf(vars[39]);
                    }
                    // For example, a 45-field file passes the sound check at 39 but not this one
                    // at 49, so the vibration settings and both custom slots keep their current
                    // values.
                    if (vars.length > 49) {
                        vibrationSettings.jumpEnabled = Boolean.valueOf(vars[40]);
                        vibrationSettings.hoverEnabled = Boolean.valueOf(vars[41]);
                        vibrationSettings.crashEnabled = Boolean.valueOf(vars[42]);
                        vibrationSettings.bounceEnabled = Boolean.valueOf(vars[43]);
                        vibrationSettings.landEnabled = Boolean.valueOf(vars[44]);
                        vibrationSettings.jumpTime = Short.valueOf(vars[45]);
                        vibrationSettings.hoverTime = Short.valueOf(vars[46]);
                        vibrationSettings.crashTime = Short.valueOf(vars[47]);
                        vibrationSettings.bounceTime = Short.valueOf(vars[48]);
                        vibrationSettings.landTime = Short.valueOf(vars[49]);
                    }
                    // i runs on across both slots, so slot 2 starts where slot 1 stopped. The
                    // check on i + 44 needs 45 more fields, so 95 fields load slot 1 and 140 load
                    // both. Only the first two customVisuals entries are ever read.
                    for (int k = 0, i = 50; k < 2 && vars.length > i + 44; k++) {
                        SkunkRenderer.Visuals v = customVisuals[k];
                        v.roadType = Short.valueOf(vars[i++]);
                        v.innerWallType = Short.valueOf(vars[i++]);
                        v.outerWallType = Short.valueOf(vars[i++]);
                        v.topWallType = Short.valueOf(vars[i++]);
                        v.skyType = Short.valueOf(vars[i++]);
                        v.groundType = Short.valueOf(vars[i++]);
                        v.blockRadius = Short.valueOf(vars[i++]);
                        v.ready = Boolean.valueOf(vars[i++]);
                        v.farBg = Boolean.valueOf(vars[i++]);
                        v.scenery = Boolean.valueOf(vars[i++]);
                        v.sceneryFar = Boolean.valueOf(vars[i++]);
                        v.threeDGround = Boolean.valueOf(vars[i++]);
                        v.showStripes = Boolean.valueOf(vars[i++]);
                        v.detailedBlocks = Boolean.valueOf(vars[i++]);
                        v.showSpikes = Boolean.valueOf(vars[i++]);
                        // The temporary outer array holds the Visuals' own colour arrays, so each
                        // value goes straight into v; how many values are read depends on those
                        // arrays' current lengths.
                        for (float[] colors : new float[][]{v.skyColors, v.groundColors, v.trackColors, v.blockColors}) {
                            for (int c = 0; c < colors.length; c++) {
                                colors[c] = Float.valueOf(vars[i++]);
                            }
                        }
                    }
                    // debug.txt is read only after debugMode has come from field 6, and its result
                    // then replaces the debugLog and debugEnabled values read from fields 23 and
                    // 24.
                    if (debugMode) {
                        loadDebugFile();
                    }
                } else {
                    //resetOnloadfail
                    resetDefaults();
                }
            } catch (IOException e) {
                //resetOnloadfail
                resetDefaults();
                Log.e("|GameVar| ", "Trouble loading options! Exception:" + e.toString());
            } finally {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.e("|GameVar| ", "LOADING Exception:" + e.toString());
                }
            }
        } catch (FileNotFoundException e) {
            // Reached when options.txt cannot be opened, as on a first run; the defaults apply and
            // nothing is thrown.
            resetDefaults();
            e.printStackTrace();
        }
    }
        /**
         * Writes the seven debug values in the order loadDebugFile reads them. Each value is
         * followed by a comma, and String.split drops the trailing empty field on load, so a read
         * sees exactly seven fields.
         */
        final void saveDebugFile() {
        File outputDir = new File(configDir, "");
        // mkdirs creates the config directory and any missing parents; its false result for an
        // existing directory is ignored.
        outputDir.mkdirs();
        try {
            builder.setLength(0);
            builder.append(debugLog).append(",").append(debugEnabled).append(",").append(debugOverlay).append(",").append(debugGrid).append(",");
            builder.append(debugValueA).append(",").append(debugValueB).append(",").append(debugValueC).append(",");            // Create the file, and write out data
            try (FileOutputStream fos = new FileOutputStream(new File(outputDir, "debug" + ".txt"))) {
                // The bytes use the platform default charset, which is the same one the loader's
                // InputStreamReader decodes with.
                fos.write((builder.toString()).getBytes());
            }
        } catch (Exception e) {
            // Any failure, including a runtime exception, is only logged, so the caller cannot
            // tell whether debug.txt was written.
            Log.e("|GameVar| case Options" + AppPaths.basePath, "could not write to options.txt");
        }
    }    //Write the options file
    /**
     * Writes 140 comma-separated fields (indexes 0 to 139) in the order loadOptionsFile reads them;
     * text values such as theme, serverName and nickname must not contain commas, or every later
     * index shifts on load.
     */
    final void saveOptionsFile() {
        File outputDir = new File(configDir, "");
        outputDir.mkdirs();
        try {
            builder.setLength(0);
            // Field 0 is always written as 0, so the next load sets slot to 0 whatever its current
            // value is.
            builder.append("0").append(",")  // slot
                    .append(theme).append(",")
                    .append(levelIndex).append(",")
                    .append(fullscreen).append(",")
                    .append(bestCombo).append(",")
                    .append(maxCombo).append(",")
                    .append(debugMode).append(",")
                    .append(lastScore).append(",")
                    .append(0).append(",")
                    .append(serverName).append(",")
                    .append(characterSkin).append(",")
                    .append(unlockedLevels[0]).append(",")
                    .append(unlockedLevels[1]).append(",")
                    .append(unlockedLevels[2]).append(",")
                    .append(unlockedLevels[3]).append(",")
                    .append(unlockedLevels[4]).append(",")
                    .append(PlayLoginFragment.playerDisplayName).append(",")
                    .append(nickname).append(",").append(adsEnabled).append(",")
                    .append(bestScore).append(",")
                    .append(bestDistance).append(",")
                    .append(lastSaveTime).append(",")
                    .append(lastPlayTime).append(",")
                    .append(debugLog).append(",").append(debugEnabled).append(",").append(musicVolume)
                    .append(",").append(tutorialDone).append(",").append(showHints).append(",")
                    .append(difficulty).append(",").append(sfxVolume)
                    .append(",").append(graphicsQuality);
            // Everything from field 31 onward reads events, vibrationSettings and customVisuals;
            // if any of them is null, the exception is caught below before options.txt is opened,
            // so the old file stays as it was.
            builder.append(",").append(groundLevel)
                    .append(",").append(events.jump).append(",").append(events.hover)
                    .append(",").append(events.crash).append(",").append(events.bounce)
                    .append(",").append(events.jumpVol).append(",").append(events.hoverVol)
                    .append(",").append(events.crashVol).append(",").append(events.bounceVol)
                    .append(",").append(vibrationSettings.jumpEnabled).append(",").append(vibrationSettings.hoverEnabled)
                    .append(",").append(vibrationSettings.crashEnabled).append(",").append(vibrationSettings.bounceEnabled)
                    .append(",").append(vibrationSettings.landEnabled).append(",").append(vibrationSettings.jumpTime)
                    .append(",").append(vibrationSettings.hoverTime).append(",").append(vibrationSettings.crashTime)
                    .append(",").append(vibrationSettings.bounceTime).append(",").append(vibrationSettings.landTime);
            // Writes every entry of customVisuals, while a load reads at most two, so any further
            // entries only lengthen the file.
            for (SkunkRenderer.Visuals v : customVisuals) {
                builder.append(",").append(v.roadType).append(",").append(v.innerWallType).append(",").append(v.outerWallType)
                        .append(",").append(v.topWallType).append(",").append(v.skyType).append(",").append(v.groundType)
                        .append(",").append(v.blockRadius).append(",").append(v.ready).append(",").append(v.farBg)
                        .append(",").append(v.scenery).append(",").append(v.sceneryFar).append(",").append(v.threeDGround)
                        .append(",").append(v.showStripes).append(",").append(v.detailedBlocks).append(",").append(v.showSpikes);
                for (float[] colors : new float[][]{v.skyColors, v.groundColors, v.trackColors, v.blockColors}) {
                    for (float c : colors) {
                        builder.append(",").append(c);
                    }
                }
            }

            // The file is opened only after the whole line is built, and opening truncates it, so
            // the previous contents are replaced; try-with-resources closes the stream even when
            // write fails.
            try (FileOutputStream fos = new FileOutputStream(new File(outputDir, "options" + ".txt"))) {
                fos.write((builder.toString()).getBytes());
            }
            // This runs after the options bytes are written, because saveDebugFile clears and
            // reuses builder.
            if (debugMode) {
                saveDebugFile();
            }
        } catch (Exception e) {
            Log.e("|GameVar| case Options" + AppPaths.basePath, "could not write to options.txt");
        }
    }
    /**
     * Writes one line of eleven comma-separated values to vis.txt: player name, theme, the three
     * arguments, visMode, jumpHeight, both combo values and the two debug flags.
     */
    final void saveVisFile(int _slot, int _level, int _levelMode) {
        // Builds the same path as configDir, but from AppPaths.basePath as it is at call time.
        File outputDir = new File(AppPaths.basePath, "config");
        outputDir.mkdirs();
        try {
            builder.setLength(0);
            builder.append(PlayLoginFragment.playerName).append(",").append(theme).append(",")
                    .append(_slot).append(",")
                    .append(_level).append(",")
                    .append(_levelMode).append(",")
                    .append(visMode).append(",")
                    .append(jumpHeight).append(",")
                    .append(bestCombo).append(",")
                    .append(maxCombo).append(",")
                    .append(debugMode).append(",")
                    .append(hasDebugOverlay);
            // Replaces any earlier vis.txt in full; a failure while building the line is logged
            // and leaves the old file untouched.
            try (FileOutputStream fos = new FileOutputStream(new File(outputDir, "vis" + ".txt"))) {
                fos.write((builder.toString()).getBytes());
            }

        } catch (Exception e) {

            Log.e("|GameVar| WriteVIS file" + AppPaths.basePath, "could not write to vis.txt");

        }
    }

}
