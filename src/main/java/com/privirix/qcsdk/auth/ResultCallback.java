/*
 * A single-method callback that receives one result of type T.
 */
package com.privirix.qcsdk.auth;

/**
 * @ClassName ResultCallback
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
