/*
 * Holds a world together with its counters, the liked and keep values and the author's profile.
 * The 26-argument constructor fills most fields, but interactId, userOnlineInfo and hasLiked4Phone
 * are attached later through setters. Further setters for the counts, liked and keep values and
 * image paths let callers update an existing world in place.
 */
package com.telrolin.htsg.common.pojo;

import java.io.Serializable;
import java.util.Date;

/**
 * A world as the server returns it.
 */
public class ZTWorldOnlineDto implements Serializable {

	private static final long serialVersionUID = 985225308994403938L;

	private Integer id;
	private String shortLink;
	private String worldName;
	private String worldDesc;
	private String worldLabel;
	/**
	 * Date values, unlike the Long dates in ZTWorld.
	 */
	private Date dateAdded;
	private Date dateModified;
	private String coverPath;
	private String titlePath;
	private String titleThumbPath;
	private Integer platformCode;
	private Double latitude;
	private Double longitude;
	private String locationDesc;
	private String locationAddr;
	private String worldUrl;
	private Integer clickCount;
	private Integer likeCount;
	private Integer keepCount;
	private Integer commentCount;
	/**
	 * liked and hasLiked4Phone are separate fields: setting one never changes the other, so code
	 * that changes one must also update the other if both are read.
	 */
	private Integer liked;
	private Integer keep;
	private Integer valid;
	private Integer shield;
	private Long size;
	private Integer childCount;
	private Integer interactId;
	/**
	 * UserOnlineInfo is Serializable, so an attached author is serialized along with this object.
	 */
	private UserOnlineInfo userOnlineInfo;
	/**
	 * Primitive, so it starts false and is never null.
	 */
	private boolean hasLiked4Phone;

	public ZTWorldOnlineDto() {
	}

	/**
	 * Arguments follow the field order up to childCount. coverPath, titlePath and titleThumbPath
	 * are three adjacent Strings, as are locationDesc, locationAddr and worldUrl, followed by
	 * eight Integers, so an argument shifted by one compiles without error.
	 */
	public ZTWorldOnlineDto(Integer id, String shortLink, String worldName, String worldDesc, String worldLabel, Date dateAdded, Date dateModified, String coverPath, String titlePath, String titleThumbPath, Integer platformCode, Double latitude, Double longitude, String locationDesc, String locationAddr, String worldUrl, Integer clickCount, Integer likeCount, Integer keepCount, Integer commentCount, Integer liked, Integer keep, Integer valid, Integer shield, Long size, Integer childCount) {
		this.id = id;
		this.shortLink = shortLink;
		this.worldName = worldName;
		this.worldDesc = worldDesc;
		this.worldLabel = worldLabel;
		this.dateAdded = dateAdded;
		this.dateModified = dateModified;
		this.coverPath = coverPath;
		this.titlePath = titlePath;
		this.titleThumbPath = titleThumbPath;
		this.platformCode = platformCode;
		this.latitude = latitude;
		this.longitude = longitude;
		this.locationDesc = locationDesc;
		this.locationAddr = locationAddr;
		this.worldUrl = worldUrl;
		this.clickCount = clickCount;
		this.likeCount = likeCount;
		this.keepCount = keepCount;
		this.commentCount = commentCount;
		this.liked = liked;
		this.keep = keep;
		this.valid = valid;
		this.shield = shield;
		this.size = size;
		this.childCount = childCount;
	}

	public Integer getId() {
		return id;
	}

	public Integer getPlatformCode() {
		return platformCode;
	}

	public Integer getClickCount() {
		return clickCount;
	}

	public Integer getLikeCount() {
		return likeCount;
	}

	public Integer getKeepCount() {
		return keepCount;
	}

	public Integer getCommentCount() {
		return commentCount;
	}

	/**
	 * Overwrites the count; nothing here keeps it in step with any list of comments.
	 */
	public void setCommentCount(Integer commentCount) {
		this.commentCount = commentCount;
	}

	public Integer getLiked() {
		return liked;
	}

	public Integer getKeep() {
		return keep;
	}

	public Integer getChildCount() {
		return childCount;
	}

	/**
	 * Null until setInteractId is called, since the constructor does not take it.
	 */
	public Integer getInteractId() {
		return interactId;
	}

	public String getWorldName() {
		return worldName;
	}

	public String getWorldDesc() {
		return worldDesc;
	}

	public String getWorldLabel() {
		return worldLabel;
	}

	public String getCoverPath() {
		return coverPath;
	}

	public String getTitlePath() {
		return titlePath;
	}

	public String getTitleThumbPath() {
		return titleThumbPath;
	}

	public String getLocationDesc() {
		return locationDesc;
	}

	public String getLocationAddr() {
		return locationAddr;
	}

	public String getWorldUrl() {
		return worldUrl;
	}

	public Date getDateAdded() {
		return dateAdded;
	}

	public Date getDateModified() {
		return dateModified;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Long getSize() {
		return size;
	}

	public UserOnlineInfo getUserOnlineInfo() {
		return userOnlineInfo;
	}

	public boolean isHasLiked4Phone() {
		return hasLiked4Phone;
	}

	public void setUserOnlineInfo(UserOnlineInfo userOnlineInfo) {
		this.userOnlineInfo = userOnlineInfo;
	}

	public void setInteractId(Integer interactId) {
		this.interactId = interactId;
	}

	public void setClickCount(Integer clickCount) {
		this.clickCount = clickCount;
	}

	/**
	 * The count setters overwrite values directly and do not touch liked, keep or hasLiked4Phone,
	 * so a like toggle must set likeCount and liked separately.
	 */
	public void setLikeCount(Integer likeCount) {
		this.likeCount = likeCount;
	}

	public void setKeepCount(Integer keepCount) {
		this.keepCount = keepCount;
	}

	public void setLiked(Integer liked) {
		this.liked = liked;
	}

	public void setKeep(Integer keep) {
		this.keep = keep;
	}

	public void setHasLiked4Phone(boolean hasLiked4Phone) {
		this.hasLiked4Phone = hasLiked4Phone;
	}

	/**
	 * Replaces an image path after construction; each of these three setters changes only its own
	 * field.
	 */
	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public void setTitlePath(String titlePath) {
		this.titlePath = titlePath;
	}

	public void setTitleThumbPath(String titleThumbPath) {
		this.titleThumbPath = titleThumbPath;
	}
}
