// Stand-in for the Umeng feedback SDK. There is no feedback service here, so asking for the
// feedback page shows a toast saying so.
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class FeedbackAgent {

    private final Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    public void startFeedbackActivity() {
        Toast.makeText(mContext, "Feedback asked for: the feedback service is a stand-in in this build.",
                Toast.LENGTH_LONG).show();
    }
}
