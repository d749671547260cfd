/*
 * Read-only holder for an app entry's id, name, logo path, description and download path. The
 * constructor sets all of them and they are read through getters.
 */
package com.telrolin.htsg.swop.pojo;

/**
 * An app link: id, name, icon, description and download address.
 */
public class AppInfo {

	private Integer appId;
	private String name;
	private String logoPath;
	private String describe;
	private String downloadPath;

	/**
	 * Stores the arguments as given, nulls included, with no checks.
	 */
	public AppInfo(Integer appId, String name, String logoPath, String describe, String downloadPath) {
		this.appId = appId;
		this.name = name;
		this.logoPath = logoPath;
		this.describe = describe;
		this.downloadPath = downloadPath;
	}

	public Integer getAppId() {
		return appId;
	}

	public String getName() {
		return name;
	}

	public String getLogoPath() {
		return logoPath;
	}

	public String getDescribe() {
		return describe;
	}

	public String getDownloadPath() {
		return downloadPath;
	}
}
