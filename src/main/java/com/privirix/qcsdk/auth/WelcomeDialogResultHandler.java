/*
 * On a non-null result, posts a refresh of the welcome dialog's clause text to the UI thread; null
 * results are ignored.
 */
package com.privirix.qcsdk.auth;

import com.privirix.qcsdk.abroad.fragment.WelcomeFragmentDialog;
import com.privirix.qcsdk.util.ActivityUtil;

/**
 * @ClassName WelcomeDialogResultHandler
 */
public class WelcomeDialogResultHandler implements ResultCallback {

    public final WelcomeFragmentDialog dialog;

    public WelcomeDialogResultHandler(WelcomeFragmentDialog fragmentDialog) {
        dialog = fragmentDialog;
    }

    @Override
    public void onResult(Object result) {
        if (result != null) {
            ActivityUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // The refresh is skipped when the fragment has no activity, the activity is
                    // finishing, or the dialog is absent or hidden, because the result can arrive
                    // after the dialog has closed.
                    if (dialog.getActivity() == null || dialog.getActivity().isFinishing() || dialog.getDialog() == null || !dialog.getDialog().isShowing()) {
                        return;
                    }
                    dialog.refreshClauseText();
                }
            });
        }
    }
}
