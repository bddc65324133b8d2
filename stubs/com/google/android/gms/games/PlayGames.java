// Stand-in for Play Games' PlayGames: the clients of the Play Games services. The player is one local
// test player whose id is made from the provider and the device ("playgames-" and the ANDROID_ID or
// device name), signed in automatically, as Play Games does at launch.
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

public final class PlayGames {

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(player(activity));
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(player(activity));
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient(activity.getPackageName());
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient(activity.getPackageName());
    }

    private static Player player(Activity activity) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new Player("playgames-" + (device != null ? device : Build.DEVICE));
    }
}
