// Stand-in for Qiyu's SDKEvents: the chat's event settings.
package com.qiyukf.unicorn.api.event;

public class SDKEvents {
    public EventProcessFactory eventProcessFactory;
}
