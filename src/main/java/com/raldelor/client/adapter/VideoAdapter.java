/*
 * Shows a single-column list of ListCellVideo items fetched from a video URL. The URL's filter
 * string comes from getAuthors(): one author's videos when args has isauthor set, the followed ids
 * stored in App under "tags" when authors is "yes", and "no" otherwise. The isauthor flag also
 * chooses the row layout and whether author avatar and name are filled. Tapping a row opens
 * VideoActivity with the video and records it through HistoryShare.
 */
package com.raldelor.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldelor.app.R;
import com.raldelor.client.App;
import com.raldelor.client.AppConfig;
import com.raldelor.client.data.ListCellVideo;
import com.raldelor.client.player.VideoActivity;
import com.raldelor.client.util.HistoryShare;

import java.util.List;

public class VideoAdapter extends ListBaseAdapter {

	String authors;
	String argAuthors = "authors";
	boolean argIsAuthor = false;

	public VideoAdapter(final Context context) {
		super(context);
	}

	/**
	 * Examples: isauthor with authors "7" gives "7&action=author"; authors "yes" with tags
	 * ["12","30"] gives "12,30&action=focus". With null args the result is "no".
	 */
	public String getAuthors() {
		String word = "no";
		if (args != null) {
			final String argString = args.getString(argAuthors);
			final boolean isauthor = args.getBoolean("isauthor", false);
			if (isauthor) {
				word = argString;
				word += "&action=author";
			} else if ("yes".equals(argString)) {
				String authorString = "";
				final List<String> mList = (List<String>) ((App) mContext
						.getApplicationContext()).getData("tags"); // 获得关注列表
				// A null tags list leaves the id string empty, so only "&action=focus" is
				// returned.
				if (mList != null)
					for (int i = 0; i < mList.size(); i++) {
						final String curId = mList.get(i);
						authorString += (authorString != "" ? "," : "")
								+ curId;
					}
				word = authorString;
				word += "&action=focus";
			}

		}
		Log.e(">>>>>>>>>>>>", "getAuthors>>>>word:" + word);
		return word;
	}

	@Override
	public String getDataUrl() {
		return AppConfig.getVideoUrl(0, getAuthors());
	}

	@Override
	public String getMoreDataUrl() {
		// With one item per row, the offset equals getNoAdCount(). The same filter string is
		// passed on so the next page keeps the current author filter.
		return AppConfig.getVideoUrl(getRowItemCount() * getNoAdCount(),
				getAuthors());
	}

	@Override
	public int getRowItemCount() {
		return 1;
	}

	@Override
	public String getDataCacheKey() {
		final int lastId = getLastItemId();
		// Including the filter string keeps pages for different author filters under separate
		// cache keys.
		final String tagString = "video_list_" + lastId + "_" + getAuthors();
		System.out.println(tagString);
		return tagString;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		// The flag is re-read from args on every bind. Bundle.getBoolean without a default gives
		// false when the key is absent.
		if (args != null)
			argIsAuthor = args.getBoolean("isauthor");

		final ListCellVideo dataItem = (ListCellVideo) getItem(position);
		LinearLayout ll = null;
		if (convertView == null) {
			// The layout is chosen only at inflation. A recycled convertView keeps the layout it
			// was built with, even if the flag has changed since.
			ll = (LinearLayout) LayoutInflater.from(mContext).inflate(
					argIsAuthor ? R.layout.list_video_row2
							: R.layout.list_video_row, null);
		} else {
			ll = (LinearLayout) convertView;
		}
		// A new holder is built on every bind, so all lookups run each time. Its main job here is
		// to carry the bound video to the click listener.
		final ViewHolder holder = new ViewHolder();
		holder.cellVideo = dataItem;
		// Avatar and author name are filled only for the general list, not for a single author's
		// list.
		if (!argIsAuthor) {
			holder.tvAuthorAvatar = (ImageView) ll
					.findViewById(R.id.tvAuthorAvatar);
			imageLoader.displayImage(dataItem.authorAvatar,
					holder.tvAuthorAvatar, options);
			holder.tvAuthor = (TextView) ll.findViewById(R.id.tvAuthor);
			holder.tvAuthor.setText(dataItem.author);
		}
		holder.tvVideoDate = (TextView) ll.findViewById(R.id.tvVideoDate);
		holder.tvVideoDate.setText(dataItem.updatetime);// 更新时间

		holder.tvVideoTitle = (TextView) ll
				.findViewById(R.id.tvVideoItemTitle);
		holder.tvVideoTitle.setText(dataItem.title);// 标题
		holder.imageVideoImg = (ImageView) ll
				.findViewById(R.id.tvVideoItemImg);
		imageLoader.displayImage(dataItem.img, holder.imageVideoImg,
				options);// 小视频预览图
		ll.setOnClickListener(new MyVideoOnClickListener(holder));
		return ll;
	}

	static class ViewHolder {
		LinearLayout tvVideoPanel; // 小视频Layout容器
		ImageView tvAuthorAvatar;
		TextView tvAuthor;
		TextView tvVideoDate;
		TextView tvVideoTitle;

		ImageView imageVideoImg;

		ListCellVideo cellVideo;

	}

	/**
	 * 里表项监听事件
	 * 
	 */
	class MyVideoOnClickListener implements View.OnClickListener {		
		ViewHolder holder = null;

		public MyVideoOnClickListener(ViewHolder holder) {
			this.holder = holder;
		}

		public void onClick(View v) {
			this.onCLick(v, holder);
		}

		/**
		 * Playback starts first, and then the clicked video is passed to HistoryShare.update.
		 */
		public void onCLick(View v, ViewHolder holder) {
			final Intent intent = new Intent(mContext, VideoActivity.class);
			final Bundle bundel = new Bundle();
			bundel.putSerializable("vedio", holder.cellVideo);
			intent.putExtras(bundel);
			mContext.startActivity(intent);
			
			HistoryShare history = new HistoryShare();
			history.update(holder.cellVideo);
		}
	}
}
