/*
 * Builds a signed HTTP PUT that uploads a file entity as an object, following the same signing and
 * header steps as the other PUT tasks. The entity comes from the constructor or setFileEntity, and
 * generateHttpRequest stores the URL it builds in requestUri for later reads.
 */
package com.aliyun.android.oss.task;

import com.aliyun.android.oss.OSSException;
import com.aliyun.android.oss.http.OSSHttpTool;
import com.aliyun.android.util.Helper;

import java.util.Map;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.FileEntity;

public class PutFileObjectTask extends PutObjectTask {
	/**
	 * Overwritten by each generateHttpRequest call, so it is null before the first call and a
	 * value set through setRequestUri is replaced on the next one.
	 */
	protected String requestUri;
	protected FileEntity fileEntity;
	
	/**
	 * Leaves fileEntity null; call setFileEntity before the request is generated, since
	 * generateHttpRequest attaches whatever is stored at that moment.
	 */
	public PutFileObjectTask(String bucketName, String objectKey, String contentType) {
		super(bucketName, objectKey, contentType);
	}
	
	public PutFileObjectTask(String bucketName, String objectKey, String contentType,
			FileEntity fileEntity) throws OSSException {
		super(bucketName, objectKey, contentType);
		this.fileEntity = fileEntity;		
	}
	
	/* (non-Javadoc)
	 * @see com.aliyun.android.oss.task.PutObjectTask#generateHttpRequest()
	 */
	@Override
	protected HttpUriRequest generateHttpRequest() {
		// request uri
		this.requestUri = this.getOSSEndPoint()
				+ this.httpTool.generateCanonicalizedResource("/" + this.getObjectKey());
		HttpPut httpPut = new HttpPut(this.requestUri);
		String canonicalizedResource = this.httpTool.generateCanonicalizedResource("/" + this.bucketName +
				"/" + this.getObjectKey());
		// One timestamp feeds both the signature and the Date header so the two agree.
		String gmtDate = Helper.getGMTDate();
		String canonicalizedHeader =
				OSSHttpTool.generateCanonicalizedHeader(this.getObjectMetaData().getAttrs());
		// The empty string fills one signed field that this task leaves blank, and the signed
		// content type is the same metadata value later sent as the Content-Type header.
		String authorizationStr =
				OSSHttpTool.generateAuthorization(this.accessId,
						this.accessKey, this.httpMethod.toString(), "",
						this.getObjectMetaData().getContentType(),
						gmtDate, canonicalizedHeader, canonicalizedResource);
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
		for (Map.Entry<String, String> entry : this.getObjectMetaData().getAttrs().entrySet()) {
			OSSHttpTool.addHttpRequestHeader(httpPut, entry.getKey(), entry.getValue());
		}
		
		httpPut.setEntity(fileEntity);

		return httpPut;
	}

	/**
	 * @return the requestUri
	 */
	public String getRequestUri() {
		// Returns the URL from the latest generateHttpRequest call, or any value set through
		// setRequestUri since then.
		return requestUri;
	}

	/**
	 * @param requestUri the requestUri to set
	 */
	public void setRequestUri(String requestUri) {
		this.requestUri = requestUri;
	}

	/**
	 * @return the fileEntity
	 */
	public FileEntity getFileEntity() {
		return fileEntity;
	}

	/**
	 * @param fileEntity the fileEntity to set
	 */
	public void setFileEntity(FileEntity fileEntity) {
		this.fileEntity = fileEntity;
	}
}
