/*
 * Serializable record of one like, holding its own id, a user id, a world id and a date. The
 * longer constructor also attaches a UserOnlineInfo and a ZTWorldOnlineDto. The shorter and the
 * no-arg constructors leave those null, so readers of getUserInfo or getZtWorldOnlineDto must
 * handle null.
 */
package com.telrolin.htsg.common.pojo;

import java.io.Serializable;
import java.util.Date;

public class LikedDto implements Serializable {

	private static final long serialVersionUID = -6339779998936923226L;

	public LikedDto() {

	}

	public LikedDto(Integer id, Integer userId, Date likedDate, Integer worldId) {

		this.id = id;
		this.userId = userId;
		this.likedDate = likedDate;
		this.worldId = worldId;

	}

	/**
	 * Stores the given object references directly, so later changes to those objects show through
	 * here.
	 */
	public LikedDto(Integer id, Integer userId, Date likedDate, Integer worldId, UserOnlineInfo userInfo, ZTWorldOnlineDto ztWorldOnlineDto) {

		this.id = id;
		this.userId = userId;
		this.likedDate = likedDate;
		this.worldId = worldId;
		this.userInfo = userInfo;
		this.ztWorldOnlineDto = ztWorldOnlineDto;

	}

	private Integer id;

	private Integer userId;

	/**
	 * Date is mutable, and getLikedDate hands out this same reference.
	 */
	private Date likedDate;

	private Integer worldId;

	private UserOnlineInfo userInfo;

	private ZTWorldOnlineDto ztWorldOnlineDto;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Date getLikedDate() {
		return likedDate;
	}

	public void setLikedDate(Date likedDate) {
		this.likedDate = likedDate;
	}

	public Integer getWorldId() {
		return worldId;
	}

	public void setWorldId(Integer worldId) {
		this.worldId = worldId;
	}

	public UserOnlineInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserOnlineInfo userInfo) {
		this.userInfo = userInfo;
	}

	public ZTWorldOnlineDto getZtWorldOnlineDto() {
		return ztWorldOnlineDto;
	}

	public void setZtWorldOnlineDto(ZTWorldOnlineDto ztWorldOnlineDto) {
		this.ztWorldOnlineDto = ztWorldOnlineDto;
	}

}
