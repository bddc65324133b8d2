/*
 * Six constants naming account operations; the enum holds no fields or behavior.
 */
package com.privirix.qcsdk.auth;

public enum AccountAction {
    BindAccountInfo,
    ChangePassword,
    Register,
    PhoneLogin,
    BindPhone,
    UnBindPhone
}
