/*
 * Public-field value holder for one video row, with every field set in a single constructor call.
 */
package com.raldelor.client.data;

import com.raldelor.client.bean.VedioQuality;

import java.io.Serializable;

/**
 * One video row of the video, author and history lists. Serializable, because it is passed to the
 * player and kept in the watch history. The author's avatar URL is kept in authorAvatar.
 */
public class ListCellVideo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * aid is the numeric id that VideoActivity passes on as "vid"; the String vid field is not
	 * that value.
	 */
	public int aid;
	public String vid;
	public String img;
	public String title;
	public String vtime;
	public String updatetime;
	public int autherid;
	public String vurl;
	public String author;
	public String authorAvatar;
	public int defaultQualityId;
	/**
	 * Serializing the cell also writes this array, which works because VedioQuality is
	 * Serializable too.
	 */
	public VedioQuality[] quality;

	public ListCellVideo(int aid, String vid, String img, String title,
			String vtime, String updatetime, int autherid, String vurl,
			String author, String avatar, int defaultQualityId,
			VedioQuality[] quality) {
		this.aid = aid;
		this.vid = vid;
		this.img = img;
		this.title = title;
		this.vtime = vtime;
		this.updatetime = updatetime;
		this.autherid = autherid;
		this.vurl = vurl;
		this.author = author;
		this.authorAvatar = avatar;
		this.defaultQualityId = defaultQualityId;
		this.quality = quality;
	}
}
