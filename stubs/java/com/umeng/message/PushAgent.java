// Stand-in for the Umeng push SDK: the push agent. There is no push server here, so enabling push
// and reporting the app start do nothing; the tags live on the device (see TagManager).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.tag.TagManager;

public class PushAgent {

    private final Context mContext;

    private PushAgent(Context context) {
        mContext = context.getApplicationContext();
    }

    // The state is all in the preferences, so a fresh agent per call serves as the same agent.
    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public void enable() {
    }

    public void onAppStart() {
    }

    public TagManager getTagManager() {
        return new TagManager(mContext);
    }
}
