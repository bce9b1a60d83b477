/*
 * Video tab fragment built on BaseFragment. onCreateView creates a VideoAdapter with an args
 * Bundle, wires the list and starts the first load. The two tab labels rewrite that Bundle's
 * "authors" value and restart loading. Reply text comes back through dataFormat, which passes it
 * to DataFormat.formatVideo together with the adapter.
 */
package com.raldelor.client;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldelor.app.R;
import com.raldelor.client.adapter.VideoAdapter;
import com.raldelor.client.helper.DataFormat;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * The video tab: the latest videos ("authors" = "no") or the followed authors' videos ("yes"),
 * switched by the two labels at the top. Each list has its own cache key (VideoAdapter).
 */
public class FragmentMainVideo extends BaseFragment implements View.OnClickListener {
	/**
	 * Text color of the unselected tab label; fontColorOn marks the selected one.
	 */
	private int fontColor = 0xff838287;
	private int fontColorOn = 0xff20ae59;
	Bundle args;
	TextView tvLatest;
	TextView tvFocus;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mContext = getActivity();
		rootView = inflater.inflate(R.layout.fragment_main_video, container, false);
		mAdapter = new VideoAdapter(mContext);
		// Kept as a field because onClick edits this same Bundle in place and does not call
		// setArgs again.
		args = new Bundle();
		args.putString("authors", "no");
		mAdapter.setArgs(args);
		initList(R.id.list_main_video, rootView);

		tvLatest = (TextView) rootView.findViewById(R.id.video_tab_latest);
		tvFocus = (TextView) rootView.findViewById(R.id.video_tab_focus);
		tvLatest.setOnClickListener(this);
		tvFocus.setOnClickListener(this);

		// Runs InitContentRunnable 100 ms later through the list view's message queue, after this
		// method has returned.
		mPullRefreshListView.postDelayed(new InitContentRunnable(), 100);
		// Pauses image loading while the list scrolls and while it flings.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

		loadStart();
		return rootView;
	}

	@Override
	protected void dataFormat(String data){
		DataFormat.formatVideo(mAdapter,data);
	}

	@Override
	public void onClick(View view) {
		// "no": the latest videos, "yes": the followed authors' videos; then the first page again.
		boolean focus = view.getId() == R.id.video_tab_focus;
		args.putString("authors", focus ? "yes" : "no");
		tvLatest.setTextColor(focus ? fontColor : fontColorOn);
		tvFocus.setTextColor(focus ? fontColorOn : fontColor);
		loadStart();
		mPullRefreshListView.postDelayed(new InitContentRunnable(), 50);
	}
}
