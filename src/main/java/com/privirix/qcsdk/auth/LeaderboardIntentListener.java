/*
 * Starts the intent returned by a successful Google Play Games task for a result, with request
 * code 9004; the owner argument is not kept.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.OnSuccessListener;

public class LeaderboardIntentListener implements OnSuccessListener
{
    public final Activity           activity;

    public LeaderboardIntentListener(GoogleGamesManager owner, Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object o)
    {
        Intent intent = (Intent) o;
        activity.startActivityForResult(intent, 9004);
    }
}
