// Stand-in for Play Games' Player: the local test player (see PlayGames).
package com.google.android.gms.games;

public class Player {
    private final String playerId;

    Player(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return "Test " + playerId;
    }

    public String getTitle() {
        return "Player";
    }

    @Override
    public String toString() {
        return "Player " + playerId;
    }
}
