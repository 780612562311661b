/*
 * Static text helpers plus the enums for screen actions, game modes, particle kinds, screen and
 * player states and challenge results. padWithZeros left-pads with zeros. decrementChars and
 * incrementChars shift lowercase letters and the digits 1 to 9 by one step and undo each other.
 * truncateToTenth cuts a float to one decimal place, and fractionToString renders its tenths digit
 * as text. The helpers keep loop counters and scratch values in static fields, so each call
 * overwrites what the last call left there. CodeMapper turns a code string into a numeric index.
 */
package com.lanvirel.jumpskunk;

import androidx.annotation.NonNull;

public final class GameEnums {

    @NonNull
    final static StringBuilder buffer = new StringBuilder();
    /**
     * Loop counter shared by padWithZeros, decrementChars and incrementChars. It is a static
     * field, so it keeps the final value of whichever call ran last.
     */
    private static int i;
    /**
     * Input length used by padWithZeros, kept between calls like i.
     */
    private static int len;

    /**
     * Prepends one '0' per missing character until the result has length characters, so "42" with
     * length 5 loops 3 times and gives "00042". A string that is already as long as length, or
     * longer, comes back unchanged, because length - len is zero or negative and the loop does not
     * run.
     */
    @NonNull
    final static String padWithZeros(@NonNull final String startString, final int length) {

        String result = startString;
        len = result.length();
        if (len != length) {

            for (i = 0; i < length - len; i++) {
                result = "0" + result;
            }
        }
        return result;
    }

    /**
     * Steps each lowercase letter and each digit 1 to 9 back by one, wrapping a to z and 1 to 9.
     * '0', uppercase letters and all other characters pass through, so "a1b0" gives "z9a0", which
     * incrementChars turns back into "a1b0".
     */
    @NonNull
    final static String decrementChars(@NonNull final String startString) {

        char[] chars = startString.toCharArray();

        for (i = 0; i < chars.length; i++) {

            // just modify the lowercase chars
            if (chars[i] > '`' && chars[i] < '{') {

                // decrease the char
                chars[i]--;

                // Only 'a' can fall below 'a' here, landing on '`', so it wraps round to 'z'.
                if (chars[i] < 'a') {

                    chars[i] = 'z';
                }
            } else if (chars[i] > '0' && chars[i] < ':') {

                // decrease the digit
                chars[i]--;
                // The range test leaves out '0', so only '1' drops to '0' and wraps to '9'. The
                // digits cycle through 1 to 9 and never produce '0'.
                if (chars[i] < '1') {

                    chars[i] = '9';
                }
            }
        }

        return new String(chars);
    }

    /**
     * Mirror of decrementChars: moves each lowercase letter and digit 1 to 9 forward one step,
     * with z wrapping to a and 9 to 1, so "z9a0" gives "a1b0".
     */
    @NonNull
    final static String incrementChars(final String startString) {

        char[] chars = startString.toCharArray();

        for (i = 0; i < chars.length; i++) {

            // just modify the lowercase chars
            if (chars[i] > '`' && chars[i] < '{') {

                // increase the char
                chars[i]++;

                // Only 'z' can pass 'z', becoming '{', so it wraps to 'a'.
                if (chars[i] > 'z') {

                    chars[i] = 'a';
                }
            } else if (chars[i] > '0' && chars[i] < ':') {

                // increase the digit
                chars[i]++;
                // '9' becomes ':' and wraps to '1', not '0', which keeps the digits within the 1
                // to 9 cycle that decrementChars reverses.
                if (chars[i] > '9') {

                    chars[i] = '1';
                }
            }
        }

        return new String(chars);
    }

    /**
     * Scales by ten, casts to int and scales back. The cast truncates toward zero, so 12.37 gives
     * 12.3 and -1.25 gives -1.2 rather than -1.3.
     */
    final static float truncateToTenth(final float dist) {

        return ((int) (dist * 10)) / 10f;
    }

    /**
     * Scratch value for fractionToString, held in a static field like the other helpers' counters.
     */
    private static int tenths;

    /**
     * Returns the fractional part rounded to tenths, for example 12.34 gives ".3". A whole number
     * gives a single space, not an empty string. Callers print the whole part truncated, so a
     * fraction of .95 or more gives ".9", not a carry.
     */
    @NonNull
    final static String fractionToString(final float dist) {

        // dist % 1 keeps the sign of dist, and Math.abs makes a negative input give the same digit
        // as a positive one: -2.46 gives 0.46, then 4.6, rounded to 5. A fraction under .05 rounds
        // to 0 and takes the space branch.
        tenths = Math.min(Math.round(Math.abs(dist % 1) * 10), 9);
        if (tenths != 0) {

            return "." + tenths;
        } else
            return " ";
    }

    /**
     * Actions that screens send to the host activity. For example, HelpFragment passes
     * MM_HELP_BACK and MM_HELP_1 to JumpSkunk.sendScreenEvent.
     */
    @SuppressWarnings("WeakerAccess")
    public enum ActionType {

        PLAY,
        PLAY_PAUSE,
        PLAY_TEST,

