// Stand-in for the Umeng social SDK's UMSsoHandler: the provider's app counts as installed, and
// nothing waits for an activity result (see SocializeConfig).
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    public void addToSocialSDK() {
    }

    public boolean isClientInstalled() {
        return true;
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
