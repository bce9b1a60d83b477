/*
 * Public-field value holder for one track, set once by the constructor, with its URL in mp3Url.
 */
package com.raldelor.client.data;

/**
 * One track of an FM's track list.
 */
public class ListCellMusic {

	public int id;
	public String name;
	public String mp3Url;
	public String artists;

	public ListCellMusic(int id, String name, String mp3Url, String artists) {
		this.id = id;
		this.name = name;
		this.mp3Url = mp3Url;
		this.artists = artists;
	}
}
