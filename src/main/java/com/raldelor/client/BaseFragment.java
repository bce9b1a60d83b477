/*
 * Runs a pull-to-refresh list that loads text pages: a first page replaces the list and may come
 * from or go into the adapter's cache, while each next page is fetched from getMoreDataUrl and
 * appended. Subclasses set rootView, mContext and mAdapter, call initList, then post
 * InitContentRunnable, and implement dataFormat to turn a response into adapter items. Every load
 * runs through GetDataTask, which checks the cache, requests the URL and hands the answer to
 * showData. The flags pullDown, loadingMore and forceFlushData carry the load mode between the
 * listeners, the task and showData; a task copies pullDown when built and restores it before
 * showing its answer.
 */
package com.raldelor.client;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldelor.app.R;
import com.raldelor.client.adapter.ListBaseAdapter;
import com.raldelor.client.widget.NewDataToast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public abstract class BaseFragment extends Fragment {

	/**
	 * Bound in initList; the listeners, the footer code and showData all use it, so initList must
	 * run before any of them.
	 */
	protected PullToRefreshListView mPullRefreshListView = null;
	/**
	 * Set by the subclass before initList, which puts it on the list; it holds the paging cursor,
	 * the cache, both data URLs and the isLast flag.
	 */
	protected ListBaseAdapter mAdapter;

	protected Context mContext = null;
	protected android.widget.ListView actualListView = null;
	protected String TAG = "BaseFragment";
	protected View rootView = null;// 根节点
	protected View lvFooter = null;
	protected LayoutInflater inflater = null;
	protected LinearLayout lvFooterLoadAll = null;
	protected LinearLayout lvFooterLoadFail = null;
	protected LinearLayout lvFooterLoadIng = null;
	// 强制更新数据
	protected boolean forceFlushData = false;
	/**
	 * True for a first-page load that replaces the list, false for a next page that appends;
	 * showData and the response handler read it to decide whether to clear and cache.
	 */
	protected boolean pullDown = true;
	// True while a next-page request is under way; the list's end starts no other until it answers.
	protected boolean loadingMore = false;
	/**
	 * Remembers whether the last visibility hint was visible, so a hidden hint only logs a pause
	 * after a visible one.
	 */
	protected boolean hasOnResume = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps the inflater for setFooterView; subclasses call this first and return their own
		// root view.
		this.inflater = inflater;
		return null;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			hasOnResume = true;
			System.out.println("onResume:" + this.getClass());
		} else if (hasOnResume) {
			System.out.println("onPause:" + this.getClass());
			hasOnResume = false;
		}
	}

	/**
	 * rootView must hold sv_empty with an emptyText child; tapping the text shows the loading view
	 * and, 50 ms later, reloads the first page as at start.
	 */
	protected void setEmptyView() {
		ScrollView emptyView = (ScrollView) rootView
				.findViewById(R.id.sv_empty);
		mPullRefreshListView.setEmptyView(emptyView);
		TextView emptyText = (TextView) emptyView.findViewById(R.id.emptyText);
		emptyText.setText(getActivity().getString(R.string.emptyText));
		emptyText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loadStart();
				mPullRefreshListView.postDelayed(new InitContentRunnable(), 50);
			}
		});
	}

	/**
	 * Loads the first page: shows the cached text when getDataCache returns one, otherwise
	 * requests getDataUrl.
	 */
	protected class InitContentRunnable implements Runnable {

		@Override
		public void run() {
			mPullRefreshListView.onRefreshComplete();
			// Only pulling down is enabled; next pages come from reaching the list end, not from
			// pulling up.
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			pullDown=true;
			Log.e(TAG, "init content");
			// The cursor goes back to 0 before the first-page URL is built.
			mAdapter.setLastItemId(0);
			String cacheValue = mAdapter
					.getDataCache(AppConfig.CACHE_TIME_VEDIO_LIST);
			// 如果没有缓存,则获取对应接口数据
			if (cacheValue == null) {
				Log.e(TAG, "不使用缓存");
				// The task checks the cache again in onPostExecute (forceFlushData is false here)
				// and goes to the network when it is still empty.
				loadStart();
				(new GetDataTask(mAdapter.getDataUrl()))
						.execute();
			} else {
				Log.e(TAG, "使用缓存");
				showData(cacheValue);
			}
		}
	}

	/**
	 * Needs the inflater kept by onCreateView, so super.onCreateView must have run; tapping the
	 * fail row retries the next page through a new last-item listener.
	 */
	protected void setFooterView() {
		ListView listView = mPullRefreshListView.getRefreshableView();
		lvFooter = inflater.inflate(R.layout.list_footer, null);
		listView.addFooterView(lvFooter);
		lvFooterLoadAll = (LinearLayout) lvFooter.findViewById(R.id.load_all);
		lvFooterLoadFail = (LinearLayout) lvFooter.findViewById(R.id.load_fail);
		lvFooterLoadIng = (LinearLayout) lvFooter.findViewById(R.id.load_ing);
		lvFooterLoadFail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new BaseOnLastItemVisibleListener().onLastItemVisible();
			}
		});
	}

	/**
	 * Each footer method shows one of the three rows and hides the other two; before setFooterView
	 * has run they do nothing.
	 */
	protected void footerShowAll() {
		if (lvFooter != null) {
			// 完整显示
			this.lvFooterLoadAll.setVisibility(View.VISIBLE);
			this.lvFooterLoadFail.setVisibility(View.GONE);
			this.lvFooterLoadIng.setVisibility(View.GONE);
		}
	}

	protected void footerShowLoading() {
		// 显示正在读取中
		if (lvFooter != null) {
			this.lvFooterLoadIng.setVisibility(View.VISIBLE);
			this.lvFooterLoadAll.setVisibility(View.GONE);
			this.lvFooterLoadFail.setVisibility(View.GONE);
		}
	}

	protected void footerShowFail() {
		// 请求失败
		if (lvFooter != null) {
			lvFooterLoadFail.setVisibility(View.VISIBLE);
			lvFooterLoadAll.setVisibility(View.GONE);
			lvFooterLoadIng.setVisibility(View.GONE);
		}
	}

	/**
	 * The footer is added before setAdapter on this list, the order older Android versions
	 * require, and mAdapter must already exist.
	 */
	protected void initList(int listId, View rootView) {
		mPullRefreshListView = (PullToRefreshListView) rootView
				.findViewById(listId);
		// footer
		setFooterView();
		// 刷新数据
		mPullRefreshListView
				.setOnRefreshListener(new BaseOnRefreshListener2());
		// 空白数据页面
		setEmptyView();
		// 滚动到底自动加载
		mPullRefreshListView
				.setOnLastItemVisibleListener(new BaseOnLastItemVisibleListener());
		this.actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(mAdapter);
		System.out.println("initList");
	}

	protected class BaseOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Stamps the pull header with the current date and time in abbreviated form.
			String label = DateUtils.formatDateTime(
					mContext.getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// 更新时间戳
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			Log.e(TAG, "拉取更新");
			pullDown=true;
			// A pull always reloads page one from the network: forceFlushData makes onPostExecute
			// skip the cache check.
			mAdapter.setLastItemId(0);
			forceFlushData = true;
			(new GetDataTask(mAdapter.getDataUrl())).execute();
		}

		/**
		 * Only switches to next-page mode; no request starts here.
		 */
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			pullDown=false;
		}

	}

	protected class BaseOnLastItemVisibleListener implements
			PullToRefreshBase.OnLastItemVisibleListener {

		@Override
		public void onLastItemVisible() {
			Log.e(TAG, "end 更新");
			if (loadingMore) {
				return;
			}
			pullDown=false;
			// When getIsLast is true there are no more pages, so the footer shows everything
			// loaded and any refresh spinner stops.
			if (!mAdapter.getIsLast()) {
				footerShowLoading();
				loadingMore = true;
				(new GetDataTask(mAdapter.getMoreDataUrl()))
						.execute();
			} else {
				footerShowAll();
				mPullRefreshListView.onRefreshComplete();
			}
		}
	}

	protected class GetDataTask extends AsyncTask<Void, Void, String[]> {

		String dataUrl = "";
		// The mode this request was made in; the shared flag may change before it answers.
		boolean pullDown = BaseFragment.this.pullDown;

		public GetDataTask(String dataUrl) {
			this.dataUrl = dataUrl;
		}

		/** Shows this request's answer in its own mode. */
		protected void showPage(String data) {
			// Restoring the flag makes showData clear or append for this request even if a
			// listener changed it meanwhile; loadingMore is cleared only for a next page, the only
			// kind that sets it.
			BaseFragment.this.pullDown = pullDown;
			if (!pullDown) {
				loadingMore = false;
			}
			showData(data);
		}

		/**
		 * No background work is done; the task exists so onPostExecute runs on the main thread,
		 * where the cache check and the HTTP call start.
		 */
		@Override
		protected String[] doInBackground(Void... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Example: a first load with forceFlushData false and a cached value shows that value
			// with no request; after a pull, forceFlushData is true and the cache is skipped.
			String value = null;
			// Next pages are never cached, so only a first page looks there.
			if (!forceFlushData && pullDown) {
				value = mAdapter
						.getDataCache(AppConfig.CACHE_TIME_VEDIO_LIST);
			} else {
				Log.d(TAG, "强制更新");
			}
			// Cleared whether or not it was used, so one pull forces just one network load.
			forceFlushData = false;
			if (value == null) {
				this.onRemoteData();
			} else {
				Log.e(TAG, "使用缓存");
				NewDataToast.makeText(mContext,
						getString(R.string.new_data_toast_none), false)
						.show();
				showPage(value);
			}
			super.onPostExecute(result);
		}

		/**
		 * The response handler is created on the main thread, so its callbacks run there and can
		 * touch the views directly.
		 */
		protected void onRemoteData() {
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(this.dataUrl, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(final int statusCode,
						final Header[] headers, final byte[] response) {
					System.out.println("get sucess");
					// Decodes the bytes with the platform default charset.
					String data = new String(response);
					if(pullDown){
						// 设置缓存
						Log.e(TAG, "设置cache");
						mAdapter.setDataCache(data);
					}
					// 显示数据
					showPage(data);
					// The footer is set after showPage, so it reads getIsLast once the new items
					// are in.
					if (mAdapter.getIsLast()) {
						footerShowAll();
					} else {
						footerShowLoading();
					}
				}

				@Override
				public void onProgress(int bytesWritten, int totalSize) {
					System.out.println("bytesWritten:" + bytesWritten);
					System.out.println("totalSize:" + totalSize);
					super.onProgress(bytesWritten, totalSize);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] errorResponse, Throwable e) {
					System.out.println("get fail");
					// 获取缓存: only a failed first page falls back to it
					String cacheData = pullDown ? mAdapter.getDataCache() : null;
					// With null (a next page, or no cache), showData keeps the list and only stops
					// the spinner and hides the loading view.
					showPage(cacheData);
					// 加载失败
					footerShowFail();
				}
			});
		}
	}

	/**
	 * Null data changes no items but still ends the refresh, resets the pull mode and hides the
	 * loading view; other data clears the adapter only in first-page mode, then dataFormat adds
	 * items.
	 */
	protected void showData(String data) {
		if (data != null) {
			if(pullDown){
				Log.e(TAG, "清除数据");
				mAdapter.clearAllData();
				
			}
			dataFormat(data);
			mAdapter.notifyDataSetChanged();
		}
		mPullRefreshListView.onRefreshComplete();
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		Log.e(TAG, "show data end");
		loadEnd();
	}

	/**
	 * loadEnd and loadStart need sv_loading inside rootView.
	 */
	protected void loadEnd() {
		rootView.findViewById(R.id.sv_loading).setVisibility(View.GONE);
	}

	protected void loadStart() {
		rootView.findViewById(R.id.sv_loading).setVisibility(View.VISIBLE);
	}

	/**
	 * Parses one response into mAdapter; showData has already cleared it for a first page and
	 * notifies it afterwards.
	 */
	protected abstract void dataFormat(String data);

}
