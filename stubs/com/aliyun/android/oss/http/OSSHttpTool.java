// Stand-in for the Aliyun OSS Android SDK's OSSHttpTool: canonical resource and headers, the OSS
// "Authorization" value (HMAC-SHA1 signature) and optional request headers.
package com.aliyun.android.oss.http;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpRequest;

public class OSSHttpTool {

	/** The resource as OSS signs it; the uploads carry no sub-resources, so it is the path itself. */
	public String generateCanonicalizedResource(String resource) {
		return resource;
	}

	/** The x-oss- headers, names lower-cased and sorted, one "name:value\n" each. */
	public static String generateCanonicalizedHeader(Map<String, String> headers) {
		TreeMap<String, String> ossHeaders = new TreeMap<String, String>();
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			String name = entry.getKey().toLowerCase(Locale.US);
			if (name.startsWith("x-oss-")) {
				ossHeaders.put(name, entry.getValue());
			}
		}
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> entry : ossHeaders.entrySet()) {
			result.append(entry.getKey()).append(':').append(entry.getValue()).append('\n');
		}
		return result.toString();
	}

	/** "OSS <accessId>:<Base64 HMAC-SHA1 of the string to sign, keyed with accessKey>". */
	public static String generateAuthorization(String accessId, String accessKey, String httpMethod,
			String contentMd5, String contentType, String date, String canonicalizedHeader,
			String canonicalizedResource) {
		String stringToSign = httpMethod + "\n" + contentMd5 + "\n" + contentType + "\n" + date + "\n"
				+ canonicalizedHeader + canonicalizedResource;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(accessKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return "OSS " + accessId + ":"
					+ Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets the header unless value is null. */
	public static void addHttpRequestHeader(HttpRequest request, String name, String value) {
		if (value != null) {
			request.setHeader(name, value);
		}
	}
}
