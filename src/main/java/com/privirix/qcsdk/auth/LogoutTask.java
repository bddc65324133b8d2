/*
 * Reports a logout to the default callback's onLogoutSuccess with an empty JSON object as the
 * payload.
 */
package com.privirix.qcsdk.auth;

import org.json.JSONObject;

public class LogoutTask implements Runnable {

    public LogoutTask(AccountManager manager) {
    }

    @Override
    public void run() {
        JSONObject response = new JSONObject();
        CallbackRegistry.getDefaultCallback().onLogoutSuccess(response);
    }
}
