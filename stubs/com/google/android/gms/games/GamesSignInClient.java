// Stand-in for Play Games' GamesSignInClient: the local test player is signed in, and its server
// auth code is made from its id.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class GamesSignInClient {
    private final Player player;

    GamesSignInClient(Player player) {
        this.player = player;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Task.forResult(new AuthenticationResult(true));
    }

    public Task<AuthenticationResult> signIn() {
        return Task.forResult(new AuthenticationResult(true));
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        return Task.forResult("authcode-" + player.getPlayerId());
    }
}
