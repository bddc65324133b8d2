/*
 * Holds the AgeVerDialog passed at construction for this PlatformListener.
 */
package com.privirix.qcsdk.auth;

public class CallbackWrapper implements PlatformListener {
    public final AgeVerDialog delegate;

    public CallbackWrapper(AgeVerDialog delegate) {
        this.delegate = delegate;
    }
}
