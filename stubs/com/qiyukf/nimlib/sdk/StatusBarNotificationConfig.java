// Stand-in for Qiyu's StatusBarNotificationConfig: the chat's notification settings (none here).
package com.qiyukf.nimlib.sdk;

public class StatusBarNotificationConfig {
}
