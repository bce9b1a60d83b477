/*
 * Lists viewing history as one-column rows showing a thumbnail, a title and an update time. Rows
 * come from the ListCellVideo list given to updateData. Tapping a row opens VideoActivity with
 * that video and then passes the cell to HistoryShare.update. In edit mode, the delete icon passes
 * the cell to HistoryShare.remove and drops it from the shown list. Edit mode is a flag read only
 * while rows are drawn, so callers toggle it and then call dataSetChanged.
 */
package com.raldelor.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldelor.app.R;
import com.raldelor.client.AppConfig;
import com.raldelor.client.data.ListCellVideo;
import com.raldelor.client.player.VideoActivity;
import com.raldelor.client.util.HistoryShare;

import java.io.File;
import java.util.ArrayList;

public class HistoryListAdapter extends VedioListAdapter {
    protected String TAG = "HistoryListAdapter";
    protected boolean isEdit = false;
    /**
     * Starts empty, so getCount returns 0 before the first updateData.
     */
    protected ArrayList<ListCellVideo> dataList = new ArrayList<ListCellVideo>();

    public HistoryListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getRowItemCount() {
        return 1;
    }

    public void setEdit(){
        this.isEdit = true;
    }
    public void setEditComplete(){
        this.isEdit = false;
    }
    public boolean isEdit(){
        return this.isEdit;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int pos) {
        return dataList.get(pos);
    }

    public void updateData(ArrayList<ListCellVideo> list){
        // The caller's list object itself is kept, and delete clicks remove entries from it.
        dataList = list;
        notifyDataSetChanged();
    }

    public void dataSetChanged(){
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int pos, View listVedio, ViewGroup parent) {
        // A fresh holder is bound on every call, so listeners always refer to the video now at
        // this position.
        ViewHolder holder = new ViewHolder();
        ListCellVideo videoCell = (ListCellVideo) getItem(pos);
        holder.videoCell = videoCell;

        if (listVedio == null) {
            listVedio = LayoutInflater.from(mContext).inflate(R.layout.history_list_row, null);
        }
        holder.llHistory = (LinearLayout) listVedio.findViewById(R.id.llHistory);
        holder.llHistory.setVisibility(View.VISIBLE);
        holder.llHistory.setOnClickListener(new HistoryOnClickListener(holder));

        String imgPath = videoCell.img;
        if (new File(imgPath).isFile()) {
            imgPath = "file://" + imgPath;
        } else {
            imgPath = AppConfig.getVedioImgUrl(videoCell.aid);
        }
        holder.ivHistoryVideoImage = (ImageView) listVedio.findViewById(R.id.ivHistoryVideoImage);
        imageLoader.displayImage(imgPath, holder.ivHistoryVideoImage, options);

        holder.tvHistoryVideoTitle = (TextView) listVedio.findViewById(R.id.tvHistoryVideoTitle);
        holder.tvHistoryVideoTitle.setText(videoCell.title);
        holder.tvHistoryDatetime = (TextView) listVedio.findViewById(R.id.tvHistoryDatetime);
        holder.tvHistoryDatetime.setText(videoCell.updatetime);

        //delete
        holder.ivHistoryDelete = (ImageView) listVedio.findViewById(R.id.ivHistoryDelete);
        holder.ivHistoryDelete.setOnClickListener(new EditHistoryOnClickListener(holder));
        holder.llHistoryDelete = (LinearLayout) listVedio.findViewById(R.id.llHistoryDelete);
        // The edit flag decides whether the delete area shows; the delete icon's listener is
        // attached either way.
        if (isEdit) {
            holder.llHistoryDelete.setVisibility(View.VISIBLE);
        } else {
            holder.llHistoryDelete.setVisibility(View.GONE);
        }
        return listVedio;
    }

    private class EditHistoryOnClickListener implements View.OnClickListener {
        private ViewHolder mHolder;

        public EditHistoryOnClickListener(ViewHolder holder) {
            mHolder = holder;
        }

        @Override
        public void onClick(View v) {
            onClick(v, mHolder);
        }

        public void onClick(View v, final ViewHolder holder) {
            // Removes the entry from stored history first, then from the in-memory list (matched
            // by equals on the cell), then redraws.
            new HistoryShare().remove(holder.videoCell);
            dataList.remove(holder.videoCell);
            notifyDataSetChanged();
        }
    }

    private class HistoryOnClickListener implements View.OnClickListener {
        private ViewHolder mHolder;

        public HistoryOnClickListener(ViewHolder holder) {
            mHolder = holder;
        }

        @Override
        public void onClick(View v) {
            onClick(v, mHolder);
        }

        public void onClick(View v, final ViewHolder holder) {
            // The whole cell goes to the player as a Serializable extra under the key "vedio".
            Intent intent = new Intent(mContext, VideoActivity.class);
            Bundle bundel = new Bundle();
            bundel.putSerializable("vedio", holder.videoCell);
            intent.putExtras(bundel);
            mContext.startActivity(intent);

            // startActivity returns at once, so this history update runs before the player screen
            // appears.
            HistoryShare history = new HistoryShare();
            history.update(holder.videoCell);
        }
    }

    static class ViewHolder {
        ListCellVideo videoCell;
        TextView tvDownloadRatio;
        TextView tvDownloadStatus;
        ImageView ivHistoryVideoImage;
        TextView tvHistoryVideoTitle;
        TextView tvHistoryDatetime;
        ImageView ivHistoryDelete;
        LinearLayout llHistory;
        LinearLayout llHistoryDelete;
    }
}
