// Stand-in for ironSource LevelPlay's IronSource: an ad network with no ads. Init completes, no
// rewarded video is ever available, a load fails with IronSourceError 509 "No ads to show" (to the
// manual listener) and a show fails with the same error. Answers are posted to the main looper.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

public final class IronSource {

    public enum AD_UNIT {
        REWARDED_VIDEO
    }

    private static LevelPlayRewardedVideoListener listener;
    private static LevelPlayRewardedVideoManualListener manualListener;

    private IronSource() {
    }

    /**
     * appKey and adUnits are ignored and init always completes; the real SDK uses the key to set
     * up the listed ad units.
     */
    public static void init(Activity activity, String appKey, final InitializationListener initListener, AD_UNIT... adUnits) {
        post(new Runnable() {
            public void run() {
                initListener.onInitializationComplete();
            }
        });
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void setLevelPlayRewardedVideoManualListener(LevelPlayRewardedVideoManualListener rewardedVideoManualListener) {
        manualListener = rewardedVideoManualListener;
    }

    /**
     * Always false in this stub, whereas the real SDK reports whether a rewarded video is loaded
     * and ready to show.
     */
    public static boolean isRewardedVideoAvailable() {
        return false;
    }

    public static void loadRewardedVideo() {
        final LevelPlayRewardedVideoManualListener target = manualListener;
        if (target != null) {
            post(new Runnable() {
                public void run() {
                    target.onAdLoadFailed(new IronSourceError(509, "No ads to show"));
                }
            });
        }
    }

    public static void showRewardedVideo() {
        showRewardedVideo(null);
    }

    public static void showRewardedVideo(String placementName) {
        final LevelPlayRewardedVideoListener target = listener;
        if (target != null) {
            post(new Runnable() {
                public void run() {
                    target.onAdShowFailed(new IronSourceError(509, "No ads to show"), null);
                }
            });
        }
    }

    /**
     * Empty in this stub; the real SDK uses these lifecycle calls to follow the current activity.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
