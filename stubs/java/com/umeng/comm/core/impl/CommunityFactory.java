// Stand-in for the Umeng community SDK: the factory of the SDK entry. There is no community
// service here, so initialising it does nothing.
package com.umeng.comm.core.impl;

import android.content.Context;

import com.umeng.comm.core.CommunitySDK;

public class CommunityFactory {

    public static CommunitySDK getCommSDK(Context context) {
        return new CommunitySDK() {
            @Override
            public void initSDK(Context context) {
            }
        };
    }
}
