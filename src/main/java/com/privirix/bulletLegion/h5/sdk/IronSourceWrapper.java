/*
 * Runs IronSource rewarded video for the script layer. init sets this object as both the normal
 * and the manual rewarded-video listener, then starts the SDK. loadAd and showAd act on script
 * requests, and the listener callbacks turn SDK events into onAdLoaded, onAdError and onAdClosed
 * messages tagged with channel "IronSource". adReward gathers rewarded placements during a show
 * and is emptied when the ad closes. onPause and onResume must be forwarded from the host
 * activity.
 */
package com.privirix.bulletLegion.h5.sdk;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;
import com.privirix.bulletLegion.h5.NativeBridge;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IronSourceWrapper extends NativeWrapper implements LevelPlayRewardedVideoListener, LevelPlayRewardedVideoManualListener {

    private static final String TAG = "IronSourceWrapper";

    public static IronSourceWrapper shared = new IronSourceWrapper();

    /**
     * Used as a set of placement names; the values are always true. onAdRewarded fills it and
     * onAdClosed reads it and clears it, so one placement rewarded twice is reported once.
     */
    private HashMap<String, Boolean> adReward = new HashMap<>();

    private IronSourceWrapper() {
    }

    @Override
    public void initWrapper(Activity activity) {
        super.initWrapper(activity);
        NativeBridge.getInstance().onScriptCallbacks.put("IronSourceWrapper", this);
    }

    public void onPause(Activity activity) {
        IronSource.onPause(activity);
    }

    public void onResume(Activity activity) {
        IronSource.onResume(activity);
    }

    /**
     * The argument is ignored. The listeners are set before IronSource.init so events raised
     * during startup reach this object.
     */
    public void init(String s) {

        Activity activity = activityRef.get();
        //初始化 AD object
        IronSource.setLevelPlayRewardedVideoListener(this);
        IronSource.setLevelPlayRewardedVideoManualListener(this);
        // Only the rewarded video unit is initialized. On completion, scripts get
        // "onIronSourceInit" with "0" (SDKConst.OK as text).
        IronSource.init(activity, "YOUR_IRONSOURCE_APP_KEY", new InitializationListener() {
            @Override
            public void onInitializationComplete() {
                NativeBridge.getInstance().sendToScript("onIronSourceInit", SDKConst.OK + "");
            }
        }, IronSource.AD_UNIT.REWARDED_VIDEO);
    }

    public void loadAd(String s) {
        // If a video is already available, onAdLoaded is sent at once with no new load. Otherwise
        // the load result arrives later through onAdReady, onAdAvailable or onAdLoadFailed.
        if (IronSource.isRewardedVideoAvailable()) {
            JSONObject script = new JSONObject();
            try {
                script.put("channel", "IronSource");
                NativeBridge.getInstance().sendToScript("onAdLoaded", script.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            IronSource.loadRewardedVideo();
        }
    }

    /**
     * The argument is treated as a placement name. A null argument uses the SDK's default
     * placement.
     */
    public void showAd(String s) {
        if (s != null) {
            IronSource.showRewardedVideo(s);
        } else {
            IronSource.showRewardedVideo();
        }
    }

    @Override
    public void onAdAvailable(AdInfo adInfo) {
        JSONObject script = new JSONObject();
        try {
            script.put("channel", "IronSource");
            NativeBridge.getInstance().sendToScript("onAdLoaded", script.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdUnavailable() {
        Log.e(TAG, "onAdUnavailable");
        JSONObject script = new JSONObject();
        try {
            script.put("channel", "IronSource");
            script.put("result", SDKConst.ERROR);
            NativeBridge.getInstance().sendToScript("onAdError", script.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdRewarded(Placement placement, AdInfo adInfo) {
        Log.i(getClass().getName(), "onAdRewarded " + placement);
        // Rewards are only recorded here; scripts learn of them when onAdClosed runs.
        adReward.put(placement.getPlacementName(), true);
    }

    @Override
    public void onAdReady(AdInfo adInfo) {
        // Manual-load mode reports a finished load here: same payload as onAdAvailable.
        onAdAvailable(adInfo);
    }

    @Override
    public void onAdOpened(AdInfo adInfo) {

    }

    /**
     * Example payload: {"channel":"IronSource","result":-2,"errMsg":"...","errCode":n}. The same
     * message name is used for show failures.
     */
    @Override
    public void onAdLoadFailed(IronSourceError ironSourceError) {
        JSONObject script = new JSONObject();
        try {
            script.put("channel", "IronSource");
            script.put("result", SDKConst.ERROR);
            script.put("errMsg", ironSourceError.getErrorMessage());
            script.put("errCode", ironSourceError.getErrorCode());
            NativeBridge.getInstance().sendToScript("onAdError", script.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClosed(AdInfo adInfo) {
        // result is OK even when nothing was rewarded, in which case placements is an empty array.
        // A show rewarded on placement "Home" reports placements ["Home"].
        JSONObject script = new JSONObject();
        try {
            script.put("channel", "IronSource");
            script.put("result", SDKConst.OK);
            JSONArray placements = new JSONArray();
            for (String name : adReward.keySet()) {
                placements.put(name);
            }
            // Cleared after copying so the next show starts with no rewards carried over.
            adReward.clear();
            script.put("placements",placements);
            NativeBridge.getInstance().sendToScript("onAdClosed", script.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClicked(Placement placement, AdInfo adInfo) {

    }

    @Override
    public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
        JSONObject script = new JSONObject();
        try {
            script.put("channel", "IronSource");
            script.put("result", SDKConst.ERROR);
            script.put("errMsg", ironSourceError.getErrorMessage());
            script.put("errCode", ironSourceError.getErrorCode());
            NativeBridge.getInstance().sendToScript("onAdError", script.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
