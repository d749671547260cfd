/*
 * Holds an account's id, name, avatar, platform code and a String user id; with no getters or
 * setters, the fields are fixed by whichever constructor built the object.
 */
package com.telrolin.htsg.common.pojo;

import java.io.Serializable;

public class SocialAccount implements Serializable {

	private static final long serialVersionUID = 3334094078161074728L;

	private Integer id;
	private String userName;
	private String userAvatar;
	private Integer platformCode;
	private String userId;

	public SocialAccount() {
	}

	public SocialAccount(Integer id, String userName, String userAvatar, Integer platformCode, String userId) {
		this.id = id;
		this.userName = userName;
		this.userAvatar = userAvatar;
		this.platformCode = platformCode;
		this.userId = userId;
	}
}
