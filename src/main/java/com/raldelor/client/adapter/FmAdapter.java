/*
 * Feeds a paged list of FM items. It uses the same first-page URL, next-page URL and cache-key
 * hooks as the author list, but with AppConfig.getFmUrl and an "fm_list_" key. Rows reuse the
 * author row view ids: the title goes in tvAuthor and the image in tvAuthorAvatar. Tapping a row
 * starts no activity; instead it sends a broadcast that asks a receiver to play the item.
 */
package com.raldelor.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldelor.app.R;
import com.raldelor.client.AppConfig;
import com.raldelor.client.data.ListCellFm;

public class FmAdapter extends ListBaseAdapter {

	String argAuthors = "authors";

	public FmAdapter(Context context) {
		super(context);
	}

	/**
	 * Gives "" without an args bundle. Otherwise it gives the stored "authors" string, which may
	 * be null.
	 */
	public String getAuthors() {
		String ret = "";
		if (args != null)
			ret = args.getString(argAuthors);
		return ret;
	}

	@Override
	public String getDataUrl() {
		return AppConfig.getFmUrl(0);
	}

	@Override
	public String getMoreDataUrl() {
		// With one item per row, the offset equals the no-ad count. For example, a count of 20
		// gives getFmUrl(20).
		return AppConfig.getFmUrl(getRowItemCount() * getNoAdCount());
	}

	@Override
	public int getRowItemCount() {
		return 1;
	}

	@Override
	public String getDataCacheKey() {
		// Each page gets its own key from the last item id. For example, a last id of 8 gives
		// "fm_list_8". The key is also printed.
		int lastId = getLastItemId();
		String tag = "fm_list_" + lastId;
		System.out.println(tag);
		return tag;
	}

	@Override
	public View getView(final int position, View vChild, ViewGroup parent) {
		ListCellFm fmCell = (ListCellFm) getItem(position);
		LinearLayout llParent = null;
		if (vChild == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			llParent = (LinearLayout) inflater.inflate(R.layout.list_fm_row,
					null);
		} else
			llParent = (LinearLayout) vChild;

		// The holder is built anew on each bind and not kept on the view. This way the listener
		// always carries the item the row shows now.
		ViewHolder holder = new ViewHolder();
		holder.FmCell = fmCell;

		holder.tvAuthor = (TextView) llParent.findViewById(R.id.tvAuthor);
		holder.tvAuthor.setText(fmCell.title);
		holder.tvDescription = (TextView) llParent
				.findViewById(R.id.tvDescription);
		holder.tvDescription.setText(fmCell.description);
		holder.tvVideoDate = (TextView) llParent.findViewById(R.id.tvVideoDate);
		holder.tvVideoDate.setText(fmCell.updatetime);
		holder.tvAuthorAvatar = (ImageView) llParent
				.findViewById(R.id.tvAuthorAvatar);
		imageLoader.displayImage(fmCell.img, holder.tvAuthorAvatar, options);

		llParent.setOnClickListener(new MyVideoOnClickListener(holder));

		return llParent;
	}

	/**
	 * Any receiver that should handle play requests must register for this action.
	 */
	private static final String DYNAMICACTION = "com.raldelor.lol.MUSIC";
	class MyVideoOnClickListener implements View.OnClickListener {
		ViewHolder holder = null;

		public MyVideoOnClickListener(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			onCLick(v, holder);
		}

		public void onCLick(View v, ViewHolder holder) {
			Intent intent = new Intent();
			intent.setAction(DYNAMICACTION);
			intent.putExtra("action", "playfm");
			// The whole item travels in the intent. For this putExtra call to compile, ListCellFm
			// must be Serializable or Parcelable.
			intent.putExtra("fminfo", holder.FmCell);

			mContext.sendBroadcast(intent);
		}
	}

	static class ViewHolder {
		ListCellFm FmCell;
		TextView tvAuthor;
		ImageView tvAuthorAvatar;
		TextView tvDescription;
		TextView tvVideoDate;

	}
}
