/*
 * Describes one zoom step of a child world together with its thumbnails, kept in a map keyed by
 * each thumbnail's id. addThumb and removeThumb edit that map in place. While the map is the
 * default LinkedHashMap, iteration follows insertion order.
 */
package com.telrolin.htsg.common.pojo;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class ZoomTourDto implements Serializable{

	private static final long serialVersionUID = -570113603720199442L;

	private Integer id;//缩放过程ID
	private String childWorldDesc;//子世界描述
	private Integer worldId;//子世界ID
	private String path;//缩放过程文件路径
	private Integer isTitle;//是否为标题
	
	//缩略图，按ID索引
	private Map<Integer,ZoomTourThumbDto> thumbMap = new LinkedHashMap<>();

	public ZoomTourDto() {}

	public ZoomTourDto(Integer id, String path, Integer isTitle) {
		super();
		this.id = id;
		this.path = path;
		this.isTitle = isTitle;
	}

	public ZoomTourDto(Integer id, String childWorldDesc, Integer worldId,
			String path, Integer isTitle) {
		super();
		this.id = id;
		this.childWorldDesc = childWorldDesc;
		this.worldId = worldId;
		this.path = path;
		this.isTitle = isTitle;
	}
	
	/**
	 * Stores the given map itself, not a copy, so later addThumb or removeThumb calls change the
	 * caller's map; a null map makes those calls throw NullPointerException.
	 */
	public ZoomTourDto(Integer id, String childWorldDesc, Integer worldId,
			String path, Integer isTitle, Map<Integer, ZoomTourThumbDto> thumbMap) {
		super();
		this.id = id;
		this.childWorldDesc = childWorldDesc;
		this.worldId = worldId;
		this.path = path;
		this.isTitle = isTitle;
		this.thumbMap = thumbMap;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getChildWorldDesc() {
		return childWorldDesc;
	}

	public void setChildWorldDesc(String childWorldDesc) {
		this.childWorldDesc = childWorldDesc;
	}

	public Integer getWorldId() {
		return worldId;
	}

	public void setWorldId(Integer worldId) {
		this.worldId = worldId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Integer getIsTitle() {
		return isTitle;
	}

	public void setIsTitle(Integer isTitle) {
		this.isTitle = isTitle;
	}

	/**
	 * Returns the live map, so edits made through it show up in this object and the reverse.
	 */
	public Map<Integer, ZoomTourThumbDto> getThumbMap() {
		return thumbMap;
	}

	public void setThumbMap(Map<Integer, ZoomTourThumbDto> thumbMap) {
		this.thumbMap = thumbMap;
	}
	
	/**
	 * A thumbnail whose id is already present replaces the earlier entry; in a LinkedHashMap the
	 * entry keeps its original position in iteration order.
	 */
	public void addThumb(ZoomTourThumbDto thumbDto) {
		this.thumbMap.put(thumbDto.getId(), thumbDto);
	}
	
	/**
	 * An id that is not in the map leaves it unchanged; no error is raised.
	 */
	public void removeThumb(Integer thumbId) {
		this.thumbMap.remove(thumbId);
	}
	
	
	
}
