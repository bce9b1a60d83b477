/*
 * Public-field value holder for one author row, filled once through its constructor.
 */
package com.raldelor.client.data;

/**
 * One author row. The avatar URL is kept in authorAvatar.
 */
public class ListCellAuthor {

	public int authorid;
	public String author;
	public String authorAvatar;
	public String description;
	public String updatetime;

	/**
	 * The arguments are stored as given, without any checks or copying of the strings.
	 */
	public ListCellAuthor(int authorid, String author, String avatar,
			String description, String updatetime) {
		this.authorid = authorid;
		this.author = author;
		this.authorAvatar = avatar;
		this.description = description;
		this.updatetime = updatetime;
	}
}
