/*
 * Central app settings and request building. Static fields hold preference key names, device
 * values filled through static setters, and the server base path. Each get...Url method
 * concatenates a query onto that base path and passes it through baseParamsUrl, which appends
 * device identifiers, screen size and version code. One AppConfig instance, bound to the first
 * Activity given to getConfig, reads and writes typed values in a single private SharedPreferences
 * file: ad visibility, first start, quality, mobile-network play and download, and update-check
 * timing. It also classifies the active network, with static and instance variants of the same
 * logic.
 */
package com.raldelor.client;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raldelor.client.common.StringUtils;

import java.util.Date;

public class AppConfig
{

	public static String appCommonName = "raldelor";
	/**
	 * checkupConfig is the key for the update-check on/off switch, and nextCheckupConfig the key
	 * under which the next check time is stored in epoch seconds.
	 */
	public static String checkupConfig = "checkup_config";
	public static String nextCheckupConfig = "next_checkup_config";
	
	/**
	 * Keys for whether playback and downloads may use a mobile network; their read defaults
	 * differ, true for play and false for download.
	 */
	public static String mobileNetworkPlayConfig = "mobile_network_play_config";
    public static String mobileNetWorkDownloadConfig = "mobile_network_download_config";
    
    public static String globalDefaultQualityId = "default_quality_id";
    public static String isFirstStart = "is_first_start";
    
    /**
     * Ad position names that can serve as the pos key for getADIsShow and setAdIsShow, which keep
     * one boolean per key.
     */
    public static String AD_VIDEO_INTERSTITIAL = "AD_VIDEO_INTERSTITIAL";
    public static String AD_VIDEO_PAUSE = "AD_VIDEO_PAUSE";
    public static String AD_VIDEO_PLAYEND = "AD_VIDEO_PLAYEND";
    public static String AD_BANNER = "AD_BANNER";
    
    /**
     * Read by baseParamsUrl each time a URL is built, so requests made before the setters run
     * carry these initial values.
     */
    public static String imei = "";
    public static String androidId = "";
    public static int displayWidth = 0;
    public static int displayHeight = 0;
    
    /**
     * Codes returned by getNetworkType; 0 means no active network or a type that is not
     * classified.
     */
    public static final int NETTYPE_WIFI = 0x01;
	public static final int NETTYPE_CMWAP = 0x02;
	public static final int NETTYPE_CMNET = 0x03;
	
	/**
	 * In-memory copy of the mobile-download setting, changed together with the stored preference
	 * by setMobileNetworkDownload.
	 */
	private static boolean downloadFor3G = false;
	/**
	 * Stays 0 until setVersionCode is called, and is sent as version= by baseParamsUrl.
	 */
	private static int versionCode = 0; 
	
	/**
	 * Base path for every request URL; update checks go to AppVersion.php under it, everything
	 * else to index.php with an m= selector.
	 */
	public static String APP_URL = "http://app.videoclient.example/app/";
	
	public static int CACHE_TIME_VEDIO_LIST = 600;
	public static String CACHE_KEY_INDEX_LIST = "index_list";
	public static String CACHE_KEY_CHANNEL_LIST ="channel_list";
	
	public static String  getUpdateSettingUrl(){
		String url =APP_URL+"index.php?m=updatesetting";
		url = baseParamsUrl(url);
		return url;
	}
	
