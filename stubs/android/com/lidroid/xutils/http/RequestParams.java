// A small stand-in for xUtils 2's RequestParams (no registry serves xUtils 2), written from the
// app's callers.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Query string parameters, and files for a multipart body.
 */
public class RequestParams {
	private final String charset;
	private final List<String[]> query = new ArrayList<String[]>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();

	/** An empty charset means UTF-8. */
	public RequestParams(String charset) {
		this.charset = charset == null || charset.length() == 0 ? "UTF-8" : charset;
	}

	public void addQueryStringParameter(String name, String value) {
		query.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		files.put(name, file);
	}

	/** The url with the query parameters appended, URL-encoded; a null value is sent empty. */
	public String appendQuery(String url) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder(url);
		char sep = url.indexOf('?') >= 0 ? '&' : '?';
		for (String[] p : query) {
			sb.append(sep).append(URLEncoder.encode(p[0], charset)).append('=');
			if (p[1] != null) {
				sb.append(URLEncoder.encode(p[1], charset));
			}
			sep = '&';
		}
		return sb.toString();
	}

	public Map<String, File> getFiles() {
		return files;
	}
}
