/*
 * Static helpers for an Android SDK. They keep the Application passed to init and a list of live
 * activities, and use both to look up resources, show toasts and message dialogs, start and finish
 * activities, check runtime permissions and pick a server language tag. init must run before any
 * helper that reads the Application. addActivity and removeActivity maintain the list; its last
 * entry serves as the current activity for dialogs, progress views and finishAll. Most UI work is
 * posted to the main looper through runOnUIThread; starting an activity uses that activity's own
 * UI thread. Localized text is resolved in this order: LocalizationKeys.translationCache, then
 * named string resources, then a resource id, read through a lazily built localized context.
 */
package com.privirix.qcsdk.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.privirix.qcsdk.abroad.QCPlatform;
import com.privirix.qcsdk.abroad.QCPlatformEx;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.abroad.activity.WebViewActivity;
import com.privirix.qcsdk.auth.AppConfig;
import com.privirix.qcsdk.auth.LocalizationKeys;
import com.privirix.qcsdk.auth.QCAlertDialog;
import com.privirix.qcsdk.auth.ResultCallback;
import com.privirix.qcsdk.auth.AccountManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Every member is static except the two installer checks, which need an instance.
 */
public final class ActivityUtil {
    /**
     * Set only by init. getAppContext, getAppPackageName, getAppMetaData and getAppMetaDataInt
     * dereference it, so init must run before any of them.
     */
    private static Application sApp;
    /**
     * Kept in the order addActivity was called, and the last element is treated as the current
     * activity. Duplicates are not filtered. removeActivity drops only the first matching entry
     * and does nothing if the activity is absent. finishAll empties the whole list.
     */
    private static ArrayList<Activity> sActivityList = new ArrayList<>();
    /**
     * Cache for getLocalizedAppContext. null means it has not been built yet, and
     * setLocalizedAppContext can replace or clear it.
     */
    private static Context mApplicationContext = null;

    /**
     * Searches only the app's own package and returns 0 when no resource has that name and type;
     * callers below treat 0 as not found.
     */
    public static int getResId(Context context, String name, String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    /**
     * Falls back to defaultId both for an empty name and when getIdentifier reports 0 (not found).
     */
    public static int getResId(Context context, String name, String defType, int defaultId) {
        if (TextUtils.isEmpty(name)) {
            return defaultId;
        }
        int identifier = context.getResources().getIdentifier(name, defType, context.getPackageName());
        return identifier != 0 ? identifier : defaultId;
    }

    /**
     * When no string resource has this name, the name itself is returned. For example, getQcGameID
     * yields the text "privirix_app_id" if that resource is absent.
     */
    public static String getString(Context context, String name) {
        int resId = getResId(context, name, "string");
        return resId != 0 ? context.getString(resId) : name;
    }

    /**
     * Unlike the two-argument form, a missing resource yields defaultValue, which may itself be
     * null, rather than the name.
     */
    public static String getString(Context context, String name, String defaultValue) {
        int resId = getResId(context, name, "string");
        return resId != 0 ? context.getString(resId) : defaultValue;
    }

    public static void removeActivity(Activity activity) {
        sActivityList.remove(activity);
    }

    public static void fullScreenMode(Activity activity) {
        // immersive sticky, hidden navigation and status bars
        activity.getWindow().getDecorView().setSystemUiVisibility(5894);
    }

    public static void addActivity(Activity activity) {
        sActivityList.add(activity);
    }

    public static Application getApplication() {
        return sApp;
    }

    public static Drawable getDrawable(Context context, int resId) {
        return getAppContext().getDrawable(resId);
    }

    /**
     * Context.getColor exists from API 23. Older releases fall back to the deprecated
     * Resources.getColor, which does not apply the theme.
     */
    public static int getColor(int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getAppContext().getColor(resId);
        }
        return getAppContext().getResources().getColor(resId);
    }

    public static String getAppName(Context context) {
        // labelRes is 0 when the manifest label is a literal string rather than a resource, so
        // nonLocalizedLabel is read instead.
        int i = context.getApplicationInfo().labelRes;
        return i == 0 ? context.getApplicationInfo().nonLocalizedLabel.toString() : context.getString(i);
    }

