/*
 * Serializable state for sharing one world: the world id it is built for, the share texts and
 * image paths, a location, the target platforms, and counters for uploading files. Counters, sizes
 * and progress start at zero and isStoped at false. Strings, shareId, shareType and coordinates
 * start null. Only the setters change any of it. Nothing here computes progress from the counts or
 * sizes, so callers keep them consistent.
 */
package com.telrolin.htsg.common.pojo;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ShareInfo implements Serializable {

	private static final long serialVersionUID = -5119429509473717702L;

	/**
	 * The only constructor, so every instance starts with a worldId.
	 */
	public ShareInfo(Integer worldId) {

		this.worldId = worldId;
	}

	private Integer worldId;

	private Integer shareId;

	/**
	 * Primitive longs never hold null. totalFileSize is a boxed Long that starts at 0L but can be
	 * set to null.
	 */
	private long singleFileSize = 0;

	private long singleFileUploadedSize = 0;

	/**
	 * Boxed Integers starting at 0. If set to null, unboxing them throws NullPointerException.
	 */
	private Integer finishedCount = 0;

	private Integer totalCount = 0;

	private String shareTitle;

	private String worldURL;

	private String worldDesc;

	private String coverPath;

	private String thumbPath;

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	private String shareText;

	private Integer shareType;

	private Integer progress = 0;

	/**
	 * Keyed by Integer. The lint suppression silences Android's suggestion of SparseArray, and a
	 * HashMap is Serializable, which SparseArray is not.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, String[]> sharePlatforms = new HashMap<Integer, String[]>();

	/**
	 * Boxed Doubles that stay null until a location is set.
	 */
	private Double longitude;

	private Double latitude;

	/**
	 * Boxed Boolean; getIsStoped returns it unchanged, so a null set here comes back null.
	 */
	private Boolean isStoped = false;
	
	private Long totalFileSize = 0L;
	
	private String titleThumbPath;
	
	private String titlePath;
	
	private String activityIds;

	public Boolean getIsStoped() {
		return isStoped;
	}

	public void setIsStoped(Boolean isStoped) {
		this.isStoped = isStoped;
	}

	public long getSingleFileSize() {
		return singleFileSize;
	}

	public void setSingleFileSize(long singleFileSize) {
		this.singleFileSize = singleFileSize;
	}

	public long getSingleFileUploadedSize() {
		return singleFileUploadedSize;
	}

	public void setSingleFileUploadedSize(long singleFileUploadedSize) {
		this.singleFileUploadedSize = singleFileUploadedSize;
	}

	public Integer getWorldId() {
		return worldId;
	}

	public void setWorldId(Integer worldId) {
		this.worldId = worldId;
	}

	public Integer getFinishedCount() {
		return finishedCount;
	}

	public void setFinishedCount(Integer finishedCount) {
		this.finishedCount = finishedCount;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public String getTitleThumbPath() {
		return titleThumbPath;
	}

	public void setTitleThumbPath(String titleThumbPath) {
		this.titleThumbPath = titleThumbPath;
	}

	public String getCoverPath() {
		return coverPath;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Integer getProgress() {
		return progress;
	}

	public void setProgress(Integer progress) {
		this.progress = progress;
	}

	/**
	 * Returns the live map, so a caller's changes alter this object. If setSharePlatforms was
	 * given null, this returns null.
	 */
	public Map<Integer, String[]> getSharePlatforms() {
		return sharePlatforms;
	}

	public void setSharePlatforms(Map<Integer, String[]> sharePlatforms) {
		this.sharePlatforms = sharePlatforms;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public String getWorldURL() {
		return worldURL;
	}

	public void setWorldURL(String worldURL) {
		this.worldURL = worldURL;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public Integer getShareId() {
		return shareId;
	}

	public void setShareId(Integer shareId) {
		this.shareId = shareId;
	}

	public String getWorldDesc() {
		return worldDesc;
	}

	public void setWorldDesc(String worldDesc) {
		this.worldDesc = worldDesc;
	}

	public Integer getShareType() {
		return shareType;
	}

	public void setShareType(Integer shareType) {
		this.shareType = shareType;
	}

	public String getTitlePath() {
		return titlePath;
	}

	public void setTitlePath(String titlePath) {
		this.titlePath = titlePath;
	}

	public Long getTotalFileSize() {
		return totalFileSize;
	}

	public void setTotalFileSize(Long totalFileSize) {
		this.totalFileSize = totalFileSize;
	}

	public String getActivityIds() {
		return activityIds;
	}

	public void setActivityIds(String activityIds) {
		this.activityIds = activityIds;
	}

}
