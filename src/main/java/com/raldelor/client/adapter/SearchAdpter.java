/*
 * Search results adapter whose URLs and cache key come from the search word in the args bundle, so
 * setArgs must supply key "search" before any load.
 */
package com.raldelor.client.adapter;

import android.content.Context;

import com.raldelor.client.AppConfig;

//--搜索适配器
public class SearchAdpter extends VideoAdapter {
    public static String argSearchWord = "search";

    public SearchAdpter(Context context) {
        super(context);
    }

    @Override
    public String getDataCacheKey() {
        return "list_search_" + getSearchWord() + "_" + getLastItemId();
    }

    @Override
    public String getDataUrl() {
        return AppConfig.getSearchVedioUrl(0, getSearchWord());
    }

    @Override
    public String getMoreDataUrl() {
        // The next-page offset is the number of non-ad items times the items per row.
        return AppConfig.getSearchVedioUrl(this.getNoAdCount() * this.getRowItemCount(), getSearchWord());
    }

    public String getSearchWord() {
        return this.args.getString(SearchAdpter.argSearchWord);
    }
}
