/*
 * Binds a pull-to-refresh list to a ListBaseAdapter and fills it page by page. The first page
 * comes from the adapter's cache or from the network, and later pages load when the list's end
 * becomes visible. Every answer, from cache or network, goes through GetDataTask.showPage into
 * showData. showData clears the adapter on a first page, parses the JSON through dataFormat, ends
 * the refresh and sends LOAD_END to the handler. The shared flags pullDown and loadingMore carry
 * the request mode between these steps. initViewData attaches the listeners, adapter and footer,
 * so it must run before setRefreshing for loaded rows to appear.
 */
package com.raldelor.client.adapter.data;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldelor.app.R;
import com.raldelor.client.AppConfig;
import com.raldelor.client.adapter.ListBaseAdapter;
import com.raldelor.client.helper.DataFormat;
import com.raldelor.client.widget.NewDataToast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 操作列表的通用类
 *
 */
public class ListViewData {
    //加载完成
    public final static int LOAD_END = 1;
    protected PullToRefreshListView mPullRefreshListView = null;
    protected Context mContext = null;
    protected ListView actualListView = null;
    protected ListBaseAdapter mAdapter;
    protected Handler mHandler = null;
    /**
     * Mode that showData puts back after every answer; setPullMode changes it, while
     * InitContentRunnable forces PULL_FROM_START for the initial load.
     */
    protected Mode defaultPullMode = Mode.PULL_FROM_START;
    /**
     * Holds three layouts, and the footerShow methods make exactly one of them visible at a time.
     */
    protected View lvFooter = null;//列表底部视图
    protected LayoutInflater inflater = null;
	protected LinearLayout lvFooterLoadAll = null;
    protected LinearLayout lvFooterLoadFail = null;
    protected LinearLayout lvFooterLoadIng = null;
    protected String TAG = "ListViewData";
    /**
     * True for a pull-down or initial load, false for a next-page load. It decides whether
     * showData clears the adapter first and whether a successful response is written to the cache.
     * Each request keeps the value it was made with.
     */
    protected boolean pullDown = true;
    /** True while a next-page request is under way; the list's end starts no other until it answers. */
    protected boolean loadingMore = false;

    /**
     * Only stores the references, so no view is touched until initViewData runs.
     */
    public ListViewData(PullToRefreshListView mPullRefreshListView, LayoutInflater inflater, Context mContext, ListBaseAdapter mAdapter, Handler mHandler) {
        this.mPullRefreshListView = mPullRefreshListView;
        this.mAdapter = mAdapter;
        this.mContext = mContext;
        this.mHandler = mHandler;
        this.inflater = inflater;
    }


    /**
     * 下拉 上拉刷新设置
     */
    public void initViewData() {
        mPullRefreshListView.setOnRefreshListener(new BaseOnRefreshListener2());//下拉 上拉刷新事件
        mPullRefreshListView.setOnLastItemVisibleListener(new BaseOnLastItemVisibleListener());//滚动条到达底部的操作
        actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setAdapter(mAdapter);
        setFooterView();
        System.out.println("initList");
    }


    public void setRefreshing() {
        // Posting to the list view runs the initial load on the UI thread 100 ms later, rather
        // than inside the caller.
        mPullRefreshListView.postDelayed(new InitContentRunnable(), 100);
    }

    public void setPullMode(Mode mode) {
        defaultPullMode = mode;
    }

    /**
     * 显示数据
     *
     * @param json_data
     */
    protected void showData(String json_data) {
        if (json_data != null) {

            // Clearing only on a first-page load lets next pages append to the rows already shown.
            if (pullDown) {
                Log.e(TAG, "清除数据");
                mAdapter.clearAllData();
            }
            dataFormat(json_data);
            mAdapter.notifyDataSetChanged();
        }
        // These steps also run when json_data is null, so a failed request still stops the spinner
        // and notifies the handler.
        mPullRefreshListView.onRefreshComplete();
        mPullRefreshListView.setMode(defaultPullMode);
        mHandler.sendEmptyMessage(LOAD_END);
        Log.e(TAG, "show data end");
    }


