/*
 * Loads AppConfig once, shows its three stored switches, then writes each switch change straight
 * back to that same AppConfig. The update label starts a manual update check, and the up arrow
 * closes the screen.
 */
package com.raldelor.client;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.raldelor.app.R;
import com.raldelor.client.common.UpdateManager;

/**
 * Settings bound to AppConfig: each switch writes its value as soon as it changes.
 */
public class SettingsActivity extends ActionBarActivity {
	CheckBox cbMobileNetworkPlay;
	CheckBox cbMobileNetworkDownload;
	CheckBox cbCheckup;
	TextView tvCheckUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Final so that the listeners below can write through this same AppConfig instance.
		final AppConfig appconfig = AppConfig.getConfig(this);

		cbMobileNetworkPlay = (CheckBox) findViewById(R.id.cbMobileNetworkPlay);
		cbMobileNetworkDownload = (CheckBox) findViewById(R.id.cbMobileNetworkDownload);
		cbCheckup = (CheckBox) findViewById(R.id.cbCheckup);
		tvCheckUpdate = (TextView) findViewById(R.id.tvCheckUpdate);

		// The stored values are shown before the listeners are set, so showing them writes nothing.
		cbMobileNetworkPlay.setChecked(appconfig.isMobileNetworkPlay());
		cbMobileNetworkDownload.setChecked(appconfig.isMobileNetworkDownload());
		cbCheckup.setChecked(appconfig.isCheckup());

		// Each listener writes only its own key, so a box that is unchecked is stored as false
		// right away.
		cbMobileNetworkPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				appconfig.setMobileNetworkPlay(isChecked);
			}
		});
		cbMobileNetworkDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				appconfig.setMobileNetworkDownload(isChecked);
			}
		});
		cbCheckup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				appconfig.setCheckup(isChecked);
			}
		});
		tvCheckUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With showMessage true the check runs at once and skips the enabled and due
				// tests. It toasts when the app is already current or when the check fails.
				UpdateManager.getUpdateManager().checkAppUpdate(SettingsActivity.this, true, null);
			}
		});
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
