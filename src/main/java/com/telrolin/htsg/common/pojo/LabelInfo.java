/*
 * Holds a label's id, name and description; with no setters, the values passed to the
 * three-argument constructor are fixed, and the no-argument form leaves all three null.
 */
package com.telrolin.htsg.common.pojo;

import java.io.Serializable;

public class LabelInfo implements Serializable {

	private static final long serialVersionUID = 950728691863041220L;

	private Integer id;
	private String labelName;
	private String labelDesc;

	public LabelInfo() {
	}

	public LabelInfo(Integer id, String labelName, String labelDesc) {
		this.id = id;
		this.labelName = labelName;
		this.labelDesc = labelDesc;
	}

	public Integer getId() {
		return id;
	}

	public String getLabelName() {
		return labelName;
	}

	public String getLabelDesc() {
		return labelDesc;
	}
}
