/*
 * Downloads ad settings from AppConfig's update URL and stores the switches in AppConfig. update()
 * runs GetDataTask, whose onPostExecute starts an AsyncHttpClient GET on the UI thread; on success
 * the body is passed to update(String), which parses the JSON and writes each switch in turn.
 */
package com.raldelor.client.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.raldelor.client.AppConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSetting {

	private AppConfig appConfig = null;

	public UpdateSetting(Activity context) {
		appConfig = AppConfig.getConfig(context);
	}

	public void update() {
		Log.e(">>>>>>>>>>>>>>UpdateSetting>>>>>>>>>>>>>>>>>>", ">>>>>>>>>>>>>>>UpdateSetting>>>>>>>>>>>>>>>>>");
		new GetDataTask(AppConfig.getUpdateSettingUrl()).execute();

	}

	public void update(String data) {
		try {
			// Expects {"adSetting":{"switch":{...}}}; a missing key throws JSONException, and only
			// the settings written before that key are kept.
			JSONObject adset = new JSONObject(data).getJSONObject("adSetting");
			JSONObject adSwitch = adset.getJSONObject("switch");

			appConfig.setAdIsShow(AppConfig.AD_BANNER, adSwitch.getBoolean(AppConfig.AD_BANNER));
			appConfig.setAdIsShow(AppConfig.AD_VIDEO_PAUSE, adSwitch.getBoolean(AppConfig.AD_VIDEO_PAUSE));
			appConfig.setAdIsShow(AppConfig.AD_VIDEO_INTERSTITIAL, adSwitch.getBoolean(AppConfig.AD_VIDEO_INTERSTITIAL));
			appConfig.setAdIsShow(AppConfig.AD_VIDEO_PLAYEND, adSwitch.getBoolean(AppConfig.AD_VIDEO_PLAYEND));
			
			// BANNER is also stored as a string, using the raw key "BANNER".
			appConfig.setConfigString("BANNER", adSwitch.getString("BANNER"));

		} catch (JSONException e) {
			System.out.println(e.getMessage());
		}
	}

	protected class GetDataTask extends AsyncTask<Void, Void, String[]> {
		String dataUrl = "";

		public GetDataTask(String dataUrl) {
			this.dataUrl = dataUrl;
		}

		@Override
		protected String[] doInBackground(Void... params) {

			// The background step does no work; the request is made in onPostExecute, and
			// AsyncHttpClient runs the network call off the UI thread.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(dataUrl, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					// The body is decoded with the platform default charset.
					String data = new String(response);
					update(data);

				}

				@Override
				public void onProgress(int bytesWritten, int totalSize) {
					super.onProgress(bytesWritten, totalSize);
				}

				// A failed request is ignored, and the stored settings stay unchanged.
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

				}

			});

		}

	}
}
