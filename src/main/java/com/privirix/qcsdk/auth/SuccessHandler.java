package com.privirix.qcsdk.auth;

/**
 * One step to run when a request succeeds; PasswordChangeHandler implements it.
 */
public interface SuccessHandler {
    void handle();

}
