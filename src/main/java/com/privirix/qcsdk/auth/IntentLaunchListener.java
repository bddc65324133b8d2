/*
 * Starts the Intent that a successful task yields from the given activity, for a result under
 * request code 9004; a result that is not an Intent throws ClassCastException.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.OnSuccessListener;

public class IntentLaunchListener implements OnSuccessListener {
    public final Activity activity;

    public IntentLaunchListener(GoogleGamesManager manager, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        activity.startActivityForResult((Intent) result, 9004);
    }
}
