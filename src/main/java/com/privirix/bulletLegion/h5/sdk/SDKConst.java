/*
 * Result codes sent to scripts, either in "result" fields or as text: 0 success, -2 error, -1
 * cancel.
 */
package com.privirix.bulletLegion.h5.sdk;

public final class SDKConst {
    public static final int OK = 0;
    public static final int ERROR = -2;
    public static final int CANCEL = -1;
}
