// Stand-in for the Aliyun OSS Android SDK's HttpContentType: content types whose toString() is the MIME type.
package com.aliyun.android.oss.http;

public enum HttpContentType {
	JPG("image/jpeg");

	private final String mimeType;

	HttpContentType(String mimeType) {
		this.mimeType = mimeType;
	}

	@Override
	public String toString() {
		return mimeType;
	}
}
