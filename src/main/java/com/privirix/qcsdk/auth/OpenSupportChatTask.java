/*
 * Opens a support channel, choosing the first enabled of aihelp, then qiyu, then the worksheet URL
 * in a view intent; when none is enabled, or the URL is empty, only an error is logged.
 */
package com.privirix.qcsdk.auth;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.privirix.qcsdk.abroad.QCPlatform;

public class OpenSupportChatTask implements Runnable {
    public final PostSupportChatTask outer;

    public OpenSupportChatTask(PostSupportChatTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if(AppConfig.aihelpSwitch) {
            QCPlatform.getInstance().openServiceChat("aihelp");
        } else if(AppConfig.qiyuSwitch) {
            QCPlatform.getInstance().openServiceChat("qiyu");
        } else if(AppConfig.worksheetSwitch && !TextUtils.isEmpty(AppConfig.worksheetUrl)) {
            String url = AppConfig.worksheetUrl;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Uses the same activity whose UI thread PostSupportChatTask posted this task to.
            this.outer.outer.outer.outer.activity.startActivity(intent);
        } else {
            Log.e(" 423 err code：", "no chart service");
        }
    }
}
