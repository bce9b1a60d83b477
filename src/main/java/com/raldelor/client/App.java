/*
 * Application subclass that stores its application context in a static field during onCreate and
 * keeps a per-instance key-value map for values shared between screens.
 */
package com.raldelor.client;

import android.app.Application;
import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The application. getContext() gives the application context once onCreate has run, and
 * getData / setData hold shared values such as the followed tags under "tags". The map is
 * synchronized because some values are set from background threads.
 */
public class App extends Application {

	/**
	 * Null until onCreate has run, so getContext() returns null before then.
	 */
	private static Context mContext;

	private Map<String, Object> data = Collections
			.synchronizedMap(new HashMap<String, Object>());

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}

	public static Context getContext() {
		return mContext;
	}

	public Object getData(String key) {
		return data.get(key);
	}

	public void setData(String key, Object value) {
		data.put(key, value);
	}
}
