/*
 * Listens for connectivity broadcasts and pushes the online or offline state into the game's
 * static screens and state. Going online is handled only on the change from offline, tracked in
 * the static isConnected flag shared by all receiver instances: it may start sign-in, enables
 * sending and updates whichever menu screen is showing. Going offline runs on every broadcast that
 * finds no network, marks the game offline and resets render slots, previous records and the game.
 */
package com.lanvirel.jumpskunk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * Static, so every registered receiver sees the same state; it starts false until the first
     * connected broadcast.
     */
    static boolean isConnected;
    private final JumpSkunk game;

    ConnectivityReceiver(JumpSkunk sf){
        game = sf;
    }

    private boolean updateConnectionState(final Context context){

        boolean connected = false;
        // A missing ConnectivityManager or no active network counts as disconnected, while a
        // network that is still connecting counts as connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isConnectedOrConnecting()) {
                connected = true;
            }
        }

        if(connected){
            if(!isConnected){
                // Starts the sign-in on the activity the receiver was made for, unless one has
                // already finished.
                if(!PlayLoginFragment.signInFinished) PlayLoginFragment.startSignIn(game);
                isConnected = true;
                AppState.sending = true;
                // Only the main menu and finish screens react here; on any other screen only the
                // shared flags below change.
                if (GameSettings.gameState == GameEnums.ScreenState.MAINMENU) {
                    if (JumpSkunk.mainMenuFragment != null) {
                        if(JumpSkunk.mainMenuFragment.created) JumpSkunk.mainMenuFragment.postCloudIcon(false);
                    }
                    if (JumpSkunk.mainMenuFragment != null && JumpSkunk.mainMenuFragment.created) {
                        AppState.TrackState.flag = true;
                        if (AppState.ScoreFormatter.summary != null) {
                            JumpSkunk.scoresFragment.postFriendText(AppState.ScoreFormatter.summary, true);
                        }
                    }
                } else if (GameSettings.gameState == GameEnums.ScreenState.FINISH) {
                    if (JumpSkunk.finishFragment != null) {
                        JumpSkunk.finishFragment.postCloudToggle(false);
                    }
                }

                JumpSkunk.gameState.cameraState.online = true;
                // paused and playerLoaded are set only when coinTotal is exactly 1.
                if (GameSettings.coinTotal == 1) {
                    GameSession.paused = true;
                    PlayLoginFragment.playerLoaded = true;
                }
            }
        }else{
            // There is no transition check on this side, so each offline broadcast repeats the
            // whole reset below.
            isConnected = false;
            if (game != null) {
                if (GameSettings.gameState == GameEnums.ScreenState.MAINMENU) {
                    if (JumpSkunk.mainMenuFragment != null) {
                        if(JumpSkunk.mainMenuFragment.created){
                            Log.e("Broadcast Receiver","You are NOT connected to Internet! 5");
                            JumpSkunk.mainMenuFragment.postCloudIcon(true);
                        }
                    }
                    JumpSkunk.scoresFragment.postNoInternet();
                } else if(GameSettings.gameState == GameEnums.ScreenState.FINISH) {
                    Log.e("Broadcast Receiver","You are NOT connected to Internet! 7");
                    if (JumpSkunk.finishFragment != null) JumpSkunk.finishFragment.postCloudToggle(true);
                }
                if (JumpSkunk.gameState != null) JumpSkunk.gameState.cameraState.online=false;
                AppState.sending=false;
                if(JumpSkunk.gameState != null) {
                    if(JumpSkunk.gameState.blockRenderer != null) JumpSkunk.gameState.blockRenderer.resetSlots();
                    JumpSkunk.gameState.fragmentHelper.previousRecord.clear();
                    JumpSkunk.gameState.resetGame();
                }
            }
        }
        // Returns the shared flag, which handleConnectivity does not use.
        return isConnected;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // The runnable is run directly, so the check happens synchronously on the thread that
        // delivers the broadcast.
        Runnable m_connRunnable = () -> {
            // check connection
            handleConnectivity(context);
        };
        m_connRunnable.run();
    }
    private void handleConnectivity(Context context) {
        updateConnectionState(context);
    }
}
