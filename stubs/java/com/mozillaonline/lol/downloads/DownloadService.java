/*
 * Stands for the download library's service. The stand-in downloads on its own threads
 * (DownloadManager), so the service has nothing to run; the app only stops it at exit.
 */
package com.mozillaonline.lol.downloads;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
