/*
 * Mutable bean holding one user's profile fields, including the old and new password. Every field
 * has a plain getter and setter with no checks or conversion, so a value stays null until its
 * setter is called.
 */
package com.telrolin.htsg.profile.pojo;

/**
 * The profile fields the profile screen edits and sends to the server.
 */
public class ProfileInfo {

	/**
	 * Integer rather than int, so an unset id stays null instead of 0.
	 */
	private Integer userId;
	private String userName;
	private String userAvatar;
	private String userAvatarL;
	private Integer sex;
	private String email;
	private String address;
	private String oldPassword;
	private String newPassword;
	private String birthday;
	/**
	 * Held as one String. StringUtil.buildList and stringFillLabel split such label text on
	 * commas.
	 */
	private String userLabel;

	/**
	 * The only constructor, so every field starts null and is filled through the setters.
	 */
	public ProfileInfo() {
	}

	public Integer getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public String getUserAvatarL() {
		return userAvatarL;
	}

	public Integer getSex() {
		return sex;
	}

	public String getEmail() {
		return email;
	}

	public String getAddress() {
		return address;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getUserLabel() {
		return userLabel;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public void setUserAvatarL(String userAvatarL) {
		this.userAvatarL = userAvatarL;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setUserLabel(String userLabel) {
		this.userLabel = userLabel;
	}
}