    /**
     * 设置滚动到底部的
     */
    protected void setFooterView() {
        // Looks up its own copy of the list view, so it works without the actualListView field.
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        lvFooter = inflater.inflate(R.layout.list_footer, null);
        actualListView.addFooterView(lvFooter);//设置列表底部视图
        lvFooterLoadAll = (LinearLayout) lvFooter.findViewById(R.id.load_all);
        lvFooterLoadFail = (LinearLayout) lvFooter.findViewById(R.id.load_fail);
        lvFooterLoadIng = (LinearLayout) lvFooter.findViewById(R.id.load_ing);
        lvFooterLoadFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the failure footer reruns the end-of-list path, which retries the next
                // page unless one is pending or the adapter reports the last page.
                new BaseOnLastItemVisibleListener().onLastItemVisible();
            }
        });
    }


    /**
     * 设置最终
     */
    protected void footerShowAll() {
        // The null check lets footer updates run before setFooterView without failing.
        if (lvFooter != null) {
            lvFooterLoadAll.setVisibility(View.VISIBLE);
            lvFooterLoadFail.setVisibility(View.GONE);
            lvFooterLoadIng.setVisibility(View.GONE);
        }
    }

    /**
     * 设置加载状态
     */
    protected void footerShowLoading() {
        if (lvFooter != null) {
            lvFooterLoadIng.setVisibility(View.VISIBLE);
            lvFooterLoadAll.setVisibility(View.GONE);
            lvFooterLoadFail.setVisibility(View.GONE);
        }
    }

    /**
     * 设置请求失败
     */
    protected void footerShowFail() {
        if (lvFooter != null) {
            lvFooterLoadFail.setVisibility(View.VISIBLE);
            lvFooterLoadAll.setVisibility(View.GONE);
            lvFooterLoadIng.setVisibility(View.GONE);
        }
    }

    protected void dataFormat(String jsonData) {
        // Parsing is delegated here so a subclass can override it for another data format.
        DataFormat.formatVideo(mAdapter,jsonData);
    }


    /**
     * 异步请求远程数据
     *
     * @note 当拉动滚动条到达底部的时候触动
     */
    protected class BaseOnLastItemVisibleListener implements PullToRefreshBase.OnLastItemVisibleListener {
        @Override
        public void onLastItemVisible() {
            Log.e(TAG, "end 更新");
            // Returns while a next-page request is under way, so repeated end-of-list events start
            // only one request.
            if (loadingMore) {
                return;
            }
            // Set before the task is built because GetDataTask copies the flag when it is created.
            pullDown = false;
            if (!mAdapter.getIsLast()) {
                footerShowLoading();
                loadingMore = true;
                new GetDataTask(mAdapter.getMoreDataUrl()).execute();
            } else {
                footerShowAll();
                // With no more pages it only ends any refresh indicator and shows the all-loaded
                // footer.
                mPullRefreshListView.onRefreshComplete();
            }
        }
    }

    /**
     * 下拉刷新
     */
    protected class BaseOnRefreshListener2 implements OnRefreshListener2<ListView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Records the pull time as the last-updated label, with date and time abbreviated.
            String label = DateUtils.formatDateTime(mContext.getApplicationContext(),
                    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            Log.e(TAG, "拉取更新");
            pullDown = true;
            mAdapter.setLastItemId(0);
            // The first-page request runs with pullDown true, so its answer replaces the list and
            // is written to the cache.
            new GetDataTask(mAdapter.getDataUrl()).execute();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Only switches the mode; the next page is requested from onLastItemVisible, not here.
            pullDown = false;
        }
    }

    /**
     * 通过AsyncTask获取网络数据
     */
    protected class GetDataTask extends AsyncTask<Void, Void, String[]> {

        String dataUrl = "";
        /** The mode this request was made in; the shared flag may change before it answers. */
        boolean pullDown = ListViewData.this.pullDown;

        public GetDataTask(String dataUrl) {
            this.dataUrl = dataUrl;
            Log.e(TAG, dataUrl);
        }

        /** Shows this request's answer in its own mode. */
        protected void showPage(String json_data) {
            // Restores the shared flag to this request's mode before showData reads it. If a
            // refresh starts while a next-page request is pending, each answer still clears or
            // appends according to its own mode.
            ListViewData.this.pullDown = pullDown;
            if (!pullDown) {
                // Only a next-page answer releases the lock, because only onLastItemVisible sets
                // it.
                loadingMore = false;
            }
            showData(json_data);
        }

        @Override
        protected String[] doInBackground(Void... params) {
            // Returns no result, so onPostExecute always receives null; the real work starts on
            // the UI thread there.
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // For a first page, a cache younger than CACHE_TIME_VEDIO_LIST is shown instead of
            // contacting the server, with a toast saying there is no new data. Next pages are never
            // cached.
            String cache = pullDown ? mAdapter.getDataCache(AppConfig.CACHE_TIME_VEDIO_LIST) : null;
            if (cache == null) {
                onRemoteData();
            } else {
                NewDataToast.makeText(mContext, mContext.getString(R.string.new_data_toast_none), false).show();
                showPage(cache);
            }
            super.onPostExecute(result);
        }

        /***
         * 远程获取数据
         */
        protected void onRemoteData() {
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(dataUrl,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            System.out.println("get sucess");
                            // Decodes the bytes with the platform's default charset.
                            String json_data = new String(responseBody);
                            if (pullDown) {
                                Log.e(TAG, "设置cache");
                                mAdapter.setDataCache(json_data);
                            }
                            showPage(json_data);
                            // Checked after showPage, so the footer follows the adapter's state
                            // once this page has been added.
                            if (mAdapter.getIsLast()) {
                                footerShowAll();
                            } else {
                                footerShowLoading();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            System.out.println("get fail");
                            // A first page falls back to the cache with no age limit. A next
                            // page, or no cache, gives showData null, which only ends the refresh.
                            String json_data = pullDown ? mAdapter.getDataCache() : null;
                            showPage(json_data);
                            // Shows the failure footer even when a first page was filled from the
                            // cache.
                            footerShowFail();
                        }
                    });
        }
    }


    /**
     * 初始化页面的内容
     */
    protected class InitContentRunnable implements Runnable {
        @Override
        public void run() {
            // Stops any running refresh indicator and resets the mode before the initial load.
            mPullRefreshListView.onRefreshComplete();
            mPullRefreshListView.setMode(Mode.PULL_FROM_START);
            Log.e(TAG, "init content");
            pullDown = true;
            mAdapter.setLastItemId(0);
            // A fresh cache is shown straight away without a toast. Otherwise GetDataTask checks
            // the cache again and then contacts the server.
            String cache = mAdapter.getDataCache(AppConfig.CACHE_TIME_VEDIO_LIST);
            if (cache == null) {
                new GetDataTask(mAdapter.getDataUrl()).execute();
            } else {
                showData(cache);
            }
        }
    }

}
