// Stand-in for Play Games' PlayersClient: the current player is the local test player, or, while a
// test sets failure, a failed task.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {
    /** When set, loading the current player fails with it. */
    public static Exception failure;
    private final Player player;

    PlayersClient(Player player) {
        this.player = player;
    }

    public Task<Player> getCurrentPlayer() {
        return failure != null ? Task.<Player>forException(failure) : Task.forResult(player);
    }
}
