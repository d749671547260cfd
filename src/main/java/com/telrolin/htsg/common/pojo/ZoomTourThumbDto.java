/*
 * Serializable holder for a hotspot's target id, x and y position, thumbnail path, image path and
 * angle. Each constructor fills a different subset of fields and leaves the rest null. After
 * construction, only path and thumbPath can change, through their setters.
 */
package com.telrolin.htsg.common.pojo;

import java.io.Serializable;

/**
 * A hotspot inside a panorama: the panorama it opens (id), where it sits, its thumbnail and angle.
 */
public class ZoomTourThumbDto implements Serializable {

	/**
	 * Declared explicitly so Java serialization checks streams against this fixed value instead of
	 * one computed from the class shape.
	 */
	private static final long serialVersionUID = 4440323866825518897L;

	private Integer id;
	private Integer coordinateX;
	private Integer coordinateY;
	private String thumbPath;
	private String path;
	private Integer angle;

	public ZoomTourThumbDto() {
	}

	/**
	 * Leaves path null until setPath is called.
	 */
	public ZoomTourThumbDto(Integer id, Integer coordinateX, Integer coordinateY, String thumbPath, Integer angle) {
		this.id = id;
		this.coordinateX = coordinateX;
		this.coordinateY = coordinateY;
		this.thumbPath = thumbPath;
		this.angle = angle;
	}

	public ZoomTourThumbDto(Integer id, Integer coordinateX, Integer coordinateY, String thumbPath, String path, Integer angle) {
		this.id = id;
		this.coordinateX = coordinateX;
		this.coordinateY = coordinateY;
		this.thumbPath = thumbPath;
		this.path = path;
		this.angle = angle;
	}

	/**
	 * Leaves coordinateX, coordinateY and angle null, so unboxing their getters into int throws
	 * NullPointerException.
	 */
	public ZoomTourThumbDto(Integer id, String thumbPath, String path) {
		this.id = id;
		this.thumbPath = thumbPath;
		this.path = path;
	}

	public Integer getId() {
		return id;
	}

	public Integer getCoordinateX() {
		return coordinateX;
	}

	public Integer getCoordinateY() {
		return coordinateY;
	}

	public Integer getAngle() {
		return angle;
	}

	public String getPath() {
		return path;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}
}
