package com.raldelor.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part for the start class and the tests: the content server and the main looper. */
public class AppRunner {
	static ContentServer server;

	/**
	 * A new process for each test: the app's statics start over, the host plays any media (each
	 * source lasts 10 s), and the content server stand-in, started once on a loopback port, serves it.
	 */
	public static ContentServer startServer() throws Exception {
		setStatic(AppConfig.class, "instance", null);
		setStatic(MainActivity2.class, "player", null);
		setStatic(MainActivity2.class, "isExit", false);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		if (server == null) {
			server = ContentServer.start(0);
		}
		AppConfig.APP_URL = server.baseUrl();
		return server;
	}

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

	/** The texts of the shown TextViews below a view, in screen order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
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
