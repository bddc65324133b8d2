/*
 * Shows a modal privacy-consent dialog whose clause links are rewritten from cached names and
 * URLs, and records consent once the agree button has dealt with the registered runtime
 * permissions. showDialog adds the fragment. onAttach stores the host activity and context,
 * onCreateView locks the dialog and wires both buttons, and onStart sizes the window, renders the
 * clause text and starts the AppConfig fetches. Agree leads, directly or through
 * onRequestPermissionsResult, to agreePrivacy, which saves the consent flag, dismisses the dialog
 * and hands control back to QCPlatformEx. Cancel and back open a cached warning dialog whose exit
 * path finishes the activity and ends the process.
 */
package com.privirix.qcsdk.abroad.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privirix.qcsdk.abroad.QCPlatform;
import com.privirix.qcsdk.abroad.QCPlatformEx;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.auth.AppConfig;
import com.privirix.qcsdk.auth.CallbackRegistry;
import com.privirix.qcsdk.auth.NoOpResultHandler;
import com.privirix.qcsdk.auth.UniqueStringRegistry;
import com.privirix.qcsdk.auth.QCAlertDialog;
import com.privirix.qcsdk.auth.CallbackDispatcher;
import com.privirix.qcsdk.auth.WelcomeDialogResultHandler;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fragment is built with no constructor arguments. Its options arrive through the arguments
 * bundle, as a string under "params" and a boolean under "isInit", and onCreateView reads them.
 */
public class WelcomeFragmentDialog extends DialogFragment {
    /**
     * Static, so one timestamp is shared by every instance and by both back-key listeners. A back
     * press handled by the consent dialog therefore also throttles the warning dialog for the next
     * 500 ms, and the reverse.
     */
    public static long lastClickTime;

    public Button agreeButton;
    public Button cancelButton;

    /**
     * Taken from the "params" argument and passed back unchanged in the intent that agreePrivacy
     * builds when isInit is true. It stays null when there are no arguments.
     */
    public String launchParams = null;
    /**
     * Chooses how agreePrivacy reports consent: through a synthetic onActivityResult when true, or
     * through checkPrivacyEndSuccess when false. Without arguments it stays false.
     */
    public boolean isInit = false;
    /**
     * Set in onAttach(Activity). The permission checks, the exit paths and the warning dialog all
     * use it without a null check, apart from the two exit runnables in showDisagreeDialog.
     */
    public Activity activity = null;
    /**
     * Built lazily on the first showDisagreeDialog call and reused afterwards, so every later
     * cancel or back press shows the same warning instance.
     */
    public QCAlertDialog disagreeDialog = null;
    /**
     * First choice in getSafeContext. It is set in onAttach(Context) and rebuilt from the
     * activity's application context on each configuration change, so localized strings follow the
     * current configuration.
     */
    public Context appContext = null;
    /**
     * Records whether the display was portrait (width not greater than height) when the view was
     * created. It is never updated, so onConfigurationChanged compares each new orientation with
     * the creation-time one.
     */
    public boolean isPortrait = false;

    public WelcomeFragmentDialog() {
    }

    @Override
    public void onAttach(Context context) {
        // The context is wrapped by QCPlatform before the base class sees it. On the platform
        // Fragment, super.onAttach(Context) then calls onAttach(Activity) with the host activity,
        // which is where the activity field gets set.
        Context attachedContext = QCPlatform.getInstance().attachBaseContext(context);
        appContext = attachedContext.getApplicationContext();
        super.onAttach(attachedContext);
    }

