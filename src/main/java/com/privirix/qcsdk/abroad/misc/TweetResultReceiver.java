/*
 * Reacts to the Twitter tweet composer's result broadcasts. On upload success it sends the tweet
 * id, as a string, to the default callback. On failure it shows and reports the retry intent when
 * one is attached. Both outcomes end with a Twitter sign-out, while cancel and any other action
 * return before it.
 */
package com.privirix.qcsdk.abroad.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.privirix.qcsdk.auth.CallbackRegistry;
import com.privirix.qcsdk.auth.DebugLog;
import com.privirix.qcsdk.auth.TwitterDelegate;

import org.json.JSONObject;

public class TweetResultReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("TweetResultReceiver", "The result of sharing, composing tweet intent:" + intent.getAction());

        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            Bundle extra=intent.getExtras();
            if(extra!=null) {
                // getLong returns 0 when the extra is missing, so the callback then receives "0".
                Long tweetId = extra.getLong("EXTRA_TWEET_ID");

                Log.d("TweetResultReceiver", "Share successed, composing tweet id is:"+Long.toString(tweetId));

                JSONObject jo = new JSONObject();

                try {
                    jo.put("tweet_id", Long.toString(tweetId));
                }catch (Exception e){
                    e.printStackTrace();
                }

                CallbackRegistry.getDefaultCallback().twShareLinkCallback(jo);

            }

        } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
            Bundle extra=intent.getExtras();
            if(extra!=null) {
                // Only the retry intent's text is shown; without a retry intent the failure is
                // neither shown nor reported, though sign-out still follows.
                Intent retryIntent=extra.getParcelable("EXTRA_RETRY_INTENT");
                if(retryIntent!=null) {
                    Log.e("TweetResultReceiver", "Share failured, composing tweet err: " + retryIntent.toString());
                    Toast toast = Toast.makeText(context, "Share err: " + retryIntent.toString(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    DebugLog.reportError("Share failured, composing tweet err: " + retryIntent.toString());

                }
            }

        } else {
            if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
                Log.d("TweetResultReceiver", "The share of composing tweet has been cancelled");
            }
            return;
        }

        // Reached after both success and failure, even when the intent had no extras.
        TwitterDelegate.getInstance().signOut(2, true);

    }
}
