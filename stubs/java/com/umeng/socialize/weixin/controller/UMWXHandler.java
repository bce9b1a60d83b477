// Stand-in for the Umeng social SDK: WeChat sign-in. There is no sign-in service here, so adding
// it does nothing.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    public void addToSocialSDK() {
    }
}
