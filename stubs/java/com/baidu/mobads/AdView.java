// Stand-in for the Baidu mobile ads SDK: the banner view. There is no ad network here, so it
// shows a plain placeholder and reports itself ready once it is on screen.
package com.baidu.mobads;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private AdViewListener mListener;

    public AdView(Context context, String adPlaceId) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("Ad space (stand-in, no ads)");
    }

    public void setListener(AdViewListener listener) {
        mListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mListener != null) {
            mListener.onAdReady(this);
        }
    }
}
