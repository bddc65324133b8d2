// Stand-in for Login with Amazon's Scope: one permission an authorization asks for.
package com.amazon.identity.auth.device.api.authorization;

public interface Scope {
    String getName();
}
