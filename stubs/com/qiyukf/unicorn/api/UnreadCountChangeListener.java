// Stand-in for Qiyu's UnreadCountChangeListener: hears the unread message count change.
package com.qiyukf.unicorn.api;

public interface UnreadCountChangeListener {
    void onUnreadCountChange(int count);
}
