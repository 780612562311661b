/*
 * Stand-in for com.google.android.gms.games.Player (Play Games Services v2); not the library.
 * The local players are made by PlayGames from its settings.
 */
package com.google.android.gms.games;

import android.net.Uri;

public interface Player {
    String getPlayerId();

    String getDisplayName();

    /** Null: local players have no image. */
    Uri getIconImageUri();
}
