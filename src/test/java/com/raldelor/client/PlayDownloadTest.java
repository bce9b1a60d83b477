/*
 * Plays videos, runs the FM music window and exercises downloads through MainActivity2,
 * VideoActivity, VideoViewBuffer and DownloadListActivity against the AppRunner server, with
 * Robolectric's ShadowMediaPlayer doing the playback. setUp registers a create listener so every
 * MediaPlayer the app makes lands in players, and player() returns the newest one. Tests advance
 * the main looper with idle so that preparation, media time and completions run. row waits for a
 * list row holding the given texts, which lets a test wait on a status change shown in a list.
 * Some tests repoint AppConfig.APP_URL partway, so when that assignment happens relative to the
 * clicks decides which server a request reaches.
 */
package com.raldelor.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mozillaonline.lol.DownloadManager;
import com.raldelor.app.R;
import com.raldelor.client.data.DownloadInfo;
import com.raldelor.client.data.ListCellVideo;
import com.raldelor.client.download.show.DownloadListActivity;
import com.raldelor.client.player.VideoActivity;
import com.raldelor.client.player.VideoViewBuffer;
import com.raldelor.client.util.HistoryShare;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Playing a video, the FM window and the downloads; then their rules. */
@RunWith(RobolectricTestRunner.class)
public class PlayDownloadTest {
	/**
	 * Titles as the test server lists them; row picks rows by these texts.
	 */
	static final String PASTA = "Pasta carbonara basics", MARKET = "Vlog: night market dumplings 夜市饺子";
	static final String PIANO = "Rainy Day Piano 雨天钢琴", FIRST = "01 Raindrops 雨滴", SECOND = "02 Window Seat";
	/**
	 * Filled by the create listener in creation order; a retry or a new video adds a new entry.
	 */
	final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() throws Exception {
		AppRunner.startServer();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	MediaPlayer player() {
		// The most recently created player, for example the new one made after a retry.
		return players.get(players.size() - 1);
	}

	static void idle(int seconds) {
		// Runs the main looper's tasks that fall due within the given seconds; idle(0) runs only
		// what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The shown row of the page's list showing these texts, once it does. */
	static View row(Activity a, int listId, String... texts) throws Exception {
		View[] found = new View[1];
		AppRunner.waitFor(() -> {
			View list = a.findViewById(listId);
			// The list may be a pull-to-refresh wrapper whose inner ListView holds the rows; lv
			// may be null before the page is built, and the wait then keeps trying.
			ListView lv = list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list;
			for (int i = 0; lv != null && i < lv.getChildCount(); i++) {
				// A row matches only when all the given texts appear in it, so adding a status
				// text selects a row in that state.
				if (AppRunner.texts(lv.getChildAt(i)).containsAll(Arrays.asList(texts))) {
					found[0] = lv.getChildAt(i);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** A latest-list row plays its video from the server, recorded in the history; end screen. */
	@Test
	public void playVideo() throws Exception {
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		row(main, R.id.list_main_video, PASTA).performClick();
		// Tapping the row records it in the history before the player opens; PASTA is aid 107.
		assertEquals(107, new HistoryShare().getList().get(0).aid);
		VideoActivity video = AppRunner.follow(main, VideoActivity.class);
		idle(0);
		// The player gets the play URL for aid 107, and on the default mobile network the 3G toast
		// shows.
		assertEquals(DataSource.toDataSource(AppConfig.getVedioPlayUrl(107)), shadowOf(player()).getDataSource());
		assertEquals("当前是使用3G网络播放视频", ShadowToast.getTextOfLatestToast());
		assertTrue(player().isPlaying());
		// Eleven seconds take playback past the 10 s media, so the end screen shows; its play
		// button hides it and plays again, and its return button finishes the activity.
		idle(11);
		assertTrue(shown(video, R.id.llPlayEnd));
		video.findViewById(R.id.playEndPlay).performClick();
		idle(0);
		assertFalse(shown(video, R.id.llPlayEnd));
		assertTrue(player().isPlaying());
		video.findViewById(R.id.playEndReturn).performClick();
		assertTrue(video.isFinishing());
	}

	/** The FM list, the music window and its entry; a video pauses the music; the last FM after a restart. */
	@Test
	public void fmWindow() throws Exception {
		ActivityController<MainActivity2> app = Robolectric.buildActivity(MainActivity2.class).setup();
		MainActivity2 main = app.get();
		main.findViewById(R.id.ivPlayerEntry).performClick();
		idle(0);
		// With no FM played yet, the entry only shows a toast.
		assertEquals("您没有播放记录哦~", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.menu_fm_layout).performClick();
		row(main, R.id.list_fm, PIANO).performClick();
		// The current track's name is opaque white and the others are half-transparent white, so
		// the colour shows which track plays.
		assertEquals(0xffffffff, name(row(main, R.id.lvTrack, FIRST)));
		assertEquals(0x88ffffff, name(row(main, R.id.lvTrack, "03 Grey Afternoon")));
		assertEquals(PIANO, ((TextView) main.findViewById(R.id.tip)).getText().toString());
		// While the window is open, its floating entry is hidden.
		assertFalse(shown(main, R.id.playerEntry));
		MediaPlayer music = player();
		assertTrue(music.isPlaying());
		// The first track plays from track=4 on APP_URL.
		assertEquals(DataSource.toDataSource(AppConfig.APP_URL + "media/sample.wav?track=4"), shadowOf(music).getDataSource());
		View pause = main.findViewById(R.id.ibMusicPause);
		pause.performClick();
		assertFalse(music.isPlaying());
		pause.performClick();
		assertTrue(music.isPlaying());
		View seek = main.findViewById(R.id.music_progress);
		// A press and release at the middle of the bar, with 10 s media, asks for a seek near 5000
		// ms.
		touch(seek, MotionEvent.ACTION_DOWN);
		touch(seek, MotionEvent.ACTION_UP);
		assertEquals(5000, shadowOf(music).getPendingSeek(), 300);
		// Completion moves to the next track, track=5, and its row takes the highlight.
		shadowOf(music).invokeCompletionListener();
		idle(0);
		assertEquals(DataSource.toDataSource(AppConfig.APP_URL + "media/sample.wav?track=5"), shadowOf(music).getDataSource());
		assertEquals(0x88ffffff, name(row(main, R.id.lvTrack, FIRST)));
		assertEquals(0xffffffff, name(row(main, R.id.lvTrack, SECOND)));
		// Cancel hides the window and shows the entry with an animation; tapping the entry opens
		// the window again.
		main.findViewById(R.id.ivCancel).performClick();
		assertFalse(shown(main, R.id.playercontent));
		assertTrue(shown(main, R.id.playerEntry));
		assertNotNull(main.findViewById(R.id.ivPlayerEntry).getAnimation());
		main.findViewById(R.id.ivPlayerEntry).performClick();
		assertTrue(shown(main, R.id.playercontent));
		main.findViewById(R.id.menu_video_layout).performClick();
		row(main, R.id.list_main_video, PASTA).performClick();
		AppRunner.follow(main, VideoActivity.class);
		idle(0);
		// Opening a video pauses the music.
		assertFalse(music.isPlaying());
		app.pause().stop().destroy();
		// With APP_URL pointing at a closed port before the restart, the restored FM still plays
		// track=4 from the server base URL with its title in tip, so it is not fetched through
		// APP_URL.
		AppConfig.APP_URL = "http://127.0.0.1:1/app/";
		main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		main.findViewById(R.id.ivPlayerEntry).performClick();
		row(main, R.id.lvTrack, SECOND);
		assertEquals(PIANO, ((TextView) main.findViewById(R.id.tip)).getText().toString());
		assertTrue(player().isPlaying());
		assertEquals(DataSource.toDataSource(AppRunner.server.baseUrl() + "media/sample.wav?track=4"), shadowOf(player()).getDataSource());
	}

	/** Downloads from the end screen and the controller, the two lists, play, missing file, delete. */
	@Test
	public void downloads() throws Exception {
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		row(main, R.id.list_main_video, PASTA).performClick();
		VideoActivity video = AppRunner.follow(main, VideoActivity.class);
		idle(11); // past the 10 s of media: the end screen
		video.findViewById(R.id.playEndDownload).performClick();
		// The end-screen download, made on the mobile network with mobile download off, is queued
		// paused, and the toast says so.
		assertEquals("当前为移动网络，设置中未允许移动网络下载，下载已暂停", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.titlebarDownload).performClick();
		DownloadListActivity list = AppRunner.follow(main, DownloadListActivity.class);
		// Allowing mobile downloads first lets the tap on the paused row resume it; the wait runs
		// until status 8, which downloadStatusTexts maps to done.
		AppConfig.getConfig(main).setMobileNetworkDownload(true);
		row(list, R.id.downloading_list, PASTA, "0.00M/未知", "已暂停").findViewById(R.id.llVedio1).performClick();
		DownloadManager manager = new DownloadManager(main.getContentResolver(), main.getPackageName());
		AppRunner.waitFor(() -> manager.getDownloadInfoByVedioId(107, main).mStatus == 8);

		// a source that answers only when opened, so the download stays running until then
		HttpServer gate = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		CountDownLatch open = new CountDownLatch(1);
		gate.createContext("/", ex -> {
			try {
				open.await();
			} catch (InterruptedException e) {
			}
			ex.sendResponseHeaders(200, 4);
			ex.getResponseBody().write(new byte[4]);
			ex.close();
		});
		gate.start();
		main.findViewById(R.id.menu_video_layout).performClick();
		row(main, R.id.list_main_video, MARKET).performClick();
		video = AppRunner.follow(main, VideoActivity.class);
		// Set after the video has opened and before the download tap, so only the download goes to
		// the gate.
		AppConfig.APP_URL = "http://127.0.0.1:" + gate.getAddress().getPort() + "/app/";
		video.findViewById(R.id.mediacontroller_download).performClick();
		// Status 2 is running; the gate holds it there while the row is tapped to pause and then
		// again to resume.
		AppRunner.waitFor(() -> manager.getDownloadInfoByVedioId(101, main).mStatus == 2);
		row(list, R.id.downloading_list, MARKET, "下载中").findViewById(R.id.llVedio1).performClick();
		row(list, R.id.downloading_list, MARKET, "已暂停").findViewById(R.id.llVedio1).performClick();
		row(list, R.id.downloading_list, MARKET, "下载中");
		// Releasing the latch lets the 4-byte reply finish the download.
		open.countDown();
		AppRunner.waitFor(() -> manager.getDownloadInfoByVedioId(101, main).mStatus == 8);
		gate.stop(0);

		// The running tab fragment's cursor is read before the tab switch, so its closing can be
		// checked afterwards.
		Cursor running = ReflectionHelpers.getField(list.getSupportFragmentManager().findFragmentById(R.id.download_container), "mDateSortedCursor");
		list.findViewById(R.id.tvDownloadDone).performClick();
		AppRunner.waitFor(running::isClosed); // the running tab's cursor goes with its view
		// Mobile play is off, yet the downloaded file plays: the player's source is the file URI
		// stored for 107.
		AppConfig.getConfig(main).setMobileNetworkPlay(false);
		row(list, R.id.downloading_list, PASTA, "0.01M").findViewById(R.id.llVedio1).performClick();
		AppRunner.follow(list, VideoActivity.class);
		idle(0);
		assertEquals(Uri.parse(manager.getDownloadInfoByVedioId(107, main).mFileName), shadowOf(player()).getSourceUri());
		assertTrue(player().isPlaying());
		// With the file for 101 gone, tapping its row shows a toast instead of playing.
		new File(Uri.parse(manager.getDownloadInfoByVedioId(101, main).mFileName).getPath()).delete();
		row(list, R.id.downloading_list, MARKET).findViewById(R.id.llVedio1).performClick();
		assertEquals("下载视频可能被移动或删除", ShadowToast.getTextOfLatestToast());

		list.getWindow().getDecorView().findViewById(R.id.action_menu_edit).performClick();
		// Edit mode shows each row's delete area; deleting PASTA removes its file, its manager
		// record and its row.
		File file = new File(Uri.parse(manager.getDownloadInfoByVedioId(107, main).mFileName).getPath());
		assertTrue(file.isFile());
		View pasta = row(list, R.id.downloading_list, PASTA);
		assertEquals(View.VISIBLE, pasta.findViewById(R.id.llDelete).getVisibility());
		pasta.findViewById(R.id.ivVedioDelete1).performClick();
		assertFalse(file.exists());
		assertNull(manager.getDownloadInfoByVedioId(107, main));
		AppRunner.waitFor(() -> !AppRunner.texts(list.findViewById(R.id.downloading_list)).contains(PASTA));
	}

	VideoActivity play() {
		// A cell for aid 101 played directly; idling lets the player prepare and start.
		ListCellVideo cell = new ListCellVideo(101, "XV101", "", "Vlog", "", "", 1, "", "", "", 1, null);
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("vedio", cell)).setup().get();
		idle(0);
		return video;
	}

	/** Mobile-network play off stops the player after prepare; on wifi it plays without the toast. */
	@Test
	public void playerNetworkRule() {
		VideoActivity video = play();
		// The setting is stored before the second play, which must then stop the player after
		// prepare with no toast.
		AppConfig.getConfig(video).setMobileNetworkPlay(false);
		ShadowToast.reset();
		play();
		assertEquals(State.STOPPED, shadowOf(player()).getState());
		assertNull(ShadowToast.getTextOfLatestToast());
		ConnectivityManager cm = (ConnectivityManager) video.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marking the active network as connected wifi lets the third video play without the
		// mobile toast.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		play();
		assertTrue(player().isPlaying());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** Buffering pauses and shows the figures; a retry after an error seeks back to the last rate report. */
	@Test
	public void playerBufferingAndRetry() {
		VideoActivity video = play();
		MediaPlayer mp = player();
		idle(3);
		// 701 and 702 are MediaPlayer's buffering start and end info codes: the first pauses
		// playback and shows the bar and rates, the second resumes and hides them.
		shadowOf(mp).invokeInfoListener(701, 0);
		assertFalse(mp.isPlaying());
		assertTrue(shown(video, R.id.probar) && shown(video, R.id.download_rate) && shown(video, R.id.load_rate));
		// The 901 info carries 120, shown as 120kb/s; the buffering update of 40 is shown as 40%.
		shadowOf(mp).invokeInfoListener(901, 120);
		// The buffering listener is read from the player's field and called directly.
		ReflectionHelpers.<MediaPlayer.OnBufferingUpdateListener>getField(mp, "mOnBufferingUpdateListener").onBufferingUpdate(mp, 40);
		assertEquals("[120kb/s  , 40%]", AppRunner.texts((View) video.findViewById(R.id.probar).getParent()).toString());
		shadowOf(mp).invokeInfoListener(702, 0);
		assertTrue(mp.isPlaying());
		assertFalse(shown(video, R.id.probar) || shown(video, R.id.download_rate) || shown(video, R.id.load_rate));
		idle(2);
		// The error comes at 5 s, two seconds after the rate report at 3 s; the retry makes a new
		// player that resumes at about 3000 ms, the time of that report.
		shadowOf(mp).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		idle(0);
		assertTrue(shown(video, R.id.llRetry));
		video.findViewById(R.id.ivRetryPlay).performClick();
		idle(0);
		assertFalse(shown(video, R.id.llRetry));
		assertNotSame(mp, player());
		assertTrue(player().isPlaying());
		assertEquals(3000, player().getCurrentPosition(), 100);
	}

	/** A live stream that keeps ending is replayed three times more, then the end screen shows. */
	@Test
	public void liveStreamReplaysThenEnds() {
		// A live flag with the play URL for aid 101 and an empty local URI.
		Intent intent = new Intent().putExtra("vid", 1).putExtra("vedioName", "Live").putExtra("isLive", true)
				.putExtra("vedioRemoteUri", AppConfig.getVedioPlayUrl(101)).putExtra("vedioLocalUri", "");
		VideoViewBuffer live = Robolectric.buildActivity(VideoViewBuffer.class, intent).setup().get();
		// Five completions: none of the first four brings the end screen, the fifth does.
		for (int i = 0; i <= 4; i++) {
			idle(0);
			assertFalse(shown(live, R.id.llPlayEnd));
			shadowOf(player()).invokeCompletionListener();
		}
		idle(0);
		assertTrue(shown(live, R.id.llPlayEnd));
	}

	@Test
	public void downloadStatusTexts() {
		DownloadInfo info = new DownloadInfo();
		// Status codes 1, 2, 4, 8 and 16 each have a text; 0 gives the empty string.
		int[] statuses = { 1, 2, 4, 8, 16, 0 };
		String[] texts = { "等待中", "下载中", "已暂停", "已完成", "下载失败", "" };
		for (int i = 0; i < statuses.length; i++) {
			info.mStatus = statuses[i];
			assertEquals(texts[i], info.getStatusText(RuntimeEnvironment.getApplication()));
		}
	}

	static int name(View row) {
		return ((TextView) row.findViewById(R.id.tvName)).getCurrentTextColor();
	}

	static void touch(View v, int action) {
		// A touch at the view's centre; on the music bar this places a seek at half the duration.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
	}
}
