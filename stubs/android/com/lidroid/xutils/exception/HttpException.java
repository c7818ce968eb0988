// A small stand-in for xUtils 2's HttpException (no registry serves xUtils 2), written from the
// app's callers: they only receive it in RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

/**
 * A request that ended without a 2xx reply, or failed with an IOException.
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
