/*
 * Public-field value holder for one hero: id, image, name and nick name, set by the constructor.
 */
package com.raldelor.client.data;

/**
 * One hero cell of a hero grid.
 */
public class ListCellHero {

	public int id;
	public String img;
	public String name;
	public String nickName;

	public ListCellHero(int id, String img, String name, String nickName) {
		this.id = id;
		this.img = img;
		this.name = name;
		this.nickName = nickName;
	}
}
