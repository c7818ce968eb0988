// A small stand-in for xUtils 2's RequestCallBack (no registry serves xUtils 2), written from the
// app's callers.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Receives the outcome of HttpUtils.send on the main thread.
 */
public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	/** Called a few times while a multipart body uploads, with isUploading true. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
