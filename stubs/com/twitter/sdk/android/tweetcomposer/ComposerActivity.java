// Stand-in for Twitter Kit's tweet composer. There is nobody to write the tweet, so the composer
// reports it posted as soon as its intent is made: the UPLOAD_SUCCESS broadcast goes to this app
// (on the main looper) with an EXTRA_TWEET_ID made from the text and the image.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.TwitterSession;

public class ComposerActivity extends Activity {

    public static class Builder {
        private final Context context;
        private TwitterSession session;
        private Uri image;
        private String text;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            this.session = session;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Intent createIntent() {
            final Intent posted = new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS")
                    .setPackage(context.getPackageName())
                    .putExtra("EXTRA_TWEET_ID", (text + " " + image).hashCode() & 0x7fffffffL);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    context.sendBroadcast(posted);
                }
            });
            return new Intent(context, ComposerActivity.class)
                    .putExtra("EXTRA_USER_TOKEN", session == null ? null : session.getAuthToken().token)
                    .putExtra("EXTRA_IMAGE_URI", image)
                    .putExtra("EXTRA_TEXT", text);
        }
    }
}
