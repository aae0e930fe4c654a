/*
 * Builds signed request URIs and cookie headers for calls to a remote interface, and runs a
 * prepared Apache HttpClient request into an HttpResult holding status, headers, cookies and body.
 * buildUri chains buildCommonParams, sign and createUri. addCookie puts a Cookie entry into a
 * header map, which addHeaders copies onto a request before execute runs it. Each execute call
 * creates and shuts down its own DefaultHttpClient, so no connection or cookie state is shared
 * between calls. The private readers unpack gzip bodies when the response declares that encoding.
 */
package com.qihoo.yunpan.sdk.android.http;

import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.util.FileLogger;
import com.qihoo.yunpan.sdk.android.util.Md5Hasher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

public final class HttpHelper {

	final int connectTimeout = 15 * 1000;
	final int socketTimeout = 30 * 1000;

	/**
	 * Returns null when requestBase is null or when a failure happens before the HttpResult exists
	 * (for example in client.execute). After that point a result is always returned, even if a
	 * later step fails, carrying whatever fields were filled by then.
	 */
	public static HttpResult execute(HttpRequestBase requestBase) {
		HttpResult result = null;
		InputStream input = null;
		HttpClient client = null;
		if (requestBase != null) {

			try {
				client = new DefaultHttpClient();
				// Asking for gzip is why the Content-Encoding check below must pick readGzipBytes
				// instead of readBytes.
				requestBase.setHeader("Accept-Encoding", "gzip");
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 15 * 1000);
				client.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 30 * 1000);
				
				HttpResponse response = client.execute(requestBase);

				result = new HttpResult();
				// The client is new, so its store holds only cookies set by this one exchange.
				result.cookies = getCookies(client);
				result.headers = parseHeaders(response);
				boolean isGzip = false;
				if (response != null) {
					if (response.getStatusLine() != null) {
						result.statusCode = response.getStatusLine()
								.getStatusCode();
					}

					// For any non-200 status, non-empty errno and errmsg response headers are
					// copied onto the result and both sides are logged; the body is still read
					// below.
					if (result.statusCode != 200) {
						if (result.headers != null) {
							if (result.headers.get("errno") != null
									&& !result.headers.get("errno").equals("")) {
								result.errno = result.headers.get("errno");
							}
							if (result.headers.get("errmsg") != null
									&& !result.headers.get("errmsg").equals("")) {
								result.errmsg = result.headers.get("errmsg");
							}
						}

						FileLogger.logRequest(requestBase);
						FileLogger.logResponse(response);
					}

					// The lookup matches the name and value case-sensitively, because parseHeaders
					// keeps header names exactly as the server sent them.
					if (result.headers != null
							&& result.headers.get("Content-Encoding") != null
							&& result.headers.get("Content-Encoding").equals(
									"gzip")) {
						isGzip = true;

					}

					HttpEntity entity = response.getEntity();
					if (entity != null) {
						input = entity.getContent();
						if (input != null) {
							if (isGzip) {
								result.body = readGzipBytes(input);
							} else {
								result.body = readBytes(input);
							}
						}
					}
				}
			} catch (OutOfMemoryError e) {
				FileLogger.logThrowable(e);
				e.printStackTrace();
				System.gc();
			} catch (Exception e) {
				FileLogger.logThrowable(e);
				e.printStackTrace();
			} finally {
				// The input is closed before the connection manager is shut down, which releases
				// the client's connections.
				try {
					if (input != null) {
						input.close();
					}
					if (client != null) {
						client.getConnectionManager().shutdown();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 签名方法
	 * 
	 * @param params
	 *            需要签名的参数
	 * @param skey
	 *            秘钥
	 * @return	 String 签名后的sign
	 */
	public static String sign(List<NameValuePair> params, String skey) {

		// 排序
		List<String> ls = new ArrayList<String>();
		// Each BasicNameValuePair renders as name=value, and the whole strings are sorted. For
		// example, qid=5 and method=list become "method=listqid=5" with no separator, then skey is
		// appended before hashing with Md5Hasher.md5.
		for (NameValuePair kv : params) {
			ls.add(kv.toString());
		}
		Collections.sort(ls);

		StringBuilder sb = new StringBuilder();
		for (String s : ls) {
			sb.append(s);
		}
		return Md5Hasher.md5(sb.append(skey).toString());
	}

	/**
	 * 对Cookie进行URL编码
	 */
	private static String buildCookieHeader(Map<String, String> cookies) {
		StringBuilder builder = new StringBuilder("");
		if (cookies != null) {
			for (Map.Entry<String, String> entry : cookies.entrySet()) {
				String key = entry.getKey();
				if (key != null) {
					if (!key.equals("")) {
						// Keys q and t, in any case, keep their raw values; other values are
						// URL-encoded as UTF-8. Every pair ends with ";", so {Q=x, sid="a b"}
						// gives "Q=x;sid=a+b;" (order follows the map). Null or empty keys are
						// skipped.
						if (key.toLowerCase().equals("q")
								|| key.toLowerCase().equals("t")) {
							builder.append(key).append("=")
									.append(entry.getValue()).append(";");
						} else {
							try {
								builder.append(entry.getKey())
										.append("=")
										.append(URLEncoder.encode(
												entry.getValue(), "UTF-8"))
										.append(";");
							} catch (UnsupportedEncodingException e) {
								FileLogger.logThrowable(e);
								e.printStackTrace();
							}
						}

					}
				}
			}
		}
		return builder.toString();
	}

	/**
	 * 创建访问的URL
	 */
	public static URI buildUri(String host, String method) {
		URI uri = null;
		// Returns null for an empty host or method, and also when buildCommonParams returns null
		// because SdkConfig.extraTag is unset.
		if (host != null && !host.equals("") && method != null
				&& !method.equals("")) {
			List<NameValuePair> params = buildCommonParams(method);
			if (params != null && !params.isEmpty()) {
				uri = createUri(host, params);
			}
		}
		return uri;
	}

	public static URI createUri(String host, List<NameValuePair> params) {
		if (host != null && !host.equals("") && params != null
				&& !params.isEmpty()) {
			try {
				URI uri;
				// Port -1 leaves the port out of the URI. The query is the form-encoded params,
				// and any URI syntax error is logged and yields null.
				uri = URIUtils.createURI("http", host, -1, "/intf.php",
						URLEncodedUtils.format(params, HTTP.UTF_8), null);

				return uri;
			} catch (Exception e) {
				FileLogger.logThrowable(e);
				e.printStackTrace();
			}
		}
		return null;
	}

	public static List<NameValuePair> buildCommonParams(String method) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", method));
		params.add(new BasicNameValuePair("qid", SdkConfig.getUserQid()));
		params.add(new BasicNameValuePair("devtype", SdkConfig.platformName));
		params.add(new BasicNameValuePair("v", SdkConfig.getAppVersionName()));
		params.add(new BasicNameValuePair("devid", SdkConfig.getDeviceId3()));
		params.add(new BasicNameValuePair("devname", SdkConfig.getDeviceModel()));
		// rtick is random in 0..99999998 and is part of the signed set.
		params.add(new BasicNameValuePair("rtick", String.valueOf(new Random()
				.nextInt(99999999))));
		// Only the seven params added so far are signed. auth_name, auth_key, pid and ofmt are
		// appended afterwards and are not covered by sign.
		String sign = sign(params, SdkConfig.extraSuffix);
		params.add(new BasicNameValuePair("sign",sign));
		if (SdkConfig.appDirName != null && !SdkConfig.appDirName.equals("")) {
			params.add(new BasicNameValuePair("auth_name", SdkConfig.appDirName));
		}
		if (SdkConfig.extraTag != null && !SdkConfig.extraTag.equals("")) {
			params.add(new BasicNameValuePair("auth_key", SdkConfig.extraTag));
			if (SdkConfig.extraInfo != null && !SdkConfig.extraInfo.equals("")) {
				params.add(new BasicNameValuePair("pid", SdkConfig.extraInfo));
			}
			params.add(new BasicNameValuePair("ofmt","json"));
		} else {
			// Without extraTag the whole list, signature included, is discarded and null is
			// returned.
			params = null;
		}
		return params;
	}

	/**
	 * 将Cookie信息加入到Header中
	 */
	public static Map<String, String> addCookie(
			Map<String, String> headers,
			Map<String, String> cookies) {
		// Any existing Cookie entry is replaced; a null headers map is returned as null without
		// building anything.
		if(headers != null) {
			headers.put("Cookie", buildCookieHeader(cookies));
		}
		return headers;
	}

	/**
	 * 解析Header信息
	 */
	private static Map<String, String> parseHeaders(HttpResponse response) {
		Map<String, String> headerMap = null;
		try {
			if (response != null) {
				Header[] headers = response.getAllHeaders();
				// No headers gives null rather than an empty map, and a repeated header name keeps
				// only its last value.
				if (headers != null && headers.length > 0) {
					headerMap = new HashMap<String, String>();
					for (Header header : headers) {
						headerMap.put(header.getName(), header.getValue());
					}
				}
			}
		} catch (Exception e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
		}

		return headerMap;
	}

	private static HttpClient registerHttps(HttpClient httpClient) {
		if (httpClient != null) {
			try {
				// Builds an https Scheme from an SSLSocketFactory over a BKS KeyStore, with 2014
				// as the scheme's default port. Any of the four checked exceptions is logged, and
				// the client is returned unchanged.
				KeyStore trustStore = KeyStore.getInstance("BKS");
				SSLSocketFactory sf = new SSLSocketFactory(trustStore);
				Scheme sch = new Scheme("https", sf, 2014);
				httpClient.getConnectionManager().getSchemeRegistry()
						.register(sch);
			} catch (KeyStoreException e) {
				FileLogger.logThrowable(e);
				e.printStackTrace();
			} catch (KeyManagementException e) {
				FileLogger.logThrowable(e);
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				FileLogger.logThrowable(e);
				e.printStackTrace();
			} catch (UnrecoverableKeyException e) {
				FileLogger.logThrowable(e);
				e.printStackTrace();
			}
		}
		return httpClient;
	}

	/**
	 * 将请求Header中加入相应的Header信息
	 */
	public static HttpRequestBase addHeaders(HttpRequestBase requestBase,
			Map<String, String> headers) {
		try {
			// A null request or a null map makes the method return null. addHeader appends, so
			// headers already on the request with the same name stay.
			if (requestBase != null && headers != null) {
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					requestBase.addHeader(entry.getKey(), entry.getValue());
				}
			} else {
				requestBase = null;
			}
		} catch (Exception e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
		}
		return requestBase;
	}

	/**
	 * 从InputStream中读出bytes信息
	 */
	private static byte[] readBytes(InputStream input) {
		byte[] dataBytes = null;
		ByteArrayOutputStream output = null;
		try {
			if (input != null) {
				output = new ByteArrayOutputStream();
				byte[] bytes = new byte[1024];
				int n;
				// Reads in 1024-byte chunks; on failure the partial data is dropped and null is
				// returned. The input itself is left open for the caller to close.
				while ((n = input.read(bytes)) != -1) {
					output.write(bytes, 0, n);
				}
				dataBytes = output.toByteArray();
			}
		} catch (OutOfMemoryError e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
			System.gc();
		} catch (Exception e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return dataBytes;
	}

	/**
	 * 获取客户端中保存的Cookie信息
	 */
	private static Map<String, String> getCookies(HttpClient client) {
		try {
			if (client != null) {
				// The cast requires a DefaultHttpClient; any other client type ends in the catch
				// and returns null.
				CookieStore store = ((DefaultHttpClient) client)
						.getCookieStore();
				if (store == null) {
					return null;
				}
				List<Cookie> cookies = store.getCookies();

				if (cookies != null) {
					Map<String, String> cookieMap = new HashMap<String, String>();
					for (Cookie cookie : cookies) {
						// Cookies sharing a name (for example from different paths) collapse to
						// the last one in store order. An empty store gives an empty map, not
						// null.
						cookieMap.put(cookie.getName(), cookie.getValue());
					}
					return cookieMap;
				}
			}
		} catch (Exception e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 将GZip类型的InputStream解压成bytes数组
	 */
	private static byte[] readGzipBytes(InputStream input) {
		byte[] dataBytes = null;
		GZIPInputStream ungzip = null;
		ByteArrayOutputStream output = null;
		try {
			if (input != null) {
				ungzip = new GZIPInputStream(input);
				output = new ByteArrayOutputStream();
				byte[] bytes = new byte[1024];
				int n;
				while ((n = ungzip.read(bytes)) != -1) {
					output.write(bytes, 0, n);
				}
				dataBytes = output.toByteArray();
			}
		} catch (OutOfMemoryError e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
			System.gc();
		} catch (Exception e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
		} finally {
			try {
				if (output != null) {
					output.flush();
					output.close();
				}
				if (ungzip != null) {
					// Closing the GZIPInputStream also closes the wrapped input, so the later
					// close in execute acts on an already closed stream.
					ungzip.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return dataBytes;
	}
}
