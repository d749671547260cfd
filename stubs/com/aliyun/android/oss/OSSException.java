// Stand-in for the Aliyun OSS Android SDK's OSSException: a failed OSS request (an error answer or an I/O failure).
package com.aliyun.android.oss;

public class OSSException extends Exception {

	public OSSException(String message) {
		super(message);
	}

	public OSSException(Throwable cause) {
		super(cause);
	}
}
