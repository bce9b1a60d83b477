/*
 * Drives the My tab of MainActivity2 under Robolectric against the server that AppRunner starts.
 * Each test opens the app, taps an entry, follows the started intent into its activity, then
 * checks rows, toasts and the stores the UI writes: HistoryShare, the push TagManager and
 * AppConfig. All tests share the server's versionCode, which setUp records and tearDown puts back,
 * so a test may lower it to make the update check find nothing newer.
 */
package com.raldelor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.raldelor.app.R;
import com.raldelor.client.common.UpdateManager;
import com.raldelor.client.data.ListCellVideo;
import com.raldelor.client.player.VideoActivity;
import com.raldelor.client.util.HistoryShare;
import com.umeng.message.PushAgent;
import com.umeng.message.tag.TagManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The My tab's entries and the update check, then their rules. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {
	/**
	 * Set by startMy; open and the web-entry test read the intents started from it, so startMy
	 * must run first in each test.
	 */
	MainActivity2 main;
	int serverVersion;

	@Before
	public void setUp() throws Exception {
		// Keeps the version the fresh server offers so that tearDown can restore it after a test
		// changes it.
		serverVersion = AppRunner.startServer().versionCode;
	}

	@After
	public void tearDown() {
		AppRunner.server.versionCode = serverVersion;
	}

	/** Starts the app and taps the My tab. */
	void startMy() throws Exception {
		main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		main.findViewById(R.id.menu_my_layout).performClick();
		// The wait ends once the followed-authors entry exists, so the entries tapped next are in
		// the layout.
		AppRunner.waitFor(() -> main.findViewById(R.id.llMyFocus) != null);
	}

	/** Taps an entry of the My page and follows the intent it starts. */
	<T extends Activity> ActivityController<T> open(int entry, Class<T> cls) {
		main.findViewById(entry).performClick();
		// Takes the intent the click started; the assert makes a wrong target fail here rather
		// than when the activity is built.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only the first text of each shown row is kept, such as the title or the author name,
			// so the assertions compare display order.
			texts.add(AppRunner.texts(list.getChildAt(i)).get(0));
		}
		return texts;
	}

	static ListCellVideo video(int aid) {
		// A history cell whose title is "video <aid>" and whose updatetime is empty; the history
		// test checks that this field stays empty on the object passed in.
		return new ListCellVideo(aid, "XV" + aid, "", "video " + aid, "04:00", "", 1, "", "Lina", "", 0, null);
	}

	static TagManager tags() {
		return PushAgent.getInstance(RuntimeEnvironment.getApplication()).getTagManager();
	}

	@Test
	public void followedAuthorsListUnfollowAndOpen() throws Exception {
		// Both authors are followed in the push tags before the app starts, so the focus list gets
		// two rows.
		tags().add("1", "2");
		startMy();
		// The app keeps the fetched tags under "tags"; opening the list before they arrive would
		// show it empty.
		AppRunner.waitFor(() -> ((App) main.getApplication()).getData("tags") != null);
		FocusListActivity focus = open(R.id.llMyFocus, FocusListActivity.class).get();
		ListView list = (ListView) focus.findViewById(R.id.focus_list);
		AppRunner.waitFor(() -> list.getChildCount() == 2);
		assertEquals(Arrays.asList("Lina 丽娜", "Marco Rossi"), rows(list));
		// Delete buttons stay hidden until edit mode is turned on.
		assertFalse(list.getChildAt(0).findViewById(R.id.ivHistoryDelete).isShown());

		focus.findViewById(R.id.action_menu_edit).performClick();
		AppRunner.waitFor(() -> list.getChildAt(0).findViewById(R.id.ivHistoryDelete).isShown());
		assertTrue(focus.findViewById(R.id.action_menu_edit_complete).isShown());
		// Unfollowing the first row removes it from the list, shows the done toast, and drops tag
		// "1" from the push tags, leaving only "2".
		list.getChildAt(0).findViewById(R.id.ivHistoryDelete).performClick();
		AppRunner.waitFor(() -> list.getChildCount() == 1);
		assertEquals("取消关注完成!", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Marco Rossi"), rows(list));
		assertEquals(Arrays.asList("2"), tags().list());

		// Tapping a remaining row opens AuthorVideoActivity with that author's id, name and
		// description as extras.
		list.getChildAt(0).findViewById(R.id.llHistory).performClick();
		Intent intent = shadowOf(focus).getNextStartedActivity();
		assertEquals(AuthorVideoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("authorid"));
		assertEquals("Marco Rossi", intent.getStringExtra("author"));
		assertEquals("Cooking at home", intent.getStringExtra("description"));
	}

	@Test
	public void historyReplayMovesToTopAndEditDeletes() throws Exception {
		ListCellVideo first = video(101);
		// Stored in the order 101, 102, 103; the list shows the newest first, so 101 ends up last.
		for (int aid = 101; aid <= 103; aid++) {
			new HistoryShare().update(aid == 101 ? first : video(aid));
		}
		// update leaves updatetime on the given cell unchanged, while the stored copy at index 2
		// (aid 101) carries a stamp of the form NN-NN NN:NN.
		assertEquals("", first.updatetime);
		assertTrue(new HistoryShare().getList().get(2).updatetime.matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		startMy();
		ActivityController<HistoryListActivity> controller = open(R.id.llMyHistory, HistoryListActivity.class);
		HistoryListActivity history = controller.get();
		ListView list = (ListView) history.findViewById(R.id.lvHistory);
		AppRunner.waitFor(() -> list.getChildCount() == 3);
		assertEquals(Arrays.asList("video 103", "video 102", "video 101"), rows(list));

		// Row 2 is video 101; replaying it starts VideoActivity with the cell under the "vedio"
		// extra.
		list.getChildAt(2).findViewById(R.id.llHistory).performClick();
		Intent intent = shadowOf(history).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(101, ((ListCellVideo) intent.getSerializableExtra("vedio")).aid);
		// Pausing and resuming makes the activity reload the history, where the replay has moved
		// 101 to the top.
		controller.pause().resume();
		AppRunner.waitFor(() -> rows(list).get(0).equals("video 101"));
		assertEquals(Arrays.asList("video 101", "video 103", "video 102"), rows(list));

		history.findViewById(R.id.action_menu_edit).performClick();
		AppRunner.waitFor(() -> list.getChildAt(1).findViewById(R.id.ivHistoryDelete).isShown());
		// At this point row 1 is video 103, so 101 and 102 remain.
		list.getChildAt(1).findViewById(R.id.ivHistoryDelete).performClick();
		AppRunner.waitFor(() -> list.getChildCount() == 2);
		assertEquals(Arrays.asList("video 101", "video 102"), rows(list));
		history.findViewById(R.id.action_menu_edit_complete).performClick();
		AppRunner.waitFor(() -> !list.getChildAt(0).findViewById(R.id.ivHistoryDelete).isShown());
		// After edit complete, the stored list matches the screen: 101, then 102 at index 1.
		List<ListCellVideo> stored = new HistoryShare().getList();
		assertEquals(2, stored.size());
		assertEquals(102, stored.get(1).aid);
	}

	@Test
	public void settingsStoreTheSwitchesAndCheckNow() throws Exception {
		// Version 1 makes the server offer nothing newer, so the manual check below ends with the
		// up-to-date toast.
		AppRunner.server.versionCode = 1;
		startMy();
		SettingsActivity settings = open(R.id.llMySettings, SettingsActivity.class).get();
		CheckBox play = (CheckBox) settings.findViewById(R.id.cbMobileNetworkPlay);
		CheckBox download = (CheckBox) settings.findViewById(R.id.cbMobileNetworkDownload);
		CheckBox checkup = (CheckBox) settings.findViewById(R.id.cbCheckup);
		// Defaults: mobile play on, mobile download off, automatic check on; each click flips one
		// switch and stores it at once.
		assertEquals(Arrays.asList(true, false, true), Arrays.asList(play.isChecked(), download.isChecked(), checkup.isChecked()));
		play.performClick();
		download.performClick();
		checkup.performClick();
		AppConfig config = AppConfig.getConfig(settings);
		assertFalse(config.isMobileNetworkPlay());
		assertTrue(config.isMobileNetworkDownload());
		// The static downloadFor3G follows the download switch as soon as it is clicked.
		assertTrue(AppConfig.downloadFor3G());
		assertFalse(config.isCheckup());

		// asked, the check runs though the automatic one is off and not due
		settings.findViewById(R.id.tvCheckUpdate).performClick();
		AppRunner.waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		// a new process: the start takes the stored download setting, the settings show the stored values
		AppRunner.startServer();
		AppConfig.setDownloadFor3G(false);
		startMy();
		// The start reads the stored download switch back into the static flag that was cleared
		// just before.
		assertTrue(AppConfig.downloadFor3G());
		settings = open(R.id.llMySettings, SettingsActivity.class).get();
		assertFalse(((CheckBox) settings.findViewById(R.id.cbMobileNetworkPlay)).isChecked());
		assertTrue(((CheckBox) settings.findViewById(R.id.cbMobileNetworkDownload)).isChecked());
		assertFalse(((CheckBox) settings.findViewById(R.id.cbCheckup)).isChecked());
	}

	@Test
	public void webEntriesOpenTheirPageWithItsTitle() throws Exception {
		startMy();
		// Each entry's first text is its label; its page must show that label as its title and
		// load the URL it was given, an http URL ending in ?f=app.
		for (int entry : new int[] {R.id.llMyYCFCX, R.id.llMyLHL, R.id.llMyYXZL, R.id.llMyZDLCX, R.id.llMyZJCX}) {
			String label = AppRunner.texts(main.findViewById(entry)).get(0);
			main.findViewById(entry).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			NewsDetailActivity page = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
			AppRunner.waitFor(() -> AppRunner.texts(page.getWindow().getDecorView()).contains(label));
			String url = intent.getStringExtra("url");
			assertTrue(url, url.startsWith("http://") && url.endsWith("?f=app"));
			assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wvNewsDetail)).getLastLoadedUrl());
		}
	}

	@Test
	public void startOffersTheNewerVersionThenChecksOnlyWhenAllowedAndDue() throws Exception {
		// before and now bracket the start, so the due time set during the start lies between them
		// plus 259200 seconds.
		int before = (int) (System.currentTimeMillis() / 1000);
		startMy();
		int now = (int) (System.currentTimeMillis() / 1000);
		AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The server's default version is newer, so the start shows its notes; the positive button
		// opens the server's apk URL with ACTION_VIEW.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Faster lists"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.waitFor(() -> !dialog.isShowing());
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(AppRunner.server.baseUrl() + "apk", intent.getDataString());

		// never checked, so the start's check was due; it set the next one three days ahead
		AppConfig config = AppConfig.getConfig(main);
		int next = config.getNextCheckupTime();
		assertTrue(before + 259200 <= next && next <= now + 259200);
		assertFalse(config.nowIsNextCheckupTime());
		// The check is not due yet, so this call leaves the due time where it was.
		UpdateManager.getUpdateManager().checkAppUpdate(main, false, null);
		assertEquals(next, config.getNextCheckupTime());
		// due but switched off
		config.setConfigInt(AppConfig.nextCheckupConfig, now - 1);
		assertTrue(config.nowIsNextCheckupTime());
		config.setCheckup(false);
		UpdateManager.getUpdateManager().checkAppUpdate(main, false, null);
		assertEquals(now - 1, config.getNextCheckupTime());
	}
}
