/*
 * Lists the watch history from HistoryShare in a plain ListView. onResume reloads the list each
 * time the screen comes back. An action-bar edit toggle switches HistoryListAdapter between normal
 * mode and edit mode, and the up arrow closes the activity.
 */
package com.raldelor.client;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.raldelor.app.R;
import com.raldelor.client.adapter.HistoryListAdapter;
import com.raldelor.client.util.HistoryShare;

/**
 * Watch history, newest first, with the edit menu of the downloads for deleting entries.
 */
public class HistoryListActivity extends ActionBarActivity {
	ListView lvHistory;
	HistoryListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		lvHistory = (ListView) findViewById(R.id.lvHistory);
		mAdapter = new HistoryListAdapter(this);
		lvHistory.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reread on every return, so a video just replayed from here shows at the top.
		mAdapter.updateData(new HistoryShare().getList());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only one of the two buttons is visible at a time; each click swaps them and switches
		// the adapter between edit and normal mode.
		getMenuInflater().inflate(R.menu.download, menu);
		MenuItem editItem = menu.findItem(R.id.menu_edit);
		View editView = MenuItemCompat.getActionView(editItem);
		final ImageButton editCompleteBtn = (ImageButton) editView
				.findViewById(R.id.action_menu_edit_complete);
		final ImageButton editBtn = (ImageButton) editView
				.findViewById(R.id.action_menu_edit);
		// Entering edit mode shows the done button, hides the edit button, then redraws the rows
		// in edit mode.
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				editCompleteBtn.setVisibility(View.VISIBLE);
				editBtn.setVisibility(View.GONE);
				mAdapter.setEdit();
				mAdapter.dataSetChanged();
			}
		});
		// Leaving edit mode reverses the swap and redraws the rows in normal mode.
		editCompleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				editCompleteBtn.setVisibility(View.GONE);
				editBtn.setVisibility(View.VISIBLE);
				mAdapter.setEditComplete();
				mAdapter.dataSetChanged();
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow just finishes, which returns to whichever screen started this one.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
