// Stand-in for Qiyu's EventProcessFactory: gives the processor of one chat event type.
package com.qiyukf.unicorn.api.event;

public interface EventProcessFactory {
    UnicornEventBase eventOf(int eventType);
}
