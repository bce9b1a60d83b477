/*
 * Shows a channel's videos as a list where each row holds either a ListNavData header or a
 * two-slot ListCellVedio array. The channel id in args drives the page URLs and the cache key, and
 * the next-page offset is the number of videos already loaded. One row layout contains both a
 * header area and two video slots, and each bind switches which part is visible. Tapping a slot
 * opens VideoActivity, which gets a finished local download when one exists. The download icon
 * starts a download through DownloadManager.
 */
package com.raldelor.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldelor.app.R;
import com.raldelor.client.AppConfig;
import com.raldelor.client.data.DownloadInfo;
import com.raldelor.client.data.ListCellVedio;
import com.raldelor.client.data.ListNavData;
import com.raldelor.client.player.VideoActivity;
import com.raldelor.client.util.CUtil;
import com.mozillaonline.lol.DownloadManager;

public class VedioListAdapter extends ListBaseAdapter {

	/**
	 * Key under which args stores the channel id. All three URL and cache-key methods read it with
	 * getInt, so a missing key gives channel 0.
	 */
	protected String argChannelId = "channel_id";

	public VedioListAdapter(final Context context) {
		super(context);
	}

	@Override
	public String getDataUrl() {
		final int channelId = args.getInt(argChannelId);
		return AppConfig.getChannelVedioUrl(channelId, 0);
	}

	@Override
	public String getMoreDataUrl() {
		final int channelId = args.getInt(argChannelId);
		// The offset counts videos, not rows: header rows count none, a half-filled row one.
		int videos = 0;
		// Example: rows [header, [v1, v2], [v3, null]] give videos = 3, so the next page starts at
		// offset 3.
		for (Object row : dataList) {
			if (row instanceof ListCellVedio[]) {
				for (ListCellVedio cell : (ListCellVedio[]) row) {
					videos += cell == null ? 0 : 1;
				}
			}
		}
		return AppConfig.getChannelVedioUrl(channelId, videos);
	}

	@Override
	public String getDataCacheKey() {
		final int channelId = args.getInt(argChannelId);
		// The key changes with both the channel and getLastItemId(), so different channels never
		// share an entry.
		return "channel_list_" + channelId + "_" + getLastItemId();
	}

	@Override
	public int getRowItemCount() {
		// Two videos per row. initView and getVedioView also hardcode two slots, so changing only
		// this value does not change the layout.
		return 2;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		final Object dataItem = getItem(position);
		LinearLayout ll = null;
		// A new row is inflated once with both video item layouts added. Recycled rows already
		// contain them, and adding them again would stack duplicate children.
		if (convertView == null) {
			ll = initView(ll);
		} else {
			ll = (LinearLayout) convertView;
		}
		View item;
		// This is an exact class match, so only a plain ListNavData takes the header path. Every
		// other item is cast to ListCellVedio[].
		if (dataItem.getClass() == ListNavData.class) {
			item = getNavView(position, ll, parent);
		} else {
			item = getVedioView(position, ll, parent);
		}
		return item;
	}

	protected LinearLayout initView(LinearLayout listVedio) {
		if (listVedio == null) {
			listVedio = (LinearLayout) LayoutInflater.from(mContext).inflate(
					R.layout.list_index_row, null);
			final LinearLayout llItem1 = (LinearLayout) listVedio
					.findViewById(R.id.llVedio1);
			final LinearLayout llItem2 = (LinearLayout) listVedio
					.findViewById(R.id.llVedio2);
			final LinearLayout item = (LinearLayout) LayoutInflater.from(
					mContext).inflate(R.layout.list_vedio_item, null);
			final LinearLayout item2 = (LinearLayout) LayoutInflater.from(
					mContext).inflate(R.layout.list_vedio_item, null);
			llItem1.addView(item);
			llItem2.addView(item2);
		}
		return listVedio;
	}

	protected View getNavView(final int position, final View listVedio,
			final ViewGroup parent) {
		final ListNavData dataItem = (ListNavData) getItem(position);
		// The same row view serves both kinds of item, so every bind sets both visibilities. A
		// recycled video row would otherwise still show its slots.
		listVedio.findViewById(R.id.llNav).setVisibility(View.VISIBLE);
		listVedio.findViewById(R.id.llVedio).setVisibility(View.GONE);
		final TextView tvNavItem = (TextView) listVedio
				.findViewById(R.id.tvNavItem);
		tvNavItem.setText(dataItem.getNavName());
		return listVedio;
	}

