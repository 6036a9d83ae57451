/*
 * Declares the native pay-result hook; the tests shadow it and record each call as
 * "nativePayCallback(result, payCode)".
 */
package com.selrarel.platform.api;

/**
 * The game's JNI entry: the game's native library implements nativePayCallback to learn each pay
 * result (the channel number, or 0 for a failure, and the paycode or "ERROE").
 */
public class CBGameJniCallback {
	public static native void nativePayCallback(int result, String payCode);
}
