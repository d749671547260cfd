/*
 * Uploads files to one Aliyun OSS bucket and derives the object names and public URLs used for
 * them. A single lazily created instance holds an OSS client configured with the access id and
 * key, plus an OSSHttpTool used to build request paths. uploadFile sends a FileEntity under a
 * caller-chosen object key and returns the endpoint URL joined with the canonicalized resource for
 * that key. Static helpers hash a file path, its modification time, its Exif orientation and an
 * optional size into a storage name, and turn any name into an MD5-based Base62 string.
 */
package com.telrolin.htsg.common.service;

import android.content.Context;
import android.media.ExifInterface;

import com.aliyun.android.oss.OSSClient;
import com.aliyun.android.oss.OSSException;
import com.aliyun.android.oss.http.OSSHttpTool;
import com.telrolin.htsg.base.ZTException;
import com.telrolin.htsg.common.util.MD5Encrypt;
import com.weibo.sdk.android.util.Utility;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.entity.FileEntity;

public class FileUploadService extends BaseService {

	private static FileUploadService service;

	private OSSHttpTool httpTool;

	private OSSClient client;

	private static final String ACCESS_ID = "YOUR_OSS_ACCESS_ID";
	private static final String ACCESS_KEY = "YOUR_OSS_ACCESS_KEY";

	public static String OSS_PROTOCOL = "http://";
	public static String OSS_HOST = "oss.aliyuncs.com";

	public static final String BUCKET_ANDROID = "android/";

	public static final String BUCKET_WORLD_COVER = "android/cover/";
	public static final String BUCKET_WORLD_TITLE = "android/title/";
	public static final String BUCKET_WORLD_TITLE_THUMB = "android/titlethumbnail/";
	public static final String BUCKET_WORLD_IMAGE = "android/image/";
	public static final String BUCKET_WORLD_THUMBNAIL = "android/thumbnail/";

	public static final String BUCKET_WORLD_AVATAT_THUMB = "avatar/s/";
	public static final String BUCKET_WORLD_AVATAR = "avatar/m/";
	
	public static final String BUCKET_AVATAR="avatar/";
	public static final String BUCKET_IMZHITU="imzhitu";

	/**
	 * Built once from the protocol, bucket and host when the class loads, so later changes to the
	 * non-final OSS_PROTOCOL or OSS_HOST do not alter it.
	 */
	public static final String IMAG_NOTFOUND_URL = OSS_PROTOCOL + BUCKET_IMZHITU + "."+ OSS_HOST + "/tmp/notfound.png";

	private static final String TAG = "FileUploadService";

	/**
	 * 上传缓存目录
	 */
	public final static String UPLOAD_CACHE = "upload_cache";

	private FileUploadService(Context context) {
		super(context);
		httpTool = new OSSHttpTool();
		client = new OSSClient();
		client.setAccessId(ACCESS_ID);
		client.setAccessKey(ACCESS_KEY);
	}

	/**
	 * Later calls ignore their context argument; the first caller's application Context stays referenced by
	 * the static field.
	 */
	public static FileUploadService getInstance(Context context) {
		if (service == null) {
			service = new FileUploadService(context.getApplicationContext());
		}
		return service;
	}

	protected String getOSSEndPoint() {
		return String.format("%s%s.%s", OSS_PROTOCOL, BUCKET_IMZHITU, OSS_HOST);
	}

	protected String getRequestUri(String objectKey) {

		// The key is prefixed with "/" before canonicalizing, so the result joins the endpoint and
		// the key path into one URL.
		return getOSSEndPoint()
				+ httpTool.generateCanonicalizedResource(new StringBuilder()
						.append("/").append(objectKey).toString());
	}

	/**
	 * 根据文件路径、修改时间和ExifInterface.TAG_ORIENTATION生成存储文件名
	 * 
	 * @param filePath
	 * @param lastModified
	 * @return
	 */
	public static String buildStorageFileName(String filePath,
			long lastModified) {
		// A null path gives null. A file whose Exif cannot be read (the derived names of
		// thumbs and covers are no files) keeps its path and time in the name, orientation "null".
		if (filePath == null) {
			return null;
		}

		// The literal null concatenates as the text "null". That is the same text getAttribute's
		// null gives for a readable file without an orientation tag, so both cases produce the
		// same name.
		String tempName = filePath + String.valueOf(lastModified) + null;
		try {
			ExifInterface exif = new ExifInterface(filePath);
			tempName = filePath + String.valueOf(lastModified)
					+ exif.getAttribute(ExifInterface.TAG_ORIENTATION);

		} catch (IOException e) {
			e.printStackTrace();
		}
		// Only the hashCode of the combined string is kept. The name is therefore a signed decimal
		// int such as "-123456", and different inputs can share a name.
		String result = String.valueOf(tempName.hashCode());
		return result;

	}

	/**
	 * 附带保存尺寸到文件名
	 * 
	 * @param filePath
	 * @param lastModified
	 * @param width
	 * @param height
	 * @return
	 */
	public static String buildStorageFileName(String filePath,
			long lastModified, int width, int height) {
		if (filePath == null) {
			return null;
		}

		// Width and height are appended with no separator, so 12 by 3 and 1 by 23 both add "123"
		// to the hashed text.
		String tempName = filePath + String.valueOf(lastModified) + null + width + height;
		try {
			ExifInterface exif = new ExifInterface(filePath);
			tempName = filePath + String.valueOf(lastModified)
					+ exif.getAttribute(ExifInterface.TAG_ORIENTATION) + width
					+ height;

		} catch (IOException e) {
			e.printStackTrace();
		}
		String result = String.valueOf(tempName.hashCode());
		return result;

	}

	public static String buildStorageFileName(String filePath) {
		File file = new File(filePath);
		// A missing file gives null rather than a name. Otherwise its on-disk modification time
		// feeds the hash, so editing the file changes the name.
		if (file.exists()) {
			return buildStorageFileName(filePath, file.lastModified());
		} else {
			return null;
		}
	}

	public static String buildStorageFileName(String filePath, int width,
			int height) {
		File file = new File(filePath);
		if (file.exists()) {
			return buildStorageFileName(filePath, file.lastModified(), width,
					height);
		} else {
			return null;
		}
	}

	public String uploadFile(String objectKey, String contentType,
			FileEntity fileEntity) throws ZTException {
		try {
			// OSS failures are wrapped in ZTException. On success the returned URL is built
			// locally rather than read from the response.
			client.uploadFileObject(BUCKET_IMZHITU, objectKey,
					contentType, fileEntity);
		} catch (OSSException e) {
			throw new ZTException(e);
		}

		return getRequestUri(objectKey);
	}

	
	public static String encryptFileName(String fileName) {
		byte[] encryptByte = null;
		String encryptString=null;
		try {
			// The digest bytes from MD5Encrypt are Base62-encoded by the Weibo SDK utility. If MD5
			// is unavailable, the exception is printed and null is returned.
			encryptByte = MD5Encrypt.encryptByMD5(fileName);
			encryptString = Utility.encodeBase62(encryptByte);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return encryptString;
	}

}
