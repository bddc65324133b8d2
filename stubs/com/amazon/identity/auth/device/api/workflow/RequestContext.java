// Stand-in for Login with Amazon's RequestContext: holds the listener of interactive authorizations
// and hands it a finished authorization's result on resume.
package com.amazon.identity.auth.device.api.workflow;

import android.content.Context;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;

public final class RequestContext {
    private final Context context;
    private AuthorizeListener listener;
    private AuthorizeResult pending;

    private RequestContext(Context context) {
        this.context = context;
    }

    public static RequestContext create(Context context) {
        return new RequestContext(context);
    }

    public void registerListener(AuthorizeListener listener) {
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    /** Keeps a finished authorization's result for the next resume. */
    public void setPending(AuthorizeResult result) {
        pending = result;
    }

    public void onResume() {
        AuthorizeResult result = pending;
        pending = null;
        if (result != null && listener != null) {
            listener.onSuccess(result);
        }
    }
}
