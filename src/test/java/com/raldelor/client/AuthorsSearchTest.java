/*
 * Robolectric tests that drive the authors tab, an author's page, search and the channel grid
 * against the local content server. They check paging, follow state, navigation, and the list
 * loader's cache and failure paths. Each test starts from AppRunner.startServer, reaches screens
 * by clicking and following the intents started, and waits with AppRunner.waitFor because answers
 * arrive from network threads. The helpers count a list's data rows, gather view texts and find
 * views by type.
 */
package com.raldelor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mozillaonline.lol.DownloadManager;
import com.raldelor.app.R;
import com.raldelor.client.adapter.VedioListAdapter;
import com.raldelor.client.data.ListCellVedio;
import com.raldelor.client.db.DBCache;
import com.raldelor.client.download.show.DownloadListActivity;
import com.raldelor.client.helper.DataFormat;
import com.raldelor.client.player.VideoActivity;
import com.umeng.message.PushAgent;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The authors, an author's page, search, the channel grid, and ListViewData's paging, cache and failure. */
@RunWith(RobolectricTestRunner.class)
public class AuthorsSearchTest {

	/**
	 * Runs before each test, so every test sees reset statics and the server URL.
	 */
	@Before
	public void setUp() throws Exception {
		AppRunner.startServer();
	}

	static PullToRefreshListView ptr(Activity activity, int id) throws InterruptedException {
		// The list's view may appear only after setup, so it is polled for.
		AppRunner.waitFor(() -> activity.findViewById(id) != null);
		return (PullToRefreshListView) activity.findViewById(id);
	}

	static int count(PullToRefreshListView ptr) {
		// The list view's adapter is a HeaderViewListAdapter around the data adapter; unwrapping
		// it counts data rows only, without header or footers.
		return ((HeaderViewListAdapter) ptr.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
	}

	static String texts(View view) {
		return AppRunner.texts(view).toString();
	}

	static <T extends View> T find(View view, Class<T> cls) {
		// Depth-first search that checks the view itself first; the first match wins, and null
		// means none was found.
		if (cls.isInstance(view)) {
			return cls.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), cls);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The authors tab with its first page, the author's row tapped. */
	static MainActivity2 tapAuthor(String name) throws InterruptedException {
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		main.findViewById(R.id.menu_author_layout).performClick();
		PullToRefreshListView authors = ptr(main, R.id.list_author);
		// The first page gives five authors.
		AppRunner.waitFor(() -> count(authors) == 5);
		ListView list = authors.getRefreshableView();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only rows currently laid out are checked, and every row whose texts include the name
			// is clicked.
			if (AppRunner.texts(list.getChildAt(i)).contains(name)) {
				list.getChildAt(i).performClick();
			}
		}
		return main;
	}

