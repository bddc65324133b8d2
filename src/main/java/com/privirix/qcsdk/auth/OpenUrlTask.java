/*
 * Opens the "url" string of the repay data in a view intent, started from the repay task
 * callback's activity; every failure is printed, not rethrown.
 */
package com.privirix.qcsdk.auth;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenUrlTask implements Runnable {
    public final LoginRestartUiTask outer;

    public OpenUrlTask(LoginRestartUiTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // data is reached through the relog and repay tasks. Without it, only an error is logged.
        JSONObject data = this.outer.relogTask.showRepayTask.data;
        if(data != null) {
            try {
                // A missing url throws JSONException, while a start failure such as no matching
                // activity lands in the generic catch.
                String url = data.getString("url");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                this.outer.relogTask.showRepayTask.callback.activity.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(" 423 err code：", "data null");
        }
    }
}
