// Stand-in for the Aliyun OSS Android SDK's OSSClient: holds the access keys and uploads a file object
// through PutFileObjectTask, which PUTs it to http://<bucket>.oss.aliyuncs.com/<key>.
package com.aliyun.android.oss;

import com.aliyun.android.oss.task.PutFileObjectTask;

import org.apache.http.entity.FileEntity;

public class OSSClient {
	private String accessId;
	private String accessKey;

	public void setAccessId(String accessId) {
		this.accessId = accessId;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public void uploadFileObject(String bucketName, String objectKey, String contentType,
			FileEntity fileEntity) throws OSSException {
		PutFileObjectTask task = new PutFileObjectTask(bucketName, objectKey, contentType, fileEntity);
		task.initKey(accessId, accessKey);
		task.getResult();
	}
}