	/** The authors tab pages through the authors; a tap opens that author's page. */
	@Test
	public void authors() throws Exception {
		MainActivity2 main = tapAuthor("Marco Rossi");
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AuthorVideoActivity.class.getName(), intent.getComponent().getClassName());
		// The author's id and description travel as string extras.
		assertEquals("2", intent.getStringExtra("authorid"));
		assertEquals("Cooking at home", intent.getStringExtra("description"));
		PullToRefreshListView list = ptr(main, R.id.list_author);
		AppRunner.scrollToEnd(list);
		// Reaching the end loads the next page, which adds one author for six in all.
		AppRunner.waitFor(() -> count(list) == 6);
		// Scrolling again brings the new last row into view, since texts sees only laid-out rows.
		AppRunner.scrollToEnd(list);
		assertTrue(texts(list), texts(list).contains("Mei 小梅"));
	}

	/** The author page: header, that author's videos, follow / unfollow, menu and up. */
	@Test
	public void authorPage() throws Exception {
		AuthorVideoActivity page = AppRunner.follow(tapAuthor("Lina 丽娜"), AuthorVideoActivity.class);
		PullToRefreshListView list = ptr(page, R.id.list_video);
		AppRunner.waitFor(() -> count(list) == 5);
		PullToRefreshListView restored = ptr(Robolectric.buildActivity(AuthorVideoActivity.class, page.getIntent())
				.setup().recreate().get(), R.id.list_video); // the fragment keeps its author
		AppRunner.waitFor(() -> count(restored) == 5);
		View decor = page.getWindow().getDecorView();
		// The header shows the name, description, a timestamp and the not-yet-followed label.
		assertTrue(texts(decor), AppRunner.texts(decor).containsAll(Arrays.asList(
				"Lina 丽娜", "Travel vlogs from small towns", "2024-06-12 09:00", "关注")));
		AppRunner.scrollToEnd(list);
		AppRunner.waitFor(() -> count(list) == 6);
		AppRunner.scrollToEnd(list);
		assertTrue(texts(list), texts(list).contains("Vlog: rainy old town"));

		TextView focus = (TextView) page.findViewById(R.id.tvFocus);
		focus.performClick();
		// Following finishes asynchronously; after it, the author's id "1" is both the only push
		// tag and the app's stored tags.
		AppRunner.waitFor(() -> focus.getText().toString().equals("已关注"));
		assertEquals(Collections.singletonList("1"), PushAgent.getInstance(page).getTagManager().list());
		assertEquals(Collections.singletonList("1"), ((App) page.getApplication()).getData("tags"));
		// A fresh instance reads the followed state back, so it outlives the first page.
		TextView again = (TextView) Robolectric.buildActivity(AuthorVideoActivity.class, page.getIntent())
				.setup().get().findViewById(R.id.tvFocus);
		assertEquals("已关注", again.getText().toString());
		again.performClick();
		// Unfollowing empties both the push tags and the stored tags.
		AppRunner.waitFor(() -> again.getText().toString().equals("关注"));
		assertEquals(Collections.emptyList(), PushAgent.getInstance(page).getTagManager().list());
		assertEquals(Collections.emptyList(), ((App) page.getApplication()).getData("tags"));

		int[] items = {R.id.action_download, R.id.action_search, R.id.action_setting};
		Class<?>[] screens = {DownloadListActivity.class, SearchActivity.class, SettingsActivity.class};
		// Each overflow item fired through the toolbar's ActionMenuView must start the screen at
		// the same index in screens.
		for (int i = 0; i < 3; i++) {
			find(decor, ActionMenuView.class).getMenu().performIdentifierAction(items[i], 0);
			assertEquals(screens[i].getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		}
		// The toolbar's first ImageButton is the navigation button, and its tap finishes the page.
		find(find(decor, Toolbar.class), ImageButton.class).performClick();
		assertTrue(page.isFinishing());
	}

	static SearchActivity search(String word) {
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		main.findViewById(R.id.titlebarSearch).performClick();
		SearchActivity search = AppRunner.follow(main, SearchActivity.class);
		((EditText) search.findViewById(R.id.etSearchWord)).setText(word);
		search.findViewById(R.id.btnSearch).performClick();
		// The loading view shows at once, before any answer arrives.
		assertEquals(View.VISIBLE, search.findViewById(R.id.llSearchLoading).getVisibility());
		return search;
	}

	/** A word gives its matching videos, page by page; the loading view hides when loaded. */
	@Test
	public void search() throws Exception {
		SearchActivity search = search("vlog");
		PullToRefreshListView list = ptr(search, R.id.lvSearch);
		AppRunner.waitFor(() -> search.findViewById(R.id.llSearchLoading).getVisibility() == View.GONE);
		// The first page of hits has five rows; the next page adds two, for seven.
		assertEquals(5, count(list));
		AppRunner.scrollToEnd(list);
		AppRunner.waitFor(() -> count(list) == 7);
		AppRunner.scrollToEnd(list);
		// The second scroll brings the newly added last row into view so its text can be read.
		assertTrue(texts(list), texts(list).contains("Sunday kitchen vlog: tiramisu 提拉米苏"));
	}

	/**
	 * ListViewData: a failed load ends the loading and shows the failure footer, whose tap retries;
	 * a pull-down within the cache time shows the cached first page with the "no new data" toast
	 * and asks nothing; a failed pull-down after it shows the cached first page, however old.
	 */
	@Test
	public void listViewDataFailureAndCache() throws Exception {
		SearchActivity search = search("vlog");
		String url = AppConfig.APP_URL;
		AppConfig.APP_URL = url + "gone/"; // the search's request, not yet sent, gets a 404
		View fail = search.findViewById(R.id.load_fail);
		AppRunner.waitFor(() -> fail.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, search.findViewById(R.id.llSearchLoading).getVisibility());
		PullToRefreshListView list = ptr(search, R.id.lvSearch);
		// A failed first load leaves no rows.
		assertEquals(0, count(list));
		AppConfig.APP_URL = url;
		// With the URL restored, the tap on the failure footer retries and succeeds.
		fail.performClick();
		AppRunner.waitFor(() -> count(list) == 5);
		assertEquals(View.GONE, fail.getVisibility());

		// Within the cache time, this pull-down shows the cached first page.
		AppRunner.pullDown(list);
		AppRunner.waitFor(() -> !list.isRefreshing());
		AppRunner.scrollToEnd(list);
		AppRunner.waitFor(() -> count(list) == 7);
		// The failing URL shows that the next pull-down asks nothing: had it sent a request, the
		// failure footer would appear.
		AppConfig.APP_URL = url + "gone/";
		AppRunner.pullDown(list);
		AppRunner.waitFor(() -> "暂无新内容".equals(ShadowToast.getTextOfLatestToast()));
		// The refresh replaced the seven rows with the five cached ones.
		assertEquals(5, count(list));
		assertEquals(View.GONE, fail.getVisibility());

		AppConfig.APP_URL = url;
		AppRunner.scrollToEnd(list);
		AppRunner.waitFor(() -> count(list) == 7);
		AppConfig.APP_URL = url + "gone/";
		new DBCache(search).getWritableDatabase().execSQL("UPDATE cache SET cache_time = 0"); // long ago
		// Now the cache is stale, so the pull-down asks, fails, shows the failure footer and falls
		// back to the five cached rows.
		AppRunner.pullDown(list);
		AppRunner.waitFor(() -> fail.getVisibility() == View.VISIBLE);
		assertEquals(5, count(list));
	}

	/** ListViewData: one next page at a time, and a pull-down meanwhile leaves it to be added below. */
	@Test
	public void listViewDataRequestsKeepTheirOwnMode() throws Exception {
		SearchActivity search = search("vlog");
		PullToRefreshListView list = ptr(search, R.id.lvSearch);
		AppRunner.waitFor(() -> count(list) == 5);
		AppRunner.endTwiceThenPullDown(list); // the pull-down shows the cached first page
		// Five from the pull-down plus the held next page's two, added below once released.
		assertEquals(7, count(list));
	}

	/** The channel grid: a header row, two videos a row, play and download. */
	@Test
	public void channelGrid() throws Exception {
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		AppConfig.setDownloadFor3G(true);
		VedioListAdapter adapter = new VedioListAdapter(main);
		Bundle args = new Bundle();
		args.putInt("channel_id", 1);
		adapter.setArgs(args);
		// The grid gets the raw JSON of channel 1's first page, fetched straight from the server.
		String json = new String(new URL(AppConfig.getChannelVedioUrl(1, 0)).openConnection()
				.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		DataFormat.format(adapter, json, 2);
		// With two videos a row, five videos make a header row plus three rows: 1 + ceil(5 / 2) =
		// 4, the last row half empty.
		assertEquals(4, adapter.getCount());
		assertTrue(adapter.getMoreDataUrl().contains("showcount=5&")); // videos, not rows
		assertEquals("[Lina 丽娜]", texts(adapter.getView(0, null, null)));
		View row = adapter.getView(1, null, null);
		assertEquals("[Vlog: night market dumplings 夜市饺子, 2024-06-12 09:00, 时长04:12, "
				+ "Vlog: mountain temple sunrise 山寺日出, 2024-06-10 07:30, 时长06:40]", texts(row));
		// The empty second cell of the last row is INVISIBLE, not GONE, so it still keeps its
		// space in the row.
		assertEquals(View.INVISIBLE, adapter.getView(3, null, null).findViewById(R.id.llVedio2).getVisibility());

		// The left cell of the first video row plays video 101; the right cell's download button
		// downloads 102.
		row.findViewById(R.id.llVedio1).performClick();
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(101, ((ListCellVedio) play.getSerializableExtra("vedio")).getVid());
		row.findViewById(R.id.llVedio2).findViewById(R.id.ivDownload).performClick();
		DownloadManager downloads = new DownloadManager(main.getContentResolver(), main.getPackageName());
		// The download record exists right after the tap; the wait then lasts until the download
		// reports success.
		assertNotNull(downloads.getDownloadInfoByVedioId(102, main));
		AppRunner.waitFor(() -> downloads.getDownloadInfoByVedioId(102, main).mStatus == DownloadManager.STATUS_SUCCESSFUL);
	}
}
