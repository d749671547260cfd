/*
 * Holds a user profile together with counters, a recommendation id and an isMututal value. Four
 * constructors cover different subsets of the fields, so which getters return null depends on the
 * constructor used. socialAccounts and add are never constructor arguments; they start as an empty
 * list and false.
 */
package com.telrolin.htsg.common.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A user as the server returns it.
 */
public class UserOnlineInfo implements Serializable {

	private static final long serialVersionUID = 1402840910838775281L;

	/**
	 * Set only by the 17-argument constructor that takes it as its first argument; null otherwise.
	 */
	private Integer recommendId;
	private Integer id;
	private String userName;
	private String userAvatar;
	private String userAvatarL;
	private Integer sex;
	private String email;
	private String address;
	private Date registerDate;
	private Integer online;
	private Integer concernCount;
	private Integer followCount;
	private Integer worldCount;
	private Integer likedCount;
	private Integer keepCount;
	private String birthday;
	private String signature;
	/**
	 * Integer, not boolean. Three constructors set it, and setIsMututal can change it later.
	 */
	private Integer isMututal;
	private String userLabel;
	private Integer platformCode;
	private String desc;
	/**
	 * Initialised here and never reassigned in this class, so getSocialAccounts returns a non-null
	 * list for objects built by any constructor.
	 */
	private List<Integer> socialAccounts = new ArrayList<Integer>();
	/**
	 * Primitive, so it starts false; only setAdd changes it.
	 */
	private boolean add;

	public UserOnlineInfo() {
	}

	/**
	 * The only constructor that sets birthday, signature and userLabel; it leaves recommendId,
	 * platformCode and desc null.
	 */
	public UserOnlineInfo(Integer id, String userName, String userAvatar, String userAvatarL, Integer sex, String email, String address, Date registerDate, Integer online, Integer concernCount, Integer followCount, Integer worldCount, Integer likedCount, Integer keepCount, String birthday, String signature, Integer isMututal, String userLabel) {
		this.id = id;
		this.userName = userName;
		this.userAvatar = userAvatar;
		this.userAvatarL = userAvatarL;
		this.sex = sex;
		this.email = email;
		this.address = address;
		this.registerDate = registerDate;
		this.online = online;
		this.concernCount = concernCount;
		this.followCount = followCount;
		this.worldCount = worldCount;
		this.likedCount = likedCount;
		this.keepCount = keepCount;
		this.birthday = birthday;
		this.signature = signature;
		this.isMututal = isMututal;
		this.userLabel = userLabel;
	}

	/**
	 * Takes recommendId first and desc last; it leaves birthday, signature, userLabel and
	 * platformCode null.
	 */
	public UserOnlineInfo(Integer recommendId, Integer id, String userName, String userAvatar, String userAvatarL, Integer sex, String email, String address, Date registerDate, Integer online, Integer concernCount, Integer followCount, Integer worldCount, Integer likedCount, Integer keepCount, Integer isMututal, String desc) {
		this.recommendId = recommendId;
		this.id = id;
		this.userName = userName;
		this.userAvatar = userAvatar;
		this.userAvatarL = userAvatarL;
		this.sex = sex;
		this.email = email;
		this.address = address;
		this.registerDate = registerDate;
		this.online = online;
		this.concernCount = concernCount;
		this.followCount = followCount;
		this.worldCount = worldCount;
		this.likedCount = likedCount;
		this.keepCount = keepCount;
		this.isMututal = isMututal;
		this.desc = desc;
	}

	/**
	 * Differs from the previous constructor only in parameter types at positions 2, 5, 6, 8 and 9,
	 * so Java picks between them by argument types. A call passing null literals in all those
	 * positions is ambiguous and will not compile.
	 */
	public UserOnlineInfo(Integer id, String userName, String userAvatar, String userAvatarL, Integer sex, String email, String address, Date registerDate, Integer online, Integer concernCount, Integer followCount, Integer worldCount, Integer likedCount, Integer keepCount, Integer isMututal, Integer platformCode, String desc) {
		this.id = id;
		this.userName = userName;
		this.userAvatar = userAvatar;
		this.userAvatarL = userAvatarL;
		this.sex = sex;
		this.email = email;
		this.address = address;
		this.registerDate = registerDate;
		this.online = online;
		this.concernCount = concernCount;
		this.followCount = followCount;
		this.worldCount = worldCount;
		this.likedCount = likedCount;
		this.keepCount = keepCount;
		this.isMututal = isMututal;
		this.platformCode = platformCode;
		this.desc = desc;
	}

	/**
	 * Basic profile only; every counter, isMututal, platformCode and desc stay null.
	 */
	public UserOnlineInfo(Integer id, String userName, String userAvatar, String userAvatarL, Integer sex, String email, String address, Date registerDate) {
		this.id = id;
		this.userName = userName;
		this.userAvatar = userAvatar;
		this.userAvatarL = userAvatarL;
		this.sex = sex;
		this.email = email;
		this.address = address;
		this.registerDate = registerDate;
	}

	public Integer getId() {
		return id;
	}

	public Integer getSex() {
		return sex;
	}

	public Integer getIsMututal() {
		return isMututal;
	}

	public Integer getPlatformCode() {
		return platformCode;
	}

	public Integer getRecommendId() {
		return recommendId;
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

	public Integer getKeepCount() {
		return keepCount;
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

	public String getAddress() {
		return address;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getUserLabel() {
		return userLabel;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * Returns the list itself, so adding to or removing from it changes this object.
	 */
	public List<Integer> getSocialAccounts() {
		return socialAccounts;
	}

	public boolean isAdd() {
		return add;
	}

	public void setIsMututal(Integer isMututal) {
		this.isMututal = isMututal;
	}

	/**
	 * keepCount is the only counter with a setter; the other counters change only when a new
	 * object is built.
	 */
	public void setKeepCount(Integer keepCount) {
		this.keepCount = keepCount;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}
}
