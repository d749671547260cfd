package com.telrolin.htsg.common.pojo;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

public class AlbumThumbDto implements Serializable {

	private static final long serialVersionUID = 734006365891792502L;

	/** Ids of new picks: the editor keys its tours by them; seeded by the clock so they never meet stored child ids. */
	private static final AtomicInteger NEXT_ID = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

	private Integer id;
	private String thumbPath;
	private String path;

	public AlbumThumbDto() {
	}

	public AlbumThumbDto(String thumbPath, String path) {
		this(NEXT_ID.incrementAndGet(), thumbPath, path);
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
