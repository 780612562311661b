/*
 * Stand-in for com.google.android.gms.games.FriendsResolutionRequiredException (Play Games
 * Services v2); not the library. In the library, loading friends fails with it until the player
 * consents to share the friends list; the local PlayersClient in PlayGames never asks for
 * consent, so nothing throws it here. The game only tests for it.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public class FriendsResolutionRequiredException extends ApiException {
    FriendsResolutionRequiredException(Status status) {
        super(status);
    }
}
