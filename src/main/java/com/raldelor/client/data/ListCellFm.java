/*
 * Public-field value holder for one FM entry, with all six values set by its constructor.
 */
package com.raldelor.client.data;

import java.io.Serializable;

/**
 * One FM row. Serializable, because it travels in the "playfm" broadcast and is saved as the last
 * played FM.
 */
public class ListCellFm implements Serializable {

	/**
	 * Fixed, so saved or broadcast copies stay readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	public int id;
	public String title;
	public String img;
	public String description;
	public String updatetime;
	public String musicid;

	public ListCellFm(int id, String title, String img, String description,
			String updatetime, String musicid) {
		this.id = id;
		this.title = title;
		this.img = img;
		this.description = description;
		this.updatetime = updatetime;
		this.musicid = musicid;
	}
}
