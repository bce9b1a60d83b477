// Stand-in for the Umeng push SDK: the tag manager. Instead of the push server, the tags are kept
// on the device, in the preferences file "umeng_push_tags" (key "tags", a JSON array of strings in
// the order they were added).
package com.umeng.message.tag;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TagManager {

    private static final String PREFS_NAME = "umeng_push_tags";
    private static final String KEY_TAGS = "tags";

    private final SharedPreferences mPrefs;

    public TagManager(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // Adds the tags not kept yet, after the ones already kept.
    public void add(String... tags) {
        synchronized (TagManager.class) {
            List<String> list = list();
            for (String tag : tags) {
                if (!list.contains(tag)) {
                    list.add(tag);
                }
            }
            save(list);
        }
    }

    public void delete(String... tags) {
        synchronized (TagManager.class) {
            List<String> list = list();
            list.removeAll(Arrays.asList(tags));
            save(list);
        }
    }

    public List<String> list() {
        List<String> list = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(mPrefs.getString(KEY_TAGS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("Unreadable tags in " + PREFS_NAME, e);
        }
        return list;
    }

    private void save(List<String> list) {
        mPrefs.edit().putString(KEY_TAGS, new JSONArray(list).toString()).commit();
    }
}
