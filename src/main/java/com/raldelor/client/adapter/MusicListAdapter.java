/*
 * Shows the tracks for the aid given to the constructor as numbered rows with name, artists and
 * MP3 URL, highlighting the current track. updateData keeps the typed list and also copies it into
 * the base class's list, which getCount, getItem and the next-page offset read. setCurPos moves
 * the highlight and redraws.
 */
package com.raldelor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldelor.app.R;
import com.raldelor.client.AppConfig;
import com.raldelor.client.data.ListCellMusic;

import java.util.ArrayList;

public class MusicListAdapter extends ListBaseAdapter {
    protected ArrayList<ListCellMusic> dataList;
    int curPost = 0;
    String aid = "";

    public MusicListAdapter(Context context, String aid) {
        super(context);
        this.aid = aid;
        // The base constructor has already run init, so the base lists exist before this typed
        // list is created.
        dataList = new ArrayList<ListCellMusic>();
    }

    @Override
    public String getDataUrl() {
        String url = AppConfig.getFmDetailUrl(this.aid, 0);
        return url;
    }

    @Override
    public String getMoreDataUrl() {
        // The offset equals the tracks loaded so far: with one item per row and 20 non-ad items,
        // the URL asks from offset 20, while the first page uses 0.
        return AppConfig.getFmDetailUrl(this.aid, this.getRowItemCount() * this.getNoAdCount());
    }

    @Override
    public int getRowItemCount() {
        return 1;
    }

    @Override
    public String getDataCacheKey() {
        int lastId = getLastItemId();
        // The key combines aid and lastItemId, so each list and page position is cached
        // separately; for aid 7 and lastItemId 0 the key is music_list_7_0.
        String tagString = "music_list_" + aid + "_" + lastId;
        System.out.println(tagString);
        return tagString;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        final ListCellMusic dataItem = (ListCellMusic) getItem(pos);
        LinearLayout ll;
        if (convertView == null) {
            ll = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.list_fmdetail_row, null);
        } else {
            ll = (LinearLayout) convertView;
        }

        ViewHolder holder = new ViewHolder();
        holder.FmDetailCell = dataItem;

        //姓名
        holder.tvName = (TextView) ll.
                findViewById(R.id.tvName);
        // Rows are numbered from 1 with at least two digits: position 0 shows 01, position 11
        // shows 12, and position 99 shows 100.
        holder.tvName.setText(String.format("%02d", pos + 1) + " " + dataItem.name);
        //作者
        holder.tvArtists = (TextView) ll.
                findViewById(R.id.tvArtists);
        holder.tvArtists.setText(dataItem.artists);

        holder.mp3Url = (TextView) ll.
                findViewById(R.id.mp3Url);
        holder.mp3Url.setText(dataItem.mp3Url);

        // The current track is drawn in opaque white; other rows use the same white at alpha 0x88,
        // about half opacity.
        if (curPost == pos){
            holder.tvName.setTextColor(0xFFffffff);
        }else{
            holder.tvName.setTextColor(0x88ffffff);
        }
        return ll;
    }

    /**
     * 设置全新的数据
     *
     * @param list --
     */
    public void updateData(ArrayList<ListCellMusic> list) {
        // The caller's list is kept as the typed list, while the base class gets its own copy.
        // Later changes to the caller's list are not counted until updateData is called again.
        dataList = list;
        // getCount, getItem and the paging offset read the base class's list
        super.dataList = new ArrayList<Object>(list);
        notifyDataSetChanged();
    }

    public void setCurPos(int post){
        // A position not on screen simply leaves every visible row dimmed.
        curPost = post;
        notifyDataSetChanged();
    }

    /**
     * 必要的类对象声明 && 类体定义
     */
    static class ViewHolder {
        ListCellMusic FmDetailCell;
        TextView tvName;
        TextView tvArtists;
        TextView mp3Url;
    }

    /**
     * 事件响应方法（重要事件响应代码较多，尽量自独立一个方法块）
     */
    class MyVideoOnClickListener implements View.OnClickListener {
        ViewHolder holder = null;

        public MyVideoOnClickListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View arg0) {
            onCLick(arg0, holder);
        }

        public void onCLick(View arg0, ViewHolder holder) {
            // Shows the track's name in a long toast.
            Toast.makeText(mContext, holder.FmDetailCell.name, Toast.LENGTH_LONG).show();
        }
    }
}