    /**
     * Returns the most recently added activity still in the list, which may already be finishing;
     * null when the list is empty.
     */
    public static Activity getCurrentActivity() {
        if (sActivityList.isEmpty()) {
            return null;
        }
        return sActivityList.get(sActivityList.size() - 1);
    }

    public static String getAppPackageName() {
        return sApp.getPackageName();
    }

    public static Context getAppContext() {
        return sApp.getApplicationContext();
    }

    /**
     * Built lazily once and cached. Returns null before init. A context set through
     * setLocalizedAppContext is returned as-is and never rebuilt. The int toasts and the
     * localized-string helpers read this context; the String toasts use the plain application
     * context.
     */
    public static Context getLocalizedAppContext() {
        if (mApplicationContext == null) {
            // Without init there is no context to localize. Nothing is cached, so the next call
            // tries again.
            if (sApp == null) {
                return null;
            }
            Log.i("ActivityUtil", "QCPlatform.getInstance().attachBaseContext");
            // The context that QCPlatform's attachBaseContext returns for the application context
            // is stored, and every later call returns it until setLocalizedAppContext replaces it.
            mApplicationContext = QCPlatform.getInstance().attachBaseContext(sApp.getApplicationContext());
        }
        return mApplicationContext;
    }

    /**
     * Resolved against the localized context; a missing resource yields the name itself, as with
     * getString.
     */
    public static String getAppString(String name) {
        return getString(getLocalizedAppContext(), name);
    }

    /**
     * Only stores the Application. Activities are tracked separately through addActivity.
     */
    public static void init(Application application) {
        sApp = application;
    }

