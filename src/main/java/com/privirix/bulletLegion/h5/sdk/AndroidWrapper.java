/*
 * Gives scripts device-level helpers: a dialog whose buttons report back to scripts, an app
 * restart and a clipboard copy. initWrapper registers the object under "AndroidWrapper", so
 * NativeBridge routes "AndroidWrapper.<method>" calls here and NativeWrapper's reflection invokes
 * the public single-String method. Every helper uses the activity saved by initWrapper.
 */
package com.privirix.bulletLegion.h5.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.privirix.bulletLegion.h5.NativeBridge;


import org.json.JSONException;
import org.json.JSONObject;

public class AndroidWrapper extends NativeWrapper {


    /**
     * Single shared instance, because the constructor is private.
     */
    public static AndroidWrapper shared = new AndroidWrapper();

    private AndroidWrapper() {
    }

    @Override
    public void initWrapper(Activity activity) {
        super.initWrapper(activity);
        NativeBridge.getInstance().onScriptCallbacks.put("AndroidWrapper", this);
    }

    /**
     * Has no body. It exists so a script call to "AndroidWrapper.init" resolves by reflection
     * instead of failing.
     */
    public void init(String s) {

    }

    /**
     * Expects JSON with title, content and optional okFuncId and cancelId. If title or content is
     * missing, getString throws; the exception is printed and no dialog appears. Example:
     * {"title":"T","content":"C","okFuncId":"onOk"} shows only an OK button, and tapping it sends
     * message "onOk" with a null argument.
     */
    public void alert(String s){
        try {
            JSONObject obj = new JSONObject(s);
            String title = obj.getString("title");
            String content = obj.getString("content");
            final String okFuncId = obj.optString("okFuncId","");
            final String cancelId = obj.optString("cancelId","");
            AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
            builder.setTitle(title)
                    .setMessage(content);
            // Each button is added only when its id is non-empty. With neither id, the dialog has
            // no buttons.
            if(!"".equals(okFuncId)){
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        NativeBridge.getInstance().sendToScript(okFuncId,null);
                    }
                });
            }
            if(!"".equals(cancelId)){
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        NativeBridge.getInstance().sendToScript(cancelId,null);
                    }
                });
            }
            AlertDialog d = builder.create();
            d.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is ignored. The package's launch intent starts in a new task with activities
     * above it cleared, and the current activity then finishes.
     */
    public void restartApp(String s){
        Activity activity = activityRef.get();
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public void copyToClipboard(String s){
        ClipboardManager clipboard = (ClipboardManager) activityRef.get().getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is null. The raw argument string is what gets copied.
        ClipData clip = ClipData.newPlainText(null, s);
        clipboard.setPrimaryClip(clip);
    }
}
