/*
 * Toast helpers whose overloads all end in showToast(ctx, duration, text); overloads without a
 * context use App.getContext(), and showToastOnUiThread posts the call to the given activity's UI
 * thread.
 */
package com.raldelor.client.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.raldelor.client.App;

public class ToastUtils {

	public static void showToast(int resID) {
		ToastUtils.showToast(App.getContext(), Toast.LENGTH_SHORT, resID);
	}

	public static void showToast(String text) {
		ToastUtils.showToast(App.getContext(), Toast.LENGTH_SHORT, text);
	}

	public static void showToast(Context ctx, int resID) {
		ToastUtils.showToast(ctx, Toast.LENGTH_SHORT, resID);
	}

	public static void showToast(Context ctx, String text) {
		ToastUtils.showToast(ctx, Toast.LENGTH_SHORT, text);
	}

	public static void showLongToast(Context ctx, int resID) {
		ToastUtils.showToast(ctx, Toast.LENGTH_LONG, resID);
	}
	
	public static void showLongToast(int resID) {
		ToastUtils.showToast(App.getContext(), Toast.LENGTH_LONG, resID);
	}
	
	public static void showLongToast(Context ctx, String text) {
		ToastUtils.showToast(ctx, Toast.LENGTH_LONG, text);
	}
	
	public static void showLongToast(String text) {
		ToastUtils.showToast(App.getContext(), Toast.LENGTH_LONG, text);
	}

	public static void showToast(Context ctx, int duration, int resID) {
		// Resolves the resource string through the given context before showing it.
		ToastUtils.showToast(ctx, duration, ctx.getString(resID));
	}

	public static void showToast(Context ctx, int duration, String text) {

		// A Toast needs a thread with a Looper, normally the main thread; background callers
		// should use showToastOnUiThread.
		Toast toast = Toast.makeText(ctx, text, duration);

		toast.show();
	}

	public static void showToastOnUiThread(final Activity ctx, final String text) {
		// A null activity is silently ignored and no toast is shown.
		if (ctx != null) {
			ctx.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ToastUtils.showToast(ctx, text);
				}
			});
		}
	}

}
