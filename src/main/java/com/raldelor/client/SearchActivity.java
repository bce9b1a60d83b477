/*
 * Search screen. The search button and the keyboard's search action both call search(). On first
 * use, search() creates SearchAdpter and ListViewData around the pull-to-refresh list. Each search
 * then sets a new args Bundle, shows the loading panel and asks ListViewData to refresh. mHandler
 * hides the panel when ListViewData reports LOAD_END.
 */
package com.raldelor.client;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldelor.app.R;
import com.raldelor.client.adapter.SearchAdpter;
import com.raldelor.client.adapter.data.ListViewData;

/**
 * Searches videos by a word. The list is built on the first search; each later search only
 * replaces the adapter's args and reloads from the first page.
 */
public class SearchActivity extends ActionBarActivity {
	EditText etSearchWord;
	Button btnSearch;
	PullToRefreshListView lvSearch;
	LinearLayout llSearchLoading;
	SearchAdpter mAdapter;
	ListViewData listViewData;

	// ListViewData sends LOAD_END after every load, with or without data.
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Other message codes are ignored.
			if (msg.what == ListViewData.LOAD_END) {
				llSearchLoading.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		etSearchWord = (EditText) findViewById(R.id.etSearchWord);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		lvSearch = (PullToRefreshListView) findViewById(R.id.lvSearch);
		llSearchLoading = (LinearLayout) findViewById(R.id.llSearchLoading);

		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		etSearchWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search key runs a search; returning false for other actions leaves them
				// to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
	}

	void search() {
		// A fresh Bundle each time, so no key from an earlier search carries over.
		Bundle args = new Bundle();
		// The word is trimmed, and an empty field still runs a search with an empty word.
		args.putString(SearchAdpter.argSearchWord, etSearchWord.getText().toString().trim());
		// The list waits for the first word, since SearchAdpter builds no URL without args.
		if (listViewData == null) {
			mAdapter = new SearchAdpter(this);
			listViewData = new ListViewData(lvSearch, getLayoutInflater(), this, mAdapter, mHandler);
			listViewData.initViewData();
		}
		mAdapter.setArgs(args);
		// Shown before the refresh starts; mHandler hides it again on LOAD_END.
		llSearchLoading.setVisibility(View.VISIBLE);
		listViewData.setRefreshing();

		// Hides the keyboard after each search, so it does not cover the results.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etSearchWord.getWindowToken(), 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
