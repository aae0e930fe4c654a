/*
 * Blocking helpers that fetch a URI with GET or POST and return the body decoded as text. They
 * default to GBK when no encoding is given and can set a Host header. IO and protocol errors are
 * caught and printed rather than thrown. Any non-200 status or caught error returns the literal
 * "request error".
 */
package com.qihoo.explorer.http;

import android.text.TextUtils;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class HttpUtils {

	/**
	 * Charset used when the caller passes a null or empty encoding.
	 */
	private static final String DEFAULT_ENCODING = "GBK";
	private static final String HOST_HEADER = "HOST";

	/**
	 * get方式请求url, 返回内容（使用 DEFAULT_ENCODING）.
	 *
	 * @param uri
	 * @return
	 */
	private static String getText(URI uri) {
		return getTextFull(uri, DEFAULT_ENCODING, null);
	}

	/**
	 * get方式请求url, 返回内容（使用 DEFAULT_ENCODING, 并增加 host元素）.
	 *
	 * @param uri
	 * @param host
	 * @return
	 */
	private static String getTextWithHost(URI uri, String host) {
		// The null encoding falls back to GBK inside getTextFull.
		return getTextFull(uri, null, host);
	}

	/**
	 * get方式请求url, 返回内容.
	 *
	 * @param uri
	 * @param encode
	 * @param host
	 * @return
	 */
	public static String getTextFull(URI uri, String encode, String host) {
		// Returned unchanged for any non-200 status or caught exception.
		String result = "request error";
		HttpGet httpGet = new HttpGet(uri);
		if (TextUtils.isEmpty(encode)) {
			encode = DEFAULT_ENCODING;
		}
		// Added only for a non-empty host; otherwise the client derives Host from the URI.
		if (!TextUtils.isEmpty(host)) {
			httpGet.addHeader(HOST_HEADER, host);
		}
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == 200) {
				// EntityUtils.toString prefers a charset declared in the response Content-Type,
				// and falls back to encode only when none is given.
				result = EntityUtils.toString(response.getEntity(), encode);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Releases the client's connections whether the request succeeded or failed.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	private static String getTextWithEncoding(URI uri, String encode) {
		return getTextFull(uri, encode, null);
	}

	/**
	 * post方式请求url, 返回内容.
	 *
	 * @param uri
	 * @param encode
	 * @param host
	 * @return
	 */
	private static String postTextFull(URI uri, String encode, String host) {
		// Same fallback text as the GET variant for a non-200 status or caught error; the POST is
		// sent with no body.
		String result = "request error";
		HttpPost httpPost = new HttpPost(uri);
		if (TextUtils.isEmpty(encode)) {
			encode = DEFAULT_ENCODING;
		}
		if (!TextUtils.isEmpty(host)) {
			httpPost.addHeader(HOST_HEADER, host);
		}
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity(), encode);
			}
		} catch (ClientProtocolException e) {
			System.out.println("ClientProtocolException " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("IOException " + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	private static String postTextWithHost(URI uri, String host) {
		return postTextFull(uri, null, host);
	}

	private static String postTextWithEncoding(URI uri, String encode) {
		return postTextFull(uri, encode, null);
	}

}
