/*
 * Launches the app under Robolectric and records what a user would first see. The content server
 * is started before the activity is built, since setup() takes the activity through create, start
 * and resume at once. The video list is then polled until its data adapter holds rows, and only
 * after that are the view texts printed and the decor view drawn into a bitmap and written out as
 * PNG.
 */
package com.raldelor.client;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldelor.app.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host: starts the content server stand-in, runs the launcher activity
 * MainActivity2 through its lifecycle until the video list has loaded, prints the screen's texts
 * and saves a screenshot to target/start-screen.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("content server: " + AppRunner.startServer().baseUrl());
		MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.list_main_video)).getRefreshableView();
		// A ListView with header or footer views returns a HeaderViewListAdapter from
		// getAdapter(). The count is read from the wrapped adapter, so the pull-to-refresh header
		// rows are not counted as loaded videos.
		AppRunner.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
		Thread.sleep(500);
		AppRunner.waitFor(() -> true);
		View root = activity.getWindow().getDecorView();
		System.out.println("---- main screen ----");
		for (String text : AppRunner.texts(root)) {
			System.out.println(text);
		}
		// The decor view must already be laid out here, because a width or height of zero makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start-screen.png");
	}
}
