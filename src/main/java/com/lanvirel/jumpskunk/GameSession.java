package com.lanvirel.jumpskunk;

public class GameSession {
    //class to store details of the current gameplay session.

    static int score, coins, deaths, level;
    static boolean paused, muted;

    final static void reset() {
        score = 0;
        coins = 0;
        deaths = 0;
        level = 0;
        muted = false;
        paused = false;
    }
}
