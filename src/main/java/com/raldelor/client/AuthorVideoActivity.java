/*
 * Shows one author's header and video list, and lets the user follow or unfollow that author.
 * onCreate reads the author fields from Intent string extras, adds an AuthorVideoFragment for the
 * id on first creation, and fills the header. It marks the follow label if the id is among the
 * push tags cached in App under "tags". A tap starts a thread that adds or removes the id as a
 * PushAgent tag, refreshes the cached list, and posts the new label to a main-thread Handler.
 */
package com.raldelor.client;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldelor.app.R;
import com.raldelor.client.download.show.DownloadListActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.List;

public class AuthorVideoActivity extends ActionBarActivity  {
	private AppConfig appconfig;
	
	protected int authorid;
	protected String author;
	protected String avatar;
	protected String description;
	protected String updatetime;
	ImageView tvAuthorAvatar;
	TextView tvAuthor;
	TextView tvDescription;
	TextView tvAuthorUpdate;
	TextView tvFocus;
	PushAgent mPushAgent;

    @Override
    @SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		appconfig = AppConfig.getConfig(this);
		
		setContentView(R.layout.activity_authorvideo);
		// The authorid extra must be a decimal string; if it is missing or not numeric, parseInt
		// throws NumberFormatException and onCreate fails.
		authorid = Integer.parseInt(getIntent().getStringExtra("authorid"));
		author = getIntent().getStringExtra("author");
		avatar = getIntent().getStringExtra("avatar");
		description = getIntent().getStringExtra("description");
		updatetime = getIntent().getStringExtra("updatetime");
		
		
    	// After recreation the FragmentManager restores the existing fragment, so adding only when
    	// savedInstanceState is null avoids a second copy.
    	if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container,AuthorVideoFragment.newInstance(0,authorid))
					.commit();
		}
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(author);
		
		
		tvAuthorAvatar = (ImageView)findViewById(R.id.tvAuthorAvatar);
		tvAuthor = (TextView) findViewById(R.id.tvAuthor);
		tvDescription = (TextView) findViewById(R.id.tvDescription);
		tvAuthorUpdate = (TextView) findViewById(R.id.tvAuthorUpdate);
		tvFocus = (TextView) findViewById(R.id.tvFocus);
		
		tvAuthor.setText(author);
		tvDescription.setText(description);
		tvAuthorUpdate.setText(updatetime);
		ImageLoader.getInstance().displayImage(avatar, tvAuthorAvatar);
		
		mPushAgent = PushAgent.getInstance(this);
    	mPushAgent.enable();
    	PushAgent.getInstance(this).onAppStart();
    	
    	//加载当前标签
    	List<String> mList = (List<String>) ((App) getApplication()).getData("tags");
    	if(mList != null){
    		for (int i = 0; i < mList.size(); i++) {
    			String curId = mList.get(i);
    			Log.e(">>>>>>>>>>>>>>>>>","push>>>>>>>"+curId);
    			if(curId.equals(String.valueOf(authorid))){
    				tvFocus.setText("已关注");
    				tvFocus.setTextColor(Color.parseColor("#5fffffff"));
    			}
			}
    	}

    	
    	// Created in onCreate on the main thread, so handleMessage runs there and may touch
    	// tvFocus; "#5fffffff" is white with alpha 0x5f, used for the followed state.
    	final Handler handler = new Handler(){  
            @Override  
            public void handleMessage(Message msg) {   
               super.handleMessage(msg);  
                String val = msg.getData().getString("value");  
               tvFocus.setText(val);  
               if(val=="关注"){
            	   tvFocus.setTextColor(Color.parseColor("#ffffffff"));
               }else{
            	   tvFocus.setTextColor(Color.parseColor("#5fffffff"));
               }
            }  
       }; 
      
      Runnable runnable = new Runnable(){  
          @Override  
          public void run() {  
          	Message m=new Message();   
              Bundle d = new Bundle(); 
              try {
				// The current label text decides the action: the followed label removes the tag,
				// and any other text adds it.
				if(tvFocus.getText().equals("已关注")){
					mPushAgent.getTagManager().delete(String.valueOf(authorid));
					d.putString("value","关注");
				}else{
					mPushAgent.getTagManager().add(String.valueOf(authorid));
					d.putString("value","已关注");
				}
                  // The full tag list is read back after the change and stored in App, so other
                  // screens see the updated set.
                  List<String> mList = mPushAgent.getTagManager().list();
 				 //更新
 				((App) getApplication()).setData("tags",mList);
 				
 				
  				//更新界面不能在子线程里做，消息提交给handler处理。   
  				m.setData(d);  
  				
  				handler.sendMessage(m);  
  				
			} catch (Exception e) {
				// On any exception no message is sent, so the label keeps its previous text.
				e.printStackTrace();
			}
          }  
      };  
    	
    	tvFocus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new Thread(runnable).start();
			}
		});
    	
    }
	
	public void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
    
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.author_video, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Download, settings and home return true without calling super, while search and
		// unrecognised items return the superclass result.
		boolean rs = true;
		final int id = item.getItemId();
		System.out.println(id);
		if (id == R.id.action_download) {
			System.out.println("select");
			Intent intent = new Intent(this,DownloadListActivity.class);
			startActivity(intent);
		}else if (id == R.id.action_search) {
			Intent intent = new Intent(this,SearchActivity.class);
			startActivity(intent);
			rs = super.onOptionsItemSelected(item);
		}else if(id == R.id.action_setting){
			Intent intent = new Intent(this,SettingsActivity.class);
			startActivity(intent);
		}else if(id == android.R.id.home){
			finish();
		}else{
			rs = super.onOptionsItemSelected(item);
		}
		return rs;
	}

}
