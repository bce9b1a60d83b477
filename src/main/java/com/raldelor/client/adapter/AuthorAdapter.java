/*
 * Feeds a paged list of authors. It overrides the ListBaseAdapter hooks that give the first-page
 * URL, the next-page URL and the cache key, and it binds each ListCellAuthor item to a row
 * inflated from list_author_row. Tapping a row starts AuthorVideoActivity and passes the author's
 * fields as string extras.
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
import com.raldelor.client.AuthorVideoActivity;
import com.raldelor.client.data.ListCellAuthor;

public class AuthorAdapter extends ListBaseAdapter {

	String argAuthors = "authors";

	public AuthorAdapter(Context context) {
		super(context);
	}

	/**
	 * Gives "" when no args bundle is set. Otherwise it gives whatever the bundle stores under
	 * "authors", which is null if that key was never put.
	 */
	public String getAuthors() {
		String ret = "";
		if (args != null)
			ret = args.getString(argAuthors);
		return ret;
	}

	@Override
	public String getDataUrl() {
		// The first page always starts at offset 0.
		return AppConfig.getAuthorUrl(0);
	}

	@Override
	public String getMoreDataUrl() {
		// The offset is the no-ad count times one item per row, so with a count of 20 the next
		// request is getAuthorUrl(20).
		return AppConfig.getAuthorUrl(getRowItemCount() * getNoAdCount());
	}

	@Override
	public int getRowItemCount() {
		return 1;
	}

	@Override
	public String getDataCacheKey() {
		// The key carries the last item's id, so each page is cached apart. For example, a last id
		// of 57 gives "author_list_57". The key is also printed to standard output.
		int lastId = getLastItemId();
		String tag = "author_list_" + lastId;
		System.out.println(tag);
		return tag;
	}

	@Override
	public View getView(final int position, View vChild, ViewGroup parent) {
		ListCellAuthor authorCell = (ListCellAuthor) getItem(position);
		LinearLayout llParent = null;
		// A recycled row view is reused as is. Only a null convertView inflates a fresh layout.
		if (vChild == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			llParent = (LinearLayout) inflater.inflate(
					R.layout.list_author_row, null);
		} else
			llParent = (LinearLayout) vChild;

		// The holder is built anew on each bind and is not stored on the view, so the findViewById
		// lookups run every time.
		ViewHolder holder = new ViewHolder();
		holder.AuthorCell = authorCell;

		holder.tvAuthor = (TextView) llParent.findViewById(R.id.tvAuthor);
		holder.tvAuthor.setText(authorCell.author);
		holder.tvDescription = (TextView) llParent
				.findViewById(R.id.tvDescription);
		holder.tvDescription.setText(authorCell.description);
		holder.tvVideoDate = (TextView) llParent.findViewById(R.id.tvVideoDate);
		holder.tvVideoDate.setText(authorCell.updatetime);
		holder.tvAuthorAvatar = (ImageView) llParent
				.findViewById(R.id.tvAuthorAvatar);
		imageLoader.displayImage(authorCell.authorAvatar, holder.tvAuthorAvatar,
				options);

		// The listener is replaced on every bind, so a recycled row always opens the author it
		// shows now.
		llParent.setOnClickListener(new MyVideoOnClickListener(holder));

		return llParent;
	}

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
			Intent intent = new Intent(mContext, AuthorVideoActivity.class);

			// The id is turned into a string, so the receiving activity reads every extra as a
			// string.
			intent.putExtra("authorid",
					String.valueOf(holder.AuthorCell.authorid));
			intent.putExtra("author", holder.AuthorCell.author);
			intent.putExtra("avatar", holder.AuthorCell.authorAvatar);
			intent.putExtra("description", holder.AuthorCell.description);
			intent.putExtra("updatetime", holder.AuthorCell.updatetime);

			mContext.startActivity(intent);
		}
	}

	/**
	 * Holds the views of one row and the item bound to it, for the click listener to read.
	 */
	static class ViewHolder {
		ListCellAuthor AuthorCell;
		TextView tvAuthor;
		ImageView tvAuthorAvatar;
		TextView tvDescription;
		TextView tvVideoDate;

	}
}
