/*
 * Checks the server for a newer app version and offers it in a dialog. checkAppUpdate gates
 * automatic checks on AppConfig. It builds the request URL from the installed version code,
 * version name and channel, then fetches it asynchronously. The reply's versionCode decides
 * between showUpdateDialog and, for manual checks, a toast.
 */
package com.raldelor.client.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.raldelor.client.AppConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * App update check against AppVersion.php. One instance for the whole app.
 */
public class UpdateManager {
	private static UpdateManager updateManager;

	/**
	 * Creates the single instance on the first call and returns that same instance afterwards.
	 */
	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 检查App更新
	 *
	 * @param context     an Activity: it shows the dialog, and the automatic check reads AppConfig
	 *                    through it
	 * @param showMessage true when the user asked: the check runs at once and also tells when the
	 *                    app is already the latest or the check failed. False is the automatic
	 *                    check, which runs only when allowed and due, and then sets the next time.
	 * @param handler     not used
	 */
	public void checkAppUpdate(final Context context, final boolean showMessage, Handler handler) {
		// Automatic path: it returns early unless checks are on and due. The next time is set
		// before the request is sent, so it is set whether or not the request succeeds.
		if (!showMessage) {
			AppConfig appconfig = AppConfig.getConfig((Activity) context);
			if (!appconfig.isCheckup() || !appconfig.nowIsNextCheckupTime()) {
				return;
			}
			appconfig.setNextCheckupTime();
		}

		final int versionCode = AppConfig.getVersionCode(context);
		String versionName = "";
		String channel = "";
		// If reading the package info or the meta-data throws, the request still goes out, and any
		// value not yet read stays an empty string.
		try {
			PackageManager pm = context.getPackageManager();
			versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
			channel = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString("UMENG_CHANNEL");
		} catch (Exception e) {
			e.printStackTrace();
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(AppConfig.getCheckUpdataUrl(versionCode, versionName, channel),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						try {
							JSONObject json = new JSONObject(new String(response));
							// Only a strictly higher server versionCode offers an update. With
							// installed 12, a reply of 12 gives the up-to-date toast on a manual
							// check and nothing on an automatic one.
							if (json.getInt("versionCode") > versionCode) {
								showUpdateDialog(context, json.getString("versionName"),
										json.getString("updateLog"), json.getString("downloadUrl"));
							} else if (showMessage) {
								Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (showMessage) {
								Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
						if (showMessage) {
							Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * The download button hands downloadUrl to whatever app handles ACTION_VIEW for it, and the
	 * second button only closes the dialog.
	 */
	void showUpdateDialog(final Context context, String versionName, String updateLog,
			final String downloadUrl) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + versionName)
				.setMessage(updateLog)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
