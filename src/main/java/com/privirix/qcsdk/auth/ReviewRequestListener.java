/*
 * Completes a Play in-app review request: a successful ReviewInfo task launches the review flow on
 * the stored activity through ReviewHelper's reviewManager, and onReviewFlowResult gets true only
 * when the flow task succeeds. A failed or null request task reports false after logging, with the
 * error code when the exception is a ReviewException.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;

public class ReviewRequestListener implements OnCompleteListener<ReviewInfo> {
    public final ReviewHelper reviewHelper;
    public final Activity activity;

    public ReviewRequestListener(ReviewHelper reviewHelper, Activity activity) {
        this.reviewHelper = reviewHelper;
        this.activity = activity;
    }

    @Override
    public void onComplete(final Task<ReviewInfo> task) {
        if (task != null && task.isSuccessful()) {
            // We got the ReviewInfo object
            final ReviewInfo reviewInfo = task.getResult();
            // reviewHelper.reviewManager must be set before this listener completes; a null
            // manager throws here.
            Task<Void> flow = reviewHelper.reviewManager.launchReviewFlow(activity, reviewInfo);
            flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // Success means the flow finished, not that the user left a review; the Play
                    // review API does not say which.
                    if (task != null && task.isSuccessful()) {
                        Log.i("GoogleReviewDelegate", "onComplete");
                        CallbackRegistry.getDefaultCallback().onReviewFlowResult(true);
                    } else {
                        CallbackRegistry.getDefaultCallback().onReviewFlowResult(false);
                    }
                }
            });
        } else {
            Log.e("GoogleReviewDelegate", "failure");
            if (task != null && task.getException() instanceof ReviewException) {
                // Only a ReviewException carries a code; it is only logged.
                int reviewErrorCode = ((ReviewException) task.getException()).getErrorCode();
                Log.e("GoogleReviewDelegate", "failure reviewErrorCode: " + reviewErrorCode);
            }
            CallbackRegistry.getDefaultCallback().onReviewFlowResult(false);
        }
    }
}
