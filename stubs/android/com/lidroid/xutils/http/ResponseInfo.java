// A small stand-in for xUtils 2's ResponseInfo (no registry serves xUtils 2), written from the
// app's callers: they read the public field result.
package com.lidroid.xutils.http;

/**
 * The reply of a successful request; result is the body text.
 */
public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
