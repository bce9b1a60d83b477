/*
 * Stands for the download library (com.mozillaonline DownloadManager), which no registry serves:
 * a small working replacement that downloads over HTTP to a file on a background thread, keeps
 * its records in SQLite and notifies CONTENT_URI on every change, so cursors from query() follow.
 */
package com.mozillaonline.lol;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.raldelor.client.App;
import com.raldelor.client.AppConfig;
import com.raldelor.client.common.HttpUtil;
import com.raldelor.client.data.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DownloadManager {

	public static final int STATUS_PENDING = 1;
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_PAUSED = 4;
	public static final int STATUS_SUCCESSFUL = 8;
	public static final int STATUS_FAILED = 16;

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_URI = "uri";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_VEDIO_ID = "vedio_id";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_FILE_NAME = "file_name";
	public static final String COLUMN_TOTAL_BYTES = "total_bytes";
	public static final String COLUMN_CURRENT_BYTES = "current_bytes";

	private static final String TABLE = "downloads";
	private static final String CHANNEL_ID = "download";

	// Shared by every instance of the process: the code makes new managers everywhere.
	private static DatabaseHelper sHelper;
	private static final Map<Long, DownloadThread> sThreads = new HashMap<Long, DownloadThread>();
	private static final Set<Integer> sNotices = new HashSet<Integer>();

	private final ContentResolver mResolver;
	private final Uri mContentUri;

	public DownloadManager(ContentResolver resolver, String packageName) {
		mResolver = resolver;
		mContentUri = Uri.parse("content://" + packageName + ".downloads/my_downloads");
	}

	private static synchronized SQLiteDatabase db() {
		Context context = App.getContext();
		// A new application context (a new test) gets its own helper.
		if (sHelper == null || sHelper.context != context) {
			sHelper = new DatabaseHelper(context);
		}
		return sHelper.getWritableDatabase();
	}

	/**
	 * The argument is ignored, and every query goes through the one my_downloads URI. The library
	 * instead uses this flag to switch its URI between the caller's own downloads and all
	 * downloads.
	 */
	public void setAccessAllDownloads(boolean accessAllDownloads) {
	}

	/**
	 * Resumes the record with the same mVedioId, or inserts a new one, then downloads it unless
	 * the network is mobile and AppConfig.downloadFor3G() forbids it: then it stays paused.
	 */
	public void startDownload(DownloadInfo info, Context context) {
		DownloadInfo record = getDownloadInfoByVedioId(info.mVedioId, context);
		long id;
		DownloadThread previous = null;
		if (record != null) {
			id = record.mId;
			synchronized (sThreads) {
				previous = sThreads.get(id);
			}
			if (previous != null && !previous.stopped) {
				return;
			}
			if (record.mStatus == STATUS_SUCCESSFUL && new File(Uri.parse(record.mFileName).getPath()).isFile()) {
				return;
			}
		} else {
			File dir = context.getExternalFilesDir("download");
			if (dir == null) {
				dir = new File(context.getFilesDir(), "download");
			}
			dir.mkdirs();
			String description = "";
			if (info.mDescription != null && info.mDescription.startsWith("http")) {
				description = new File(dir, info.mVedioId + ".jpg").getPath();
				HttpUtil.downloadImage(info.mDescription, description);
			}
			ContentValues values = new ContentValues();
			values.put(COLUMN_URI, info.mUri);
			values.put(COLUMN_TITLE, info.mTitle);
			values.put(COLUMN_DESCRIPTION, description);
			values.put(COLUMN_VEDIO_ID, info.mVedioId);
			values.put(COLUMN_STATUS, STATUS_PENDING);
			values.put(COLUMN_FILE_NAME, Uri.fromFile(new File(dir, info.mVedioId + ".mp4")).toString());
			values.put(COLUMN_TOTAL_BYTES, -1L);
			values.put(COLUMN_CURRENT_BYTES, 0L);
			id = db().insert(TABLE, null, values);
			record = getDownloadInfoByVedioId(info.mVedioId, context);
		}

		if (isMobileNetworkBlocked(context)) {
			setStatus(id, STATUS_PAUSED);
			Toast.makeText(context, "当前为移动网络，设置中未允许移动网络下载，下载已暂停", Toast.LENGTH_LONG).show();
			return;
		}
		setStatus(id, STATUS_RUNNING);
		DownloadThread thread = new DownloadThread(context.getApplicationContext(), record, previous);
		synchronized (sThreads) {
			sThreads.put(id, thread);
		}
		thread.start();
	}

	/** True on a connected network other than wifi while mobile downloads are not allowed. */
	public static boolean isMobileNetworkBlocked(Context context) {
		return AppConfig.isNetworkConnected(context)
				&& AppConfig.getNetworkType(context) != AppConfig.NETTYPE_WIFI
				&& !AppConfig.downloadFor3G();
	}

	public void pauseDownload(long id) {
		stopThread(id);
		setStatus(id, STATUS_PAUSED);
	}

	public void remove(long id) {
		stopThread(id);
		db().delete(TABLE, COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
		mResolver.notifyChange(mContentUri, null);
	}

	/** Stops every running download; they become paused. */
	public void exitDownload() {
		ArrayList<Long> ids;
		synchronized (sThreads) {
			ids = new ArrayList<Long>(sThreads.keySet());
		}
		for (long id : ids) {
			stopThread(id);
		}
		ContentValues values = new ContentValues();
		values.put(COLUMN_STATUS, STATUS_PAUSED);
		db().update(TABLE, values, COLUMN_STATUS + " IN (?, ?)",
				new String[] { String.valueOf(STATUS_PENDING), String.valueOf(STATUS_RUNNING) });
		mResolver.notifyChange(mContentUri, null);
	}

	public void exitClearNotice(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		synchronized (sNotices) {
			for (int notice : sNotices) {
				nm.cancel(notice);
			}
			sNotices.clear();
		}
	}

	public DownloadInfo getDownloadInfoByVedioId(long vedioId, Context context) {
		Cursor cursor = db().query(TABLE, null, COLUMN_VEDIO_ID + " = ?",
				new String[] { String.valueOf(vedioId) }, null, null, COLUMN_ID + " DESC");
		try {
			return cursor.moveToFirst() ? new DownloadInfo(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	/** The records of the query's statuses, newest first; the cursor follows changes. */
	public Cursor query(Query query) {
		String selection = null;
		String[] args = null;
		if (query.mStatuses != null) {
			StringBuilder sb = new StringBuilder(COLUMN_STATUS + " IN (");
			args = new String[query.mStatuses.length];
			for (int i = 0; i < args.length; i++) {
				sb.append(i == 0 ? "?" : ", ?");
				args[i] = String.valueOf(query.mStatuses[i]);
			}
			selection = sb.append(")").toString();
		}
		Cursor cursor = db().query(TABLE, null, selection, args, null, null, COLUMN_ID + " DESC");
		cursor.setNotificationUri(mResolver, mContentUri);
		return cursor;
	}

	private void stopThread(long id) {
		synchronized (sThreads) {
			DownloadThread thread = sThreads.get(id);
			if (thread != null) {
				thread.stopped = true;
			}
		}
	}

	private void setStatus(long id, int status) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_STATUS, status);
		update(id, values);
	}

	private void update(long id, ContentValues values) {
		db().update(TABLE, values, COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
		mResolver.notifyChange(mContentUri, null);
	}

	public static class Query {

		int[] mStatuses;

		/** Every record that is not done: pending, running, paused and failed. */
		public Query setFilterRunning() {
			mStatuses = new int[] { STATUS_PENDING, STATUS_RUNNING, STATUS_PAUSED, STATUS_FAILED };
			return this;
		}

		public Query setFilterByStatus(int status) {
			mStatuses = new int[] { status };
			return this;
		}
	}

	/**
	 * Fetches the record's uri into its file, continuing with a Range request from the bytes
	 * already on disk (a 200 answer starts over). A pause or exit sets stopped and the thread ends
	 * without touching the status. A resumed record's thread first waits for the stopped one.
	 */
	private class DownloadThread extends Thread {

		volatile boolean stopped = false;
		private final Context mContext;
		private final DownloadInfo mInfo;
		private final Thread mPrevious;

		DownloadThread(Context context, DownloadInfo info, Thread previous) {
			mContext = context;
			mInfo = info;
			mPrevious = previous;
		}

		@Override
		public void run() {
			if (mPrevious != null) {
				try {
					mPrevious.join();
				} catch (InterruptedException e) {
				}
			}
			int notice = (int) mInfo.mId;
			NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= 26) {
				nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载",
						NotificationManager.IMPORTANCE_LOW));
				builder = new Notification.Builder(mContext, CHANNEL_ID);
			} else {
				builder = new Notification.Builder(mContext);
			}
			builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(mInfo.mTitle)
					.setOngoing(true).setProgress(100, 0, true);
			nm.notify(notice, builder.build());
			synchronized (sNotices) {
				sNotices.add(notice);
			}

			File file = new File(Uri.parse(mInfo.mFileName).getPath());
			long current = file.isFile() ? file.length() : 0;
			long total = -1;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(mInfo.mUri).openConnection();
				if (current > 0) {
					conn.setRequestProperty("Range", "bytes=" + current + "-");
				}
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					current = 0;
				} else if (code != HttpURLConnection.HTTP_PARTIAL) {
					throw new java.io.IOException("HTTP " + code);
				}
				long length = conn.getContentLength();
				total = length < 0 ? -1 : current + length;
				ContentValues values = new ContentValues();
				values.put(COLUMN_TOTAL_BYTES, total);
				values.put(COLUMN_CURRENT_BYTES, current);
				update(mInfo.mId, values);

				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(file, current > 0);
				try {
					byte[] buf = new byte[8192];
					long lastUpdate = System.currentTimeMillis();
					int n;
					while (!stopped && (n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						current += n;
						if (System.currentTimeMillis() - lastUpdate > 500) {
							lastUpdate = System.currentTimeMillis();
							values = new ContentValues();
							values.put(COLUMN_CURRENT_BYTES, current);
							update(mInfo.mId, values);
							if (total > 0) {
								nm.notify(notice, builder.setProgress(100, (int) (current * 100 / total), false).build());
							}
						}
					}
				} finally {
					out.close();
					in.close();
					conn.disconnect();
				}
				if (!stopped) {
					values = new ContentValues();
					values.put(COLUMN_STATUS, STATUS_SUCCESSFUL);
					values.put(COLUMN_CURRENT_BYTES, current);
					values.put(COLUMN_TOTAL_BYTES, current);
					update(mInfo.mId, values);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (!stopped) {
					ContentValues values = new ContentValues();
					values.put(COLUMN_STATUS, STATUS_FAILED);
					values.put(COLUMN_CURRENT_BYTES, file.isFile() ? file.length() : 0);
					values.put(COLUMN_TOTAL_BYTES, total);
					update(mInfo.mId, values);
				}
			} finally {
				synchronized (sThreads) {
					if (sThreads.get(mInfo.mId) == this) {
						sThreads.remove(mInfo.mId);
					}
				}
				nm.cancel(notice);
				synchronized (sNotices) {
					sNotices.remove(notice);
				}
			}
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		final Context context;

		DatabaseHelper(Context context) {
			super(context, "downloads.db", null, 1);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COLUMN_URI + " TEXT, " + COLUMN_TITLE + " TEXT, " + COLUMN_DESCRIPTION + " TEXT, "
					+ COLUMN_VEDIO_ID + " INTEGER, " + COLUMN_STATUS + " INTEGER, " + COLUMN_FILE_NAME + " TEXT, "
					+ COLUMN_TOTAL_BYTES + " INTEGER, " + COLUMN_CURRENT_BYTES + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}
}
