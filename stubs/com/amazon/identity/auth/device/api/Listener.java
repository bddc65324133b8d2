// Stand-in for Login with Amazon's Listener: hears a call's result or error (U is left unbounded).
package com.amazon.identity.auth.device.api;

public interface Listener<T, U> {
    void onSuccess(T result);

    void onError(U error);
}
