/*
 * Receives Facebook share results: a success forwards the post id to the default registered
 * callback, a cancel is ignored, and an error is shown as a toast.
 */
package com.privirix.qcsdk.auth;

import com.facebook.FacebookCallback;
import com.facebook.FacebookDialogException;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.privirix.qcsdk.util.ActivityUtil;

import org.json.JSONObject;

public class FacebookShareCallback implements FacebookCallback<Sharer.Result> {
    public final FacebookManager shareHelper;

    public FacebookShareCallback(FacebookManager shareHelper) {
        this.shareHelper = shareHelper;
    }

    @Override
    public void onSuccess(Sharer.Result result) {
        JSONObject param = new JSONObject();
        // A null result or a failing put still calls fbSharePhotoCallback, just with an empty JSON
        // object.
        if (result != null) {
            try {
                param.put("post_id", result.getPostId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        CallbackRegistry.getDefaultCallback().fbSharePhotoCallback(param);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException error) {
        // Dialog errors show their code and the text FacebookManager derives for them, as Share
        // err(code) message. Other errors show their localized message.
        if (error instanceof FacebookDialogException) {
            FacebookDialogException responseException = (FacebookDialogException) error;
            ActivityUtil.showToast("Share err(" + responseException.getErrorCode() + ") " + shareHelper.getErrorMessage(responseException));
        } else
            ActivityUtil.showToast("Share err " + error.getLocalizedMessage(), true);
    }
}
