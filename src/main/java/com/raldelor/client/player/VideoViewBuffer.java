/*
 * A full-screen landscape Vitamio player activity that plays either a local file or a remote
 * stream, chosen from intent extras in onCreate. The player's completion, error and prepared
 * listeners post message codes to mUIHandler, which shows the end panel or the retry panel, or
 * restarts playback. onInfo drives the buffering indicators and, on each download-rate report,
 * saves the playback position and clears the live restart counter. onPause and onResume save and
 * restore the position for non-live video. MyDownloadListener, shared by the media controller and
 * the end-panel download button, queues the video with DownloadManager.
 */
package com.raldelor.client.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raldelor.app.R;
import com.raldelor.client.AppConfig;
import com.raldelor.client.data.DownloadInfo;
import com.mozillaonline.lol.DownloadManager;
import com.umeng.message.PushAgent;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

public class VideoViewBuffer extends Activity implements MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {

    private TextView downloadRateView, loadRateView;
    private VideoView mVideoView;
    private MyMediaController mediaController;
    /**
     * Fallback address only; onCreate always overwrites it with the trimmed local URI or the
     * remote URI from the intent.
     */
    private String path = "http://www.video-site.example/app/index.php?m=liveplayurl&id=1";
    private Uri uri;
    private ProgressBar pb;
    private LinearLayout playENdReturn, playEndPlay, playEndDownload;
    private LinearLayout playEnd, llRetry;
    private ImageView ivRetry = null;
    private Context mContext;
    private Activity mActivity;
    private boolean mobileNetworkStop = false;
    /**
     * Last known playback position in milliseconds, written by onPause and by download-rate info
     * events; it is used to seek on resume and on retry, for non-live video only.
     */
    private long mLastPos = 0;

    int vid = 0;
    String vedioName = null;
    String vedioLocalUri = null;
    String vedioRemoteUri = null;
    boolean isLive = false;
    boolean isLocalUri = false;

    /**
     * Message codes handled by mUIHandler; the player callbacks post these instead of touching
     * views directly.
     */
    private final int UI_EVENT_PLAY_END = 2;
    private final int UI_EVENT_PLAY_ERROR = 3;
    private final int UI_EVENT_REPLAY = 1;
    private final int UI_EVENT_REPLAY_FOR_ERROR = 4;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // When the Vitamio library check fails, onCreate stops here, so every view field stays
        // null.
        if (!LibsChecker.checkVitamioLibs(this))
            return;

        mContext = this;
        mActivity = this;

        // The extras bundle must exist and vedioLocalUri must be non-null, since it is trimmed
        // below; callers pass an empty string to request the remote URI.
        vid = this.getIntent().getExtras().getInt("vid");
        vedioName = this.getIntent().getExtras().getString("vedioName");
        vedioRemoteUri = this.getIntent().getExtras().getString("vedioRemoteUri");
        vedioLocalUri = this.getIntent().getExtras().getString("vedioLocalUri");
        isLive = this.getIntent().getExtras().getBoolean("isLive");
        // For example, " /sdcard/a.mp4 " gives path "/sdcard/a.mp4" with isLocalUri true, while ""
        // falls back to vedioRemoteUri and skips the local branch.
        if (vedioLocalUri.trim().length() > 0) {
            path = vedioLocalUri.trim();
            isLocalUri = true;
        } else {
            isLocalUri = false;
            path = vedioRemoteUri;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        }

        // 系统顶部通知栏全屏显示
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The window feature and fullscreen flag are set before setContentView, because Android
        // rejects requestWindowFeature once content has been added.
        setContentView(R.layout.videobuffer);

