/*
 * Contract pairing an action to run with a notice that it was cancelled.
 */
package com.privirix.qcsdk.auth;

public interface ActionCallback
{
    void run();
    void onCancel();
}
