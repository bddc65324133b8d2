/*
 * Slides the dialog's upLayout into place. An animated fraction of 0 shifts it 20 pixels down, 0.5
 * gives 10, and 1 leaves it at rest.
 */
package com.privirix.qcsdk.auth;

import android.animation.ValueAnimator;

public class ShareDialogAnimator implements ValueAnimator.AnimatorUpdateListener{
    public final ShareDialog dialog;

    public ShareDialogAnimator(ShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float animatedFraction = (float) valueAnimator.getAnimatedValue();
        float remainingFraction = 1.0f - animatedFraction;
        dialog.upLayout.setTranslationY(remainingFraction * 20);
    }
}
