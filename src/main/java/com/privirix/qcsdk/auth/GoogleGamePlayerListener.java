/*
 * Finishes a Google Play Games login once the player lookup task completes: it fills an Account
 * from the player and the server auth token, then hands it to AccountManager to log in or to bind,
 * as the owner's bindMode decides.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GoogleGamePlayerListener implements OnCompleteListener<Player>
{
    public final GoogleGamesManager   owner;
    public final String             serverAuthToken;
    public final Activity           activity;

    public GoogleGamePlayerListener(GoogleGamesManager owner, String serverAuthToken, final Activity activity)
    {
        this.owner = owner;
        this.serverAuthToken = serverAuthToken;
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<Player> task)
    {
        Account account = new Account();
        // avatarUrl carries the server auth token, while the player's id, display name and title
        // fill accessToken, sessionId and region below.
        account.avatarUrl = serverAuthToken;
        if(task.isSuccessful())
        {
            Log.d("GoogleGameDelegate", "Player：" + task.getResult());
            Log.d("GoogleGameDelegate", "Player：" + task.getResult().getPlayerId());

            account.accessToken = task.getResult().getPlayerId();
            account.sessionId = task.getResult().getDisplayName();
            account.region = task.getResult().getTitle();
        }
        else
        {
            // Without a player the login fails as the server auth code step does.
            new GoogleGameLoginListener(owner).fail();
            return;
        }
        // Setting previousType as well makes later login-failure texts pick the Google Games
        // message.
        account.previousType = account.type = Account.AccountType.GoogleGame;

        // bindMode and showUi are read when the task completes, not when this listener was built.
        if (!owner.bindMode)
        {
            AccountManager.INSTANCE.socialLogin(account, owner.showUi);
        }
        else
        {
            AccountManager.INSTANCE.bindSocial(activity, account);
        }
    }
}