        MAINMENU,
        MM_QUIT,
        MM_OPT,
        MM_LOAD,
        MM_PLAY,
        MM_TOD,
        MM_NEW_STAGE,
        MM_USER_OVAL,
        MM_TEST,
        MM_MODE,
        MM_HELP,
        MM_HELP_LONG,
        MM_VS,
        MM_ROTATE,
        MM_CHAR,
        MM_CHAR_LONG,
        MM_SOUND,
        MM_VIB,
        MM_SENDREQUEST,
        MM_HOW_TO_PLAY,
        MM_NO_CLOUD,
        MM_OPT_LONG,
        MM_VS_LONG,
        MM_VIB_LONG,
        MM_SOUND_LONG,
        MM_PREMIUM,
        MM_HELP_BACK,
        MM_HELP_TRAINING,
        HELP_BACK,
        MM_HELP_1,
        MMS_SWITCH_TO_T5,
        T5_SWITCH_TO_CHAMPS,
        T5_SWITCH_TO_BEST_FIRST,

        USERFRAGMENT,
        UF_PLAY,
        UF_LOGOUT,
        USER_BACK,
        USER_BACK_CHANGED,
        INIT_NEXT,

        OPTIONS,
        OPT_BACK,
        OPT_VIB,
        OPT_HINT,
        OPT_ORI,
        OPT_DIFF,
        OPT_FR,
        OPT_LOAD,
        OPT_CHAL,
        OPT_SOUND,
        OPT_DEBUG,
        OPT_PAID, OPT_NOT_PAID,
        OPT_CROP, OPT_NOT_CROP,
        OPT_MONITOR, OPT_NOT_MONITOR,
        OPT_SERVER, OPT_NOT_SERVER,
        OPT_SERVER_BUTTON,
        OPT_P3_MONITOR, OPT_NOT_P3_MONITOR,
        OPT_CHAL_MONITOR, OPT_NOT_CHAL_MONITOR,
        OPT_GRAPHICS, OPT_PREMIUM, OPT_DELETE,
        OPT_SPRAY, OPT_NOT_SPRAY,
        OPT_HIDE_STATUS, OPT_NOT_HIDE_STATUS,

        OPTG_BACK, OPTG_CUSTOM, OPTG_CUSTOM1, OPTG_CUSTOM2,

        OPTG_PORT_SETTINGS,
        OPT_PORT_BACK,
        OPT_PORT_RB1, OPT_PORT_RB2, OPT_PORT_RB3,

        OPTGC_BACK,
        OPTG_POWER, OPTG_FULL, OPTG_SKY, OPTG_GROUND,
        OPTG_3D, OPTG_SSTRIPES, OPTG_IW, OPTG_BLOCKS,
        OPTG_BASIC,
        OPTG_FULL_PORT, OPTG_BASIC_PORT, OPTG_POWER_PORT,
        OPTG_CUSTOM1_PORT, OPTG_CUSTOM2_PORT,

        PURCHASE_BACK,
        OPTC_V, OPTC_H,

        OPTS_BACK, OPTS_PJUMP, OPTS_CHANGE,
        OPTS_PHOVER, OPTS_PCRASH, OPTS_PBOUNCE,

        OPTV_BACK, OPTV_CHANGE,

        OPT_SERVER_BACK,

        LOADFRAGMENT,
        LOAD_PLAY,
        LOAD_BACK,
        LOAD_DELETE,

        FINISH,
        FIN_MM,
        FIN_SAVE,
        FIN_RETRY,
        FIN_CHAL,
        FIN_FAV,
        FIN_SWITCH,

        CHAL_MM,
        CHAL_CHAL,

        PAUSE,
        PAUSE_MM,
        PAUSE_RESUME,
        PAUSE_RETRY,
        PAUSE_TEST,
        PAUSE_SB,
        PAUSE_SET,
        PAUSE_LOAD,
        PAUSE_LEFT,
        PAUSE_RIGHT,
        PAUSE_HIDE,

        LOGINFRAGMENT,

        REGISTERFRAGMENT,

        CHAL_LIST,
        CHAL_L_DELETE,
        CHAL_L_PLAY,
        CHAL_L_P3_PLAY,
        CHAL_L_P3_PLAY_OLD,
        CHAL_L_BACK,

        SHOW_CHAL_PLAY,
        SHOW_CHAL_BACK,
        SHOW_CHAL_MAINMENU,

        CR_CONTINUE,
        CR_NOTIFY,

        FCR,

        SEND_CHAL,
        SC_BACK,
        SC_SEND,

        FR_BACK,
        FR_INVITE,
        FR_DELETE,

        INV_SUBMIT,
        INV_CANCEL,

        DAY_BACK,
        DAY_SUBMIT,

        HOW_BACK,
        HOW_SKIP,
        HOW_TRAIN_1,
        HOW_TRAIN_2,
        HOW_TRAIN_3,
        HOW_TRAIN_4,
        HOW_TRAIN_5,
        HOW_FAIL,

        MULT_BACK,
        MULT_CHAL,
        MULT_FRIEND,
        MULT_PLAY3,
        MULT_SKUNK,
        MULT_PLAY3_RES,
        MULT_QUIET_HOURS,
        MULT_HELP,

