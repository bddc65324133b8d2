// Stand-in for a minified Facebook SDK class: the dialog error, with its error code.
package com.facebook;

public class o extends FacebookException {
    private final int errorCode;

    public o(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    /** The error code. */
    public int a() {
        return errorCode;
    }
}
