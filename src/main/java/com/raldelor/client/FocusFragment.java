/*
 * Shows the authors the user follows. On view creation it joins the ids stored under "tags" in the
 * App object, requests the focus URL for them, parses the JSON "list" array into ListCellAuthor
 * items and installs a new FocusListAdapter. The options menu holds two buttons that switch the
 * adapter between edit and done modes and redraw it; home finishes the activity.
 */
package com.raldelor.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.ContentObserver;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.raldelor.app.R;
import com.raldelor.client.adapter.FocusListAdapter;
import com.raldelor.client.data.ListCellAuthor;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FocusFragment extends Fragment {
	ListView listView;
	private static final String ARG_SECTION_NUMBER = "section_number";
	private View rootView;
	private FocusListAdapter mAdapter;
	private Context mContext;
	private MyContentObserver mContentObserver = new MyContentObserver();
	private MyDataSetObserver mDataSetObserver = new MyDataSetObserver();

	public static final FocusFragment newInstance(int sectionNumber) {
		FocusFragment fragment = new FocusFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = this.getActivity();
		getArguments().getInt(ARG_SECTION_NUMBER);
		rootView = inflater.inflate(R.layout.focus_list, container, false);
		listView = (ListView) rootView.findViewById(R.id.focus_list);
		registerForContextMenu(listView);
		// getFocus needs mContext and listView set above; the list has no adapter until the
		// request succeeds.
		getFocus();
		return rootView;
	}

	/**
	 * Joins the ids with commas, e.g. ["3", "7"] gives "3,7"; with no "tags" entry or an empty
	 * list it returns an empty string. The cast expects a List of String under that key.
	 */
	String getFocusIds() {
		String authorString = "";
		List<String> mList = (List<String>) ((App) mContext
				.getApplicationContext()).getData("tags");
		if (mList != null) {
			for (int i = 0; i < mList.size(); i++) {
				String cur_id = mList.get(i);
				authorString = authorString
						+ (authorString == "" ? "" : ",") + cur_id;
			}
			return authorString;
		}
		return authorString;
	}

	void getFocus() {
		AsyncHttpClient client = new AsyncHttpClient();
		// Page 0 is requested with the joined ids.
		client.get(AppConfig.getFocusrUrl(getFocusIds(), 0),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						try {
							String data = new String(response);
							// Each success builds a new adapter, so an edit mode set on an earlier
							// one is not carried over.
							mAdapter = new FocusListAdapter(mContext);
							ArrayList<ListCellAuthor> authorList = new ArrayList<ListCellAuthor>();

							// A JSON error stops parsing but keeps the authors read so far, e.g. a
							// bad third entry leaves two, which are still shown.
							try {
								JSONArray jsonData = new JSONObject(data)
										.getJSONArray("list");
								int len = jsonData.length();
								for (int i = 0; i < len; i++) {
									JSONObject itemObject = jsonData
											.getJSONObject(i);
									// getInt and getString throw when a key is missing, which ends
									// the loop as above.
									ListCellAuthor item = new ListCellAuthor(
											itemObject.getInt("authorid"),
											itemObject.getString("author"),
											itemObject.getString("avatar"),
											itemObject.getString("description"),
											itemObject.getString("updatetime"));
									authorList.add(item);

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							mAdapter.updateData(authorList);
							Log.e(">>>>>>>>>",
									">>>>>>>>>>>" + mAdapter.getCount());
							listView.setAdapter(mAdapter);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {

					}
				});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Both buttons sit in the action view of menu_edit; each click hides the pressed button
		// and shows the other.
		inflater.inflate(R.menu.download, menu);
		MenuItem editItem = menu.findItem(R.id.menu_edit);
		View editView = MenuItemCompat.getActionView(editItem);
		final ImageButton editCompleteBtn = (ImageButton) editView
				.findViewById(R.id.action_menu_edit_complete);
		final ImageButton editBtn = (ImageButton) editView
				.findViewById(R.id.action_menu_edit);
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				System.out.println("edit");
				editCompleteBtn.setVisibility(View.VISIBLE);
				editBtn.setVisibility(View.GONE);
				// mAdapter stays null until the first successful load, so a tap before then only
				// swaps the buttons.
				if (mAdapter != null) {
					mAdapter.setEdit();
					mAdapter.dataSetChanged();
				}
			}
		});
		editCompleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				System.out.println("editcompete");
				editCompleteBtn.setVisibility(View.GONE);
				editBtn.setVisibility(View.VISIBLE);
				if (mAdapter != null) {
					mAdapter.setEditComplete();
					mAdapter.dataSetChanged();
				}
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		// Home closes the host activity; other items go to the default handling.
		if (item.getItemId() == android.R.id.home) {
			getActivity().finish();
			flag = true;
		} else {
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	private class MyContentObserver extends ContentObserver {

		public MyContentObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			Log.e(">>>>>>>>>>>", ">>>>>>>>>>>onChange");
		}
	}

	private class MyDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
		}
	}

}
