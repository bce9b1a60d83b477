/*
 * Public-field value holder for one news item; unlike the other cells, its updateTime is an int.
 */
package com.raldelor.client.data;

/**
 * One news row.
 */
public class ListCellNews {

	public int id;
	public int updateTime;
	public String title;
	public String img;

	public ListCellNews(int id, int updateTime, String title, String img) {
		this.id = id;
		this.updateTime = updateTime;
		this.title = title;
		this.img = img;
	}
}
