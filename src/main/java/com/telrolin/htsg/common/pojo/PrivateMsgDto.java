/*
 * Serializable record of one private message: sender and recipient ids, a converseIndex, text
 * content, an attached object given by objType, objId and objMeta, a thumbnail path and a date.
 * The two constructors fill overlapping sets of fields. The first takes objMeta but no user info.
 * The second takes sender and recipient UserOnlineInfo but leaves objMeta null. Four Integer
 * constants, 1 to 4, name message kinds, but no code here reads them or checks a field against
 * them.
 */
package com.telrolin.htsg.common.pojo;

import java.io.Serializable;
import java.util.Date;

public class PrivateMsgDto implements Serializable {

	private static final long serialVersionUID = 7556336563799318967L;

	public PrivateMsgDto() {

	}

	/**
	 * objMeta sits between objId and thumbPath. Swapping these two String arguments still compiles
	 * but stores each in the other's field.
	 */
	public PrivateMsgDto(Integer id, Integer senderId, Integer recipientId, Integer converseIndex, String content, Integer objType, Integer objId, String objMeta, String thumbPath, Date msgDate) {

		this.id = id;
		this.senderId = senderId;
		this.recipientId = recipientId;
		this.converseIndex = converseIndex;
		this.content = content;
		this.objType = objType;
		this.objId = objId;
		
		this.objMeta = objMeta;
		
		this.thumbPath = thumbPath;
		this.msgDate = msgDate;
		
	}

	/**
	 * Has no objMeta parameter, so objMeta stays null until setObjMeta is called.
	 */
	public PrivateMsgDto(Integer id, Integer senderId, Integer recipientId, Integer converseIndex, String content, Integer objType, Integer objId, String thumbPath, Date msgDate,
			UserOnlineInfo senderInfo, UserOnlineInfo recipientInfo) {

		this.id = id;
		this.senderId = senderId;
		this.recipientId = recipientId;
		this.converseIndex = converseIndex;
		this.content = content;
		this.objType = objType;
		this.objId = objId;
		this.thumbPath = thumbPath;
		this.msgDate = msgDate;
		this.senderInfo = senderInfo;
		this.recipientInfo = recipientInfo;
	}

	private Integer id;
	private Integer senderId;
	private Integer recipientId;
	private Integer converseIndex;
	private String content;
	private Integer objType;
	private Integer objId;

	private String objMeta;
	
	/**
	 * Starts true whatever constructor runs; only setComMeg changes it.
	 */
	private boolean isComMeg = true;

	/**
	 * Boxed Integer constants: compare them with equals, and check for null before unboxing a
	 * field against them.
	 */
	public static final Integer PRIVATE_MSG_NORMAL = 1;

	public static final Integer PRIVATE_MSG_SQUARE = 2;

	public static final Integer PRIVATE_MSG_RECOMMEND = 3;

	public static final Integer PRIVATE_MSG_SYS = 4;

	private String thumbPath;
	private Date msgDate;

	/**
	 * Held by reference and null after the first or the no-arg constructor.
	 */
	private UserOnlineInfo senderInfo;
	private UserOnlineInfo recipientInfo;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getSenderId() {
		return senderId;
	}

	public void setSenderId(Integer senderId) {
		this.senderId = senderId;
	}

	public Integer getRecipientId() {
		return recipientId;
	}

	public void setRecipientId(Integer recipientId) {
		this.recipientId = recipientId;
	}

	public Integer getConverseIndex() {
		return converseIndex;
	}

	public void setConverseIndex(Integer converseIndex) {
		this.converseIndex = converseIndex;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getObjType() {
		return objType;
	}

	public void setObjType(Integer objType) {
		this.objType = objType;
	}

	public Integer getObjId() {
		return objId;
	}

	public void setObjId(Integer objId) {
		this.objId = objId;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public Date getMsgDate() {
		return msgDate;
	}

	public void setMsgDate(Date msgDate) {
		this.msgDate = msgDate;
	}

	public UserOnlineInfo getSenderInfo() {
		return senderInfo;
	}

	public void setSenderInfo(UserOnlineInfo senderInfo) {
		this.senderInfo = senderInfo;
	}

	public UserOnlineInfo getRecipientInfo() {
		return recipientInfo;
	}

	public void setRecipientInfo(UserOnlineInfo recipientInfo) {
		this.recipientInfo = recipientInfo;
	}

	public String getObjMeta() {
		return objMeta;
	}

	public void setObjMeta(String objMeta) {
		this.objMeta = objMeta;
	}

	public boolean isComMeg() {
		return isComMeg;
	}

	public void setComMeg(boolean isComMeg) {
		this.isComMeg = isComMeg;
	}

}
