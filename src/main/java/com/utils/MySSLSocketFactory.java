/*
 * Builds a fresh HttpClient on each call with HTTP/1.1, a UTF-8 content charset and the two
 * timeouts below; nothing is shared between the clients it returns.
 */
package com.utils;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 网络请求客户端. http and https use the client's default scheme registry (https keeps the normal
 * certificate checks).
 */
public class MySSLSocketFactory {
	/**
	 * Milliseconds: 10 seconds to connect, and 20 seconds without data on an open socket before a
	 * read fails.
	 */
	public static final int CONNECT_TIMEOUT = 10 * 1000;
	public static final int SO_TIMEOUT = 20 * 1000;

	public static HttpClient getNewHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		return new DefaultHttpClient(params);
	}
}
