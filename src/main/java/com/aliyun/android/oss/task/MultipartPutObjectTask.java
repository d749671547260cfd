/*
 * Builds a signed HTTP PUT that uploads a caller-supplied entity as an object, reusing the
 * PutObjectTask setup and changing only the request body. generateHttpRequest derives the URL,
 * signs the request from the object metadata and attaches the entity stored at construction.
 */
package com.aliyun.android.oss.task;

import com.aliyun.android.oss.http.OSSHttpTool;
import com.aliyun.android.util.Helper;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;

public class MultipartPutObjectTask extends PutObjectTask {

	/**
	 * Body sent with the upload; held as given and attached unchanged on each generateHttpRequest
	 * call.
	 */
	private HttpEntity entity;

	public MultipartPutObjectTask(String bucketName, String objectKey, String contentType, HttpEntity entity) {
		super(bucketName, objectKey, contentType);
		this.entity = entity;
	}

	@Override
	protected HttpUriRequest generateHttpRequest() {
		// request uri
		String requestUri = this.getOSSEndPoint()
				+ this.httpTool.generateCanonicalizedResource("/" + this.getObjectKey());

		HttpPut httpPut = new HttpPut(requestUri);
		
		// The signed resource includes the bucket name, while the request URI above carries only
		// the object key.
		String canonicalizedResource = this.httpTool.generateCanonicalizedResource("/" + this.bucketName +
				"/" + this.getObjectKey());
		// Computed once so the Date header and the signature use the same timestamp; a second call
		// could return a different time.
		String gmtDate = Helper.getGMTDate();
		String canonicalizedHeader =
				OSSHttpTool.generateCanonicalizedHeader(this.getObjectMetaData().getAttrs());
		String authorizationStr =
				OSSHttpTool.generateAuthorization(this.accessId,
						this.accessKey,
						this.httpMethod.toString(),
						"",
						this.getObjectMetaData().getContentType(),
						gmtDate, canonicalizedHeader,
						canonicalizedResource);
		
		httpPut.setHeader("Authorization", authorizationStr);
		httpPut.setHeader("Date", gmtDate);
		
		OSSHttpTool.addHttpRequestHeader(httpPut, "Cache-control",
				this.getObjectMetaData().getCacheControl());
		OSSHttpTool.addHttpRequestHeader(httpPut, "Content-Disposition",
				this.getObjectMetaData().getContentDisposition());
		OSSHttpTool.addHttpRequestHeader(httpPut, "Content-Encoding",
				this.getObjectMetaData().getContentEncoding());
		OSSHttpTool.addHttpRequestHeader(httpPut, "Content-Type",
				this.getObjectMetaData().getContentType());
		OSSHttpTool.addHttpRequestHeader(httpPut, "Expires",
				Helper.getGMTDate(this.getObjectMetaData().getExpirationTime()));
		
		// Every custom metadata attribute is sent as a header from the same map that was
		// canonicalized into the signature, so signed and sent headers stay in step.
		for (Map.Entry<String, String> entry : this.getObjectMetaData().getAttrs().entrySet()) {
			OSSHttpTool.addHttpRequestHeader(httpPut, entry.getKey(), entry.getValue());
		}
		
		httpPut.setEntity(entity);
		
		return httpPut;
	}

}
