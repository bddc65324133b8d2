/*
 * Base for SDK screens: it wraps the context QCPlatform returns, registers with ActivityUtil on
 * create and removes itself on destroy, forwards pause and resume to PushDelegate, and on resume
 * reapplies full-screen mode, cutout handling and any saved language. setLogoBackground reads its
 * views from the current layout, so it only has an effect after content has been set. dismissAlert
 * clears the alert and progress view held in the public fields.
 */
package com.privirix.qcsdk.abroad.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.privirix.qcsdk.abroad.QCPlatform;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.delegate.PushDelegate;
import com.privirix.qcsdk.auth.AppConfig;
import com.privirix.qcsdk.auth.QCAlertDialog;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;

public abstract class QCBaseActivity extends Activity {
    public View progressView = null;
    public View overlayView = null;
    public QCAlertDialog alert = null;
    public ImageView logoView = null;
    public ImageView secondLogoView = null;
	public MarqueeView marqueeTitle = null;

    @SuppressLint("UseCompatLoadingForDrawables")
    public void setLogoBackground() {
    	marqueeTitle = ((MarqueeView)findViewById(R.id.marquee_title));
    	logoView=(ImageView) findViewById(R.id.logo_qingcigame);
    	secondLogoView = (ImageView) findViewById(R.id.logo_qingcigame2);
	    // Nothing changes unless the logo view exists. A Vietnamese app language shows the marquee
	    // and second logo and uses qc_img_pic_logo. Otherwise AppConfig.companyFlag picks the
	    // drawable, and any unmatched flag falls back to gl_sdk_pic_logo.
	    if(logoView != null) {
            if("vi-vn".equals(AppLanguageUtils.getCurAppLanguage())){
				if(marqueeTitle != null) {
					// The space padding on both sides is part of the text given to the marquee.
					marqueeTitle.setText("                                                Ch\u01a1i qu\u00e1 180 ph\u00fat m\u1ed9t ng\u00e0y s\u1ebd \u1ea3nh h\u01b0\u1edfng x\u1ea5u \u0111\u1ebfn s\u1ee9c kh\u1ecfe                                                                                                ");
					marqueeTitle.setVisibility(View.VISIBLE);
				}
				if(secondLogoView != null) {
                    secondLogoView.setVisibility(View.VISIBLE);
                }
				logoView.setBackground(getResources().getDrawable(R.drawable.qc_img_pic_logo));
            }else{
                if("SNELL_GAME".equals(AppConfig.companyFlag)){
                    logoView.setBackground(getResources().getDrawable(R.drawable.qc_icon_snellgame_pic_logo));
                }else if("ULTRA_PLAYER".equals(AppConfig.companyFlag)){
                    logoView.setBackground(getResources().getDrawable(R.drawable.qc_icon_ultraplayers_pic_logo));
                }

				else if("VISION_NETWORK".equals(AppConfig.companyFlag)) {
					logoView.setBackground(getResources().getDrawable(R.drawable.qc_img_pic_logo));
				}

				else{
					logoView.setBackground(getResources().getDrawable(R.drawable.gl_sdk_pic_logo));
				}
            }
        }
    }

	@Override
	public void attachBaseContext(Context newBase) {
		// The base context is replaced before super receives it, so this activity resolves
		// resources through the returned context. ActivityUtil also keeps that context's
		// application context.
		Context context = QCPlatform.getInstance().attachBaseContext(newBase);
		ActivityUtil.setLocalizedAppContext(context.getApplicationContext());
		super.attachBaseContext(context);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.init(getApplication());
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
		ActivityUtil.removeActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PushDelegate.getInstance().onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // overlayView is set visible again on every resume, even if it was hidden before the
        // pause.
        if (this.overlayView != null) {
            this.overlayView.setVisibility(View.VISIBLE);
        }
        ActivityUtil.fullScreenMode(this);
        if (AppConfig.cutoutEnabled) {
            ActivityUtil.adjustCutout(this);
        }

        // A non-empty qc_language_change preference triggers reapplying the stored app language.
        // An empty or missing value leaves the language unchanged.
        String language = PreferenceManager.getDefaultSharedPreferences(this).getString("qc_language_change", "");
        if (!TextUtils.isEmpty(language)) {
            AppLanguageUtils.changeAppLanguage(this,AppLanguageUtils.getAppLanguage(this));
        }
        PushDelegate.getInstance().onResume(this);
    }

    public void onClickProgressBlank(View view) {
    }

    public void onClickBlank(View view) {
        // This hides the soft keyboard using the window token of the clicked view.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * This field is static, so every QCBaseActivity shares one value, and any instance's
     * dismissAlert resets it to 0.
     */
    public static long lastAlertTime = 0;
    /**
     * This works with no alert present. The dialog is dismissed only when it exists, the alert
     * field is cleared, lastAlertTime is reset, and the progress view is hidden whether or not an
     * alert existed.
     */
    public void dismissAlert() {
        if(this.alert != null) {
            Log.i("Alert", "dismiss alert");
            if(this.alert.dialog!=null)
                this.alert.dialog.dismiss();
            this.alert = null;
        }
        QCBaseActivity.lastAlertTime = 0;

        if (this.progressView != null) {
            this.progressView.setVisibility(View.GONE);
        }
    }

    public void onClickBackButton(View view) {
        // Closing goes through ActivityUtil instead of calling finish directly.
        ActivityUtil.finish(this);
    }
}
