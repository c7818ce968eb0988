// A small stand-in for xUtils 2's HttpUtils (no registry serves xUtils 2), written from the app's
// callers: it sends the request with HttpURLConnection on a background thread and reports back on
// the main thread. There is no caching.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends one request per call to send.
 */
public class HttpUtils {

	/** Taken and ignored: nothing is cached. */
	public void configCurrentHttpCacheExpiry(long expiry) {
	}

	/**
	 * onStart is posted first; then onSuccess with the body text on a 2xx reply, or onFailure on
	 * any other status or an IOException. All callbacks run on the main looper.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					request(handler, method, url, params, callBack);
				} catch (final IOException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(new HttpException(e), e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	@SuppressWarnings("unchecked")
	private <T> void request(Handler handler, HttpRequest.HttpMethod method, String url,
			RequestParams params, final RequestCallBack<T> callBack) throws IOException {
		Map<String, File> files = params.getFiles();
		HttpURLConnection conn = (HttpURLConnection) new URL(params.appendQuery(url)).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod(method.name());
		conn.setDoOutput(true);
		if (files.isEmpty()) {
			conn.setFixedLengthStreamingMode(0);
			conn.getOutputStream().close();
		} else {
			writeMultipart(handler, conn, files, callBack);
		}
		final int code = conn.getResponseCode();
		if (code >= 200 && code < 300) {
			InputStream in = conn.getInputStream();
			final String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			in.close();
			conn.disconnect();
			handler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onSuccess(new ResponseInfo<T>((T) body));
				}
			});
		} else {
			final String msg = conn.getResponseMessage();
			conn.disconnect();
			handler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onFailure(new HttpException("HTTP " + code), msg);
				}
			});
		}
	}

	/** Writes the files as multipart/form-data, posting onLoading after each part. */
	private void writeMultipart(Handler handler, HttpURLConnection conn, Map<String, File> files,
			final RequestCallBack<?> callBack) throws IOException {
		String boundary = "----xutils" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		List<byte[]> heads = new ArrayList<byte[]>();
		long length = 0;
		for (Map.Entry<String, File> e : files.entrySet()) {
			byte[] head = ("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
					+ e.getValue().getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8);
			heads.add(head);
			length += head.length + e.getValue().length() + 2;
		}
		byte[] end = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
		final long total = length + end.length;
		conn.setFixedLengthStreamingMode(total);
		OutputStream out = conn.getOutputStream();
		long written = 0;
		int i = 0;
		byte[] buffer = new byte[8192];
		for (File file : files.values()) {
			out.write(heads.get(i));
			written += heads.get(i).length;
			i++;
			InputStream in = new FileInputStream(file);
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				written += len;
			}
			in.close();
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
			written += 2;
			final long current = written;
			handler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onLoading(total, current, true);
				}
			});
		}
		out.write(end);
		out.close();
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, total, true);
			}
		});
	}
}
