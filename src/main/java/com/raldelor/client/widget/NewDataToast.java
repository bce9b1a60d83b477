/*
 * Builds a short toast with the given text but does not show it; callers must call show on the
 * result.
 */
package com.raldelor.client.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * The short toast that says whether a list load brought new data.
 */
public class NewDataToast {

	/** isSound is accepted for the callers' sake; the toast plays no sound. */
	public static Toast makeText(Context context, String text, boolean isSound) {
		return Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}
}
