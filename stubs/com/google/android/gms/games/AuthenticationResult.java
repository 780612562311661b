/*
 * Stand-in for com.google.android.gms.games.AuthenticationResult (Play Games Services v2); not
 * the library. Made by the local sign-in client in PlayGames.
 */
package com.google.android.gms.games;

public final class AuthenticationResult {
    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
