/*
 * Fades a loaded image into its view only the first time its URI completes, keeping the URIs
 * already shown in one synchronized list that every listener instance shares.
 */
package com.raldelor.client;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Image-loading listener that fades an image in the first time its URI finishes loading. The URIs
 * already shown are shared by all listeners, so later loads of the same URI appear at once.
 */
public class AnimateDisplayListener extends SimpleImageLoadingListener {

	/**
	 * Static, so there is one record across all listeners; nothing in this class removes entries
	 * from it.
	 */
	static final List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// A failed load records nothing, so a later successful load of the same URI still fades
		// in.
		if (loadedImage != null) {
			boolean firstDisplay = !displayedImages.contains(imageUri);
			if (firstDisplay) {
				FadeInBitmapDisplayer.animate(view, 500);
				displayedImages.add(imageUri);
			}
		}
	}
}
