/*
 * Holds one stored file's path, pixel size, date and byte size. There are no setters, so every
 * field keeps what the chosen constructor gave it.
 */
package com.telrolin.htsg.common.pojo;

import java.io.Serializable;
import java.util.Date;

public class CloudStorageFile implements Serializable {

	private static final long serialVersionUID = 1540594778781057830L;

	private Integer id;
	private String fileName;
	private String storagePath;
	private Integer width;
	private Integer height;
	private Date storageDate;
	private Long size;

	public CloudStorageFile() {
	}

	/**
	 * Only the path and dimensions are set here; id, fileName, storageDate and size stay null, so
	 * getSize returns null for objects built this way.
	 */
	public CloudStorageFile(String storagePath, Integer width, Integer height) {
		this.storagePath = storagePath;
		this.width = width;
		this.height = height;
	}

	public CloudStorageFile(Integer id, String fileName, String storagePath, Integer width, Integer height, Date storageDate, Long size) {
		this.id = id;
		this.fileName = fileName;
		this.storagePath = storagePath;
		this.width = width;
		this.height = height;
		this.storageDate = storageDate;
		this.size = size;
	}

	public String getStoragePath() {
		return storagePath;
	}

	public Integer getWidth() {
		return width;
	}

	public Integer getHeight() {
		return height;
	}

	public Long getSize() {
		return size;
	}
}
