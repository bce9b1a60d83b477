/*
 * Parses a JSON response whose "list" array holds feed entries and appends them to a
 * ListBaseAdapter as typed cell objects. Each method builds one kind of cell. format, formatHero
 * and formatLive also insert header rows for type 1 entries and pack consecutive grid entries into
 * arrays of rowItemCount cells, one array per adapter row. Each method records the id of every
 * cell entry it parses, so the adapter ends with the id of the last one, and raises the adapter's
 * last-page flag when an entry's "islast" is 1. All return the length of "list", not the number of
 * rows added, and print rather than rethrow parse errors.
 */
package com.raldelor.client.helper;

import android.util.Log;

import com.raldelor.client.adapter.ListBaseAdapter;
import com.raldelor.client.bean.VedioQuality;
import com.raldelor.client.data.ListCellAuthor;
import com.raldelor.client.data.ListCellFm;
import com.raldelor.client.data.ListCellHero;
import com.raldelor.client.data.ListCellMusic;
import com.raldelor.client.data.ListCellNews;
import com.raldelor.client.data.ListCellVedio;
import com.raldelor.client.data.ListCellVideo;
import com.raldelor.client.data.ListNavData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataFormat {

	/**
	 * Entry types: 1 is a section header (ListNavData), 3 is a news cell, and 2 is a video cell
	 * grouped into rows; any other type is skipped. A pending row is flushed when it is full,
	 * before a header or news entry, and at the end. With rowItemCount 2 and entries [header, A,
	 * B, C, news], the adapter gets header, [A, B], [C, null], news. C finds j at 2, so it flushes
	 * [A, B] and starts a new array, and the news entry then flushes the half-filled one.
	 */
	public static int format(ListBaseAdapter mAdapter, String data,
			int rowItemCount) {

		int len = 0;
		try {
			JSONObject jsonObject = new JSONObject(data);
			JSONArray jsonData = jsonObject.getJSONArray("list");
			// len is set before the loop. A failure partway through still returns the full length,
			// rows already passed to addData stay in the adapter, and the unfinished row is never
			// flushed.
			len = jsonData.length();

			int j = 0;
			// rowItemCount must be at least 1, since each video entry is stored at index j of this
			// array.
			ListCellVedio[] cellVedios = new ListCellVedio[rowItemCount];

			for (int i = 0; i < len; i++) {
				JSONObject itemObject = jsonData.getJSONObject(i);
				if (itemObject.getInt("type") == 1) {
					if (j > 0) {
						mAdapter.addData(cellVedios);
						cellVedios = new ListCellVedio[rowItemCount];
					}
					// "navid" is optional; when it is missing, the header's id stays 0.
					int navId = 0;
					try {
						navId = itemObject.getInt("navid");
					} catch (JSONException e2) {

					}
					ListNavData navData = new ListNavData(
							itemObject.getString("name"), navId);
					mAdapter.addData(navData);
					// j is reset so that the next video starts a fresh row below the header.
					j = 0;
				} else if (itemObject.getInt("type") == 3) {

					// A news entry is a full-width row of its own, so any pending video row is
					// flushed first.
					if (j > 0) {
						mAdapter.addData(cellVedios);
						cellVedios = new ListCellVedio[rowItemCount];
					}

					ListCellNews item = new ListCellNews(
							itemObject.getInt("id"),
							itemObject.getInt("updateTime"),
							itemObject.getString("title"),
							itemObject.getString("img"));
					mAdapter.addData(item);
					// The last item id follows list order, so after the loop it holds the id of
					// the final news or video entry.
					mAdapter.setLastItemId(itemObject.getInt("id"));

					// A missing "islast" clears the last-page flag, while a value other than 1
					// leaves it unchanged. Once the flag is true, only a later entry without the
					// key can clear it.
					try {
						if (itemObject.getInt("islast") == 1) {
							mAdapter.setIsLast(true);
						}
					} catch (JSONException e) {
						mAdapter.setIsLast(false);
					}

					j = 0;
				} else if (itemObject.getInt("type") == 2) {
					// A full row is flushed only when the next video arrives; a row that fills on
					// the last entry waits for the final flush below.
					if (j >= rowItemCount) {
						j = 0;
						mAdapter.addData(cellVedios);
						cellVedios = new ListCellVedio[rowItemCount];
					}

					VedioQuality[] vedioQuality = null;
					// Each quality option becomes a VedioQuality with an id, name and url. An
					// empty array leaves the cell's quality list null, and a missing key throws
					// into the outer catch.
					JSONArray quality = itemObject.getJSONArray("quality");
					if (quality != null) {
						final int qlen = quality.length();
						if (qlen > 0) {
							vedioQuality = new VedioQuality[qlen];
							for (int qi = 0; qi < qlen; qi++) {
								JSONObject tmpJson = quality.getJSONObject(qi);
								VedioQuality vedioQualityItem = new VedioQuality();
								vedioQualityItem.setId(tmpJson.getInt("id"));
								vedioQualityItem.setName(tmpJson
										.getString("name"));
								vedioQualityItem
										.setUrl(tmpJson.getString("url"));

								vedioQuality[qi] = vedioQualityItem;
							}
						}
					}

					cellVedios[j++] = new ListCellVedio(
							itemObject.getInt("vid"),
							itemObject.getString("img"),
							itemObject.getString("name"),
							itemObject.getString("lenght"),
							itemObject.getString("updateTime"),
							itemObject.getInt("defaultQualityId"), vedioQuality);
					mAdapter.setLastItemId(itemObject.getInt("vid"));

					try {
						if (itemObject.getInt("islast") == 1) {
							mAdapter.setIsLast(true);
						}
					} catch (JSONException e) {
						mAdapter.setIsLast(false);
					}
				}
			}

			// Flushes the last row, full or partial; unused trailing slots stay null.
			if (j > 0) {
				mAdapter.addData(cellVedios);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return len;
	}

	/**
	 * Uses the same header and row packing as format, but every entry whose type is not 1 becomes
	 * a hero cell, so there is no news branch. With rowItemCount 3 and entries [header, h1, h2,
	 * h3, h4], the adapter gets header, [h1, h2, h3], [h4, null, null].
	 */
	public static int formatHero(ListBaseAdapter mAdapter, String data,
			int rowItemCount) {

		int len = 0;
		try {
			JSONObject jsonObject = new JSONObject(data);
			JSONArray jsonData = jsonObject.getJSONArray("list");
			len = jsonData.length();

			int j = 0;
			ListCellHero[] cellHeros = new ListCellHero[rowItemCount];

			for (int i = 0; i < len; i++) {
				JSONObject itemObject = jsonData.getJSONObject(i);
				if (itemObject.getInt("type") == 1) {
					if (j > 0) {
						mAdapter.addData(cellHeros);
						cellHeros = new ListCellHero[rowItemCount];
					}
					int navId = 0;
					try {
						navId = itemObject.getInt("navid");
					} catch (JSONException e) {

					}
					ListNavData navData = new ListNavData(
							itemObject.getString("name"), navId);
					mAdapter.addData(navData);
					j = 0;

				} else {
					if (j >= rowItemCount) {
						j = 0;
						mAdapter.addData(cellHeros);
						cellHeros = new ListCellHero[rowItemCount];
					}

					cellHeros[j++] = new ListCellHero(
							itemObject.getInt("id"),
							itemObject.getString("img"),
							itemObject.getString("name"),
							itemObject.getString("nickName"));
					// Header entries never change the last item id; only hero cells update it.
					mAdapter.setLastItemId(itemObject.getInt("id"));
					try {
						if (itemObject.getInt("islast") == 1) {
							mAdapter.setIsLast(true);
						}
					} catch (JSONException e) {
						mAdapter.setIsLast(false);
					}
				}
			}
			if (j > 0) {
				mAdapter.addData(cellHeros);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return len;
	}

	/**
	 * A flat list: each entry becomes one news cell in its own row, with no type check and no
	 * grouping.
	 */
	public static int formatNews(ListBaseAdapter mAdapter, String data) {

		int len = 0;
		try {
			JSONObject jsonObject = new JSONObject(data);
			JSONArray jsonData = jsonObject.getJSONArray("list");
			len = jsonData.length();

			for (int i = 0; i < len; i++) {
				JSONObject itemObject = jsonData.getJSONObject(i);

				ListCellNews item = new ListCellNews(itemObject.getInt("id"),
						itemObject.getInt("updateTime"),
						itemObject.getString("title"), itemObject.getString("img"));
				mAdapter.addData(item);
				mAdapter.setLastItemId(itemObject.getInt("id"));
				try {
					int isLast = itemObject.getInt("islast");
					if (isLast == 1) {
						mAdapter.setIsLast(true);
					}
				} catch (JSONException e) {
					mAdapter.setIsLast(false);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return len;
	}

	/**
	 * Uses the same entry types and row packing as format. Here j is reset only inside the flush,
	 * which gives the same result, because j is already 0 whenever no row is pending.
	 */
	public static int formatLive(ListBaseAdapter mAdapter, String data,
			int rowItemCount) {

		int len = 0;
		try {
			JSONObject jsonObject = new JSONObject(data);
			JSONArray jsonData = jsonObject.getJSONArray("list");
			len = jsonData.length();

			int j = 0;
			ListCellVedio[] cellVedios = new ListCellVedio[rowItemCount];

			for (int i = 0; i < len; i++) {
				JSONObject itemObject = jsonData.getJSONObject(i);
				if (itemObject.getInt("type") == 1) {
					if (j > 0) {
						mAdapter.addData(cellVedios);
						cellVedios = new ListCellVedio[rowItemCount];
						j = 0;
					}
					int navId = 0;
					try {
						navId = itemObject.getInt("navid");
					} catch (JSONException e2) {

					}
					ListNavData navData = new ListNavData(
							itemObject.getString("name"), navId);
					mAdapter.addData(navData);
				} else if (itemObject.getInt("type") == 3) {

					if (j > 0) {
						mAdapter.addData(cellVedios);
						cellVedios = new ListCellVedio[rowItemCount];
						j = 0;
					}

					ListCellNews item = new ListCellNews(
							itemObject.getInt("id"),
							itemObject.getInt("updateTime"),
							itemObject.getString("title"),
							itemObject.getString("img"));
					mAdapter.addData(item);
					mAdapter.setLastItemId(itemObject.getInt("id"));

					try {
						if (itemObject.getInt("islast") == 1) {
							mAdapter.setIsLast(true);
						}
					} catch (JSONException e) {
						mAdapter.setIsLast(false);
					}
				} else if (itemObject.getInt("type") == 2) {
					if (j >= rowItemCount) {
						j = 0;
						mAdapter.addData(cellVedios);
						cellVedios = new ListCellVedio[rowItemCount];
					}

					VedioQuality[] vedioQuality = null;
					JSONArray quality = itemObject.getJSONArray("quality");
					if (quality != null) {
						final int qlen = quality.length();
						if (qlen > 0) {
							vedioQuality = new VedioQuality[qlen];
							for (int qi = 0; qi < qlen; qi++) {
								JSONObject tmpJson = quality.getJSONObject(qi);
								VedioQuality vedioQualityItem = new VedioQuality();
								vedioQualityItem.setId(tmpJson.getInt("id"));
								vedioQualityItem.setName(tmpJson
										.getString("name"));
								vedioQualityItem
										.setUrl(tmpJson.getString("url"));

								vedioQuality[qi] = vedioQualityItem;
							}
						}
					}

					cellVedios[j++] = new ListCellVedio(
							itemObject.getInt("vid"),
							itemObject.getString("img"),
							itemObject.getString("name"),
							itemObject.getString("lenght"),
							itemObject.getString("updateTime"),
							itemObject.getInt("defaultQualityId"), vedioQuality);
					mAdapter.setLastItemId(itemObject.getInt("vid"));

					try {
						if (itemObject.getInt("islast") == 1) {
							mAdapter.setIsLast(true);
						}
						// This is logged after the islast check whether or not the flag was
						// raised; the other message marks a missing key.
						Log.e("DataFormat", "isLast ----");
					} catch (JSONException e) {
						mAdapter.setIsLast(false);
						Log.e("DataFormat", "isLast #####");
					}
				}
			}

			if (j > 0) {
				mAdapter.addData(cellVedios);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return len;
	}

	/**
	 * Each entry becomes one ListCellVideo that holds its quality options, and "aid" is used as
	 * the paging id. A missing "quality" array ends the whole list through the outer catch.
	 */
	public static int formatVideo(ListBaseAdapter mAdapter, String data) {

		int len = 0;
		try {
			JSONObject jsonObject = new JSONObject(data);
			JSONArray jsonData = jsonObject.getJSONArray("list");
			len = jsonData.length();

			for (int i = 0; i < len; i++) {
				JSONObject itemObject = jsonData.getJSONObject(i);
				VedioQuality[] vedioQuality = null;
				JSONArray quality = itemObject.getJSONArray("quality");
				if (quality != null) {
					final int qlen = quality.length();
					if (qlen > 0) {
						vedioQuality = new VedioQuality[qlen];
						for (int qi = 0; qi < qlen; qi++) {
							JSONObject tmpJson = quality.getJSONObject(qi);
							VedioQuality vedioQualityItem = new VedioQuality();
							vedioQualityItem.setId(tmpJson.getInt("id"));
							vedioQualityItem.setName(tmpJson.getString("name"));
							vedioQualityItem.setUrl(tmpJson.getString("url"));

							vedioQuality[qi] = vedioQualityItem;
						}
					}
				}

				ListCellVideo item = new ListCellVideo(
						itemObject.getInt("aid"),
						itemObject.getString("vid"),
						itemObject.getString("img"),
						itemObject.getString("title"),
						itemObject.getString("vtime"),
						itemObject.getString("updatetime"),
						itemObject.getInt("autherid"),
						itemObject.getString("vurl"),
						itemObject.getString("author"),
						itemObject.getString("avatar"),
						itemObject.getInt("defaultQualityId"), vedioQuality);

				mAdapter.addData(item);
				mAdapter.setLastItemId(itemObject.getInt("aid"));
				try {
					int isLast = itemObject.getInt("islast");
					if (isLast == 1) {
						mAdapter.setIsLast(true);
					}
				} catch (JSONException e) {
					mAdapter.setIsLast(false);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return len;
	}

	/**
	 * One author cell per entry; "authorid" serves as both the cell id and the paging id.
	 */
	public static int formatAuthor(ListBaseAdapter mAdapter, String data) {

		int len = 0;
		try {
			JSONObject jsonObject = new JSONObject(data);
			JSONArray jsonData = jsonObject.getJSONArray("list");
			len = jsonData.length();

			for (int i = 0; i < len; i++) {
				JSONObject itemObject = jsonData.getJSONObject(i);

				ListCellAuthor item = new ListCellAuthor(
						itemObject.getInt("authorid"),
						itemObject.getString("author"),
						itemObject.getString("avatar"),
						itemObject.getString("description"),
						itemObject.getString("updatetime"));

				mAdapter.addData(item);
				mAdapter.setLastItemId(itemObject.getInt("authorid"));
				try {
					int isLast = itemObject.getInt("islast");
					if (isLast == 1) {
						mAdapter.setIsLast(true);
					}
				} catch (JSONException e) {
					mAdapter.setIsLast(false);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return len;
	}

	/**
	 * One FM cell per entry, with "musicid" kept as a string.
	 */
	public static int formatFm(ListBaseAdapter mAdapter, String data) {

		int len = 0;
		try {
			JSONObject jsonObject = new JSONObject(data);
			JSONArray jsonData = jsonObject.getJSONArray("list");
			len = jsonData.length();

			for (int i = 0; i < len; i++) {
				JSONObject itemObject = jsonData.getJSONObject(i);
				ListCellFm item = new ListCellFm(itemObject.getInt("id"),
						itemObject.getString("title"),
						itemObject.getString("img"),
						itemObject.getString("description"),
						itemObject.getString("updatetime"),
						itemObject.getString("musicid"));
				mAdapter.addData(item);
				mAdapter.setLastItemId(itemObject.getInt("id"));
				try {
					if (itemObject.getInt("islast") == 1) {
						mAdapter.setIsLast(true);
					}
				} catch (JSONException e) {
					mAdapter.setIsLast(false);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return len;
	}

	/**
	 * One music cell per entry, built from its name, mp3 url and artists string.
	 */
	public static int formatMusic(ListBaseAdapter mAdapter, String data) {

		int len = 0;
		try {
			JSONObject jsonObject = new JSONObject(data);
			JSONArray jsonData = jsonObject.getJSONArray("list");
			len = jsonData.length();

			for (int i = 0; i < len; i++) {
				JSONObject itemObject = jsonData.getJSONObject(i);

				ListCellMusic item = new ListCellMusic(
						itemObject.getInt("id"), itemObject.getString("name"),
						itemObject.getString("mp3Url"),
						itemObject.getString("artists"));

				mAdapter.addData(item);
				mAdapter.setLastItemId(itemObject.getInt("id"));
				try {
					int isLast = itemObject.getInt("islast");
					if (isLast == 1) {
						mAdapter.setIsLast(true);
					}
				} catch (JSONException e) {
					mAdapter.setIsLast(false);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return len;
	}
}
