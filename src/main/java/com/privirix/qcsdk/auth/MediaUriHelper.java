/*
 * Builds content URIs for image and video files so other apps can read them, and launches a share
 * to an explicit app activity. Both URI builders try three ways in turn. First they look the
 * file's path up in the external MediaStore, then they insert a new MediaStore row for that path.
 * Last they fall back to a FileProvider URI on Android 7.0 and later, or to a plain file URI
 * before it. shareToApp grants the given URI to each app that can receive it and reports through
 * the registered line share callback.
 */
package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class MediaUriHelper {
    public static MediaUriHelper instance = null;

    /**
     * c and imageFile must be non-null. A null content resolver skips both MediaStore steps and
     * goes straight to the fallback.
     */
    public static Uri getImageUri(Context c, File imageFile) {
        String path = imageFile.getAbsolutePath();

        Cursor cursor = null;
        Uri resultUri = null;
        if (c.getContentResolver() != null) {
            //从数据库查找
            cursor = c.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA
                            + "=? ",
                    new String[]{path}, null);
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                resultUri = Uri.withAppendedPath(baseUri, "" + id);
            }

            // The cursor is closed whether or not a row matched.
            cursor.close();
        }

        if (resultUri == null) {
            //数据库中没有Uri，创建新的Uri
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            // Android 10+ refuses a DATA path outside the media folders; the file then goes through
            // the FileProvider below.
            try {
                if (c.getContentResolver() != null) {
                    resultUri = c.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

        }

        if (resultUri == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //兼容7.0 添加文件分享
                if (!imageFile.getParentFile().exists()) {
                    imageFile.getParentFile().mkdir();
                }
                // The authority is the app package plus .privirix.fileprovider. A FileProvider
                // with that authority and a path covering the file must be declared, or
                // getUriForFile throws.
                resultUri = FileProvider.getUriForFile(c, c.getPackageName() + ".privirix.fileprovider", imageFile);
            } else {
                resultUri = Uri.fromFile(imageFile);
            }
        }

        return resultUri;
    }

    /**
     * Lazily creates the shared instance, checking it again inside the class lock before creating
     * it.
     */
    public static MediaUriHelper getInstance() {
        if (instance == null) {
            synchronized (MediaUriHelper.class) {
                if (instance == null)
                    instance = new MediaUriHelper();
            }
        }
        return instance;
    }

    /**
     * Sends uri with the given MIME type to the named activity in packageName. Returns false when
     * no activity resolves that explicit intent or any exception occurs, and true once the chooser
     * is started. The line share callback receives an empty JSON object at launch time, not after
     * the target app finishes.
     */
    public final boolean shareToApp(Activity activity, String packageName, String shareFullClassName, String type, Uri uri) {
        try {
            ComponentName comp = new ComponentName(packageName, shareFullClassName);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setComponent(comp);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType(type);
            List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // The explicit intent is wrapped in a chooser. Read and write access to uri is granted
            // to every package that resolves the chooser intent before it starts.
            if (resInfo.size() > 0) {
                Intent intent = Intent.createChooser(shareIntent, "");
                List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String targetPackage = resolveInfo.activityInfo.packageName;
                    Log.i("LineDelegate", "name: " + resolveInfo.activityInfo.name);
                    activity.grantUriPermission(targetPackage, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                activity.startActivity(intent);

                CallbackRegistry.getDefaultCallback().lineShareCallback(new JSONObject());
            } else {
                Log.e("LineDelegate", "line ClassName: " + shareFullClassName + " not exists");
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns true only when the package manager knows packageName. A null context, an empty name
     * or any lookup failure gives false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName))
            return false;
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }



    /**
     * 创建视频的uri
     *
     * @param videoFile 视频文件
     * @return uri
     */
    public static Uri getVideoUri(Context c, File videoFile) {
        String path = videoFile.getAbsolutePath();

        Cursor cursor = null;
        Uri resultUri = null;
        if (c.getContentResolver() != null) {
            //从数据库查找
            cursor = c.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA
                            + "=?",
                    new String[]{path}, null);
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/video/media");
                resultUri = Uri.withAppendedPath(baseUri, "" + id);
            }

            cursor.close();
        }

        if (resultUri == null) {
            //数据库中没有Uri，创建新的Uri
            ContentValues values = new ContentValues();
            // MediaStore.Images.Media.DATA and MediaStore.Video.Media.DATA both name the
            // MediaColumns.DATA column, so this row holds the video path.
            values.put(MediaStore.Images.Media.DATA, path);

            try {
                if (c.getContentResolver() != null) {
                    resultUri = c.getContentResolver().insert(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

        }

        if (resultUri == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //兼容7.0 添加文件分享
                if (!videoFile.getParentFile().exists()) {
                    videoFile.getParentFile().mkdir();
                }
                resultUri = FileProvider.getUriForFile(c, c.getPackageName() + ".privirix.fileprovider", videoFile);
            } else {
                resultUri = Uri.fromFile(videoFile);
            }
        }

        return resultUri;
    }
}
