// Stand-in for the Umeng community SDK: the SDK entry the app initialises.
package com.umeng.comm.core;

import android.content.Context;

public interface CommunitySDK {

    void initSDK(Context context);
}
