/*
 * Keeps the video watch history in preferences as one serialized ArrayList under "historylist".
 * The constructor loads it, and each mutator changes the in-memory list and then rewrites or
 * removes the stored copy. Entries are stored oldest first and limited to historyCount, and
 * getList hands them back newest first.
 */
package com.raldelor.client.util;

import com.raldelor.client.data.ListCellVideo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HistoryShare {
	String keyTag = "historylist";
	int historyCount = 10;

	ArrayList<ListCellVideo> historyList = new ArrayList<ListCellVideo>();

	public HistoryShare() {
		String listStr = PreferenceUtils.getString(keyTag, "");
		// When deserialization fails, historyList stays the empty list created at the field.
		if (listStr != "") {
			try {
				historyList = (ArrayList<ListCellVideo>) ObjectSerializable.DeSerialize(listStr);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/** 将此视频添加到观看历史 */
	public void update(ListCellVideo cellVideo) {
		try {
			ListCellVideo item = null;

			// Drops any earlier entry for the same aid, so a video watched again moves to the
			// newest end instead of appearing twice.
			for (int i = 0; i < historyList.size(); i++) {
				item = historyList.get(i);
				if (item.aid == cellVideo.aid) {
					historyList.remove(i);
				}
			}
			SimpleDateFormat sDateFormat = new SimpleDateFormat("MM-dd HH:mm");

			String date = sDateFormat.format(new Date()); // 当期日期

			// The history keeps the watch time on its own copy; the caller's cell stays as it was.
			ListCellVideo entry = (ListCellVideo) ObjectSerializable.DeSerialize(ObjectSerializable.EnSerialize(cellVideo));
			entry.updatetime = date;

			// Appending at the end makes this the newest entry.
			historyList.add(historyList.size(), entry);

			// Index 0 holds the oldest entries, so trimming from the front discards those first.
			if (historyCount < historyList.size()) {
				for (int i = 0; i < historyList.size() - historyCount; i++) {
					historyList.remove(i);
				}
			}

			// Each update re-serializes and stores the whole list.
			PreferenceUtils.put(keyTag, ObjectSerializable.EnSerialize(historyList));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 从观看历史删除此视频 */
	public void remove(ListCellVideo cellVideo) {
		try {
			// Walks backwards so that a removal does not shift the indices still to be checked.
			for (int i = historyList.size() - 1; i >= 0; i--) {
				if (historyList.get(i).aid == cellVideo.aid) {
					historyList.remove(i);
				}
			}

			PreferenceUtils.put(keyTag, ObjectSerializable.EnSerialize(historyList));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 清空历史 */
	public void clear() {
		try {
			historyList.clear();

			// Removing the key makes a later HistoryShare start with an empty list.
			PreferenceUtils.remove(keyTag);
		} catch (Exception e) {
		}
	}

	/** 获取历史列表 */
	public ArrayList<ListCellVideo> getList() {
		// Returns a new, reversed list, newest first; the entry objects themselves are shared with
		// the history.
		ArrayList<ListCellVideo> historyListR = new ArrayList<ListCellVideo>();
		for (int i = historyList.size() - 1; i >= 0; i--) {
			historyListR.add(historyList.get(i));
		}
		return historyListR;
	}
}
