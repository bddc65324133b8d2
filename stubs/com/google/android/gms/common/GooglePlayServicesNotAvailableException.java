// Stand-in for Google Play services' GooglePlayServicesNotAvailableException.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException(int errorCode) {
        // Drops the code, unlike the SDK's errorCode field.
        super("Google Play services not available: " + errorCode);
    }
}
