/*
 * Serializable view of another user: ids, name, two avatar paths, sex, concernId and the isMututal
 * code, plus three boolean flags. The overloaded constructors fill different subsets of fields and
 * leave the rest null or at their defaults, so no caller may assume every field is set. Nothing
 * here derives one field from another. All values are stored as given.
 */
package com.telrolin.htsg.common.pojo;

import java.io.Serializable;

public class Friend implements Serializable {

	private static final long serialVersionUID = 7339528601457482464L;

	public Friend() {

	}

	/**
	 * Sets isMututal but leaves sex, concernId and userAavaterL null.
	 */
	public Friend(Integer userId, Integer isMututal, String userName, String userAvatar) {
		this.userId = userId;
		this.userName = userName;
		this.userAvatar = userAvatar;
		this.isMututal = isMututal;

	}
	
	/**
	 * Smallest form. isMututal stays null, so it matches none of the three constants.
	 */
	public Friend(Integer userId, String userName, String userAvatar) {
		this.userId = userId;
		this.userName = userName;
		this.userAvatar = userAvatar;
	}

	public Friend(Integer userId, String userName, String userAvatar, Integer sex) {
		this.userId = userId;
		this.userName = userName;
		this.userAvatar = userAvatar;
		this.sex = sex;
	}

	public Friend(Integer userId, String userName, String userAvatar, Integer sex, Integer concernId) {
		this.userId = userId;
		this.userName = userName;
		this.userAvatar = userAvatar;
		this.sex = sex;
		this.concernId = concernId;
	}

	/**
	 * The only constructor that fills userAavaterL, taking it from the userAvatarL argument.
	 */
	public Friend(Integer userId, String userName, String userAvatar, String userAvatarL, Integer sex, Integer concernId, Integer isMututal) {
		this.userId = userId;
		this.userName = userName;
		this.userAvatar = userAvatar;
		this.userAavaterL = userAvatarL;
		this.sex = sex;
		this.concernId = concernId;
		this.isMututal = isMututal;
	}

	/**
	 * No constructor sets id; only setId does.
	 */
	private Integer id;

	private Integer userId;

	private String userName;

	private String userAvatar;

	private Integer sex;

	private Integer concernId;

	private String userAavaterL;

	/**
	 * The three candidate values for isMututal are 1, 0 and -1. Nothing here makes isMututal hold
	 * one of them.
	 */
	public static final Integer MUTUTAL = 1;

	public static final Integer MUTUTAL_NON = 0;

	public static final Integer MUTUTAL_ATTENTION_NON = -1;

	private Integer isMututal;

	private boolean isConcerned = false;

	private boolean isFans = false;
	
	/**
	 * isLocal starts true, while isConcerned and isFans start false.
	 */
	private boolean isLocal = true;

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public Integer getConcernId() {
		return concernId;
	}

	public void setConcernId(Integer concernId) {
		this.concernId = concernId;
	}

	public String getUserAavaterL() {
		return userAavaterL;
	}

	public void setUserAavaterL(String userAavaterL) {
		this.userAavaterL = userAavaterL;
	}

	/**
	 * Returns the boxed code, which may be null. Check for null before unboxing, and compare with
	 * the constants using equals, not ==.
	 */
	public Integer getIsMututal() {
		return isMututal;
	}

	public void setIsMututal(Integer isMututal) {
		this.isMututal = isMututal;
	}

	public boolean isConcerned() {
		return isConcerned;
	}

	public void setConcerned(boolean isConcerned) {
		this.isConcerned = isConcerned;
	}

	public boolean isFans() {
		return isFans;
	}

	public void setFans(boolean isFans) {
		this.isFans = isFans;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public boolean isLocal() {
		return isLocal;
	}

	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

}
