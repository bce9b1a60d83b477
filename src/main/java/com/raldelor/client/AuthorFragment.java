/*
 * Shows the author list. onCreateView inflates list_author, gives an AuthorAdapter to the list
 * set-up inherited from BaseFragment, runs InitContentRunnable on the list after 100 ms, pauses
 * ImageLoader during scroll and fling, and starts loading. Each response string reaches
 * dataFormat, which has DataFormat.formatAuthor fill the adapter.
 */
package com.raldelor.client;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldelor.app.R;
import com.raldelor.client.adapter.AuthorAdapter;
import com.raldelor.client.helper.DataFormat;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * Fragment showing the list of authors.
 */
public class AuthorFragment extends BaseFragment implements View.OnClickListener {
	private static final String ARG_SECTION_NUMBER = "section_number";
	String authors ="";

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	@SuppressLint("ValidFragment")
	public static AuthorFragment newInstance(int sectionNumber) {
		// The section number goes into the arguments Bundle, which the framework keeps when the
		// fragment is recreated.
		AuthorFragment fragment = new AuthorFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public AuthorFragment() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mContext = getActivity();
		rootView = inflater.inflate(R.layout.list_author,	container, false);
		mAdapter = new AuthorAdapter(mContext);
		initList(R.id.list_author,rootView);
		
		mPullRefreshListView.postDelayed(new InitContentRunnable(), 100);
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		
		loadStart();
		return rootView;
	}
	
	@Override
	protected void dataFormat(String data){
		// Turning the raw response text into list items is left entirely to
		// DataFormat.formatAuthor, which writes into mAdapter.
		DataFormat.formatAuthor(mAdapter,data);
	}
	
	@Override
	public void onClick(View view) {
	}

}
