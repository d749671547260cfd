/*
 * Holds one chat-list row: its message fields are set through the constructor, and the other
 * user's online info is attached later with setOtherInfo. The unread count can be replaced after
 * construction with setUnreadCount. Serializable, with a fixed version id.
 */
package com.telrolin.htsg.common.pojo;

import java.io.Serializable;
import java.util.Date;

public class ChatDto implements Serializable {

	private static final long serialVersionUID = 789929155983287765L;

	private Integer unreadCount;
	private Integer id;
	private Integer userId;
	private Integer otherId;
	private String content;
	private Integer objType;
	private Integer objId;
	private String objMeta;
	private String thumbPath;
	private Date msgDate;
	/**
	 * The constructor does not set this, so it stays null until setOtherInfo is called.
	 */
	private UserOnlineInfo otherInfo;

	public ChatDto() {
	}

	/**
	 * unreadCount, id, userId, otherId, objType and objId are all Integer, so passing them in the
	 * wrong order still compiles. Check the argument order at each call.
	 */
	public ChatDto(Integer unreadCount, Integer id, Integer userId, Integer otherId, String content, Integer objType, Integer objId, String objMeta, String thumbPath, Date msgDate) {
		this.unreadCount = unreadCount;
		this.id = id;
		this.userId = userId;
		this.otherId = otherId;
		this.content = content;
		this.objType = objType;
		this.objId = objId;
		this.objMeta = objMeta;
		this.thumbPath = thumbPath;
		this.msgDate = msgDate;
	}

	public Integer getId() {
		return id;
	}

	public Integer getOtherId() {
		return otherId;
	}

	public Integer getUnreadCount() {
		return unreadCount;
	}

	public String getContent() {
		return content;
	}

	public Date getMsgDate() {
		return msgDate;
	}

	public UserOnlineInfo getOtherInfo() {
		return otherInfo;
	}

	public void setOtherInfo(UserOnlineInfo otherInfo) {
		this.otherInfo = otherInfo;
	}

	public void setUnreadCount(Integer unreadCount) {
		this.unreadCount = unreadCount;
	}
}
