// Stand-in for Login with Amazon's AuthCancellation: an authorization the user cancelled.
package com.amazon.identity.auth.device.api.authorization;

public final class AuthCancellation {
    public AuthCancellation() {
    }
}