        MULTP3_BACK,
        MULTP3_PLAY,
        MULTP3_SAVE_LATER,
        MULTP3_UPDATE,

        MULT_SKUNK_BACK,

        PITCH_BUY,
        PITCH_CONT_G,
        PITCH_BACK_C,
        PITCH_BACK_P3,

        REVIEW,
        REVIEW_YES,
        REVIEW_LATER,
        REVIEW_NEVER,


    }

    @SuppressWarnings("WeakerAccess")
    enum GameMode {
        NORMAL,
        CHALLENGE,
        TRAINING,
        PLAY3,
        SKUNK
    }

    enum ParticleType {
        BLOOD, SMOKE, DIRT, FIRE, SPRAY
    }

    enum ScreenState {

        PLAY,

        MAINMENU, MM_TRANS, PLAY_TRANS, FINISH,
        S_PLAY, S_LOAD, LOAD, PAUSE, S_MAINMENU, S_FINISH, S_PAUSE,
        NEWSTAGE, LOADSTAGE, OPTIONS, S_OPTIONS, CHAL, S_CHAL,
        LOAD_CHALLENGE, S_FINISH_FROM_CHAL,
        S_USERMENU, USERMENU, S_RETRY,
        S_CHAL_LIST, CHAL_LIST, S_SEND_CHAL_1, S_SEND_CHAL_2,
        SEND_CHAL, INITIAL, S_FRIEND, FRIEND,
        INVITE, S_INVITE, CHAL_RES, S_CHAL_RES, S_CR_CHECKNEXTCHAL,
        S_OPTIONS_G, OPTIONS_G, OPTIONS_GC, S_OPTIONS_GC, S_PURCHASE, PURCHASE, S_OPTIONS_S, OPTIONS_S,
        OPTIONS_S_CHANGED, S_OPTIONS_V, S_OPTIONS_SERVER, OPTIONS_SERVER, OPTIONS_V, S_MAINMENU_LIGHT,
        S_OPTIONS_PORT, OPTIONS_PORT, S_MM_HELP, MM_HELP, S_HELP, HELP, S_DAY_PICKER, DAY_PICKER,
        HOW_TO_PLAY, S_HOW_TO_PLAY, S_TRAIN_1, S_TRAIN_RESET, S_TRAIN_WON, TRAIN_WON, HOW_FAIL,
        S_MULT, MULT, S_MULT_HELP, MULT_HELP, S_PLAY3, PLAY3, S_PLAY3_RES, PLAY3_RES, S_SKUNK, SKUNK,
        S_Q_HOURS, Q_HOURS, S_PITCH, PITCH, INIT_REQ, S_INIT_REQ,
        S_REVIEW, REVIEW, REVIEW_BACK_FROM

    }

    enum GameState {
        JUMP, S_LAND, WALK, S_WALK, R, RC, FALL_BACK, S_FALLBACK,
        DONE, S_WON, S_TITLE, TITLE, JUMP_AWAY, JUMP_IN, VANISHED,
        S_WON_ONLINE, WON_ONLINE,
        S_BOUNCE_BACK, BOUNCE_BACK,
        S_FALLFWD, FALL_FWD, S_BOUNCE_FWD, BOUNCE_FWD,
        S_JUMP_AWAY, S_JUMP_IN, DEAD_FRONT, DEAD_BACK,
        WON, S_WALK_TO_GOAL, WALK_TO_GOAL,
        S_DEAD_FRONT, S_DEAD_BACK, S_HIT_HEAD,
        ROTATE_TEST, S_ROTATE_TEST
    }

    @SuppressWarnings("WeakerAccess")
    enum ChallengeStatus {
        ACCEPTED, REJECTED, COMPLETE, FAILED, NONE,
        ACTIVE, ACTIVE_WON, ACTIVE_TIED, CLOSED_WON, CLOSED_TIED, CLOSED_LOST,
        NEW, BRAND_NEW
    }

    static String lastText;

    static final class CodeMapper {

        /**
         * The first-letter checks ignore the rest of the string, so "b7" and "banana" both give 2,
         * and a, b, c, y and z give 1, 2, 3, 4 and 5. Only the exact strings "t1" to "t5" give 501
         * to 505. "t6", "t1x" and any other unmatched code fall through to 0. An empty string
         * throws StringIndexOutOfBoundsException at the first charAt(0).
         */
        final static int codeToIndex(@NonNull final String editCode) {

            if (editCode.charAt(0) == 'b')
                return 2;

            if (editCode.charAt(0) == 'c')
                return 3;

            if (editCode.charAt(0) == 'a')
                return 1;

            if (editCode.charAt(0) == 'z')
                return 5;

            if (editCode.charAt(0) == 'y')
                return 4;

            if (editCode.equals("t1"))
                return 501;
            if (editCode.equals("t2"))
                return 502;
            if (editCode.equals("t3"))
                return 503;
            if (editCode.equals("t4"))
                return 504;
            if (editCode.equals("t5"))
                return 505;

            return 0;
        }
    }
}
