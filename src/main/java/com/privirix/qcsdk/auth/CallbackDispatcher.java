package com.privirix.qcsdk.auth;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.misc.SendSelectorReceiver;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;
import com.privirix.qcsdk.util.NetSec;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallbackDispatcher {
    /**
     * 获取文件类型
     *
     * @param file 文件
     * @return 文件类型
     */
    static public String getMimeType(File file) {
        String suffix = null;
        if (file.exists() && !file.isDirectory()) {
            String name = file.getName();
            if (!name.equals("") && !name.endsWith(".")) {
                int index = name.lastIndexOf(".");
                if (index != -1) {
                    // Only the text after the last dot is used, so "Report.PDF" gives "pdf" and
                    // "a.tar.gz" gives "gz"; Locale.US keeps the lowercasing free of
                    // locale-specific letter rules.
                    suffix = name.substring(index + 1).toLowerCase(Locale.US);
                }

            }
        }
        String fileType = null;
        if (suffix == null) {
            return  "file/*";
        }else {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            fileType = mime.getMimeTypeFromExtension(suffix);
            if(fileType == null || fileType.isEmpty()) {
                return  "file/*";
            }
        }
        return fileType;
    }
    /**
     * Copies the text to the clipboard, then shows a chooser for a text/plain ACTION_SEND that
     * offers only installed activities whose package name contains one of the strings in packages.
     * The chooser starts with request code 10023, and on API 22 and up the picked component is
     * also reported through a broadcast to SendSelectorReceiver.
     */
    static public void shareTextToApps( Activity activity, String subject,String text, List<String> packages){
        Intent intent;
        // A null or empty package list and an empty text each end the call with a toast, before
        // anything reaches the clipboard or the PackageManager.
        if(null==packages ||  packages.size() <= 0){
            ActivityUtil.showToast("Add apps to share");
            return;
        }

        if (TextUtils.isEmpty(text)){
            ActivityUtil.showToast("Text not empty");
            return;
        }
        // set clip status
        {
            // The clipboard gets the trimmed text, while the share intents below carry the text
            // exactly as passed in.
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text.trim());
        }

        {
            // This base intent serves both as the query for installed handlers and as EXTRA_INTENT
            // of the chooser on API 24 and up.
            intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            if(!TextUtils.isEmpty(subject)){
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setType("text/plain");
        }
        PackageManager pm = activity.getPackageManager();
        // The handler list is queried twice, once with no flags and once with MATCH_ALL, which can
        // return activities the plain query filters out. Both loops below build from their own
        // results, so an activity can appear in both.
        List<ResolveInfo> resInfo_default = pm.queryIntentActivities(intent, 0);
        List<ResolveInfo> resInfo_intent = pm.queryIntentActivities(intent , PackageManager.MATCH_ALL);
        List<Intent> targetedShareIntents = new ArrayList<>();
        List<ComponentName> excludedComponents = new ArrayList<>();
        if(!resInfo_default.isEmpty()){
            for (ResolveInfo info : resInfo_default) {
                ActivityInfo appInfo = info.activityInfo;
                boolean found = false;
                // Matching is a substring test on the package name: an entry "mail" matches every
                // package whose name contains "mail". The first list entry that matches wins and
                // the inner loop stops.
                for(String share_app : packages){
                    if (appInfo.packageName.contains(share_app)) {
                        Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
                        targetedShareIntent.setPackage(appInfo.packageName);
                        targetedShareIntent.setComponent(new ComponentName(appInfo.packageName, appInfo.name));
                        if(!TextUtils.isEmpty(subject)){
                            targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        }
                        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, text);
                        targetedShareIntent.setType("text/plain");
                        // LabeledIntent carries the resolved activity's label resource and icon,
                        // so a pre-N chooser can show the real app entry for an intent added as an
                        // initial intent.
                        targetedShareIntents.add(new LabeledIntent(targetedShareIntent, appInfo.packageName, info.labelRes, info.icon));
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // Every resolved activity that matched no package string is collected here and
                    // later passed as EXTRA_EXCLUDE_COMPONENTS on API 24 and up.
                    excludedComponents.add(new ComponentName(appInfo.packageName, appInfo.name));
                }
            }
        }
        if(!resInfo_intent.isEmpty()){
            for (ResolveInfo info : resInfo_intent) {
                ActivityInfo appInfo = info.activityInfo;
                Log.i("SendShareDelegate", appInfo.packageName);
                boolean found = false;
                for(String share_app : packages){
                    if (appInfo.packageName.contains(share_app)) {
                        Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
                        targetedShareIntent.setPackage(appInfo.packageName);
                        targetedShareIntent.setComponent(new ComponentName(appInfo.packageName, appInfo.name));
                        if(!TextUtils.isEmpty(subject)){
                            targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        }
                        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, text);
                        targetedShareIntent.setType("text/plain");

                        LabeledIntent l_intent = new LabeledIntent(targetedShareIntent, appInfo.packageName, info.labelRes, info.icon);
                        if(!targetedShareIntents.contains(l_intent))
                            targetedShareIntents.add(l_intent);

                        found = true;
                        break;
                    }
                }
                if (!found) {
                    ComponentName com_name =  new ComponentName(appInfo.packageName, appInfo.name);
                    // ComponentName compares by package and class name, so an activity returned by
                    // both queries goes into the exclusion list only once.
                    if(!excludedComponents.contains(com_name))
                        excludedComponents.add(com_name);
                }
            }
        }
        Intent shareChooser = null;
        // Three chooser layouts by API level. On 24 and up, the system chooser over the base
        // intent minus the excluded components. On 23, an empty intent wrapped by createChooser,
        // with the targeted intents as initial intents. Below 23, the first targeted intent
        // becomes the chooser target and the rest are initial intents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and up, no matching target means every resolved activity is excluded, so
            // the method shows a toast and returns instead of opening an empty chooser.
            if (targetedShareIntents.size() <= 0) {
                ActivityUtil.showToast("No apps to share");
                return;
            }
            shareChooser = new Intent(Intent.ACTION_CHOOSER);
            shareChooser.putExtra(Intent.EXTRA_INTENT, intent);
            shareChooser.putExtra(Intent.EXTRA_TITLE, "Send...");
            shareChooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excludedComponents.toArray(new ComponentName[excludedComponents.size()]));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                shareChooser = new Intent();
            } else {
                if (targetedShareIntents.size() <= 0) {
                    ActivityUtil.showToast("No apps to share");
                    return;
                }
                // remove(0) takes the first targeted intent out of the list, so it does not show
                // up a second time among EXTRA_INITIAL_INTENTS.
                shareChooser = targetedShareIntents.remove(0);
            }
            shareChooser = Intent.createChooser(shareChooser, "Send...");
            if (null == shareChooser)return;
            shareChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
        }
        Intent intent1 = new Intent(activity, SendSelectorReceiver.class);
        intent1.setAction("com.privirix.qcsdk.abroad.misc.SendSelectorReceiver.SEND_SUCCESS");
        // The PendingIntent uses request code 10023, the same code as startActivityForResult
        // below. FLAG_UPDATE_CURRENT makes repeated shares reuse one PendingIntent with fresh
        // extras. From API 31 a mutability flag is required, and it is mutable there so the
        // chooser can add the chosen component to the broadcast.
        PendingIntent gcSender = PendingIntent.getBroadcast(activity, 10023, intent1, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ?  PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        // EXTRA_CHOSEN_COMPONENT_INTENT_SENDER exists only from API 22, so older devices open the
        // chooser without the selection broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            shareChooser.putExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER, gcSender.getIntentSender());
        }
        // The result comes back to the activity's onActivityResult with request code 10023; the
        // other two share methods use the same code, so results are told apart only by the
        // caller's own context.
        activity.startActivityForResult(shareChooser, 10023);
    }

    /**
     * Works like shareTextToApps but shares one file: the MIME type comes from getMimeType, the
     * URI from getShareUri, and the file goes in EXTRA_STREAM. Before the chooser starts, read and
     * write access to the URI is also granted to every package that resolves the chooser intent.
     */
    static  public void shareFileWithApps( Activity activity, String filePath, List<String> packages){
        Uri contentUri = null;
        if(null==packages ||  packages.size() <= 0){
            ActivityUtil.showToast("Add apps to share");
            return;
        }

        // A null filePath makes the File constructor throw NullPointerException, and a missing
        // file ends the call with a toast before any URI is created.
        File fileDocument = new File(filePath);
        if(!fileDocument.exists()){
            ActivityUtil.showToast("File not exists");
            return;
        }

        // get content protocol
        String mimeType = CallbackDispatcher.getMimeType(fileDocument);
        // getShareUri already grants read access to each listed package string; the grant loop
        // near the end covers the packages that handle the chooser itself.
        contentUri = getShareUri(activity, filePath, packages);

        Intent shareDocument = new Intent();
        {
            shareDocument.setAction("android.intent.action.SEND");
            // The grant flags on the base intent pass URI access to the target activity that the
            // chooser launches with it.
            shareDocument.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareDocument.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareDocument.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareDocument.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareDocument.setType(mimeType);
        }
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> resInfo_default = pm.queryIntentActivities(shareDocument, 0);
        List<ResolveInfo> resInfo_intent = pm.queryIntentActivities(shareDocument , PackageManager.MATCH_ALL);
        List<Intent> targetedShareIntents = new ArrayList<>();
        List<ComponentName> excludedComponents = new ArrayList<>();
        if(!resInfo_default.isEmpty()){
            for (ResolveInfo info : resInfo_default) {
                ActivityInfo appInfo = info.activityInfo;
                Log.i("SendShareDelegate", appInfo.packageName);
                boolean found = false;
                for(String share_app : packages){
                    if (appInfo.packageName.contains(share_app)) {
                        Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
                        targetedShareIntent.setPackage(appInfo.packageName);
                        targetedShareIntent.setComponent(new ComponentName(appInfo.packageName, appInfo.name));
                        targetedShareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        targetedShareIntent.setType(mimeType);
                        targetedShareIntents.add(new LabeledIntent(targetedShareIntent, appInfo.packageName, info.labelRes, info.icon));
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    excludedComponents.add(new ComponentName(appInfo.packageName, appInfo.name));
                }
            }
        }
        if(!resInfo_intent.isEmpty()){
            for (ResolveInfo info : resInfo_intent) {
                ActivityInfo appInfo = info.activityInfo;
                Log.i("SendShareDelegate", appInfo.packageName);
                boolean found = false;
                for(String share_app : packages){
                    if (appInfo.packageName.contains(share_app)) {
                        Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
                        targetedShareIntent.setPackage(appInfo.packageName);
                        targetedShareIntent.setComponent(new ComponentName(appInfo.packageName, appInfo.name));
                        targetedShareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        targetedShareIntent.setType(mimeType);

                        LabeledIntent l_intent = new LabeledIntent(targetedShareIntent, appInfo.packageName, info.labelRes, info.icon);
                        if(!targetedShareIntents.contains(l_intent))
                            targetedShareIntents.add(l_intent);

                        found = true;
                        break;
                    }
                }
                if (!found) {
                    ComponentName com_name =  new ComponentName(appInfo.packageName, appInfo.name);
                    if(!excludedComponents.contains(com_name))
                        excludedComponents.add(com_name);
                }
            }
        }
        Intent shareChooser = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (targetedShareIntents.size() <= 0) {
                ActivityUtil.showToast("No apps to share");
                return;
            }
            // Only logging: prints each excluded package before the N+ chooser is built.
            for (ComponentName componentName : excludedComponents) {
                Log.i("SendShareDelegate", "excludedComponents:" +componentName.getPackageName());
            }
            shareChooser = new Intent(Intent.ACTION_CHOOSER);
            shareChooser.putExtra(Intent.EXTRA_INTENT, shareDocument);
            shareChooser.putExtra(Intent.EXTRA_TITLE, "Send...");
            shareChooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excludedComponents.toArray(new ComponentName[excludedComponents.size()]));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                shareChooser = new Intent();
            } else {
                if (targetedShareIntents.size() <= 0) {
                    ActivityUtil.showToast("No apps to share");
                    return;
                }
                shareChooser = targetedShareIntents.remove(0);
            }
            shareChooser = Intent.createChooser(shareChooser, "Send...");
            if (null == shareChooser)return;
            shareChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
        }
        Intent intent1 = new Intent(activity, SendSelectorReceiver.class);
        intent1.setAction("com.privirix.qcsdk.abroad.misc.SendSelectorReceiver.SEND_SUCCESS");
        PendingIntent gcSender = PendingIntent.getBroadcast(activity, 10023, intent1, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ?  PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            shareChooser.putExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER, gcSender.getIntentSender());
        }
        // The activities that handle the chooser intent are found with MATCH_DEFAULT_ONLY, and
        // each of their packages gets read and write access to the content URI before the chooser
        // starts.
        List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(shareChooser, PackageManager.MATCH_DEFAULT_ONLY);
        Iterator iterator = resInfoList.iterator();
        while(iterator.hasNext()) {
            ResolveInfo resolveInfo = (ResolveInfo)iterator.next();
            String packageName = (resolveInfo).activityInfo.packageName;
            activity.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        activity.startActivityForResult(shareChooser, 10023);
    }

    /**
     * @param activity      app activity
     * @param copyText      text copied to the clipboard and shared with the file
     * @param filePath      path of the file to share
     * @param packages      packages
     */
    static  public void shareFileToApps( Activity activity, String copyText, String filePath, List<String> packages) {
        // Same flow as shareFileWithApps, plus optional text: a non-empty copyText is trimmed onto
        // the clipboard and also sent as EXTRA_TEXT with the file. A null or empty copyText skips
        // both.
        Uri contentUri = null;
        if(null==packages ||  packages.size() <= 0){
            ActivityUtil.showToast("Add apps to share");
            return;
        }
        
        File fileDocument = new File(filePath);
        if(!fileDocument.exists()){
            ActivityUtil.showToast("File not exists");
            return;
        }

        // get content protocol
        String mimeType = CallbackDispatcher.getMimeType(fileDocument);
        contentUri = getShareUri(activity, filePath, packages);

        Intent shareDocument = new Intent();
        {
            shareDocument.setAction("android.intent.action.SEND");
            shareDocument.putExtra(Intent.EXTRA_STREAM, contentUri);
            // The clipboard write happens here while the intent is built, so the text is on the
            // clipboard even if the method later returns with "No apps to share".
            if(!TextUtils.isEmpty(copyText)){
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(copyText.trim());
                shareDocument.putExtra(Intent.EXTRA_TEXT, copyText);
            }
            shareDocument.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareDocument.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareDocument.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareDocument.setType(mimeType);
        }
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> resInfo_default = pm.queryIntentActivities(shareDocument, 0);
        List<ResolveInfo> resInfo_intent = pm.queryIntentActivities(shareDocument , PackageManager.MATCH_ALL);
        List<Intent> targetedShareIntents = new ArrayList<>();
        List<ComponentName> excludedComponents = new ArrayList<>();
        if(!resInfo_default.isEmpty()){
            for (ResolveInfo info : resInfo_default) {
                ActivityInfo appInfo = info.activityInfo;
                boolean found = false;
                for(String share_app : packages){
                    if (appInfo.packageName.contains(share_app)) {
                        Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
                        targetedShareIntent.setPackage(appInfo.packageName);
                        targetedShareIntent.setComponent(new ComponentName(appInfo.packageName, appInfo.name));
                        targetedShareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        // Targeted intents from the first query add the untrimmed copyText next to
                        // the stream, in the same way as the base intent.
                        if(!TextUtils.isEmpty(copyText)){
                            targetedShareIntent.putExtra(Intent.EXTRA_TEXT, copyText);
                        }
                        targetedShareIntent.setType(mimeType);
                        targetedShareIntents.add(new LabeledIntent(targetedShareIntent, appInfo.packageName, info.labelRes, info.icon));
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    excludedComponents.add(new ComponentName(appInfo.packageName, appInfo.name));
                }
            }
        }
        if(!resInfo_intent.isEmpty()){
            for (ResolveInfo info : resInfo_intent) {
                ActivityInfo appInfo = info.activityInfo;
                boolean found = false;
                Log.i("SendShareDelegate", appInfo.packageName);
                for(String share_app : packages){
                    if (appInfo.packageName.contains(share_app)) {
                        Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
                        targetedShareIntent.setPackage(appInfo.packageName);
                        targetedShareIntent.setComponent(new ComponentName(appInfo.packageName, appInfo.name));
                        targetedShareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        targetedShareIntent.setType(mimeType);

                        LabeledIntent l_intent = new LabeledIntent(targetedShareIntent, appInfo.packageName, info.labelRes, info.icon);
                        if(!targetedShareIntents.contains(l_intent))
                            targetedShareIntents.add(l_intent);

                        found = true;
                        break;
                    }
                }
                if (!found) {
                    ComponentName com_name =  new ComponentName(appInfo.packageName, appInfo.name);
                    if(!excludedComponents.contains(com_name))
                        excludedComponents.add(com_name);
                }
            }
        }
        Intent shareChooser = null;
        // The API-level branching here is the same as in shareTextToApps: N+ excludes non-matching
        // components, 23 wraps an empty intent, and older versions promote the first targeted
        // intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (targetedShareIntents.size() <= 0) {
                ActivityUtil.showToast("No apps to share");
                return;
            }
            shareChooser = new Intent(Intent.ACTION_CHOOSER);
            shareChooser.putExtra(Intent.EXTRA_INTENT, shareDocument);
            shareChooser.putExtra(Intent.EXTRA_TITLE, "Send...");
            shareChooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excludedComponents.toArray(new ComponentName[excludedComponents.size()]));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                shareChooser = new Intent();
            } else {
                if (targetedShareIntents.size() <= 0) {
                    ActivityUtil.showToast("No apps to share");
                    return;
                }
                shareChooser = targetedShareIntents.remove(0);
            }
            shareChooser = Intent.createChooser(shareChooser, "Send...");
            if (null == shareChooser)return;
            shareChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
        }
        Intent intent1 = new Intent(activity, SendSelectorReceiver.class);
        intent1.setAction("com.privirix.qcsdk.abroad.misc.SendSelectorReceiver.SEND_SUCCESS");
        PendingIntent gcSender = PendingIntent.getBroadcast(activity, 10023, intent1,
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ?  PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            shareChooser.putExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER, gcSender.getIntentSender());
        }
        // Same grant step as in shareFileWithApps, written as a for-each loop: every package that
        // resolves the chooser intent gets read and write access to the URI.
        List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(shareChooser, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            activity.grantUriPermission(resolveInfo.activityInfo.packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        activity.startActivityForResult(shareChooser, 10023);
    }

    /**
     * Builds the URI a receiving app reads the file through. On API 24 and up FileProvider makes a
     * content URI under an authority formed from the app's package name plus a fixed suffix, and
     * that authority must match a provider declared in the manifest. FileProvider throws
     * IllegalArgumentException for a file outside its configured paths. Older versions get a plain
     * file URI. Each string in packages then gets read permission; a null list throws
     * NullPointerException.
     */
    public static  Uri getShareUri(Context context, String file_path, List<String> packages){
        File fileDocument = new File(file_path);
        Uri contentUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".privirix.fileprovider", fileDocument);
        } else {
            contentUri = Uri.fromFile(fileDocument);
        }

        for (String packageName : packages) {
            context.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return contentUri;
    }
    /**
     * A null argument is ignored, and a failure while closing is only printed, so cleanup code can
     * call this without its own try block.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the file line by line with the platform default charset and joins the lines with no
     * separator, so a file holding "a\nb" gives "ab". result is set only after the whole file is
     * read, so a missing file or a read error returns null rather than partial text.
     */
    public static String readFileLines(String path) {
        String result = null;
        BufferedReader bufReader = null;
        StringBuffer buff = new StringBuffer();
        try {
            FileInputStream fileInputStream = new FileInputStream(path);
            bufReader = new BufferedReader(new InputStreamReader(fileInputStream));
            String line = "";
            while((line = bufReader.readLine()) != null) {
                buff.append(line);
            }
            result = buff.toString();
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            if(bufReader!=null) {
                try {
                    bufReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Replaces the whole preference file with the given entries: each key with a non-null value is
     * hashed with CryptoUtil.md5Hex and its value encrypted with aesEncrypt using NetSec.key and
     * NetSec.iv, then editor.clear() drops all earlier entries before the new ones are written.
     * The key and value arrays are changed in place, so the caller's arrays hold hashed keys and
     * ciphertext afterwards. value must be at least as long as key.
     */
    public static void saveSecurePrefs(String name, String[] key, String[] value) {
        try {
            if (key != null) {
                for(int i=0; i < key.length; ++i) {
                    // Only entries with a non-null value are hashed and encrypted; a null value
                    // leaves its key as given and is handled by editor.remove below.
                    if (value[i] != null) {
                        key[i] = CryptoUtil.md5Hex(key[i]);
                        value[i] = CryptoUtil.aesEncrypt(value[i], NetSec.key, NetSec.iv.getBytes());
                    }
                }
            }

            // The editor is created only after every value is encrypted, so an exception during
            // encryption skips the write entirely, although the arrays may already be partly
            // changed.
            SharedPreferences pref = ActivityUtil.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.clear();
            if (key != null) {
                for(int i=0; i < key.length; ++i) {
                    if (value[i] == null) {
                        editor.remove(key[i]);
                    } else {
                        editor.putString(key[i], value[i]);
                    }
                }
            }

            // apply() updates the in-memory preferences at once and writes to disk in the
            // background; exceptions from any step are printed and not passed on.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Hashes every key in place in the caller's array, reads the stored strings in the same order,
     * and decrypts the non-null ones. A key with no entry gives a null element, a decryption
     * failure on any element turns the whole result into null, and a null key array throws
     * NullPointerException.
     */
    public static String[] loadSecurePrefs(String name, String[] key) {
        for(int i = 0; i < key.length; ++i) {
            key[i] = CryptoUtil.md5Hex(key[i]);
        }
        SharedPreferences pref = ActivityUtil.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        List<String> list = new ArrayList<>(key.length);
        for (String value : key) {
            list.add(pref.getString(value, null));
        }
        String value[] = list.toArray(new String[0]);
        try {
            for (int i = 0; i < value.length; ++i) {
                if (value[i] != null) {
                    value[i] = CryptoUtil.aesDecrypt(value[i], NetSec.key, NetSec.iv.getBytes());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            value = null;
        }
        return value;
    }
    /**
     * Writes or removes one entry under the MD5 of the key; unlike saveSecurePrefs it leaves the
     * file's other entries alone. A null value removes the entry. If encryption throws, the method
     * returns before apply(), so the stored value stays as it was.
     */
    public static void saveSecurePref(String name, String key, String value) {
        key = CryptoUtil.md5Hex(key);
        SharedPreferences pref = ActivityUtil.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        if (value == null)  {
            editor.remove(key);
        } else {
            try {
                String encString = CryptoUtil.aesEncrypt(value, NetSec.key, NetSec.iv.getBytes());
                editor.putString(key, encString);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        editor.apply();
    }

    /**
     * Returns the decrypted value, or null when the hashed key has no entry or when reading or
     * decrypting throws; callers cannot tell those cases apart.
     */
    public static String getSecurePref(String name, String key) {
        key = CryptoUtil.md5Hex(key);
        SharedPreferences pref = ActivityUtil.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        String value = null;
        try {
            value = pref.getString(key, null);
            if (value != null) {
                value = CryptoUtil.aesDecrypt(value, NetSec.key, NetSec.iv.getBytes());
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return value;
    }


    /**
     * Copies the stream to the file with a 16 KiB buffer and returns the bytes written; a
     * 40,000-byte stream takes reads of 16384, 16384 and 7232 and returns 40000. Any exception
     * during open, read or write makes the result 0, even when some bytes already reached the
     * file. The caller's input stream is closed here as well.
     */
    public static long copyStreamToFile(InputStream is, String filePath) {
        OutputStream os  = null;
        long copybyte =0;
        try {
            FileOutputStream fos =new FileOutputStream(filePath);
            os = new BufferedOutputStream(fos, 1024*16);
            byte[] bytes =new byte[1024*16];
            int count =0;
            // read returns -1 at end of stream; the loop also stops on 0, which read returns only
            // for a zero-length buffer, and this buffer is never empty.
            while((count = is.read(bytes)) > 0) {
                os.write(bytes,0,count);
                copybyte +=count;
            }
        } catch (Exception e) {
            e.printStackTrace();
            copybyte = 0;
        }finally {
            if(is !=null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Closing the buffered stream flushes the last bytes; an IOException from that flush
            // is only printed, and the byte count is still returned.
            if(os !=null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return copybyte;
    }
    /**
     * Reads the whole file in 4096-char chunks with the default charset and keeps line breaks. It
     * never returns null: on an error it returns whatever was read so far, which is an empty
     * string when the file cannot be opened.
     */
    public static String readFileToString(File file) {
        StringBuilder buffer = new StringBuilder();
        FileInputStream fileInputStream = null;
        InputStreamReader reader = null;
        try {
            fileInputStream = new FileInputStream(file);
            reader = new InputStreamReader(fileInputStream);
            char[] buf = new char[0x1000];
            int readedLen;
            while (true) {
                readedLen = reader.read(buf);
                if (-1 != readedLen) {
                    buffer.append(buf, 0,readedLen);
                } else {
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // The reader is closed before the underlying stream; closing a FileInputStream that is
            // already closed has no effect, so the second call does no harm.
            closeQuietly(reader);
            closeQuietly(fileInputStream);
        }
        return buffer.toString();
    }

    /**
     * Runs a RetryQueryTask for "inapp" and one for "subs" through
     * BillingManager.connectAndRunOnce, each only when BillingManager reports that type as
     * enabled; with both enabled, two tasks are queued.
     */
    public static void queryAllUpdates(){
        if (BillingManager.INSTANCE.isInAppType()) {
            Log.i("","queryUpdates InApp");
            BillingManager.INSTANCE.connectAndRunOnce(new RetryQueryTask(BillingManager.INSTANCE,  "inapp", false), true);
        }
        if (BillingManager.INSTANCE.isSubsType()) {
            Log.i("","queryUpdates Subs");
            BillingManager.INSTANCE.connectAndRunOnce(new RetryQueryTask(BillingManager.INSTANCE,  "subs", false), true);
        }
    }

    /**
     * The last order passed on is b() of the Purchase cached for productId, or "{}" when none is
     * cached; a null billing_version becomes "". queryAndConsume receives the purchase JSON
     * unchanged.
     */
    public static void consumeGooglePurchase(JSONObject purchaseJson, String productId, String billing_version){
        Log.d("", "consume");
        String last_order = null==SkuCache.instance.getPurchase(productId) ? null : SkuCache.instance.getPurchase(productId).b();
        BillingManager.INSTANCE.queryAndConsume(purchaseJson, productId, null==billing_version ? "" : billing_version, null==last_order ? "{}" : last_order);
    }

    /**
     * Server check run before a Google purchase. Null details report state 16 and stop. Otherwise
     * a GET with the token and app language goes to the pay-check endpoint, and
     * UserPayCheckCallback receives the activity, successCallback and details, so the purchase
     * continues only from that response handling.
     */
    public static void checkGooglePayment(Activity activity, SkuDetails targetDetails, Runnable successCallback) {
        if(null==targetDetails){
            Log.e("","userPayCheck: details null");
            notifyGoogleState(16, "userPayCheck sku details null");
            return;
        }

        long price = 0;
        try {
            // The value from c() is divided by 10000 and rounded half up to a whole number:
            // 4,990,000 gives 499 and 12,345,000 (1234.5) gives 1235.
            BigDecimal bDeimal = new BigDecimal(targetDetails.c());
            price = bDeimal.divide(new BigDecimal(10000), 0, BigDecimal.ROUND_HALF_UP).longValue();
        }catch (Exception ex){
            ex.printStackTrace();
            price =targetDetails.c()/10000;
        }
        HashMap<String, String> headersMap = new HashMap<>();
        headersMap.put("Authorization", "Bearer " + AccountManager.INSTANCE.getToken());
        headersMap.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());
        HashMap<String,Object> paramsMap = new HashMap<>();
        paramsMap.put("price", price);
        paramsMap.put("currency", targetDetails.d());
        //userPayCheck
        String checkPayURL = String.format(Locale.getDefault(), buildRegionUrl("https://%s.novasdk.example/user/pay/check")+"?price=%s&currency=%s", price, targetDetails.d());
        new DebugLog().sendRequest(new String[]{checkPayURL}, headersMap, null, HttpClient.HttpMethod.GET,  new UserPayCheckCallback(activity, successCallback, targetDetails), true);
    }

    /**
     * Amazon version of the pay check: the GET carries the string from Product.getPrice()
     * unchanged and an empty currency, and PayCheckCallback receives successCallback to continue
     * the purchase.
     */
    public static void checkAmazonPayment(Activity activity, Product targetDetails, Runnable successCallback) {
        if(null==targetDetails){
            Log.e("AmazonIap","userPayCheck: details null");
            notifyAmazonState(16, "userPayCheck sku details null");
            return;
        }

        HashMap<String, String> headersMap = new HashMap<>();
        headersMap.put("Authorization", "Bearer " + AccountManager.INSTANCE.getToken());
        headersMap.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());
        HashMap<String,Object> paramsMap = new HashMap<>();
        paramsMap.put("price", targetDetails.getPrice());
        paramsMap.put("currency", "");
        paramsMap.put("channel", "amazon");
        //userPayCheck
        String checkPayURL = String.format(Locale.getDefault(), buildRegionUrl("https://%s.novasdk.example/user/pay/check")+"?price=%s&currency=%s", targetDetails.getPrice(), "");
        new DebugLog().sendRequest(new String[]{checkPayURL}, headersMap, null, HttpClient.HttpMethod.GET,  new PayCheckCallback(activity, successCallback, targetDetails), true);
    }

    /**
     * Starts a Google purchase. A user with no primary account gets the localized "not logged in"
     * box (unless AppConfig.hideMsgBox is set) and state 10. Otherwise the product's in-app flag
     * is recorded, and either the cached details go through checkGooglePayment with a
     * PurchaseRunnable, or the details are queried first.
     */
    public static void startGooglePurchase(Activity activity, String productId, String type){
        if (AccountManager.INSTANCE.getPrimaryType() == Account.AccountType.None) {
            if (!AppConfig.hideMsgBox) {
                ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_login_yet_not,"qc_sdk_login_yet_not"), activity);
            }
            notifyGoogleState(10, "not login");
            return;
        }
        Log.d("","purchase");
        DebugLog.reportError("start google purchase ");
        // The type recorded here is what SkuCache.isInApp returns later in verifyGooglePurchase
        // and googlePurchaseCallback, so it has to be set before the purchase flow runs.
        SkuCache.instance.resolveInApp(productId,  "inapp".equals(type));
        BillingManager iabMgr = BillingManager.INSTANCE;
        SkuDetails targetDetails = SkuCache.instance.getSkuDetails(productId);
        if(null!=targetDetails){
            DebugLog.reportError("purchase to BillingMgr userPayCheck ");
            checkGooglePayment(activity, targetDetails, new PurchaseRunnable(iabMgr, activity, targetDetails));
        }else{
            List<String> skuList = new ArrayList<>(1);
            skuList.add(productId);
            // Both counters on the manager are reset before a new details query, so counts from an
            // earlier query do not carry over into this one; the listener is given the activity
            // and productId to go on once details arrive.
            iabMgr.repeatCount = 0;
            iabMgr.serviceBrokenCount = 0;
            iabMgr.querySkuDetailsAsync(skuList, type, new SkuDetailsQueryListener(iabMgr, activity, skuList, productId), new NoOpSkuErrorTask(iabMgr));
        }
    }

    /**
     * Verifies a Google purchase with the server. The purchase JSON must hold "sku", "server_id",
     * "order_id", "cny_cent" and "usd_price"; a missing one throws JSONException and is reported
     * as state 16, as is any other exception, including a non-numeric game ID. The cached
     * Purchase, SkuDetails and in-app flag for the sku decide between re-querying details, a
     * delayed retry, direct consumption of the test product, and the POST to the verify endpoint.
     */
    public static  void verifyGooglePurchase(JSONObject purchaseJson, int retry){
        DebugLog.reportError("iabVerify verifyIabPurchase, retryCnt:  "+retry);
        try {
            String productId = purchaseJson.getString("sku");
            Purchase purchase = SkuCache.instance.getPurchase(productId);
            SkuDetails skuDetails = SkuCache.instance.getSkuDetails(productId);
            boolean isInapp = SkuCache.instance.isInApp(productId);
            boolean reqSkuState = true;
            // Without cached details, a request of the form
            // {"sku_list":[{"sku":id,"consumable":isInapp}]} marks the product available and
            // starts a new details query through processGoogleOrders; reqSkuState=false sends the
            // purchase down the retry path below.
            if(null==skuDetails){
                Log.e("","verifyIabPurchase: details null");
                {
                    JSONObject googleOrder = new JSONObject();
                    try {
                        JSONArray products = new JSONArray();
                        JSONObject product = new JSONObject();
                        product.put("sku", productId);
                        product.put("consumable", isInapp);
                        products.put(product);
                        googleOrder.put("sku_list", products);
                        SkuCache.instance.setAvailable(productId, true);
                        processGoogleOrders(googleOrder, false);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                reqSkuState = false;
            }

            // A missing cached Purchase reports state 14 and starts a fresh purchase query for
            // each enabled type; this check comes after the details re-query above, so both can be
            // in flight at once.
            if(null==purchase){
                Log.e("","verifyIabPurchase: purchase null");
                notifyGoogleStateWithObject(purchaseJson, 14,"verifyIabPurchase: purchase null");
                queryAllUpdates();
                DebugLog.reportError("verifyIabPurchase: purchase null, sku: "+ productId);
                return;
            }
            // sku details missing: acknowledge the purchase or schedule a retry
            if(!reqSkuState){
                List<Purchase> pendingPurchases = new ArrayList<>();
                if(purchase.d() == 1) {
                    if (!purchase.h()) {
                        BillingManager.INSTANCE.acknowledgePurchase(purchase);
                    } else {
                        pendingPurchases.add(purchase);
                    }
                }
                if(pendingPurchases.size() > 0){
                    long delayTime = 10000;
                    try {
                        SkuCache skuCache = SkuCache.instance;
                        long progress_qc;
                        // The progress counter is read from SkuCache.entries while holding the
                        // SkuCache monitor; a product with no entry counts as 0.
                        synchronized (skuCache) {
                            SkuCache.SkuEntry skuInfo;
                            if (productId != null && (skuInfo = skuCache.entries.get(productId)) != null) {
                                progress_qc = skuInfo.progress;
                            } else {
                                progress_qc = 0;
                            }
                        }

                        // Retry backoff: the counter goes up by one each time and is stored,
                        // progress 1 to 5 waits progress×5 s (3 gives 15000 ms), above 5 waits 60
                        // s, and once progress passes 20 no further retry is posted.
                        progress_qc +=1;
                        SkuCache.instance.setProgress(productId, progress_qc);
                        if(progress_qc > 0 && progress_qc <=5){
                            delayTime =progress_qc*5*1000;
                        }else if(progress_qc > 5){
                            delayTime =1000*60;
                        }
                        if(progress_qc <=20) {
                            new Handler(Looper.getMainLooper()).postDelayed(new PurchaseRetryTask(), delayTime);
                        }

                    }catch (Exception e){e.printStackTrace();}
                }

                notifyGoogleStateWithObject(purchaseJson, 14, "verifyIabPurchase: details null");
                DebugLog.reportError("verifyIabPurchase: details null, sku: " + productId + " , purchase purchase_json: " + purchase.b());
                return;
            }else if("android.test.purchased".equals(productId)){
                consumeGooglePurchase(purchaseJson, productId, "");
                return;
            }
            // A successful path resets the retry counter, so a later failure for the same product
            // starts the backoff again at 5 s.
            SkuCache.instance.setProgress(productId, 0);
            // verify server
            long price = 0;
            try {
                BigDecimal bDeimal = new BigDecimal(skuDetails.c());
                // Same rounding as in checkGooglePayment: c() divided by 10000, half up, sent as
                // "price".
                price = bDeimal.divide(new BigDecimal(10000), 0, BigDecimal.ROUND_HALF_UP).longValue();
            }catch (Exception ex){
                ex.printStackTrace();
                price =skuDetails.c()/10000;
            }
            HashMap<String, String> headersMap = new HashMap<>();
            headersMap.put("Authorization", "Bearer " + AccountManager.INSTANCE.getToken());
            headersMap.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("game_id", Integer.parseInt(ActivityUtil.getQcGameID()));
            paramsMap.put("server_id", purchaseJson.getInt("server_id"));
            paramsMap.put("product_id", productId);
            paramsMap.put("product_desc", skuDetails.f());
            paramsMap.put("channel", "google");
            paramsMap.put("trade_no", purchaseJson.getString("order_id"));
            paramsMap.put("price", price);
            paramsMap.put("cny_price", purchaseJson.getLong("cny_cent"));
            paramsMap.put("usd_price", purchaseJson.getLong("usd_price"));
            paramsMap.put("currency", skuDetails.d());
            // optString returns "" for a missing key, so "notify_url" and "extra" are optional,
            // unlike the fields read with getString, getInt and getLong.
            paramsMap.put("notify_url", purchaseJson.optString("notify_url"));
            paramsMap.put("extra", purchaseJson.optString("extra"));
            paramsMap.put("out_trade_no", purchase.a());
            paramsMap.put("purchase_sign", purchase.f());
            paramsMap.put("purchase_json", purchase.b());

            String payURL = buildRegionUrl("https://%s.novasdk.example/pay/verify");
            // PurchaseVerifyCallback gets the retry count, the purchase JSON, productId and the
            // Purchase, so whatever happens after the server answers is decided there.
            new DebugLog().sendRequest(new String[]{payURL}, headersMap, paramsMap, HttpClient.HttpMethod.POST, new PurchaseVerifyCallback(retry, purchaseJson, productId, purchase), true);
        }catch (Exception e){
            e.printStackTrace();
            notifyGoogleStateWithObject(purchaseJson, 16, "iabVerify verifyIabPurchase exception error");
            DebugLog.reportError("iabVerify verifyIabPurchase, Exception :  " + e.getLocalizedMessage());
        }
    }

    /**
     * Verifies an Amazon purchase with the server. Checks run in order: a missing Amazon user ID
     * re-queries user data and purchase updates and reports state 14. Missing product details
     * start a product re-query and mark the retry path. A missing receipt re-queries and reports
     * 14. Missing details pass a receipt that is not canceled to amazonPurchaseCallback with state
     * 1. The test product is consumed directly; everything else is POSTed for verification.
     */
    public static void verifyAmazonPurchase(JSONObject purchaseJson, int retry){
        DebugLog.reportError("verifyIapPurchase retryCnt: "+retry);
        try {
            String productId = purchaseJson.getString("sku");
            String receipt_id = purchaseJson.getString("receipt_id");
            Receipt purchase = AmazonIapHelper.instance.getReceipt(receipt_id, AmazonIapHelper.instance.userId);
            Product productDetails = AmazonIapHelper.instance.getProduct(productId);
            boolean reqSkuState = true;

            String amazonUserId = AmazonIapHelper.instance.userId;
            if(null==amazonUserId){
                Log.e("AmazonIap","verifyIapPurchase: amazonUserId null");
                queryAmazonData();
                DebugLog.reportError("verifyIapPurchase: amazonUserId null");
                notifyAmazonState(14, "verifyIapPurchase: amazonUserId null");
                return;
            }

            if(null==receipt_id){
                Log.e("AmazonIap","verifyIapPurchase: receiptId null");
                ActivityUtil.showToast("verifyIapPurchase: receiptId null");
                DebugLog.reportError("verifyIapPurchase: receiptId null");
                notifyAmazonState(14, "verifyIapPurchase: receiptId null");
                return;
            }else if(null==productDetails){
                Log.e("AmazonIap","verifyIapPurchase: details null");
                DebugLog.reportError("verifyIapPurchase: details null");
                {
                    // The request built here is what restorePurchases reads: "sku_type", a
                    // "sku_list" of objects with "sku", and the upper-cased marketplace under the
                    // "markpetplace_list" key, which has to match the key restorePurchases reads.
                    JSONObject iapOrder = new JSONObject();
                    try {
                        iapOrder.put("sku_type", "inapp");
                        JSONArray products = new JSONArray();
                        JSONObject product = new JSONObject();
                        product.put("sku", productId);
                        products.put(product);
                        iapOrder.put("sku_list", products);
                        JSONArray markpetplaces = new JSONArray();
                        markpetplaces.put(AmazonIapHelper.instance.marketplace.toUpperCase());
                        iapOrder.put("markpetplace_list", markpetplaces);
                        restorePurchases(iapOrder);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                reqSkuState = false;
            }

            if(null==purchase){
                Log.e("AmazonIap","verifyIapPurchase: purchase null");
                queryAmazonData();
                DebugLog.reportError("verifyIapPurchase: purchase null, sku: "+ productId+", receiptId: "+receipt_id);
                notifyAmazonState(14, "verifyIapPurchase: purchase null");
                return;
            }
            // product details missing: pass the receipt on for processing
            if(!reqSkuState){
                List<Receipt> pendingPurchases = new ArrayList<>();
                if(!purchase.isCanceled()){
                    pendingPurchases.add(purchase);
                }
                if(pendingPurchases.size() > 0){
                    // State 1 makes amazonPurchaseCallback send one JSON per receipt with sku and
                    // receipt_id to the app callback, while state 14 still follows to report that
                    // the details were missing.
                    amazonPurchaseCallback(pendingPurchases,1, "Amazon process purchases");
                }

                DebugLog.reportError("verifyIapPurchase: details null, sku: "+ productId+", receiptId: "+receipt_id);
                notifyAmazonState(14, "verifyIapPurchase: details null");
                return;
            } else if("android.test.purchased".equals(productId)){
                consumeAmazonPurchase(receipt_id, "");
                return;
            }

            HashMap<String, String> headersMap = new HashMap<>();
            headersMap.put("Authorization", "Bearer " + AccountManager.INSTANCE.getToken());
            headersMap.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("game_id", Integer.parseInt(ActivityUtil.getQcGameID()));
            paramsMap.put("server_id", purchaseJson.getInt("server_id"));
            paramsMap.put("product_id", productId);
            paramsMap.put("product_desc", productDetails.getTitle());
            paramsMap.put("channel", "amazon");
            paramsMap.put("trade_no", purchaseJson.getString("order_id"));
            // Unlike the Google path, price is the string from getPrice() unchanged, and currency
            // comes from the purchase JSON's "currency_code" field.
            paramsMap.put("price", productDetails.getPrice());
            paramsMap.put("cny_price", purchaseJson.getLong("cny_cent"));
            paramsMap.put("usd_price", purchaseJson.getLong("usd_price"));
            paramsMap.put("currency", purchaseJson.getString("currency_code"));
            paramsMap.put("notify_url", purchaseJson.optString("notify_url"));
            paramsMap.put("extra", purchaseJson.optString("extra"));
            paramsMap.put("out_trade_no", receipt_id);
            paramsMap.put("out_trade_user_id", amazonUserId);
            String payURL = buildRegionUrl("https://%s.novasdk.example/pay/verify");
            // PurchaseVerifyCallback2 gets the retry count, the purchase JSON, the receipt ID and
            // productId for handling the server answer.
            new DebugLog().sendRequest(new String[]{payURL}, headersMap, paramsMap, HttpClient.HttpMethod.POST, new PurchaseVerifyCallback2(retry, purchaseJson, receipt_id, productId), true);
        }catch (Exception e){
            e.printStackTrace();
            notifyAmazonStateWithObject(purchaseJson, 16, "iabVerify verifyIapPurchase exception error");
        }
    }

    /**
     * Both PurchasingService calls are asynchronous; their answers reach the PurchasingListener
     * registered with the Amazon IAP library. With false, getPurchaseUpdates asks only for updates
     * since the last call.
     */
    public static void queryAmazonData() {
        String TAG = "AmazonIap";
        // Get the user's Amazon userId & marketplace
        Log.d(TAG, "onResume: call getUserData");
        PurchasingService.getUserData();

        // Pick up any purchase notifications that may have come in
        Log.d(TAG, "onResume: getPurchaseUpdates");
        PurchasingService.getPurchaseUpdates(false);
    }

    /**
     * Consumes an Amazon receipt found for the current user. An unknown receipt triggers a
     * purchase-update query instead. A consumable that is canceled is removed. An active one is
     * reported fulfilled and sent to the app callback as state 9. Otherwise the receipt is
     * fulfilled through AmazonIapManager. Subscriptions and entitlements report state 8 and are
     * not consumed.
     */
    public static void consumeAmazonPurchase(String receipt_id, String receiptId_qc) {
        String TAG = "AmazonIap";
        Log.d(TAG, "consume");
        Receipt rcp = AmazonIapHelper.instance.getReceipt(receipt_id, AmazonIapHelper.instance.userId);
        if(null != rcp){
            {
                String user_id =  AmazonIapHelper.instance.userId;
                switch (rcp.getProductType()) {
                    case CONSUMABLE:
                        try {
                            if (rcp.isCanceled()) {
                                AmazonIapManager.instance.removePurchase(rcp, user_id);
                                return;
                            }
                            rcp.getReceiptId();
                            // notifyFulfillment is called only for a receipt AmazonIapManager
                            // still lists as active; the JSON that follows holds receipt_id, sku,
                            // state 9 and the "amazon" channel.
                            if (AmazonIapManager.instance.isPurchaseActive(rcp.getReceiptId(), user_id)) {
                                PurchasingService.notifyFulfillment(rcp.getReceiptId(), FulfillmentResult.FULFILLED);

                                {
                                    JSONObject purchase = new JSONObject();
                                    try {
                                        purchase.put("receipt_id", rcp.getReceiptId());
                                        purchase.put("sku", rcp.getSku());
                                        purchase.put("state", 9);
                                        purchase.put("channel", "amazon");
                                        CallbackRegistry.getDefaultCallback().iapPurchaseCallback(purchase);
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                                DebugLog.reportError("consumeImpl amazon FulfillmentResult.FULFILLED "+ rcp.toJSON().toString());
                                return;
                            }

                            AmazonIapManager.instance.fulfillReceipt(rcp, user_id);
                            return;
                        }catch (Throwable e){
                            DebugLog.reportError("Amazon: Purchase cannot be completed, with error "+e.getMessage());
                            if(!AppConfig.hideMsgBox)
                             ActivityUtil.openMsgBox("Purchase cannot be completed, please retry");
                            notifyAmazonState(8, "Purchase cannot be completed, please retry");
                            return;
                        }
                    case SUBSCRIPTION:
                        if(!AppConfig.hideMsgBox)
                            ActivityUtil.openMsgBox("Purchase is not consumable, please retry.");
                        notifyAmazonState(8, "Purchase is not consumable, please retry.");
                        return;
                    case ENTITLED:
                        if(!AppConfig.hideMsgBox)
                            ActivityUtil.openMsgBox("Purchase is not consumable, please retry.");
                        notifyAmazonState(8, "Purchase is not consumable, please retry.");
                        return;
                }
            }

        }else {
            Log.d(TAG, "consume: getPurchaseUpdates");
            PurchasingService.getPurchaseUpdates(false);
        }
    }
    /**
     * Reads the product and marketplace arrays from the request and passes them to
     * AmazonIapManager.queryProducts. "sku_type" is read but not used, and a missing array throws
     * JSONException, which is printed, so nothing is queried.
     */
    public static void restorePurchases(JSONObject order) {
        try {
            order.optString("sku_type");
            JSONArray products = order.getJSONArray("sku_list");
            JSONArray markpetplaces = order.getJSONArray("markpetplace_list");
            if (null == products) {
                return;
            }
            if (null == markpetplaces) {
                return;
            }
            AmazonIapManager.instance.queryProducts(products, markpetplaces);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Amazon version of startGooglePurchase: same login check and state 10. With cached product
     * data the purchase goes through checkAmazonPayment with a ProductPurchaseTask. Without it,
     * the pending flag, sku and activity are stored on AmazonIapManager before product data is
     * requested, and the answer to that request arrives asynchronously.
     */
    public static void startAmazonPurchase(Activity activity, String productId){
        if (AccountManager.INSTANCE.getPrimaryType() == Account.AccountType.None) {
            if (!AppConfig.hideMsgBox) {
                ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_login_yet_not, "qc_sdk_login_yet_not"), activity);
            }
            notifyAmazonState(10, "not login");
            return;
        }

        Log.d("AmazonIap", "purchase");
        DebugLog.reportError("start amazon purchase ");
        AmazonIapManager iapMgr = AmazonIapManager.instance;
        Product targetDetails = AmazonIapHelper.instance.getProduct(productId);
        if (null != targetDetails) {
            DebugLog.reportError("purchase to AmazonIapMgr userPayCheck ");
            checkAmazonPayment(activity, targetDetails, new ProductPurchaseTask(iapMgr, targetDetails));
        } else {
            HashSet<String> productSkus = new HashSet<>();
            productSkus.add(productId);
            iapMgr.purchasePending = true;
            iapMgr.pendingSku = productId;
            iapMgr.activity = activity;
            if (!productSkus.isEmpty()) {
                try {
                    DebugLog.reportError("Amazon iap getProductData ");
                    PurchasingService.getProductData(productSkus);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Turns a billing result into JSON for the app's iabPurchaseCallback. For states other than 0
     * it may show extra in a message box (not for state 1, and not when boxes are hidden) and logs
     * each order. Then states 0, 1 and 7 send one JSON per purchase, 3, 4, 6 and 9 send one per
     * purchase or a single state-only JSON when the list is null, 5 and unknown states send a
     * state-only JSON, and 2 sends nothing.
     */
    public static void googlePurchaseCallback(List<Purchase> purchases, int state,String extra, String debugMsg){
        if(state != 0) {
            if(extra != null && !extra.equals("") && (state != 1) && !AppConfig.hideMsgBox)
            {
                ActivityUtil.openMsgBox(extra, ActivityUtil.getCurrentActivity());
            }
            if(null != purchases)
            {
                for(Purchase order : purchases)
                {
                    DebugLog.reportError("iabPurchaseCallback order: "+ order.a()+""+ order.g().toString()+" state="+state+" "+ debugMsg);
                }
            }else
            {
                DebugLog.reportError("iabPurchaseCallback purchase state="+state+" "+ debugMsg);
            }
        }
        switch(state) {
            case 5:
                Log.i("","service broken, need retry");
                try {
                    JSONObject purchaseJsonObject = new JSONObject();
                    purchaseJsonObject.put("state", state);
                    purchaseJsonObject.put("channel", "google");
                    CallbackRegistry.getDefaultCallback().iabPurchaseCallback(purchaseJsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 0:
            case 1:
            case 7:
                // A null list for states 0, 1 or 7 is only logged; the app receives nothing for
                // that call.
                if(null==purchases){
                    DebugLog.reportError("iabPurchaseCallback "+state+" with null purchaseList");
                    return;
                }
                for(Purchase order : purchases) {
                    try {
                        JSONObject purchaseJsonObject = new JSONObject();
                        boolean isInapp = true;
                        String sku = null;
                        // When g() lists several IDs, the last one sets both "sku" and the in-app
                        // flag; an empty list leaves sku null and isInapp true, so the purchase is
                        // delivered directly.
                        for (String pid : order.g()) {
                            sku = pid;
                            purchaseJsonObject.put("sku", pid);
                            isInapp = SkuCache.instance.isInApp(pid);
                        }
                        purchaseJsonObject.put("order_id", order.a());
                        if(!isInapp) {
                            purchaseJsonObject.put("purchase_is_auto_renewing", order.i());
                        }
                        purchaseJsonObject.put("channel", "google");
                        // A state-1 purchase that is not in-app has its order state checked with
                        // the server first; PurchaseResultCallback receives the JSON and the
                        // state, so that JSON reaches the app from there rather than here.
                        if(!TextUtils.isEmpty(sku) && state == 1 && !isInapp) {
                            checkOrderStatusWithRetry(order.a(), sku, new JSONObject(), new PurchaseResultCallback(purchaseJsonObject, state) , 1);
                        }else{
                            purchaseJsonObject.put("state", state);
                            CallbackRegistry.getDefaultCallback().iabPurchaseCallback(purchaseJsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 3:
            case 4:
            case 6:
            case 9:
                try {
                    if(null==purchases) {
                        JSONObject purchaseJsonObject = new JSONObject();
                        purchaseJsonObject.put("state", state);
                        purchaseJsonObject.put("channel", "google");
                        CallbackRegistry.getDefaultCallback().iabPurchaseCallback(purchaseJsonObject);
                        return;
                    }
                    for (Purchase order : purchases) {
                        JSONObject purchaseJsonObject = new JSONObject();
                        for (String pid : order.g()) {
                            purchaseJsonObject.put("sku", pid);
                        }
                        purchaseJsonObject.put("state", state);
                        purchaseJsonObject.put("order_id", order.a());
                        purchaseJsonObject.put("channel", "google");

                        CallbackRegistry.getDefaultCallback().iabPurchaseCallback(purchaseJsonObject);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                break;
            case 2:
                break;
            default: {
                try{
                    JSONObject purchaseJsonObject = new JSONObject();
                    purchaseJsonObject.put("state", state);
                    purchaseJsonObject.put("channel", "google");
                    CallbackRegistry.getDefaultCallback().iabPurchaseCallback(purchaseJsonObject);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                Log.i("","State = " + state + ", " + debugMsg);
            }
            break;
        }
    }
    /**
     * Amazon version of googlePurchaseCallback, sending to iapPurchaseCallback. Logging skips
     * states 0 and 1 and no message box is ever shown. States 0, 1 and 7 send one JSON per receipt
     * with state, sku and receipt_id, with no server order check. The other states follow the same
     * grouping as the Google version.
     */
    public static void amazonPurchaseCallback(List<Receipt> purchases, int state,String debugMsg){
        if(state != 0 && state != 1) {
            if(null != purchases)
            {
                for(Receipt order : purchases)
                {
                    DebugLog.reportError(order.getReceiptId()+" "+order.getSku()+" state="+state+" "+ debugMsg);
                }
            }else
            {
                DebugLog.reportError("iapPurchaseCallback purchase state="+state+" "+ debugMsg);
            }
        }
        switch(state) {
            case 5:
                Log.i("AmazonIap","service broken, need retry");
                 try {
                    JSONObject purchaseJsonObject = new JSONObject();
                    purchaseJsonObject.put("state", state);
                    purchaseJsonObject.put("channel", "amazon");
                    CallbackRegistry.getDefaultCallback().iapPurchaseCallback(purchaseJsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 0:
            case 1:
            case 7:
                if(null==purchases){
                    DebugLog.reportError("iapPurchaseCallback "+state+" with null purchaseList");
                    return;
                }
                for(Receipt order : purchases) {
                    try {
                        JSONObject purchaseJsonObject = new JSONObject();
                        purchaseJsonObject.put("state", state);
                        purchaseJsonObject.put("sku", order.getSku());
                        purchaseJsonObject.put("receipt_id", order.getReceiptId());
                        purchaseJsonObject.put("channel", "amazon");
                        CallbackRegistry.getDefaultCallback().iapPurchaseCallback(purchaseJsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
            case 3:
            case 4:
            case 6:
            case 9:
                try {
                    if(null==purchases) {
                        JSONObject purchaseJsonObject = new JSONObject();
                        purchaseJsonObject.put("state", state);
                        purchaseJsonObject.put("channel", "amazon");
                        CallbackRegistry.getDefaultCallback().iapPurchaseCallback(purchaseJsonObject);
                        return;
                    }
                    for (Receipt order : purchases) {
                        JSONObject purchaseJsonObject = new JSONObject();
                        purchaseJsonObject.put("sku", order.getSku());
                        purchaseJsonObject.put("receipt_id", order.getReceiptId());
                        purchaseJsonObject.put("state", state);
                        purchaseJsonObject.put("channel", "amazon");

                        CallbackRegistry.getDefaultCallback().iapPurchaseCallback(purchaseJsonObject);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                break;
            case 2:
                break;
            default: {
                try{
                    JSONObject purchaseJsonObject = new JSONObject();
                    purchaseJsonObject.put("state", state);
                    purchaseJsonObject.put("channel", "amazon");
                    CallbackRegistry.getDefaultCallback().iapPurchaseCallback(purchaseJsonObject);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                Log.i("AmazonIap","State = " + state + ", " + debugMsg);
            }
            break;
        }
    }

    // Fills the region into an API url unless it already points to the fixed host
    public static String buildRegionUrl(String apiPath) {
        // A path that already contains the fixed host is returned unchanged, so it gets no region
        // and no base override.
        if(apiPath.contains("sdk.vendor.example"))
        {
            return apiPath;
        }

        // The region picks which prefix fills the first %s: AppConfig.ServerRegion.None gives
        // "sdk-hw", every other region gives "sdk-sg".
        String targetLocate = "";
        if (AppConfig.ServerRegion.None == AppConfig.region) {
            targetLocate = "sdk-hw";
        } else {
            targetLocate = "sdk-sg";
        }
        // String.format ignores extra arguments, so a path without %s comes through unchanged; any
        // other % sequence in the path would be treated as a format specifier.
        String url = String.format(Locale.getDefault(), apiPath, targetLocate);
        // A build can point every SDK server at one base (scheme, host and port); the path stays.
        String base = ActivityUtil.getString(ActivityUtil.getAppContext(), "qc_sdk_server_base", "");
        return TextUtils.isEmpty(base) ? url : base + url.replaceFirst("^[a-z]+://[^/]+", "");
    }

    /**
     * Asks the server for the state of an order.
     * @param orderId    order to query
     * @param productId  product of the order
     * @param jsonObject purchase info passed on to the callback
     */
    public static void checkOrderStatus(String orderId, String productId, JSONObject jsonObject ) {
        // POSTs the order ID as "out_trade_no" with the token and language headers;
        // OrderQueryCallback receives jsonObject, orderId and productId to handle the answer.
        HashMap<String, String> headersMap = new HashMap<>();
        headersMap.put("Authorization", "Bearer " + AccountManager.INSTANCE.getToken());
        headersMap.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());
        HashMap<String,Object> paramsMap = new HashMap<>();
        paramsMap.put("out_trade_no", orderId);
        String testURL = buildRegionUrl("https://%s.novasdk.example/pay/order/state");
        new DebugLog().sendRequest(new String[]{testURL}, headersMap, paramsMap, HttpClient.HttpMethod.POST, new OrderQueryCallback(jsonObject, orderId, productId), true);
    }

    /**
     * Same request as checkOrderStatus, but OrderStateCallback also gets resultHandler and the
     * retry count, so the caller's handler is invoked from that callback once the server answers.
     */
    public static void checkOrderStatusWithRetry(String orderId, String productId, JSONObject jsonObject, ResultCallback resultHandler, int retry) {
        HashMap<String, String> headersMap = new HashMap<>();
        headersMap.put("Authorization", "Bearer " + AccountManager.INSTANCE.getToken());
        headersMap.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());
        HashMap<String,Object> paramsMap = new HashMap<>();
        paramsMap.put("out_trade_no", orderId);
        String testURL = buildRegionUrl("https://%s.novasdk.example/pay/order/state");
        new DebugLog().sendRequest(new String[]{testURL}, headersMap, paramsMap, HttpClient.HttpMethod.POST, new OrderStateCallback(resultHandler, jsonObject, productId, retry, orderId), true);
    }

    /**
     * Builds a fresh JSON with state, the "amazon" channel and errorMessage and passes it to
     * iapPurchaseCallback; a JSONException is only printed.
     */
    public static void notifyAmazonState(int state, String errorMsg){
        try {
            JSONObject purchaseJsonObject = new JSONObject();
            purchaseJsonObject.put("state", state);
            purchaseJsonObject.put("channel", "amazon");
            purchaseJsonObject.put("errorMessage", errorMsg);
            CallbackRegistry.getDefaultCallback().iapPurchaseCallback(purchaseJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Writes state, channel and errorMessage into the given object itself, replacing any earlier
     * values under those keys, so the caller's purchase JSON changes too; null is replaced by a
     * new object.
     */
    public static void notifyAmazonStateWithObject(JSONObject purchaseInfo, int state, String errorMsg){
        try {
            if(null==purchaseInfo){
                purchaseInfo = new JSONObject();
            }
            purchaseInfo.put("state", state);
            purchaseInfo.put("channel", "amazon");
            purchaseInfo.put("errorMessage", errorMsg);
            CallbackRegistry.getDefaultCallback().iapPurchaseCallback(purchaseInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Google counterpart of notifyAmazonState: same three fields with the "google" channel, passed
     * to iabPurchaseCallback.
     */
    public static void notifyGoogleState(int state, String errorMsg){
        try {
            JSONObject purchaseJsonObject = new JSONObject();
            purchaseJsonObject.put("state", state);
            purchaseJsonObject.put("channel", "google");
            purchaseJsonObject.put("errorMessage", errorMsg);
            CallbackRegistry.getDefaultCallback().iabPurchaseCallback(purchaseJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Like notifyAmazonStateWithObject, this changes the caller's object; in verifyGooglePurchase
     * that object is the purchase JSON itself, which then also carries state, channel and
     * errorMessage.
     */
    public static void notifyGoogleStateWithObject(JSONObject purchaseInfo, int state, String errorMsg){
        try {
            if(null==purchaseInfo){
                purchaseInfo = new JSONObject();
            }
            purchaseInfo.put("state", state);
            purchaseInfo.put("channel", "google");
            purchaseInfo.put("errorMessage", errorMsg);
            CallbackRegistry.getDefaultCallback().iabPurchaseCallback(purchaseInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the product array from the orders and queries the sku details of those products.
     * @param orders  orders holding the product array
     * @param inapp   passed on to the sku details query
     */
    public static void processGoogleOrders(JSONObject orders,boolean inapp) {
        // A missing "sku_list" makes getJSONArray throw, which is printed, so no query starts; the
        // inapp flag goes to querySkuDetailsFromJson as given, independent of any "consumable"
        // field in the array.
        try {
            JSONArray products = orders.getJSONArray("sku_list");
            if(null==products){
                return;
            }
            BillingManager.INSTANCE.querySkuDetailsFromJson(products,inapp);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * A new SimpleDateFormat on each call, because instances are not thread-safe; it uses the
     * default locale and time zone, and an invalid pattern throws IllegalArgumentException to the
     * caller.
     */
    public static String formatCurrentTime(String format){
        Date date=new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(format);

        return sdf.format(date);
    }

    /**
     * On API 23 and up the answer is whether the active network is validated by the system, and a
     * null capabilities result gives false. Below 23, or when a call throws, the method returns
     * true, so offline status is reported only on newer devices.
     */
    public static boolean hasInternetCapability(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
                if (nc != null) {
                    return nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns false for a null context, no active network, or any exception, and otherwise the
     * connected flag of the active network's NetworkInfo.
     */
    static  public boolean isNetworkConnected(Context context) {
        try {
            if (context != null) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (mNetworkInfo != null) {
                    return mNetworkInfo.isConnected();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Formats with a new SimpleDateFormat in the default locale and time zone; a null date or
     * invalid pattern throws to the caller.
     */
    public static String formatDate(Date date, String format){
        SimpleDateFormat sdf = new SimpleDateFormat(format);

        return sdf.format(date);
    }
    /**
     * Null or empty input returns null, and so does text that does not parse; parse reads from the
     * start of the text and can ignore trailing characters.
     */
    public static Date parseDate(String date, String format){
        if(TextUtils.isEmpty(date)) return null;
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            return  sdf.parse(date);
        }catch (Exception e){
            e.printStackTrace();
        }
        return  null;
    }
    /**
     * Downloads fileUrl into the app-specific external files directory, or the internal files
     * directory when that is not available, under fileName, and returns the full path. A failed
     * download or a zero-byte result returns null. The connection blocks, so on the main thread
     * Android throws NetworkOnMainThreadException, which the catch turns into a null return.
     */
    public static String downloadFile(Context context,String fileUrl, String fileName) { //文件地址、导出文件名

        String filePath = null;
        long saveByte = 0;
        InputStream is  = null;
        Log.i("FileUtil","start to downloadFile");
        try {
            // 创建保存到本地的路径
            String cachePath;
            // External storage is used when it is mounted or is built in (not removable);
            // getExternalFilesDir can still return null, and then the internal directory is used.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                File outCache = context.getExternalFilesDir(null);
                if (outCache != null) {
                    if (!outCache.exists()) {
                        outCache.mkdirs();
                    }
                    cachePath = outCache.getAbsolutePath();
                } else {
                    cachePath = null;
                }
            } else {
                cachePath = null;
            }
            String tmp = cachePath;
            if(TextUtils.isEmpty(cachePath)) {
                tmp = context.getFilesDir().getAbsolutePath();
            }

            filePath = tmp + File.separator + fileName;

            URL url = new URL(fileUrl);
            //开始连接，以流形式读出
            is = url.openConnection().getInputStream();

            File targetFile = new File(filePath);
            // An existing file is deleted first, because Files.copy without REPLACE_EXISTING
            // throws FileAlreadyExistsException when the target exists.
            if(targetFile.exists()){
                targetFile.delete();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and up java.nio copies the stream; older versions use
                // copyStreamToFile, which also closes the stream, so the close in finally may run
                // on a stream that is already closed.
                saveByte =Files.copy(is, Paths.get(filePath));
            }else {
               saveByte = copyStreamToFile(is,filePath);
            }
            Log.i("FileUtil"," downloadFile end");
        }  catch (Exception e){
            e.printStackTrace();
            Log.i("FileUtil"," downloadFile failed");
        }finally {
            if(is !=null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return saveByte >0 ? filePath :null;
    }


    /**
     * Requests a verification code by SMS or email. The channel picks the endpoint, and any other
     * channel is logged and dropped before a request is made. The action decides the body fields
     * and whether the jwt from info is sent as the bearer token. A progress bar is shown before
     * the POST, and SendCodeCallback receives method, token and listener for the answer.
     */
    public static void sendVerifyCode(final AccountAction action,
                                      final CaptchaChannel method,
                                      HashMap<String, String> info,
                                      final String token,
                                      final SuccessHandler listener) {
        String url = null;
        HashMap<String, String> headersMap = new HashMap<>();
        headersMap.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());
        HashMap<String,Object> paramsMap = new HashMap<>();

        switch (method) {
            case SMS:
                url = "https://%s.novasdk.example/captcha/sms";
                break;
            case Email:
                url = "https://%s.novasdk.example/captcha/email";
                break;
            default:
                Log.e("CAPTCHA","Unknown method");
                return;
        }

        url = buildRegionUrl(url);

        // request body depends on the action
        switch (action) {
            case BindAccountInfo:
                headersMap.put("Authorization", "Bearer " + info.get("jwt"));
                paramsMap.put("channel", "bind");
                if (method == CaptchaChannel.SMS) {
                    paramsMap.put("phone", info.get("phone"));
                } else if (method == CaptchaChannel.Email) {
                    paramsMap.put("email", info.get("email"));
                }
                break;
            case ChangePassword:
                paramsMap.put("account", info.get("account"));
                paramsMap.put("channel", "password");
                break;
            case Register:
                // For Register the value stored under "email" in info is sent as "account",
                // whichever channel was chosen.
                paramsMap.put("account", info.get("email"));
                paramsMap.put("channel", "register");
                break;
            case PhoneLogin:
                paramsMap.put("phone", info.get("phone"));
                paramsMap.put("channel", info.get("channel"));
                break;
            case BindPhone:
            case UnBindPhone:
                headersMap.put("Authorization", "Bearer " + info.get("jwt"));
                paramsMap.put("phone", info.get("phone"));
                paramsMap.put("channel", info.get("channel"));
                break;
        }
        // The progress bar appears before the request, so whatever hides it has to run from the
        // response handling in SendCodeCallback.
        ActivityUtil.showProgressBar();
        new DebugLog().sendRequest(new String[]{url}, headersMap, paramsMap, HttpClient.HttpMethod.POST, new SendCodeCallback(method, token, listener), true);
    }
}
