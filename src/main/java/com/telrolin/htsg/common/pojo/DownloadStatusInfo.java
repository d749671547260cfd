/*
 * Serializable holder for one download's status: an id, a downloadIndex, progress and total
 * counts, and error and pending flags. It only stores and returns values. Nothing here checks that
 * progress stays within total, or ties the two flags to each other.
 */
package com.telrolin.htsg.common.pojo;

import java.io.Serializable;

public class DownloadStatusInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps saved instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 2423449485315014345L;

	public DownloadStatusInfo() {

	}

	public DownloadStatusInfo(Integer id, Integer downloadIndex, Integer progress, Integer total, boolean isError, boolean isPending) {
		this.id = id;
		this.downloadIndex = downloadIndex;
		this.progress = progress;
		this.total = total;
		this.isError = isError;
		this.isPending = isPending;
	}

	private Integer id;
	private Integer downloadIndex;
	private Integer progress;
	private Integer total;
	private boolean isPending;
	/**
	 * isError starts false unless the full constructor sets it. isPending, as a primitive, also
	 * defaults to false.
	 */
	private boolean isError = false;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getProgress() {
		return progress;
	}

	public void setProgress(Integer progress) {
		this.progress = progress;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public boolean isPending() {
		return isPending;
	}

	public void setPending(boolean isPending) {
		this.isPending = isPending;
	}

	public Integer getDownloadIndex() {
		return downloadIndex;
	}

	public void setDownloadIndex(Integer downloadIndex) {
		this.downloadIndex = downloadIndex;
	}

	public boolean isError() {
		return isError;
	}

	public void setError(boolean isError) {
		this.isError = isError;
	}
}
