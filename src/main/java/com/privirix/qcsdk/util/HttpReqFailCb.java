package com.privirix.qcsdk.util;

/**
 * Told of every failed SDK request (HttpWrapper.onError), also of the ones that are then tried
 * again on the next URL. Set through QCPlatform.setHttpReqFailCb.
 */
public interface HttpReqFailCb {
    void onFail(String tag, int code, Exception exception);
}
