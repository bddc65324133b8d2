// Stand-in for the Facebook SDK's FacebookDialogException: a dialog error, with its error code.
package com.facebook;

public class FacebookDialogException extends FacebookException {
    private final int errorCode;

    public FacebookDialogException(String message, int errorCode, String failingUrl) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
