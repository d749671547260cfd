/*
 * Serializable record pairing an id with a world id, a platformCode and a likedDate. All four are
 * object types and stay null unless the four-argument constructor or the setters fill them.
 */
package com.telrolin.htsg.common.pojo;

import java.io.Serializable;
import java.util.Date;

public class LikedWorlds implements Serializable {

	private static final long serialVersionUID = 3985633989347301449L;
	private Integer id;

	private Integer world;

	/**
	 * Stored as given; nothing here checks its range.
	 */
	private Integer platformCode;

	private Date likedDate;

	public LikedWorlds() {

	}

	public LikedWorlds(Integer id, Integer world, Integer platformCode, Date likedDate) {
		this.id = id;
		this.world = world;
		this.platformCode = platformCode;
		this.likedDate = likedDate;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getWorld() {
		return world;
	}

	public void setWorld(Integer world) {
		this.world = world;
	}

	public Integer getPlatformCode() {
		return platformCode;
	}

	public void setPlatformCode(Integer platformCode) {
		this.platformCode = platformCode;
	}

	public Date getLikedDate() {
		return likedDate;
	}

	public void setLikedDate(Date likedDate) {
		this.likedDate = likedDate;
	}

}
