/*
 * Read-only value holder for a channel video: all fields are private, set once in the constructor
 * and read through getters.
 */
package com.raldelor.client.data;

import com.raldelor.client.bean.VedioQuality;

import java.io.Serializable;

/**
 * One video cell of the channel grid. Serializable, because it is passed to the player.
 */
public class ListCellVedio implements Serializable {

	private static final long serialVersionUID = 1L;

	private int vid;
	private String img;
	private String name;
	private String lenght;
	private String updateTime;
	/**
	 * defaultQualityId and quality have no getters here; they travel with the object when it is
	 * serialized.
	 */
	private int defaultQualityId;
	private VedioQuality[] quality;

	public ListCellVedio(int vid, String img, String name, String lenght,
			String updateTime, int defaultQualityId, VedioQuality[] quality) {
		this.vid = vid;
		this.img = img;
		this.name = name;
		this.lenght = lenght;
		this.updateTime = updateTime;
		this.defaultQualityId = defaultQualityId;
		this.quality = quality;
	}

	/**
	 * getVid and getName are what VideoActivity reads to fill the player's extras.
	 */
	public int getVid() {
		return vid;
	}

	public String getImg() {
		return img;
	}

	public String getName() {
		return name;
	}

	public String getLenght() {
		return lenght;
	}

	public String getUpdateTime() {
		return updateTime;
	}
}
