/*
 * Vitamio MediaController subclass that adds a download button at the top right and lets the
 * player hide that button.
 */
package com.raldelor.client.player;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.raldelor.app.R;

import io.vov.vitamio.widget.MediaController;

/**
 * The player's controller with a download button, which calls the listener VideoViewBuffer gives
 * (its MyDownloadListener). A live stream can't be downloaded, so setLive() hides the button.
 */
public class MyMediaController extends MediaController {
    private ImageButton downloadButton;

    public MyMediaController(Context context, View.OnClickListener downloadListener) {
        super(context);
        downloadButton = new ImageButton(context);
        downloadButton.setId(R.id.mediacontroller_download);
        downloadButton.setImageResource(R.drawable.ic_download);
        downloadButton.setContentDescription(context.getString(R.string.video_controller_download));
        downloadButton.setOnClickListener(downloadListener);
        // Added with FrameLayout params, which place the button at the top right over the
        // controller's own layout.
        addView(downloadButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    /**
     * Hides the button with GONE; nothing here shows it again.
     */
    public void setLive() {
        downloadButton.setVisibility(View.GONE);
    }
}
