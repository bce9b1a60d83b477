/*
 * Shows a BaseFragment list backed by an FmAdapter: it inflates list_fm, wires the list, posts the
 * first load and passes each response to DataFormat.formatFm.
 */
package com.raldelor.client;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldelor.app.R;
import com.raldelor.client.adapter.FmAdapter;
import com.raldelor.client.helper.DataFormat;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class FmFragment extends BaseFragment implements View.OnClickListener {


	String authors = "";
	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * The section number goes into the arguments under section_number.
	 */
	@SuppressLint("ValidFragment")
	public static FmFragment newInstance(int sectionNumber) {
		FmFragment fragment = new FmFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// super keeps the inflater that initList needs for the footer; mContext, rootView and
		// mAdapter must also be set before initList.
		super.onCreateView(inflater, container, savedInstanceState);
		mContext = getActivity();
		rootView = inflater.inflate(R.layout.list_fm, container, false);
		mAdapter = new FmAdapter(mContext);
		initList(R.id.list_fm, rootView);
		// The first load runs 100 ms later; loadStart below shows the loading view until showData
		// hides it. The scroll listener then pauses image loading while the list scrolls and
		// flings.
		mPullRefreshListView.postDelayed(new InitContentRunnable(), 100);
		// 滚动停止ImageLoader
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true));
		loadStart();
		return rootView;
	}

	@Override
	protected void dataFormat(String data) {
		DataFormat.formatFm(mAdapter, data);
	}

	@Override
	public void onClick(View arg0) {

	}

}
