/*
 * A singleton facade through which the game reaches the SDK; most methods just forward to
 * QCPlatformEx.getInstance() and pass the static gameMainActivity wherever an activity is needed.
 * gameMainActivity is set only by init, onResume and checkPrivacy, so calls that rely on the
 * activity need one of these first. getApplicationContext works out a context once and caches it.
 * A language change is a chain: changeAppLanguage fetches the config, then LanguageChangeCallback
 * and LanguageConfigApplier call back into changeAppLanguageConfig on the UI thread.
 * showShareDialog builds its own Facebook/Twitter share dialog with staged entry animations.
 */
package com.privirix.qcsdk.abroad;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.privirix.qcsdk.auth.AppConfig;
import com.privirix.qcsdk.auth.HttpClient;
import com.privirix.qcsdk.auth.ShareDialog;
import com.privirix.qcsdk.auth.ShareDialogAnimator;
import com.privirix.qcsdk.auth.FadeOutAnimator;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;
import com.privirix.qcsdk.util.HttpReqFailCb;

import java.util.List;

import org.json.JSONObject;

import eventlogger.FbEventLoggerEx;

public class QCPlatform {

    /**
     * Created eagerly when the class loads; the constructor is private, so getInstance is the only
     * way to reach it.
     */
    private static final QCPlatform ourInstance = new QCPlatform();
    /**
     * Filled on the first getApplicationContext call and never cleared there, so a later change of
     * gameMainActivity does not refresh it; it is public and can also be assigned directly.
     */
    public Context mApplicationContext = null;

    private QCPlatform() {
    }

    /**
     * Package-private entry reached from LanguageConfigApplier once a fetch succeeds. It acts only
     * when the requested language is non-empty and differs from the current one: with the current
     * language "en", a request for "en" does nothing, while "ja" triggers the full update.
     */
    final void changeAppLanguageConfig(String language) {

        // 台湾特殊版本
        boolean isTwSpecialEdition =
                "1".equals(ActivityUtil.getString(getApplicationContext(), "qc_is_tw_special_edition"));

        // 台湾特殊版本, 不执行这段修改国际化语言的代码
        if(isTwSpecialEdition) {
            // Returning here skips every step below, so the current language, the chat language
            // and AppConfig all stay unchanged.
            return;
        }

        // getAppLanguage goes through getApplicationContext, so this can throw
        // IllegalArgumentException if neither an activity nor an application is available yet.
        String originalLanguage = QCPlatform.getInstance().getAppLanguage();
        // TextUtils.isEmpty treats null and "" alike, so either one leaves the language untouched.
        if (!TextUtils.isEmpty(language) && !language.equals(originalLanguage)) {
            QCPlatformEx.getInstance().changeAppLanguage(QCPlatform.getInstance().getApplicationContext(), language, true);
            QCPlatformEx.getInstance().updateServiceChatLanguage(language);
            // The value is read back from the platform instead of copying the argument, so
            // AppConfig.appLanguage holds what changeAppLanguage actually applied, and it is set
            // before the agreement URLs are rebuilt.
            AppConfig.appLanguage = QCPlatform.getInstance().getAppLanguage();
            AppConfig.setAgreementUrlsByLanguage();
        }
    }

    public static QCPlatform getInstance() {
        return ourInstance;
    }

    /**
     * Shared static reference that every activity-based forwarder reads. It stays null until init,
     * onResume or checkPrivacy assigns it, and until then those calls pass null through.
     */
    public static Activity gameMainActivity = null;

    //amazon start

    //查询Sku详情
    public void amazonIapQuerySkuDetailsAsync(JSONObject info) {
        QCPlatformEx.getInstance().amazonIapQuerySkuDetailsAsync(info);
    }

    //发起购买
    public void amazonIapPurchase(String skuId) {
        // The only Amazon call that needs an activity; the other three forward just their
        // arguments.
        QCPlatformEx.getInstance().amazonIapPurchase(gameMainActivity, skuId);
    }

    //校验订单
    public void amazonIapVerify(JSONObject orderInfo) {
        QCPlatformEx.getInstance().amazonIapVerify(orderInfo);
    }

    //补单
    public void amazonIapPurchaseUpdate() {
        QCPlatformEx.getInstance().amazonIapPurchaseUpdate();
    }

    //amazon end

