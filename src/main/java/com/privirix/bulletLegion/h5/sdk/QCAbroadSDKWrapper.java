/*
 * Connects scripts to the QCPlatform account, payment and sharing SDK. Script calls such as init,
 * login, iabPurchase and queryIap are forwarded to QCPlatform. This object, passed to
 * QCPlatform.init as the callback, relays results back as messages such as onInitResult,
 * onLoginResult, onIabPurchaseResult and onIabQueryResult. The initialized and needLogin flags
 * hold a login requested before initialization until initSuccess runs. The host activity must
 * forward resume, pause, destroy and activity results.
 */
package com.privirix.bulletLegion.h5.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

import com.amazon.device.iap.model.Product;
import com.android.billingclient.api.SkuDetails;
import com.privirix.bulletLegion.h5.NativeBridge;
import com.privirix.qcsdk.abroad.QCPlatform;
import com.privirix.qcsdk.abroad.QCSDKCallback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QCAbroadSDKWrapper extends NativeWrapper implements QCSDKCallback {
    private static final String TAG = "QCAbroadSDKWrapper";
    public static QCAbroadSDKWrapper shared = new QCAbroadSDKWrapper();
    /**
     * Set only by initSuccess and never cleared. login checks it.
     */
    private boolean initialized = false;
    /**
     * Records a login request made before initialization, so initSuccess can replay it.
     */
    private boolean needLogin = false;

    private QCAbroadSDKWrapper() {
    }

    @Override
    public void initWrapper(Activity activity) {
        super.initWrapper(activity);
        NativeBridge.getInstance().onScriptCallbacks.put("QCAbroadSDKWrapper", this);
    }

    public void onResume(Activity context) {
        QCPlatform.getInstance().onResume(context);
    }

    public void onPause(Activity context) {
        QCPlatform.getInstance().onPause(context);
    }

    public void onDestroy() {
        QCPlatform.getInstance().onExit();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        QCPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The argument must be the JSON config object. If it fails to parse, the trace is printed and
     * QCPlatform.init is not called.
     */
    public void init(String s) {
        Activity context = activityRef.get();
        try {
            JSONObject obj = new JSONObject(s);
            QCPlatform.getInstance().init(context, obj, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void queryDeviceInfo(String s) {
        // The argument is ignored. Example payload:
        // {"system":"Android","system_version":"14","system_sdk_code":34,"device_model":"...","device_brand":"..."}.
        JSONObject script = new JSONObject();
        try {
            script.put("system", "Android");
            script.put("system_version", Build.VERSION.RELEASE);
            script.put("system_sdk_code", Build.VERSION.SDK_INT);
            script.put("device_model", Build.MODEL);
            script.put("device_brand", Build.BRAND);
            NativeBridge.getInstance().sendToScript("onNativeDeviceInfo", script.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setKeepScreenOn(String s) {
        // Only the exact string "1" turns the flag on. Any other value, including null, clears it.
        if ("1".equals(s)) {
            activityRef.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activityRef.get().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void bindAccount(String s) {
        QCPlatform.getInstance().bindAccount();
    }

    public void login(String s) {
        // Before initialization nothing reaches QCPlatform and nothing is sent back; the request
        // is only remembered.
        if(!initialized){
            needLogin = true;
            return;
        }
        Log.i(TAG, "login");
        QCPlatform.getInstance().login(null);
        // Clears the pending request once the login has been passed to QCPlatform.
        needLogin = false;
    }
    public void logout(String s) {
        QCPlatform.getInstance().logout();
    }

    public void iabPurchase(String s) {
        // Passed through as the raw string, unlike iabVerify, which parses JSON first.
        QCPlatform.getInstance().iabPurchase(s);
    }

    public void iabVerify(String s) {
        Log.i(TAG, "iabVerify: " + s);
        try {
            JSONObject obj = new JSONObject(s);
            QCPlatform.getInstance().iabVerify(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateIab(String s) {
        QCPlatform.getInstance().iabPurchaseUpdate();
    }

    public void queryIap(String s) {

        //查询商品列表
        try {
            // Converts {"skuList":["a","b"],"skuType":"subs"} into
            // {"sku_list":[{"sku":"a"},{"sku":"b"}],"sku_type":"subs"}. An empty skuType is left
            // out. A missing skuList throws, so no query is made. Results arrive in
            // onIabQuerySkuDetailsSuccess or onIabQuerySkuDetailsFail.
            JSONObject obj = new JSONObject(s);
            JSONArray skuList = obj.getJSONArray("skuList");
            JSONObject skuListData = new JSONObject();
            JSONArray formatSkuList = new JSONArray();
            for (int i = 0; i < skuList.length(); i++) {
                String id = skuList.getString(i);
                JSONObject item = new JSONObject();
                item.put("sku", id);
                formatSkuList.put(item);
            }
            skuListData.put("sku_list", formatSkuList);
            String type = obj.optString("skuType","");
            if(!"".equals(type)){
                skuListData.put("sku_type",type);
            }
            QCPlatform.getInstance().iabQuerySkuDetailsAsync(skuListData);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void showUserCenter(String s) {
        QCPlatform.getInstance().showUserCenter();
    }





    @Override
    public void initSuccess() {
        Log.i(TAG, "QCSDK init success");
        // Set before the replayed login, because login returns early while the flag is false.
        initialized = true;
        if(needLogin){
            login(null);
        }
        // Sends "0" as text. Any pending login has already been passed to QCPlatform by this
        // point.
        NativeBridge.getInstance().sendToScript("onInitResult", SDKConst.OK + "");
    }

    @Override
    public void initFail() {
        NativeBridge.getInstance().sendToScript("onInitResult", SDKConst.ERROR + "");
    }

    /**
     * Example: {"result":0,"data":{...}} on success. Fail sends result -2 and cancel sends -1,
     * both without data.
     */
    private void onLoginResult(int result, JSONObject user) {
        try {
            JSONObject ret = new JSONObject();
            ret.put("result", result);
            if (user != null) {
                ret.put("data", user);
            }
            NativeBridge.getInstance().sendToScript("onLoginResult", ret.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginSuccess(JSONObject user) {
        onLoginResult(SDKConst.OK, user);
    }

    @Override
    public void onLoginFail() {
        onLoginResult(SDKConst.ERROR, null);
    }

    @Override
    public void onLoginCancel() {
        onLoginResult(SDKConst.CANCEL, null);
    }

    @Override
    public void onLogoutSuccess(JSONObject param) {
        // Forwards the SDK object as its string form, or a null argument when it is null.
        NativeBridge.getInstance().sendToScript("onLogout", param != null ? param.toString() : null);
    }

    @Override
    public void onBindAccountSuccess(JSONObject param) {
        Log.d(TAG, "Bind account callback");
        // The mode is only read and logged; the object forwarded below is unchanged in every mode.
        if (param != null) {
            // 兼容处理
            String mode = param.optString("mode", "default");
            if (mode.equals("legacyBind")) {
                String name = "no name";
                String type = "";
                String token = "";
                // 兼容mode=legacyBind
                try {
                    name = param.optString("name", "no name");
                    type = param.getString("type");
                    token = param.getString("token");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "Bind account callback: " + mode);
        }
        NativeBridge.getInstance().sendToScript("onBindAccountSuccess", param != null ? param.toString() : null);
    }

    @Override
    public void iabPurchaseCallback(JSONObject json) {
        Log.i(TAG, "iabPurchaseCallback: " + json);
        NativeBridge.getInstance().sendToScript("onIabPurchaseResult", json != null ? json.toString() : null);

    }

    @Override
    public void onIabQuerySkuDetailsSuccess(List<SkuDetails> list) {
        // Result is {"result":0} plus one entry per SkuDetails, keyed by item.e(), holding
        // original, price_micros, currency_code and show_price from the item's accessors. Entries
        // with the same key overwrite each other. A null list sends only the result field.
        JSONObject res = new JSONObject();

        try {
            res.put("result", SDKConst.OK);
            if (list != null) {
                for (SkuDetails item : list) {
                    JSONObject data = new JSONObject();
                    data.put("original", item.a());
                    data.put("price_micros", item.c());
                    data.put("currency_code", item.d());
                    data.put("show_price", item.b());
                    res.put(item.e(), data);
                }
            }
            NativeBridge.getInstance().sendToScript("onIabQueryResult", res.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Failure is signalled to scripts by a null argument under the same message name as success;
     * the failed id list is not forwarded.
     */
    @Override
    public void onIabQuerySkuDetailsFail(List<String> list) {
        // 查询失败
        NativeBridge.getInstance().sendToScript("onIabQueryResult", null);
    }

    /**
     * Forwarded as the JSON's string form, without any parsing.
     */
    @Override
    public void iapPurchaseCallback(JSONObject json) {
        //补单回调
        NativeBridge.getInstance().sendToScript("onIapPurchaseCallback", json.toString());
    }


    /**
     * The three Iap query callbacks have empty bodies, so scripts get no message for them.
     */
    @Override
    public void onIapQuerySkuDetailsSuccess(List<Product> list) {

    }

    @Override
    public void onIapQuerySkuDetailsUnavailable(List<String> list) {

    }

    @Override
    public void onIapQuerySkuDetailsFail() {

    }

    @Override
    public void onServiceMsgUnreadCountChanged(int unReadMsgCount) {

    }

    /**
     * Each share callback in this class only logs a field or the whole object, or does nothing;
     * none sends a message to scripts. A missing field is caught and printed.
     */
    @Override
    public void twShareLinkCallback(JSONObject json) {
        try {
            Log.d(TAG, "tweet_id = " + json.getString("tweet_id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fbShareLinkCallback(JSONObject json) {
        try {
            Log.d(TAG, "url = " + json.getString("url"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fbSharePhotoCallback(JSONObject json) {
        try {
            Log.d(TAG, "post_id = " + json.getString("post_id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fbShareMediaCallback(JSONObject json) {
    }

    @Override
    public void fbShareVideoCallback(JSONObject json) {
    }


    @Override
    public void tiktokShareCallback(JSONObject json) {
        try {
            Log.d(TAG, "tiktok params= " + json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void instagramShareCallback(JSONObject json) {

    }

    @Override
    public void lineShareCallback(JSONObject json) {
        try {
            Log.d(TAG, "line params= " + json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void sendShareCallback(JSONObject json) {
        try {
            Log.d(TAG, "sendShare params= " + json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The privacy check outcome is only logged and never sent to scripts.
     */
    @Override
    public void checkPrivacySuccess() {
        Log.i(TAG, "checkPrivacySuccess callback");

    }

    @Override
    public void checkPrivacyFail() {
        Log.e(TAG, "checkPrivacyFail callback");

    }

    @Override
    public void onReviewFlowResult(boolean start) {


    }
}
