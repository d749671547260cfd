/*
 * Pairs a numeric label tag and a resource id with a label description as a serializable bean; the
 * three-argument constructor sets all three fields, and the empty one leaves them null.
 */
package com.telrolin.htsg.common.pojo;

import java.io.Serializable;

public class SquarePushLabel implements Serializable{

	private static final long serialVersionUID = 6639676756390089848L;

	private Integer labelTag;
	private Integer resId;
	private String labelDesc;
	
	public SquarePushLabel(){
		
	}
	
	public SquarePushLabel(Integer labelTag,Integer resId,String labelDesc){
		this.labelTag = labelTag;
		this.resId = resId;
		this.labelDesc = labelDesc;
	}

	public Integer getLabelTag() {
		return labelTag;
	}

	public void setLabelTag(Integer labelTag) {
		this.labelTag = labelTag;
	}

	public Integer getResId() {
		return resId;
	}

	public void setResId(Integer resId) {
		this.resId = resId;
	}

	public String getLabelDesc() {
		return labelDesc;
	}

	public void setLabelDesc(String labelDesc) {
		this.labelDesc = labelDesc;
	}
	
	
}
