/*
 * Serializable record linking a world id to a download date and a finished flag, with an optional
 * id of its own. It has only getters and setters.
 */
package com.telrolin.htsg.common.pojo;

import java.io.Serializable;
import java.util.Date;

public class DownloadWorldInfo implements Serializable {

	private static final long serialVersionUID = -8672654073915927663L;

	private Integer id;

	private Integer worldId;

	private Date downloadDate;

	/**
	 * Boxed Boolean: after the no-arg constructor it is null, and unboxing it then throws
	 * NullPointerException.
	 */
	private Boolean isFinished;

	public DownloadWorldInfo() {

	}

	public DownloadWorldInfo(Integer id, Integer worldId, Date downloadDate, Boolean isFinished) {

		this.id = id;
		this.worldId = worldId;
		this.downloadDate = downloadDate;
		this.isFinished = isFinished;
	}
	
	/**
	 * Leaves id null; setId can fill it later.
	 */
	public DownloadWorldInfo(Integer worldId, Date downloadDate, Boolean isFinished) {

		this.worldId = worldId;
		this.downloadDate = downloadDate;
		this.isFinished = isFinished;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getWorldId() {
		return worldId;
	}

	public void setWorldId(Integer worldId) {
		this.worldId = worldId;
	}

	public Date getDownloadDate() {
		return downloadDate;
	}

	public void setDownloadDate(Date downloadDate) {
		this.downloadDate = downloadDate;
	}

	public Boolean getIsFinished() {
		return isFinished;
	}

	public void setIsFinished(Boolean isFinished) {
		this.isFinished = isFinished;
	}

}
