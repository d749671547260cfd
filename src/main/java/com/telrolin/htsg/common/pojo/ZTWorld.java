/*
 * Holds a world either as its stored columns or as a map of ZoomTourDto keyed by Integer,
 * depending on the constructor. No constructor fills both, so the column fields are null on a
 * map-built object and the map is null on a column-built one. With no setters, only the map's
 * contents can change after construction.
 */
package com.telrolin.htsg.common.pojo;

import java.io.Serializable;
import java.util.Map;

/**
 * A local world: a row of zhitu_world, in column order, or the panoramas being edited.
 */
public class ZTWorld implements Serializable {

	private static final long serialVersionUID = 2063360778016269141L;

	private Integer id;
	private String worldName;
	private String worldDesc;
	private String worldLabel;
	/**
	 * The dates are Long here, while ZTWorldOnlineDto keeps Date values, so moving a world between
	 * the two needs a conversion.
	 */
	private Long dateAdded;
	private Long dateModified;
	private String titlePath;
	private String titleThumbPath;
	private String coverPath;
	private Integer isSynced;
	private Double latitude;
	private Double longitude;
	private String locationName;
	private String locationAddr;
	private Integer shareId;
	private String worldUrl;
	private Map<Integer, ZoomTourDto> zoomTourMap;

	public ZTWorld() {
	}

	/**
	 * Stores the caller's map reference without copying it, so later changes to that map show
	 * through getZoomTourMap.
	 */
	public ZTWorld(Map<Integer, ZoomTourDto> zoomTourMap) {
		this.zoomTourMap = zoomTourMap;
	}

	public ZTWorld(Integer id, String worldName, String worldDesc, String worldLabel, Long dateAdded, Long dateModified, String titlePath, String titleThumbPath, String coverPath, Integer isSynced, Double latitude, Double longitude, String locationName, String locationAddr, Integer shareId, String worldUrl) {
		this.id = id;
		this.worldName = worldName;
		this.worldDesc = worldDesc;
		this.worldLabel = worldLabel;
		this.dateAdded = dateAdded;
		this.dateModified = dateModified;
		this.titlePath = titlePath;
		this.titleThumbPath = titleThumbPath;
		this.coverPath = coverPath;
		this.isSynced = isSynced;
		this.latitude = latitude;
		this.longitude = longitude;
		this.locationName = locationName;
		this.locationAddr = locationAddr;
		this.shareId = shareId;
		this.worldUrl = worldUrl;
	}

	public String getWorldName() {
		return worldName;
	}

	public String getWorldDesc() {
		return worldDesc;
	}

	public String getWorldLabel() {
		return worldLabel;
	}

	public String getTitlePath() {
		return titlePath;
	}

	public String getCoverPath() {
		return coverPath;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getLocationAddr() {
		return locationAddr;
	}

	public String getWorldUrl() {
		return worldUrl;
	}

	/**
	 * Boxed and null when unset, so check it before unboxing.
	 */
	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	/**
	 * Returns null for objects built by the column constructor.
	 */
	public Map<Integer, ZoomTourDto> getZoomTourMap() {
		return zoomTourMap;
	}
}
