/*
 * Opens the page named in its intent in a JavaScript-enabled WebView, titled from the intent, and
 * finishes when the up arrow is pressed.
 */
package com.raldelor.client;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raldelor.app.R;

/**
 * Shows the web page of the "url" extra under the "title" extra.
 */
public class NewsDetailActivity extends ActionBarActivity {
	WebView wvNewsDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(getIntent().getStringExtra("title"));

		wvNewsDetail = (WebView) findViewById(R.id.wvNewsDetail);
		wvNewsDetail.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, tapped links load in this WebView instead of a browser.
		wvNewsDetail.setWebViewClient(new WebViewClient());
		wvNewsDetail.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up finishes this activity, which returns to the previous screen without reloading it.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
