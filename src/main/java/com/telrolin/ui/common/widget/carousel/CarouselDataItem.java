package com.telrolin.ui.common.widget.carousel;

/**
 * One world in the carousel: its id, description and title picture.
 */
public class CarouselDataItem {

	private int worldId;
	private String desc;
	private String titlePath;

	public CarouselDataItem(int worldId, String desc, String titlePath) {
		this.worldId = worldId;
		this.desc = desc;
		this.titlePath = titlePath;
	}

	public int getWorldId() {
		return worldId;
	}

	public String getDesc() {
		return desc;
	}

	public String getTitlePath() {
		return titlePath;
	}
}