	/**
	 * Example: showcount 10 gives APP_URL + "index.php?m=index&showcount=10", and because a '?' is
	 * already present baseParamsUrl appends "&__ii=...&version=...".
	 */
	public static String  getIndexUrl(int showcount){
		String url =APP_URL+"index.php?m=index&showcount="+showcount;
		url = baseParamsUrl(url);
		return url;
	}
	public static String  getVedioImgUrl(long mVedioId){
		String url =APP_URL+"index.php?m=videoimgurl&aid="+mVedioId;
		url = baseParamsUrl(url);
		return url;
	}
	public static String  getVideoUrl(int showcount,String authors){
		String url =APP_URL+"index.php?m=video&showcount="+showcount+"&authors="+authors;
		url = baseParamsUrl(url);
		return url;
	}
	public static String  getAuthorUrl(int showcount){
		String url =APP_URL+"index.php?m=author&showcount="+showcount;
		url = baseParamsUrl(url);
		return url;
	}
	public static String  getFmUrl(int showcount){
		String url =APP_URL+"index.php?m=fm&showcount="+showcount;
		url = baseParamsUrl(url);
		return url;
	}
	public static String  getFmDetailUrl(String id,int showcount){
		String url =APP_URL+"index.php?m=fmdetail&id="+id+"&showcount="+showcount;
		url = baseParamsUrl(url);
		return url;
	}
	public static String  getFocusrUrl(String authors,int showcount){
		String url =APP_URL+"index.php?m=author&action=focus&authors="+authors+"&showcount="+showcount;
		url = baseParamsUrl(url);
		return url;
	}
	public static String getChannelUrl(){
		String url = APP_URL+"index.php?m=channel";
		url = baseParamsUrl(url);
		return url;
	}
	public static String getChannelMoreUrl(int id,int showcount){
		String url = APP_URL+"index.php?m=channelmore&id="+id+"&showcount="+showcount;
		url = baseParamsUrl(url);
		return url;
	}
	public static String getChannelVedioUrl(int id,int showcount){
		String url = APP_URL+"index.php?m=channelvedio&id="+id+"&showcount="+showcount;
		url = baseParamsUrl(url);
		return url;
	}
	public static String getHeroTypeUrl(int showcount,String word){
		String url = APP_URL+"index.php?m=herotype&showcount="+showcount+"&word="+word;
		url = baseParamsUrl(url);
		return url;
	}
	public static String getHeroVedioUrl(int id,int showcount){
		String url = APP_URL+"index.php?m=herovediolist&id="+id+"&showcount="+showcount;
		url = baseParamsUrl(url);
		return url;
	}
	public static String getNewsUrl(int showcount,int typeId) {
		String url = APP_URL+"index.php?m=news&showcount="+showcount+"&typeid="+typeId;
		url = baseParamsUrl(url);
		return url;
	}
	public static String getLiveUrl(int showcount){
		String url = APP_URL+"index.php?m=live&showcount="+showcount;
		url = baseParamsUrl(url);
		return url;
	}
	public static String getLivePlayUrl(int id){
		String url = APP_URL+"index.php?m=liveplayurl&id="+id;
		url = baseParamsUrl(url);
		return url;
	}
	public static String getSearchVedioUrl(int showcount,String word){
		String url = APP_URL+"index.php?m=search&word="+word+"&showcount="+showcount;
		url = baseParamsUrl(url);
		return url;
	}
	public static String getNewsDetailUrl(int id){
		String url = APP_URL+"index.php?m=newsdetail&id="+id;
		url = baseParamsUrl(url);
		return url;
	}
	public static String getVedioPlayUrl(int vid){
		String url = APP_URL+"index.php?m=play&aid="+vid;
		url = baseParamsUrl(url);
		return url;
	}
	/**
	 * Same m=play endpoint as getVedioPlayUrl, told apart only by action=download; the id is a
	 * long here and an int there.
	 */
	public static String getDownloadUrl(long vid){
		String url = APP_URL+"index.php?m=play&action=download&aid="+vid;
		url = baseParamsUrl(url);
		return url;
	}
	
	/**
	 * The versionCode parameter goes into vercode=, while baseParamsUrl separately appends the
	 * static stored version code as version=.
	 */
	public static String getCheckUpdataUrl(int versionCode, String versionName,String channel) {
		String url = APP_URL+"AppVersion.php?vercode="+versionCode+"&ver="+versionName+"&channel="+channel;
		url = baseParamsUrl(url);
		return url;
	}
	
	public static String getHotWordUrl() {
		String url = APP_URL+"index.php?m=hotword";
		url = baseParamsUrl(url);
		return url;
	}
	
