/*
 * Holds one child item of a world: image paths, an integer x and y position, an at id, a title
 * flag and an angle. There are no setters, so everything is fixed at construction.
 */
package com.telrolin.htsg.common.pojo;

import java.io.Serializable;

/**
 * A row of zhitu_child_world, in column order.
 */
public class ZTChildWorld implements Serializable {

	private static final long serialVersionUID = 2423826215324250711L;

	private Integer id;
	private String path;
	private Integer worldId;
	private Integer atId;
	private Integer coordinateX;
	private Integer coordinateY;
	private String thumbPath;
	private String childWorldDesc;
	private Integer isTitle;
	private Integer angle;

	public ZTChildWorld() {
	}

	/**
	 * Parameter order is not field order: childWorldDesc comes second and path seventh. Both are
	 * Strings, so swapping them compiles silently; match this order at call sites.
	 */
	public ZTChildWorld(Integer id, String childWorldDesc, Integer worldId, Integer atId, Integer coordinateX, Integer coordinateY, String path, String thumbPath, Integer isTitle, Integer angle) {
		this.id = id;
		this.path = path;
		this.worldId = worldId;
		this.atId = atId;
		this.coordinateX = coordinateX;
		this.coordinateY = coordinateY;
		this.thumbPath = thumbPath;
		this.childWorldDesc = childWorldDesc;
		this.isTitle = isTitle;
		this.angle = angle;
	}

	public Integer getId() {
		return id;
	}

	public Integer getAtId() {
		return atId;
	}

	public Integer getCoordinateX() {
		return coordinateX;
	}

	public Integer getCoordinateY() {
		return coordinateY;
	}

	/**
	 * An Integer flag, not a boolean; null under the no-argument constructor.
	 */
	public Integer getIsTitle() {
		return isTitle;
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

	public String getChildWorldDesc() {
		return childWorldDesc;
	}
}
