/*
 * Shared support for the Robolectric tests. startServer resets app statics and points
 * AppConfig.APP_URL at the local content server, and waitFor pumps the main looper until a
 * condition holds. scrollToEnd and pullDown drive a PullToRefreshListView as a user would. Gate is
 * an HTTP front that holds answers until release, so a request stays in flight;
 * endTwiceThenPullDown combines it with the gestures. Tests call startServer before building any
 * activity, since the URL and statics are set there.
 */
package com.raldelor.client;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part for the start class and the tests: the content server and the main looper. */
public class AppRunner {
	/**
	 * Gate also reads this server's base URL to forward each held request.
	 */
	static ContentServer server;

	/**
	 * A new process for each test: the app's statics start over, the host plays any media (each
	 * source lasts 10 s), and the content server stand-in, started once on a loopback port, serves it.
	 */
	public static ContentServer startServer() throws Exception {
		// Reflection reaches these fields whatever their access; setStatic throws
		// NoSuchFieldException if a name no longer matches.
		setStatic(AppConfig.class, "instance", null);
		setStatic(MainActivity2.class, "player", null);
		setStatic(MainActivity2.class, "isExit", false);
		// Every media source reports a 10000 ms duration, so prepare and the seek-bar arithmetic
		// have a length to work with.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		if (server == null) {
			server = ContentServer.start(0);
		}
		AppConfig.APP_URL = server.baseUrl();
		return server;
	}

	/**
	 * A null target works only for static fields, and getDeclaredField finds only fields declared
	 * on owner itself, not inherited ones.
	 */
	static void setStatic(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Runs the main looper, its clock going on with the real time, until the condition holds
	 * (network answers arrive from other threads).
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Each pass advances the looper clock 20 ms and runs what became due, then sleeps 20
			// ms of real time so background threads can deliver; after 15 s a condition that never
			// holds fails the test.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** The started activity the app asked for, built through its lifecycle. */
	public static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// getNextStartedActivity consumes the recorded intent; if nothing was started it is null,
		// and getComponent then throws a NullPointerException before the assertion runs.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The user scrolls to the last row and the list comes to rest there. */
	public static void scrollToEnd(PullToRefreshListView ptr) throws InterruptedException {
		ListView list = ptr.getRefreshableView();
		list.setSelection(list.getCount() - 2); // of the two footers, the library's is not selectable
		// The selection lands only after layout, so the looper is pumped until the last data row
		// is visible.
		waitFor(() -> list.getLastVisiblePosition() >= list.getCount() - 2);
		// No real scroll happened, so the idle state change is delivered by hand.
		ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** At the top of the list a finger pulls it down and lets go. */
	public static void pullDown(PullToRefreshListView ptr) throws InterruptedException {
		ptr.getRefreshableView().setSelection(0);
		// An always-true condition pumps the looper once, letting the selection take effect before
		// the gesture.
		waitFor(() -> true);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Twelve events 50 ms apart: DOWN at y 10, ten MOVEs each a tenth of the height lower
			// (i = 10 reaches the full height), then UP at that same depth, since min(i, 10) caps
			// i = 11 at 10.
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, 10, 10 + Math.min(i, 10) * ptr.getHeight() / 10f, 0));
		}
		// The pull must have gone far enough for the library to start refreshing.
		assertTrue(ptr.isRefreshing());
	}

	/**
	 * Stands in front of the content server and holds every answer until opened, so that a request
	 * is still under way while the user goes on.
	 */
	public static class Gate {
		final HttpServer http;
		/**
		 * A one-shot latch: every handler thread blocks on it until release counts it down, and
		 * then all go on together.
		 */
		final CountDownLatch open = new CountDownLatch(1);
		/**
		 * Counts requests received, held ones included, so a test can wait until its request has
		 * arrived.
		 */
		final AtomicInteger asked = new AtomicInteger();

		public Gate() throws Exception {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			http.createContext("/app/", ex -> {
				asked.incrementAndGet();
				try {
					// An interrupted wait falls through and answers early.
					open.await();
				} catch (InterruptedException e) {
				}
				// substring(5) drops the leading "/app/", so the rest of the path and the query go
				// after the content server's base URL; e.g. /app/list?p=2 becomes baseUrl +
				// "list?p=2".
				try (InputStream in = new URL(server.baseUrl() + ex.getRequestURI().toString().substring(5)).openStream()) {
					byte[] body = in.readAllBytes();
					ex.sendResponseHeaders(200, body.length);
					ex.getResponseBody().write(body);
				}
				ex.close();
			});
			// A cached pool gives every held request its own thread, so several can wait on the
			// latch at once instead of one at a time.
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
		}

		public String url() {
			// The "/app/" suffix matches the context path, which the handler strips again before
			// forwarding.
			return "http://127.0.0.1:" + http.getAddress().getPort() + "/app/";
		}

		/** Lets the held answers go and, after a second for any further answer, stops. */
		public void release() throws InterruptedException {
			open.countDown();
			long end = System.currentTimeMillis() + 1000;
			// The looper keeps running during that second, so the answers released now reach the
			// app before the server stops.
			waitFor(() -> System.currentTimeMillis() > end);
			http.stop(0);
		}
	}

	/**
	 * The user reaches the list's end twice while its next page is under way, then pulls down
	 * before it answers; it answers once the pull-down has.
	 */
	public static void endTwiceThenPullDown(PullToRefreshListView list) throws Exception {
		String url = AppConfig.APP_URL;
		Gate gate = new Gate();
		// Only requests made while APP_URL points at the gate are held; the first end-of-list
		// request goes through it.
		AppConfig.APP_URL = gate.url();
		scrollToEnd(list);
		// A second idle at the end, while the first next-page request is still held.
		list.onScrollStateChanged(list.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Restored before the pull-down, so the refresh reaches the real server and can finish
		// while the next page stays held.
		AppConfig.APP_URL = url;
		pullDown(list);
		waitFor(() -> !list.isRefreshing());
		// Released only after the refresh has ended, so the held next page answers last.
		gate.release();
	}

	/** The texts of the shown TextViews below a view, in screen order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A view that is not VISIBLE drops its whole subtree; a view's own text comes before its
		// children's, and empty texts are skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts.addAll(texts(group.getChildAt(i)));
			}
		}
		return texts;
	}
}
