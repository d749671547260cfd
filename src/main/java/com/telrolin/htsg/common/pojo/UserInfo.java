/*
 * Holds the user's account, profile, push preferences and counters in one mutable Serializable
 * object. Three constructors fill growing subsets of the fields: name and avatar only, profile
 * plus platform credentials, or every field. Any field the chosen constructor leaves out stays
 * null until its setter runs. Five fields have no setter at all and can only come from a
 * constructor.
 */
package com.telrolin.htsg.common.pojo;

import java.io.Serializable;

/**
 * The logged-in user as kept in the user_info table; the 31-argument constructor takes the
 * columns in table order (UserInfoDao.buildUserInfoFromCursor).
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 4470972690856373084L;

	/**
	 * Read-only after construction: there is no setId, so this value can only come from the full
	 * constructor.
	 */
	private Integer id;
	/**
	 * A separate value from id and, unlike it, settable through setUserId.
	 */
	private Integer userId;
	private String loginCode;
	private String password;
	private String userName;
	private String userAvatar;
	private String userAvatarL;
	private Integer sex;
	private Integer platformCode;
	private String platformId;
	private String platformToken;
	/**
	 * Boxed Long with no setter, so it is null unless the nine- or 31-argument constructor
	 * supplied it.
	 */
	private Long platformTokenExpires;
	private String pushToken;
	private String email;
	private String address;
	private String birthday;
	private String signature;
	/**
	 * The eight push flags are Integer, not boolean; each is null until set, and unboxing a null
	 * one into an int throws NullPointerException.
	 */
	private Integer acceptSysPush;
	private Integer acceptCommentPush;
	private Integer acceptReplyPush;
	private Integer acceptLikedPush;
	private Integer acceptKeepPush;
	private Integer acceptConcernPush;
	private Integer acceptMsgPush;
	private Integer acceptChatMsgPush;
	/**
	 * The counters are boxed too, so the shorter constructors leave them null rather than 0.
	 */
	private Integer concernCount;
	private Integer followCount;
	private Integer worldCount;
	private Integer likedCount;
	private String userLabel;
	private Integer keepCount;

	public UserInfo() {
	}

	/**
	 * Leaves every other field null, including all counters and push flags.
	 */
	public UserInfo(String userName, String userAvatar) {
		this.userName = userName;
		this.userAvatar = userAvatar;
	}

	/**
	 * Sets profile and platform fields only; id, userId, loginCode, password, email, address,
	 * birthday, signature, the push flags, the counters and userLabel stay null.
	 */
	public UserInfo(String userName, String userAvatar, String userAvatarL, Integer sex, Integer platformCode, String platformId, String platformToken, Long platformTokenExpires, String pushToken) {
		this.userName = userName;
		this.userAvatar = userAvatar;
		this.userAvatarL = userAvatarL;
		this.sex = sex;
		this.platformCode = platformCode;
		this.platformId = platformId;
		this.platformToken = platformToken;
		this.platformTokenExpires = platformTokenExpires;
		this.pushToken = pushToken;
	}

	/**
	 * Arguments follow the field declaration order exactly, with userLabel between likedCount and
	 * keepCount. The long runs of same-typed parameters (eight Integer push flags, then four
	 * Integer counters) mean an argument shifted by one still compiles, so keep call sites aligned
	 * with this order.
	 */
	public UserInfo(Integer id, Integer userId, String loginCode, String password, String userName, String userAvatar, String userAvatarL, Integer sex, Integer platformCode, String platformId, String platformToken, Long platformTokenExpires, String pushToken, String email, String address, String birthday, String signature, Integer acceptSysPush, Integer acceptCommentPush, Integer acceptReplyPush, Integer acceptLikedPush, Integer acceptKeepPush, Integer acceptConcernPush, Integer acceptMsgPush, Integer acceptChatMsgPush, Integer concernCount, Integer followCount, Integer worldCount, Integer likedCount, String userLabel, Integer keepCount) {
		this.id = id;
		this.userId = userId;
		this.loginCode = loginCode;
		this.password = password;
		this.userName = userName;
		this.userAvatar = userAvatar;
		this.userAvatarL = userAvatarL;
		this.sex = sex;
		this.platformCode = platformCode;
		this.platformId = platformId;
		this.platformToken = platformToken;
		this.platformTokenExpires = platformTokenExpires;
		this.pushToken = pushToken;
		this.email = email;
		this.address = address;
		this.birthday = birthday;
		this.signature = signature;
		this.acceptSysPush = acceptSysPush;
		this.acceptCommentPush = acceptCommentPush;
		this.acceptReplyPush = acceptReplyPush;
		this.acceptLikedPush = acceptLikedPush;
		this.acceptKeepPush = acceptKeepPush;
		this.acceptConcernPush = acceptConcernPush;
		this.acceptMsgPush = acceptMsgPush;
		this.acceptChatMsgPush = acceptChatMsgPush;
		this.concernCount = concernCount;
		this.followCount = followCount;
		this.worldCount = worldCount;
		this.likedCount = likedCount;
		this.userLabel = userLabel;
		this.keepCount = keepCount;
	}

	public Integer getId() {
		return id;
	}

	public Integer getUserId() {
		return userId;
	}

	public Integer getSex() {
		return sex;
	}

	public Integer getPlatformCode() {
		return platformCode;
	}

	public Integer getConcernCount() {
		return concernCount;
	}

	public Integer getFollowCount() {
		return followCount;
	}

	public Integer getWorldCount() {
		return worldCount;
	}

	public Integer getLikedCount() {
		return likedCount;
	}

	public Integer getKeepCount() {
		return keepCount;
	}

	/**
	 * Returns the boxed flag as stored, which may be null.
	 */
	public Integer getAcceptSysPush() {
		return acceptSysPush;
	}

	public Integer getAcceptCommentPush() {
		return acceptCommentPush;
	}

	public Integer getAcceptReplyPush() {
		return acceptReplyPush;
	}

	public Integer getAcceptLikedPush() {
		return acceptLikedPush;
	}

	public Integer getAcceptKeepPush() {
		return acceptKeepPush;
	}

	public Integer getAcceptConcernPush() {
		return acceptConcernPush;
	}

	public Integer getAcceptMsgPush() {
		return acceptMsgPush;
	}

	public Integer getAcceptChatMsgPush() {
		return acceptChatMsgPush;
	}

	public String getLoginCode() {
		return loginCode;
	}

	/**
	 * Returns the string exactly as it was given; this class does no encoding of its own.
	 */
	public String getPassword() {
		return password;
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

	public String getUserLabel() {
		return userLabel;
	}

	public String getSignature() {
		return signature;
	}

	public String getEmail() {
		return email;
	}

	public String getAddress() {
		return address;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getPlatformId() {
		return platformId;
	}

	public String getPlatformToken() {
		return platformToken;
	}

	public String getPushToken() {
		return pushToken;
	}

	public Long getPlatformTokenExpires() {
		return platformTokenExpires;
	}

	/**
	 * The setters below cover every field except id, birthday, signature, platformId and
	 * platformTokenExpires.
	 */
	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public void setLoginCode(String loginCode) {
		this.loginCode = loginCode;
	}

	public void setPassword(String password) {
		this.password = password;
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

	public void setUserLabel(String userLabel) {
		this.userLabel = userLabel;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Replaces only the token; platformTokenExpires keeps its old value, since it has no setter.
	 */
	public void setPlatformToken(String platformToken) {
		this.platformToken = platformToken;
	}

	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public void setPlatformCode(Integer platformCode) {
		this.platformCode = platformCode;
	}

	/**
	 * Each counter setter overwrites the stored value; nothing here increments it or rejects
	 * negatives.
	 */
	public void setConcernCount(Integer concernCount) {
		this.concernCount = concernCount;
	}

	public void setFollowCount(Integer followCount) {
		this.followCount = followCount;
	}

	public void setWorldCount(Integer worldCount) {
		this.worldCount = worldCount;
	}

	public void setLikedCount(Integer likedCount) {
		this.likedCount = likedCount;
	}

	public void setKeepCount(Integer keepCount) {
		this.keepCount = keepCount;
	}

	/**
	 * The push-flag setters accept any Integer, null included; no range is enforced here.
	 */
	public void setAcceptSysPush(Integer acceptSysPush) {
		this.acceptSysPush = acceptSysPush;
	}

	public void setAcceptCommentPush(Integer acceptCommentPush) {
		this.acceptCommentPush = acceptCommentPush;
	}

	public void setAcceptReplyPush(Integer acceptReplyPush) {
		this.acceptReplyPush = acceptReplyPush;
	}

	public void setAcceptLikedPush(Integer acceptLikedPush) {
		this.acceptLikedPush = acceptLikedPush;
	}

	public void setAcceptKeepPush(Integer acceptKeepPush) {
		this.acceptKeepPush = acceptKeepPush;
	}

	public void setAcceptConcernPush(Integer acceptConcernPush) {
		this.acceptConcernPush = acceptConcernPush;
	}

	public void setAcceptMsgPush(Integer acceptMsgPush) {
		this.acceptMsgPush = acceptMsgPush;
	}

	public void setAcceptChatMsgPush(Integer acceptChatMsgPush) {
		this.acceptChatMsgPush = acceptChatMsgPush;
	}
}
