/*
 * Reports the outcome of a Facebook video share. A success passes the post id to the default
 * callback's fbShareVideoCallback. A cancel is ignored. An error only shows a toast, and dialog
 * errors are worded through the handler.
 */
package com.privirix.qcsdk.auth;

import com.facebook.FacebookCallback;
import com.facebook.FacebookDialogException;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.privirix.qcsdk.util.ActivityUtil;

import org.json.JSONObject;

public class FacebookVideoShareCallback implements FacebookCallback {

    public final FacebookManager handler;

    public FacebookVideoShareCallback(FacebookManager handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object result) {
        Sharer.Result shareResult = (Sharer.Result) result;
        // The share result may be null, and then the post id stays null.
        String postId = null;
        if (shareResult != null) {
            postId = shareResult.getPostId();
        }
        JSONObject info = new JSONObject();
        try {
            // Android's JSONObject.put removes the key for a null value, so a missing post id
            // reaches the callback as an empty object.
            info.put("post_id", postId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CallbackRegistry.getDefaultCallback().fbShareVideoCallback(info);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException facebookException) {
        // Dialog errors show their code and the handler's message. All other errors show the
        // localized message.
        if (facebookException instanceof FacebookDialogException) {
            FacebookDialogException shareError = (FacebookDialogException) facebookException;
            ActivityUtil.showToast("Share err(" + shareError.getErrorCode() + ") " + handler.getErrorMessage(shareError));
        } else {
            // Errors only produce a toast; the default callback is not told about a failed share.
            ActivityUtil.showToast("Share err " + facebookException.getLocalizedMessage(), true);
        }
    }
}
