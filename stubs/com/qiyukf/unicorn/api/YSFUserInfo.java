// Stand-in for Qiyu's YSFUserInfo: the user the chat is for.
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
    public String userId;
    public String data;
}
