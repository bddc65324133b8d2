/*
 * Interface with no methods, so implementing it adds only a shared type.
 */
package com.privirix.qcsdk.auth;

public interface PlatformListener {
}
