// Stand-in for the Aliyun OSS Android SDK's PutObjectTask: the base of the upload tasks. It holds the
// bucket, key, keys and object metadata; getResult() sends the request that the subclass builds (method,
// URL, headers, entity bytes) through java.net.HttpURLConnection, which honours the JVM proxy setting.
package com.aliyun.android.oss.task;

import com.aliyun.android.oss.OSSException;
import com.aliyun.android.oss.http.OSSHttpTool;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class PutObjectTask {
	protected String bucketName;
	protected String accessId;
	protected String accessKey;
	protected String httpMethod = "PUT";
	protected OSSHttpTool httpTool = new OSSHttpTool();
	private final String objectKey;
	private final ObjectMetaData objectMetaData;

	public PutObjectTask(String bucketName, String objectKey, String contentType) {
		this.bucketName = bucketName;
		this.objectKey = objectKey;
		this.objectMetaData = new ObjectMetaData(contentType);
	}

	public void initKey(String accessId, String accessKey) {
		this.accessId = accessId;
		this.accessKey = accessKey;
	}

	protected abstract HttpUriRequest generateHttpRequest();

	protected String getOSSEndPoint() {
		return "http://" + bucketName + ".oss.aliyuncs.com";
	}

	public String getObjectKey() {
		return objectKey;
	}

	public ObjectMetaData getObjectMetaData() {
		return objectMetaData;
	}

	/** Sends the request; any answer other than 2xx, or an I/O failure, is an OSSException. */
	public void getResult() throws OSSException {
		HttpUriRequest request = generateHttpRequest();
		try {
			HttpURLConnection connection = (HttpURLConnection) request.getURI().toURL().openConnection();
			connection.setRequestMethod(request.getMethod());
			for (Header header : request.getAllHeaders()) {
				connection.setRequestProperty(header.getName(), header.getValue());
			}
			HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode(entity.getContentLength());
			try (OutputStream out = connection.getOutputStream()) {
				entity.writeTo(out);
			}
			int code = connection.getResponseCode();
			connection.disconnect();
			if (code / 100 != 2) {
				throw new OSSException("HTTP " + code + " for " + request.getURI());
			}
		} catch (IOException e) {
			throw new OSSException(e);
		}
	}

	/** The object's metadata: only the content type is ever given; the other headers stay unset. */
	public static class ObjectMetaData {
		private final String contentType;

		ObjectMetaData(String contentType) {
			this.contentType = contentType;
		}

		public Map<String, String> getAttrs() {
			return Collections.emptyMap();
		}

		public String getContentType() {
			return contentType;
		}

		public String getCacheControl() {
			return null;
		}

		public String getContentDisposition() {
			return null;
		}

		public String getContentEncoding() {
			return null;
		}

		public Date getExpirationTime() {
			return null;
		}
	}
}
