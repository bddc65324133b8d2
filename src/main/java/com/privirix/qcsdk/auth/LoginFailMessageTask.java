/*
 * Reports a failed or timed-out login to the user, depending on the state of the shared
 * LoginResultCallback. Inside the login flow it picks a localized failure text from the account
 * type used before and passes it to AccountLogin.showMessage on the callback's activity. Outside
 * the login flow it opens a timeout message box instead, and it may also call onLoginFail on the
 * default registered callback.
 */
package com.privirix.qcsdk.auth;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

public class LoginFailMessageTask implements Runnable {
	public final LoginResultCallback callback;

	public LoginFailMessageTask(LoginResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		// loginFlow decides which of the two kinds of feedback is given.
		if (this.callback.loginFlow) {
			String message = null;
			// A null previousType passes the Normal check and matches none of the branches below,
			// so it gets the guest error text.
			Account.AccountType type = this.callback.accountInfo.previousType;
			// Normal and PhoneSMS both use the generic login-failed text with its colons removed.
			// Any type that is not listed falls to the guest error text.
			if (type != Account.AccountType.Normal) {
				if (type == Account.AccountType.Google)
					message = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google, "qc_sdk_android_login_failed_google");
				else if (type == Account.AccountType.GoogleGame)
					message = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_login_failed_google_game, "qc_sdk_android_login_failed_google_game");
				else if (type == Account.AccountType.Facebook)
					message = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_fb_login_retry, "qc_sdk_msg_fb_login_retry");
				else if (type == Account.AccountType.Twitter)
					message = ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_twitter_login_retry, "qc_sdk_msg_twitter_login_retry");
				else if (type == Account.AccountType.Amazon)
					message = ActivityUtil.getLocalizedString(R.string.qc_sdk_android_msg_amazon_login_retry, "qc_sdk_android_msg_amazon_login_retry");
				else if (type == Account.AccountType.PhoneSMS)
					message = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("：", "").replace(":", "");
				else
					message = ActivityUtil.getLocalizedString(R.string.qc_sdk_guest_login_error, "qc_sdk_guest_login_error");
			} else {
				// Removes every full-width (：) and ASCII colon anywhere in the text, not only a
				// trailing one.
				message = ActivityUtil.getLocalizedString(R.string.qc_sdk_login_failed, "qc_sdk_login_failed").replace("：", "").replace(":", "");
			}

			AccountLogin.INSTANCE.showMessage(this.callback.activity, message, false);
		} else {
			// Both branches show the same timeout text. agreementShown only picks the openMsgBox
			// overload that takes the extra argument 1.
			if (AppConfig.agreementShown){
	    		ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_time_out, "qc_sdk_android_share_time_out"),1 ,this.callback.activity);
			} else {
		    	ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_share_time_out, "qc_sdk_android_share_time_out"), this.callback.activity);
			}

			// onLoginFail fires only on the non-failed path, and only when notifyOnFail is set.
			if(this.callback.notifyOnFail) {
				CallbackRegistry.getDefaultCallback().onLoginFail();
			}
		}
	}
}
