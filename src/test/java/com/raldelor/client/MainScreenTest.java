package com.raldelor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mozillaonline.lol.downloads.DownloadService;
import com.raldelor.app.R;
import com.raldelor.client.data.ListCellVideo;
import com.umeng.message.PushAgent;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen, then BaseFragment's paging, cache and failure rules. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * The text colours of the selected and unselected menu items, as ARGB ints compared with
	 * getCurrentTextColor.
	 */
	static final int ON = 0xff20ae59, OFF = 0xff838287;
	MainActivity2 activity;
	String failingUrl;

	@Before
	public void setUp() throws Exception {
		AppRunner.startServer();
		failingUrl = AppRunner.server.baseUrl() + "gone/"; // answered 404: a failed load at once
	}

	void start() {
		activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
	}

	<T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	static ListAdapter rows(PullToRefreshListView list) {
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	void waitRows(PullToRefreshListView list, int count) throws InterruptedException {
		AppRunner.waitFor(() -> rows(list).getCount() == count);
	}

	static void clickRow(PullToRefreshListView list, int row) {
		ListView lv = list.getRefreshableView();
		// Child indexes count only laid-out views, so the row index is shifted by the header count
		// and the first visible position.
		lv.getChildAt(lv.getHeaderViewsCount() + row - lv.getFirstVisiblePosition()).performClick();
	}

	static boolean on(View footer) {
		return footer.getVisibility() == View.VISIBLE;
	}

	boolean shown(int id) {
		View v = activity.findViewById(id);
		// isShown also needs every ancestor to be visible; an id missing from the layout counts as
		// not shown.
		return v != null && v.isShown();
	}

	int resId(int imageId) {
		// getCreatedFromResId gives the resource the drawable was loaded from, which the tests
		// compare with the "on" icons.
		return shadowOf(((ImageView) view(imageId)).getDrawable()).getCreatedFromResId();
	}

	void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void startShowsMainScreenAndStoresRemoteAndDeviceSettings() throws Exception {
		// A tag added before start is what the app later reports as its stored tags.
		PushAgent.getInstance(RuntimeEnvironment.getApplication()).getTagManager().add("2");
		start();
		// The menu bar's texts are read from the parent of the video item, in screen order.
		assertEquals(Arrays.asList("视频", "作者", "FM", "聊天", "我的"),
				AppRunner.texts((View) view(R.id.menu_video_layout).getParent()));
		assertTrue(shown(R.id.titlebarDownload) && shown(R.id.titlebarSearch) && shown(R.id.titlebarSettings));
		assertTrue(shown(R.id.ivPlayerEntry));
		assertEquals(ON, ((TextView) view(R.id.menu_video_text)).getCurrentTextColor());
		assertEquals(OFF, ((TextView) view(R.id.menu_author_text)).getCurrentTextColor());
		assertEquals(R.drawable.menu_video_on, resId(R.id.menu_video_image));
		assertTrue(shown(R.id.list_main_video));

		AppConfig config = AppConfig.getConfig(activity);
		App app = (App) activity.getApplication();
		// The remote config, the tags and the update dialog come from the server on other threads,
		// so all three are awaited together.
		AppRunner.waitFor(() -> "baidu".equals(config.getConfigString("BANNER")) && app.getData("tags") != null
				&& ShadowAlertDialog.getLatestAlertDialog() != null);
		assertFalse(config.getADIsShow(AppConfig.AD_VIDEO_INTERSTITIAL));
		View ad = ((ViewGroup) view(R.id.adViewBottom)).getChildAt(0);
		assertTrue(ad instanceof AdView && ad.isShown());
		assertEquals(Arrays.asList("2"), app.getData("tags"));
		assertTrue(AppConfig.getDisplayWidth() > 0 && AppConfig.getDisplayHeight() > 0);
		// The next check time is in seconds, so it is compared with the current time divided down
		// from milliseconds.
		assertTrue(config.getNextCheckupTime() > System.currentTimeMillis() / 1000);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(update.isShowing());
		assertEquals("发现新版本 1.1", shadowOf(update).getTitle());
	}

	@Test
	public void menuTabsShowTheirPageAndMarkTheirItem() {
		start();
		// Each row holds the item layout, its text, its image, its "on" drawable and the page it
		// shows; 0 for chat means its page is not checked.
		int[][] tabs = {
				{ R.id.menu_author_layout, R.id.menu_author_text, R.id.menu_author_image, R.drawable.menu_author_on, R.id.list_author },
				{ R.id.menu_fm_layout, R.id.menu_fm_text, R.id.menu_fm_image, R.drawable.menu_fm_on, R.id.list_fm },
				{ R.id.menu_chat_layout, R.id.menu_chat_text, R.id.menu_chat_image, R.drawable.menu_chat_on, 0 },
				{ R.id.menu_my_layout, R.id.menu_my_text, R.id.menu_my_image, R.drawable.menu_my_on, R.id.llMyFocus },
				{ R.id.menu_video_layout, R.id.menu_video_text, R.id.menu_video_image, R.drawable.menu_video_on, R.id.list_main_video } };
		// After each click every item is checked: only the tapped one has the "on" colour and
		// icon, and only its page is shown; video comes last, so the screen ends as it began.
		for (int[] tab : tabs) {
			view(tab[0]).performClick();
			// idle runs the work the click left on the looper before anything is checked.
			shadowOf(Looper.getMainLooper()).idle();
			for (int[] other : tabs) {
				assertEquals(other == tab ? ON : OFF, ((TextView) view(other[1])).getCurrentTextColor());
				assertEquals(other == tab, resId(other[2]) == other[3]);
				assertTrue(other[4] == 0 || shown(other[4]) == (other == tab));
			}
		}
	}

	@Test
	public void backClosesMusicWindowThenToastsThenFinishes() throws Exception {
		start();
		view(R.id.menu_fm_layout).performClick();
		AppRunner.waitFor(() -> shown(R.id.list_fm) && rows(view(R.id.list_fm)).getCount() > 0);
		// Opening the first FM row brings up the music window with its track list.
		clickRow(view(R.id.list_fm), 0);
		ListView tracks = view(R.id.lvTrack);
		AppRunner.waitFor(() -> shown(R.id.playercontent) && tracks.getCount() > 0);
		// The first back only closes the music window and brings back the player entry.
		back();
		assertFalse(shown(R.id.playercontent));
		assertTrue(shown(R.id.ivPlayerEntry));

		back();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		int toasts = ShadowToast.shownToastCount();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100)); // past 2 s: it asks again
		back();
		// More than two seconds after the first toast, back only toasts again.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertFalse(activity.isFinishing());
		// Within two seconds of that toast, back finishes the activity; 300 ms of looper time lets
		// the finish run, and the download service is stopped.
		back();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(activity.isFinishing());
		assertEquals(DownloadService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	@Config(instrumentedPackages = "com.raldelor.client.db") // DBCache's clock is the host's
	public void latestVideosPageCacheRefreshFailureAndRetry() throws Exception {
		start();
		PullToRefreshListView list = view(R.id.list_main_video);
		View all = view(R.id.load_all), fail = view(R.id.load_fail);
		waitRows(list, 5);
		assertTrue(AppRunner.texts(list).contains("Vlog: night market dumplings 夜市饺子"));

		AppRunner.scrollToEnd(list); // the next page, from the sixth newest video on
		// The next page brings five more rows, ten in all.
		waitRows(list, 10);
		assertEquals("Vlog: river boat noodles", ((ListCellVideo) rows(list).getItem(5)).title);

		AppConfig.APP_URL = failingUrl; // a failed next page keeps the rows and shows the failure footer
		AppRunner.scrollToEnd(list);
		AppRunner.waitFor(() -> on(fail));
		assertEquals(10, rows(list).getCount());

		AppConfig.APP_URL = AppRunner.server.baseUrl(); // its tap retries
		fail.performClick();
		// The retried page holds the last three videos, thirteen in all.
		waitRows(list, 13);

		AppConfig.APP_URL = failingUrl; // after the last page no request: "all loaded"
		AppRunner.scrollToEnd(list);
		// The failing URL shows that no request was made: "all loaded" appears and the failure
		// footer does not.
		AppRunner.waitFor(() -> on(all));
		assertFalse(on(fail));

		view(R.id.video_tab_latest).performClick(); // the first page again, from the cache within 600 s
		waitRows(list, 5);
		assertFalse(on(fail));

		list.getRefreshableView().setSelection(0);
		AppRunner.waitFor(() -> true);
		AppRunner.pullDown(list); // past the cache: the network fails, the cached page stays
		AppRunner.waitFor(() -> on(fail));
		assertEquals(5, rows(list).getCount());

		AppConfig.APP_URL = AppRunner.server.baseUrl(); // past 600 s the cache is not used
		// With the db package instrumented, DBCache's time reads follow this looper clock, so the
		// cached page is now older than 600 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(601));
		view(R.id.video_tab_latest).performClick();
		AppRunner.waitFor(() -> on(view(R.id.load_ing)) && !on(fail)); // more pages to come
		assertEquals(5, rows(list).getCount());
	}

	/**
	 * Requests under way keep their own mode: the list's end asks for one next page at a time, a
	 * pull-down meanwhile leaves it to be added below, and a next page asked during a refresh neither
	 * reads nor falls back to the cached first page.
	 */
	@Test
	public void requestsUnderWayKeepTheirOwnMode() throws Exception {
		start();
		PullToRefreshListView list = view(R.id.list_main_video);
		waitRows(list, 5);
		// The shared scenario: ten rows means the held next page was added below the refreshed
		// five.
		AppRunner.endTwiceThenPullDown(list);
		assertEquals(10, rows(list).getCount());
		// Row index 5 is the first video of the next page, so that page was appended rather than
		// mixed into the refresh.
		assertEquals("Vlog: river boat noodles", ((ListCellVideo) rows(list).getItem(5)).title);

		String url = AppConfig.APP_URL;
		AppRunner.Gate refresh = new AppRunner.Gate();
		AppConfig.APP_URL = refresh.url();
		AppRunner.pullDown(list);
		// The refresh is now held at its gate, and the count shows that its request has arrived.
		AppRunner.waitFor(() -> refresh.asked.get() == 1);
		AppConfig.APP_URL = failingUrl;
		AppRunner.scrollToEnd(list);
		AppRunner.waitFor(() -> on(view(R.id.load_fail)));
		// A next page asked during the held refresh fails and does not fall back to the cached
		// first page: the ten rows stay.
		assertEquals(10, rows(list).getCount());
		AppConfig.APP_URL = url;
		view(R.id.load_fail).performClick();
		// Its retry succeeds on its own, giving thirteen rows, while the refresh is still held.
		waitRows(list, 13);
		refresh.release();
	}

	@Test
	public void followedAuthorsTabShowsTheirVideosOnly() throws Exception {
		// Author 2 is followed before the activity starts.
		PushAgent.getInstance(RuntimeEnvironment.getApplication()).getTagManager().add("2");
		start();
		PullToRefreshListView list = view(R.id.list_main_video);
		// Both the stored tags and the first page must arrive before the followed tab is tapped.
		AppRunner.waitFor(() -> ((App) activity.getApplication()).getData("tags") != null && rows(list).getCount() == 5);
		TextView focus = view(R.id.video_tab_focus);
		focus.performClick();
		// The followed author has three videos, and the tab takes the "on" colour.
		waitRows(list, 3);
		assertEquals(ON, focus.getCurrentTextColor());
		assertTrue(AppRunner.texts(list).containsAll(Arrays.asList("Pasta carbonara basics",
				"Risotto in twenty minutes", "Sunday kitchen vlog: tiramisu 提拉米苏")));

		view(R.id.video_tab_latest).performClick();
		// Switching back shows the latest first page again.
		waitRows(list, 5);
		assertTrue(AppRunner.texts(list).contains("Vlog: night market dumplings 夜市饺子"));
	}

	@Test
	public void failedOrEmptyFirstPageShowsEmptyViewWhoseTapReloads() throws Exception {
		AppConfig.APP_URL = failingUrl; // no cache yet: nothing to show
		start();
		PullToRefreshListView list = view(R.id.list_main_video);
		// The loading view sits beside the list and is found through the list's parent.
		View loading = ((View) list.getParent()).findViewById(R.id.sv_loading);
		// The loading view hides once the failed load has ended.
		AppRunner.waitFor(() -> !loading.isShown());
		assertTrue(shown(R.id.emptyText));

		AppConfig.APP_URL = AppRunner.server.baseUrl();
		// Tapping the empty view reloads, this time from the real server.
		view(R.id.emptyText).performClick();
		waitRows(list, 5);
		assertFalse(shown(R.id.emptyText));

		view(R.id.video_tab_focus).performClick(); // no followed authors: the server's page is empty
		AppRunner.waitFor(() -> !loading.isShown());
		assertTrue(shown(R.id.emptyText));
	}

	@Test
	public void chatTabShowsCommunityStandInAndFeedbackToasts() {
		start();
		view(R.id.menu_chat_layout).performClick();
		// idle lets the tab's pending work run before the texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppRunner.texts(view(R.id.content)).contains("The community / chat service is not available in this build."));
		view(R.id.menu_my_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The feedback row answers with a toast only.
		view(R.id.llMyFeedback).performClick();
		assertEquals("Feedback asked for: the feedback service is a stand-in in this build.", ShadowToast.getTextOfLatestToast());
	}
}
