/*
 * Holds one tour part's data and is Serializable: its id, its pixel position, its thumbnail and
 * file paths, and the rotation of its arrow.
 */
package com.telrolin.ui.localcenter.zoomtour;

import java.io.Serializable;

public class ZoomTourThumbInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1098469452607016516L;

	/**
	 * 部件Id
	 */
	private Integer tourId;
	/**
	 * 部件的px坐标
	 */
	private Integer px;
	/**
	 * 部件的py坐标
	 */
	private Integer py;
	/**
	 * 缩略图路径
	 */
	private String thumbPath;
	
	/**
	 * 文件路径
	 */
	private String path;
	
	/**
	 * 旋转角度，-1为不显示箭头
	 */
	private Integer degree = -1;

	public ZoomTourThumbInfo() {
	}

	/**
	 * Leaves thumbPath and path null and keeps degree at -1, so no arrow is shown.
	 */
	public ZoomTourThumbInfo(Integer tourId, Integer px, Integer py) {
		super();
		this.tourId = tourId;
		this.px = px;
		this.py = py;
	}
	
	
	/**
	 * The only constructor that sets degree. Passing null here replaces the -1 default.
	 */
	public ZoomTourThumbInfo(Integer tourId, Integer px, Integer py,
			String thumbPath, String path, Integer degree) {
		super();
		this.tourId = tourId;
		this.px = px;
		this.py = py;
		this.thumbPath = thumbPath;
		this.path = path;
		this.degree = degree;
	}
	
	/**
	 * Leaves px and py null. Unboxing them into the int parameters of ZoomTourThumbView.setTags
	 * throws NullPointerException.
	 */
	public ZoomTourThumbInfo(Integer tourId, String thumbPath, String path) {
		super();
		this.tourId = tourId;
		this.thumbPath = thumbPath;
		this.path = path;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public Integer getTourId() {
		return tourId;
	}

	public void setTourId(Integer tourId) {
		this.tourId = tourId;
	}

	public Integer getPx() {
		return px;
	}

	public void setPx(Integer px) {
		this.px = px;
	}

	public Integer getPy() {
		return py;
	}

	public void setPy(Integer py) {
		this.py = py;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Integer getDegree() {
		return degree;
	}

	public void setDegree(Integer degree) {
		this.degree = degree;
	}
}
