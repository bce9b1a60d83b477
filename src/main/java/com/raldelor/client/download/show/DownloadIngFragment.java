/*
 * Shows one of two download lists from a DownloadManager in a ListView: running downloads when the
 * section argument is 1, successful ones otherwise. newInstance stores the section number, and
 * onCreateView reads it to choose both the query filter and the adapter's display mode, then opens
 * a cursor and hands it to the adapter. A content observer on that cursor requeries it and
 * refreshes the adapter on each change. onDestroyView detaches the observers and closes the
 * cursor. An options-menu action view toggles the adapter between edit and normal modes.
 */
package com.raldelor.client.download.show;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.raldelor.app.R;
import com.raldelor.client.adapter.DownloadListAdapter;
import com.mozillaonline.lol.DownloadManager;

@SuppressLint("ValidFragment")
public class DownloadIngFragment extends Fragment {

	private Context mContext;

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	private View rootView;
	/**
	 * Set from the section argument in onCreateView; true selects the running-downloads filter and
	 * display mode.
	 */
	private boolean isDownloadIng = true;

	/**
	 * The section number goes into the fragment's arguments Bundle, which the framework keeps when
	 * it recreates the fragment.
	 */
	public static final DownloadIngFragment newInstance(int sectionNumber) {
		DownloadIngFragment fragment = new DownloadIngFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(bundle);
		return fragment;
	}

	private DownloadManager mDownloadManager;
	private Cursor mDateSortedCursor;

	private DownloadListAdapter mAdapter;
	/**
	 * Created with the fragment, so its Handler is bound to the looper of the thread that
	 * constructs the fragment, and onChange runs on that thread.
	 */
	private MyContentObserver mContentObserver = new MyContentObserver();
	private MyDataSetObserver mDataSetObserver = new MyDataSetObserver();

	public DownloadIngFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// Any value other than 1 selects the completed list, including 0, which Bundle.getInt
		// returns when no value was stored.
		final int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
		if (sectionNumber == 1) {
			isDownloadIng = true;
		} else {
			isDownloadIng = false;
		}

		rootView = inflater.inflate(R.layout.download_list, container, false);
		ListView listView = (ListView) rootView
				.findViewById(R.id.downloading_list);
		registerForContextMenu(listView);

		mDownloadManager = new DownloadManager(
				mContext.getContentResolver(), mContext.getPackageName());
		mDownloadManager.setAccessAllDownloads(true);

		DownloadManager.Query baseQuery = new DownloadManager.Query();
		if (isDownloadIng) {
			baseQuery = baseQuery.setFilterRunning();
		} else {
			baseQuery = baseQuery
					.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
		}

		// The cursor stays open for the whole life of the view; onDestroyView closes it.
		mDateSortedCursor = mDownloadManager.query(baseQuery);
		mDateSortedCursor.registerContentObserver(mContentObserver);
		mDateSortedCursor.registerDataSetObserver(mDataSetObserver);

		mAdapter = new DownloadListAdapter(mContext);

		// Mirrors the filter choice above, keeping the adapter's mode in step with the rows the
		// cursor returns.
		if (isDownloadIng) {
			mAdapter.setShowDownloadIng();
		} else {
			mAdapter.setShowDownloadComplete();
		}

		mAdapter.updateData(mDateSortedCursor);
		listView.setAdapter(mAdapter);

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.download, menu);
		final MenuItem editItem = menu.findItem(R.id.menu_edit);

		final View view = MenuItemCompat.getActionView(editItem);
		final ImageButton editCompleteBtn = (ImageButton) view
				.findViewById(R.id.action_menu_edit_complete);

		final ImageButton editBtn = (ImageButton) view
				.findViewById(R.id.action_menu_edit);

		System.out.println(mAdapter.isEdit());

		// This reads mAdapter, so it relies on onCreateView having run before the menu is built.
		// Exactly one of the two buttons is shown, matching the adapter's current edit state.
		if (mAdapter.isEdit()) {
			editCompleteBtn.setVisibility(View.VISIBLE);
			editBtn.setVisibility(View.GONE);
		} else {
			editCompleteBtn.setVisibility(View.GONE);
			editBtn.setVisibility(View.VISIBLE);
		}

		// Each click swaps which button is visible, switches the adapter's mode, and then tells
		// the adapter to redraw.
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				System.out.println("edit");
				editCompleteBtn.setVisibility(View.VISIBLE);
				editBtn.setVisibility(View.GONE);

				mAdapter.setEdit();
				mAdapter.dataSetChanged();
			}
		});
		editCompleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				System.out.println("editcompete");
				editCompleteBtn.setVisibility(View.GONE);
				editBtn.setVisibility(View.VISIBLE);

				mAdapter.setEditComplete();
				mAdapter.dataSetChanged();
			}
		});
	}

	/** The view's cursor and its observers go with the view; onCreateView makes new ones. */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mDateSortedCursor.unregisterContentObserver(mContentObserver);
		mDateSortedCursor.unregisterDataSetObserver(mDataSetObserver);
		mDateSortedCursor.close();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		int id = item.getItemId();
		// The home/Up action closes the host activity; every other item goes to the default
		// handling.
		if (id == android.R.id.home) {
			getActivity().finish();
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Keeps the list live: each change notification requeries the same cursor and passes it to the
	 * adapter again.
	 */
	private class MyContentObserver extends ContentObserver {

		public MyContentObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			// pick up database change
			mDateSortedCursor.requery();
			mAdapter.updateData(mDateSortedCursor);
		}
	}

	private class MyDataSetObserver extends DataSetObserver {

		@Override
		public void onChanged() {
		}
	}

}
