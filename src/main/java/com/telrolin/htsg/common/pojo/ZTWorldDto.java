/*
 * Holds one world's text, dates, image paths, sync flag and location as a serializable bean. The
 * two constructors take the same sixteen leading arguments and differ only in a trailing
 * childCount, which the shorter one leaves null. Coordinates are nullable Double, so an unknown
 * position stays null rather than 0.0. Latitude is passed before longitude.
 */
package com.telrolin.htsg.common.pojo;

import java.io.Serializable;
import java.util.Date;

public class ZTWorldDto implements Serializable{

	
	/**
	 * Also returned by the static getSerialversionuid accessor, so changing it changes that result
	 * as well as serialization compatibility.
	 */
	private static final long serialVersionUID = 2891157410366767618L;

	private Integer id;
	private String worldName;
	private String worldDesc;
	private String worldShortDesc;
	private String worldLabel;
	private Date dateAdd;
	private Date dateModified;
	private String titlePath;
	private String titleThumbPath;
	private String coverPath;
	private Integer isSynced;
	/**
	 * Neither constructor sets this field; it stays null unless setTitleImageRes is called.
	 */
	private Integer titleImageRes;
	private String locationName;
	private String locationShortName;
	private String locationAddr;
	private Double latitude;
	private Double longitude;
	private Integer childCount;//子世界数量
	
	public ZTWorldDto(){
		
	}
	
	/**
	 * Latitude precedes longitude here, opposite to ShowWorldDto's constructors; both are Double,
	 * so swapped arguments still compile. titleImageRes is the one field left null.
	 */
	public ZTWorldDto(Integer id,String worldName,String worldDesc,String worldShortDesc,String worldLabel,
			Date dateAdd,Date dateModified,String titlePath,String titleThumbPath,String coverPath,Integer isSynced,
			Double latitude,Double longitude,String locationName,String locationShortName,String locationAddr,Integer childCount){
		this.id = id;
		this.worldName = worldName;
		this.worldDesc = worldDesc;
		this.worldShortDesc = worldShortDesc;
		this.worldLabel = worldLabel;
		this.dateAdd = dateAdd;
		this.dateModified = dateModified;
		this.titlePath = titlePath;
		this.titleThumbPath = titleThumbPath;
		this.coverPath = coverPath;
		this.isSynced = isSynced;
		this.latitude = latitude;
		this.longitude = longitude;
		this.locationName = locationName;
		this.locationShortName = locationShortName;
		this.locationAddr = locationAddr;
		this.childCount = childCount;
	}
	
	/**
	 * Identical to the childCount constructor except for the missing last argument, so childCount
	 * stays null; callers that need a count use setChildCount afterwards.
	 */
	public ZTWorldDto(Integer id,String worldName,String worldDesc,String worldShortDesc,String worldLabel,
			Date dateAdd,Date dateModified,String titlePath,String titleThumbPath,String coverPath,Integer isSynced,
			Double latitude,Double longitude,String locationName,String locationShortName,String locationAddr){
		this.id = id;
		this.worldName = worldName;
		this.worldDesc = worldDesc;
		this.worldShortDesc = worldShortDesc;
		this.worldLabel = worldLabel;
		this.dateAdd = dateAdd;
		this.dateModified = dateModified;
		this.titlePath = titlePath;
		this.titleThumbPath = titleThumbPath;
		this.coverPath = coverPath;
		this.isSynced = isSynced;
		this.latitude = latitude;
		this.longitude = longitude;
		this.locationName = locationName;
		this.locationShortName = locationShortName;
		this.locationAddr = locationAddr;
	}	
	
	
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getWorldName() {
		return worldName;
	}
	public void setWorldName(String worldName) {
		this.worldName = worldName;
	}
	public String getWorldDesc() {
		return worldDesc;
	}
	public void setWorldDesc(String worldDesc) {
		this.worldDesc = worldDesc;
	}
	public Date getDateAdd() {
		return dateAdd;
	}
	public void setDateAdd(Date dateAdd) {
		this.dateAdd = dateAdd;
	}
	public Date getDateModified() {
		return dateModified;
	}
	public void setDateModified(Date dateModified) {
		this.dateModified = dateModified;
	}
	public String getWorldShortDesc() {
		return worldShortDesc;
	}
	public void setWorldShortDesc(String worldShortDesc) {
		this.worldShortDesc = worldShortDesc;
	}
	public String getWorldLabel() {
		return worldLabel;
	}
	public void setWorldLabel(String worldLabel) {
		this.worldLabel = worldLabel;
	}
	public Integer getTitleImageRes() {
		return titleImageRes;
	}
	public void setTitleImageRes(Integer titleImageRes) {
		this.titleImageRes = titleImageRes;
	}
	/**
	 * Static, so it returns the class-wide serialVersionUID, the same value for every instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getTitlePath() {
		return titlePath;
	}
	public void setTitlePath(String titlePath) {
		this.titlePath = titlePath;
	}
	public String getTitleThumbPath() {
		return titleThumbPath;
	}
	public void setTitleThumbPath(String titleThumbPath) {
		this.titleThumbPath = titleThumbPath;
	}
	public String getCoverPath() {
		return coverPath;
	}
	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}
	public Integer getIsSynced() {
		return isSynced;
	}
	public void setIsSynced(Integer isSynced) {
		this.isSynced = isSynced;
	}
	public String getLocationName() {
		return locationName;
	}
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
	public String getLocationAddr() {
		return locationAddr;
	}
	public void setLocationAddr(String locationAddr) {
		this.locationAddr = locationAddr;
	}

	/**
	 * Returns the boxed value, which is null when unset; unboxing that result into a double throws
	 * NullPointerException.
	 */
	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public String getLocationShortName() {
		return locationShortName;
	}

	public void setLocationShortName(String locationShortName) {
		this.locationShortName = locationShortName;
	}

	public Integer getChildCount() {
		return childCount;
	}

	public void setChildCount(Integer childCount) {
		this.childCount = childCount;
	}
}
