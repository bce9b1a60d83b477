/*
 * Wrapper that lets a list row carry one DownloadInfo, set at construction and returned unchanged.
 */
package com.raldelor.client.data;

/**
 * One row of the download lists, holding its record.
 */
public class ListCellDownloadInfo {

	private DownloadInfo downloadInfo1;

	public ListCellDownloadInfo(DownloadInfo downloadInfo1) {
		this.downloadInfo1 = downloadInfo1;
	}

	public DownloadInfo getDownloadInfo1() {
		return downloadInfo1;
	}
}
