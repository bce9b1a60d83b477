/*
 * Base for paged list adapters. Subclasses supply the items per row, the cache key and the
 * first-page and next-page URLs. This class keeps the item list, the ad list, paging state and a
 * DBCache for responses. The constructor runs init, which builds the image display options and
 * initializes the ImageLoader singleton, and then opens the cache. getCount and getItem read
 * dataList, while getNoAdCount subtracts ads so subclasses can compute the next-page offset.
 */
package com.raldelor.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.BaseAdapter;

import com.raldelor.app.R;
import com.raldelor.client.AnimateDisplayListener;
import com.raldelor.client.db.DBCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

public abstract class ListBaseAdapter extends BaseAdapter {
    /**
     * MusicListAdapter and SearchAdpter multiply this by getNoAdCount to get the next-page offset.
     */
    abstract public int getRowItemCount();
    //默认缓存的参数key
    abstract public String getDataCacheKey();
    //默认数据请求的url
    abstract public String getDataUrl();
    //加载更多数据的url
    abstract public String getMoreDataUrl();

    protected Bundle args;
    protected Context mContext;

    protected int page = 0;  //当前请求页码
    protected boolean isLast = false;  //是否是最后一页数据
    /**
     * Zero marks the first page; setDataCache writes only while it is zero.
     */
    protected int lastItemId = 0;

    protected DBCache dbCache = null;
    protected String TAG = "ListBaseAdapter";
    protected ArrayList<Object> dataList;
    protected ArrayList<Object> adDataList;  //应用自己定义的广告

    protected AnimateDisplayListener animateDisplayListener;
    /**
     * Field initializers run before the constructor body, so init sees this value when it builds
     * the options.
     */
    protected ImageScaleType imageScaleType = ImageScaleType.EXACTLY;//默认比例
    protected DisplayImageOptions options;
    protected ImageLoader imageLoader;

    public ListBaseAdapter(Context context) {
        mContext = context;
        // init runs before dbCache is created, so any override of init cannot use dbCache.
        init();
        dbCache = new DBCache(context);       //开启缓存
    }

    protected void init(){
        dataList = new ArrayList<Object>();
        adDataList = new ArrayList<Object>();

        animateDisplayListener = new AnimateDisplayListener();
        // RGB_565 keeps no alpha and uses two bytes per pixel, half of ARGB_8888, to reduce memory
        // use.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.load)    //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.load) //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.load) //设置图片加载/解码过程中错误时候显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)  //设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中
                .imageScaleType(imageScaleType)
                .considerExifParams(true)       //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .displayer(new SimpleBitmapDisplayer())
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(3)
                .memoryCache(new WeakMemoryCache())  //缓冲策略
                .build();

        // ImageLoader is a process-wide singleton, so every adapter constructed passes its
        // configuration to the same instance.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    public void setDataCache(String data) {
        // 设置缓存
        if (getLastItemId() == 0) {//只有在第一页才设置缓存
            String key = getDataCacheKey();
            Log.e(TAG, "设置缓存key:" + key);
            dbCache.set(key, data);
        }
    }

    public String getDataCache() {
        String key = getDataCacheKey();
        Log.e(TAG, "获取缓存key:" + key);
        return dbCache.get(key);
    }

    /**
     * effectiveTime is passed to DBCache.get unchanged.
     */
    public String getDataCache(int effectiveTime) {
        String key = getDataCacheKey();
        Log.e(TAG, "获取缓存key:" + key);
        return dbCache.get(key, effectiveTime);
    }

    public boolean getIsLast() {
        return isLast;
    }

    public void setIsLast(boolean isLast) {
        this.isLast = isLast;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void pageIncr(){
        this.page++;
    }

    public int getLastItemId() {
        return this.lastItemId;
    }

    public void setLastItemId(int lastItemId) {
        this.lastItemId = lastItemId;
    }

    public void setArgs(Bundle args) {
        this.args = args;
    }

    public void addData(Object item) {
        dataList.add(item);
    }

    public void clearAllData() {
        // New lists are created instead of clearing the old ones, so a list returned earlier by
        // getDataList keeps its old items.
        dataList = new ArrayList<Object>();
        adDataList = new ArrayList<Object>();
    }

    public void addAdData(Object item) {
        adDataList.add(item);
    }

    /**
     * 移除广告项后的数据项总量
     *
     * @return int
     */
    public int getNoAdCount() {
        // Ads are counted inside dataList; for example, 22 items of which 2 are ads gives 20.
        return dataList.size() - adDataList.size();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int pos) {
        return dataList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The row position doubles as the item id.
        return pos;
    }

    public ArrayList<Object> getDataList() {
        return dataList;
    }
}
