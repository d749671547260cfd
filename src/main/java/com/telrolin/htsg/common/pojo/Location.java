/*
 * Holds a named place with an address and coordinates; all four fields have setters, so a Location
 * built empty can be filled one field at a time.
 */
package com.telrolin.htsg.common.pojo;

import java.io.Serializable;

public class Location implements Serializable {

	private static final long serialVersionUID = 3948691280275187999L;

	private String name;
	private String address;
	/**
	 * Boxed Double, so an unset coordinate is null, and unboxing it into a double throws
	 * NullPointerException; check the getters' results before doing arithmetic.
	 */
	private Double latitude;
	private Double longitude;

	public Location() {
	}

	public Location(String name, String address, Double latitude, Double longitude) {
		this.name = name;
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
}
