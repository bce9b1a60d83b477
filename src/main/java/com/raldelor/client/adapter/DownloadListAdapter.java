/*
 * Shows download records from a Cursor as list rows, built from ListCellDownloadInfo items kept in
 * its own dataList. getCount and getItem read only that list. Two flags drive each bind:
 * isShowDownloadIng picks the in-progress or the completed look, and isEdit shows the delete
 * controls. Tapping a row in progress mode pauses or restarts the download through
 * DownloadManager; in completed mode it plays the local file in VideoActivity. The delete icon
 * erases the video file, a related directory, the thumbnail and the record. Both listeners fetch
 * the current record by video id instead of trusting the bound copy.
 */
package com.raldelor.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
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
import com.raldelor.client.data.ListCellDownloadInfo;
import com.raldelor.client.player.VideoActivity;
import com.raldelor.client.util.CUtil;
import com.raldelor.client.util.FileUtils;
import com.mozillaonline.lol.DownloadManager;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

public class DownloadListAdapter extends VedioListAdapter {

	protected String TAG = "DownloadListAdapter";

	protected boolean isEdit = false;
	protected boolean isShowDownloadIng = false;
	/**
	 * Starts empty, so the count is 0 until updateData runs.
	 */
	protected ArrayList<Object> dataList = new ArrayList<Object>();
	
	/**
	 * Field initializers run after super(context) returns, so this relies on the superclass
	 * constructor having set mContext.
	 */
	protected DownloadManager downloadManager = new DownloadManager(mContext.getContentResolver(),  
	         mContext.getPackageName());
	
	public DownloadListAdapter(Context context) {
		super(context);
	}

	public int getRowItemCount() {
		return 1;
	}

	/**
	 * These setters only flip flags. Rows already shown keep their old look until dataSetChanged
	 * or updateData redraws them.
	 */
	public void setShowDownloadIng(){
		isShowDownloadIng = true;
	}
	
	public void setShowDownloadComplete(){
		isShowDownloadIng = false;
	}
	
	public void setEdit(){
		isEdit = true;
	}
	
	public void setEditComplete(){
		isEdit = false;
	}
	
	public boolean isEdit(){
		return isEdit;
	}
	
	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public void updateData(Cursor mDateSortedCursor) {
		// The list is swapped for a new instance, not cleared. A null cursor leaves it empty.
		dataList = new ArrayList<Object>();
		DownloadInfo downloadInfo;
		// Rows are read from the cursor's current position onward. The cursor is not closed here.
		while (mDateSortedCursor != null && mDateSortedCursor.moveToNext()) {
			downloadInfo = new DownloadInfo(mDateSortedCursor);
			dataList.add(new ListCellDownloadInfo(downloadInfo));
		}
		notifyDataSetChanged();
	}
	
	public void dataSetChanged(){
		notifyDataSetChanged();
	}

