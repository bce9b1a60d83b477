/*
 * Downloads screen with two tab labels. showSection puts a new DownloadIngFragment for the chosen
 * section into the container and recolors the tabs. The current section is saved across
 * recreation, so the tab colors match the restored fragment.
 */
package com.raldelor.client.download.show;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.raldelor.app.R;

/**
 * The downloads screen: two tabs switch one container between the running downloads (section 1)
 * and the finished ones (section 2). Only the shown fragment is attached, so only its edit menu
 * is in the action bar. Up is handled by the fragment.
 */
public class DownloadListActivity extends ActionBarActivity implements View.OnClickListener {

	private static final String KEY_SECTION = "section";

	private TextView tvDownloadIng;
	private TextView tvDownloadDone;
	/**
	 * 1 is the running list and 2 the finished one; the screen starts at 1.
	 */
	private int section = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.download_title);

		tvDownloadIng = (TextView) findViewById(R.id.tvDownloadIng);
		tvDownloadDone = (TextView) findViewById(R.id.tvDownloadDone);
		tvDownloadIng.setOnClickListener(this);
		tvDownloadDone.setOnClickListener(this);

		// After recreation the fragment manager restores the shown fragment.
		if (savedInstanceState == null) {
			showSection(1);
		} else {
			// Defaults to 1 when the key is missing, then only the tab colors are redone.
			section = savedInstanceState.getInt(KEY_SECTION, 1);
			markTabs();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_SECTION, section);
	}

	@Override
	public void onClick(View view) {
		// Any click that does not come from the finished tab selects section 1.
		showSection(view.getId() == R.id.tvDownloadDone ? 2 : 1);
	}

	private void showSection(int sectionNumber) {
		section = sectionNumber;
		// replace rather than add, so the previous section's fragment and its menu leave the
		// container.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.download_container, DownloadIngFragment.newInstance(sectionNumber))
				.commit();
		markTabs();
	}

	private void markTabs() {
		int on = getResources().getColor(R.color.download_tab_on);
		int off = getResources().getColor(R.color.download_tab_off);
		tvDownloadIng.setTextColor(section == 1 ? on : off);
		tvDownloadDone.setTextColor(section == 2 ? on : off);
	}
}
