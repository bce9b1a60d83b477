/*
 * Stands for the download library's network receiver: on a change to a mobile network while
 * mobile downloads are not allowed (AppConfig.downloadFor3G()), it pauses the running downloads.
 */
package com.mozillaonline.lol.downloads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mozillaonline.lol.DownloadManager;

public class DownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (DownloadManager.isMobileNetworkBlocked(context)) {
			new DownloadManager(context.getContentResolver(), context.getPackageName()).exitDownload();
		}
	}
}
