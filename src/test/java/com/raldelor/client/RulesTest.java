/*
 * Calls the app's helpers directly, against the AppRunner server and a plain Activity's cache dir.
 * Covered: fetching and parsing lists into adapters, the DBCache age rule, the history cap,
 * AppConfig URLs and check timing, UpdateSetting, CUtil conversions, HttpUtil retries, toasts and
 * the shortcut broadcast. entry gives each id key its own offset, so every getLastItemId assertion
 * shows which key an adapter tracks.
 */
package com.raldelor.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.raldelor.app.R;
import com.raldelor.client.adapter.*;
import com.raldelor.client.common.HttpUtil;
import com.raldelor.client.data.ListCellMusic;
import com.raldelor.client.data.ListCellVedio;
import com.raldelor.client.data.ListCellVideo;
import com.raldelor.client.data.ListNavData;
import com.raldelor.client.db.DBCache;
import com.raldelor.client.helper.DataFormat;
import com.raldelor.client.util.*;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The public helpers, called directly, and the rules of the helpers the app rests on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	Activity activity;
	File dir;

	@Before
	public void setUp() throws Exception {
		AppRunner.startServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		dir = activity.getCacheDir();
	}

	/** A list entry with every key the parsers read: vid n, aid n+100, authorid n+200, id n+300. */
	static String entry(int n, String more) {
		// Keys are unquoted and strings single-quoted; more is appended inside the braces, for
		// example ",islast:1".
		return "{type:2,vid:" + n + ",aid:" + (n + 100) + ",authorid:" + (n + 200) + ",id:" + (n + 300)
				+ ",img:'',name:'',lenght:'',updateTime:'',updatetime:'',title:'',vtime:'',autherid:1,vurl:'',"
				+ "author:'',avatar:'',description:'',musicid:'',mp3Url:'',artists:'',defaultQualityId:0,quality:[]"
				+ more + "}";
	}

	static String list(String... entries) {
		return "{list:[" + String.join(",", entries) + "]}";
	}

	@Test
	public void job19_helpersFetchAndParseServerData() throws Exception {
		File page = new File(dir, "page.json");
		// downToFile returns true once the page is saved; formatVideo parses it and returns the
		// entry count, 5.
		assertTrue(HttpUtil.downToFile(AppConfig.getVideoUrl(0, "no"), page.getPath()));
		VideoAdapter adapter = new VideoAdapter(activity);
		assertEquals(5, DataFormat.formatVideo(adapter, new String(Files.readAllBytes(page.toPath()), "UTF-8")));
		ListCellVideo first = (ListCellVideo) adapter.getItem(0);
		assertEquals("Vlog: night market dumplings 夜市饺子", first.title);
		File img = new File(dir, "img.png");
		HttpUtil.downloadImage(AppConfig.getVedioImgUrl(first.aid), img.getPath());
		// downloadImage returns before the file is written, so the test waits for bytes to appear.
		AppRunner.waitFor(() -> img.length() > 0);
	}

	@Test
	public void dataFormatPacksRowsAndTracksIsLast() {
		VedioListAdapter grid = new VedioListAdapter(activity);
		String nav = "{type:1,name:'N'}";
		// With two cells per row, the five entries become nav, [1,2], [3,null], nav: 4 adapter
		// items. islast on entry 3 sets getIsLast, and its vid, 3, becomes the last id.
		assertEquals(5, DataFormat.format(grid, list(nav, entry(1, ""), entry(2, ""), entry(3, ",islast:1"), nav), 2));
		assertEquals(4, grid.getCount());
		assertEquals("N", ((ListNavData) grid.getItem(0)).getNavName());
		ListCellVedio[] row = (ListCellVedio[]) grid.getItem(1);
		assertEquals(1, row[0].getVid());
		assertEquals(2, row[1].getVid());
		row = (ListCellVedio[]) grid.getItem(2);
		assertEquals(3, row[0].getVid());
		assertNull(row[1]);
		assertTrue(grid.getItem(3) instanceof ListNavData);
		assertTrue(grid.getIsLast());
		assertEquals(3, grid.getLastItemId());

		String last = list(entry(1, ""), entry(2, ",islast:1"));
		VideoAdapter videos = new VideoAdapter(activity);
		// For videos the last id is the aid: 2 + 100 = 102.
		DataFormat.formatVideo(videos, last);
		assertTrue(videos.getIsLast());
		assertEquals(102, videos.getLastItemId());
		// A next page is appended (3 items), and because it lacks islast the flag is cleared.
		DataFormat.formatVideo(videos, list(entry(3, "")));
		assertFalse(videos.getIsLast());
		assertEquals(3, videos.getCount());

		ListBaseAdapter authors = new AuthorAdapter(activity), fms = new FmAdapter(activity),
				music = new MusicListAdapter(activity, "1");
		DataFormat.formatAuthor(authors, last);
		DataFormat.formatFm(fms, last);
		DataFormat.formatMusic(music, last);
		// Authors track authorid (202); FM and music track id (302).
		assertEquals(202, authors.getLastItemId());
		assertEquals(302, fms.getLastItemId());
		assertEquals(302, music.getLastItemId());
		assertTrue(authors.getIsLast() && fms.getIsLast() && music.getIsLast());
		assertEquals(2, music.getCount());
		MusicListAdapter tracks = new MusicListAdapter(activity, "1");
		tracks.updateData(new ArrayList<ListCellMusic>(List.of(new ListCellMusic(1, "a", "", ""), new ListCellMusic(2, "b", "", ""))));
		assertEquals("b", ((ListCellMusic) tracks.getItem(1)).name);
		// After updateData the more-data URL asks for as many items as the adapter holds, here 2.
		assertTrue(tracks.getMoreDataUrl().contains("showcount=2&"));
	}

	@Test
	public void dbCacheDropsEntriesOlderThanAsked() throws Exception {
		DBCache cache = new DBCache(activity);
		assertNull(cache.get("k"));
		long start = System.currentTimeMillis();
		cache.set("k", "v");
		// With a maximum age of 1, get returns the value while it is younger than a second and
		// null after; plain get and a new DBCache still find it.
		assertEquals("v", cache.get("k", 1));
		AppRunner.waitFor(() -> cache.get("k", 1) == null);
		assertTrue(System.currentTimeMillis() - start >= 1000);
		assertEquals("v", new DBCache(activity).get("k"));
	}

	@Test
	public void historyKeepsTenNewestFirst() {
		for (int aid = 1; aid <= 11; aid++) {
			// Eleven distinct aids: the oldest, 1, falls out, leaving 11 down to 2.
			new HistoryShare().update(new ListCellVideo(aid, "", "", "t" + aid, "", "", 1, "", "", "", 0, null));
		}
		List<ListCellVideo> items = new HistoryShare().getList();
		assertEquals(10, items.size());
		assertEquals(11, items.get(0).aid);
		assertEquals(2, items.get(9).aid);
		// Index 5 is aid 6; updating it moves it to the front without a duplicate, so the size
		// stays 10.
		new HistoryShare().update(items.get(5));
		items = new HistoryShare().getList();
		assertEquals(10, items.size());
		assertEquals(6, items.get(0).aid);
		assertEquals(11, items.get(1).aid);
	}

	@Test
	public void appConfigParamsAndCheckupTiming() {
		AppConfig.setImei("IM");
		AppConfig.setAndroidId("AN");
		AppConfig.setDisplayWidth(480);
		AppConfig.setDisplayHeight(800);
		AppConfig.setVersionCode(7);
		String p = "__ii=IM&__aa=AN&_width=480&height=800&version=7";
		// Parameters follow the ? in a fixed order; the other builders already carry a query, so
		// they end with & and the same parameters.
		assertEquals("http://h/a?" + p, AppConfig.baseParamsUrl("http://h/a"));
		for (String url : new String[] { AppConfig.getUpdateSettingUrl(), AppConfig.getVideoUrl(5, "no"),
				AppConfig.getCheckUpdataUrl(1, "1.0", "c"), AppConfig.getVedioPlayUrl(3) }) {
			assertTrue(url, url.startsWith(AppConfig.APP_URL) && url.endsWith("&" + p));
		}
		assertTrue(AppConfig.getHeroVedioUrl(7, 20).contains("m=herovediolist&id=7&showcount=20&"));
		AppConfig config = AppConfig.getConfig(activity);
		// A fresh config has checking on and is due; setNextCheckupTime moves the due time into
		// the future.
		assertTrue(config.isCheckup());
		assertTrue(config.nowIsNextCheckupTime());
		config.setNextCheckupTime();
		assertFalse(config.nowIsNextCheckupTime());
	}

	@Test
	public void updateSettingStopsAtMissingKey() {
		UpdateSetting setting = new UpdateSetting(activity);
		AppConfig config = AppConfig.getConfig(activity);
		setting.update("{adSetting:{switch:{AD_BANNER:false,AD_VIDEO_PAUSE:false,AD_VIDEO_INTERSTITIAL:false,"
				+ "AD_VIDEO_PLAYEND:false,BANNER:'b'}}}");
		// This setting lacks AD_VIDEO_INTERSTITIAL. The keys before it take the new true values,
		// while it and the later keys keep the first values, so PLAYEND stays false and BANNER
		// stays b. The empty object then changes nothing.
		setting.update("{adSetting:{switch:{AD_BANNER:true,AD_VIDEO_PAUSE:true,AD_VIDEO_PLAYEND:true,BANNER:'c'}}}");
		setting.update("{}");
		assertTrue(config.getADIsShow(AppConfig.AD_BANNER));
		assertTrue(config.getADIsShow(AppConfig.AD_VIDEO_PAUSE));
		assertFalse(config.getADIsShow(AppConfig.AD_VIDEO_INTERSTITIAL));
		assertFalse(config.getADIsShow(AppConfig.AD_VIDEO_PLAYEND));
		assertEquals("b", config.getConfigString("BANNER"));
	}

	@Test
	public void cUtilScalesSizesAndChecksFiles() throws Exception {
		// Only one target side is given: 360 * 320 / 640 = 180, and 640 * 90 / 360 = 160.
		ImageSize des = CUtil.imageScale(new ImageSize(640, 360), new ImageSize(320, 0));
		assertEquals(180, des.getHeight());
		des = CUtil.imageScale(new ImageSize(640, 360), new ImageSize(0, 90));
		assertEquals(160, des.getWidth());
		// 1572864 bytes is 1.5 * 1048576; both sides are formatted with the default locale; a
		// negative size gives the unknown text.
		assertEquals(String.format("%.2f", 1.5) + "M", CUtil.bytes2Mb(1572864));
		assertEquals("未知", CUtil.bytes2Mb(-1));
		File file = new File(dir, "f");
		assertFalse(CUtil.fileIsExist(Uri.fromFile(file).toString()));
		file.createNewFile();
		assertTrue(CUtil.fileIsExist(Uri.fromFile(file).toString()));
		// A string that is not a file URI gives false.
		assertFalse(CUtil.fileIsExist("::bad"));
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // no mobile radio
		assertFalse(CUtil.hasConnectMobile(activity));
	}

	@Test
	public void httpUtilRetriesFourTimesAndSavesNothingOnFailure() throws Exception {
		AtomicInteger hits = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			hits.incrementAndGet();
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/img";
			File file = new File(dir, "img");
			HttpUtil.downloadImage(url, file.getPath());
			// One attempt plus four retries hit the server 5 times; a second later the count must
			// still be 5.
			AppRunner.waitFor(() -> hits.get() >= 5);
			long end = System.currentTimeMillis() + 1000;
			AppRunner.waitFor(() -> System.currentTimeMillis() > end);
			assertEquals(5, hits.get());
			// downToFile reports the failure and leaves no file behind.
			assertFalse(HttpUtil.downToFile(url, file.getPath()));
			assertFalse(file.exists());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void toastAndShortcut() {
		ToastUtils.showToast(activity, "hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		// showLongToast takes only a resource id, no context.
		ToastUtils.showLongToast(R.string.app_name);
		assertEquals("Raldelor", ShadowToast.getTextOfLatestToast());

		ShortcutUtil.createShortCut(activity, R.drawable.ic_launcher, R.string.app_name);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent shortcut = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("Raldelor", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The shortcut broadcast carries the app name and turns duplicates off.
		assertFalse(shortcut.getBooleanExtra("duplicate", true));
	}
}
