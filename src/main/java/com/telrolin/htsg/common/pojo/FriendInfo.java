/*
 * Holds a friend's id, name and avatar, fixed at construction, plus a mention flag that stays
 * mutable.
 */
package com.telrolin.htsg.common.pojo;

import java.io.Serializable;

/**
 * A Sina or Renren friend offered for @mentions; mention is 1 when chosen, else 0.
 */
public class FriendInfo implements Serializable {

	private static final long serialVersionUID = 2933644391537102480L;

	private Integer id;
	private String name;
	private String avatar;
	/**
	 * A primitive int, so it starts at 0 under either constructor and never reads as null.
	 */
	private int mention;

	public FriendInfo() {
	}

	public FriendInfo(Integer id, String name, String avatar) {
		this.id = id;
		this.name = name;
		this.avatar = avatar;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	/**
	 * Returns the raw int rather than a boolean, so callers compare it with a value instead of
	 * testing it directly.
	 */
	public int isMention() {
		return mention;
	}

	public void setMention(int mention) {
		this.mention = mention;
	}
}
