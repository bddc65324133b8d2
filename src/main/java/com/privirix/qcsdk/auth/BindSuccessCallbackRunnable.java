/*
 * Last step of the bind-success chain, run on the UI thread: sends the owning AccountManager's
 * login info, as JSON, to the default registered callback.
 */
package com.privirix.qcsdk.auth;

public class BindSuccessCallbackRunnable implements Runnable {
    public final BindSuccessPoster poster;

    public BindSuccessCallbackRunnable(final BindSuccessPoster poster) {
        this.poster = poster;
    }

    @Override
    public void run() {
        final AccountManager manager = this.poster.handler.accountBindCallback.owner;
        CallbackRegistry.getDefaultCallback().onBindAccountSuccess(manager.toJson(manager.loginInfo));
    }
}