    public static void openWebView(String url, String title, Activity activity) {
        // The intent is built from the application context but launched from activity through
        // start. No transition animation plays, and a visible overlay on a QCBaseActivity is
        // hidden.
        Intent intent = new Intent(getAppContext(), WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        start(activity, intent);
    }

    /**
     * True when the manifest marks the app debuggable. Any exception, including the one a null
     * context throws inside the try, reads as false.
     */
    public static boolean isDebuggable(Context context) {
        try {
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Always formats in the fixed GMT+8 zone, whatever the device zone is. For example, millis = 0
     * gives "1970-01-01 08:00:00". Returns "" if formatting throws.
     */
    public static String getGMT8Time(long millis) {
        try {
            // A new formatter is built on each call because SimpleDateFormat instances are not
            // meant to be shared between threads.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            return simpleDateFormat.format(new Date(millis));
        } catch (Exception e) {
            Log.e("getGMT8Time", e.getLocalizedMessage());
            return "";
        }
    }

    public static String getQcGameID() {
        // If the resource is missing this returns the literal key, as getString does.
        return getAppString("privirix_app_id");
    }

    /**
     * Reads a string entry from the application's manifest meta-data. Returns null when there is
     * no meta-data bundle, the key is missing, the value is not a string, or the package lookup
     * fails.
     */
    public static String getAppMetaData(String key) {
        try {
            PackageManager packageManager = sApp.getPackageManager();
            String appPackageName = getAppPackageName();
            BaseBundle metaData = packageManager.getApplicationInfo(appPackageName, PackageManager.GET_META_DATA).metaData;
            return metaData != null ? metaData.getString(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("MetaData", e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Returns -1 when the manifest has no meta-data bundle or the package lookup fails. A missing
     * key or a non-int value yields 0, the Bundle.getInt default.
     */
    public static int getAppMetaDataInt(String key) {
        try {
            BaseBundle bundle = sApp.getPackageManager().getApplicationInfo(sApp.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (bundle == null) {
                return -1;
            }
            return bundle.getInt(key);
        } catch (PackageManager.NameNotFoundException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Metadata ");
            sb.append(key);
            sb.append(" not found");
            Log.e("MetaData", sb.toString());
            return -1;
        }
    }

    /**
     * Checks only the language, so zh_CN, zh_TW and zh_HK all count as Chinese.
     */
    public static boolean isChineseLang() {
        return Locale.getDefault().getLanguage().equals("zh");
    }

    /**
     * A plain message dialog with no buttons, shown on the activity that is current when this is
     * called.
     */
    public static void openMsgBox(final String message) {
        openMsgBox(null, message, DialogAction.ShowMsg, false, false, getCurrentActivity(), null);
    }

    public static void openMsgBox(final String message, final int dialogAction) {
        openMsgBox(null, message, dialogAction, false, false, getCurrentActivity(), null);
    }

    /**
     * A null or finishing activity is swapped for the current activity at call time. The private
     * overload checks the target again on the UI thread, because it may finish before the posted
     * work runs.
     */
    public static void openMsgBox(final String message, final int dialogAction, Activity activity) {
        openMsgBox(null, message, dialogAction, false, false, (activity == null || activity.isFinishing()) ? getCurrentActivity() : activity, null);
    }

    /**
     * The boolean overloads always build a status dialog and pass isSuccess on to it.
     */
    public static void openMsgBox(final String message, final int dialogAction, boolean isSuccess) {
        openMsgBox(null, message, dialogAction, isSuccess, true, getCurrentActivity(), null);
    }

    public static void openMsgBox(final String message, final int dialogAction, boolean isSuccess, Activity activity) {
        openMsgBox(null, message, dialogAction, isSuccess, true, (activity == null || activity.isFinishing()) ? getCurrentActivity() : activity, null);
    }

    /**
     * runnable is used only as the retry handler, and only when dialogAction is NetError; for
     * every other action it is ignored.
     */
    public static void openMsgBox(final String message, final int dialogAction, boolean isSuccess, Activity activity, final Runnable runnable) {
        openMsgBox(null, message, dialogAction, isSuccess, true, (activity == null || activity.isFinishing()) ? getCurrentActivity() : activity, runnable);
    }

    public static void openMsgBox(final String message, boolean isSuccess) {
        openMsgBox(null, message, DialogAction.ShowMsg, isSuccess, true, getCurrentActivity(), null);
    }

    public static void openMsgBox(final String message, final Activity activity) {
        openMsgBox(null, message, DialogAction.ShowMsg, false, false, (activity == null || activity.isFinishing()) ? getCurrentActivity() : activity, null);
    }

    /**
     * The title is used only by these non-status overloads; status dialogs are built without one.
     */
    public static void openMsgBox(final String title, final String message) {
        openMsgBox(title, message, DialogAction.ShowMsg, false, false, getCurrentActivity(), null);
    }

    public static void openMsgBox(final String title, final String message, final int dialogAction) {
        openMsgBox(title, message, dialogAction, false, false, getCurrentActivity(), null);
    }

    /**
     * Shows the message on the UI thread. The dialog goes on the given activity, else the game
     * main activity, else it falls back to a long toast. statusDialog picks a status dialog (which
     * takes isSuccess); otherwise a dialog with the given title. dialogAction selects the buttons
     * by the DialogAction values; 0 or any unknown value adds no button here.
     */
    private static void openMsgBox(final String title, final String message, final int dialogAction, final boolean isSuccess, final boolean statusDialog, final Activity activity, final Runnable runnable) {
        runOnUIThread(new Runnable() {
            public void run() {
                Activity targetActivity = activity;
                // Checked again here because the chosen activity may have finished between posting
                // and running.
                if (targetActivity == null || targetActivity.isFinishing()) {
                    targetActivity = QCPlatformEx.getInstance().getGameMainActivity();
                }
                // With no usable activity left, a long toast is the only way to show the message.
                if (targetActivity == null || targetActivity.isFinishing()) {
                    ActivityUtil.showToast(message, true);
                    return;
                }
                // Before the new dialog is built, dismissAlert is called on the current activity
                // if it is a QCBaseActivity, otherwise on the target if that one is.
                Activity currentActivity = ActivityUtil.getCurrentActivity();
                if (currentActivity instanceof QCBaseActivity) {
                    ((QCBaseActivity) currentActivity).dismissAlert();
                } else {
                    if (targetActivity instanceof QCBaseActivity) {
                        ((QCBaseActivity) targetActivity).dismissAlert();
                    }
                }
                final QCAlertDialog createStatusDialog = statusDialog ? QCAlertDialog.createStatusDialog(targetActivity, message, isSuccess) : QCAlertDialog.createDialog(targetActivity, title, message);
                // If the dialog factory returns null, a short toast shows the message instead.
                if (createStatusDialog == null) {
                    ActivityUtil.showToast(message);
                    return;
                }
                final Activity activity2;
                // AllComplete: the confirm button finishes every tracked activity.
                if (dialogAction == DialogAction.AllComplete) {
                    createStatusDialog.setConfirmButton(ActivityUtil.getLocalizedString(R.string.qc_sdk_confirm, "qc_sdk_confirm"), new Runnable() {
                        public void run() {
                            ActivityUtil.finishAll();
                        }
                    });
                } else if (dialogAction == DialogAction.WaitRelogin) {
                    // WaitRelogin: confirm logs out with true, then finishes every tracked
                    // activity.
                    createStatusDialog.setConfirmButton(ActivityUtil.getLocalizedString(R.string.qc_sdk_confirm, "qc_sdk_confirm"), new Runnable() {
                        public void run() {
                            AccountManager.INSTANCE.logout(true);
                            ActivityUtil.finishAll();
                        }
                    });
                } else if (dialogAction != DialogAction.ToRelogin) {
                    // Reached for ShowMsg, NetError and any unknown value, and only NetError adds
                    // buttons here. Its retry button runs the caller's runnable, which may be
                    // null.
                    if (dialogAction == DialogAction.NetError) {
                        createStatusDialog.setConfirmButton(ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_init_retry, "qc_sdk_msg_init_retry"), runnable);
                        // targetActivity is reassigned above, so the anonymous class cannot
                        // capture it; this final copy can.
                        activity2 = targetActivity;
                        createStatusDialog.setCancelButton(ActivityUtil.getLocalizedString(R.string.qc_sdk_exit_game, "qc_sdk_exit_game"), new Runnable() {
                            public void run() {
                                ActivityUtil.finishAll();
                                if (activity2 != null) {
                                    activity2.setResult(Activity.RESULT_CANCELED);
                                    activity2.finish();
                                }
                                // Ends the process with status 0 once the activities have been
                                // told to finish.
                                System.exit(0);
                            }
                        });
                    }
                } else {
                    // ToRelogin: confirm logs out with false, finishes every tracked activity,
                    // then calls QCPlatform's login with a null argument.
                    createStatusDialog.setConfirmButton(ActivityUtil.getLocalizedString(R.string.qc_sdk_confirm, "qc_sdk_confirm"), new Runnable() {
                        public void run() {
                            AccountManager.INSTANCE.logout(false);
                            ActivityUtil.finishAll();
                            QCPlatform.getInstance().login(null);
                        }
                    });
                }
                // Shown for every action, including ShowMsg, which gets no button here.
                createStatusDialog.show();
            }
        });
    }

    /**
     * A short toast centered on screen. The text is looked up through the localized context rather
     * than the plain application context.
     */
    public static void showToast(final int resId) {
        Runnable runnable = new Runnable() {
            public void run() {
                Toast makeText = Toast.makeText(ActivityUtil.getLocalizedAppContext(), resId, Toast.LENGTH_SHORT);
                makeText.setGravity(Gravity.CENTER, 0, 0);
                makeText.show();
            }
        };
        runOnUIThread(runnable);
    }

    /**
     * isLong true selects Toast.LENGTH_LONG and false LENGTH_SHORT.
     */
    public static void showToast(final int resId, final boolean isLong) {
        Runnable runnable = new Runnable() {
            public void run() {
                Toast makeText = Toast.makeText(ActivityUtil.getLocalizedAppContext(), resId, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                makeText.setGravity(Gravity.CENTER, 0, 0);
                makeText.show();
            }
        };
        runOnUIThread(runnable);
    }

    /**
     * A short toast centered on screen. The text is shown as given, using the plain application
     * context.
     */
    public static void showToast(final String text) {
        Runnable runnable = new Runnable() {
            public void run() {
                Toast makeText = Toast.makeText(ActivityUtil.getAppContext(), text, Toast.LENGTH_SHORT);
                makeText.setGravity(Gravity.CENTER, 0, 0);
                makeText.show();
            }
        };
        runOnUIThread(runnable);
    }

    /**
     * gravity is passed straight to setGravity, so callers supply Gravity constants.
     */
    public static void showToast(final String text, final int gravity, final boolean isLong) {
        // Both offsets are 0, so the toast sits exactly where the gravity places it.
        Runnable runnable = new Runnable() {
            public void run() {
                Toast makeText = Toast.makeText(ActivityUtil.getAppContext(), text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                makeText.setGravity(gravity, 0, 0);
                makeText.show();
            }
        };
        runOnUIThread(runnable);
    }

    public static void showToast(final String text, final boolean isLong) {
        Runnable runnable = new Runnable() {
            public void run() {
                Toast makeText = Toast.makeText(ActivityUtil.getAppContext(), text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                makeText.setGravity(Gravity.CENTER, 0, 0);
                makeText.show();
            }
        };
        runOnUIThread(runnable);
    }

    /**
     * Returns null for a null context or a failed package lookup; the failure is only printed.
     */
    public static String getVersionName(Context context) {
        if (context != null) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns 0 for a null context or a failed package lookup; the failure is only printed.
     */
    public static int getVersionCode(Context context) {
        if (context != null) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return 0;
    }

    public static void sendRegistrationToServer(String token) {
        AppConfig.sendFcmTokenToServer(token, new ResultCallback() {
            @Override
            public void onResult(Object obj) {
            }
        }, 3);
    }

    /**
     * Each tracked activity that is not already finishing has its alert dismissed (if it is a
     * QCBaseActivity), then finishes with no closing animation. The list is cleared afterwards, so
     * activities that were already finishing are dropped from tracking too.
     */
    public static void finishAll() {
        Iterator<Activity> it = sActivityList.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            if (!activity.isFinishing()) {
                if (activity instanceof QCBaseActivity) {
                    ((QCBaseActivity) activity).dismissAlert();
                }
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }
        sActivityList.clear();
    }

    /**
     * True only when the installer recorded for this package is the Play Store. A null installer,
     * as with sideloaded installs, gives false because the literal is the receiver of equals.
     */
    public boolean isInstallerFromGooglePlay(Context context) {
        if ("com.android.vending".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()))) {
            return true;
        }
        return false;
    }

    /**
     * Any installer whose package name starts with com.amazon counts; a null installer gives
     * false.
     */
    public boolean isInstallerFromAmazon(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        if (installer != null && installer.startsWith("com.amazon")) {
            return true;
        }
        return false;
    }

    /**
     * Runs on the activity's UI thread, so callers on any thread may use it. After launching, a
     * visible overlayView on a QCBaseActivity is hidden, and overridePendingTransition(0, 0) turns
     * off the transition animation.
     */
    public static void start(final Activity activity, final Intent intent) {
        Runnable runnable = new Runnable() {
            public void run() {
                activity.startActivity(intent);
                if (activity instanceof QCBaseActivity) {
                    View splash = ((QCBaseActivity) activity).overlayView;
                    if (splash != null && splash.getVisibility() == View.VISIBLE) {
                        splash.setVisibility(View.GONE);
                    }
                }
                activity.overridePendingTransition(0, 0);
            }
        };
        activity.runOnUiThread(runnable);
    }

    /**
     * A requestCode of 0 starts the activity without asking for a result, so onActivityResult is
     * not called for it. Any other value goes to startActivityForResult.
     */
    public static void start(final Activity activity, final Intent intent, final int requestCode) {
        Runnable runnable = new Runnable() {
            public void run() {
                if (requestCode == 0) {
                    activity.startActivity(intent);
                } else {
                    activity.startActivityForResult(intent, requestCode);
                }
                if (activity instanceof QCBaseActivity) {
                    View splash = ((QCBaseActivity) activity).overlayView;
                    if (splash != null && splash.getVisibility() == View.VISIBLE) {
                        splash.setVisibility(View.GONE);
                    }
                }
                activity.overridePendingTransition(0, 0);
            }
        };
        activity.runOnUiThread(runnable);
    }

    public static void start(Activity activity, Class<?> cls) {
        // The intent targets cls in the calling activity's package.
        start(activity, new Intent(activity, cls));
    }

    public static void start(Activity activity, Class<?> cls, int requestCode) {
        start(activity, new Intent(activity, cls), requestCode);
    }

    public static void finish(Activity activity) {
        // Finishes without a closing animation.
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Called only from checkPermission, which returns first on releases below API 23, where
     * checkSelfPermission and requestPermissions do not exist.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static int checkPermissionImpl(final Activity activity, final String permission, final String rationale, boolean request, final int requestCode) {
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return 0;
        }
        // With request false the caller only wants the current state, so no dialog is raised.
        if (!request) {
            return -1;
        }
        runOnUIThread(new Runnable() {
            public void run() {
                // A false rationale means this is the first request or the user chose not to be
                // asked again. Only then is rationale shown as a long toast.
                if (!activity.shouldShowRequestPermissionRationale(permission)) {
                    String message = rationale;
                    if (message != null) {
                        ActivityUtil.showToast(message, true);
                    }
                }
                // The permission is requested whether or not the rationale toast appeared;
                // rationale affects only the toast.
                activity.requestPermissions(new String[]{permission}, requestCode);
            }
        });
        // permission request pending
        return 450;
    }

    /**
     * Makes the current activity's progressView visible, but only when that activity is a
     * QCBaseActivity and the view exists; otherwise nothing happens.
     */
    public static void showProgressBar() {
        runOnUIThread(new Runnable() {
            public void run() {
                Activity currentActivity = ActivityUtil.getCurrentActivity();
                if (currentActivity instanceof QCBaseActivity) {
                    View progressBar = ((QCBaseActivity) currentActivity).progressView;
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Returns -1 for a null activity, or when the permission is missing and request is false.
     * Returns 0 when granted or below API 23, where permissions are granted at install. Returns 450
     * when a request has been posted; the outcome then arrives in the activity's permission
     * callback with requestCode.
     */
    public static int checkPermission(Activity activity, String permission, String rationale, boolean request, int requestCode) {
        if (activity == null) {
            return -1;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0;
        }
        return checkPermissionImpl(activity, permission, rationale, request, requestCode);
    }

    /**
     * Replaces the cached localized context. Passing null makes the next getLocalizedAppContext
     * call rebuild it from the Application.
     */
    public static void setLocalizedAppContext(Context context) {
        mApplicationContext = context;
    }

    public static void hideProgressBar() {
        runOnUIThread(new Runnable() {
            public void run() {
                Activity currentActivity = ActivityUtil.getCurrentActivity();
                if (currentActivity instanceof QCBaseActivity) {
                    ((QCBaseActivity) currentActivity).dismissAlert();
                }
            }
        });
    }

    /**
     * Always posts, even from the main thread, so the runnable runs on a later pass of the loop
     * and never inline in the caller.
     */
    public static void runOnUIThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Reads through the localized context, so init must have run before this is used.
     */
    private static String getLocalizedString(int resId) {
        return getLocalizedAppContext().getString(resId);
    }

    private static String getLocalizedString(Activity activity, int resId) {
        return activity.getString(resId);
    }

    private static String getLocalizedString(Context context, int resId) {
        return context.getString(resId);
    }

    private static CharSequence getLocalizedText(Context context, int resId) {
        return context.getText(resId);
    }

    public static void adjustCutout(Activity activity) {
        // From API 28 the window may lay out into a display cutout along the short edges; older
        // releases keep the default cutout handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(attributes);
        }
    }

    /**
     * Edition flag "1" always returns zh-tw. "2" defaults to zh-tw and "3" to en-au, and each is
     * overridden only by the locale checks in its own branch below. With no flag, the default
     * comes from privirix_app_language through mAllUrlLanguages (else en-us), and a matching device
     * locale wins. Examples with no flag: en_GB gives en-us, fr_CA gives fr-fr, ru_RU falls back
     * to the default.
     */
    public static String getServerPreferLang() {
        String fallbackTag = "en-us";
        // The edition flag comes from a string resource. If the resource is missing, getString
        // returns the name itself, which matches none of the flags.
        String edition = getString(getAppContext(), "qc_is_tw_special_edition");
        String defaultTag;
        if ("1".equals(edition)) {
            return "zh-tw";
        } else if ("2".equals(edition)) {
            defaultTag = "zh-tw";
        } else if ("3".equals(edition)) {
            defaultTag = "en-au";
        } else {
            // privirix_app_language falls back to en when the resource is missing.
            String appLanguage = getString(getAppContext(), "privirix_app_language", "en");
            if (!TextUtils.isEmpty(appLanguage)) {
                String mappedTag = "en-us";
                // A code not among the keys of mAllUrlLanguages keeps en-us. A null mapped value
                // is reset to fallbackTag by the emptiness check below.
                for (String code : AppLanguageUtils.mAllUrlLanguages.keySet()) {
                    if (TextUtils.equals(code, appLanguage)) {
                        mappedTag = AppLanguageUtils.mAllUrlLanguages.get(code);
                    }
                }
                defaultTag = mappedTag;
            } else {
                defaultTag = fallbackTag;
            }
            if (TextUtils.isEmpty(defaultTag)) {
                defaultTag = fallbackTag;
            }
        }
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        if (TextUtils.isEmpty(language)) {
            language = "";
        }
        if (TextUtils.isEmpty(country)) {
            country = "";
        }
        Log.i("ActivityUtil", "language : " + language + " , country : " + country);
        // Edition 2: zh_CN gives zh-cn, and Chinese in TW, HK, MO or SG gives zh-tw. Any other
        // locale, fr_FR for example, keeps the zh-tw default.
        if ("2".equals(edition)) {
            if (language.equals("zh") && country.equals("CN")) {
                return "zh-cn";
            }
            if (language.equals("zh") && (country.equals("TW") || country.equals("HK") || country.equals("MO") || country.equals("SG"))) {
                return "zh-tw";
            }
        } else if ("3".equals(edition)) {
            // Edition 3: zh_CN gives zh-cn, and any English locale, en_US included, gives en-au.
            // Others keep the en-au default.
            if (language.equals("zh") && country.equals("CN")) {
                return "zh-cn";
            }
            if (language.equals("en")) {
                return "en-au";
            }
        } else if (language.equals("zh") && country.equals("CN")) {
            return "zh-cn";
        } else {
            // The checks run in order, so en_AU is caught before the general English rule sends
            // every other English locale to en-us.
            if (language.equals("zh") && (country.equals("TW") || country.equals("HK") || country.equals("MO") || country.equals("SG"))) {
                return "zh-tw";
            }
            if (language.equals("ja") && country.equals("JP")) {
                return "ja-jp";
            }
            if (language.equals("th") && country.equals("TH")) {
                return "th-th";
            }
            if (language.equals("in") && country.equals("ID")) {
                return "id-id";
            }
            if (language.equals("vi") && country.equals("VN")) {
                return "vi-vn";
            }
            if (language.equals("en") && country.equals("AU")) {
                return "en-au";
            }
            if (language.equals("en")) {
                return "en-us";
            }
            if (language.equals("de")) {
                return "de-de";
            }
            if (language.equals("es")) {
                return "es-es";
            }
            if (language.equals("fr")) {
                return "fr-fr";
            }
            if (language.equals("it")) {
                return "it-it";
            }
            if (language.equals("pt")) {
                return "pt-pt";
            }
            // ko gives ko-kr for any country. Unmatched languages get defaultTag, and so does
            // Chinese outside CN, TW, HK, MO and SG (zh_US, for example).
            return language.equals("ko") ? "ko-kr" : defaultTag;
        }
        // Reached only by editions 2 and 3 when their locale checks do not match.
        return defaultTag;
    }

    /**
     * Lookup order: a non-empty entry in the translation cache, then a string resource named name,
     * then the resource id resId.
     */
    public static String getLocalizedString(Activity activity, int resId, String name) {
        // An entry that is present but empty is skipped, so an empty translation never hides the
        // resource lookups behind it.
        if (LocalizationKeys.translationCache.containsKey(name) && !TextUtils.isEmpty(LocalizationKeys.translationCache.get(name))) {
            return LocalizationKeys.translationCache.get(name);
        }
        // Looked up by name in the activity's package, so a resource with that name takes
        // precedence over resId.
        int identifier = activity.getResources().getIdentifier(name, "string", activity.getPackageName());
        if (identifier != 0) {
            return activity.getString(identifier);
        }
        return getLocalizedString(activity, resId);
    }

    public static CharSequence getLocalizedText(Context context, int resId, String name) {
        if (LocalizationKeys.translationCache.containsKey(name) && !TextUtils.isEmpty(LocalizationKeys.translationCache.get(name))) {
            // Cached text is parsed as HTML here, while getLocalizedHtml uses the cached text
            // literally.
            return new SpannableString(Html.fromHtml(LocalizationKeys.translationCache.get(name)));
        }
        int identifier = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (identifier != 0) {
            // getText keeps the resource's styling spans, which getString would drop.
            return context.getText(identifier);
        }
        return getLocalizedText(context, resId);
    }

    public static String getLocalizedString(Context context, int resId, String name) {
        if (LocalizationKeys.translationCache.containsKey(name) && !TextUtils.isEmpty(LocalizationKeys.translationCache.get(name))) {
            return LocalizationKeys.translationCache.get(name);
        }
        int identifier = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (identifier != 0) {
            return context.getString(identifier);
        }
        return getLocalizedString(context, resId);
    }

    public static CharSequence getLocalizedHtml(Context context, int resId, String name) {
        if (LocalizationKeys.translationCache.containsKey(name) && !TextUtils.isEmpty(LocalizationKeys.translationCache.get(name))) {
            return new SpannableString(LocalizationKeys.translationCache.get(name));
        }
        int identifier = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (identifier != 0) {
            // The resource's links written back as <a> markup, as the cached text has them.
            return Html.toHtml(new SpannableString(context.getText(identifier)));
        }
        // The id fallback returns the styled text itself, not HTML markup.
        return getLocalizedText(context, resId);
    }

    public static String getLocalizedString(int resId, String name) {
        if (LocalizationKeys.translationCache.containsKey(name) && !TextUtils.isEmpty(LocalizationKeys.translationCache.get(name))) {
            return LocalizationKeys.translationCache.get(name);
        }
        // All three lookups go through getLocalizedAppContext, so init must have run first.
        int identifier = getLocalizedAppContext().getResources().getIdentifier(name, "string", getLocalizedAppContext().getPackageName());
        if (identifier != 0) {
            return getLocalizedAppContext().getString(identifier);
        }
        return getLocalizedString(resId);
    }

    /**
     * Returns null both for a missing key and for an explicit JSON null. Any other value, a number
     * included, comes back in its string form.
     */
    public static String optString(JSONObject json, String key) {
        if (json.isNull(key)) {
            return null;
        }
        return json.optString(key, null);
    }

    /**
     * Values compared against dialogAction in openMsgBox, where each one selects which buttons the
     * dialog gets and what their handlers do.
     */
    public static class DialogAction {
        public static final int AllComplete = 2;
        public static final int NetError = 4;
        public static final int ShowMsg = 0;
        public static final int ToRelogin = 3;
        public static final int WaitRelogin = 1;
    }
}
