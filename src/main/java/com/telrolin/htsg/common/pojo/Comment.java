/*
 * Carries a comment's own fields plus two attached objects, the author's profile and a world. The
 * constructor leaves both attached objects null, and callers fill them afterwards through the two
 * setters.
 */
package com.telrolin.htsg.common.pojo;

import java.io.Serializable;
import java.util.Date;

public class Comment implements Serializable {

	private static final long serialVersionUID = 1023462878186894937L;

	private Integer id;
	private Integer authorId;
	private Integer reId;
	private String content;
	private Date commentDate;
	private Integer worldId;
	private UserOnlineInfo userInfo;
	private ZTWorldOnlineDto ztWorldOnlineDto;

	public Comment() {
	}

	/**
	 * Takes only the comment's own fields, so getUserInfo and getZtWorldOnlineDto return null
	 * until their setters run.
	 */
	public Comment(Integer id, Integer authorId, Integer reId, String content, Date commentDate, Integer worldId) {
		this.id = id;
		this.authorId = authorId;
		this.reId = reId;
		this.content = content;
		this.commentDate = commentDate;
		this.worldId = worldId;
	}

	public Integer getId() {
		return id;
	}

	public Integer getWorldId() {
		return worldId;
	}

	public String getContent() {
		return content;
	}

	public Date getCommentDate() {
		return commentDate;
	}

	public UserOnlineInfo getUserInfo() {
		return userInfo;
	}

	public ZTWorldOnlineDto getZtWorldOnlineDto() {
		return ztWorldOnlineDto;
	}

	/**
	 * UserOnlineInfo and ZTWorldOnlineDto are both Serializable, so a filled comment serializes
	 * together with its attached objects.
	 */
	public void setUserInfo(UserOnlineInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void setZtWorldOnlineDto(ZTWorldOnlineDto ztWorldOnlineDto) {
		this.ztWorldOnlineDto = ztWorldOnlineDto;
	}
}
