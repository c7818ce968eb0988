// A small stand-in for xUtils 2's HttpRequest (no registry serves xUtils 2), written from the
// app's callers: they only use HttpRequest.HttpMethod.POST.
package com.lidroid.xutils.http.client;

/**
 * Holds the request method names.
 */
public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