        mVideoView = (VideoView) findViewById(R.id.buffer);
        pb = (ProgressBar) findViewById(R.id.probar);
        downloadRateView = (TextView) findViewById(R.id.download_rate);
        loadRateView = (TextView) findViewById(R.id.load_rate);
        // An empty path only shows a toast, leaving the controller, listeners and end or retry
        // panels unset.
        if ("".equals(this.path)) {
            Toast.makeText(VideoViewBuffer.this, "播放地址出错", Toast.LENGTH_LONG).show();
            return;
        } else {
            mediaController = new MyMediaController(this, new MyDownloadListener());
            uri = Uri.parse(path);
            mVideoView.setVideoURI(uri);
            mVideoView.setMediaController(mediaController);
            mVideoView.requestFocus();
            mVideoView.setOnInfoListener(this);
            mVideoView.setOnBufferingUpdateListener(this);
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Live streams are restarted instead of showing the end screen while
                    // liveRetryTime is at most 3. The counter is cleared when the user replays from
                    // the end screen or a download rate is reported.
                    if (isLive && liveRetryTime <= 3) {
                        mUIHandler.sendEmptyMessage(UI_EVENT_REPLAY);
                        liveRetryTime++;
                    } else
                        mUIHandler.sendEmptyMessage(UI_EVENT_PLAY_END);

                }
            });

            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // The retry panel is shown on every error; a live stream also restarts
                    // automatically while it still has retries left.
                    mUIHandler.sendEmptyMessage(UI_EVENT_PLAY_ERROR);
                    if (isLive && liveRetryTime <= 3) {
                        mUIHandler.sendEmptyMessage(UI_EVENT_REPLAY);
                        liveRetryTime++;
                    }
                    return false;
                }
            });

            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Forces normal speed each time the stream is prepared.
                    mediaPlayer.setPlaybackSpeed(1.0f);
                    if (isLive)
                        mediaController.setLive();

                    // For remote streams on any network but Wi-Fi, playback continues only
                    // if AppConfig allows mobile playback. Otherwise the player is stopped right
                    // after preparing.
                    if (!isLocalUri && AppConfig.getConfig(mActivity).getNetworkType() != AppConfig.NETTYPE_WIFI) {
                        if (AppConfig.getConfig(mActivity).isMobileNetworkPlay()) {
                            String text = "当前是使用3G网络播放视频";
                            Toast.makeText(mActivity, text, Toast.LENGTH_LONG).show();
                        } else {
                            mediaPlayer.stop();
                        }
                    }
                }
            });
            playEnd = (LinearLayout) findViewById(R.id.llPlayEnd);
            playENdReturn = (LinearLayout) findViewById(R.id.playEndReturn);
            playEndPlay = (LinearLayout) findViewById(R.id.playEndPlay);
            playEndDownload = (LinearLayout) findViewById(R.id.playEndDownload);
            playEndDownload.setOnClickListener(new MyDownloadListener());
            playENdReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    VideoViewBuffer.this.finish();
                }
            });

            playEndPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    playEnd.setVisibility(View.GONE);
                    // Clearing the counter gives a live stream a fresh set of four automatic
                    // restarts, since the check liveRetryTime <= 3 passes for the values 0, 1, 2
                    // and 3.
                    liveRetryTime = 0;
                    mUIHandler.sendEmptyMessage(UI_EVENT_REPLAY);
                }
            });

            llRetry = (LinearLayout) findViewById(R.id.llRetry);
            ivRetry = (ImageView) findViewById(R.id.ivRetryPlay);
            ivRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    llRetry.setVisibility(View.GONE);
                    mUIHandler.sendEmptyMessage(UI_EVENT_REPLAY_FOR_ERROR);
                }
            });

            // 在需要的地方埋点
            PushAgent.getInstance(this).onAppStart();
        }
    }

    /**
     * Built with the no-argument constructor while the activity is being constructed, so it is
     * bound to the main looper, and every panel change and restart runs on the UI thread.
     */
    Handler mUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UI_EVENT_REPLAY:
                    // Acts only when playback has stopped, then starts and seeks to 0, so the
                    // video replays from the beginning instead of resuming mid-stream.
                    if (!mVideoView.isPlaying()) {
                        mVideoView.start();
                        mVideoView.seekTo(0);
                    }
                    break;
                case UI_EVENT_PLAY_END:
                    playEnd.setVisibility(View.VISIBLE);
                    break;
                case UI_EVENT_PLAY_ERROR:
                    llRetry.setVisibility(View.VISIBLE);
                    break;
                case UI_EVENT_REPLAY_FOR_ERROR:
                    // resume() reopens the source after an error; a non-live video then seeks back
                    // to the last position saved from a rate report or from onPause.
                    mVideoView.resume();
                    mVideoView.start();
                    if (!isLive && mLastPos > 0) {
                        mVideoView.seekTo(mLastPos);
                    }
                    break;
            }
        }

    };

    /**
     * Counts automatic live restarts; completion and error handlers increment it, and replay or a
     * healthy download-rate report resets it.
     */
    private int liveRetryTime = 0;

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // Pauses, and shows the spinner and blanked rate labels, only when buffering
                // interrupts active playback.
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    pb.setVisibility(View.VISIBLE);
                    downloadRateView.setText("");
                    loadRateView.setText("");
                    downloadRateView.setVisibility(View.VISIBLE);
                    loadRateView.setVisibility(View.VISIBLE);
                }
                break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                // Playback is restarted and the controller hidden whenever buffering ends, whether
                // or not this activity paused it.
                mVideoView.start();
                pb.setVisibility(View.GONE);
                downloadRateView.setVisibility(View.GONE);
                loadRateView.setVisibility(View.GONE);
                mediaController.hide();
                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                // extra is shown as a rate, for example 256 gives "256kb/s  ". A rate report also
                // counts as proof that the stream is healthy, so it saves the position and clears
                // the retry count.
                downloadRateView.setText("" + extra + "kb/s" + "  ");
                mLastPos = mp.getCurrentPosition();
                System.out.println("mLastPos:" + mLastPos);
                liveRetryTime = 0;
                break;
        }
        // Returning true reports every info event as handled.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int percent) {
        // For example, 42 shows "42%" next to the download rate while buffering.
        loadRateView.setText(percent + "%");
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-live video seeks to the saved position before it restarts; a live stream just
        // starts again.
        if (mLastPos > 0 && (!isLive)) {
            mVideoView.seekTo(mLastPos);
        }
        mVideoView.start();
        System.out.println("mLastPos:" + mLastPos);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is read before pausing so that onResume and error retry can seek back to
        // it.
        mLastPos = mVideoView.getCurrentPosition();
        mVideoView.pause();
    }

    /**
     * Builds the download from the intent's vid and title, with the URL derived from vid through
     * AppConfig rather than from the playback path.
     */
    class MyDownloadListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {

            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.mTitle = vedioName;
            downloadInfo.mVedioId = vid;
            downloadInfo.mUri = AppConfig.getDownloadUrl(downloadInfo.mVedioId);
            Log.e(">>>>>>>>>>>>>>>>", ">>>>>>>>>" + downloadInfo.mUri);
            DownloadManager downloadManager = new DownloadManager(getContentResolver(), getPackageName());
            downloadManager.startDownload(downloadInfo, mContext);

            Map<String, String> event = new HashMap<String, String>();
            event.put("页面", "播放器");
        }
    }
}
