package com.telrolin.htsg.common.pojo;

import java.io.Serializable;

public class AlbumThumbDto implements Serializable {

	private static final long serialVersionUID = 734006365891792502L;

	private Integer id;
	private String thumbPath;
	private String path;

	public AlbumThumbDto() {
	}

	public AlbumThumbDto(String thumbPath, String path) {
		this.thumbPath = thumbPath;
		this.path = path;
	}

	public AlbumThumbDto(Integer id, String thumbPath, String path) {
		this.id = id;
		this.thumbPath = thumbPath;
		this.path = path;
	}

	public Integer getId() {
		return id;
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
