// Stand-in for the Umeng social SDK's SocializeConfig. Sign-in here completes without a round
// trip through a provider's app, so no SSO handler ever awaits an activity result.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    public static SHARE_MEDIA getSelectedPlatfrom() {
        return null;
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }

    public void setSsoHandler(UMSsoHandler handler) {
    }

    public void removeSsoHandler(SHARE_MEDIA platform) {
    }
}
