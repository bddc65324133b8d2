// Stand-in for Qiyu's UICustomization: the chat screen's settings.
package com.qiyukf.unicorn.api;

public class UICustomization {
    public boolean hideKeyboardOnEnterConsult;
    public boolean titleCenter;
}
