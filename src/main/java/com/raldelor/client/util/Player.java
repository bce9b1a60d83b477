/*
 * Drives one MediaPlayer through a list of tracks. playUrlList resets the player and prepares it
 * asynchronously, the prepared listener starts playback and broadcasts, and the completion
 * listener calls playUrlList with the next position, so tracks chain until the adapter runs out.
 * The list and position fields are the state shared between playUrlList and that callback. A
 * self-reposting Runnable scales the playback position onto the seek bar each second. After stop
 * releases the player, it may not be used again.
 */
package com.raldelor.client.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.ListView;
import android.widget.SeekBar;

import com.raldelor.client.adapter.MusicListAdapter;
import com.raldelor.client.data.ListCellMusic;

/**
 * The FM music player of MainActivity2: plays the tracks of the music window's list one after
 * another, moves the seek bar, and tells MainActivity2 by the "com.raldelor.lol.MUSIC" broadcast
 * when a track starts ("playstart") and when the last one has ended ("playend").
 */
public class Player {
	private static final String DYNAMICACTION = "com.raldelor.lol.MUSIC";

	public MediaPlayer mediaPlayer;
	private Context mContext;
	private SeekBar seekBar;
	private ListView list;
	private int position;
	private Handler handler = new Handler();

	// Moves the seek bar once a second while a track plays.
	private Runnable updateProgress = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer.isPlaying() && mediaPlayer.getDuration() > 0) {
				// The position is widened to long before multiplying so the product cannot
				// overflow int; e.g. 3000000 ms × 1000 max is past the int range, and / 3600000 ms
				// gives 833.
				seekBar.setProgress((int) ((long) mediaPlayer.getCurrentPosition() * seekBar.getMax()
						/ mediaPlayer.getDuration()));
			}
			// Reposts even while paused, so the bar picks up again on resume; stop and playUrlList
			// remove it first, so only one copy runs.
			handler.postDelayed(this, 1000);
		}
	};

	public Player(Context context, SeekBar seekBar) {
		mContext = context;
		this.seekBar = seekBar;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				sendAction("playstart");
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Uses the list and position saved by the latest playUrlList call; past the last
				// track, that call sends "playend" instead.
				playUrlList(list, position + 1);
			}
		});
	}

	public void setSeekBar(SeekBar seekBar) {
		this.seekBar = seekBar;
	}

	public void play() {
		mediaPlayer.start();
	}

	public void pause() {
		if (mediaPlayer.isPlaying())
			mediaPlayer.pause();
	}

	public void stop() {
		handler.removeCallbacks(updateProgress);
		mediaPlayer.stop();
		mediaPlayer.release();
	}

	/**
	 * Plays the track at position of the list's MusicListAdapter and marks it as the current one.
	 * Past the last track nothing plays and "playend" is sent.
	 */
	public void playUrlList(ListView list, int position) {
		this.list = list;
		this.position = position;
		MusicListAdapter adapter = (MusicListAdapter) list.getAdapter();
		if (position >= adapter.getCount()) {
			sendAction("playend");
			return;
		}
		ListCellMusic music = (ListCellMusic) adapter.getItem(position);
		adapter.setCurPos(position);
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(music.mp3Url);
			// Playback starts later in the prepared listener; a failure here is only printed, and
			// the progress runnable is still posted.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Removing before posting keeps a single progress loop across successive tracks.
		handler.removeCallbacks(updateProgress);
		handler.post(updateProgress);
	}

	private void sendAction(String action) {
		Intent intent = new Intent(DYNAMICACTION);
		intent.putExtra("action", action);
		mContext.sendBroadcast(intent);
	}
}
