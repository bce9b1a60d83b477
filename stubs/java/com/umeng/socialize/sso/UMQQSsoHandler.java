// Stand-in for the Umeng social SDK: QQ sign-in. There is no sign-in service here, so adding it
// does nothing.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler {

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
    }

    public void addToSocialSDK() {
    }
}
