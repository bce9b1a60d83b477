/*
 * Hosts the app's main screen, where a bottom menu swaps five content fragments inside one
 * container and an embedded music panel plays track lists. Player state travels as broadcasts on
 * one private action string: the play/pause button and openWindow send them, and dynamicReceiver
 * updates the play icon and the spinning entry animation, or opens the panel for a "playfm"
 * request. showMusicWindow binds the panel views on first use, stores the current item and posts
 * InitContentRunnable. That runnable takes track data from the saved last playlist, the adapter
 * cache or the network and passes it to showData, which fills the list and starts the first track.
 * onCreate also registers the download network receiver and sets up push, device and display
 * settings, the banner ad and the update check; onDestroy unregisters both receivers and stops the
 * player.
 */
package com.raldelor.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.raldelor.app.R;
import com.raldelor.client.adapter.ListBaseAdapter;
import com.raldelor.client.adapter.MusicListAdapter;
import com.raldelor.client.common.UpdateManager;
import com.raldelor.client.data.ListCellFm;
import com.raldelor.client.db.DBCache;
import com.raldelor.client.download.show.DownloadListActivity;
import com.raldelor.client.helper.DataFormat;
import com.raldelor.client.util.ObjectSerializable;
import com.raldelor.client.util.Player;
import com.raldelor.client.util.PreferenceUtils;
import com.raldelor.client.util.UpdateSetting;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mozillaonline.lol.DownloadManager;
import com.mozillaonline.lol.downloads.DownloadReceiver;
import com.mozillaonline.lol.downloads.DownloadService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.ui.fragments.CommunityMainFragment;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MainActivity2 extends FragmentActivity implements View.OnClickListener {

	/*
	 * UI 
	 */
	// Fragment对象
	private FragmentMainVideo fgVideo;
	/**
	 * Each tab fragment stays null until setChioceItem first selects its index; after that it is
	 * only hidden and shown, never re-added, so its state survives tab switches.
	 */
	private AuthorFragment fgAuthor;
	private FragmentMainMy fgMy;
	private FmFragment fgFm;
	FragmentManager fManager;

	/**
	 * The community fragment for the chat tab, created with its back button hidden because it is
	 * shown as a tab rather than as a pushed screen.
	 */
	private CommunityMainFragment fgChat;
	
	private FrameLayout flContent;
	private LinearLayout mLoadingView;
	private FrameLayout flayout;
	/*-----UI--------*/
	
	/*
	 * 播放器相关
	*/
	private ImageButton ibMusicPause;
	/**
	 * musicProgress, playercontent and musicList stay null until initPlayer runs; several methods
	 * treat a null playercontent as "panel not built yet".
	 */
	private SeekBar musicProgress;
	RelativeLayout playercontent;
	ListView musicList;
	//标题栏
	private ImageView titlebarDownload;
	private ImageView titlebarSearch;
	private ImageView titlebarSettings;
	
	ImageView closeWindow;
	ImageView ivCellImg;
	TextView tvMusicTip;
	/**
	 * Loaded in onCreate with a linear interpolator; it runs on ivPlayerEntry only while music is
	 * playing and the panel is closed.
	 */
	Animation operatingAnim;
	private ImageView ivPlayerEntry;
	private RelativeLayout playerEntry;
	/**
	 * Static, so one Player outlives a single activity instance; onDestroy stops it and sets it
	 * back to null so the next instance builds a fresh one.
	 */
	private static Player player;
	/**
	 * Replaced on every showMusicWindow call; InitContentRunnable, GetDataTask and showData all
	 * use whichever adapter is current when they run.
	 */
	protected ListBaseAdapter mAdapter;

	private ImageView menu_video_image;
	private ImageView menu_author_image;
	private ImageView menu_chat_image;
	private ImageView menu_my_image;
	private ImageView menu_fm_image;
	private TextView menu_video_text;
	private TextView menu_author_text;
	private TextView menu_my_text;
	private TextView menu_fm_text;
	private TextView menu_chat_text;
	private RelativeLayout menu_video_layout;
	private RelativeLayout menu_author_layout;
	private RelativeLayout	menu_my_layout;
	private RelativeLayout menu_fm_layout;
	private RelativeLayout menu_chat_layout;
	/**
	 * ARGB colours passed to setTextColor: menuFontColor for unselected menu labels,
	 * menuFontColorOn for the selected one.
	 */
	private int menuFontColor = 0xff838287;
	private int gray = 0xff7597b3;
	private int menuFontColorOn = 0xff20ae59;
	/*--------------*/

	/*
	 * 下载相关
	 */
	private AppConfig appconfig;
	private DownloadReceiver downloadReceiver;
	/**
	 * Shared by every sender and by dynamicReceiver; the string extra "action" picks the case:
	 * playfm, playend, playpause, playstart or pause.
	 */
	private static final String DYNAMICACTION = "com.raldelor.lol.MUSIC"; // 动作
	/**
	 * WIRED_ON_ACTION and WIRED_REMOVE_ACTION are added to the download receiver's filter in
	 * onCreate, next to the Wi-Fi signal and connectivity actions.
	 */
	private final String WIRED_ON_ACTION = "android.settings.WIRELESS_SETTINGS_UP";
	private final String WIRED_OFF_ACTION = "android.settings.WIRELESS_SETTINGS_DOWN";
	private final String WIRED_REMOVE_ACTION = "android.settings.WIRELESS_SETTINGS_REMOVED";

	/**
	 * Keeps the panel and the entry icon in step with playback; every step checks its view for
	 * null because the panel views exist only after initPlayer.
	 */
	private BroadcastReceiver dynamicReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(DYNAMICACTION)) {
				String action=intent.getStringExtra("action");
				// A null fminfo is still passed on: showMusicWindow then falls back to the stored
				// last item, which is how openWindow's extra-less "playfm" request reopens the
				// player.
				if(action.equals("playfm")){
					ListCellFm fminfo = (ListCellFm) intent.getSerializableExtra("fminfo");
					if(fminfo==null)
						Log.e("MainActivity>>>>>>>>>", ">>>>>>>>>>>>>>>>fminfo null");
					showMusicWindow(fminfo);
					if(ibMusicPause!=null)
					ibMusicPause.setImageResource(R.drawable.mediacontroller_pause01);
				}
				else if(action.equals("playend") || action.equals("playpause")){
					if(ivPlayerEntry!=null)
					ivPlayerEntry.clearAnimation();
					if(ibMusicPause!=null)
					ibMusicPause.setImageResource(R.drawable.mediacontroller_play01);
				}
				else if(action.equals("playstart")){
					// The animation starts only while the entry is visible; when the panel is open
					// the entry is hidden and must not spin.
					if(ivPlayerEntry!=null && ivPlayerEntry.getVisibility()==View.VISIBLE){
							if(operatingAnim!=null)
							ivPlayerEntry.startAnimation(operatingAnim);
					}
					if(ibMusicPause!=null)
					ibMusicPause.setImageResource(R.drawable.mediacontroller_pause01);
				}
				else if(action.equals("pause")){
					if(player!=null)
					player.pause();
					if(ivPlayerEntry!=null)
					ivPlayerEntry.clearAnimation();
					if(ibMusicPause!=null)
					ibMusicPause.setImageResource(R.drawable.mediacontroller_play01);
				}
			}
		}
	};
	RelativeLayout adViewBottom;

	 /**
	  * Returns the first child of the window's content frame, which is the root of the layout set
	  * by setContentView.
	  */
	 private static View getRootView(Activity context)
	    {
	        return ((ViewGroup)context.findViewById(android.R.id.content)).getChildAt(0);
	    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		IntentFilter filter_dynamic = new IntentFilter();
		filter_dynamic.addAction(DYNAMICACTION);						// 动态注册一个广播
		// Registered before any view work, so "playfm" requests that arrive early are still
		// handled.
		registerReceiver(dynamicReceiver, filter_dynamic);
		new UpdateSetting(this).update();
		
		// fManager and the bound views must exist before setChioceItem(0), which dereferences both
		// to show the first tab.
		fManager=getSupportFragmentManager();
		initViews();
		setChioceItem(0);//默认底部菜单选中第一个
		//常量设置
		appconfig=AppConfig.getConfig(this);
		// 方法1.注册广播接收者
		downloadReceiver = new DownloadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WIRED_ON_ACTION);
		filter.addAction(WIRED_REMOVE_ACTION);
		// This receiver and dynamicReceiver are both unregistered in onDestroy, so each must be
		// registered exactly once here.
		registerReceiver(downloadReceiver, filter);
		
		/*关于push 及统计分析*/
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();		
		PushAgent.getInstance(this).onAppStart();
		// The registration id can be null before push registration finishes; it is logged as an
		// empty string in that case.
		String device_token = UmengRegistrar.getRegistrationId(this);
		Log.e("device_token", ">>>>>>>>>" + (device_token==null?"":device_token));
		
		/*--------设置-------*/
		AppConfig.setDownloadFor3G(AppConfig.getConfig(this).isMobileNetworkDownload());
		// Each device lookup has its own try block, so a failure such as a missing phone
		// permission leaves only that value unset and startup goes on.
		try {
			TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			AppConfig.setImei(imei);
		} catch (Exception e) {
		}
		
		try {
			String androidId=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			AppConfig.setAndroidId(androidId);
		} catch (Exception e) {
		}
		
		// Width and height of the default display in pixels, stored for use elsewhere in the app.
		Display mDisplay=getWindowManager().getDefaultDisplay();
		int w=mDisplay.getWidth();
		int h=mDisplay.getHeight();
		AppConfig.setDisplayHeight(h);
		AppConfig.setDisplayWidth(w);
		
		AppConfig.setVersionCode(AppConfig.getVersionCode(this));
		
		showBannerAD();
		
		// Reads the push tag list off the main thread and stores it in the App data under "tags";
		// any failure is only printed.
		new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                    	try{
                        List<String> mList =mPushAgent.getTagManager().list();
                        ((App)getApplication()).setData("tags", mList);
                    }
                    catch (Exception e) {
                		e.printStackTrace();
                	}
                		}
                }
                ).start();

		// Social login handlers and the community SDK are set up together; any exception is
		// printed so the rest of onCreate still runs.
		try {
			String appId="YOUR_QQ_APP_ID";
			String appKey="YOUR_QQ_APP_KEY";
			new UMQQSsoHandler(this,appId,appKey).addToSocialSDK();
			String wxappId="YOUR_WX_APP_ID";
			String wxappSecret="YOUR_WX_APP_SECRET";
			new UMWXHandler(this,wxappId,wxappSecret).addToSocialSDK();
			CommunitySDK mCommSDK = CommunityFactory.getCommSDK(this);
			mCommSDK.initSDK(this);
			} catch (Exception e) {
			e.printStackTrace();
		}
		// 播放入口动画
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator(); 	
        operatingAnim.setInterpolator(lin);
        
        UpdateManager.getUpdateManager().checkAppUpdate(this,false,null);
        
	}
	
	/**
	 * Adds a banner only when the config allows it; the listener shows the container on onAdReady
	 * and hides it on onAdFailed, and removeAllViews keeps at most one ad view in it.
	 */
	private void showBannerAD() {
		// 展示图片广告
		adViewBottom = (RelativeLayout) findViewById(R.id.adViewBottom);
		if(appconfig.getADIsShow(AppConfig.AD_BANNER))
		{
			AdView adView = new AdView(this, AppConfig.Baidu.bannerID);
			AdViewListener listener=new AdViewListener() {
				
				@Override
				public void onAdSwitch() {
					Log.w(">>>>>>>>>onAdSwitch", ">>>>>>>>>onAdSwitch");
				}
				
				@Override
				public void onAdShow(JSONObject info) {
					Log.w(">>>>>>>>>onAdShow", ">>>>>>>>>onAdShow " + info.toString());
				}
				
				@Override
				public void onAdReady(AdView readyAdView) {
					Log.w(">>>>>>>>>onAdReady", ">>>>>>>>>onAdReady " + readyAdView);
					adViewBottom.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAdFailed(String reason) {
					Log.w(">>>>>>>>>onAdFailed", ">>>>>>>>>onAdFailed " + reason);
					adViewBottom.setVisibility(View.GONE);
				}
				
				@Override
				public void onAdClick(JSONObject info) {
					
				}
			};
			adView.setListener(listener);
			adViewBottom.removeAllViews();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adViewBottom.addView(adView);
		}
	}

	/**
	 * Binds the bottom menu, title bar and player entry and sets this activity as their click
	 * listener; it must run before clearChioce or setChioceItem, which use these fields. The
	 * player panel views are bound separately in initPlayer.
	 */
	public void initViews() {
		// 内容部分
        flContent = (FrameLayout) findViewById(R.id.content);
		// 底部菜单
		menu_video_image = (ImageView) findViewById(R.id.menu_video_image);
		menu_author_image = (ImageView) findViewById(R.id.menu_author_image);
		menu_my_image = (ImageView) findViewById(R.id.menu_my_image);
		menu_fm_image = (ImageView) findViewById(R.id.menu_fm_image);
		menu_chat_image = (ImageView) findViewById(R.id.menu_chat_image);

		menu_video_text = (TextView) findViewById(R.id.menu_video_text);
		menu_author_text = (TextView) findViewById(R.id.menu_author_text);
		menu_my_text = (TextView) findViewById(R.id.menu_my_text);
		menu_fm_text = (TextView) findViewById(R.id.menu_fm_text);
		menu_chat_text = (TextView) findViewById(R.id.menu_chat_text);
		
		menu_video_layout = (RelativeLayout) findViewById(R.id.menu_video_layout);
		menu_author_layout = (RelativeLayout) findViewById(R.id.menu_author_layout);
		menu_my_layout = (RelativeLayout) findViewById(R.id.menu_my_layout);
		menu_fm_layout = (RelativeLayout) findViewById(R.id.menu_fm_layout);
		menu_chat_layout = (RelativeLayout) findViewById(R.id.menu_chat_layout);
		
		titlebarDownload = (ImageView) findViewById(R.id.titlebarDownload);
		titlebarSettings = (ImageView) findViewById(R.id.titlebarSettings);
		titlebarSearch = (ImageView) findViewById(R.id.titlebarSearch);

		// 绑定事件监听器
		menu_video_layout.setOnClickListener(this);
		menu_author_layout.setOnClickListener(this);
		menu_my_layout.setOnClickListener(this);
		menu_fm_layout.setOnClickListener(this);
		menu_chat_layout.setOnClickListener(this);

		titlebarDownload.setOnClickListener(this);
		titlebarSettings.setOnClickListener(this);
		titlebarSearch.setOnClickListener(this);

		// 播放入口初始化
		ivPlayerEntry = (ImageView) findViewById(R.id.ivPlayerEntry);
		playerEntry = (RelativeLayout) findViewById(R.id.playerEntry);
		ivPlayerEntry.setOnClickListener(this);
	}

	
	// 事件监听器
	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.menu_video_layout:// 点击了视频
			setChioceItem(0);
			break;
		case R.id.menu_author_layout:// 点击了作者
			setChioceItem(1);
			break;
		case R.id.menu_fm_layout:// 点击了FM
			setChioceItem(2);
			break;
		case R.id.menu_chat_layout:// 点击了聊天
			setChioceItem(3);
			break;
		case R.id.menu_my_layout:// 点击了我的
			setChioceItem(4);
			break;
		case R.id.ivPlayerEntry:// 点击了播放入口
			openWindow();
			break;
		case R.id.titlebarSearch:
			intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.titlebarDownload:
			intent = new Intent(this, DownloadListActivity.class);
			startActivity(intent);
			break;
		case R.id.titlebarSettings:
			intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			break;
		}

	}

	//设置底部菜单项
	public void setChioceItem(int index) {
		FragmentTransaction fTransaction = fManager.beginTransaction();
		clearChioce();// 清空, 重置选项, 隐藏所有Fragment
		hideFragments(fTransaction);
		switch (index) {
		case 0:// 视频
			menu_video_image.setImageResource(R.drawable.menu_video_on);
			menu_video_text.setTextColor(menuFontColorOn);

			if (fgVideo == null) {
				fgVideo = new FragmentMainVideo();
				fTransaction.add(R.id.content, fgVideo);
			} else {
				fTransaction.show(fgVideo);
			}
			break;
			
		case 1:// 作者
			menu_author_image.setImageResource(R.drawable.menu_author_on);
			menu_author_text.setTextColor(menuFontColorOn);

			if (fgAuthor == null) {
				fgAuthor = new AuthorFragment();
				fTransaction.add(R.id.content, fgAuthor);
			} else {
				fTransaction.show(fgAuthor);
			}
			break;
			
		case 2:// FM
			menu_fm_image.setImageResource(R.drawable.menu_fm_on);
			menu_fm_text.setTextColor(menuFontColorOn);

			if (fgFm == null) {
				fgFm = new FmFragment();
				fTransaction.add(R.id.content, fgFm);
			} else {
				fTransaction.show(fgFm);
			}
			break;
			
		case 3:// 聊天
			menu_chat_image.setImageResource(R.drawable.menu_chat_on);
			menu_chat_text.setTextColor(menuFontColorOn);
			
			if (fgChat == null) {
				fgChat = new CommunityMainFragment();
				fgChat.setBackButtonVisibility(View.INVISIBLE);//不显示返回按钮
				fTransaction.add(R.id.content, fgChat);
			} else {
				fTransaction.show(fgChat);
			}
			break;
			
		case 4:// 我的
			menu_my_image.setImageResource(R.drawable.menu_my_on);
			menu_my_text.setTextColor(menuFontColorOn);

			if (fgMy == null) {
				fgMy = new FragmentMainMy();
				fTransaction.add(R.id.content, fgMy);
			} else {
				fTransaction.show(fgMy);
			}
			break;
		}
		fTransaction.commitAllowingStateLoss();
	}

	// 隐藏Fragment
	private void hideFragments(FragmentTransaction fragmentTransaction) {
		if (fgVideo != null) {
			fragmentTransaction.hide(fgVideo);
		}
		if (fgAuthor != null) {
			fragmentTransaction.hide(fgAuthor);
		}
		if (fgMy != null) {
			fragmentTransaction.hide(fgMy);
		}
		if (fgFm != null) {
			fragmentTransaction.hide(fgFm);
		}
		if(fgChat != null){
			fragmentTransaction.hide(fgChat);
		}
	}

	// 将全部的Chioce, img/text, 设为非选中
	public void clearChioce() {
		menu_video_image.setImageResource(R.drawable.menu_video);
		menu_video_text.setTextColor(menuFontColor);
		
		menu_author_image.setImageResource(R.drawable.menu_author);
		menu_author_text.setTextColor(menuFontColor);
		
		menu_my_image.setImageResource(R.drawable.menu_my);
		menu_my_text.setTextColor(menuFontColor);
		
		menu_fm_image.setImageResource(R.drawable.menu_fm);
		menu_fm_text.setTextColor(menuFontColor);
		
		menu_chat_image.setImageResource(R.drawable.menu_chat);
		menu_chat_text.setTextColor(menuFontColor);
	}

	// 捕获back按键, 提示user按2次是退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if((playercontent!=null && playercontent.getVisibility()==View.VISIBLE)){//播放器打开下
				closeWindow();	
			}
			else{
				if (!isExit) {
					isExit = true;
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT)
							.show();
					mHandler.sendEmptyMessageDelayed(0, 2000);
				} else {
					DownloadManager mDownloadManager = new DownloadManager(
							getContentResolver(), getPackageName());
					mDownloadManager.exitDownload();// 停止下载
					stopService(new Intent(MainActivity2.this, DownloadService.class));// 关闭下载服务
	
					new Handler() {// 延时退出
						@Override
						public void handleMessage(Message msg) {
							exit();
						}
					}.sendEmptyMessageDelayed(0, 200);
				}
			}
			
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * Static, so the flag is shared by all instances; mHandler clears it two seconds after the
	 * first back press.
	 */
	private static Boolean isExit = false;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * Clears the download notifications before finishing the activity.
	 */
	public void exit() {
		DownloadManager mDownloadManager = new DownloadManager(getContentResolver(), getPackageName());

		mDownloadManager.exitClearNotice(this);
		finish();

	}

	/**
	 * 销毁时注销recevier
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(downloadReceiver);
		System.out.println("Destroy downloadReceiver");
		unregisterReceiver(dynamicReceiver);
		System.out.println("Destroy dynamicReceiver");
		if (player != null) {//停止播放
			player.stop();
			player = null;
		}
		super.onDestroy();
	}

	/*---------播放 相关--------*/
	
	//重新显示到最前面
	@Override    
	protected void onNewIntent(Intent nowintent) {    
	    super.onNewIntent(nowintent);    
	    // Stores the new intent so that later getIntent calls return it rather than the one that
	    // first started the activity.
	    setIntent(nowintent);    
	}    
	
	@Override
	public void onResume() {
	    super.onResume();
	    // The analytics agent gets a resume and a pause for each visible period, so these two
	    // calls stay paired.
	    MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}

	/**
	 * Builds the panel once; after this playercontent is non-null, which callers check to skip a
	 * second build. A tap on a list row plays the list from that row's position.
	 */
	void initPlayer() {
		AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				player.playUrlList(musicList,position);
			}
		};
		View.OnClickListener cancelListener = new View.OnClickListener() {
			public void onClick(View v) {
				closeWindow();
			}
		};
		View.OnClickListener musicPauseListener = new View.OnClickListener() {
			public void onClick(View v) {
				// 切换播放/暂停
				if(player.mediaPlayer.isPlaying()){
					player.pause();
					ibMusicPause.setImageResource(R.drawable.mediacontroller_play01);
					//发出动态广播
					Intent intent = new Intent();    
					intent.setAction(DYNAMICACTION);
					intent.putExtra("action", "playpause");
					sendBroadcast(intent);
				}
				else{
					player.play();
					ibMusicPause.setImageResource(R.drawable.mediacontroller_pause01);
					//发出动态广播
					Intent intent = new Intent();    
					intent.setAction(DYNAMICACTION);
					intent.putExtra("action", "playstart");
					sendBroadcast(intent);
				}
			}
		};
		
		playercontent=(RelativeLayout) findViewById(R.id.playercontent);
		musicProgress=(SeekBar) findViewById(R.id.music_progress);
		musicList=(ListView)findViewById(R.id.lvTrack);
		closeWindow=(ImageView) findViewById(R.id.ivCancel);
		ivCellImg=(ImageView) findViewById(R.id.tvFmImg);
		tvMusicTip=(TextView) findViewById(R.id.tip);
		musicProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		musicList.setOnItemClickListener(listClickListener);
		closeWindow.setOnClickListener(cancelListener);
		ibMusicPause=(ImageButton) findViewById(R.id.ibMusicPause);
		ibMusicPause.setOnClickListener(musicPauseListener);
		mLoadingView = (LinearLayout) findViewById(R.id.sv_loading);
	}
	
	/**
	 * Set when showMusicWindow restores the stored item; InitContentRunnable reads it once and
	 * clears it, so later loads use the normal adapter cache.
	 */
	boolean startFromLast=false;
	static class ViewHolder {
		String	description;
		String	img;
		String	title;
		int		id;
	}

	/**
	 * With a null holder the item is rebuilt from the "lastfminfo" preference; if none is stored
	 * the user sees a toast and the panel stays closed. A non-null holder is serialized into that
	 * preference, so it becomes the fallback next time. The method then builds the panel if
	 * needed, shows it, reuses or creates the Player, loads the cover, makes a new adapter keyed
	 * by holder.id and posts the content load 100 ms later on the main thread.
	 */
	private void showMusicWindow(ListCellFm holder) {
		if (holder == null) {
			String holderString = PreferenceUtils.getString("lastfminfo", null);
			if (holderString == null) {
				Toast.makeText(this, "您没有播放记录哦~", Toast.LENGTH_LONG).show();
				return;
			} else {
				holder = (ListCellFm) ObjectSerializable.DeSerialize(holderString);
				Log.e("showMusicWindow>>>>>>>>>",">>>>>>>>>>>>>>>>从缓存中读取");
				startFromLast=true;
			}
		} else {
			PreferenceUtils.put("lastfminfo", ObjectSerializable.EnSerialize(holder));
		}
		if(playercontent==null){
			initPlayer();
		}
		playerEntry.setVisibility(View.GONE);
		ivPlayerEntry.clearAnimation();
		tvMusicTip.setText(holder.title);
		playercontent.setVisibility(View.VISIBLE);
		if (player == null) {
			player = new Player(this, musicProgress);
		}
		player.setSeekBar(musicProgress);
		ImageLoader.getInstance().displayImage(holder.img, ivCellImg);
		
		mAdapter = new MusicListAdapter(this, String.valueOf(holder.id));
		musicList.setAdapter(mAdapter);
		Handler handler = new Handler();
		handler.postDelayed(new InitContentRunnable(), 100);
	}
	
	/**
	 * Hides the panel and shows the entry, which spins only if the media player is playing; any
	 * exception while checking the player is printed and the entry keeps its current animation.
	 */
	private void closeWindow() {
		playercontent.setVisibility(View.GONE);	
		playerEntry.setVisibility(View.VISIBLE);
		//判断入口状态
		if(operatingAnim!=null){
		try {
			if(player.mediaPlayer!=null && player.mediaPlayer.isPlaying()){
				ivPlayerEntry.startAnimation(operatingAnim);
			}else{
				ivPlayerEntry.clearAnimation();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	  }
	
	}
	
	/**
	 * If the panel is built it is simply shown again; otherwise a "playfm" broadcast with no item
	 * makes dynamicReceiver call showMusicWindow(null), which restores the last item or shows a
	 * toast.
	 */
	private void openWindow() {
		if(playercontent!=null){
			playercontent.setVisibility(View.VISIBLE);	
			playerEntry.setVisibility(View.GONE);
			ivPlayerEntry.clearAnimation();
		}
		else{
			//发出动态广播
			Intent intent = new Intent();    
			intent.setAction(DYNAMICACTION);
			intent.putExtra("action", "playfm");
			sendBroadcast(intent);
		}
	}	
	
	//初始化播放内容
	protected class InitContentRunnable implements Runnable {
		@Override
		public void run() {
			mAdapter.setLastItemId(0);
			
			// 从上次播放列表或缓存中取数据
			String cacheValue=null;
			if(startFromLast){
				cacheValue=new DBCache(MainActivity2.this).get("lastplaylist");
				startFromLast=false;
			}
			else{
				cacheValue = mAdapter.getDataCache(AppConfig.CACHE_TIME_VEDIO_LIST);
			}
			if (cacheValue == null) {
				loadStart();
				new GetDataTask(mAdapter.getDataUrl()).execute();
			} else {
				showData(cacheValue);
			}
		}
	}
	
	/**
	 * Turns the bar position into milliseconds as duration times progress divided by max: a 200000
	 * ms track with max 100 at progress 25 gives 50000. The seek happens only on release, and
	 * playback is resumed first if it was paused.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			this.progress = player.mediaPlayer.getDuration() * progress / seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (!player.mediaPlayer.isPlaying())
				player.play();
			player.mediaPlayer.seekTo(progress);
		}
	}
	
	/**
	 * The background step returns nothing; onPostExecute runs on the main thread, checks the
	 * adapter cache again and fetches dataUrl only if that cache is still empty.
	 */
	protected class GetDataTask extends AsyncTask<Void, Void, String[]> {
		String	dataUrl	= "";

		public GetDataTask(String dataUrl) {
			this.dataUrl = dataUrl;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			String value = mAdapter.getDataCache(AppConfig.CACHE_TIME_VEDIO_LIST);
			//说明没有缓存数据
			if (value == null) {
				onRemoteData();
			} else {
				showData(value);
			}
			super.onPostExecute(result);
		}

		/**
		 * A successful response is decoded with the platform default charset and passed to
		 * showData; on failure the no-argument getDataCache result is shown instead and a "load
		 * failed" toast appears.
		 */
		protected void onRemoteData() {
			// 请求数据
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(dataUrl, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					//执行刷新
					System.out.println("get sucess:");
					String data = new String(response);
					showData(data);
				}
				@Override
				public void onProgress(int bytesWritten, int totalSize) {
					System.out.println("bytesWritten:" + bytesWritten);
					System.out.println("totalSize:" + totalSize);
					super.onProgress(bytesWritten, totalSize);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
					System.out.println("get fail");
					//显示本地缓存数据
					String cacheData = mAdapter.getDataCache();
					showData(cacheData);
					Toast.makeText(MainActivity2.this, "加载失败~", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * A null string only hides the loading view. Otherwise the data is parsed into the adapter,
	 * the list is refreshed, playback starts at track 0, and the string is saved as "lastplaylist"
	 * so a later restore can replay it.
	 */
	protected void showData(String cacheData) {
		//当成功显示数据后 才进行刷新操作
		if (cacheData != null) {
			DataFormat.formatMusic(mAdapter, cacheData);
			mAdapter.notifyDataSetChanged();
			player.playUrlList(musicList,0);
			//加入到最近播放记录中
			(new DBCache(this)).set("lastplaylist", cacheData);
		}
		loadEnd();
	}
	/**
	 * loadEnd and loadStart look up the same sv_loading view that initPlayer stores in
	 * mLoadingView and switch its visibility.
	 */
	protected void loadEnd() {
		findViewById(R.id.sv_loading).setVisibility(View.GONE);
	}
	protected void loadStart() {
		findViewById(R.id.sv_loading).setVisibility(View.VISIBLE);
	}
	
}
