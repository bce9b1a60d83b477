/*
 * Shows the authors the user follows as one-column rows, each with an avatar and a name. Tapping a
 * row opens AuthorVideoActivity for that author. In edit mode, a delete icon unfollows the author.
 * Rows come from the ListCellAuthor list given to updateData, which getCount, getItem and getView
 * read. Unfollowing runs on a worker thread that deletes the author's push tag, reads back the
 * remaining tags and stores them on the App object under "tags". It then sends the author id to a
 * Handler, which removes the matching rows on the UI thread and redraws the list.
 */
package com.raldelor.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldelor.app.R;
import com.raldelor.client.App;
import com.raldelor.client.AuthorVideoActivity;
import com.raldelor.client.data.ListCellAuthor;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class FocusListAdapter extends VedioListAdapter{
    protected String TAG = "FocusListAdapter";
    protected boolean isEdit = false;
    /**
     * Holds the author rows; getCount and getItem are overridden so the list is sized and filled
     * from this field.
     */
    protected ArrayList<ListCellAuthor> dataList;

    public FocusListAdapter(Context context) {
        super(context);
        //友盟推送
        mPushAgent = PushAgent.getInstance(context);
        // The push agent is started in the constructor, so it is ready before any unfollow click
        // uses its tag manager.
        mPushAgent.enable();
        PushAgent.getInstance(mContext).onAppStart();

        dataList = new ArrayList<ListCellAuthor>();
    }

    @Override
    public int getRowItemCount() {
        // Each row holds one author.
        return 1;
    }

    public void setEdit(){
        // This only flips the flag. Delete areas show or hide the next time rows are drawn, so
        // callers should call dataSetChanged afterwards.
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

    public void updateData(ArrayList<ListCellAuthor> list){
        // The caller's list object itself is kept, and the unfollow handler removes rows from that
        // same object.
        dataList = list;
        notifyDataSetChanged();
    }

    public void dataSetChanged(){
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int pos, View listVedio, ViewGroup parent) {
        // A new holder is built on each call and is not stored on the view. Views are looked up
        // and listeners rebound every time, so clicks act on the author now at this position.
        ViewHolder holder = new ViewHolder();
        ListCellAuthor authorCell = (ListCellAuthor) getItem(pos);
        holder.authorCell = authorCell;

        // A recycled row view is reused; a new one is inflated only when none is passed in.
        if (listVedio == null) {
            listVedio = LayoutInflater.from(mContext).inflate(R.layout.focus_list_row, null);
        }
        holder.llHistory = (LinearLayout) listVedio.findViewById(R.id.llHistory);
        holder.llHistory.setVisibility(View.VISIBLE);
        holder.llHistory.setOnClickListener(new HistoryOnClickListener(holder));

        String imgPath = authorCell.authorAvatar;
        holder.ivHistoryVideoImage = (ImageView) listVedio.findViewById(R.id.ivHistoryVideoImage);
        imageLoader.displayImage(imgPath, holder.ivHistoryVideoImage, options);

        holder.tvHistoryVideoTitle = (TextView) listVedio.findViewById(R.id.tvHistoryVideoTitle);
        holder.tvHistoryVideoTitle.setText(authorCell.author );

        //delete
        holder.ivHistoryDelete = (ImageView) listVedio.findViewById(R.id.ivHistoryDelete);
        holder.ivHistoryDelete.setOnClickListener(new EditHistoryOnClickListener(holder));
        holder.llHistoryDelete = (LinearLayout) listVedio.findViewById(R.id.llHistoryDelete);
        // The edit flag decides whether the delete area is visible; the delete icon's listener is
        // attached either way.
        if (isEdit) {
            holder.llHistoryDelete.setVisibility(View.VISIBLE);
        } else {
            holder.llHistoryDelete.setVisibility(View.GONE);
        }
        return listVedio;
    }

    //取消关注作者
    private class EditHistoryOnClickListener implements View.OnClickListener {
        private ViewHolder mHolder;
        View currentView;
        //handler访问UI线程中的对象
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                //获取子线程的message中携带的参数
                String val = msg.getData().getString("value");
                // This runs on the looper of the thread that created the Handler. The listener is
                // created in getView, so that is the UI thread, where changing dataList and the
                // adapter is allowed. Every row whose author id, as a string, equals the id in the
                // message is removed; then a toast confirms and the list redraws.
                try {
                    //删除row
                    for (int i = 0; i < dataList.size(); i++) {
                        if(String.valueOf(dataList.get(i).authorid).equals(val)) {
                            dataList.remove(i);
                        }
                    }
                    Toast.makeText(mContext, "取消关注完成!", Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        public EditHistoryOnClickListener(ViewHolder holder) {
            mHolder = holder;
        }
        @Override
        public void onClick(View v) {
            onClick(v, mHolder);
        }

        public void onClick(View v, final ViewHolder holder) {
            currentView = v;
            try {
                // The id is read on the UI thread and captured as a final string for the worker
                // thread.
                final String authorid = String.valueOf(holder.authorCell.authorid);
                // The push-tag calls run off the UI thread. A message is sent only after they all
                // succeed, so if any step throws, the row stays in the list.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        try {
                            //删除该作者的标签
                            mPushAgent.getTagManager().delete(authorid);
                            //获取所有标签
                            List<String> mList =  mPushAgent.getTagManager().list();

                            // The tag list read after the deletion is stored on the App object
                            // under the key "tags".
                            App appContext = (App) mContext.getApplicationContext();
                            appContext.setData("tags", mList);

                            //传一个值过去
                            data.putString("value", authorid);
                            msg.setData(data);
                            // Carries the author id to the UI-thread handler, which removes the
                            // rows.
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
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
            // Opens the author's page, passing the id (as a string), name, avatar, description and
            // update time as extras.
            Intent intent = new Intent(mContext, AuthorVideoActivity.class);
            intent.putExtra("authorid", String.valueOf(holder.authorCell.authorid));
            intent.putExtra("author", holder.authorCell.author);
            intent.putExtra("avatar", holder.authorCell.authorAvatar);
            intent.putExtra("description", holder.authorCell.description);
            intent.putExtra("updatetime", holder.authorCell.updatetime);
            mContext.startActivity(intent);
        }
    }

    /**
     * Holds per-row view references plus the bound author; getView fills only the author, avatar,
     * title, delete and row-layout fields.
     */
    static class ViewHolder {
        ListCellAuthor authorCell;
        TextView tvDownloadRatio;
        TextView tvDownloadStatus;

        ImageView ivHistoryVideoImage;
        TextView tvHistoryVideoTitle;
        TextView tvHistoryDatetime;
        ImageView ivHistoryDelete;
        LinearLayout llHistory;
        LinearLayout llHistoryDelete;
    }

    /**
     * One agent, created in the constructor, is shared by every unfollow click.
     */
    PushAgent mPushAgent;
}
