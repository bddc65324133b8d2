/*
 * Shares files to Instagram by sending explicit intents to the Instagram app, through one lazily
 * created instance. Feed shares pass through a chooser and use a content URI from
 * CallbackDispatcher. Story shares send a background, a sticker or both, tagged with an app id
 * read from manifest meta-data. After each successful launch, the share type is reported to the
 * default callback's instagramShareCallback at once, not when Instagram returns a result.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.privirix.qcsdk.util.ActivityUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InstagramShareHelper {
    public static InstagramShareHelper instance;
    /**
     * Lazy creation with a lock-guarded second null check.
     */
    public static InstagramShareHelper getInstance() {
        if (instance == null) {
            synchronized (InstagramShareHelper.class) {
                if (instance == null) {
                    instance = new InstagramShareHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Any exception, including a failed URI lookup or launch, is printed and swallowed, and in
     * that case no callback is sent.
     */
    public final void shareToFeed(Activity activity, String fileType, String filePath) {
        try {
            // If Instagram is missing, the method ends with a toast and sends no callback.
            if (!MediaUriHelper.isPackageInstalled(activity, "com.instagram.android")) {
                ActivityUtil.showToast("Instagram app not install");
                return;
            }
            Intent feedIntent = new Intent("com.instagram.share.ADD_TO_FEED");
            feedIntent.setType(fileType);
            feedIntent.setPackage("com.instagram.android");
            ArrayList<String> packages = new ArrayList<String>();
            packages.add("com.instagram.android");
            // CallbackDispatcher supplies the URI for Instagram as the only target package, and
            // that same URI is both attached and granted below.
            Uri uri = CallbackDispatcher.getShareUri(activity, filePath, packages);
            feedIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The grant flags on the intent and the grantUriPermission call below both give
            // Instagram read and write access to the URI.
            feedIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(feedIntent, "Share to");
            activity.grantUriPermission("com.instagram.android", uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(chooser);
            // shareType is the given MIME type and share is "Feed", and both are sent as soon as
            // the chooser starts, before the user picks a target or posts.
            JSONObject json = new JSONObject();
            try {
                json.put("shareType", fileType);
                json.put("share", "Feed");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CallbackRegistry.getDefaultCallback().instagramShareCallback(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every failure before launch ends in one toast carrying errorContent.
     */
    public void shareToStory(Activity activity, Uri backgroundUri, String backgroundMime, Uri stickerUri, String topColor, String bottomColor) {
        String errorContent = "";
        if (!MediaUriHelper.isPackageInstalled(activity, "com.instagram.android")) {
            errorContent = "Instagram app not install";
        } else {
            String appId = ActivityUtil.getAppMetaData("com.privirix.sdk.Instagram.ApplicationId");
            if (TextUtils.isEmpty(appId)) {
                errorContent = "Please configure your Facebook app ID first.";
            } else if (backgroundUri != null || stickerUri != null) {
                Intent storyIntent = new Intent("com.instagram.share.ADD_TO_STORY");
                // Every "fb" in the meta-data value is removed, so "fb123" becomes "123".
                storyIntent.putExtra("source_application", appId.replace("fb", ""));

                if (backgroundUri != null) {
                    // When both URIs are given, the background's MIME type stays as the intent
                    // type.
                    storyIntent.setDataAndType(backgroundUri, backgroundMime);
                }
                if (stickerUri != null) {
                    // setType would clear a background set above, so it is used for a sticker alone.
                    if (backgroundUri == null) {
                        storyIntent.setType("image/*");
                    }
                    storyIntent.putExtra("interactive_asset_uri", stickerUri);
                    if (!TextUtils.isEmpty(topColor)) {
                        storyIntent.putExtra("top_background_color", topColor);
                    }
                    if (!TextUtils.isEmpty(bottomColor)) {
                        storyIntent.putExtra("bottom_background_color", bottomColor);
                    }
                    // Only the sticker URI is granted explicitly; the background goes as the
                    // intent data with the read flag set below.
                    activity.grantUriPermission("com.instagram.android", stickerUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // setFlags replaces any flags set so far with the read grant alone.
                storyIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Only start the share when Instagram can handle the story intent
                ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(storyIntent, 0);
                if (resolveInfo != null) {
                    // Request code 37 is not forwarded by FacebookManager.onActivityResult, and
                    // the callback fires right away with shareType "Stories".
                    activity.startActivityForResult(storyIntent, 37);
                    JSONObject json = new JSONObject();
                    try {
                        json.put("shareType", "Stories");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CallbackRegistry.getDefaultCallback().instagramShareCallback(json);
                }
                // The method returns whether or not Instagram resolved the intent, so an
                // unresolved story share gives neither a toast nor a callback.
                return;
            } else {
                errorContent = "Please add your photos, videos, and stickers.";
            }
        }

        ActivityUtil.showToast(errorContent);
    }
}
