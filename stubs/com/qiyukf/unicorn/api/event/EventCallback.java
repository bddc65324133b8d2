// Stand-in for Qiyu's EventCallback: hears how a chat event was processed.
package com.qiyukf.unicorn.api.event;

public interface EventCallback<T> {
    void onProcessEventSuccess(T event);

    void onNotPorcessEvent();

    void onInterceptEvent();
}
