/*
 * Performs one blocking GET per execute call with a fresh client, applying any stored request
 * headers and the connect and read timeouts. After a response arrives, it records selected
 * response headers. Only for status 200 does it record cookies and hand the entity to the response
 * handler. Every failure surfaces as HttpException: other statuses carry the status code, handler
 * IO errors ERROR_RECEIVE, protocol errors ERROR_PROTOCOL and anything else ERROR_UNKNOWN. A URI
 * and a response handler need to be set before execute. The cookie and header maps are created
 * lazily and never cleared between calls.
 */
package com.qihoo.explorer.http;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.qihoo.explorer.config.AppConstants;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * Get方式请求，可设置请求头，请求后自动读取cookie。
 */
public final class HttpGetTask implements HttpTask {

	/* 字符集编码 */
	private String charset = "UTF-8";
	/* 请求url */
	private URI uri;
	/* 响应返回的cookie */
	private Map<String, String> cookies;
	/* 连接超时，默认15000ms */
	private int connectTimeout = 15000;
	/* 读取超时，默认30000ms */
	private int readTimeout = 30000;
	/* 服务器返回数据实体的处理者 */
	private EntityHandler responseHandler;
	/* 需要保存的响应头，为空时只保存服务器返回错误码 */
	private List<String> headerNames = null;
	/* 请求头 */
	private Map<String, String> requestHeaders;
	/* 响应头 */
	private Map<String, String> responseHeaders;

    public HttpGetTask() {

    }

    public HttpGetTask(byte flag) {

    }

	private void setCharset(String charset) {
		this.charset = charset;
	}

	/**
	 * Null values are skipped. The map is created on first use, and a repeated key replaces the
	 * earlier value.
	 */
	private void addRequestHeader(String key, String value) {
		if (value == null)
			return;
		if (requestHeaders == null) {
			requestHeaders = new HashMap<String, String>();
		}
		requestHeaders.put(key, value);
	}

	/**
	 * With no headerNames configured, only the errno header is kept. Otherwise, the first
	 * occurrence of each named header is stored under the name the server sent.
	 */
	private void saveResponseHeaders(HttpResponse response) {
		if (responseHeaders == null) {
			responseHeaders = new HashMap<String, String>();
		}
		if (headerNames != null) {
			Header header = null;
			for (String n : headerNames) {
				header = response.getFirstHeader(n);
				if (header != null) {
					responseHeaders.put(header.getName(), header.getValue());
				}
			}
		} else {
			Header header = response.getFirstHeader(AppConstants.ERRNO_KEY);
			if (header != null) {
				responseHeaders.put(header.getName(), header.getValue());
			}
		}
	}

	/**
	 * The cast holds because execute, the only caller, always creates a DefaultHttpClient. A later
	 * cookie with the same name overwrites an earlier one in the map.
	 */
	private void saveCookies(HttpClient httpClient) {
		DefaultHttpClient client = (DefaultHttpClient) httpClient;
		CookieStore cookieStore = client.getCookieStore();
		if (cookieStore != null) {
			List<Cookie> cookies = cookieStore.getCookies();
			if (cookies != null) {
				if (this.cookies == null) {
					this.cookies = new HashMap<String, String>();
				}
				for (Cookie c : cookies) {
					this.cookies.put(c.getName(), c.getValue());
				}
			}
		}
	}

	/**
	 * Copies every stored header onto the request, and does nothing when none were added.
	 */
	private void applyRequestHeaders(HttpGet httpGet) {
		if (requestHeaders != null) {
			for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
				httpGet.addHeader(header.getKey(), header.getValue());
			}
		}
	}

	private void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	private void clearRequestHeaders() {
		if (requestHeaders != null)
			requestHeaders.clear();
	}

	private Map<String, String> getCookies() {
		return cookies;
	}

	@Override
	public final void execute() throws HttpException {
		HttpClient httpClient = null;
		HttpGet httpGet = null;
		HttpResponse response = null;
		try {
			// A new client per call means no connections or cookie store carry over between
			// executes; cookies reach callers only through the cookies map.
			httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeout);
			httpClient.getParams()
					.setParameter(CoreConnectionPNames.SO_TIMEOUT, readTimeout);
			httpGet = new HttpGet(uri);
			// apply request headers
			applyRequestHeaders(httpGet);
			try {
				response = httpClient.execute(httpGet);
				// save response header
				saveResponseHeaders(response);
				// Headers are saved before the status check, so they are kept even when a non-200
				// status throws.
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) {
					throw new HttpException(statusCode, MSG_SERVER_RESPONSE);
				} else {
					// save cookies
					saveCookies(httpClient);
					// Cookies are captured only for a 200 response, before the body is passed to
					// the handler.
					try {
						responseHandler.handleEntity(response.getEntity());
					} catch (IOException e) {
						throw new HttpException(ERROR_RECEIVE, MSG_RECEIVE_DATA);
					}
				}
			} catch (HttpException e) {
				// Rethrown unchanged, so status and ERROR_RECEIVE codes are not replaced by the
				// generic ERROR_UNKNOWN catch below.
				throw e;
			} catch (ClientProtocolException e) {
				throw new HttpException(ERROR_PROTOCOL, MSG_PROTOCOL);
			} catch (Exception e) {
				throw new HttpException(ERROR_UNKNOWN, MSG_UNKNOWN);
			}
		} finally {
			// Shutting down the connection manager releases the connection on every path,
			// including thrown HttpExceptions.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	@Override
	public final void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	@Override
	public final void setResponseHandler(EntityHandler responseHandler) {
		this.responseHandler = responseHandler;
	}

	public final void setUri(URI uri) {
		this.uri = uri;
	}

	@Override
	public final String getCharset() {
		return charset;
	}

	/**
	 * Null until the first response has been processed; afterwards it holds headers gathered
	 * across all calls.
	 */
	public final Map<String, String> getResponseHeaders() {
		return responseHeaders;
	}

}
