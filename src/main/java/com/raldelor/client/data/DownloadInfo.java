/*
 * Plain holder for one row of the download library's table. The Cursor constructor copies every
 * column by name, and getStatusText turns the status number into a localized label.
 */
package com.raldelor.client.data;

import android.content.Context;
import android.database.Cursor;

import com.raldelor.app.R;
import com.mozillaonline.lol.DownloadManager;

/**
 * One download record. mDescription holds the local thumbnail path ("" when none), mFileName the
 * file URI of the video, and mTotalBytes is -1 while the size is unknown. mStatus is one of the
 * library's numbers: 1 pending, 2 running, 4 paused, 8 done, 16 failed.
 */
public class DownloadInfo {

	public long mId;
	public String mUri;
	public String mTitle;
	public String mDescription;
	public long mVedioId;
	public int mStatus;
	public String mFileName;
	public long mTotalBytes;
	public long mCurrentBytes;

	public DownloadInfo() {
	}

	/** Reads the record at the cursor's current row. */
	public DownloadInfo(Cursor cursor) {
		// getColumnIndexOrThrow throws IllegalArgumentException when a column is missing from the
		// cursor, so the query that made the cursor must select all nine columns used here.
		mId = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
		mUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI));
		mTitle = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE));
		mDescription = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_DESCRIPTION));
		mVedioId = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_VEDIO_ID));
		mStatus = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
		mFileName = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_FILE_NAME));
		mTotalBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_BYTES));
		mCurrentBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_CURRENT_BYTES));
	}

	/**
	 * Each library status maps to its own string resource; for example, mStatus 4 gives
	 * download_status_paused. Any other value, including a status the library adds later, gives an
	 * empty string rather than an exception.
	 */
	public String getStatusText(Context context) {
		switch (mStatus) {
		case DownloadManager.STATUS_PENDING:
			return context.getString(R.string.download_status_pending);
		case DownloadManager.STATUS_RUNNING:
			return context.getString(R.string.download_status_running);
		case DownloadManager.STATUS_PAUSED:
			return context.getString(R.string.download_status_paused);
		case DownloadManager.STATUS_SUCCESSFUL:
			return context.getString(R.string.download_status_done);
		case DownloadManager.STATUS_FAILED:
			return context.getString(R.string.download_status_failed);
		default:
			return "";
		}
	}
}
