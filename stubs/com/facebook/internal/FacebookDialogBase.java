// Stand-in for the Facebook SDK's FacebookDialogBase: the base of the share dialogs. Showing content
// reports the share as done: the registered callback hears a result whose post id is made from what
// was shared (on the main looper).
package com.facebook.internal;

import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;

public class FacebookDialogBase {
    private FacebookCallback<Sharer.Result> callback;

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback, int requestCode) {
        this.callback = callback;
    }

    public void show(Object content) {
        final FacebookCallback<Sharer.Result> listener = callback;
        final String postId = "post-" + Integer.toHexString(String.valueOf(content).hashCode());
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    listener.onSuccess(new Sharer.Result(postId));
                }
            });
        }
    }
}
