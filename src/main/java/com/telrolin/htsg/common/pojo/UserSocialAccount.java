/*
 * Holds one platform account's code, id, name, avatars, token and expiry, linked to a user id.
 * Only userId and platformCode have setters, so the rest is fixed at construction. The no-argument
 * form leaves everything null, and unboxing the Long expiry would then throw.
 */
package com.telrolin.htsg.common.pojo;

import java.io.Serializable;

public class UserSocialAccount implements Serializable {

	private static final long serialVersionUID = 2157644273750402844L;

	private Integer platformCode;
	private String platformId;
	private String platformName;
	private String platformAvatar;
	private String platformAvatarL;
	private String platformToken;
	private Long platformTokenExpires;
	private Integer userId;

	public UserSocialAccount() {
	}

	/**
	 * Token and expiry arrive together here, and neither can be updated later, since neither has a
	 * setter.
	 */
	public UserSocialAccount(Integer platformCode, String platformId, String platformName, String platformAvatar, String platformAvatarL, String platformToken, Long platformTokenExpires, Integer userId) {
		this.platformCode = platformCode;
		this.platformId = platformId;
		this.platformName = platformName;
		this.platformAvatar = platformAvatar;
		this.platformAvatarL = platformAvatarL;
		this.platformToken = platformToken;
		this.platformTokenExpires = platformTokenExpires;
		this.userId = userId;
	}

	public Integer getPlatformCode() {
		return platformCode;
	}

	public Integer getUserId() {
		return userId;
	}

	public String getPlatformId() {
		return platformId;
	}

	public String getPlatformName() {
		return platformName;
	}

	public String getPlatformAvatar() {
		return platformAvatar;
	}

	public String getPlatformAvatarL() {
		return platformAvatarL;
	}

	public String getPlatformToken() {
		return platformToken;
	}

	public Long getPlatformTokenExpires() {
		return platformTokenExpires;
	}

	/**
	 * Lets a caller attach the account to a user id after the object is built.
	 */
	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public void setPlatformCode(Integer platformCode) {
		this.platformCode = platformCode;
	}
}
