// Stand-in for Qiyu's SessionLifeCycleOptions: a chat session's life-cycle settings (none here).
package com.qiyukf.unicorn.api.lifecycle;

public class SessionLifeCycleOptions {
}
