// Stand-in for the Vitamio player library: its media controller. A plain overlay with a play/pause
// button for the VideoView it is set on; subclasses add their own views after super(context).
package io.vov.vitamio.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

public class MediaController extends FrameLayout {

    private VideoView mVideoView;
    private final ImageButton mPauseButton;

    public MediaController(Context context) {
        super(context);
        mPauseButton = new ImageButton(context);
        mPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                } else {
                    mVideoView.start();
                }
                updatePausePlay();
            }
        });
        addView(mPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));
        updatePausePlay();
    }

    void setVideoView(VideoView videoView) {
        mVideoView = videoView;
    }

    /**
     * The controller stays visible until hide() is called, whereas the library's show() hides it
     * again after a default timeout.
     */
    public void show() {
        setVisibility(VISIBLE);
        updatePausePlay();
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void updatePausePlay() {
        boolean playing = mVideoView != null && mVideoView.isPlaying();
        mPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
    }
}
