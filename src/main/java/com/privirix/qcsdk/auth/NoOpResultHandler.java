/*
 * A result callback that ignores every result. The dialog passed to the constructor is not kept.
 */
package com.privirix.qcsdk.auth;

import com.privirix.qcsdk.abroad.fragment.WelcomeFragmentDialog;

/**
 * @ClassName NoOpResultHandler
 */
public class NoOpResultHandler implements ResultCallback {
    public NoOpResultHandler(WelcomeFragmentDialog dialog) {
    }

    @Override
    public void onResult(Object result) {

    }
}
