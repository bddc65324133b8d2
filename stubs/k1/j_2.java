// Stand-in for a minified Facebook SDK class: the base of the share dialogs. Showing content reports
// the share as done: the registered callback hears a result whose post id is made from what was
// shared (on the main looper).
package k1;

import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public class j_2 {
    private FacebookCallback<x1.a_2> callback;

    /** Registers the callback that hears the share's result. */
    public void i(CallbackManager callbackManager, FacebookCallback<x1.a_2> callback, int requestCode) {
        this.callback = callback;
    }

    /** Shows the content. */
    public void l(Object content) {
        final FacebookCallback<x1.a_2> listener = callback;
        final String postId = "post-" + Integer.toHexString(String.valueOf(content).hashCode());
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    listener.onSuccess(new x1.a_2(postId));
                }
            });
        }
    }
}