	/**
	 * With "…index.php?m=hotword" the '?' sits at an index above 0, so
	 * "&__ii=<imei>&__aa=<androidId>&_width=<w>&height=<h>&version=<code>" is added. A url with no
	 * '?', or with '?' only at index 0, gets the same string prefixed with "?" instead of "&".
	 */
	public static String baseParamsUrl(String url){
		
		String p = "__ii="+getImei()+"&__aa="+getAndroidId()+"&_width="+getDisplayWidth()+"&height="+getDisplayHeight()+"&version="+getVersionCode();
		if(url.indexOf('?')>0){
			url += "&"+p;
		}else{
			url += "?"+p;
		}
		return url;
	}
	
	public static boolean downloadFor3G(){
		return downloadFor3G;
	}
	
	public static void setDownloadFor3G(boolean value){
		downloadFor3G = value;
	}
	
	public static class Baidu{
    	public static String bannerID = "YOUR_BAIDU_BANNER_ID";
    	public static String splashID = "YOUR_BAIDU_SPLASH_ID";
    }
	
	private static AppConfig instance = null;
	private Activity activity = null;
	
	private AppConfig(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * The first call creates the instance; later calls return it and ignore their Activity, so
	 * every preference and connectivity lookup goes through the first Activity passed.
	 */
	public static AppConfig getConfig(Activity activity){
		if (instance == null){
			instance = new AppConfig(activity);			
		}
		return instance;
	}
	
	//获得广告的显示与隐藏
	public boolean getADIsShow(String pos){
		// A position that was never set counts as shown, since the default is true.
		return getConfigBoolean(pos, true);
	}
	public void setAdIsShow(String pos,boolean s){
		setConfigBoolean(pos, s);
	}
	
	//是不是第一次启动
	public boolean isFirstStart(){
		// Reports true until false has been stored through setFirstStart.
		return getConfigBoolean(isFirstStart, true);
	}
	public void setFirstStart(boolean b){
		setConfigBoolean(isFirstStart, b);
	}
	
	//默认的清晰度
	public int getGlobalDefaultQualityId(){
		// Returns 0 when no quality has been stored.
		return getConfigInt(globalDefaultQualityId, 0);
	}
	
	public void setGlobalDefaultQualityId(int id){
		setConfigInt(globalDefaultQualityId, id);
	}
	
	//是否允许3G来播放
	public boolean isMobileNetworkPlay(){
		return getConfigBoolean(mobileNetworkPlayConfig, true);
	}
	
	public void setMobileNetworkPlay(boolean value){
		setConfigBoolean(mobileNetworkPlayConfig, value);
	}

	// 下载
	public boolean isMobileNetworkDownload(){
		return getConfigBoolean(mobileNetWorkDownloadConfig, false);
	}
	
	/**
	 * Writes both the static flag read by downloadFor3G() and the preference, so the in-memory and
	 * stored values match after this call.
	 */
	public void setMobileNetworkDownload(boolean value){
		setDownloadFor3G(value);
		setConfigBoolean(mobileNetWorkDownloadConfig, value);
	}
	
	//是否检查更新
	public boolean isCheckup(){
		return getConfigBoolean(checkupConfig, true);
	}
	
	public void setCheckup(boolean value){
		setConfigBoolean(checkupConfig, value);
	}

	//下次的检查更新时间，三天后
	public void setNextCheckupTime(){
		// Current time in epoch seconds plus 60*60*24*3 = 259200 seconds; for example, a current
		// time of 1,000,000 stores 1,259,200.
		int nextCheckupTime =(int)(new Date().getTime()/1000)+60*60*24*3; 
		setConfigInt(nextCheckupConfig, nextCheckupTime);
	}
	
	//获得下次的升级时间
	public int getNextCheckupTime(){
		return getConfigInt(nextCheckupConfig, 0);
	}
	
	public boolean nowIsNextCheckupTime(){
		int nextCheckupTime = getNextCheckupTime(); 
		int nowTime = (int) (new Date().getTime()/1000);
		// The comparison is strict, so it is false at the stored second itself. When nothing is
		// stored, the default of 0 makes it true at once.
		return nowTime>nextCheckupTime;
	}
	
	/**
	 * 获取preference
	 */
	public SharedPreferences getSharedPreferences() {
		// Every getter and setter reopens the private file "preferencesFile" through the bound
		// Activity, so all keys share one store.
		return activity.getSharedPreferences("preferencesFile", Activity.MODE_PRIVATE);
	}
	
	/**
	 * 保存preference,以boolean类型方式
	 */
	public void setConfigBoolean(String key, boolean value){
		SharedPreferences.Editor  editor = getSharedPreferences().edit();
		editor.putBoolean(key, value);
		// commit() writes synchronously before returning, so a read straight after sees the new
		// value.
		editor.commit();
	}
	
	public void setConfigInt(String key,int value){
		SharedPreferences.Editor  editor = getSharedPreferences().edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	/**
	 * 读取preference,以boolean类型方式
	 */
	public boolean getConfigBoolean(String key, boolean defaultValue){
		return getSharedPreferences().getBoolean(key, defaultValue);
	}
	
	public int getConfigInt(String key,int defaultValue){	
		return getSharedPreferences().getInt(key, defaultValue) ;
	}
	
	public void setConfigString(String key,String value){
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public String getConfigString(String key){
		// A missing key reads as an empty string rather than null.
		return getSharedPreferences().getString(key, "");
	}
	
	public boolean isNetworkConnected() {
	    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    // False when there is no active network; also true while a connection is still being set
	    // up.
	    return ni != null && ni.isConnectedOrConnecting();
	}

	
	/**
	 * Wi-Fi gives NETTYPE_WIFI. For mobile, extra info that lowercases to "cmnet" (for example
	 * "CMNET") gives NETTYPE_CMNET, any other non-empty extra info gives NETTYPE_CMWAP, and empty
	 * extra info gives 0. Other network types and no network also give 0.
	 */
	public int getNetworkType() {
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();

		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			if(!StringUtils.isEmpty(extraInfo)){
				if (extraInfo.toLowerCase().equals("cmnet")) {
					netType = NETTYPE_CMNET;
				} else {
					netType = NETTYPE_CMWAP;
				}
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = NETTYPE_WIFI;
		}
		return netType;
	}
	
	/**
	 * Static form of the instance method, for callers holding only a Context; the logic and
	 * results are the same.
	 */
	public static boolean isNetworkConnected(Context mContext) {
	    ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    return ni != null && ni.isConnectedOrConnecting();
	}

	
	public static int getNetworkType(Context mContext) {
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();

		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			if(!StringUtils.isEmpty(extraInfo)){
				if (extraInfo.toLowerCase().equals("cmnet")) {
					netType = NETTYPE_CMNET;
				} else {
					netType = NETTYPE_CMWAP;
				}
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = NETTYPE_WIFI;
		}
		return netType;
	}
	
	public static void setVersionCode(int setVersionCode){
		AppConfig.versionCode = setVersionCode;
	}
	
	public static int getVersionCode(){
		return AppConfig.versionCode;
	}
	
	/**
	 * Reads versionCode from this app's installed package info and returns 0 if the lookup throws
	 * NameNotFoundException; it does not change the static value kept by setVersionCode.
	 */
	public static int  getVersionCode(Context mContext){
		int i = 0;
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			i =  info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return i;
	}
	
	public static void  setImei(String setImei){
		AppConfig.imei = setImei;
	}
	
	public static String  getImei(){
		return AppConfig.imei;
	}
	
	public static void  setAndroidId(String setAndroidId){
		AppConfig.androidId = setAndroidId;
	}
	
	public static String  getAndroidId(){
		return AppConfig.androidId;
	}
	
	public static void  setDisplayWidth(int width){
		AppConfig.displayWidth = width;
	}
	
	public static int  getDisplayWidth(){
		return AppConfig.displayWidth;
	}
	
	public static void  setDisplayHeight(int height){
		AppConfig.displayHeight = height;
	}
	
	public static int  getDisplayHeight(){
		return AppConfig.displayHeight;
	}

}