	/**
	 * The null checks let this run on a holder whose views were never looked up.
	 */
	public void viewShowDownloadIng(ViewHolder holder){
		if(holder!=null){
			if(holder.tvVedioSize!=null){
				holder.tvVedioSize.setVisibility(View.GONE);
			}
			
			if(holder.tvDownloadRatio!=null){
				holder.tvDownloadRatio.setVisibility(View.VISIBLE);
			}
			
			if(holder.tvDownloadStatus!=null){
				holder.tvDownloadStatus.setVisibility(View.VISIBLE);
			}
			
			if(holder.ivVedioBg!=null){
				holder.ivVedioBg.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void viewShowDownloadComplete(ViewHolder holder){
		if(holder!=null){
			if(holder.tvVedioSize!=null){
				holder.tvVedioSize.setVisibility(View.VISIBLE);
			}
			
			if(holder.tvDownloadRatio!=null){
				holder.tvDownloadRatio.setVisibility(View.GONE);
			}
			
			if(holder.tvDownloadStatus!=null){
				holder.tvDownloadStatus.setVisibility(View.GONE);
			}
			
			if(holder.ivVedioBg!=null){
				holder.ivVedioBg.setVisibility(View.GONE);
			}
		}
	}
	
	public View getView(final int position, View vChild, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		ListCellDownloadInfo downloadCell = (ListCellDownloadInfo) getItem(position);
		DownloadInfo downloadInfo1 = downloadCell.getDownloadInfo1();
		View llParent = null;
		if (vChild == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			llParent = inflater.inflate(R.layout.download_list_vedio, null);
		} else
			llParent = vChild;

		holder.downloadInfo = downloadInfo1;
		holder.llVedio = (LinearLayout) llParent.findViewById(R.id.llVedio1);
		holder.llVedio.setVisibility(View.VISIBLE);
		holder.llVedio.setOnClickListener(new DownloadOnClickListener(holder));

		// Prefer the locally saved thumbnail, fall back to the remote image
		String vedioImgUrl;
		// mDescription is used here as a local file path, not as text.
		if(new File(downloadInfo1.mDescription).isFile()){
			vedioImgUrl = "file://"+downloadInfo1.mDescription;
		}else{
			vedioImgUrl = AppConfig.getVedioImgUrl(downloadInfo1.mVedioId);
		}
		Log.e(">>>>>>>>>",">>>>>>>imgPath:"+vedioImgUrl);
		holder.ivVedio = (ImageView) llParent.findViewById(R.id.ivVedio1);
		imageLoader.displayImage(vedioImgUrl,holder.ivVedio, options);
		holder.tvVedio = (TextView) llParent.findViewById(R.id.tvVedio1);
		holder.tvVedio.setText(downloadInfo1.mTitle);
		holder.tvVedioSize = (TextView) llParent.findViewById(R.id.tvVedioSize1);
		holder.tvVedioSize.setText(CUtil.bytes2Mb(downloadInfo1.mTotalBytes));
		holder.tvDownloadRatio = (TextView) llParent.findViewById(R.id.tvDownloadRatio1);
		// Shows progress as current over total, both passed through CUtil.bytes2Mb.
		holder.tvDownloadRatio.setText(CUtil.bytes2Mb(downloadInfo1.mCurrentBytes)+"/"+CUtil.bytes2Mb(downloadInfo1.mTotalBytes));
		holder.tvDownloadStatus = (TextView) llParent.findViewById(R.id.tvDownloadStatus1);
		holder.tvDownloadStatus.setText(downloadInfo1.getStatusText(mContext));
		holder.ivVedioDelete = (ImageView) llParent.findViewById(R.id.ivVedioDelete1);
		holder.ivVedioDelete.setOnClickListener(new EditDownloadOnClickListener(holder));
		holder.llDelete = (LinearLayout) llParent.findViewById(R.id.llDelete);
		// The edit block runs before the mode block, and the mode block has the last word on the
		// ratio and status views. For example, with isEdit true and isShowDownloadIng true, they
		// are first set to GONE and then set back to VISIBLE.
		if(isEdit){
			holder.ivVedioDelete.setVisibility(View.VISIBLE);
			holder.llDelete.setVisibility(View.VISIBLE);
			holder.tvDownloadRatio.setVisibility(View.GONE);
			holder.tvDownloadStatus.setVisibility(View.GONE);
		}else{
			holder.ivVedioDelete.setVisibility(View.GONE);
			holder.tvDownloadRatio.setVisibility(View.VISIBLE);
			holder.tvDownloadStatus.setVisibility(View.VISIBLE);
			holder.llDelete.setVisibility(View.GONE);
		}
		if(isShowDownloadIng){
			viewShowDownloadIng(holder);
		}else{
			viewShowDownloadComplete(holder);
		}
		return llParent;
	}

	@Override
	public long getItemId(int position) {
		return 0L;
	}

	static class ViewHolder {
		LinearLayout llVedio;
		ImageView ivVedio;
		ImageView ivVedioBg;
		TextView tvVedio;
		TextView tvVedioSize;
		TextView tvDownloadRatio;
		TextView tvDownloadStatus;
		ImageView ivVedioDelete;
		LinearLayout llDelete;
		
		DownloadInfo downloadInfo;
	}

	private class DownloadOnClickListener implements View.OnClickListener{

		private ViewHolder mHolder = null;
		
		public DownloadOnClickListener(ViewHolder holder){
			this.mHolder = holder;
		}
		
		public void onClick(View v) {
			onClick(v,mHolder);
		}
		
		public void onClick(View v,ViewHolder viewHolder){
			// Looks up the stored record afresh by video id, since the bound info may be stale.
			DownloadInfo downloadInfo = downloadManager.getDownloadInfoByVedioId(viewHolder.downloadInfo.mVedioId,mContext);
			if(isShowDownloadIng){
				// If no record is found in progress mode, the tap does nothing.
				if(downloadInfo!=null){
					System.out.println("status:"+downloadInfo.mStatus+"--2--");
				// Pending and running downloads pause. Any other status restarts the download with
				// the stored record's uri copied onto the bound info.
				if(downloadInfo.mStatus==DownloadManager.STATUS_RUNNING||downloadInfo.mStatus==DownloadManager.STATUS_PENDING){	
					downloadManager.pauseDownload(downloadInfo.mId);
				}else{
					viewHolder.downloadInfo.mUri = downloadInfo.mUri;
					downloadManager.startDownload(viewHolder.downloadInfo,mContext);
				}
			}
			}else{
				// Only a finished download yields a path. The play branch uses downloadInfo, so it
				// relies on fileIsExist rejecting the empty path.
				String vedioLocalUri = "";
				if(downloadInfo!=null){
					if(downloadInfo.mStatus==DownloadManager.STATUS_SUCCESSFUL){
						vedioLocalUri = downloadInfo.mFileName;
					}
				}
				if(!CUtil.fileIsExist(vedioLocalUri)){
					Toast.makeText(mContext, "\u4e0b\u8f7d\u89c6\u9891\u53ef\u80fd\u88ab\u79fb\u52a8\u6216\u5220\u9664", Toast.LENGTH_LONG).show();
				}else{
					// The file path is passed as the intent's data and the title as an extra.
					Intent intent = new Intent(mContext,VideoActivity.class);
					intent.putExtra("mVedioName", downloadInfo.mTitle);
					intent.setData(Uri.parse(vedioLocalUri));
					mContext.startActivity(intent);
				}
			}
		}
		
	}
	
	private class EditDownloadOnClickListener implements View.OnClickListener{

		private ViewHolder mHolder = null;
		
		public EditDownloadOnClickListener(ViewHolder holder){
			this.mHolder = holder;
		}
		
		public void onClick(View v) {
			onClick(v,mHolder);
		}
		
		public void onClick(View v,ViewHolder viewHolder){
			// Each of the four steps below sits in its own try block, so a failure in one still
			// lets the rest run. The record is removed last. Nothing here refreshes the list; it
			// changes only when updateData runs again.
			DownloadInfo downloadInfo = downloadManager.getDownloadInfoByVedioId(viewHolder.downloadInfo.mVedioId,mContext);
			if(downloadInfo!=null){
				try {
					// mFileName is read as a URI and only its path is kept, so a value that does
					// not parse is caught and printed.
					File vedioFile = new File(new URI(downloadInfo.mFileName).getPath());
					if(vedioFile.exists()&&vedioFile.isFile()){
						vedioFile.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					File vedioFileDir = new File(new URI(downloadInfo.mFileName).getPath().replace(".m4", ""));
					if(vedioFileDir.exists()&&vedioFileDir.isDirectory()){
						FileUtils.rmDir(vedioFileDir);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					File imgFile = new File(downloadInfo.mDescription);
					if(imgFile.exists()&&imgFile.isFile()){
						imgFile.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					downloadManager.remove(downloadInfo.mId);
				} catch (Exception e) {
					Log.e(TAG, "\u5220\u9664\u5931\u8d25:"+e.getMessage());
				}
		    }else{
		    	Log.e(TAG, "\u5220\u9664\u5931\u8d25:\u6ca1\u67e5\u8be2\u5230\u5bf9\u5e94\u7684\u4e0b\u8f7d\u8bb0\u5f55");
		    }
		}
	}
}
