/*
 * Asks the launcher, through the INSTALL_SHORTCUT broadcast, to add a home-screen shortcut with
 * the given name and icon that launches the calling activity's class.
 */
package com.raldelor.client.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

/**
 * 创建桌面快捷方式
 */
public class ShortcutUtil {	
	public static void createShortCut(Activity act, int iconResId, int appnameResId) {		
		try {
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");			
			// 快捷方式的名称
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, act.getResources().getString(appnameResId));			
			Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(act.getApplicationContext(), iconResId);
			// 快捷图标
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconRes);			
			// Asks the launcher not to add a second copy when a shortcut with this name already
			// exists.
			shortcut.putExtra("duplicate", false); // 不允许重复创建
			
			Parcelable icon = Intent.ShortcutIconResource.fromContext(act, iconResId);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

			Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
			launcherIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			launcherIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// The shortcut opens whatever activity class called this method, with launcher
			// category and task-reset flags like a normal app launch.
			launcherIntent.setClass(act.getApplicationContext(), act.getClass());

			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
			// No result comes back, so whether a shortcut appears depends on the launcher; any
			// exception is swallowed.
			act.sendBroadcast(shortcut);			
		}  catch (Exception e) {			
		
		}
	}
}
