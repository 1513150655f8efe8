/*
 * Sends POST requests through one AsyncHttpClient per instance, rewriting each URL first so the
 * seller.server system property can send requests to another server.
 */
package com.android.kakasure.tools;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求工具类。系统属性seller.server设置时（如http://127.0.0.1:8080），以它替换地址的协议和主机
 */
public class AsyncHttpUtils {

	private AsyncHttpClient client = new AsyncHttpClient();

	public AsyncHttpClient getClient() {
		return client;
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(getUrl(url), params, handler);
	}

	public void post(String url, AsyncHttpResponseHandler handler) {
		client.post(getUrl(url), handler);
	}

	private static String getUrl(String url) {
		// The property is read on every request, so changing it takes effect on the next call.
		String server = System.getProperty("seller.server");
		// Only a leading http or https scheme plus host is swapped for the property value and the
		// path is kept; a URL without that prefix goes out unchanged.
		return server == null ? url : url.replaceFirst("^https?://[^/]*", server);
	}
}
