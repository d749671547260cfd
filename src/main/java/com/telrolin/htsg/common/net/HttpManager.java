/*
 * Sends one blocking HTTP request and returns the response body as text. Parameters are encoded
 * once. A GET appends them to the URL; a POST sends them as a URL-encoded form, or as multipart
 * when a file path is given. When a Context is supplied, CookieUtil's cookie headers go out with
 * the request, and the response headers are handed back to CookieUtil to store. Only status 200
 * returns normally; any other status, or an I/O failure, is thrown as a WeiboException.
 */
package com.telrolin.htsg.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telrolin.htsg.common.constants.Constants;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicHttpResponse;

/**
 * 网络请求：POST 以表单（有文件时以 multipart，文件字段 pic）发送参数，GET 把参数加在 URL 后。
 * 有 Context 时，经 CookieUtil 发送并保存登录 Cookie。
 */
public class HttpManager {
	/**
	 * Marks the part boundaries in multipart bodies, so it must not occur inside any field value
	 * or in the file's bytes.
	 */
	private static final String BOUNDARY = "----ZhituFormBoundary7d4a6d158c9";

	public static String openUrl(String url, String httpMethod, WeiboParameters params, String file, Context ctx) throws WeiboException {
		HttpURLConnection conn = null;
		try {
			String query = encodeParams(params);
			if ("GET".equals(httpMethod) && query.length() > 0) {
				// For example, base ".../nearby" with key=a and radius=500 becomes
				// ".../nearby?key=a&radius=500". A URL that already contains "?" gets "&" instead.
				// Empty parameters leave the URL unchanged.
				url += (url.contains("?") ? "&" : "?") + query;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(Constants.SERVER_HTTP_TIMEOUT_LIMIT);
			conn.setReadTimeout(Constants.SERVER_HTTP_TIMEOUT_LIMIT);
			conn.setRequestMethod(httpMethod);
			// Headers have to be set here, before the body is written, because HttpURLConnection
			// rejects new request properties once it is connected.
			if (ctx != null) {
				// CookieUtil writes its header into an Apache request; it is copied over from there.
				HttpPost cookieHolder = new HttpPost(url);
				CookieUtil.AddCookies(cookieHolder, ctx);
				for (Header h : cookieHolder.getAllHeaders()) {
					conn.setRequestProperty(h.getName(), h.getValue());
				}
			}
			if ("POST".equals(httpMethod)) {
				byte[] body;
				if (file == null) {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					// The same encoded string that a GET would append becomes the body.
					body = query.getBytes("UTF-8");
				} else {
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					body = multipart(params, file);
				}
				conn.setDoOutput(true);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body);
				}
			}
			int code = conn.getResponseCode();
			// For a status of 400 or above the error stream is read, and it may be null; in that
			// case the body is the empty string.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String resp = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
			// Cookies are stored before the status check, so error responses can still update
			// them. The null header key, which carries the status line, is skipped.
			if (ctx != null) {
				BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, null);
				for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
					if (h.getKey() != null) {
						for (String v : h.getValue()) {
							response.addHeader(h.getKey(), v);
						}
					}
				}
				CookieUtil.SaveCookies(response, ctx);
			}
			conn.disconnect();
			// Any status other than 200 throws, even another 2xx. The message carries the code and
			// the body, for example "HTTP 404: ...".
			if (code != 200) {
				throw new WeiboException("HTTP " + code + ": " + resp);
			}
			return resp;
		} catch (IOException e) {
			// Only the message of the IOException is kept, not the exception itself.
			throw new WeiboException(e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static boolean checkConnection(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static String encodeParams(WeiboParameters params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			if (i > 0) {
				sb.append('&');
			}
			// Keys and values are encoded as UTF-8 form text, so "a b" is sent as "a+b", and pairs
			// are joined with '&'.
			sb.append(URLEncoder.encode(params.getKey(i), "UTF-8")).append('=').append(URLEncoder.encode(params.getValue(i), "UTF-8"));
		}
		return sb.toString();
	}

	// Every parameter but pic as a text part, then the file as the part named pic.
	private static byte[] multipart(WeiboParameters params, String file) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < params.size(); i++) {
			// A parameter named pic is skipped here so that the file part below is the only part
			// with that name. Text values are written raw, not URL-encoded.
			if (!"pic".equals(params.getKey(i))) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + params.getKey(i) + "\"\r\n\r\n"
						+ params.getValue(i) + "\r\n").getBytes("UTF-8"));
			}
		}
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"" + new File(file).getName()
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		// The whole file is loaded into memory, so the request body is as large as the file plus
		// the text parts.
		out.write(Files.readAllBytes(new File(file).toPath()));
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}
}
