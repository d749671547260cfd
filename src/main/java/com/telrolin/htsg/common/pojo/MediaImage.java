/*
 * Serializable record of one image: id, file path, bucketId, bucketIndex and a taken-at date,
 * which getTakenAt returns as year/month/day text. Only the (id, path, date) constructor or
 * setTakenAt sets that date.
 */
package com.telrolin.htsg.common.pojo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaImage implements Serializable {

	private static final long serialVersionUID = -6644932447013253093L;

	public MediaImage() {

	}

	public MediaImage(Integer id, String path) {

		this.id = id;
		this.path = path;
	}

	public MediaImage(Integer id, String path, int bucketId, int bucketIndex) {

		this.id = id;
		this.path = path;
		this.bucketId = bucketId;
		this.bucketIndex = bucketIndex;
	}

	public MediaImage(Integer id, String path, String date) {

		this.id = id;
		this.path = path;
		// date must be decimal milliseconds since the epoch. Long.valueOf throws
		// NumberFormatException on anything else, null included. Example: "0" is the epoch
		// instant.
		mTakenAt = new Date(Long.valueOf(date));
	}

	private Integer id;
	private String path;
	private int bucketId;
	private int bucketIndex;
	/**
	 * The quoted slashes are literal, so the output is a four-digit year, then two-digit month and
	 * day, joined by "/". SimpleDateFormat is not thread-safe, so don't use one instance from
	 * several threads at once.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy'/'MM'/'dd");
	private Date mTakenAt;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getBucketId() {
		return bucketId;
	}

	public void setBucketId(int bucketId) {
		this.bucketId = bucketId;
	}

	public int getBucketIndex() {
		return bucketIndex;
	}

	public void setBucketIndex(int bucketIndex) {
		this.bucketIndex = bucketIndex;
	}

	/**
	 * Uses the device's default time zone. mTakenAt must be set first, or format throws
	 * NullPointerException.
	 */
	public String getTakenAt() {
		return sdf.format(mTakenAt);
	}

	public void setTakenAt(Date takenAt) {
		this.mTakenAt = takenAt;
	}

}
