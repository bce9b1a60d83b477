/*
 * Runs a menu page of ten rows, each bound in initViews with this fragment as its click listener,
 * and onClick switches on the row id. Five rows open NewsDetailActivity with a fixed web address
 * and title in the "url" and "title" extras. Four start app screens for the focus list, downloads,
 * history and settings, and the feedback row opens a screen through FeedbackAgent.
 */
package com.raldelor.client;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.raldelor.app.R;
import com.raldelor.client.download.show.DownloadListActivity;
import com.umeng.fb.FeedbackAgent;

public class FragmentMainMy extends Fragment implements View.OnClickListener {
	LinearLayout llMyFocus;
	LinearLayout llMyDownload;
	LinearLayout llMyHistory;
	LinearLayout llMySettings;
	LinearLayout llMyFeedback;
	LinearLayout llMyYCFCX;
	LinearLayout llMyLHL;
	LinearLayout llMyYXZL;
	LinearLayout llMyZDLCX;
	LinearLayout llMyZJCX;

	/**
	 * Root view inflated in onCreateView; initViews looks up every row in it, so it must be set
	 * first.
	 */
	View v;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.v = inflater.inflate(R.layout.fragment_main_my,
				container, false);
		
		initViews();
		
		return v;
	}
	
	/**
	 * Each id must exist in fragment_main_my, or findViewById returns null and the
	 * setOnClickListener call throws.
	 */
	void initViews(){
		this.llMyFocus = (LinearLayout) this.v.findViewById(R.id.llMyFocus);
		this.llMyDownload = (LinearLayout) this.v.findViewById(R.id.llMyDownload);
		this.llMyHistory = (LinearLayout) this.v.findViewById(R.id.llMyHistory);
		this.llMySettings = (LinearLayout) this.v.findViewById(R.id.llMySettings);
		this.llMyFeedback = (LinearLayout) this.v.findViewById(R.id.llMyFeedback);
        this.llMyYCFCX = (LinearLayout) this.v.findViewById(R.id.llMyYCFCX);
        this.llMyLHL = (LinearLayout) this.v.findViewById(R.id.llMyLHL);
        this.llMyYXZL = (LinearLayout) this.v.findViewById(R.id.llMyYXZL);
        this.llMyZDLCX = (LinearLayout) this.v.findViewById(R.id.llMyZDLCX);
        this.llMyZJCX = (LinearLayout) this.v.findViewById(R.id.llMyZJCX);
        this.llMyFocus.setOnClickListener(this);
		this.llMyDownload.setOnClickListener(this);
		this.llMyHistory.setOnClickListener(this);
		this.llMySettings.setOnClickListener(this);
		this.llMyFeedback.setOnClickListener(this);
		this.llMyYCFCX.setOnClickListener(this);
		this.llMyLHL.setOnClickListener(this);
		this.llMyYXZL.setOnClickListener(this);
		this.llMyZDLCX.setOnClickListener(this);
		this.llMyZJCX.setOnClickListener(this);
	}

	
	/**
	 * The parameter v hides the field v and is the clicked row; an id not listed does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llMyLHL:
		{
			// Each web row sends its page address and a fixed title to NewsDetailActivity, which
			// receives no other extras.
			Intent intent = new Intent(this.getActivity(),
					NewsDetailActivity.class);
			intent.putExtra("url",
					"http://www.site.example/special/qq-laohuangli.html?f=app");
			intent.putExtra("title","LOL老黄历");
			startActivity(intent);
			break;
		}
		case R.id.llMyYCFCX:
		{
			Intent intent = new Intent(this.getActivity(),
					NewsDetailActivity.class);
			intent.putExtra("url",
					"http://www.site.example/zt/chaxun.html?f=app");
			intent.putExtra("title","LOL隐藏分查询");
			startActivity(intent);
			break;
		}
		case R.id.llMyYXZL:
		{
			Intent intent = new Intent(this.getActivity(),
					NewsDetailActivity.class);
			intent.putExtra("url",
					"http://lol.qq.com/weixin/free/index.shtml?f=app");
			intent.putExtra("title","英雄资料");
			startActivity(intent);
			break;
		}
		case R.id.llMyZDLCX:
		{
			Intent intent = new Intent(this.getActivity(),
					NewsDetailActivity.class);
			intent.putExtra("url",
					"http://www.site.example/zt/zlcx.html?f=app");
			intent.putExtra("title","战斗力");
			startActivity(intent);
			break;
		}
		case R.id.llMyZJCX:
		{
			Intent intent = new Intent(this.getActivity(),
					NewsDetailActivity.class);
			intent.putExtra("url",
					"http://m.tgp.qq.com/lol_mp/achievement/inquery.html?f=app");
			intent.putExtra("title","战绩查询");
			startActivity(intent);
			break;
		}
		// The four app rows start their activity with no extras.
		case R.id.llMyFocus: {
			Intent intent = new Intent(this.getActivity(),
					FocusListActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.llMyDownload: {
			Intent intent = new Intent(this.getActivity(),
					DownloadListActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.llMyHistory: {
			Intent intent = new Intent(this.getActivity(),
					HistoryListActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.llMySettings: {
			Intent intent = new Intent(this.getActivity(),
					SettingsActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.llMyFeedback: {
			// A new FeedbackAgent is made from the host activity on each tap.
			FeedbackAgent agent = new FeedbackAgent(this.getActivity());
			agent.startFeedbackActivity();
			break;
		}
		}

	}
}
