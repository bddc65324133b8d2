/*
 * Shared holder for the ReviewManager that ReviewRequestListener launches the review flow with.
 */
package com.privirix.qcsdk.auth;

import com.google.android.play.core.review.ReviewManager;

public class ReviewHelper {
    public static ReviewHelper INSTANCE = new ReviewHelper();
    public ReviewManager reviewManager;
}