    /**
     * Returns true when less than 500 ms have passed since the previous call, and always updates
     * the stored time, even for a throttled call. The first call compares against zero and returns
     * false. With presses at 1000, 1300 and 1700 ms, the second (300 ms gap) and the third (400 ms
     * gap) are both reported as fast, so steady presses under 500 ms apart are all ignored after
     * the first.
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean fastClick = time - lastClickTime < 500;
        lastClickTime = time;
        return fastClick;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d("WelcomeFragmentDialog", "onCreateDialog");
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("WelcomeFragmentDialog", "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Log.d("WelcomeFragmentDialog", "onCreateView");
        // Arguments are optional. Without them launchParams stays null and isInit false, so
        // consent is later reported through checkPrivacyEndSuccess.
        Bundle extras = getArguments();
        if (extras != null) {
            launchParams = extras.getString("params");
            isInit = extras.getBoolean("isInit");
        }
        //点击边缘不会关闭Dialog
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(false);
        // A non-cancelable dialog does not close on its own for back. The key listener below
        // receives the back key first and turns it into the disagree warning instead.
        dialog.setCancelable(false);
        // This must run before the dialog's content view is set, which DialogFragment does only
        // after onCreateView returns, so it cannot move into onStart.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉title栏
        // 点击返回键弹出不同意提示
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The listener does not filter on key action, so one press delivers both a down
                // and an up event. The 500 ms check usually swallows the second one, and returning
                // true stops the dialog from handling back itself.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (isFastClick()) {
                        return true;
                    }
                    Log.i("WelcomeFragmentDialog", "响应返回键");
                    showDisagreeDialog();
                    return true;
                }
                return false;
            }
        });
        // Inflated without a parent. The cast below requires that clauseLayout sits directly
        // inside a RelativeLayout in this layout, otherwise it throws ClassCastException.
        View rootView = inflater.inflate(R.layout.qc_welcome_dialog, null);
        // 确认框标题-隐私规则
        TextView text = (TextView) rootView.findViewById(R.id.welcome_title_text);
        text.setText(ActivityUtil.getLocalizedString(getSafeContext(), R.string.qc_sdk_policy, "qc_sdk_policy"));
        LinearLayout clauseLayout = (LinearLayout) rootView.findViewById(R.id.clauseLayout);
        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) clauseLayout.getLayoutParams();
        Display dm = getActivity().getWindowManager().getDefaultDisplay();
        float oldWidth = getActivity().getResources().getDimension(R.dimen.qc_welcome_width);
        isPortrait = !(dm.getWidth() > dm.getHeight());
        float newWidth = (float) (dm.getWidth() * 0.85);
        // The clause width is capped at 85% of the display width. For example, with a 1080 px wide
        // display the cap is 918 px: if qc_welcome_width resolves to 1000 px the layout is
        // narrowed to 918 px, and if it resolves to 800 px the XML width is kept untouched.
        if (oldWidth > dm.getWidth() * 0.85) {
            llp.width = (int) newWidth;
            clauseLayout.setLayoutParams(llp);
        }

        // 拒绝-取消
        cancelButton = (Button) rootView.findViewById(R.id.btn_welcome_cancel);
        cancelButton.setText(ActivityUtil.getLocalizedString(getSafeContext(),R.string.qc_sdk_cancel, "qc_sdk_cancel"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisagreeDialog();
            }
        });

        // 同意-确认
        agreeButton = (Button) rootView.findViewById(R.id.btn_welcome_ok);
        agreeButton.setText(ActivityUtil.getLocalizedString(getSafeContext(),R.string.qc_sdk_agree, "qc_sdk_agree"));
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime permissions exist only from API 23. Below that, consent is recorded
                // directly. If any registered permission is missing, consent waits for
                // onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Each registered permission is checked against the host activity, and only
                    // the ones not yet granted are requested, so an already granted set goes
                    // straight to agreePrivacy.
                    List<String> items = UniqueStringRegistry.instance.permissions;
                    List<String> dangerousPermissions = new ArrayList<>();
                    for (String dangerousPermission : items) {
                        int ret = activity.checkSelfPermission(dangerousPermission);
                        if (ret != PackageManager.PERMISSION_GRANTED) {
                            dangerousPermissions.add(dangerousPermission);
                        }
                    }
                    if (dangerousPermissions.size() != 0) {
                        // Request code 2021 is the only case onRequestPermissionsResult handles.
                        // Because the fragment's own requestPermissions is used, the result comes
                        // back to this fragment rather than to the activity.
                        requestPermissions(dangerousPermissions.toArray(new String[0]), 2021);
                        return;
                    }
                }
                agreePrivacy();
            }
        });

        return rootView;
    }

    // 同意隐私
    public final void agreePrivacy() {
        // The consent flag is written before the dialog is dismissed and before any callback runs,
        // so it is stored even if a later step throws.
        CallbackDispatcher.saveSecurePref("com.privirix.qcabroadsdk.ProtocolCache", "protocol_privacy", String.valueOf(1));
        getDialog().dismiss();
        // The default callback is notified on both branches below, before control passes to
        // QCPlatformEx.
        CallbackRegistry.getDefaultCallback().checkPrivacySuccess();
        Log.i("WelcomeFragmentDialog", "isInit:" + isInit);
        // When isInit is true the result is delivered as if an activity had returned RESULT_OK for
        // request code 2021. The intent carries the original params, the isInit flag and
        // protocol_privacy set to true.
        if (isInit) {
            Intent intent = new Intent();
            intent.putExtra("params", launchParams);
            intent.putExtra("isInit", isInit);
            intent.putExtra("protocol_privacy", true);
            QCPlatformEx.getInstance().onActivityResult(activity, 2021, Activity.RESULT_OK, intent);
        } else {
            QCPlatformEx.getInstance().checkPrivacyEndSuccess(activity);
        }
    }

    @Override
    public void onStart() {
        Log.d("WelcomeFragmentDialog", "onStart");
        super.onStart();
        //Adjust size
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                Display dm = getActivity().getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams params = window.getAttributes();
                // The window is 85% of the current display width; a 1080 px wide display gives 918
                // px. The height fills the screen, and the transparent background leaves only the
                // inflated layout's own background visible.
                params.width = (int) (dm.getWidth() * 0.85);
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.CENTER;
                window.setAttributes(params);
                // 设置空白区域背景透明
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        // 隐私链接处理
        refreshClauseText();
        AppConfig.fetchAgreementUrls(new WelcomeDialogResultHandler(this));
        AppConfig.checkVerified(new NoOpResultHandler(this));
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // activity must already be attached here. The context is rebuilt so that later
        // getSafeContext lookups use resources matching the new configuration.
        appContext = QCPlatform.getInstance().attachBaseContext(activity.getApplicationContext());
        //Adjust size
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                Display dm = getActivity().getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = (int) (dm.getWidth() * 0.85);
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                // The height is capped only when the orientation differs from the one recorded at
                // creation. A dialog created in landscape and rotated to portrait on a 2340 px
                // tall display gets 1638 px (70%). One created in portrait and now in landscape
                // gets 85% of the new height. Otherwise it fills the screen. Undefined
                // orientations fall into the landscape branch.
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (!isPortrait) {
                        params.height = (int) (dm.getHeight() * 0.7);//高度修改即可
                    }
                } else {
                    if (isPortrait) {
                        params.height = (int) (dm.getHeight() * 0.85);//高度修改即可
                    }
                }
                params.gravity = Gravity.CENTER;
                window.setAttributes(params);

                // 设置空白区域背景透明
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // The clause layout is looked up through the dialog's content view. Only the
            // dialog-present case resizes it, and the same RelativeLayout parent as in
            // onCreateView is assumed.
            LinearLayout clauseLayout = (LinearLayout) getDialog().findViewById(R.id.clauseLayout);
            RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) clauseLayout.getLayoutParams();
            Display dm = getActivity().getWindowManager().getDefaultDisplay();
            float oldWidth = getActivity().getResources().getDimension(R.dimen.qc_welcome_width);
            float oldWidthLandscape = getActivity().getResources().getDimension(R.dimen.qc_welcome_width2);
            float oldWidthPortrait = getActivity().getResources().getDimension(R.dimen.qc_welcome_width3);
            float newWidth = (float) (dm.getWidth() * 0.85);
            // The default matches onCreateView: qc_welcome_width capped at 85% of the current
            // display width. The two cases below replace it only when the orientation changed
            // since creation.
            llp.width = oldWidth > dm.getWidth() * 0.85 ? (int) newWidth : (int) oldWidth;
            // Rotating to portrait from a landscape start uses qc_welcome_width2, and rotating to
            // landscape from a portrait start uses qc_welcome_width3. Each is capped at 85% of the
            // current width the same way.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (!isPortrait) {
                    llp.width = oldWidthLandscape > dm.getWidth() * 0.85 ? (int) newWidth : (int) oldWidthLandscape;
                }
            } else {
                if (isPortrait) {
                    llp.width = oldWidthPortrait > dm.getWidth() * 0.85 ? (int) newWidth : (int) oldWidthPortrait;
                }
            }
            clauseLayout.setLayoutParams(llp);
        }
        //设置新内容的点击事件
        refreshClauseText();
        AppConfig.fetchAgreementUrls(new WelcomeDialogResultHandler(this));
        AppConfig.checkVerified(new NoOpResultHandler(this));
    }

    /**
     * Stands in for DialogFragment.show. The same two private flags that show() sets are set
     * through reflection, and the fragment is added by tag. A reflection failure is only printed,
     * and the fragment is still added.
     */
    public void showDialog(FragmentManager manager, String tag) {
        try {
            // 通过反射把DialogFragment的内部状态标记为已显示
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Field showByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            showByMe.setAccessible(true);
            showByMe.set(this, true);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            // Committing while allowing state loss avoids the IllegalStateException a plain commit
            // throws after the activity has saved its state. The add can then be lost if the
            // activity is later restored.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        Log.d("WelcomeFragmentDialog", "onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.d("WelcomeFragmentDialog", "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        Log.d("WelcomeFragmentDialog", "onAttach");

        // A non-empty qc_language_change preference only acts as a switch. The language actually
        // applied comes from QCPlatformEx.getAppLanguage, and it is applied before the base attach
        // so the fragment starts with that configuration.
        String language = PreferenceManager.getDefaultSharedPreferences(activity).getString("qc_language_change","");
        if (!TextUtils.isEmpty(language)) {
            AppLanguageUtils.changeAppLanguage(activity, QCPlatformEx.getInstance().getAppLanguage(activity));
        }
        super.onAttach(activity);
        // Stored after the base attach. The buttons, the permission checks and the exit runnables
        // all rely on this field.
        this.activity = activity;
    }

    public void showDisagreeDialog() {
        // The warning dialog is built once and cached. The edition check, and therefore how back
        // behaves inside the warning, is fixed by the value read on this first call.
        if (disagreeDialog == null) {
            // 特殊版本按返回键时不退出游戏
            String tw_ver = ActivityUtil.getString(ActivityUtil.getAppContext(), "qc_is_tw_special_edition");
            // When the value looked up under qc_is_tw_special_edition is "1" or "2", back inside
            // the warning only closes it. Any other value, including null, makes back finish the
            // activity and end the process.
            final boolean bExitGame = !"1".equals(tw_ver) && !"2".equals(tw_ver);
            QCAlertDialog alertDialog = QCAlertDialog.createDialog(
                    this.activity,
                    ActivityUtil.getLocalizedString(getSafeContext(), R.string.qc_sdk_warn, "qc_sdk_warn"),
                    ActivityUtil.getLocalizedString(getSafeContext(),R.string.qc_sdk_desc_protocol_disagree_warning,
                    "qc_sdk_desc_protocol_disagree_warning"))
                    .setConfirmButton(ActivityUtil.getLocalizedString(getSafeContext(),
                            R.string.qc_sdk_back_to_see, "qc_sdk_back_to_see"), null)
                    .setCancelButton(ActivityUtil.getLocalizedString(getSafeContext(),
                            R.string.qc_sdk_exit_game,
                            "qc_sdk_exit_game"), new Runnable() {
                        // The exit button always leaves, whatever the edition value. The result is
                        // set and the activity finished when one is attached, then the process is
                        // ended.
                        @Override
                        public void run() {
                            if (activity != null) {
                                activity.setResult(Activity.RESULT_CANCELED);
                                activity.finish();
                            }
                            // Ends the whole process immediately, so nothing after this call runs.
                            System.exit(0);
                        }
                    });
            // 返回键关闭
            DialogInterface.OnKeyListener disagreeKeypressListener = new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (isFastClick()) {
                            return true;
                        }
                        Log.i("WelcomeFragmentDialog", "DisagreeQCAlertDialog 响应返回键");
                        // The cached field is read rather than the local alertDialog. It is
                        // assigned before the warning is first shown, so it is set by the time any
                        // key event arrives.
                        QCAlertDialog dlg = disagreeDialog;
                        if (dlg != null) {
                            Log.i("Alert", "isShowing alert");
                            Dialog shown = dlg.dialog;
                            if (shown != null && shown.isShowing()) {
                                Log.i("Alert", "dismiss alert");
                                Dialog current = disagreeDialog.dialog;
                                if (current != null) {
                                    current.dismiss();
                                }
                            }
                        }
                        //返回键退出
                        if (!bExitGame) {
                            return true;
                        }
                        if (activity != null) {
                            activity.setResult(Activity.RESULT_CANCELED);
                            activity.finish();
                        }
                        System.exit(0);
                        return true;
                    }
                    return false;
                }
            };
            // This replaces any key listener on the wrapped Dialog, so back handling inside the
            // warning comes only from the listener above.
            alertDialog.dialog.setOnKeyListener(disagreeKeypressListener);
            disagreeDialog = alertDialog;
        }
        disagreeDialog.show();
    }

    /**
     * The eight values are read from the AgreementUrlCache store on every call. A missing or empty
     * cached value leaves the default name or URL from the welcome text in place.
     */
    public final void refreshClauseText() {
        String ServiceUrl = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.AgreementUrlCache",
                "agreement_service_url");
        String ServiceName = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.AgreementUrlCache",
                "agreement_service_name");
        String PrivacyUrl = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.AgreementUrlCache",
                "agreement_privacy_url");
        String PrivacyName = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.AgreementUrlCache",
                "agreement_privacy_name");
        String CommercialLawUrl = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.AgreementUrlCache",
                "agreement_commercial_law");
        String CommercialLawname = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.AgreementUrlCache",
                "agreement_commercial_name");
        String EconomicLawUrl = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.AgreementUrlCache",
                "agreement_economic_law");
        String EconomicLawname = CallbackDispatcher.getSecurePref("com.privirix.qcabroadsdk.AgreementUrlCache",
                "agreement_economic_name");

        TextView text = (TextView) getDialog().findViewById(R.id.welcome_clause_text);
        // The view is cleared first so that repeated calls from onStart and from configuration
        // changes do not append the text twice.
        text.setText("");

        Log.d("WelcomeFragmentDialog", "service_agreement_name " + ServiceName);
        Log.d("WelcomeFragmentDialog", "privacy_policy_name " + PrivacyName);
        Log.d("WelcomeFragmentDialog", "commercial_law_name " + CommercialLawname);
        Log.d("WelcomeFragmentDialog", "economic_law_name " + EconomicLawname);
        Log.d("WelcomeFragmentDialog", "QCSDKConfig.service_agreement_name " + AppConfig.serviceName);
        Log.d("WelcomeFragmentDialog", "QCSDKConfig.privacy_policy_name " + AppConfig.privacyName);
        Log.d("WelcomeFragmentDialog", "QCSDKConfig.commercial_law_name " + AppConfig.commercialLawName);
        Log.d("WelcomeFragmentDialog", "QCSDKConfig.economic_law_name " + AppConfig.economicLawName);

        // The localized welcome text is expected to carry URLSpans. Each of the four passes below
        // handles one document kind by matching a link's visible text against the AppConfig
        // default name.
        SpannableStringBuilder ssb = new SpannableStringBuilder(
                ActivityUtil.getLocalizedText(getSafeContext(), R.string.qc_sdk_desc_welcome, "qc_sdk_desc_welcome"));
        // 取出URLSpans中的内容，将链接文字换成后台配置的名字
        // 1. 取出链接的文字
        URLSpan[] urlSpans = ssb.getSpans(0, ssb.length(), URLSpan.class);
        for (URLSpan span : urlSpans) {
            int start = ssb.getSpanStart(span);
            int end = ssb.getSpanEnd(span);
            CharSequence text1 = ssb.subSequence(start, end);
            if (!TextUtils.isEmpty(AppConfig.serviceName)
                    && AppConfig.serviceName.equals(text1.toString())) {
                if (!TextUtils.isEmpty(ServiceName)) {
                    Log.d("WelcomeFragmentDialog", "URLSpan text1：" + text1.toString());
                    ssb = ssb.replace(start, end, ServiceName);
                }
                break;
            }
        }

        // Spans are fetched again before each pass because a replacement of a different length
        // shifts every later span. For example, replacing "Terms" (5 chars) with "Terms of
        // Service" (16 chars) moves each following span 11 positions right.
        urlSpans = ssb.getSpans(0, ssb.length(), URLSpan.class);
        for (URLSpan span : urlSpans) {
            int start = ssb.getSpanStart(span);
            int end = ssb.getSpanEnd(span);
            CharSequence text2 = ssb.subSequence(start, end);
            if (!TextUtils.isEmpty(AppConfig.privacyName)
                    && AppConfig.privacyName.equals(text2.toString())) {
                if (!TextUtils.isEmpty(PrivacyName)) {
                    Log.d("WelcomeFragmentDialog", "URLSpan text2：" + text2.toString());
                    ssb = ssb.replace(start, end, PrivacyName);
                }
                break;
            }
        }
        urlSpans = ssb.getSpans(0, ssb.length(), URLSpan.class);
        for (URLSpan span : urlSpans) {
            int start = ssb.getSpanStart(span);
            int end = ssb.getSpanEnd(span);
            CharSequence text3 = ssb.subSequence(start, end);
            if (!TextUtils.isEmpty(AppConfig.commercialLawName)
                    && AppConfig.commercialLawName.equals(text3.toString())) {
                if (!TextUtils.isEmpty(CommercialLawname)) {
                    Log.d("WelcomeFragmentDialog", "URLSpan text3：" + text3.toString());
                    ssb = ssb.replace(start, end, CommercialLawname);
                }
                break;
            }
        }
        urlSpans = ssb.getSpans(0, ssb.length(), URLSpan.class);
        for (URLSpan span : urlSpans) {
            int start = ssb.getSpanStart(span);
            int end = ssb.getSpanEnd(span);
            CharSequence text4 = ssb.subSequence(start, end);
            if (!TextUtils.isEmpty(AppConfig.economicLawName)
                    && AppConfig.economicLawName.equals(text4.toString())) {
                if (!TextUtils.isEmpty(EconomicLawname)) {
                    Log.d("WelcomeFragmentDialog", "URLSpan text4：" + text4.toString());
                    ssb = ssb.replace(start, end, EconomicLawname);
                }
                break;
            }
        }
        // Appending to a TextView turns its buffer into an Editable, which is a Spannable, so the
        // instanceof check below passes and the spans can be edited in place.
        text.append(ssb);

        //设置文本的点击事件
        text.setMovementMethod(LinkMovementMethod.getInstance());

        //设置新内容的点击事件
        if (text.getText() instanceof Spannable) {
            int end = text.getText().length();
            Spannable spannable = (Spannable) text.getText();
            URLSpan[] urls = spannable.getSpans(0, end, URLSpan.class);
            // Each span is replaced over the same range by a URLSpanNoUnderline. Its URL is
            // swapped for the cached one when the original equals a configured default URL and the
            // cached value is non-empty; otherwise the original URL is kept. At most one of the
            // four kinds matches per span.
            for (URLSpan span : urls) {
                int start = spannable.getSpanStart(span);
                end = spannable.getSpanEnd(span);
                CharSequence span_text = spannable.subSequence(start, end);
                Log.d("WelcomeFragmentDialog", "URLSpan text：" + span_text.toString());
                spannable.removeSpan(span);
                String url = span.getURL();
                if (AppConfig.serviceUrl != null && AppConfig.serviceUrl.equals(url)) {
                    if (!TextUtils.isEmpty(ServiceUrl)) {
                        url = ServiceUrl;
                    }
                } else if (AppConfig.privacyUrl != null && AppConfig.privacyUrl.equals(url)) {
                    if (!TextUtils.isEmpty(PrivacyUrl)) {
                        url = PrivacyUrl;
                    }
                } else if (AppConfig.commercialLawUrl != null && AppConfig.commercialLawUrl.equals(url)) {
                    if (!TextUtils.isEmpty(CommercialLawUrl)) {
                        url = CommercialLawUrl;
                    }
                } else if (AppConfig.economicLawUrl != null && AppConfig.economicLawUrl.equals(url)) {
                    if (!TextUtils.isEmpty(EconomicLawUrl)) {
                        url = EconomicLawUrl;
                    }
                }
                spannable.setSpan(new URLSpanNoUnderline(url), start, end, 0);
            }
            text.setText(spannable);
        }
    }

    /**
     * Falls back in a fixed order: the attached appContext; then the ActivityUtil application
     * context when both checked ActivityUtil values are present; then the stored activity's
     * application context; then the current activity's if it is not finishing; then a showing
     * dialog's context. Otherwise it returns null.
     */
    public Context getSafeContext()
    {
        if (null != appContext)
        {
            return appContext;
        }

        if (null != ActivityUtil.getApplication() && null != ActivityUtil.getLocalizedAppContext())
        {
            return ActivityUtil.getAppContext();
        }

        if (null != activity) {
            return activity.getApplicationContext();
        } else if (null != getActivity() && !getActivity().isFinishing()) {
            return getActivity().getApplicationContext();
        } else if (null != getDialog() && getDialog().isShowing()
                && null != getDialog().getContext()) {
            return getDialog().getContext().getApplicationContext();
        }
        return null;
    }

    /**
     * A non-static inner class: updateDrawState uses the enclosing fragment's getResources, which
     * on the platform Fragment throws when the fragment is not attached.
     */
    public class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            Log.i("WelcomeFragmentDialog", "URLSpanNoUnderline onClick");
            String language = AppLanguageUtils.getCurAppLanguage();
            // Links do nothing when the current app language is "vi-vn" and AppConfig.isVerified
            // equals 1. In every other case the base URLSpan opens the URL with a view intent.
            if ("vi-vn".equals(language) && AppConfig.isVerified == 1) {
                return;
            }
            super.onClick(widget);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            // The underline is turned off and the link colour set after the base styling, so these
            // two settings win over the defaults URLSpan applies.
            ds.setUnderlineText(false);
            ds.setColor(getResources().getColor(R.color.qc_text_hyperlink_btn));
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Log.d("WelcomeFragmentDialog", "onRequestPermissionsResult:requestCode = " + requestCode + ", " +
                "permissions = " + Arrays.toString(permissions) + ", grantResults = " + Arrays.toString(grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any request code other than 2021 is ignored here beyond the base call.
        switch (requestCode) {
            case 2021: {
                List<String> items = UniqueStringRegistry.instance.requiredPermissions;
                List<String> necessaryPermission = new ArrayList<>();
                // permissions and grantResults are parallel arrays. Only denied permissions listed
                // in requiredPermissions block consent; a denied permission outside that list is
                // ignored. An empty result (an interrupted request) leaves the list empty, so
                // consent goes ahead.
                for (int i = 0; i < permissions.length; i++) {
                    if (items.contains(permissions[i])) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            necessaryPermission.add(permissions[i]);
                        }
                    }
                }
                // Consent is recorded as soon as no required permission was denied, even if some
                // optional ones were.
                if (necessaryPermission.size() == 0) //如果全部都获取权限，则进行下一步初始化
                {
                    agreePrivacy();
                } else {
                    // The message lists one line for each denied required permission that has a
                    // description, between a localized header and a go-to-settings footer.
                    UniqueStringRegistry.Registry uniqueStringRegistry = UniqueStringRegistry.instance;
                    List<String> permissionItems = uniqueStringRegistry.permissions;
                    List<String> descriptionItems;
                    synchronized (uniqueStringRegistry) {
                        descriptionItems = uniqueStringRegistry.permissionDescriptions;
                    }

                    StringBuilder messageBuilder = new StringBuilder(ActivityUtil.getLocalizedString(getSafeContext(),
                            R.string.qc_sdk_android_desc_permission_required, "qc_sdk_android_desc_permission_required")
                            + "\n\n");

                    //如果获取拒绝权限进行提示
                    for (String necessary : necessaryPermission) {
                        // Descriptions are looked up by the permission's index in permissions,
                        // so permissionDescriptions must stay parallel to that list. A permission
                        // not in permissions, or with an empty description, adds no line.
                        int index = permissionItems.indexOf(necessary);
                        if (index != -1 && !TextUtils.isEmpty(descriptionItems.get(index))) {
                            String message;
                            // Two known description keys are replaced by their localized strings
                            // plus a newline. Any other description is used as literal text, with
                            // no newline added.
                            if (descriptionItems.get(index).equals("qc_sdk_android_desc_permission_phone_state")) {
                                message = ActivityUtil.getLocalizedString(getSafeContext(),
                                        R.string.qc_sdk_android_desc_permission_phone_state,
                                        "qc_sdk_android_desc_permission_phone_state") + "\n";
                            } else if (descriptionItems.get(index).equals("qc_sdk_android_desc_permission_store_state")) {
                                message = ActivityUtil.getLocalizedString(getSafeContext(),
                                        R.string.qc_sdk_android_desc_permission_store_state,
                                        "qc_sdk_android_desc_permission_store_state") + "\n";
                            } else {
                                message = descriptionItems.get(index);
                            }
                            messageBuilder.append(message);
                        }
                    }
                    messageBuilder.append("\n" + ActivityUtil.getLocalizedString(getSafeContext(),
                            R.string.qc_sdk_android_desc_permission_goto_settings,
                            "qc_sdk_android_desc_permission_goto_settings"));
                    // 获取权限为必要权限，自定义弹窗显示帮助用户重新获取
                    QCAlertDialog.createDialog(this.activity,
                            ActivityUtil.getLocalizedString(getSafeContext(),
                                    R.string.qc_sdk_android_permission_required,
                                    "qc_sdk_android_permission_required"),
                            messageBuilder.toString())
                            .setConfirmButton(ActivityUtil.getLocalizedString(getSafeContext(), R.string.qc_sdk_confirm, "qc_sdk_confirm"),
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // Re-checks every requiredPermissions entry against the
                                            // current grants, not just the ones denied in the last
                                            // result, since the user may have changed them
                                            // meanwhile.
                                            List<String> items = UniqueStringRegistry.instance.requiredPermissions;
                                            final List<String> necessaryPermission = new ArrayList<>();
                                            // 是否具有再次弹窗申请权限的资格
                                            boolean isSystemCanReq = true;
                                            for (int i = 0; i < items.size(); i++) {
                                                if (activity.checkSelfPermission(items.get(i))
                                                        != PackageManager.PERMISSION_GRANTED) {
                                                    necessaryPermission.add(items.get(i));
                                                    // 权限被拒绝，禁止系统再次弹窗
                                                    if (!shouldShowRequestPermissionRationale(items.get(i))) {
                                                        isSystemCanReq = false;
                                                    }
                                                }
                                            }
                                            if (necessaryPermission.size() == 0) {
                                                agreePrivacy();
                                            } else {
                                                if (isSystemCanReq) {//如果获取拒绝权限进行提示
                                                    String[] requested = necessaryPermission.toArray(new String[0]);
                                                    // The same request code brings the outcome back into
                                                    // this method, so the prompt-and-explain loop
                                                    // repeats until every required permission is granted
                                                    // or the user exits.
                                                    requestPermissions(requested, 2021);
                                                } else {//系统不再触发弹窗时，需要用户手动去设置app权限界面赋予权限
                                                    Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                                                    // This opens the system details screen for this
                                                    // app's own package, where the user can grant the
                                                    // permissions by hand.
                                                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI));
                                                }
                                            }
                                        }
                                    })
                            .setCancelButton(ActivityUtil.getLocalizedString(getSafeContext(), R.string.qc_sdk_exit_game, "qc_sdk_exit_game"), new Runnable() {
                                @Override
                                public void run() {
                                    // Unlike the warning dialog's exit path, this one sets no
                                    // result and assumes activity is attached before ending the
                                    // process.
                                    activity.finish();
                                    System.exit(0);
                                }
                            }).show();
                }
            }
        }
    }

}
