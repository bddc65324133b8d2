/*
 * Builds a user-info JSON object for the service chat from the current account, app and game, then
 * passes it to ServiceChatDelegate. It does nothing when customData is null, and any exception is
 * printed and swallowed.
 */
package com.privirix.qcsdk.auth;

import com.privirix.qcsdk.abroad.delegate.ServiceChatDelegate;
import com.privirix.qcsdk.util.ActivityUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SetChatUserInfoTask implements Runnable {
    public final AccountManager owner;
    public final JSONObject customData;

    public SetChatUserInfoTask(AccountManager owner, JSONObject customData) {
        this.owner = owner;
        this.customData = customData;
    }

    @Override
    public void run() {
        try {
            if (customData == null) {
                return;
            }
            JSONObject userInfo = new JSONObject();
            // isGuest is stored as the string "YES" or "NO", not as a boolean.
            userInfo.put("isGuest", AccountManager.INSTANCE.getPrimaryType() == Account.AccountType.Guest ? "YES" : "NO");
            userInfo.put("SDKVer", "3.8.4");
            // Appending "" stores the version code as a string.
            userInfo.put("AppVer", ActivityUtil.getVersionCode(ActivityUtil.getAppContext()) + "");
            // Reads the platform ID and access token directly from owner's loginInfo.
            userInfo.put("userId", owner.loginInfo.platformId);
            userInfo.put("token", owner.loginInfo.accessToken);
            userInfo.put("gemeId", ActivityUtil.getQcGameID());
            userInfo.put("customData", customData);
            ServiceChatDelegate.getInstance().setUserInfo(userInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
