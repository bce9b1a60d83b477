/*
 * Shows the videos of one author. newInstance stores the author id as a string in the arguments,
 * and onCreateView reads it back and builds a VideoAdapter given that id and an isauthor flag. It
 * then runs the inherited list set-up, schedules InitContentRunnable after 100 ms, pauses image
 * loading while scrolling, and starts loading. Responses reach dataFormat, which fills the adapter
 * through DataFormat.formatVideo.
 */
package com.raldelor.client;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldelor.app.R;
import com.raldelor.client.adapter.VideoAdapter;
import com.raldelor.client.helper.DataFormat;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * Fragment showing the videos of one author.
 */
public class AuthorVideoFragment extends BaseFragment implements View.OnClickListener {
	private static final String ARG_SECTION_Author = "section_author";
	private static final String ARG_SECTION_NUMBER = "section_number";
	public boolean widthAuthor = false;
	String authors ="";

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	@SuppressLint("ValidFragment")
	public static AuthorVideoFragment newInstance(int sectionNumber,int authorid) {
		AuthorVideoFragment fragment = new AuthorVideoFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		// The author id goes into the arguments too, so a fragment restored after recreation keeps it.
		fragment.authors = String.valueOf(authorid);
		args.putString(ARG_SECTION_Author, fragment.authors);
		Log.e(">>>>>>>>>>>>>",">>>"+authorid);
		fragment.setArguments(args);
		return fragment;
	}

	public AuthorVideoFragment() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mContext = getActivity();
		// Requires arguments set by newInstance; without them getArguments() returns null and this
		// call throws.
		authors = getArguments().getString(ARG_SECTION_Author);
		rootView = inflater.inflate(R.layout.list_authorvideo,	container, false);
		mAdapter = new VideoAdapter(mContext);
		/**匹配接口*/
		Bundle bundle = new Bundle();
		bundle.putString("authors", authors);
		bundle.putBoolean("isauthor", true);
		// setArgs receives "authors" and isauthor=true before initList and loadStart run, so the
		// adapter holds the author id before any data arrives.
		mAdapter.setArgs(bundle);
		
		
		initList(R.id.list_video,rootView);
		
		
		mPullRefreshListView.postDelayed(new InitContentRunnable(), 100);
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		
		loadStart();
		return rootView;
	}

	@Override
	protected void dataFormat(String data){
		// Turning the response text into video items is left to DataFormat.formatVideo, which
		// writes into mAdapter.
		DataFormat.formatVideo(mAdapter,data);
	}
	
	@Override
	public void onClick(View view) {
	}
}
