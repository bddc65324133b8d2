/*
 * Moves a view down and fades it out as the animator advances. At fraction 0.5 the view sits 300
 * pixels lower at half opacity, and at 1 it is 600 pixels down and fully transparent.
 */
package com.privirix.qcsdk.auth;

import android.animation.ValueAnimator;
import android.view.View;

public class FadeOutAnimator implements ValueAnimator.AnimatorUpdateListener{
    public final View view;

    public FadeOutAnimator(ShareDialog dialog, View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float animatedFraction = (float) valueAnimator.getAnimatedValue();
        view.setTranslationY(animatedFraction * 600f);
        view.setAlpha(1.0f - animatedFraction);
    }
}
