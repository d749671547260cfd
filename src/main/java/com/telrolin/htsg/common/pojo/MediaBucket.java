package com.telrolin.htsg.common.pojo;

import java.io.Serializable;

/**
 * An album of the device's pictures: one of its images, its name and id, and how many of its
 * pictures are in it and are chosen.
 */
public class MediaBucket implements Serializable {

	private static final long serialVersionUID = 672312917568197179L;

	private Integer imageId;
	private String displayName;
	private Integer bucketId;
	private String titlePath;
	private Integer totalCount;
	private Integer selectedCount = 0;

	public MediaBucket() {
	}

	public MediaBucket(Integer imageId, String displayName, Integer bucketId, String titlePath, Integer totalCount) {
		this.imageId = imageId;
		this.displayName = displayName;
		this.bucketId = bucketId;
		this.titlePath = titlePath;
		this.totalCount = totalCount;
	}

	public Integer getBucketId() {
		return bucketId;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public Integer getSelectedCount() {
		return selectedCount;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getTitlePath() {
		return titlePath;
	}

	public void setSelectedCount(Integer selectedCount) {
		this.selectedCount = selectedCount;
	}
}
