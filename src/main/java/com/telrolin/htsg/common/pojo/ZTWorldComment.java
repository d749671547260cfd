/*
 * Holds one comment on a world with its author's name, avatar and tags. The constructor sets
 * everything except commentDateStr, which stays null until setCommentDateStr is called.
 */
package com.telrolin.htsg.common.pojo;

import java.io.Serializable;
import java.util.Date;

public class ZTWorldComment implements Serializable {

	private static final long serialVersionUID = 830567577209289324L;

	private Integer id;
	private Integer worldId;
	private String authorName;
	private String authorAvatar;
	private String authorTag;
	private Date commentDate;
	private Integer platformCode;
	private String shareTag;
	private String content;
	/**
	 * Never derived from commentDate inside this class; keeping the two in step is the caller's
	 * job.
	 */
	private String commentDateStr;

	public ZTWorldComment() {
	}

	public ZTWorldComment(Integer id, Integer worldId, String authorName, String authorAvatar, String authorTag, Date commentDate, Integer platformCode, String shareTag, String content) {
		this.id = id;
		this.worldId = worldId;
		this.authorName = authorName;
		this.authorAvatar = authorAvatar;
		this.authorTag = authorTag;
		this.commentDate = commentDate;
		this.platformCode = platformCode;
		this.shareTag = shareTag;
		this.content = content;
	}

	public Integer getId() {
		return id;
	}

	public String getAuthorName() {
		return authorName;
	}

	public String getAuthorAvatar() {
		return authorAvatar;
	}

	public String getContent() {
		return content;
	}

	public String getCommentDateStr() {
		return commentDateStr;
	}

	/**
	 * The only setter, so commentDateStr is the only field that can change after construction.
	 */
	public void setCommentDateStr(String commentDateStr) {
		this.commentDateStr = commentDateStr;
	}
}
