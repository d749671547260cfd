/*
 * Holds one activity entry as fields that are set together through the full constructor. Only the
 * name, title path, object type and object id can be read back. The no-argument constructor leaves
 * every field null.
 */
package com.telrolin.htsg.common.pojo;

import java.io.Serializable;

public class ActivityDto implements Serializable {

	/**
	 * Keeping this value fixed keeps earlier serialized instances readable; changing it makes
	 * deserializing them fail.
	 */
	private static final long serialVersionUID = 1914506221301326837L;

	private String activityName;
	private String activityDesc;
	private String titlePath;
	private String titleThumbPath;
	private Integer objType;
	private Integer objId;
	private Integer serial;

	public ActivityDto() {
	}

	public ActivityDto(String activityName, String activityDesc, String titlePath, String titleThumbPath, Integer objType, Integer objId, Integer serial) {
		this.activityName = activityName;
		this.activityDesc = activityDesc;
		this.titlePath = titlePath;
		this.titleThumbPath = titleThumbPath;
		this.objType = objType;
		this.objId = objId;
		this.serial = serial;
	}

	public String getActivityName() {
		return activityName;
	}

	public String getTitlePath() {
		return titlePath;
	}

	public Integer getObjType() {
		return objType;
	}

	public Integer getObjId() {
		return objId;
	}
}
