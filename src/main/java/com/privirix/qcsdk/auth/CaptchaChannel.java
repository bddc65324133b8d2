/*
 * Two channels a verification code is sent by; SendCodeCallback switches on them.
 */
package com.privirix.qcsdk.auth;

public enum CaptchaChannel {
	SMS,
	Email
}
