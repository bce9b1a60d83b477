/*
 * Single-fragment activity that adds a FocusFragment on a first start and turns on the action
 * bar's up arrow.
 */
package com.raldelor.client;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.raldelor.app.R;

/**
 * Hosts FocusFragment, which brings the list, the edit menu and the up handling.
 */
public class FocusListActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);
		// After recreation the fragment manager restores the existing fragment.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, FocusFragment.newInstance(0))
					.commit();
		}
		// The up arrow is only enabled here; its press is handled by the fragment.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
