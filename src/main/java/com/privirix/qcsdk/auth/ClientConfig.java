/*
 * Holds static version and flag values and lazily creates one shared instance on the first
 * getInstance call; isValid accepts every string.
 */
package com.privirix.qcsdk.auth;

public class ClientConfig {
    public static ClientConfig instance = null;
    public static int versionCode;
    public static int flags;

    public static ClientConfig getInstance()
    {
        if (instance == null)
            instance = new ClientConfig();
        return instance;
    }

    public static boolean isValid(String value)
    {
        return true;
    }
}