    public void init(final Activity activity, final JSONObject config, final QCSDKCallback callback) {
        // Stored right away, before the UI-thread work runs, so calls made straight after init
        // already see the activity even if QCPlatformEx.init has not run yet.
        gameMainActivity = activity;
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise, so init may return before the SDK has initialised.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QCPlatformEx.getInstance().init(activity, config, callback);
            }
        });
    }

    /**
     * Resolves the context in this order: the cached value; otherwise, if gameMainActivity is set,
     * its application context wrapped by attachBaseContext; otherwise the localized context from
     * ActivityUtil when an Application is known; otherwise it throws. For example, a call made
     * before init with no Application registered ends in the exception.
     */
    public Context getApplicationContext() {
        if (mApplicationContext == null) {
            if (gameMainActivity == null) {
                if (ActivityUtil.getApplication() == null) {
                    // The message points callers to onAppCreate as the way to provide the
                    // Application.
                    throw new IllegalArgumentException("The Application of qcsdk is null! Please use this 'QCPlatform.getInstance().onAppCreate(Application app)' to set it first.");
                } else {
                    mApplicationContext = ActivityUtil.getLocalizedAppContext();
                }
            } else {
                Log.i("QCPlatform", "QCPlatform.getInstance().attachBaseContext");
                // The activity's application context is wrapped, not the activity itself.
                mApplicationContext = QCPlatform.getInstance().attachBaseContext(gameMainActivity.getApplicationContext());
            }
        }
        // Once a value is cached, every later call returns it without checking the activity again.
        return mApplicationContext;
    }

    public Context attachBaseContext(Context paramContext) {
        return QCPlatformEx.getInstance().attachBaseContext(paramContext);
    }

    //在Application的onCreate中执行
    public void onAppCreate(Application app) {
        QCPlatformEx.getInstance().onAppCreate(app);
    }

    public void onConfigurationChanged(Context context) {
        QCPlatformEx.getInstance().onConfigurationChanged(context);
    }

    public void onResume(Activity activity) {
        // Refreshed on each resume so later forwarded calls use the activity now in front.
        gameMainActivity = activity;
        QCPlatformEx.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        QCPlatformEx.getInstance().onPause(activity);
    }

    public void onDestroy() {
        QCPlatformEx.getInstance().onDestroy();
    }

    public void onExit() {
        // The platform's onDestroy runs before QCPlatformEx.onExit, so exiting always includes the
        // destroy step.
        QCPlatform.getInstance().onDestroy();
        QCPlatformEx.getInstance().onExit();
    }

    public void onActivityResult(int request_code, int result_code, Intent intent) {
        // Passes the stored gameMainActivity rather than any activity of the caller's own.
        QCPlatformEx.getInstance().onActivityResult(gameMainActivity, request_code, result_code, intent);
    }

    public void checkPrivacy(Activity activity, JSONObject config, QCSDKCallback callback) {
        // Assigned before forwarding, so anything the privacy flow does through this facade
        // already has the activity.
        gameMainActivity = activity;
        QCPlatformEx.getInstance().checkPrivacy(activity, config, callback);
    }

    public void login(JSONObject config) {
        QCPlatformEx.getInstance().login(gameMainActivity, config);
    }

    public void logout() {
        QCPlatformEx.getInstance().logout();
    }

    public String getUUID() {
        // The UUID is obtained with the stored activity, so it depends on gameMainActivity having
        // been set.
        return QCPlatformEx.getInstance().getUUID(gameMainActivity);
    }

    public void bindAccount() {
        QCPlatformEx.getInstance().bindAccount(gameMainActivity);
    }

    public void showUserCenter() {
        QCPlatformEx.getInstance().showUserCenter(gameMainActivity);
    }

    public void logEvent(JSONObject config) {
        QCPlatformEx.getInstance().logEvent(gameMainActivity, config);
    }

    public void instagramShareSticker(final Uri backgroundAssetUri, String appId, String attributionUri) {
        QCPlatformEx.getInstance().instagramShareSticker(gameMainActivity, backgroundAssetUri, appId, attributionUri);
    }

    public void instagramShareVideo(String videoPath) {
        QCPlatformEx.getInstance().instagramShareVideo(gameMainActivity, videoPath);
    }

    public void instagramShareBackgroundAndSticker(Uri backgroundAssetUri, String backTopColor, Uri stickerAssetUri, String backAppId, String attributionUri) {
        QCPlatformEx.getInstance().instagramShareBackgroundAndSticker(gameMainActivity, backgroundAssetUri, backTopColor, stickerAssetUri, backAppId, attributionUri);
    }

    public void instagramShareImage(String imagePath) {
        QCPlatformEx.getInstance().instagramShareImage(gameMainActivity, imagePath);
    }

    public void instagramShareBackground(final Uri backgroundAssertUri, final String topColor) {
        QCPlatformEx.getInstance().instagramShareBackground(gameMainActivity, backgroundAssertUri, topColor);
    }

    public void twitterShareLaunchComposer(Uri fileUri, String text) {
        QCPlatformEx.getInstance().twitterShareLaunchComposer(gameMainActivity, fileUri, text);
    }

    public void setFbLogEvent(String paramString) {
        QCPlatformEx.getInstance().setFbLogEvent(paramString);
    }

    public void setPushTokenAndPlatform(String pushToken, String platform) {
        QCPlatformEx.getInstance().setPushTokenAndPlatform(pushToken, platform);
    }

    public void setAnalyticsUserProperty(JSONObject config) {
        QCPlatformEx.getInstance().setAnalyticsUserProperty(gameMainActivity, config);
    }

    public void customAnalyticsEvent(JSONObject config) {
        QCPlatformEx.getInstance().customAnalyticsEvent(gameMainActivity, config);
    }

    public void logAnalyticsEvent(JSONObject config) {
        QCPlatformEx.getInstance().logAnalyticsEvent(gameMainActivity, config);
    }

    public FbEventLoggerEx getFbEventLogger() {
        return QCPlatformEx.getInstance().getFbEventLogger();
    }

    public void trackPoint(String trackPoint, HttpClient.HttpCallback callback) {
        // Needs no activity; the HttpClient callback passes straight through to QCPlatformEx.
        QCPlatformEx.getInstance().trackPoint(trackPoint, callback);
    }

    public void purchaseEvent(JSONObject config) {
        QCPlatformEx.getInstance().purchaseEvent(gameMainActivity, config);
    }

    public void customEvent(JSONObject config) {
        QCPlatformEx.getInstance().customEvent(gameMainActivity, config);
    }

    public void showGoogleLeaderBoard(String leaderBoardId) {
        QCPlatformEx.getInstance().showGoogleLeaderBoard(gameMainActivity, leaderBoardId);
    }

    public void submitGoogleLeaderBoardScore(String leaderBoardId, long score) {
        // Score submission and the achievement calls below take no activity; only showing the
        // leaderboard and achievements UI does.
        QCPlatformEx.getInstance().submitGoogleLeaderBoardScore(leaderBoardId, score);
    }

    public void showGoogleAchievements() {
        QCPlatformEx.getInstance().showGoogleAchievements(gameMainActivity);
    }

    public void setUserCustomData(JSONObject config) {
        QCPlatformEx.getInstance().setUserCustomData(config);
    }

    public void revealGoogleAchievement(String achievementId) {
        QCPlatformEx.getInstance().revealGoogleAchievement(achievementId);
    }

    public void unlockGoogleAchievement(String achievementId) {
        QCPlatformEx.getInstance().unlockGoogleAchievement(achievementId);
    }

    public void unlockGoogleAchievement(String achievementId, int value) {
        QCPlatformEx.getInstance().unlockGoogleAchievement(achievementId, value);
    }

    public boolean isGoogleGameAvailable() {
        return QCPlatformEx.getInstance().isGoogleGameAvailable();
    }

    public void openServiceChat(String language) {
        QCPlatformEx.getInstance().openServiceChat(gameMainActivity, language);
    }

    public void updateServiceChatLanguage(String updateServiceChatLanguage) {
        // Also called by changeAppLanguageConfig after a successful language switch.
        QCPlatformEx.getInstance().updateServiceChatLanguage(updateServiceChatLanguage);
    }

    public int getServiceMsgUnreadCount() {
        return QCPlatformEx.getInstance().getServiceMsgUnreadCount();
    }

    public void joinLineGroup() {
        QCPlatformEx.getInstance().joinLineGroup(gameMainActivity);
    }

    public void lineShareVideo(String videoFilePath) {
        QCPlatformEx.getInstance().lineShareVideo(gameMainActivity, videoFilePath);
    }

    public void lineShareImageNative(Bitmap image) {
        // Overloads take either a Bitmap or a file path; both forward the stored activity.
        QCPlatformEx.getInstance().lineShareImageNative(gameMainActivity, image);
    }

    public void lineShareImageNative(String imagePath) {
        QCPlatformEx.getInstance().lineShareImageNative(gameMainActivity, imagePath);
    }

    public void lineShareText(String text) {
        QCPlatformEx.getInstance().lineShareText(gameMainActivity, text);
    }

    public void lineShareImage(String imagePath) {
        QCPlatformEx.getInstance().lineShareImage(gameMainActivity, imagePath);
    }

    public void fbShareVideo(Uri videoPath) {
        QCPlatformEx.getInstance().fbShareVideo(gameMainActivity, videoPath);
    }

    public void fbSharePhoto(Bitmap image) {
        QCPlatformEx.getInstance().fbSharePhoto(gameMainActivity, image);
    }

    public void fbShareLink(String link, String quote) {
        QCPlatformEx.getInstance().fbShareLink(gameMainActivity, link, quote);
    }

    public void fbShareLink(String link) {
        QCPlatformEx.getInstance().fbShareLink(gameMainActivity, link);
    }

    public void fbShareMedia(Bitmap[] images, Uri[] videos) {
        // Array and List overloads of fbShareMedia forward to matching overloads on QCPlatformEx.
        QCPlatformEx.getInstance().fbShareMedia(gameMainActivity, images, videos);
    }

    public void fbShareMedia(List<Bitmap> images, List<Uri> videos) {
        QCPlatformEx.getInstance().fbShareMedia(gameMainActivity, images, videos);
    }

    public void tikTokShareVideo(String[] videoPath) {
        QCPlatformEx.getInstance().tikTokShareVideo(gameMainActivity, videoPath);
    }

    public void tikTokShareImage(String[] imagePath) {
        QCPlatformEx.getInstance().tikTokShareImage(gameMainActivity, imagePath);
    }

    public void twitterShareLink(String title, Uri openUri, String message) {
        QCPlatformEx.getInstance().twitterShareLink(gameMainActivity, title, openUri, message);
    }

    /**
     * Builds a share dialog for the given URL: Facebook shares it as a link, and Twitter opens the
     * composer with the URL as text and no file. Dialog display and the item animations happen
     * only if ShareDialog produced a dialog.
     */
    public void showShareDialog(final String url) {
        Activity activity = QCPlatform.gameMainActivity;
        ShareDialog.ShareListener shareListener = new ShareDialog.ShareListener() {
            @Override
            public void onClick(Dialog dialog, View loginView) {
                // Clicks on views other than the two share items are ignored.
                int viewId = loginView.getId();
                if (viewId == R.id.share_facebook_view) {
                    // The dialog is dismissed before the share is started; the null check keeps a
                    // click without a dialog from throwing.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    QCPlatform.getInstance().fbShareLink(url);
                } else if (viewId == R.id.share_twitter_view) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // A null file Uri means only the text, here the URL, goes to the Twitter
                    // composer.
                    QCPlatform.getInstance().twitterShareLaunchComposer(null, url);
                }
            }

        };
        ShareDialog dialog = new ShareDialog(activity, null, shareListener);
        // When ShareDialog produced no dialog, nothing is shown and no animators are started.
        if (dialog.dialog != null) {
            dialog.dialog.show();
            // 对话框整体的弹出动画
            ValueAnimator animator = ValueAnimator.ofFloat(1.0F, 0.0F, 1.0F);
            animator.setDuration(dialog.animDuration);
            animator.setInterpolator(new OvershootInterpolator());
            animator.addUpdateListener(new ShareDialogAnimator(dialog));
            animator.start();
            // Read once so both loops cover the same set of items.
            int childCount = dialog.shareLayout.getChildCount();
            // 先把所有分享项移到下方并隐藏
            for (int i = 0; i < childCount; i++) {
                View child = dialog.shareLayout.getChildAt(i);
                // Moves each item 600 px down; FadeOutAnimator brings it back as the value falls
                // to 0.
                child.setTranslationY(600.0F);
                // Items start invisible so none shows before its own delayed animator starts.
                child.setAlpha(0.0F);
            }
            // 各分享项依次延迟 100ms 播放入场动画
            long startDelay = 0L;
            for (int i = 0; i < childCount; i++) {
                View child = dialog.shareLayout.getChildAt(i);
                ValueAnimator itemAnimator = ValueAnimator.ofFloat(1.0F, 0.0F);
                itemAnimator.setDuration(dialog.animDuration);
                itemAnimator.setInterpolator(new OvershootInterpolator());
                // Each item gets its own FadeOutAnimator tied to that child; the value falls from
                // 1 to 0 with overshoot.
                itemAnimator.addUpdateListener(new FadeOutAnimator(dialog, child));
                itemAnimator.setStartDelay(startDelay);
                itemAnimator.start();
                startDelay += 100L;
            }
        }
    }

    public void sendShareText(String content, String[] resolveInfoPackageName) {
        // Overloads with a package-name array forward it to QCPlatformEx; the shorter overloads
        // pass only the content.
        QCPlatformEx.getInstance().sendShareText(gameMainActivity, content, resolveInfoPackageName);
    }

    public void sendShareText(String content) {
        QCPlatformEx.getInstance().sendShareText(gameMainActivity, content);
    }

    public void sendShareTextAndFile(String content, String imagePath, String[] resolveInfoPackageName) {
        QCPlatformEx.getInstance().sendShareTextAndFile(gameMainActivity, content, imagePath, resolveInfoPackageName);
    }

    public void sendShareTextAndFile(String content, String imagePath) {
        QCPlatformEx.getInstance().sendShareTextAndFile(gameMainActivity, content, imagePath);
    }

    public void sendShareFile(String shareTitle, String[] resolveInfoPackageName) {
        QCPlatformEx.getInstance().sendShareFile(gameMainActivity, shareTitle, resolveInfoPackageName);
    }

    public void sendShareFile(String fileName) {
        QCPlatformEx.getInstance().sendShareFile(gameMainActivity, fileName);
    }

    public void changeAppLanguage(String language) {
        // The timeout is set to 3000 for this fetch; LanguageChangeCallback sets it to 3500 when
        // the result comes back.
        HttpClient.timeoutMillis = 3000;
        // The loading dialog shown here is closed by LanguageChangeCallback whether the fetch
        // succeeds or fails.
        QCPlatformEx.getInstance().showLoadingDialog(gameMainActivity);
        // The value sent to the fetch is looked up in AppLanguageUtils.mAllUrlLanguages, while the
        // callback keeps the caller's original language for changeAppLanguageConfig.
        AppConfig.fetchLanguageConfig(gameMainActivity, AppLanguageUtils.mAllUrlLanguages.get(language), new LanguageChangeCallback(this, language));
    }

    public void launchReviewFlow() {
        QCPlatformEx.getInstance().launchReviewFlow(gameMainActivity);
    }

    public void iabSubsPurchase(String paramString) {
        // Subscription purchase needs the activity; verification below forwards only the JSON.
        QCPlatformEx.getInstance().iabSubsPurchase(gameMainActivity, paramString);
    }

    public void iabSubsVerify(JSONObject paramString) {
        QCPlatformEx.getInstance().iabSubsVerify(paramString);
    }

    public void iabPurchase(String param) {
        QCPlatformEx.getInstance().iabPurchase(gameMainActivity, param);
    }

    public void iabVerify(JSONObject verifyInfo) {
        QCPlatformEx.getInstance().iabVerify(verifyInfo);
    }

    public void iabQuerySkuDetailsAsync(JSONObject skuInfo) {
        QCPlatformEx.getInstance().iabQuerySkuDetailsAsync(skuInfo);
    }

    public void iabPurchaseUpdate() {
        QCPlatformEx.getInstance().iabPurchaseUpdate();
    }

    public String getAppLanguage() {
        // Goes through getApplicationContext, so it shares that method's lookup order and its
        // exception.
        return QCPlatformEx.getInstance().getAppLanguage(getApplicationContext());
    }

    public void setHttpReqFailCb(HttpReqFailCb httpReqFailCb) {
        QCPlatformEx.getInstance().setHttpReqFailCb(httpReqFailCb);
    }

    public void showQCAgeVerDialog() {
        // Forwards with no activity argument, unlike most UI-related calls here.
        QCPlatformEx.getInstance().showQCAgeVerDialog();
    }
}
