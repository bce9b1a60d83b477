/*
 * Serializable record of one video quality, filled through plain setters and held in the quality
 * arrays of the video cells.
 */
package com.raldelor.client.bean;

import java.io.Serializable;

/**
 * One quality of a video: its id, name and media URL. Serializable, as the cells that hold it are.
 */
public class VedioQuality implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public String url;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