	protected View getVedioView(final int position,
			final LinearLayout listVedio, final ViewGroup parent) {
		listVedio.findViewById(R.id.llNav).setVisibility(View.GONE);
		listVedio.findViewById(R.id.llVedio).setVisibility(View.VISIBLE);
		// The tag caches one holder per slot, so the child lookups run only the first time this
		// view shows videos. Header binds leave the tag untouched.
		final Object tag = listVedio.getTag();
		ViewHolder[] viewHolder;
		if (tag != null) {
			viewHolder = (ViewHolder[]) tag;
		} else {
			viewHolder = new ViewHolder[2];
		}
		final ListCellVedio[] dataItem = (ListCellVedio[]) getItem(position);
		for (int i = 0; i < 2; i++) {
			final ListCellVedio vedio = dataItem[i];
			int id = R.id.llVedio1;
			switch (i) {
			case 0:
				id = R.id.llVedio1;
				break;
			case 1:
				id = R.id.llVedio2;
				break;
			default:
				break;
			}
			final LinearLayout ll = (LinearLayout) listVedio.findViewById(id);
			// An empty slot is hidden and the loop ends. For example, a final row [v3, null] hides
			// the second slot.
			if (vedio == null) {
				ll.setVisibility(View.INVISIBLE);
				break;
			}
			ll.setVisibility(View.VISIBLE);
			ViewHolder holder = null;
			if (viewHolder[i] == null) {
				holder = new ViewHolder();
				holder.ivVedio = (ImageView) ll.findViewById(R.id.ivVedio);
				holder.tvVedio = (TextView) ll.findViewById(R.id.tvVedio);
				holder.tvUpdatetime = (TextView) ll
						.findViewById(R.id.tvUpdatetime);
				holder.tvVedioLength = (TextView) ll
						.findViewById(R.id.tvVedioLength);
				holder.ivDownload = (ImageView) ll.findViewById(R.id.ivDownload);
			} else {
				holder = viewHolder[i];
			}
			// Storing the holder back into the array, which is then set as the tag, lets the next
			// bind of this view reuse it.
			viewHolder[i] = holder;
			System.out.println("img:" + vedio.getImg());
			imageLoader.displayImage(vedio.getImg(), holder.ivVedio, options);
			holder.tvVedio.setText(vedio.getName());
			holder.tvUpdatetime.setText(vedio.getUpdateTime());
			holder.tvVedioLength.setText("时长" + vedio.getLenght());
			// Both listeners keep the holder rather than the video. cellVedio is reassigned on
			// every rebind, so a click acts on whatever video the slot shows at that moment.
			holder.ivDownload.setOnClickListener(new DownloadOnClickListener(holder));
			holder.llVedio = ll;
			holder.llVedio.setOnClickListener(new PlayOnClickListener(holder));
			holder.cellVedio = vedio;
		}
		listVedio.setTag(viewHolder);
		return listVedio;
	}

	private class DownloadOnClickListener implements View.OnClickListener {

		private ViewHolder mViewHolder;

		public DownloadOnClickListener(ViewHolder viewHolder) {
			super();
			this.mViewHolder = viewHolder;
		}

		@Override
		public void onClick(View v) {
			this.onClick(v, this.mViewHolder);
			
		}

		/**
		 * Builds a DownloadInfo from the slot's current video. The image URL goes in mDescription
		 * and the URI comes from AppConfig by video id. A new DownloadManager is created for each
		 * click.
		 */
		public void onClick(View v, ViewHolder viewHolder) {
			DownloadInfo downloadInfo = new DownloadInfo();
			downloadInfo.mTitle = viewHolder.cellVedio.getName();
			downloadInfo.mVedioId = viewHolder.cellVedio.getVid();
			downloadInfo.mDescription =viewHolder.cellVedio.getImg();
			downloadInfo.mUri = AppConfig.getDownloadUrl(downloadInfo.mVedioId);
			DownloadManager downloadManager = new DownloadManager(mContext
					.getContentResolver(), mContext.getPackageName());
			downloadManager.startDownload(downloadInfo,mContext);
		}

	}

	public class PlayOnClickListener implements View.OnClickListener {
		private ViewHolder mViewHolder;

		public PlayOnClickListener(ViewHolder viewHolder) {
			mViewHolder = viewHolder;
		}

		public void onClick(View v) {
			this.onClick(v, mViewHolder);
		}

		/**
		 * Looks up any download record for this video. A local path is used only when the status
		 * is successful and the file still exists; otherwise a toast is shown and the path is
		 * cleared.
		 */
		public void onClick(View v, ViewHolder viewHolder) {
			DownloadManager downloadManager = new DownloadManager(mContext
					.getContentResolver(), mContext.getPackageName());
			DownloadInfo downloadInfo = downloadManager
					.getDownloadInfoByVedioId(viewHolder.cellVedio.getVid(),mContext);
			String vedioLocalUri = "";
			// A finished download plays the local file if it is still there
			if (downloadInfo != null&&downloadInfo.mStatus==DownloadManager.STATUS_SUCCESSFUL) {
				vedioLocalUri = downloadInfo.mFileName;
				if(!CUtil.fileIsExist(vedioLocalUri)){
					Toast.makeText(mContext, "下载视频可能被移动或删除", Toast.LENGTH_LONG).show();
					vedioLocalUri = "";
				}
			}
			Intent intent = new Intent(mContext, VideoActivity.class);
			// When no data URI is set, VideoActivity receives only the serialized video under the
			// "vedio" extra.
			if(vedioLocalUri != ""){
				intent.setData(Uri.parse(vedioLocalUri));
			}
			Bundle bundel = new Bundle();
			bundel.putSerializable("vedio", viewHolder.cellVedio);
			intent.putExtras(bundel);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Holds one slot's views and the video currently bound to that slot. The click listeners read
	 * cellVedio from here.
	 */
	static class ViewHolder {
		ImageView ivDownload;
		LinearLayout llVedio;
		ImageView ivVedio;
		TextView tvVedio;
		TextView tvUpdatetime;
		TextView tvVedioLength;
		ListCellVedio cellVedio;
	}

}
