// Stand-in for the Vitamio player library: its video view. It plays through Android's own
// android.media.MediaPlayer: setVideoURI sets the data source and prepares asynchronously, and the
// player's callbacks are handed on to the Vitamio listeners with a MediaPlayer wrapping the player.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView {

    private static final String TAG = "VideoView";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Uri mUri;
    private android.media.MediaPlayer mPlayer;
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private MediaController mMediaController;
    // The player is prepared and not stopped, so it can start, pause, seek and tell its position.
    private boolean mPrepared;
    // Asked for before the player was prepared; done once it is.
    private boolean mStartWhenPrepared;
    private long mSeekWhenPrepared;

    private MediaPlayer.OnInfoListener mOnInfoListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;

    public VideoView(Context context) {
        super(context);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceHolder = holder;
                if (mPlayer != null) {
                    mPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceHolder = null;
                if (mPlayer != null) {
                    mPlayer.setDisplay(null);
                }
            }
        });
        // A tap on the video shows or hides the controller.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaController == null) {
                    return;
                }
                if (mMediaController.getVisibility() == VISIBLE) {
                    mMediaController.hide();
                } else {
                    mMediaController.show();
                }
            }
        });
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        mSeekWhenPrepared = 0;
        openVideo();
    }

    // Opens the URI again, as after an error.
    public void resume() {
        openVideo();
    }

    private void openVideo() {
        release();
        mPlayer = new android.media.MediaPlayer();
        mMediaPlayer = new MediaPlayer(mPlayer) {
            @Override
            public void stop() {
                super.stop();
                // A stopped player has to be prepared again before it can play.
                mPrepared = false;
            }
        };
        mPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mMediaPlayer);
            }
            if (mSeekWhenPrepared != 0) {
                seekTo(mSeekWhenPrepared);
            }
            if (mStartWhenPrepared) {
                start();
            }
        });
        mPlayer.setOnCompletionListener(mp -> {
            mStartWhenPrepared = false;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mMediaPlayer);
            }
        });
        // The error is handled here, so Android's player does not go on to report a completion.
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            reportError(what, extra);
            return true;
        });
        mPlayer.setOnInfoListener((mp, what, extra) ->
                mOnInfoListener != null && mOnInfoListener.onInfo(mMediaPlayer, what, extra));
        mPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(mMediaPlayer, percent);
            }
        });
        if (mSurfaceHolder != null) {
            mPlayer.setDisplay(mSurfaceHolder);
        }
        try {
            mPlayer.setDataSource(getContext(), mUri, null);
            mPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "Unable to open " + mUri, e);
            // Reported later, like the player's own errors, so listeners set after setVideoURI hear it.
            mHandler.post(() -> reportError(android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        }
    }

    private void reportError(int what, int extra) {
        mPrepared = false;
        mStartWhenPrepared = false;
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(mMediaPlayer, what, extra);
        }
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    // Puts the controller over this view in its parent, just above it, and lets it control this view.
    public void setMediaController(MediaController controller) {
        mMediaController = controller;
        controller.setVideoView(this);
        if (getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            parent.addView(controller, parent.indexOfChild(this) + 1, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void start() {
        mStartWhenPrepared = true;
        if (mPrepared) {
            mPlayer.start();
        }
    }

    public void pause() {
        mStartWhenPrepared = false;
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void seekTo(long msec) {
        if (mPrepared) {
            mPlayer.seekTo((int) msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }
}
